/*
 * Drives the falling-coin animation and tear-down for a FloatingCoinView through its message
 * queue. Message 1 moves each coin down by one coin size, swaps a coin that leaves the bounds for
 * a new one at the top, and redraws. Message 3 detaches the toast layout from the window manager
 * and then releases the view. All state lives in the view's fields, which this handler reads and
 * nulls directly.
 */
package com.obletec.bplusc.view;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

class BitmapAnimHandler extends Handler {
    BitmapAnimHandler(FloatingCoinView view) {
        this.view = view;
    }

    final FloatingCoinView view;

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1) {
            // 每次收到消息时所有小球下移一次，移出界面的小球换成顶部的新小球
            if (this.view.coins != null) {
                for (int i = 0; i < this.view.coins.size(); i++) {
                    BitmapSprite s = this.view.coins.get(i);
                    s.y = s.y + this.view.coinSize;

                    if (!view.isInBounds(s)) {
                        Bitmap b = this.view.coins.get(i).bitmap;
                        this.view.recycleBitmap(b);
                        this.view.coins.remove(i);
                        // The new coin starts one coin size above the top edge, with x from 5 to
                        // screenWidth - coinSize - 1. For example, width 480 and size 40 give
                        // nextInt(435), so x runs from 5 to 439. The bound must stay positive or
                        // nextInt throws.
                        this.view.addCoin(5 + this.view.random.nextInt((this.view.screenWidth - this.view.coinSize) - 2 - 3), -this.view.coinSize);
                    }
                }
            }
            // 界面刷新
            view.invalidate();
        } else if (msg.what == 3) {
            // The layout is removed from the window manager before that reference is dropped. Any
            // failure is only printed, so release below still runs.
            try {
                if (this.view.windowManager != null) {
                    this.view.windowManager.removeView(this.view.toastLayout);
                    this.view.windowManager = null;
                }

                if (this.view.toastLayout != null) {
                    this.view.toastLayout.removeAllViews();
                    this.view.toastLayout = null;
                }

                if (this.view.messageView != null) {
                    this.view.messageView = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            view.release();
        }
    }
}
