/*
 * After a successful login, repeats the activity's ticket-info request.
 */
package com.obletec.bplusc.reader;

import com.obletec.bplusc.login.LoginTask;

/**
 * 会话失效(9009)重新登录成功后，重新查询用户的券信息
 */
class BindLoginListener extends LoginTask {

	final BindAccountActivity activity;

	BindLoginListener(BindAccountActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void execute() {
		// Sends the same stored action again, so the query runs under the new session.
		activity.sendRequest(activity.ticketInfoAction);
	}
}
