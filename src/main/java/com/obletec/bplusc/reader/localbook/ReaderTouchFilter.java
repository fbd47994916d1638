/*
 * Decides whether a touch may start a page flip. Touches on the page widget are refused while the
 * progress view is shown or the tools bar is visible, touches on the progress view are always
 * refused, and touches on any other view are accepted.
 */
package com.obletec.bplusc.reader.localbook;

import android.view.MotionEvent;
import android.view.View;

import com.neusoft.reader.ui.pageflip.PageFlipTouchFilter;

/**
 * 手势滑动过滤
 */
class ReaderTouchFilter implements PageFlipTouchFilter {

    /**
     * 阅读器
     */
    final LocalBookReader reader;

    ReaderTouchFilter(LocalBookReader reader) {
        super();
        this.reader = reader;
    }

    @Override
    public boolean accept(View view, MotionEvent event) {
        // flag = true,表示可以进行翻页，否则不可以翻页
        boolean flag = true;

        // 主内容显示界面
        if (view == this.reader.pageFlipWidget) {
            // 进度面板或主控栏显示时不翻页
            if ((this.reader.progressView != null && this.reader.progressView.isShown())
                    || (this.reader.toolsBar != null && !this.reader.toolsBar.isHidden())) {
                flag = false;
            }
        }
        // 进度面板区域
        else if (view == this.reader.progressView) {
            flag = false;
        }
        // A true result lets the flip widget go on with the touch; false stops the flip for this
        // event.
        return flag;
    }
}
