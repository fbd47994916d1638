package com.obletec.bplusc.bookstore.sign;

import android.view.View;
import android.widget.ImageView;

import com.d.a.a_2;
import com.d.a.b_2;

/**
 * Per-star listener. Only c does anything: it shows the star this listener was created for.
 */
class StarBurstListener implements b_2 {

    final StarBurstDialog starDialog;
    final ImageView starView;

    StarBurstListener(StarBurstDialog dialog, ImageView targetView){
        starDialog = dialog;
        starView = targetView;
    }

    @Override
    public void a(a_2 animation) {

    }

    @Override
    public void b(a_2 animation) {

    }

    @Override
    public void c(a_2 animation) {
        starView.setVisibility(View.VISIBLE);
    }
}
