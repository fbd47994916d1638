/*
 * Drives page turning in step with the page-flip widget, using the reader's currentSlot as the
 * shared marker for a turn in progress. onFlipStart checks bounds, moves the loader forward or
 * back, sets currentSlot to the target slot and renders. onFlipFinished or onFlipCompleted then
 * resets currentSlot to the current page and shifts the PageBufferPool slots, and a cancelled turn
 * is undone by turning the opposite way. onFlipStateChanged handles the day/night switch by
 * clearing highlights and page buffers and redrawing. Every callback is ignored once the reader is
 * closing.
 */
package com.obletec.bplusc.reader.localbook;

import com.neusoft.reader.ui.pageflip.AnimationType;
import com.neusoft.reader.ui.pageflip.PageBufferPool;
import com.neusoft.reader.ui.pageflip.PageListener;
import com.neusoft.reader.ui.pageflip.PageSlot;
import com.solraren.client.R;

/**
 * 电子书阅读翻页操作监听
 */
class ReaderPageFlipListener implements PageListener {

    /**
     * 阅读器
     */
    final LocalBookReader reader;

    /**
     * 包含的实例变量
     * 
     * @param reader
     *            阅读器实例
     */
    ReaderPageFlipListener(LocalBookReader reader) {
        super();
        this.reader = reader;
    }

    /**
     * 翻页动画结束后的动作
     * 
     * @param slot
     *            翻页控件中每一页的名称
     * @param cancelled
     *            是否取消了翻页（回弹到原页）
     * @param type
     *            翻页动画类型
     * @return void
     */
    @Override
    public void onFlipFinished(PageSlot slot, boolean cancelled, AnimationType type) {
        // A finish is processed only while a turn is marked in progress; a second finish for the
        // same turn sees the reset slot and does nothing.
        if (!this.reader.closing && this.reader.currentSlot != PageSlot.CUR_PAGE) {
            // 翻页标识复位
            this.reader.currentSlot = PageSlot.CUR_PAGE;

            // onFlipStart already moved the loader, so cancelling a turn to the next page turns
            // back to the previous one and the reverse, returning the loader to the page still on
            // screen.
            if (cancelled) {
                switch (slot) {
                // 取消翻到后一页，退回原页
                case NEXT_PAGE:
                    this.reader.turnToPreviousPage();
                    break;
                // 取消翻到前一页，退回原页
                case PRE_PAGE:
                    this.reader.turnToNextPage();
                    break;
                default:
                    break;
                }
            } else {
                // On a completed turn the buffers rotate forward for a next-page turn and backward
                // for any other slot.
                PageBufferPool.getInstance().shiftSlots(
                        slot == PageSlot.NEXT_PAGE ? true : false);
                // The redraw runs only when both a loader and current content exist.
                if ((null != this.reader.pageLoader) && (null != this.reader.currentContent)) {
                    this.reader.renderPageWithoutAnim();
                }
            }
            // A bookmark pressed during the turn is released so it does not stay in its pressed
            // look.
            if (this.reader.bookmarkView.isPressed()) {
                // 页内书签信息点击释放应该复位
                this.reader.bookmarkView.setPressed(false);
            }
        }
    }

