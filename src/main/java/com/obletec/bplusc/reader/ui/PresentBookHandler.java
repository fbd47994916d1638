/*
 * Handles results posted for the present-book screen, where msg.what names the request and
 * msg.arg1 carries its status. A few statuses are checked first for any message; they close the
 * progress dialogs and open an error or warning dialog. Otherwise, message 74 reads the present
 * result from a ResponseData and then completes, offers payment, or reports the failure to
 * ErrorReporter and shows a toast. Message 73 applies a query result to the book or shows an error
 * and closes the screen. All state is read from and written to the PresentBook held since
 * construction, and other messages are ignored.
 */
package com.obletec.bplusc.reader.ui;

import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obletec.bplusc.layout.ErrorDialog;
import com.obletec.bplusc.login.LoginDialogs;
import com.obletec.bplusc.presenter.data.ResponseData;
import com.obletec.bplusc.util.DeviceInfo;
import com.obletec.bplusc.util.ErrorReporter;
import com.obletec.bplusc.util.ReaderErrorCode;
import com.solraren.client.R;

class PresentBookHandler extends Handler {
    final PresentBook book;

    PresentBookHandler(PresentBook presentBook) {
        book = presentBook;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        int messageCode = msg.what;
        // The int status becomes a string so it can be compared with the code strings below; for
        // example, arg1 = 9002 becomes "9002".
        String status = String.valueOf(msg.arg1);

        // Statuses -1, 7071, 9003 and 9002 win over the message code. Both progress dialogs are
        // closed and an error dialog is opened, whatever msg.what is.
        if (status != null
                && (status.equalsIgnoreCase("-1") || status
                        .equalsIgnoreCase("7071")
                        || status.equalsIgnoreCase("9003") || status
                        .equalsIgnoreCase("9002"))) {
            if (book.presentProgressDialog.isShowing()) {
                book.presentProgressDialog.dismiss();
            }

            if (book.queryProgressDialog.isShowing()) {
                book.queryProgressDialog.dismiss();
            }
            // At most one ErrorDialog is opened per context; if one is already showing, this
            // message produces no further dialog.
            if (!ErrorDialog.isShowing(PresentBook.context)) {
                new ErrorDialog(PresentBook.context)
                        .show(
                                true,
                                status,
                                new PresentCallback(this, messageCode));
            }
        } else if ("7187".equals(status)) {
            // Status 7187 closes both progress dialogs and shows the LoginDialogs default warning
            // instead of an ErrorDialog.
            if (book.presentProgressDialog.isShowing()) {
                book.presentProgressDialog.dismiss();
            }

            if (book.queryProgressDialog.isShowing()) {
                book.queryProgressDialog.dismiss();
            }
            LoginDialogs.showDefaultWarningDialog(PresentBook.context);
        } else if (messageCode == 74) {
            if (status == null) {
                if (book.presentProgressDialog.isShowing()) {
                    book.presentProgressDialog.dismiss();
                }

                String errorMsg = ReaderErrorCode.ERROR_NETWORK_CODE + (ReaderErrorCode.baseIndex + 1);
                String msg1 = "present book failed, network hint!contentId: "
                        + book.contentId + " msisdn: " + book.msisdn + " message: "
                        + book.messageInput.getText().toString() + "status = " + status;
                ErrorReporter.getInstance().report(errorMsg, msg1);
                Toast.makeText(PresentBook.context, book.getString(R.string.network_error_hint),
                        Toast.LENGTH_SHORT).show();
                return;
            }

            // For message 74, the progress dialog is closed first, then msg.obj is cast to
            // ResponseData. Any other object type in obj would throw ClassCastException.
            book.presentProgressDialog.dismiss();
            ResponseData data = (ResponseData) msg.obj;

            // A missing response is reported with the content id, msisdn and typed message, and
            // the user sees the network error toast.
            if (data == null) {
                if (book.presentProgressDialog.isShowing()) {
                    book.presentProgressDialog.dismiss();
                }

                // Every ErrorReporter call in this handler uses the same code, built from
                // ERROR_NETWORK_CODE and baseIndex + 1.
                String errorMsg = ReaderErrorCode.ERROR_NETWORK_CODE + (ReaderErrorCode.baseIndex + 1);
                String msg1 = "present book failed, network hint!contentId: "
                        + book.contentId + " msisdn: " + book.msisdn + " message: "
                        + book.messageInput.getText().toString();
                ErrorReporter.getInstance().report(errorMsg, msg1);
                Toast.makeText(PresentBook.context, book.getString(R.string.network_error_hint),
                        Toast.LENGTH_SHORT).show();
                return;
            }

            // The result code is stored on the book before branching, so it is still there after
            // this handler returns. A null code skips to the status-based lookup in the outer
            // else.
            book.resultCode = book.parseResultCode(data);
            if (book.resultCode != null) {
                // "0" is the success code: presentResult is stored before onPresentSuccess runs,
                // so that method can read it.
                if (book.resultCode.equalsIgnoreCase("0")) {
                    book.presentResult = book.parsePresentResult(data);
                    book.onPresentSuccess();
                } else if (book.resultCode.equalsIgnoreCase("2053")) {
                    // not enough book tokens: offer to pay
                    ReaderDialog dialog = new ReaderDialog(PresentBook.context,
                            0, 2);
                    LayoutInflater inflater = LayoutInflater.from(PresentBook.context);
                    View layout = null;
                    // The bookstore_dialog layout is reused here. Its title and text are replaced,
                    // the text color is set, and the checkbox row is set to GONE so it takes no
                    // space.
                    layout = inflater.inflate(R.layout.bookstore_dialog, null);
                    TextView title = (TextView) layout
                            .findViewById(R.id.TitleText);
                    title.setText(PresentBook.context.getResources().getString(
                            R.string.book_reader_exit_remind));
                    TextView text = (TextView) layout
                            .findViewById(R.id.DialogText);
                    text.setTextColor(ColorUtil.getColor(R.color.content_text_color));
                    RelativeLayout checkBox = (RelativeLayout) layout
                            .findViewById(R.id.DialogLinearLayout_checkbox);
                    text.setText(PresentBook.context
                            .getResources()
                            .getString(
                                    R.string.subscribe_Content_booktoken_not_enough_confirm_to_pay));
                    checkBox.setVisibility(View.GONE);
                    // The calls chain: the positive button goes to ConfirmPayListener and the
                    // negative to CancelPayListener, and each is given this handler and the
                    // dialog.
                    dialog.setBodyView(layout)
                            .setPositiveButton(
                                    R.string.subscribe_Content_booktoken_not_enough_immediately_to_pay,
                                    new ConfirmPayListener(this, dialog))
                            .setNegativeButton(
                                    R.string.boutique_reserve_cancel,
                                    new CancelPayListener(this, dialog));
                    dialog.show();
                } else if (book.resultCode.equalsIgnoreCase("2017")) {
                    // Code 2017 is reported together with the result code and shown with its own
                    // fixed string, not with the getErrorMessage lookup.
                    String errorMsg = ReaderErrorCode.ERROR_NETWORK_CODE + (ReaderErrorCode.baseIndex + 1);
                    String msg1 = "present book failed, this user has booked it!contentId: "
                            + book.contentId + " msisdn: " + book.msisdn + " message: "
                            + book.messageInput.getText().toString()
                            + " mResultCode = "
                            + book.resultCode;
                    ErrorReporter.getInstance().report(errorMsg, msg1);
                    Toast.makeText(PresentBook.context, R.string.server_response_2017_present,
                            Toast.LENGTH_SHORT).show();
                } else {
                    // Any other code is turned into text by DeviceInfo.getErrorMessage. If that
                    // returns null or an empty string, nothing is reported or shown.
                    String err = DeviceInfo.getErrorMessage(book.resultCode);
                    if (err != null && !err.equalsIgnoreCase("")) {
                        String errorMsg = ReaderErrorCode.ERROR_NETWORK_CODE + (ReaderErrorCode.baseIndex + 1);
                        String msg1 = "present book failed"
                                + "contentId: " + book.contentId
                                + " msisdn: " + book.msisdn + " message: "
                                + book.messageInput.getText().toString()
                                + " mResultCode = " + err;
                        ErrorReporter.getInstance().report(errorMsg, msg1);
                        Toast.makeText(PresentBook.context, err, Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                // With no result code, the status is looked up instead. A null or empty text falls
                // back to the network hint, and that case is still reported.
                String err = DeviceInfo.getErrorMessage(status);
                if (err != null && err.length() > 0) {
                    String errorMsg = ReaderErrorCode.ERROR_NETWORK_CODE + (ReaderErrorCode.baseIndex + 1);
                    String msg1 = "present book failed"
                            + "contentId: " + book.contentId
                            + " msisdn: " + book.msisdn + " message: "
                            + book.messageInput.getText().toString() + " err = " + err;
                    ErrorReporter.getInstance().report(errorMsg, msg1);
                    Toast.makeText(PresentBook.context, err, Toast.LENGTH_SHORT).show();
                } else {
                    String errorMsg = ReaderErrorCode.ERROR_NETWORK_CODE + (ReaderErrorCode.baseIndex + 1);
                    String msg1 = "present book failed, network hint!contentId: "
                            + book.contentId + " msisdn: " + book.msisdn + " message: "
                            + book.messageInput.getText().toString() + " err = " + err;
                    ErrorReporter.getInstance().report(errorMsg, msg1);
                    Toast.makeText(PresentBook.context, R.string.network_error_hint,
                            Toast.LENGTH_SHORT).show();
                }
            }
        } else if (messageCode == 73) {
            if (status == null) {
                if (book.queryProgressDialog.isShowing()) {
                    book.queryProgressDialog.dismiss();
                }
                if (book.presentProgressDialog.isShowing()) {
                    book.presentProgressDialog.dismiss();
                }
                Toast.makeText(PresentBook.context, book.getString(R.string.network_error_hint),
                        Toast.LENGTH_SHORT).show();
                book.finish();
            } else if (status.equalsIgnoreCase("0")) {
                // Message 73 with status 0 carries the query response. applyQueryResult runs
                // before the dialogs close, and the activity stays open.
                ResponseData data = (ResponseData) msg.obj;
                // A null response only shows the network hint. Unlike a non-zero status, it leaves
                // the activity open.
                if (data == null) {
                    if (book.queryProgressDialog.isShowing()) {
                        book.queryProgressDialog.dismiss();
                    }
                    if (book.presentProgressDialog.isShowing()) {
                        book.presentProgressDialog.dismiss();
                    }
                    Toast.makeText(PresentBook.context,
                            book.getString(R.string.network_error_hint),
                            Toast.LENGTH_SHORT).show();
                } else {
                    book.applyQueryResult(data);
                    if (book.queryProgressDialog.isShowing()) {
                        book.queryProgressDialog.dismiss();
                    }
                    if (book.presentProgressDialog.isShowing()) {
                        book.presentProgressDialog.dismiss();
                    }
                }
            } else {
                // Any other status for message 73 closes both dialogs, shows the looked-up text or
                // the network hint, and finishes the activity. Nothing is sent to ErrorReporter on
                // this path.
                if (book.queryProgressDialog.isShowing()) {
                    book.queryProgressDialog.dismiss();
                }
                if (book.presentProgressDialog.isShowing()) {
                    book.presentProgressDialog.dismiss();
                }
                String err = DeviceInfo.getErrorMessage(status);
                if (err != null && err.length() > 0) {
                    Toast.makeText(PresentBook.context, err, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(PresentBook.context, R.string.network_error_hint,
                            Toast.LENGTH_SHORT).show();
                }
                book.finish();
            }
        }
    }

}
