/*
 * Click handler for a push list row that opens its GexinPushInfo through the GexinJumpManager
 * singleton. Cid "1" or "2" opens the news reader and cid "5" or "6" opens the abstract page. Any
 * other cid makes the click do nothing.
 */
package com.obletec.bplusc.gexin;

import android.content.Context;
import android.view.View;

import com.obletec.bplusc.daoframework.GexinPushInfo;

public class GexinItemClickListener implements View.OnClickListener {
    
    private GexinPushInfo item;
    private Context context;
    
    public GexinItemClickListener(Context context, GexinPushInfo item) {
        this.item = item;
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        openItem();
    }
    
    private void openItem() {
        if ("1".equals(item.getCid())||"2".equals(item.getCid())) {
            GexinJumpManager.getInstance(context).startNewsReadPaper(item);
        } else if ("5".equals(item.getCid())||"6".equals(item.getCid())) {
            GexinJumpManager.getInstance(context).startAbstractPaper(item);
        }
        
    }

}
