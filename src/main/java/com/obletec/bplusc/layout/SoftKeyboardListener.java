/*
 * Callback telling a listener whether the soft keyboard is now shown.
 */
package com.obletec.bplusc.layout;

/**
 * 软键盘显示/隐藏的通知
 */
interface SoftKeyboardListener {

    void onSoftKeyboardStateChanged(boolean isShown);
}
