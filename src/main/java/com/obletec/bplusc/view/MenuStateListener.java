/*
 * Callback invoked by hideMenu and hideMenuOnItemClick when the menu starts closing.
 */
package com.obletec.bplusc.view;

public interface MenuStateListener {
    public void onMenuHidden();
}
