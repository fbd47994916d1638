/*
 * Callbacks for navigation taps, with one no-argument method per target, from menu and search
 * through catalog and back.
 */
package com.obletec.bplusc.view;

public interface NavigationClickListener {
    public void onMenuClickListener();

    public void onSearchClickListener();

    public void onWlanRegistClickListener();

    public void onSettingClickListener();

    public void onBookStoreClickListener();

    public void onListeningClickListener();

    public void onWeatherClickListener();

    public void onCatalogClickListener();

    public void onBackClickListener();
}
