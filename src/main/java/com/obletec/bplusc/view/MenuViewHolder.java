/*
 * Caches one menu row's thumbnail and name views; MenuAdapter stores it in the row's tag for
 * reuse.
 */
package com.obletec.bplusc.view;

import android.widget.ImageView;
import android.widget.TextView;

class MenuViewHolder {
    final MenuAdapter adapter;
    ImageView thumb;
    TextView name;

    MenuViewHolder(MenuAdapter adapter) {
        this.adapter = adapter;
        this.thumb = null;
        this.name = null;
    }
}
