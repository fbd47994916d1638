/*
 * Passes drag events on to SupportListActivity: a finished drag calls its onDraginFinished, and a
 * hint change updates the slide-up hint of a DragRightView.
 */
package com.obletec.bplusc.dragview;

import android.view.View;

class SupportListViewCallback implements DragListener{
    
    final SupportListActivity activity;
    
    SupportListViewCallback(final SupportListActivity activity){
        this.activity=activity;
    }
    
    @Override
    public void onDragFinished(){
        this.activity.onDraginFinished();
    }
    
    @Override
    public void onDragHintChanged(View dragViewIn, boolean isSlideUp){
        // Other view types are ignored and get no hint update.
        if (dragViewIn instanceof DragRightView) {
            ((DragRightView)dragViewIn).setSlideUpHint(isSlideUp);
        }
    }
    
}
