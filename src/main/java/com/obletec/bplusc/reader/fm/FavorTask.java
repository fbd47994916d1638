/*
 * Login-gated task whose execute step sends the favorite control to the activity's static control
 * handler as its enum ordinal.
 */
package com.obletec.bplusc.reader.fm;

import com.obletec.bplusc.login.LoginTask;

class FavorTask extends LoginTask {

    final RadioFMActivity activity;

    /**
     * Construct the class.
     * @param activity  a RadioFMActivity instance
     */
    FavorTask(final RadioFMActivity activity) {
        this.activity = activity;
    }

    @Override
    public void execute() {
        RadioFMActivity.handleControl(activity, ListenControl.favor.ordinal());
    }

}
