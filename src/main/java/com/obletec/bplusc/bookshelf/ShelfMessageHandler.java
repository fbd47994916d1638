/*
 * Uses the looper of the thread that creates it and calls the shelf's menu refresh for message 3,
 * ignoring every other message.
 */
package com.obletec.bplusc.bookshelf;

import android.os.Handler;
import android.os.Message;

class ShelfMessageHandler extends Handler
{
  final LocalBookShelf shelf;

  ShelfMessageHandler(LocalBookShelf shelf)
  {
    this.shelf = shelf;
  }

  @Override
  public void handleMessage(Message msg)
  {
    switch (msg.what)
    {
    case 3:
      shelf.updateMenuItems();
      break;
    default:
      break;
    }
  }
}