    /**
     * 翻页开始前的动作
     * 
     * @param slot
     *            当前翻页控件的阅读实现的页面对象
     * @return boolean 是否可以进行翻页
     */
    @Override
    public boolean onFlipStart(PageSlot slot, final AnimationType animType) {
        // flag stays false when there is no current content or the reader is closing, and that
        // refuses the flip.
        boolean flag = false;
        // 当前阅读页面存在，阅读器未退出
        if ((null != this.reader.currentContent) && !this.reader.closing) {
            flag = true;
            switch (slot) {
            // 翻到后一页
            case NEXT_PAGE:
                // 当前不是最后一页时翻到后一页
                if (null != this.reader.pageLoader
                        && !this.reader.pageLoader.isLastPage()) {
                    // refreshPending and currentSlot are set before the loader turns, so the later
                    // finish callback knows a turn is in progress.
                    this.reader.refreshPending = true;
                    this.reader.currentSlot = PageSlot.NEXT_PAGE;
                    this.reader.turnToNextPage();
                } else {
                    if (this.reader.presetBook) {
                        this.reader.showPresetBookDialog();
                    } else {
                        // 提醒用户已经没有后边的一页
                        this.reader.showToast(this.reader
                                .getString(R.string.bookreader_reach_end));
                    }
                    // 翻页状态复位
                    this.reader.currentSlot = PageSlot.CUR_PAGE;
                    return false;
                }
                break;
            // 回到前一页
            case PRE_PAGE:
                // 当前不是第一页时翻到前一页
                if (null != this.reader.pageLoader  && !this.reader.pageLoader.isFirstPage()) {
                    this.reader.refreshPending = true;
                    this.reader.currentSlot = PageSlot.PRE_PAGE;
                    this.reader.turnToPreviousPage();
                } else {
                    // 提醒用户已经到达首页
                    this.reader.showToast(this.reader
                            .getString(R.string.bookreader_reach_head));
                    // 翻页状态复位
                    this.reader.currentSlot = PageSlot.CUR_PAGE;
                    return false;
                }
                break;
            // 原页面
            case CUR_PAGE:
                // A flip onto the current page renders without moving the loader and still returns
                // true.
                this.reader.currentSlot = PageSlot.CUR_PAGE;
                break;
            default:
                break;
            }

            // 获取完毕以后开始显示书籍
            this.reader.renderPageWithoutAnim();
        }
        return flag;
    }

    /**
     * 翻页状态发生变化时的动作
     * 
     * @param type
     *            组件类型
     * @param mode
     *            消息模式
     */
    @Override
    public void onFlipStateChanged(PageSlot type, int mode) {
        // Acts only for mode 1 or 2: the day/night switch asks for night (1) or day (2). Pages are
        // rebuilt in those colours, and drawing and page buffers are cleared before redrawPages so
        // no cached page keeps the old colours.
        if ((null != this.reader.currentContent) && !this.reader.closing
                && ((mode == 2) || (mode == 1))) {
            // currentSlot is copied from the reported slot, so the completion callbacks see
            // whether a turn was underway when the colours changed.
            switch (type) {
            case NEXT_PAGE:
                this.reader.currentSlot = PageSlot.NEXT_PAGE;
                break;
            case PRE_PAGE:
                this.reader.currentSlot = PageSlot.PRE_PAGE;
                break;
            case CUR_PAGE:
                this.reader.currentSlot = PageSlot.CUR_PAGE;
                break;
            default:
                break;
            }
            // 获取夜间模式标识
            boolean confirm = mode == 1;

            this.reader.setNightMode(confirm);

            // 清除当前的绘制
            if (this.reader.pageLoader != null) {
                // Highlights and buffers are cleared and reading resumes only when a page loader
                // exists; without one, only the night-mode refresh and the render run.
                this.reader.contentDisplay.clearHighlight();
                // 清除缓存
                if (PageBufferPool.getInstance() != null) {
                    PageBufferPool.getInstance().clearBuffers();
                }
                this.reader.resumeReading();
                this.reader.refreshPending = true;
            }

            if (!confirm) {
                this.reader.refreshNightMode();
            } else {
                this.reader.refreshNightMode();
            }

            // 将需要显示在前边的控件展示给用户
            this.reader.renderPageWithoutAnim();
        }
    }

    /**
     * 翻页完成后的动作
     * 
     * @param type
     *            组件类型
     * @param mode
     *            消息模式
     */
    @Override
    public void onFlipCompleted(PageSlot type, int mode) {
        // Same guard as onFlipFinished, and both reset currentSlot, so whichever of the two runs
        // first does the slot shift and the other returns early.
        if (!this.reader.closing && this.reader.currentSlot != PageSlot.CUR_PAGE) {
            // 标明当前翻入页面的基本布局
            this.reader.currentSlot = PageSlot.CUR_PAGE;

            if (this.reader.pageFlipWidget != null) {
                // The widget is invalidated so that it redraws after the turn.
                this.reader.pageFlipWidget.invalidate();
            }

            // 移动缓存页位置
            PageBufferPool.getInstance().shiftSlots(
                    type == PageSlot.NEXT_PAGE ? true : false);
            // 页内书签信息点击释放应该复位
            if (this.reader.bookmarkView.isPressed()) {
                this.reader.bookmarkView.setPressed(false);
            }
        }
    }
}
