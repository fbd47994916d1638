/*
 * A LoginTask whose execute() opens the RecommendBook activity from the LoadingErrorView's
 * context, passing the integer extra "recommend_style" set to 1.
 */
package com.obletec.bplusc.reader.ui.mainscreen;

import android.content.Intent;

import com.obletec.bplusc.login.LoginTask;
import com.obletec.bplusc.reader.RecommendBook;

class RecommendBookAction extends LoginTask
{
    final LoadingErrorView errorView;

    RecommendBookAction(LoadingErrorView cloadingerrorview)
    {
        super();
        errorView = cloadingerrorview;
    }

    @Override
    public void execute() 
    {         
       Intent intent = new Intent(errorView.context, RecommendBook.class);
       intent.putExtra("recommend_style", 1);
       errorView.context.startActivity(intent);
    }
}
