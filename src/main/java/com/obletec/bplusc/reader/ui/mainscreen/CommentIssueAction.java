/*
 * A LoginTask whose execute() starts the CommentIssue activity from the context held by the given
 * LoadingErrorView. When execute() runs is decided by LoginTask.
 */
package com.obletec.bplusc.reader.ui.mainscreen;

import android.content.Intent;

import com.obletec.bplusc.login.LoginTask;
import com.obletec.bplusc.reader.ui.CommentIssue;

class CommentIssueAction extends LoginTask
{
    final LoadingErrorView errorView;

    CommentIssueAction(LoadingErrorView cloadingerrorview)
    {
        super();
        errorView = cloadingerrorview;
    }

    @Override
    public void execute() 
    {         
        Intent intent = new Intent(errorView.context, CommentIssue.class);
        errorView.context.startActivity(intent);
    }
}
