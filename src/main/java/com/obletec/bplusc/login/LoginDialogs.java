/*
 * Builds and shows the login-related dialogs and picks which one fits a login error code. Two
 * static fields are shared with the button listeners in this package: handler receives the codes
 * those listeners send, and currentDialog is the dialog they dismiss. Dialogs whose buttons report
 * back store the caller's Handler here first, so each such dialog replaces the previous handler.
 * The account-locked, not-set-password, wrong-password and login-fail dialogs go into
 * currentDialog, closing any one still showing; the others are local and never tracked.
 */
package com.obletec.bplusc.login;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.httpservice.response.ServerMessages;
import com.obletec.bplusc.layout.DialogDismissListener;
import com.obletec.bplusc.reader.ui.ColorUtil;
import com.obletec.bplusc.reader.ui.ReaderDialog;
import com.obletec.bplusc.util.ErrorInfo;
import com.obletec.bplusc.util.ErrorReporter;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.ServerConfig;
import com.solraren.client.R;

public class LoginDialogs {

    /**
     * May still point at a dialog a listener already dismissed, since only dismissDialog and the
     * tracked show methods reset it.
     */
    static ReaderDialog currentDialog;
    /**
     * Target for the listeners' codes such as -1, 1 and 202; may be null, which the listeners here
     * check before sending.
     */
    static Handler handler;

    /**
     * Clears currentDialog only while it is showing; a dialog that is already closed stays
     * referenced, and untracked dialogs are never reached.
     */
    public static void dismissDialog() {
        if (currentDialog != null && currentDialog.isShowing()) {
            currentDialog.dismiss();
            currentDialog = null;
        }
    }

