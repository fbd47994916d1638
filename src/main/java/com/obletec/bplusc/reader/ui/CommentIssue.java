/*
 * Runs a single-screen editor that sends either user feedback or a comment on a book. The mode is
 * picked from the launch intent: with no "CONTENTID" extra the screen is in feedback mode,
 * otherwise comment mode, and setupViews, showExitDialog and submitComment all branch on that same
 * null test. submitComment builds a request Bundle and hands it, with the shared handler, to one
 * of three presenters. Back presses from the key or the title bar either close the screen or, when
 * the input holds text, ask for confirmation first. The soft keyboard callback shifts the edit
 * area up while the keyboard is shown.
 */
package com.obletec.bplusc.reader.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obletec.bplusc.bookshelf.LocalMainActivity;
import com.obletec.bplusc.dragview.SupportActivity;
import com.obletec.bplusc.layout.ErrorDialog;
import com.obletec.bplusc.presenter.AddPhbCommentPresenter;
import com.obletec.bplusc.presenter.FeedbackSubmitPresenter;
import com.obletec.bplusc.presenter.ShareContentWiboPresenter;
import com.obletec.bplusc.presenter.SubmitCommentPresenter;
import com.obletec.bplusc.reader.book.booknote.AdjustResizedLayout;
import com.obletec.bplusc.reader.book.booknote.BookNoteKeyboardListener;
import com.obletec.bplusc.util.DeviceInfo;
import com.obletec.bplusc.view.LoadingDialog;
import com.neusoft.track.util.TrackLog;
import com.solraren.client.R;

public class CommentIssue extends SupportActivity implements BookNoteKeyboardListener {
    /**
     * Set in onCreate and cleared in onDestroy, so getInstance returns null once the screen is
     * destroyed; submitComment passes this field, not this, to every presenter it creates.
     */
    static CommentIssue instance = null;
    EditText contentInput = null;
    private Button submitButton = null;
    private TextView descText = null;
    /**
     * Null means feedback mode; any value means comment mode and is sent as "contentID".
     */
    String contentId = null;
    private String commentId = "";
    private String commentType;
    String emptyText = "";
    /**
     * The text that submitComment puts into each request Bundle; in feedback mode it is followed
     * by the device description in parentheses.
     */
    String commentText = null;
    
