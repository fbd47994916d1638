/*
 * Hosts the full recently-read list page. onCreate inflates a titled layout, exposes its content
 * frame through getContentView and calls showTab with an empty key map. createPage, the superclass
 * hook, builds a RecentlyReadMoreView and registers it in pageMapByTab. The static enterCount and
 * exitCount are zeroed on create, pause and destroy, and a resume after a pause reloads the list
 * only when they differ. onDestroy drops view references so the page can be collected.
 */
package com.obletec.bplusc.recentlyread;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.obletec.bplusc.reader.ui.ColorUtil;
import com.obletec.bplusc.reader.ui.mainscreen.SuperAbstractActivity;
import com.obletec.bplusc.util.Logger;
import com.solraren.client.R;

import java.util.HashMap;

public class RecentlyReadMoreActivity extends SuperAbstractActivity {
    /**
     * Public static counters compared in onResume; this class only ever sets them to zero, so any
     * difference between them comes from code elsewhere.
     */
    public static int enterCount = 0;

    public static int exitCount = 0;

    private RecentlyReadMoreView listController;

    /**
     * Set in onPause and cleared only when a resume triggers a reload, so a resume with equal
     * counters keeps checking on later resumes.
     */
    private boolean paused = false;

    private ImageView backgroundImage;

    private FrameLayout contentContainer;

    private LayoutInflater inflater;

    private View contentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Must run before any content is set, which is why it comes ahead of super.onCreate and
        // the inflation below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);
        // The timing event started here is ended in onResume, which runs right after creation as
        // well as on each later return.
        onKVEventStart("time_recentlyRead", "trr_recentlyRead");
        enterCount = 0;
        exitCount = 0;
        inflater = LayoutInflater.from(this);
        contentView = inflater.inflate(R.layout.single_title, null);
        contentContainer = (FrameLayout) contentView.findViewById(R.id.activity_content);
        contentContainer.setBackgroundColor(ColorUtil.getColor(R.color.background_color_oct));

        setContentView(contentView);

        // 设置title标签
        setTitleBarText(R.string.myspace_recently_read);
        setTitleBarSearchVisibility(View.GONE);

        Logger.info("TitleBar", "setTitle : " + getClass());
        HashMap initParams = new HashMap();
        showTab(initParams);

    }

    @Override
    protected void onResume() {
        super.onResume();
        onKVEventEnd("time_recentlyRead", "trr_recentlyRead");
        Logger.trace("KVEvent", "on KV event end");
        if (paused) {
            // onPause zeroes both counters, so they differ here only if something changed one of
            // them while paused; then the flag and counters reset and the list reloads.
            if (exitCount != enterCount) {
                paused = false;
                enterCount = 0;
                exitCount = 0;
                if (listController != null) {
                    listController.loadRecentlyRead();
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
        enterCount = 0;
        exitCount = 0;
    }



    @Override
    protected ViewGroup getContentView() {
        return contentContainer;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        enterCount = 0;
        exitCount = 0;

        if (listController != null) {
            listController.onDestroy();
            listController.setBackgroundDrawable(null);
            listController = null;
        }

        if (backgroundImage != null) {
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage.setImageDrawable(null);
            backgroundImage = null;
        }
        if (contentContainer != null) {
            contentContainer.removeAllViews();
            contentContainer.setBackgroundDrawable(null);
            contentContainer = null;
        }
        inflater = null;
        contentView = null;
        // Asks the runtime for a collection after the references above have been dropped.
        System.gc();
    }

    @Override
    protected void createPage(HashMap pageIndex) {
        // listController is assigned only here, and onActivityResult forwards to it, so a result
        // must not arrive before this page has been created.
        listController = new RecentlyReadMoreView(this, null);
        pageMapByTab.put(pageIndex, listController);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        listController.onActivityResult(requestCode, resultCode, data);
    }

}
