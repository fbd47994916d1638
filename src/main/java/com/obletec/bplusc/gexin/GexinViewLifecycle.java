/*
 * Forwards the host Activity's lifecycle callbacks, one method each, to a push page view.
 */
package com.obletec.bplusc.gexin;

/**
 * 推送页面视图随所在Activity的生命周期调用
 */
public interface GexinViewLifecycle {

    public void onStart();

    public void onResume();

    public void onPause();

    public void onStop();

    public void onDestroy();
}
