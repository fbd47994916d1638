/*
 * Shows the reader's share list as a styled AlertDialog and holds the book and chapter details
 * each share target needs. onCreate picks a layout (landscape for a ComicReader in landscape,
 * otherwise with or without the SMS row), sizes it to the screen, and wires each row to a small
 * listener class that calls back into buildShareIntent, shareBySms, reportShareClick or
 * showNotSupportedToast. For some books onCreate also starts an FCodeTask, whose onFCodeReceived
 * callback may replace contentId, shareChannel and shareContent, so intents built afterwards carry
 * the new values. Each time the window gains focus, the WeChat icons are redrawn according to
 * whether that app is installed.
 */
package com.obletec.bplusc.reader.book;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.obletec.bplusc.fcode.FCodeCallback;
import com.obletec.bplusc.fcode.FCodeInfo;
import com.obletec.bplusc.fcode.FCodeTask;
import com.obletec.bplusc.reader.comic.ComicReader;
import com.obletec.bplusc.reader.paper.MnPaperReader;
import com.obletec.bplusc.reader.ui.share.ShareSMSActivity;
import com.obletec.bplusc.util.Analytics;
import com.obletec.bplusc.util.ReaderIntentKeys;
import com.obletec.bplusc.util.StringUtil;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.solraren.client.R;

import java.util.HashMap;
import java.util.Map;

public class ShareDialog extends AlertDialog implements FCodeCallback {
    /**
     * Application meta-data key that readWxAppId looks up in the manifest.
     */
    private final String wxAppIdKey = "wx_app_id";

    /**
     * Package-visible so the row listeners can start activities and show toasts with it.
     */
    Context context;
    private String contentId;
    private String chapterId;
    private String chapterName;
    private String shareContent;
    private String sourceName;
    private String sourceId;
    /**
     * Compared against "7" and "1" in onCreate and shareBySms; onFCodeReceived overwrites it with
     * "8".
     */
    private String shareChannel;
    /**
     * False only for a MnPaperReader context; selects the layout without the SMS row and leaves
     * recommToFriendLayout unset.
     */
    private boolean showRecommend = true;
    private String bookName;
    private String bookAuthor;
    private String bookCover;
    /**
     * Package-visible for ShareToWxClickListener's log; "1" is required for the fcode request and
     * "5" selects the listening SMS text.
     */
    String mediaType;
    // fcode
    private String fcodeRaw;
    /**
     * Filled only by onFCodeReceived and sent as KEY_FCODE, while the constructor's fcodeRaw
     * travels as KEY_FCODE_RAW and, when non-empty, suppresses the request.
     */
    private String fcode;

    /**
     * Read once in initViews and handed to WXAPIFactory on every focus gain.
     */
    private String wxAppId;
    /**
     * Set only through setAuthorName and sent as AUTHOR_NAME_TAG by buildShareIntent.
     */
    private String authorName;
    private String extraOne;
    private String extraTwo;

    private LinearLayout qrLayout;
    private LinearLayout sinaLayout;
    private LinearLayout recommToFriendLayout;
    private LinearLayout shareToCrowdLayout;
    private LinearLayout shareToWxLayout;

    private IWXAPI wxApi;
    private ImageView wxIconView;
    private ImageView crowdIconView;
    private boolean sinaVisible;
    private ImageView sinaIconView;
    private boolean fcodeLoaded = false;

