/*
 * Main thread handler for the welcome page's message 0. When the user has not flung and the last
 * page is showing, it stops auto flipping, marks the page stopped and fires the welcome callback.
 * It then fades the page out once LocalMainActivity.isCleaningUp() is true, or posts message 0
 * again after one second, which re-runs this whole branch including the callback.
 */
package com.obletec.bplusc.bookshelf;

import android.os.Handler;
import android.os.Message;
import android.view.animation.Animation;

import com.obletec.bplusc.util.Logger;

class WelcomeHandler2 extends Handler {

	final WelcomePageView welcomePage;

	WelcomeHandler2(WelcomePageView welcomePageView) {
		welcomePage = welcomePageView;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		// release() nulls refreshHandler, so messages arriving afterwards are ignored.
		if (welcomePage.refreshHandler == null) {
			return;
		}
		if (msg != null) {
			switch (msg.what) {
			case 0:
				// 如果快速滑动过，就不再动画完毕后跳转
				if (!welcomePage.flinged && (welcomePage.flipper.getDisplayedChild() + 1 == welcomePage.flipper.getChildCount())) {
					// 已显示到最后一页，回调进入下一页面
					Logger.info("liao", "mUIRefreshHandler  entering onWelcomeCallBack");
					welcomePage.stopAutoFlip();
					// 将stopped变量置true，防止线程里重复发消息
					welcomePage.stopped = true;
					welcomePage.callback.onWelcomeCallBack("1");
					Animation fadeOut = welcomePage.createFadeOutAnimation();
					// 条件不满足时一秒后重试
					if (LocalMainActivity.isCleaningUp()) {
						welcomePage.startAnimation(fadeOut);
					} else {
						welcomePage.refreshHandler.sendEmptyMessageDelayed(0, 1000);
					}
				} // end if
			}
		}
	}
}
