/*
 * Confirm action of the second delete dialog. It calls onDelete on DeleteDialog's callback, which
 * must still be non-null when it runs.
 */
package com.obletec.bplusc.fasciclemanagement;

/**
 * 删除是运行，回调book删除
 * 
 */
class DeleteRunnable
  implements Runnable
{
  final DeleteDialog dialog;

  DeleteRunnable(DeleteDialog dialog)
  {
    this.dialog = dialog;
  }

  public void run()
  {
    this.dialog.callback.onDelete();
  }
}
