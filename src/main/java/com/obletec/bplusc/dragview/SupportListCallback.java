/*
 * Forwards a slide-close event to the SupportListActivity, so closing the slide calls its
 * endToFinish.
 */
package com.obletec.bplusc.dragview;

class SupportListCallback implements SlideCloseListener{
    
    final SupportListActivity activity;
    
    SupportListCallback(final SupportListActivity activity){
        this.activity=activity;
    }
    
    @Override
    public void onSlideClosed(){
        this.activity.endToFinish();
    }
    
}
