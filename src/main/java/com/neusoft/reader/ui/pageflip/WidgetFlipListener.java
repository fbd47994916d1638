/*
 * Bridges a PageAnimation to its widget: redraw requests become postInvalidate, and flip checks,
 * taps and flip events go to the widget's pageListener under that interface's own method names.
 */
package com.neusoft.reader.ui.pageflip;

class WidgetFlipListener implements PageFlipListener {
    final PageFlipWidget widget;

    WidgetFlipListener(PageFlipWidget widget) {
        this.widget = widget;
    }

    @Override
    public void requestRedraw() {
        widget.postInvalidate();
    }

    @Override
    public boolean canFlipTo(PageSlot target) {
        if (widget.pageListener != null) {
            // Asking has side effects: pageListener hears onFlipStart, flipDone is cleared on
            // approval, and ANIM_SIMULATE switches to a software layer. With no pageListener,
            // nothing may flip.
            boolean result = widget.pageListener.onFlipStart(target, widget.animationType);
            widget.setFlipDone(!result);
            if (result && widget.animationType == AnimationType.ANIM_SIMULATE) {
                PageFlipWidget.setSoftwareLayer(widget);
            }
            return result;
        }
        return false;
    }

    @Override
    public void onTap(int x, int y) {
        // The center is tested first, so a tap there does not flip even if another region overlaps
        // it; next-page regions are tested before previous-page ones.
        if (widget.centerRect.contains(x, y)) {
            // taps in the center area do not flip
        } else if (widget.nextPageRect.contains(x, y)
                || widget.bottomRect.contains(x, y)) {
            widget.flipPage(PageSlot.NEXT_PAGE);
        } else if (widget.pageRect.contains(x, y) || widget.topRect.contains(x, y)) {
            widget.flipPage(PageSlot.PRE_PAGE);
        }
    }

    @Override
    public void onFlipDone(PageSlot target, boolean cancel) {
        if (widget.pageListener != null) {
            widget.pageListener.onFlipFinished(target, cancel, widget.animationType);
        }
    }

    @Override
    public void onFlipStart(PageSlot target, int duration) {
        if (widget.pageListener != null) {
            widget.pageListener.onFlipCompleted(target, duration);
        }
    }

    @Override
    public void onFlipProgress(PageSlot target, int duration) {
        if (widget.pageListener != null) {
            widget.pageListener.onFlipStateChanged(target, duration);
        }
    }
}