    /**
     * Set only by a back key-down while the input is empty, and cleared by the matching key-up,
     * which then finishes the screen. Pairing the two events means a stray back key-up alone does
     * not close it.
     */
    private boolean exitPending = false;
    /**
     * Holds 1 from onCreate until onDestroy sets it back to 0.
     */
    private int activeFlag = 0;
    private LoadingDialog loadingDialog = null;
    ErrorDialog layoutHelper = null;
    int inputLines = 0; 
    float downX = 0F;
    float downY = 0F;
    private AdjustResizedLayout resizedLayout;
    private View editLayout;
    private SubmitCommentPresenter submitPresenter;
    ShareContentWiboPresenter commentPresenter = null;
    private AddPhbCommentPresenter feedbackPresenter;
    private FeedbackSubmitPresenter feedbackSubmitPresenter;
    ShareContentWiboPresenter replyPresenter = null;
	private DisplayMetrics displayMetrics;
	private boolean isPhyBook = false;//是否是实体书
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
	    // The window feature must be requested before any content view is set, and setupViews
	    // calls setContentView later in this method.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    super.onCreate(savedInstanceState);
	    displayMetrics = new DisplayMetrics();  
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        
		instance = this;
		activeFlag = 1;
		// Any missing extra comes back as null; only commentType gets a default ("1") below.
		contentId = getIntent().getStringExtra("CONTENTID");
		commentId = getIntent().getStringExtra("COMMENTID");
		commentType = getIntent().getStringExtra("COMMENTTYPE");
		isPhyBook = getIntent().getBooleanExtra("ISPHYBOOK",false);
		if (commentType == null) {
		    // 默认是图书下的评论
		    commentType = "1";
		}
		// Runs after the extras are read because setupViews branches on contentId.
		setupViews();
	}
	
    @Override
    protected void onPause() {
        super.onPause();
        // Hides the soft keyboard whenever the screen pauses, so it does not stay open after the
        // screen loses focus.
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(contentInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS );  
        inputManager.hideSoftInputFromInputMethod(contentInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS );  
    }

    @Override
    public void onDestroy() {
		super.onDestroy();
		// Each presenter below is released and then nulled so that no request keeps a reference to
		// this destroyed activity.
		instance = null;
		submitButton = null;
		descText = null;
		contentInput = null;
		if (submitPresenter != null) {
		    submitPresenter.release();
		    submitPresenter = null;
		}
		if (commentPresenter != null) {
		    commentPresenter.release();
		    commentPresenter = null;
		}
		if (feedbackPresenter != null ) {
		    feedbackPresenter.release();
		    feedbackPresenter = null;
		}
		if (feedbackSubmitPresenter != null) {
		    feedbackSubmitPresenter.release();
		    feedbackSubmitPresenter = null;
		}
		if (replyPresenter != null) {
		    replyPresenter.release();
		    replyPresenter = null;
		}
		if (loadingDialog != null) {
			loadingDialog.dismiss2();
			loadingDialog = null;
		}
		if (layoutHelper != null) {
			layoutHelper = null;
		}
		if (resizedLayout != null) {
            resizedLayout.removeAllViews();
            resizedLayout = null;
        }
		activeFlag = 0;
	}
	
	/**
	 * Created during field initialisation, before onCreate, so it already exists when setupViews
	 * attaches it to the submit button.
	 */
	private View.OnClickListener touchListener = new BackClickListener(this);
	
	private void setupViews()
	{
		setContentView(R.layout.commentissue);
		resizedLayout = (AdjustResizedLayout) findViewById(R.id.commentissue);
		resizedLayout.setResizeListener(this);
		editLayout = findViewById(R.id.comment_edit_content_layout);
        submitButton = (Button) findViewById(R.id.commentissue_issue);
        submitButton.setOnClickListener(touchListener);
        contentInput = (EditText) findViewById(R.id.commentissue_info);
		
        descText = (TextView) findViewById(R.id.commentissue_desc);
		// 参数为空，则为意见反馈
		if (contentId == null) {
		    this.setTitleBarText(R.string.comment_issue_title2);
		    // instance is already assigned in onCreate before setupViews runs, so this call does
		    // not see null.
		    TrackLog.debug("Tobin", "setTitle : " + instance.getClass());
			submitButton.setText(R.string.comment_issue_issue);
			descText.setText(R.string.user_feedback_profix);
			contentInput.setHint(getString(R.string.feedback_hint));
			// Replacing the whole filter array drops any filters set in the layout, leaving the
			// length cap as the only one.
			InputFilter[] FilterArray = new InputFilter[1];
	        FilterArray[0] = new InputFilter.LengthFilter(462);
	        contentInput.setFilters(FilterArray);
	        contentInput.setHeight((int) getResources().getDimension(
                    R.dimen.CommentIssue_Edit_SizeY));
		} else {
		    this.setTitleBarText(R.string.comment_issue_title);
		    TrackLog.debug("Tobin", "setTitle : " + instance.getClass());
			submitButton.setText(R.string.comment_issue_submit);
			descText.setText(R.string.comment_issue_desc);
			contentInput.setHint(getString(R.string.comment_issue_hint));
			InputFilter[] FilterArray = new InputFilter[1];
	        FilterArray[0] = new InputFilter.LengthFilter(512);
	        contentInput.setFilters(FilterArray);
	        contentInput.setHeight((int) getResources().getDimension(
                    R.dimen.CommentIssue2_Edit_SizeY));
		}
		
		contentInput.setOnTouchListener(new CommentTouchListener(this));
	}
	
	private void showExitDialog() {
	    
        // The confirm and cancel listeners each receive the dialog, so they can close it
        // themselves.
        ReaderDialog chapteDialog = new ReaderDialog(this, 0, 2);
        
        View chapterDialogView = (LayoutInflater.from(this)).inflate(R.layout.bookstore_dialog, null);
        ((TextView)chapterDialogView.findViewById(R.id.TitleText)).setText(getResources().getString(R.string.book_reader_exit_remind));
        TextView tempContent = (TextView)chapterDialogView.findViewById(R.id.DialogText);
        tempContent.setTextColor(ColorUtil.getColor(R.color.content_text_color));
        tempContent.setPadding(0, 0, 0, 18);
        RelativeLayout checkboxTemp = (RelativeLayout)chapterDialogView.findViewById(R.id.DialogLinearLayout_checkbox);
        checkboxTemp.setVisibility(View.GONE);
        // The warning text follows the same mode test: feedback when contentId is null, comment
        // otherwise.
        if (contentId == null) {
            tempContent.setText(R.string.alert_quit_feedback);
        } else {
            tempContent.setText(R.string.alert_quit_comment);
        }
        
        chapteDialog.setBodyView(chapterDialogView);
        
        chapteDialog.setPositiveButton(R.string.button_confirm, new ConfirmClickListener(this, chapteDialog)).
        setNegativeButton(R.string.button_cancel, new CancelClickListener(this, chapteDialog));

        chapteDialog.show();
    }
	
	public static CommentIssue getInstance() {
		return instance;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Defaults to true so the back key is always consumed here and never reaches the
		// superclass.
		boolean response = true;
	    switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            // The text is trimmed, so input that is only spaces counts as empty and closes the
            // screen without a prompt.
            String comment = contentInput.getText().toString().trim();
            if (comment != null && comment.length() > 0) {
                showExitDialog();
            } else {
                // Only arms exitPending; the screen actually closes in onKeyUp.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                        exitPending = true;
                    }
                }
            }
            break;
        default:
            response = super.onKeyDown(keyCode, event);
            break;
        }
        return response;
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean response = true;
		// A back key-up is consumed even when exitPending is false; only other keys fall through
		// to the superclass.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
			if (exitPending) {
			    exitPending = false;
		        this.finish();
                // After finishing, the main shelf's title is refreshed when it reports that it
                // needs a refresh.
                if (null != LocalMainActivity.getInstance() && LocalMainActivity.getInstance().isNeedRefresh()) {
                    LocalMainActivity.getInstance().refreshBookStoreTitle();
                }
			}
		} else {
			response = super.onKeyUp(keyCode, event);
		}
		return response;
	}

	final void showLoading() {
		// Each call creates a new dialog and overwrites the reference; hideLoading and onDestroy
		// only act on the latest one.
		loadingDialog = new LoadingDialog(this, false);
        loadingDialog.show();
	}
	
	/*隐藏加载动画*/
	final void hideLoading() {
		// The dialog is dismissed only if it is still showing, so repeated calls do nothing; the
		// reference is kept for onDestroy.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss2();
		}
	}
	
	/**
	 * Each branch first releases any earlier presenter of its own kind, so at most one request per
	 * kind is in flight.
	 */
	final void submitComment() {
		//提交请求，注意请求源的区别
	    if (contentId == null) {
	        //意见反馈
	        if(feedbackSubmitPresenter != null ) {
	            feedbackSubmitPresenter.release();
	            feedbackSubmitPresenter = null;
            }
	        feedbackSubmitPresenter = new FeedbackSubmitPresenter(CommentIssue.instance, handler);
	        Bundle bundleBase = new Bundle();
	        // The device description is appended in parentheses, e.g. "slow page turn" becomes
	        // "slow page turn(<device description>)".
	        bundleBase.putString("content", commentText + "(" + DeviceInfo.getDeviceDescription() + ")");
	        feedbackSubmitPresenter.sendRequest(bundleBase);
	    } else {
    	//书评提交
    	    if(isPhyBook)
    	    {
    	    	if(feedbackPresenter != null )
    			{
    				feedbackPresenter.release();
    				feedbackPresenter = null;
    			}
    	    	feedbackPresenter = new AddPhbCommentPresenter(CommentIssue.instance, handler);
    	        Bundle bundlePhbComment = new Bundle();
    	        bundlePhbComment.putString("contentID", contentId);
    	        bundlePhbComment.putString("content", commentText);
    	        feedbackPresenter.sendRequest(bundlePhbComment);
    	    }
    	    else
    	    {
	            if(submitPresenter != null ) {
	                submitPresenter.release();
	                submitPresenter = null;
	            }
	            submitPresenter = new SubmitCommentPresenter(CommentIssue.instance, handler);
	            Bundle bundle = new Bundle();
	            bundle.putString("contentID", contentId);
	            bundle.putInt("count", -1);
	            bundle.putString("comment", commentText);
	            bundle.putString("commentType", commentType);
	            // commentId may be null if the intent had no "COMMENTID" extra.
	            bundle.putString("srcCommentID", commentId);
	            bundle.putString("weiboList", "");
	            submitPresenter.sendRequest(bundle);
    	    }
	    }
	}
	
	public Handler getHandler() {
	    return handler;
	}
    /**
     * Created at field initialisation and shared by all presenters created in submitComment;
     * getHandler exposes the same instance.
     */
    Handler handler = new CommentHandler(this);

    @Override
    public void onKeyboardVisibilityChanged(boolean showing, int middleX, int middleY) {
        if(resizedLayout!=null){
            int[] array = new int[2];
            resizedLayout.getLocationOnScreen(array);
            int[] rightlocationLayout = new int[2];
            editLayout.getLocationOnScreen(rightlocationLayout);
            int tempHeight = descText.getHeight();
            if (showing) {
                //上移相应的间距，按照弹出键盘后的高度
                editLayout.setPadding(0, -tempHeight, 0, 0);
            } else {
                //复原上移的布局
                editLayout.setPadding(0, 0, 0, 0);
            }
        }
        
    }
    
    @Override
    public void onBackClickListener() {
        String comment = contentInput.getText().toString().trim();
        if (comment != null && comment.length() > 0) {
            showExitDialog();
        } else {
            super.onBackClickListener();
            if (null != LocalMainActivity.getInstance() && LocalMainActivity.getInstance().isNeedRefresh()) {
                LocalMainActivity.getInstance().refreshBookStoreTitle();
            }
        }
    }
}
