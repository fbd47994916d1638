/*
 * Overlay that consumes every touch it receives and decides whether to show a ProgressDialog2
 * guide for the hosting activity. saveReadRecord maps the activity class to a reader-type number,
 * reads the first stored ScrawlCountInfo record and shows the dialog when there is no record, when
 * the saved stamp for that type differs from the current device stamp, or when the type's flag is
 * still not shown; comic readers use a count instead of a flag. The record is then inserted or
 * updated and the ComicReader singleton's guide state is set. playAnimation uses the dialog kept
 * from the last showing.
 */
package com.obletec.bplusc.reader.widget;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.obletec.bplusc.book.ScrawlCountManager;
import com.obletec.bplusc.daoframework.ScrawlCountInfo;
import com.obletec.bplusc.dragview.SupportActivity;
import com.obletec.bplusc.dragview.SupportListActivity;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.reader.AnimationEndListener;
import com.obletec.bplusc.reader.ProgressDialog2;
import com.obletec.bplusc.reader.book.BookReader;
import com.obletec.bplusc.reader.comic.ComicReader;
import com.obletec.bplusc.reader.mag.MagazineReader;
import com.obletec.bplusc.reader.paper.MnPaperReader;
import com.obletec.bplusc.web.CommonWebPage;

import java.util.List;

/**
 * <p>拦截触摸的覆盖层，按当前阅读器类型决定是否显示引导对话框。</p>
 *
 */
public class ReadingOverlay extends FrameLayout {

    /**
     * Mode that makes a paper reader count for the guide; refresh passes it, and since it is not
     * final, changing it changes which readerMode counts as default everywhere below.
     */
    public static int DEFAULT_MODE = 1;
    private Activity activity;
    /**
     * Lets the ComicReader guide refresh at the end of saveReadRecord run only on this overlay's
     * first call.
     */
    private boolean firstLoad = true;
    /**
     * Kept across calls: a later saveReadRecord that shows nothing leaves the earlier dialog here
     * for playAnimation.
     */
    private ProgressDialog2 progressDialog = null;

    /**
     * The context must be an Activity, since the cast throws ClassCastException otherwise; every
     * guide decision tests this activity's class.
     */
    public ReadingOverlay(Context context, boolean isFirst) {
        super(context);
        activity = (Activity) context;
    }

    /**
     * Re-runs the guide check in DEFAULT_MODE, so a paper reader's paper guide is considered.
     */
    public void refresh() {
        saveReadRecord(DEFAULT_MODE);
    }

