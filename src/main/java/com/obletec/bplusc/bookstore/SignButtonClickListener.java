/*
 * Handles a tap on the sign button: it sends the check-in request, plays the finish animation and
 * shows a full-screen star-burst dialog kept in signView.dialog.
 */
package com.obletec.bplusc.bookstore;

import android.view.View;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.bookstore.sign.StarBurstDialog;
import com.obletec.bplusc.util.Analytics;
import com.solraren.client.R;

class SignButtonClickListener implements View.OnClickListener {

    final SignView signView;

    SignButtonClickListener(SignView signView) {
        this.signView = signView;
    }

    @Override
    public void onClick(View v) {
        // dismissed stops further clicks from sending repeat sign requests.
        if (!signView.dismissed) {
            signView.dismissed = true;
            // With type SIGN, SignTask shows a lottery, success or failure dialog once the reply
            // arrives; the URL comes from the last parsed SignInfo.
            new SignTask(SignRequestType.SIGN).execute(new String[]{SignInfo.getInstance().checkInUrl});
            signView.startFinishAnimation();
            signView.dialog = new StarBurstDialog(CMActivity.getCurrentActivity(), R.style.SIGN_Dialog_Fullscreen);
            signView.dialog.show();
            Analytics.onEvent(signView.context, "bookstore_sign_click");
        }
    }

}
