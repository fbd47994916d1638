/*
 * Long-pressing the left layout reads its SystemBookmark tag and opens the block's detail dialog
 * for it, returning true so no click follows.
 */
package com.obletec.bplusc.recentlyread;

import android.view.View;

import com.obletec.bplusc.daoframework.SystemBookmark;

class ItemLongClickListener implements View.OnLongClickListener {
    final RecentlyReadBlock block;

    ItemLongClickListener(RecentlyReadBlock block) {
        this.block = block;
    }

    @Override
    public boolean onLongClick(View v) {
        SystemBookmark rc = (SystemBookmark) v.getTag();
        block.showBookDialog(rc);
        return true;
    }

}
