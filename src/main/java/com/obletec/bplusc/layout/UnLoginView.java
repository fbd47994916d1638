/*
 * View shown to logged-out users: it inflates its layout into itself, and pressing the login
 * button opens LoginActivity from the activity it holds.
 */
package com.obletec.bplusc.layout;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.solraren.client.R;

/**
 * 未登录时个人页显示的提示：说明登录后可用，并提供登录按钮
 */
public class UnLoginView extends LinearLayout implements View.OnClickListener {

    private final Activity activity;

    public UnLoginView(Context context, Activity activity) {
        super(context);
        this.activity = activity;
        // attachToRoot is true, so the layout's views are placed inside this LinearLayout and the
        // findViewById below searches them.
        LayoutInflater.from(context).inflate(R.layout.unlogin_view, this, true);
        Button loginButton = (Button) findViewById(R.id.unlogin_login_button);
        loginButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Starts the login page from the activity passed in, not from the view's own context.
        activity.startActivity(new Intent(activity, LoginActivity.class));
    }
}
