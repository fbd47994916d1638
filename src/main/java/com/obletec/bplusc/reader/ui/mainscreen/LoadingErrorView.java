/*
 * Implements Page with empty lifecycle, menu and result callbacks, so it can stand in for a page
 * without reacting to them. It only wires two buttons after inflation; each starts login with an
 * action object bound to this view: CommentIssueAction for feedback and RecommendBookAction for
 * book recommendations. Page's dispatchKeyEvent is met by the method inherited from View, so key
 * events reach the children as usual.
 */
package com.obletec.bplusc.reader.ui.mainscreen;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.obletec.bplusc.login.LoginHelper;
import com.solraren.client.R;

import java.util.HashMap;

/**
 * 异常错误提示视图(loading_data_error_view的根视图)。没有可显示的页面时，SuperAbstractActivity用它代替当前Page，
 * 它不随页面切换被移除，只是显示或隐藏，因此页面的生命周期调用在这里不做任何事。其中可进入意见反馈和荐书。
 */
public class LoadingErrorView extends LinearLayout implements Page
{
    Context context;

    public LoadingErrorView(Context context)
    {
        super(context);
        // Kept for LoginHelper, which both button listeners call.
        this.context = context;
    }

    public LoadingErrorView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
    }

    /**
     * 意见反馈和荐书都在登录后进入
     */
    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        // The lookups happen here because the child buttons exist only after inflation; both ids
        // must be in the layout, since the results are used without a null check.
        findViewById(R.id.loading_data_error_feedback).setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                LoginHelper.startLogin(context, new CommentIssueAction(LoadingErrorView.this));
            }
        });
        findViewById(R.id.loading_data_error_recommend).setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                LoginHelper.startLogin(context, new RecommendBookAction(LoadingErrorView.this));
            }
        });
    }

    @Override
    public void onResume()
    {
    }

    @Override
    public void onPause()
    {
    }

    @Override
    public void onStop()
    {
    }

    @Override
    public void onDestroy()
    {
    }

    @Override
    public void setResumed(boolean resumed)
    {
    }

    @Override
    public void savePageVariables()
    {
    }

    @Override
    public void updatePageVariables(HashMap key)
    {
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
    {
    }

    @Override
    public boolean onContextItemSelected(MenuItem menuItem)
    {
        // Returning false leaves the menu selection to other handlers.
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    }
}
