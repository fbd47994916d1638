/*
 * Click handler for DeleteDialog's delete row. It logs an analytics event, dismisses the first
 * dialog, and then opens the confirmation dialog.
 */
package com.obletec.bplusc.fasciclemanagement;

import android.view.View;

/**
 *  删除确认并显示删除提示窗
 * 
 */
class DeleteClickListener
  implements View.OnClickListener
{
  final DeleteDialog dialog;

  DeleteClickListener(DeleteDialog dialog)
  {
    this.dialog = dialog;
  }

  public void onClick(View view)
  {
    this.dialog.logEvent("bs_longPC_delete", "");
    this.dialog.dismiss();
    this.dialog.showDownloadingDialog();
  }
}