    public void clearBackground() {
        this.setBackgroundDrawable(null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true consumes every touch event that reaches the overlay, so it is not passed
        // on to views behind it.
        return true;
    }

    /**
     * 按阅读器类型显示引导对话框，并更新保存的显示记录
     *
     */
    public void saveReadRecord(int readerMode) {
        // 确定阅读器类型
        int readerType = 0;
        // readerType stays 0 when no class matches or a paper reader is not in DEFAULT_MODE; this
        // number is what ProgressDialog2 receives.
        if (activity instanceof BookReader) {
            readerType = 4;
        }
        // This chain is separate from the BookReader test above, so an activity matching both
        // would end with the later type.
        if (activity instanceof ComicReader) {
            readerType = 5;
        } else if (activity instanceof MagazineReader) {
            readerType = 3;
        } else if (activity instanceof MnPaperReader) {
            if (readerMode == DEFAULT_MODE) {
                readerType = 6;
            }
        } else if (activity instanceof CommonWebPage && ((CommonWebPage) activity).canDragRight()
                && ((CommonWebPage) activity).canDragRight()) {
            // The web page counts only while canDragRight() is true; otherwise the chain goes on
            // to the support activities.
            readerType = 9;
        } else if (activity instanceof SupportActivity
                || activity instanceof SupportListActivity) {
            readerType = 8;
        }

        // Only the first record returned is read; an empty result sends the call into the insert
        // branch below.
        List<ScrawlCountInfo> list = ScrawlCountManager.getInstance().queryAll();
        ScrawlCountInfo countInfo = null;
        if (list.isEmpty()) {
            countInfo = null;
        } else {
            countInfo = list.get(0);
        }

        // number defaults to not shown, so types that no branch below matches are treated as not
        // yet shown.
        String number = ProgressDialog2.FLAG_NOT_SHOWN;
        // savedStamp stays null for types no branch below matches, and since equals(null) is false
        // such calls take the stamp-mismatch branch.
        String savedStamp = null;

        // A saved stamp that differs from this current stamp makes the guide show again for that
        // type.
        String currentStamp = com.obletec.bplusc.util.DeviceInfo.getCurrentStamp();
        // Any exception in the lookup, display or storage below, including a NumberFormatException
        // from the comic count, is printed and swallowed, and the ComicReader update after the try
        // still runs.
        try {
            if (countInfo == null) {
                // No record yet: show the guide at once, then build a record whose flag for this
                // reader type is marked shown and whose other type flags are marked not shown.
                progressDialog = new ProgressDialog2(activity, readerType);
                progressDialog.show();
                countInfo = new ScrawlCountInfo();

                // The BookReader block is followed by a separate if, so a later matching type
                // would overwrite these flags.
                if (this.activity instanceof BookReader) {
                    countInfo.setComicShowCount(ProgressDialog2.FLAG_NOT_SHOWN);
                    countInfo.setMagazineGuideFlag(ProgressDialog2.FLAG_NOT_SHOWN);
                    countInfo.setBookGuideFlag(ProgressDialog2.FLAG_SHOWN);
                    countInfo.setPaperGuideFlag(ProgressDialog2.FLAG_NOT_SHOWN);
                    countInfo.setPaperOtherModeFlag(ProgressDialog2.FLAG_NOT_SHOWN);
                    countInfo.setSupportGuideFlag(ProgressDialog2.FLAG_NOT_SHOWN);
                    countInfo.setWebGuideFlag(ProgressDialog2.FLAG_NOT_SHOWN);
                }
                if (this.activity instanceof ComicReader) {
                    countInfo.setComicShowCount(ProgressDialog2.FLAG_SHOWN);
                    countInfo.setMagazineGuideFlag(ProgressDialog2.FLAG_NOT_SHOWN);
                    countInfo.setBookGuideFlag(ProgressDialog2.FLAG_NOT_SHOWN);
                    countInfo.setPaperGuideFlag(ProgressDialog2.FLAG_NOT_SHOWN);
                    countInfo.setPaperOtherModeFlag(ProgressDialog2.FLAG_NOT_SHOWN);
                    countInfo.setSupportGuideFlag(ProgressDialog2.FLAG_NOT_SHOWN);
                    countInfo.setWebGuideFlag(ProgressDialog2.FLAG_NOT_SHOWN);
                } else if (this.activity instanceof MagazineReader) {
                    countInfo.setComicShowCount(ProgressDialog2.FLAG_NOT_SHOWN);
                    countInfo.setMagazineGuideFlag(ProgressDialog2.FLAG_SHOWN);
                    countInfo.setBookGuideFlag(ProgressDialog2.FLAG_NOT_SHOWN);
                    countInfo.setPaperGuideFlag(ProgressDialog2.FLAG_NOT_SHOWN);
                    countInfo.setPaperOtherModeFlag(ProgressDialog2.FLAG_NOT_SHOWN);
                    countInfo.setSupportGuideFlag(ProgressDialog2.FLAG_NOT_SHOWN);
                    countInfo.setWebGuideFlag(ProgressDialog2.FLAG_NOT_SHOWN);
                } else if (this.activity instanceof MnPaperReader) {
                    countInfo.setComicShowCount(ProgressDialog2.FLAG_NOT_SHOWN);
                    countInfo.setMagazineGuideFlag(ProgressDialog2.FLAG_NOT_SHOWN);
                    countInfo.setBookGuideFlag(ProgressDialog2.FLAG_NOT_SHOWN);
                    // Outside DEFAULT_MODE both paper flags are left unset on the new record.
                    if (readerMode == DEFAULT_MODE) {
                        countInfo.setPaperGuideFlag(ProgressDialog2.FLAG_SHOWN);
                        countInfo.setPaperOtherModeFlag(ProgressDialog2.FLAG_NOT_SHOWN);
                    }
                    countInfo.setSupportGuideFlag(ProgressDialog2.FLAG_NOT_SHOWN);
                    countInfo.setWebGuideFlag(ProgressDialog2.FLAG_NOT_SHOWN);
                } else if (this.activity instanceof CommonWebPage
                        && ((CommonWebPage) this.activity).canDragRight()) {
                    countInfo.setComicShowCount(ProgressDialog2.FLAG_NOT_SHOWN);
                    countInfo.setMagazineGuideFlag(ProgressDialog2.FLAG_NOT_SHOWN);
                    countInfo.setBookGuideFlag(ProgressDialog2.FLAG_NOT_SHOWN);
                    countInfo.setPaperGuideFlag(ProgressDialog2.FLAG_NOT_SHOWN);
                    countInfo.setPaperOtherModeFlag(ProgressDialog2.FLAG_NOT_SHOWN);
                    countInfo.setSupportGuideFlag(ProgressDialog2.FLAG_NOT_SHOWN);
                    countInfo.setWebGuideFlag(ProgressDialog2.FLAG_SHOWN);
                } else if (this.activity instanceof SupportActivity
                        || (this.activity instanceof SupportListActivity)) {
                    countInfo.setComicShowCount(ProgressDialog2.FLAG_NOT_SHOWN);
                    countInfo.setMagazineGuideFlag(ProgressDialog2.FLAG_NOT_SHOWN);
                    countInfo.setBookGuideFlag(ProgressDialog2.FLAG_NOT_SHOWN);
                    countInfo.setPaperGuideFlag(ProgressDialog2.FLAG_NOT_SHOWN);
                    countInfo.setPaperOtherModeFlag(ProgressDialog2.FLAG_NOT_SHOWN);
                    countInfo.setSupportGuideFlag(ProgressDialog2.FLAG_SHOWN);
                    countInfo.setWebGuideFlag(ProgressDialog2.FLAG_NOT_SHOWN);
                }
                // Every stamp is set to the current stamp, so the next call with the same stamp
                // skips the mismatch branch and goes by the flags.
                countInfo.setUserId(LoginModel.getUserId());
                countInfo.setOtherGuideFlag(ProgressDialog2.FLAG_NOT_SHOWN);
                countInfo.setExtraGuideFlag(ProgressDialog2.FLAG_NOT_SHOWN);
                countInfo.setOtherGuideStamp(com.obletec.bplusc.util.DeviceInfo.getCurrentStamp());
                countInfo.setMagazineGuideStamp(com.obletec.bplusc.util.DeviceInfo.getCurrentStamp());
                countInfo.setComicGuideStamp(com.obletec.bplusc.util.DeviceInfo.getCurrentStamp());
                countInfo.setExtraGuideStamp(com.obletec.bplusc.util.DeviceInfo.getCurrentStamp());
                countInfo.setBookGuideStamp(com.obletec.bplusc.util.DeviceInfo.getCurrentStamp());
                countInfo.setPaperGuideStamp(com.obletec.bplusc.util.DeviceInfo.getCurrentStamp());
                countInfo.setPaperOtherModeStamp(com.obletec.bplusc.util.DeviceInfo.getCurrentStamp());
                countInfo.setSupportGuideStamp(com.obletec.bplusc.util.DeviceInfo.getCurrentStamp());
                countInfo.setWebGuideStamp(com.obletec.bplusc.util.DeviceInfo.getCurrentStamp());

                // The insert comes after the dialog is shown; an exception before it leaves no
                // record, so the next call repeats this branch.
                ScrawlCountManager.getInstance().insertCount(countInfo);

            } else {
                // Existing record: pick this reader type's flag and stamp, testing classes in the
                // same order as the readerType selection above.
                if (this.activity instanceof BookReader) {
                    number = countInfo.getBookGuideFlag();
                    savedStamp = countInfo.getBookGuideStamp();
                }
                if (this.activity instanceof ComicReader) {
                    number = countInfo.getComicShowCount();
                    savedStamp = countInfo.getComicGuideStamp();
                } else if (this.activity instanceof MagazineReader) {
                    number = countInfo.getMagazineGuideFlag();
                    savedStamp = countInfo.getMagazineGuideStamp();
                } else if (this.activity instanceof MnPaperReader) {
                    if (readerMode == DEFAULT_MODE) {
                        number = countInfo.getPaperGuideFlag();
                        savedStamp = countInfo.getPaperGuideStamp();
                    }
                } else if (this.activity instanceof CommonWebPage
                        && ((CommonWebPage) this.activity).canDragRight()) {
                    number = countInfo.getWebGuideFlag();
                    savedStamp = countInfo.getWebGuideStamp();
                } else if (this.activity instanceof SupportActivity
                        || this.activity instanceof SupportListActivity) {
                    number = countInfo.getSupportGuideFlag();
                    savedStamp = countInfo.getSupportGuideStamp();
                }

                // A differing saved stamp reshows the guide and stores the current stamp with a
                // shown flag; e.g. saved stamp A and current stamp B shows it once, and the next
                // call with B goes to the flag checks.
                if (!currentStamp.equals(savedStamp)) {
                    progressDialog = new ProgressDialog2(activity, readerType);
                    progressDialog.show();

                    // 记录与当前不一致时重新显示，并记为已显示
                    if (this.activity instanceof BookReader) {
                        countInfo.setBookGuideStamp(currentStamp);
                        countInfo.setBookGuideFlag(ProgressDialog2.FLAG_SHOWN);
                    }
                    if (this.activity instanceof ComicReader) {
                        countInfo.setComicGuideStamp(currentStamp);
                        countInfo.setComicShowCount(ProgressDialog2.FLAG_SHOWN);
                    } else if (this.activity instanceof MagazineReader) {
                        countInfo.setMagazineGuideStamp(currentStamp);
                        countInfo.setMagazineGuideFlag(ProgressDialog2.FLAG_SHOWN);
                    } else if (this.activity instanceof MnPaperReader) {
                        if (readerMode == DEFAULT_MODE) {
                            countInfo.setPaperGuideStamp(currentStamp);
                            countInfo.setPaperGuideFlag(ProgressDialog2.FLAG_SHOWN);
                        }
                    } else if (this.activity instanceof CommonWebPage
                            && ((CommonWebPage) this.activity).canDragRight()) {
                        countInfo.setWebGuideStamp(currentStamp);
                        countInfo.setWebGuideFlag(ProgressDialog2.FLAG_SHOWN);
                    } else if (this.activity instanceof SupportActivity
                            || this.activity instanceof SupportListActivity) {
                        countInfo.setSupportGuideStamp(currentStamp);
                        countInfo.setSupportGuideFlag(ProgressDialog2.FLAG_SHOWN);
                    }

                    ScrawlCountManager.getInstance().updateCount(countInfo);
                } else {

                    // 优先漫画
                    if (this.activity instanceof ComicReader) {
                        // For a comic reader the stored value is parsed as a count; e.g. count 2
                        // shows the guide and stores 3, after which 3 is outside 0..2 and nothing
                        // more is shown, while a non-numeric value throws and is caught below.
                        int value = Integer.parseInt(number);
                        // 已显示次数为0到2时再显示一次
                        if (value >= 0 && value <= 2) {

                            progressDialog = new ProgressDialog2(activity, readerType);
                            progressDialog.show();
                            value = value + 1;
                            countInfo.setComicShowCount(String.valueOf(value));
                            ScrawlCountManager.getInstance().updateCount(countInfo);
                        }
                    } else if (ProgressDialog2.FLAG_NOT_SHOWN.equals(number)) {
                        // 尚未显示
                        progressDialog = new ProgressDialog2(activity, readerType);
                        // Other types show the guide only while their flag still equals not shown;
                        // a shown flag with an equal stamp shows nothing.
                        progressDialog.show();
                        // Only this type's flag changes here; stamps are left as they are, so the
                        // stamp check stays equal on later calls.
                        if (this.activity instanceof BookReader) {
                            countInfo.setBookGuideFlag(ProgressDialog2.FLAG_SHOWN);
                        } else if (this.activity instanceof MagazineReader) {
                            countInfo.setMagazineGuideFlag(ProgressDialog2.FLAG_SHOWN);
                        } else if (this.activity instanceof MnPaperReader) {
                            if (readerMode == DEFAULT_MODE) {
                                countInfo.setPaperGuideFlag(ProgressDialog2.FLAG_SHOWN);
                            }
                        } else if (this.activity instanceof CommonWebPage
                                && ((CommonWebPage) this.activity).canDragRight()) {
                            countInfo.setWebGuideFlag(ProgressDialog2.FLAG_SHOWN);
                        } else if (this.activity instanceof SupportActivity
                                || this.activity instanceof SupportListActivity) {
                            countInfo.setSupportGuideFlag(ProgressDialog2.FLAG_SHOWN);
                        }
                        ScrawlCountManager.getInstance().updateCount(countInfo);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs whatever the activity type and whether or not a dialog was shown; the guide is made
        // visible and refreshed only on this overlay's first call, while guideShown is set on
        // every call.
        if (ComicReader.getInstance() != null && firstLoad) {
            ComicReader.getInstance().setGuideVisible(true);
            ComicReader.getInstance().refreshGuide();
            firstLoad = false;
        }

        if (ComicReader.getInstance() != null) {
            ComicReader.getInstance().guideShown = true;
        }
    }

    /**
     * Forwards to the last shown dialog while its animation is not done; with no dialog or a
     * finished one, the listener's onAnimationEnd is called directly.
     */
    public void playAnimation(AnimationEndListener listener) {
        if (progressDialog != null && !progressDialog.isAnimationDone()) {
            progressDialog.playAnimation(listener);
        } else {
            listener.onAnimationEnd();
        }
    }
}