    /**
     * Takes chapterName but no fcode, so fcodeRaw stays null and onCreate may request one.
     */
    public ShareDialog(Context context,
                       String shareContent, String sourceName, String sourceId, String shareChannel,
                       String contentId, String chapterId, String chapterName, String bookName, String bookAuthor,
                       String bookCover, String mediaType, String extraOne, String extraTwo) {
        super(context, R.style.sharePop);
        this.context = context;
        this.shareContent = shareContent;
        this.sourceName = sourceName;
        this.sourceId = sourceId;
        this.shareChannel = shareChannel;
        this.contentId = contentId;
        this.chapterId = chapterId;
        this.chapterName = chapterName;
        this.bookName = bookName;
        this.bookAuthor = bookAuthor;
        this.bookCover = bookCover;
        this.mediaType = mediaType;
        this.extraOne = extraOne;
        this.extraTwo = extraTwo;

        // 报纸不支持短信分享
        if (context instanceof MnPaperReader) {
            showRecommend = false;
        } else {
            showRecommend = true;
        }
    }

    /**
     * Takes an fcode, but chapterName is not a parameter, so CHAPTER_NAME_TAG is sent as null.
     */
    public ShareDialog(Context context,
                       String shareContent, String sourceName, String sourceId, String authorName, String shareChannel,
                       String contentId, String chapterId, String bookName, String bookAuthor,
                       String bookCover, String mediaType, String fcode, String extraOne, String extraTwo) {
        super(context, R.style.sharePop);
        this.context = context;
        this.shareContent = shareContent;
        this.sourceName = sourceName;
        this.sourceId = sourceId;
        this.shareChannel = shareChannel;
        this.contentId = contentId;
        this.chapterId = chapterId;
        this.bookName = bookName;
        this.bookAuthor = bookAuthor;
        this.bookCover = bookCover;
        this.mediaType = mediaType;
        this.fcodeRaw = fcode;
        this.extraOne = extraOne;
        this.extraTwo = extraTwo;

        // 报纸不支持短信分享
        if (context instanceof MnPaperReader) {
            showRecommend = false;
        } else {
            showRecommend = true;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog width leaves a side margin of 80 px from 720 px wide upward and 60 px below,
        // for example 1080 gives 1000 and 480 gives 420.
        int dialogWidth;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        if (dm.widthPixels >= 720) {// 适配了分辨率720p的分享列表对话框大小
            dialogWidth = dm.widthPixels - 80;
        } else {
            dialogWidth = dm.widthPixels - 60;
        }
        LayoutInflater mLayoutInflater = LayoutInflater.from(getContext());
        View shareListView = null;

        // Landscape comics use their own layout, with the width reduced by twice a dimension
        // margin; below 720 px only three quarters of that is taken. With a 40 px margin, 1280
        // gives 1200 and 640 gives 580.
        if ((context instanceof ComicReader)
                && (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)) {
            shareListView = mLayoutInflater.inflate(R.layout.share_list_dialog_landscape, null);
            // 适配了分辨率大于等于720p的分享列表对话框大小/横屏
            if (dm.widthPixels >= 720) {
                dialogWidth = dm.widthPixels
                        - (int) context.getResources()
                        .getDimension(R.dimen.share_list_dialog_landscape_margin_left) * 2;
            } else {
                dialogWidth = dm.widthPixels
                        - (int) ((context.getResources()
                        .getDimension(R.dimen.share_list_dialog_landscape_margin_left) * 2) * 3 / 4);
            }

        } else {
            if (showRecommend) {
                shareListView = mLayoutInflater.inflate(R.layout.share_list_dialog, null);
            } else {
                shareListView = mLayoutInflater.inflate(R.layout.share_list_dialog_no_sms, null);
            }
        }

        // Only the width is fixed; the height wraps the content.
        LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(shareListView, layoutParams);
        ImageButton shareCloseBtn = (ImageButton) shareListView.findViewById(R.id.button_cancel);
        shareCloseBtn.setOnClickListener(new ShareDialogCloseListener(this));

        ImageView line1 = (ImageView) findViewById(R.id.line_1);
        ViewGroup.LayoutParams params = line1.getLayoutParams();
        // The divider height is forced to 2 pixels whatever the layout specifies.
        params.height = 2;
        line1.setLayoutParams(params);

        // Must run after setContentView because it looks up the icon views that refreshShareIcons
        // changes later on focus.
        initViews();

        shareToWxLayout = (LinearLayout) findViewById(R.id.share_to_wx);
        shareToWxLayout.setOnClickListener(new ShareToWxClickListener(this));
        // Every row shares the one touchListener, which field initialisation has already created.
        shareToWxLayout.setOnTouchListener(touchListener);

        shareToCrowdLayout = (LinearLayout) findViewById(R.id.share_to_crowd);
        shareToCrowdLayout.setOnClickListener(new ShareToCrowdClickListener(this));
        shareToCrowdLayout.setOnTouchListener(touchListener);

        // Skipped for newspapers, whose layout was chosen without the SMS row.
        if (showRecommend) {
            recommToFriendLayout = (LinearLayout) findViewById(R.id.recomm_to_friend);
            recommToFriendLayout.setOnClickListener(new ShareToFriendClickListener(this));
            recommToFriendLayout.setOnTouchListener(touchListener);
        }

        sinaLayout = (LinearLayout) findViewById(R.id.share_sina_layout);
        sinaLayout.setOnClickListener(new ShareToWeiboClickListener(this));
        sinaLayout.setOnTouchListener(touchListener);

        LinearLayout fourthRaw = (LinearLayout) findViewById(R.id.share_list_fourth_raw);
        qrLayout = (LinearLayout) findViewById(R.id.share_qr_layout);
        // Channel "7" hides the fourth row, but the QR row still gets its listeners.
        if (shareChannel.equals("7")) {
            fourthRaw.setVisibility(View.GONE);
        }
        qrLayout.setOnClickListener(new ShareQrClickListener(this));
        qrLayout.setOnTouchListener(touchListener);

        // An fcode is requested only when none was passed in, channel and media type are both "1"
        // and contentId is non-empty, and the result arrives through onFCodeReceived. In every
        // other case fcodeLoaded is set at once.
        if (TextUtils.isEmpty(fcodeRaw) && shareChannel.equals("1") && mediaType.equals("1")
                && !TextUtils.isEmpty(contentId)) {
            new FCodeTask(this).execute(contentId);
        } else {
            fcodeLoaded = true;
        }
    }

    @Override
    public void onFCodeReceived(FCodeInfo fcodeInfo) {
        fcodeLoaded = true;
        if (fcodeInfo == null) {
            return;
        }

        // Answers for another content id are dropped. Because a success replaces contentId, later
        // callbacks that carry the old id are ignored too.
        if (!contentId.equals(fcodeInfo.getExtra())) {
            return;
        }

        int fcodeAction = fcodeInfo.getStatus();
        // The code is stored before the status check, so for other statuses it is still forwarded
        // in later intents.
        fcode = fcodeInfo.getFCode();
        // Statuses 0 and 2 with a non-empty code switch the share to the product id and channel
        // "8" and hide the fourth row; status 0 puts the code into the text, and status 2 uses
        // sourceName instead.
        if (fcodeAction == 0 || fcodeAction == 2) {
            if (!TextUtils.isEmpty(fcode)) {
                contentId = fcodeInfo.getProductId();
                shareChannel = "8";

                LinearLayout fourthRaw = (LinearLayout) findViewById(R.id.share_list_fourth_raw);
                fourthRaw.setVisibility(View.GONE);

                if (fcodeAction == 0) {
                    shareContent = String.format(context.getString(R.string.share_my_fcode_content), fcode);
                } else {
                    shareContent = String.format(context.getString(R.string.share_default_fcode_content), sourceName);
                }
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Redrawn on every focus gain, so returning to the dialog picks up any change in whether
        // the WeChat app is installed.
        if (hasFocus) {
            refreshShareIcons();
        }
        super.onWindowFocusChanged(hasFocus);
    }

    private void initViews() {
        sinaIconView = (ImageView) findViewById(R.id.sina_icon);
        wxIconView = (ImageView) findViewById(R.id.share_to_wx_image);
        crowdIconView = (ImageView) findViewById(R.id.share_to_crowd_image);
        wxAppId = readWxAppId();
    }

    private void refreshShareIcons() {
        // A new IWXAPI is created on each refresh with the current wxAppId.
        wxApi = WXAPIFactory.createWXAPI(context, wxAppId, true);

        if (wxApi.isWXAppInstalled()) {
            wxIconView.setImageResource(R.drawable.share_wx_friend);
            crowdIconView.setImageResource(R.drawable.share_wx_crowd);
        } else {
            wxIconView.setImageResource(R.drawable.share_wx_friend_uninstalled);
            crowdIconView.setImageResource(R.drawable.share_wx_crowd_uninstalled);
        }
        sinaIconView.setImageResource(R.drawable.share_weibo_sina);
    }

    /**
     * Returns an empty string when the package has no meta-data or cannot be found, and null when
     * the key itself is absent, since Bundle.getString returns null for missing keys.
     */
    private String readWxAppId() {
        String ret = "";
        String pkg = context.getPackageName();
        try {
            ApplicationInfo app = context.getPackageManager().getApplicationInfo(pkg, PackageManager.GET_META_DATA);
            if (app.metaData != null) {
                ret = app.metaData.getString(wxAppIdKey);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Field initialisers run before the constructor body, so this exists by the time onCreate
     * attaches it.
     */
    View.OnTouchListener touchListener = new ShareButtonTouchListener(this);

    /**
     * Used by the WeChat, group and Weibo rows.
     */
    final void showNotSupportedToast() {
        String message = context.getResources().getString(R.string.share_not_support_text);
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Launches ShareSMSActivity with the share extras; unlike buildShareIntent, it omits
     * chapterName, fcodeRaw and authorName.
     */
    final void shareBySms() {
        Intent toAppMsgIntent = new Intent(context, ShareSMSActivity.class);
        toAppMsgIntent.putExtra("contentID", contentId);
        toAppMsgIntent.putExtra("chapterID", chapterId);
        toAppMsgIntent.putExtra(ReaderIntentKeys.KEY_SOURCE_NAME, sourceName);
        toAppMsgIntent.putExtra(ReaderIntentKeys.KEY_SOURCE_ID, sourceId);
        toAppMsgIntent.putExtra(ReaderIntentKeys.KEY_SHARE_CHANNEL, shareChannel);
        toAppMsgIntent.putExtra(ReaderIntentKeys.KEY_BOOK_NAME, bookName);
        toAppMsgIntent.putExtra(ReaderIntentKeys.KEY_BOOK_AUTHOR, bookAuthor);
        toAppMsgIntent.putExtra(ReaderIntentKeys.KEY_BOOK_COVER, bookCover);
        toAppMsgIntent.putExtra(ReaderIntentKeys.KEY_MEDIA_TYPE, mediaType);
        toAppMsgIntent.putExtra(ReaderIntentKeys.KEY_EXTRA_ONE, extraOne);
        toAppMsgIntent.putExtra(ReaderIntentKeys.KEY_EXTRA_TWO, extraTwo);
        toAppMsgIntent.putExtra(ReaderIntentKeys.KEY_FCODE, fcode);

        // Without share text a default is chosen: a generic app message when sourceName is null,
        // otherwise the listen text for media type "5" or the book text, each formatted with
        // sourceName.
        if (shareContent == null) {
            String content = null;
            if (sourceName == null) {
                content = context.getString(R.string.share_sms_default_from_app);
            } else {
                if (!StringUtil.isEmpty(mediaType) && mediaType.equalsIgnoreCase("5")) {
                    content = String.format(context.getString(R.string.share_sms_default_from_listen), sourceName);
                } else {
                    content = String.format(context.getString(R.string.share_sms_default_from_book), sourceName);
                }
            }

            toAppMsgIntent.putExtra(ReaderIntentKeys.KEY_SHARE_CONTENT, content);
        } else {
            if (shareChannel != null && shareChannel.equalsIgnoreCase("7") && sourceName != null) {
                String fixedMessage = String.format(context.getString(R.string.share_sms_content), sourceName);
                // Room left for the quoted text. A 30-character fixed message gives 8, so a
                // 20-character shareContent is cut to its first 8 characters; a fixed message of
                // 38 characters or more leaves 0 or less, and the text is emptied.
                int startIndex = 38 - fixedMessage.length();
                // 截断分享内容，使整条短信不超过38个字符
                if (shareContent.length() > startIndex) {
                    if (startIndex > 0) {
                        // This reassigns the field, so any later intent from this dialog also
                        // carries the shortened text.
                        shareContent = shareContent.substring(0, startIndex);
                    } else {
                        shareContent = "";
                    }
                }
                // Non-empty text is wrapped in curly quotes ahead of the fixed message; otherwise
                // only the fixed message is sent.
                if (shareContent.length() > 0) {
                    toAppMsgIntent.putExtra(ReaderIntentKeys.KEY_SHARE_CONTENT,
                            "\u201c" + shareContent + "\u201d" + fixedMessage);
                } else {
                    toAppMsgIntent.putExtra(ReaderIntentKeys.KEY_SHARE_CONTENT, fixedMessage);
                }

            } else {
                // Other channels send shareContent unchanged.
                toAppMsgIntent.putExtra(ReaderIntentKeys.KEY_SHARE_CONTENT, shareContent);
            }

        }
        context.startActivity(toAppMsgIntent);
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public void setSinaVisible(boolean sinaVisible) {
        this.sinaVisible = sinaVisible;
    }

    /**
     * Reads the current shareContent and shareChannel, so values set by onFCodeReceived or
     * shortened by shareBySms are what the target receives.
     */
    final Intent buildShareIntent(Context context, Class toClass) {
        Intent targetIntent = new Intent(context, toClass);
        targetIntent.putExtra("contentID", contentId);
        targetIntent.putExtra("chapterID", chapterId);
        targetIntent.putExtra("CHAPTER_NAME_TAG", chapterName);
        targetIntent.putExtra(ReaderIntentKeys.KEY_SOURCE_NAME, sourceName);
        targetIntent.putExtra(ReaderIntentKeys.KEY_SOURCE_ID, sourceId);
        targetIntent.putExtra(ReaderIntentKeys.KEY_SHARE_CONTENT, this.shareContent);
        targetIntent.putExtra(ReaderIntentKeys.KEY_SHARE_CHANNEL, this.shareChannel);
        targetIntent.putExtra(ReaderIntentKeys.KEY_BOOK_NAME, bookName);
        targetIntent.putExtra(ReaderIntentKeys.KEY_BOOK_AUTHOR, bookAuthor);
        targetIntent.putExtra(ReaderIntentKeys.KEY_BOOK_COVER, bookCover);
        targetIntent.putExtra(ReaderIntentKeys.KEY_MEDIA_TYPE, mediaType);
        targetIntent.putExtra(ReaderIntentKeys.KEY_FCODE_RAW, fcodeRaw);
        targetIntent.putExtra(ReaderIntentKeys.KEY_EXTRA_ONE, extraOne);
        targetIntent.putExtra(ReaderIntentKeys.KEY_EXTRA_TWO, extraTwo);
        targetIntent.putExtra("AUTHOR_NAME_TAG", authorName);
        targetIntent.putExtra(ReaderIntentKeys.KEY_FCODE, fcode);
        return targetIntent;
    }

    final void reportShareClick(String channel) {
        // Only BookReader contexts log the event; other contexts record nothing.
        if (context instanceof BookReader) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("clickShare", channel);

            Analytics.logEvent(context, "bookReaderPage_clickShare_detail", params, 0);
        }
    }

}