    /**
     * Untracked dialog showing ServerMessages.errorMessage, or a fallback string when that is
     * null; it cannot be cancelled.
     */
    public static void show(Context ct, Handler h) {
        handler = h;
        // Arguments 0, 2 go with every two-button dialog in this class, while the single-button
        // ones pass 0, 0.
        ReaderDialog dialog = new ReaderDialog(ct, 0, 2);
        if (ServerMessages.errorMessage != null) {
            dialog.setMessage(ServerMessages.errorMessage);
        }
        else {
            dialog.setMessage(ct.getResources().getString(R.string.server_response_7070));
        }
        dialog.setPositiveButton(R.string.dialog_platform_upgrade_button_offline, new DialogCloseListener(dialog))
        .setNegativeButton(R.string.dialog_platform_upgrade_button_quit, new DismissDialogListener(dialog));

        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Tracked dialog for a locked account, reusing the DNS dialog layout with its title and DNS
     * section hidden.
     */
    public static void showAccountLockedDialog(Activity activity, Handler h) {
        handler = h;
        LayoutInflater inflater = LayoutInflater.from(activity);
        View dialogView = null;
        dialogView = inflater.inflate(R.layout.dns_dialog_content, null);
        TextView textView = (TextView) dialogView.findViewById(R.id.alert_offline_text);
        textView.setText(activity.getString(R.string.accountnumber_locked));
        TextView titleView = (TextView) dialogView.findViewById(R.id.alert_offline_title_text);
        titleView.setVisibility(View.GONE);
        View dnsLayout = dialogView.findViewById(R.id.dns_dialog_dns_layout);
        dnsLayout.setVisibility(View.GONE);
        // Closing any dialog still showing keeps currentDialog tracking just one dialog at a time.
        if (currentDialog != null && currentDialog.isShowing()) {
            currentDialog.dismiss();
            currentDialog = null;
        }
        currentDialog = new ReaderDialog(activity, 0, 2);
        currentDialog.setTitleText(R.string.login_failed);
        currentDialog.setView(dialogView);
        currentDialog.show();
        // Buttons are attached after show(), as in the other tracked dialogs.
        currentDialog.setPositiveButton(R.string.button_retry, new AccountLockedRetryListener(activity));
        currentDialog.setNegativeButton(R.string.button_cancel, new AccountLockedCancelListener());

    }

    /**
     * Single-button warning with padded text and line spacing 0.0f, 1.25f; it does not touch
     * handler or currentDialog, so dismissDialog cannot close it.
     */
    public static void showConsumeWarningDialog(Context ct) {
        ReaderDialog dialog = new ReaderDialog(ct, 0, 0);
        dialog.setTitleText(R.string.consume_warning_title);
        dialog.setContentText(R.string.server_response_7087_7088_7089_7090);
        dialog.setLineSpacing(0.0f, 1.25f);
        int padding = (int) ct.getResources().getDimension(R.dimen.cmreader_dialog_text_padding);
        dialog.setPadding(padding, padding, padding, padding);
        dialog.setPositiveButton(R.string.button_confirm, new DialogDismissListener(dialog));
        dialog.show();
    }

    /**
     * Same build as showConsumeWarningDialog, only the title and text differ.
     */
    public static void showDefaultWarningDialog(Context ct) {
        ReaderDialog dialog = new ReaderDialog(ct, 0, 0);
        dialog.setTitleText(R.string.default_title_text);
        dialog.setContentText(R.string.warning_text_7187);
        dialog.setLineSpacing(0.0f, 1.25f);
        int padding = (int) ct.getResources().getDimension(R.dimen.cmreader_dialog_text_padding);
        dialog.setPadding(padding, padding, padding, padding);
        dialog.setPositiveButton(R.string.button_confirm, new DialogDismissListener(dialog));
        dialog.show();
    }

    /**
     * Tracked dialog for an account with no password set, whose message carries a clickable span.
     */
    public static void showNotSetPasswordDialog(Activity activity, Handler h) {
        handler = h;
        LayoutInflater inflater = LayoutInflater.from(activity);
        View dialogView = null;
        dialogView = inflater.inflate(R.layout.dns_dialog_content, null);
        TextView textView = (TextView) dialogView.findViewById(R.id.alert_offline_text);
        TextView titleView = (TextView) dialogView.findViewById(R.id.alert_offline_title_text);
        titleView.setVisibility(View.GONE);
        // while login failed ,txt show "setPassword" , clickable
        SpannableString sps = new SpannableString(activity.getString(R.string.not_set_password));
        LoginDialogLinkSpan setPasswordLink = new LoginDialogLinkSpan(activity, 2);
        // The span covers characters 9 to 12 of not_set_password (end 13 is exclusive); if the
        // string's wording or translation changes, these offsets must follow, and setSpan throws
        // when 13 exceeds its length.
        sps.setSpan(setPasswordLink, 9, 13, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        textView.setText(sps);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        View dnsLayout = dialogView.findViewById(R.id.dns_dialog_dns_layout);
        dnsLayout.setVisibility(View.GONE);
        if (currentDialog != null && currentDialog.isShowing()) {
            currentDialog.dismiss();
            currentDialog = null;
        }
        currentDialog = new ReaderDialog(activity, 0, 2);
        currentDialog.setTitleText(R.string.login_failed);
        currentDialog.setView(dialogView);
        currentDialog.show();
        currentDialog.setPositiveButton(R.string.button_retry, new AccountLockedRetryListener(activity));
        // Cancel here uses HandlerCancelListener, unlike the account-locked dialog.
        currentDialog.setNegativeButton(R.string.button_cancel, new HandlerCancelListener());

    }

    /**
     * Tracked dialog for a wrong password: a login button opens LoginActivity, and cancel puts the
     * saved account and password back into LoginModel before sending -1.
     */
    public static void showPasswordWrongDialog(Activity activity, Handler h) {
        handler = h;
        Logger.debug("kim", "loading showPasswordWrong");
        LayoutInflater inflater = LayoutInflater.from(activity);
        View dialogView = null;
        dialogView = inflater.inflate(R.layout.dns_dialog_content, null);
        TextView textView = (TextView) dialogView.findViewById(R.id.alert_offline_text);
        TextView titleView = (TextView) dialogView.findViewById(R.id.alert_offline_title_text);
        titleView.setVisibility(View.GONE);
        // while login failed,txt show setPassword Link
        SpannableString sps = new SpannableString(activity.getString(R.string.accountnumber_password_wrong));
        LoginDialogLinkSpan setPasswordLink = new LoginDialogLinkSpan(activity, 1);
        // Offsets 10 to 13 index accountnumber_password_wrong the same way and must follow that
        // string.
        sps.setSpan(setPasswordLink, 10, 14, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        textView.setText(sps);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        View dnsLayout = dialogView.findViewById(R.id.dns_dialog_dns_layout);
        dnsLayout.setVisibility(View.GONE);
        if (currentDialog != null && currentDialog.isShowing()) {
            currentDialog.dismiss();
            currentDialog = null;
        }
        currentDialog = new ReaderDialog(activity, 0, 2);
        currentDialog.setTitleText(R.string.login_failed);
        currentDialog.setView(dialogView);
        currentDialog.show();
        currentDialog.setPositiveButton(R.string.menu_login, new LoginRedirectListener(activity));
        currentDialog.setNegativeButton(R.string.button_cancel, new PasswordWrongCancelListener(activity));

    }

    /**
     * Reports each error to ErrorReporter, then picks a dialog by code. For example, 2010 and 7076
     * both open the wrong-password dialog, 7089 opens the consume warning without storing h, and
     * an unlisted code such as 500 falls to showWlanLoginFailedDialog, which prints the number.
     */
    public static void showLoginErrorDialog(Activity activity, int error, Handler h) {
        Logger.info("LoginActivity", "loading AlertLoginFailed: " + error);

        // The parentheses make basePort + 8 an integer sum before it is appended, so a port of
        // 8080 appends 8088.
        String service = ServerConfig.baseUrl + (ServerConfig.basePort + 8);
        String errorMessage = "login failed, username or password error" + error;
        ErrorReporter.getInstance().report(activity.getApplicationContext(), new ErrorInfo("Service", service, null), null, errorMessage);

        switch (error) {
        case -1:
            showLoginFailDialog(activity, h);
            break;
        case 2010:
        case 7076:
            showPasswordWrongDialog(activity, h);
            break;
        case 7073:
            showNotSetPasswordDialog(activity, h);
            break;
        case 7075:
            showAccountLockedDialog(activity, h);
            break;
        case 7087:
        case 7088:
        case 7089:
        case 7090:
            showConsumeWarningDialog(activity);
            break;
        default:
            showWlanLoginFailedDialog(activity, h, error);
            break;
        }
    }

    /**
     * Prefers CMActivity's current activity over the argument; with both null it returns before
     * handler is set, so the previous handler stays.
     */
    public static void showLoginFailDialog(Activity activity, Handler h) {
        Activity currentActivity = CMActivity.getCurrentActivity();
        if (currentActivity == null) {
            if (activity == null) {
                return;
            }
        }
        else {
            activity = currentActivity;
        }
        handler = h;
        LayoutInflater inflater = LayoutInflater.from(activity);
        View dialogView = null;
        dialogView = inflater.inflate(R.layout.dns_dialog_content, null);
        TextView textView = (TextView) dialogView.findViewById(R.id.alert_offline_text);
        SpannableString sps = new SpannableString(activity.getString(R.string.login_fail_text1));
        textView.setText(sps);
        textView.setMovementMethod(LinkMovementMethod.getInstance());

        TextView dnsTextView = (TextView) dialogView.findViewById(R.id.alert_dns_text);
        dnsTextView.setVisibility(View.VISIBLE);
        sps = new SpannableString(activity.getString(R.string.login_fail_text2));
        LoginFailLinkSpan dnsSettingsLink = new LoginFailLinkSpan(activity);
        // Link span on characters 5 to 8 of login_fail_text2; it depends on that string's length
        // like the other spans.
        sps.setSpan(dnsSettingsLink, 5, 9, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        dnsTextView.setText(sps);
        dnsTextView.setMovementMethod(LinkMovementMethod.getInstance());

        if (currentDialog != null && currentDialog.isShowing()) {
            currentDialog.dismiss();
            currentDialog = null;
        }
        currentDialog = new ReaderDialog(activity, 0, 2);
        currentDialog.setTitleText(R.string.login_failed);
        currentDialog.setView(dialogView);
        currentDialog.show();
        // Retry sends 202 and cancel sends -1; both set skip-auto-login and close currentDialog.
        currentDialog.setPositiveButton(R.string.button_retry, new RetryLoginListener());
        currentDialog.setNegativeButton(R.string.button_cancel, new CancelLoginListener());

        TextView titileView = (TextView) dialogView.findViewById(R.id.alert_offline_title_text);
        // Text colors are set to black only after the dialog has been shown.
        if (textView != null) {
            textView.setTextColor(ColorUtil.getColor(R.color.black));
        }
        if (dnsTextView != null) {
            dnsTextView.setTextColor(ColorUtil.getColor(R.color.black));
        }
        if (titileView != null) {
            titileView.setTextColor(ColorUtil.getColor(R.color.black));
        }
    }

    /**
     * Untracked, cancelable single-button dialog with the same activity fallback;
     * wlan_login_failed_other needs a placeholder that accepts an int, or String.format throws.
     */
    public static void showWlanLoginFailedDialog(Activity activity, Handler h, int error) {
        Activity currentActivity = CMActivity.getCurrentActivity();
        if (currentActivity == null) {
            if (activity == null) {
                return;
            }
        }
        else {
            activity = currentActivity;
        }
        ReaderDialog dialog = new ReaderDialog(activity, 0, 0);
        String message = String.format(activity.getResources().getString(R.string.wlan_login_failed_other), error);
        dialog.setTitleText(R.string.login_failed).setDetailMessage(message)
                .setPositiveButton(R.string.button_confirm, new DialogDismissListener(dialog));
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        // Back or outside-touch cancels go through DialogCancelListener, which dismisses this same
        // dialog.
        dialog.setOnCancelListener(new DialogCancelListener(dialog));
        dialog.show();
    }
}
