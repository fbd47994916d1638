/*
 * Activity without a title bar that shows the GexinItemData list from its intent in a
 * GexinNewspaperView and forwards its lifecycle callbacks to that view. A missing or empty list
 * finishes the activity in onCreate before any view exists.
 */
package com.obletec.bplusc.gexin;

import android.os.Bundle;
import android.view.Window;

import com.obletec.bplusc.app.CMActivity;

import java.util.List;

public class GexinMulNewsPaperActivity extends CMActivity {
    private GexinNewspaperView newspaperView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView; once content has been added, the
        // platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        List gexinItemDatas = (List) getIntent().getSerializableExtra("GexinItemData");
        if (null == gexinItemDatas || gexinItemDatas.size() == 0) {
            this.finish();
            return;
        }
        newspaperView = new GexinNewspaperView(this, gexinItemDatas);
        setContentView(newspaperView);
    }

    @Override
    protected void onResume() {
        newspaperView.onResume();
        super.onResume();
    }

    @Override
    protected void onRestart() {
        // onRestart forwards to the view's onStart, so the view gets that call only when the
        // activity returns from being stopped and not on its first start.
        newspaperView.onStart();
        super.onRestart();
    }

    @Override
    protected void onPause() {
        newspaperView.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        newspaperView.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // 数据为空时在onCreate中已直接结束，未创建视图
        if (newspaperView != null) {
            newspaperView.onDestroy();
        }
        super.onDestroy();
    }
}
