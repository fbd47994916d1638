/*
 * Tapping the entry area starts RecentlyReadMoreActivity from the block's context and then logs an
 * analytics event. That context is the CMActivity the block was constructed with, so it can start
 * activities.
 */
package com.obletec.bplusc.recentlyread;

import android.content.Intent;
import android.view.View;

import com.obletec.bplusc.util.Analytics;

class MoreClickListener implements View.OnClickListener {
    final RecentlyReadBlock block;

    MoreClickListener(RecentlyReadBlock block) {
        this.block = block;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(block.getContext(), RecentlyReadMoreActivity.class);
        block.getContext().startActivity(intent);
        Analytics.onEvent(block.activity, "bookshelf_clickRecentlyRead_enterReaderList");
    }

}
