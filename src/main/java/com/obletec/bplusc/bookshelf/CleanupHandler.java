/*
 * Handler tied to the shelf page; it adds no message handling of its own.
 */
package com.obletec.bplusc.bookshelf;

import android.os.Handler;

/**
 * 书架页的Handler，书架销毁时清空其中的消息。
 */
class CleanupHandler extends Handler {
    final LocalBookShelf owner;

    CleanupHandler(LocalBookShelf owner) {
        this.owner = owner;
    }
}
