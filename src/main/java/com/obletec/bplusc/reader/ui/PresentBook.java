/*
 * Starts by querying present info for CONTENT_ID_TAG to fill in the book name, then lets the user
 * send a present with a phone number and a message. Both presenters post to the same
 * PresentBookHandler, which calls back into the package-private methods here: the parse methods,
 * applyQueryResult, onPresentSuccess, and the two request methods again on retry. Each request
 * shows its own progress dialog. The form and the result text share the screen, and only one of
 * them is visible at a time.
 */
package com.obletec.bplusc.reader.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obletec.bplusc.dragview.SupportActivity;
import com.obletec.bplusc.presenter.PresentBookInfoPresenter;
import com.obletec.bplusc.presenter.PresentBookPresenter;
import com.obletec.bplusc.presenter.data.ResponseData;
import com.obletec.bplusc.presenter.xml.XmlNode;
import com.obletec.bplusc.util.StringUtil;
import com.solraren.client.R;

import java.util.ArrayList;

/**
 * 赠送图书：CONTENT_ID_TAG为要赠送的内容。先查询赠送信息(getPresentBookInfo)显示书名，用户填写对方手机号和留言后
 * 发送赠送请求(presentBook)；成功后显示赠送结果，返回键先回到填写页面。回应由PresentBookHandler处理。
 */
public class PresentBook extends SupportActivity {

    /** 当前赠送界面，回应处理中的提示框和Toast都用它 */
    static Context context;

    /**
     * Shown by sendPresent; dismissed in onDestroy if it is still showing.
     */
    ProgressDialog presentProgressDialog;

    /**
     * Shown by queryPresentInfo, including on each retry.
     */
    ProgressDialog queryProgressDialog;

    String contentId;

    /** 受赠人手机号 */
    String msisdn;

    EditText messageInput;

    /** 赠送回应中的结果码 */
    String resultCode;

    /** 赠送回应中的结果说明 */
    String presentResult;

    private TextView bookNameText;

    private EditText msisdnInput;

    private View formLayout;

    private TextView resultText;

    /**
     * A single handler receives the replies of both the query presenter and the present presenter.
     */
    private Handler handler = new PresentBookHandler(this);

    private PresentBookInfoPresenter queryPresenter;

    private PresentBookPresenter presentPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // Static, so the handler and listeners can reach the screen without a reference; a newer
        // PresentBook overwrites it.
        context = this;
        contentId = getIntent().getStringExtra("CONTENT_ID_TAG");
        setContentView(R.layout.present_book);
        bookNameText = (TextView) findViewById(R.id.present_book_name);
        msisdnInput = (EditText) findViewById(R.id.present_book_msisdn);
        messageInput = (EditText) findViewById(R.id.present_book_message);
        formLayout = findViewById(R.id.present_book_form);
        resultText = (TextView) findViewById(R.id.present_book_result);
        ((Button) findViewById(R.id.present_book_submit)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendPresent();
            }
        });
        findViewById(R.id.present_book_back).setOnClickListener(new PresentBookClickListener(this));

        presentProgressDialog = new ProgressDialog(this);
        presentProgressDialog.setMessage(getString(R.string.present_book_sending));
        queryProgressDialog = new ProgressDialog(this);
        queryProgressDialog.setMessage(getString(R.string.present_book_querying));
        // The query starts as soon as the screen is created, before the user can type anything.
        queryPresentInfo();
    }

    /**
     * 查询赠送信息
     */
    final void queryPresentInfo() {
        queryProgressDialog.show();
        // The previous presenter is released before it is replaced, so a retry never leaves two
        // query presenters held.
        if (queryPresenter != null) {
            queryPresenter.release();
        }
        queryPresenter = new PresentBookInfoPresenter(this, handler);
        Bundle bundle = new Bundle();
        bundle.putString("contentId", contentId);
        queryPresenter.sendRequest(bundle);
    }

    /**
     * 发送赠送请求；没有填写手机号时只提示
     */
    final void sendPresent() {
        // The number is trimmed, then normalized. If it comes out empty, only a Toast is shown: no
        // progress dialog and no request.
        msisdn = StringUtil.normalize(msisdnInput.getText().toString().trim());
        if (StringUtil.isEmpty(msisdn)) {
            Toast.makeText(this, R.string.no_phonenumber, Toast.LENGTH_SHORT).show();
            return;
        }
        presentProgressDialog.show();
        // Same replace-and-release rule as the query, so resending after an error keeps one
        // present presenter.
        if (presentPresenter != null) {
            presentPresenter.release();
        }
        presentPresenter = new PresentBookPresenter(this, handler);
        Bundle bundle = new Bundle();
        bundle.putString("contentId", contentId);
        bundle.putString("msisdn", msisdn);
        // The message is sent untrimmed and may be an empty string.
        bundle.putString("message", messageInput.getText().toString());
        presentPresenter.sendRequest(bundle);
    }

    /**
     * Looks one level below Response for the first node with this name. For "resultCode" it
     * matches Response.X.resultCode for any X. Returns null when nothing matches.
     */
    private static String firstText(ResponseData data, String name) {
        ArrayList<XmlNode> nodes = data.getNodes("Response.*." + name);
        return nodes.isEmpty() ? null : nodes.get(0).getText();
    }

    /**
     * 回应中的结果码(Response.*.resultCode)，没有时为null
     */
    final String parseResultCode(ResponseData data) {
        return firstText(data, "resultCode");
    }

    /**
     * 回应中的结果说明(Response.*.message)
     */
    final String parsePresentResult(ResponseData data) {
        return firstText(data, "message");
    }

    /**
     * 赠送成功：显示结果，表单留在返回历史中
     */
    final void onPresentSuccess() {
        // Falls back to the built-in success text when the reply carried no message.
        resultText.setText(StringUtil.isEmpty(presentResult) ? getString(R.string.present_book_success) : presentResult);
        formLayout.setVisibility(View.GONE);
        resultText.setVisibility(View.VISIBLE);
    }

    /**
     * 显示查询到的书名(Response.*.contentName)
     */
    final void applyQueryResult(ResponseData data) {
        String name = firstText(data, "contentName");
        if (name != null) {
            bookNameText.setText(name);
        }
    }

    /**
     * 显示结果时可以回到填写页面
     */
    final boolean canGoBack() {
        return resultText.getVisibility() == View.VISIBLE;
    }

    /**
     * Restores the form and clears both inputs. contentId and the shown book name are kept, so
     * presenting the same book again needs no new query.
     */
    final void goBack() {
        resultText.setVisibility(View.GONE);
        formLayout.setVisibility(View.VISIBLE);
        msisdnInput.setText("");
        messageInput.setText("");
    }

    @Override
    protected void onDestroy() {
        // Releasing both presenters and dismissing any open progress dialog keeps them from
        // holding or drawing on a destroyed activity.
        if (queryPresenter != null) {
            queryPresenter.release();
            queryPresenter = null;
        }
        if (presentPresenter != null) {
            presentPresenter.release();
            presentPresenter = null;
        }
        if (presentProgressDialog.isShowing()) {
            presentProgressDialog.dismiss();
        }
        if (queryProgressDialog.isShowing()) {
            queryProgressDialog.dismiss();
        }
        // Cleared only if this instance still owns it, so destroying an older screen does not wipe
        // a newer screen's context.
        if (context == this) {
            context = null;
        }
        super.onDestroy();
    }
}
