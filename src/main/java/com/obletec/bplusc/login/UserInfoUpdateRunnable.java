package com.obletec.bplusc.login;

import com.obletec.bplusc.bookshelf.LocalMainActivity;

/**
 * 取到用户信息后刷新主界面：个人页新消息提示和书城访问次数（在界面线程运行）
 */
class UserInfoUpdateRunnable implements Runnable {

    /**
     * Runs on the UI thread after user info is parsed. It redraws the bottom navigation, where the
     * new-message mark shows, and the visit count on the main screen.
     */
    final LoginModel model;

    UserInfoUpdateRunnable(LoginModel model) {
        this.model = model;
    }

    @Override
    public void run() {
        // The main screen may not exist yet or may already be gone. In that case nothing is
        // refreshed.
        LocalMainActivity main = LocalMainActivity.getInstance();
        if (main != null) {
            if (main.getBottomNavigation() != null) {
                main.getBottomNavigation().refresh();
            }
            main.updateVisitorNumber();
        }
    }
}
