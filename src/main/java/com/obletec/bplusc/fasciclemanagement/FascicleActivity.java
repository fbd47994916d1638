/*
 * Shows a FascicleDownloadView for the one book that arrives in the launching Intent, and passes
 * each lifecycle callback on to that view. The title bar's menu button toggles batch download, but
 * only when the network is up and not every fascicle is finished. The catalog button opens
 * BookChapterList with the book's non-empty fields. Both finish paths broadcast the
 * fascicle_activity_finish action before the superclass finishes. onCreate must load the BookInfo
 * before it builds the view and sets the title, because both read it.
 */
package com.obletec.bplusc.fasciclemanagement;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.obletec.bplusc.book.model.BookInfo;
import com.obletec.bplusc.dragview.SupportActivity;
import com.obletec.bplusc.httpservice.network.NetworkState;
import com.obletec.bplusc.reader.BookChapterList;
import com.obletec.bplusc.util.ErrorInfo;
import com.obletec.bplusc.util.ErrorReporter;
import com.neusoft.track.util.TrackLog;
import com.solraren.client.R;

import java.lang.reflect.Field;

public class FascicleActivity extends SupportActivity{
    /**
     * Read from the "DownloadData" extra; onCreate reads its bookName for the title, so the extra
     * must be present.
     */
    private BookInfo downloadData;
    private FascicleDownloadView view;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView adds content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadDownloadData();
        initView();
        setContentView(this.view);
        setTitleBarText(downloadData.bookName);
        TrackLog.debug("Haoran", "setTitle : "+getClass());
        // 通过反射设置菜单键标志
        try {
            // The flag is looked up by reflection; when the platform has no such field, the
            // exception is swallowed and no flag is added.
            Class kclass=WindowManager.LayoutParams.class;
            Field field=kclass.getField("FLAG_NEEDS_MENU_KEY");
            int flag=field.getInt(null);
            getWindow().addFlags(flag);
        } catch (NoSuchFieldException e) {
        } catch (IllegalAccessException e) {
        }
    }
    
    private void initView(){
        this.view=new FascicleDownloadView(this, this.downloadData);
    }
    
    private void loadDownloadData(){
        Intent intent=getIntent();
        this.downloadData=(BookInfo)intent.getSerializableExtra("DownloadData");
    }
    
    @Override
    protected void onRestart(){
        // Each lifecycle hook notifies the view first and then calls the superclass.
        this.view.onRestart();
        super.onRestart();
    }
    
    @Override
    protected void onResume(){
        this.view.onResume();
        super.onResume();
    }
    
    @Override
    protected void onStop(){
        this.view.onStop();
        super.onStop();
    }
    
    @Override
    protected void onDestroy(){
        this.view.onDestroy();
        super.onDestroy();
    }
    
    @Override
    public void endToFinish(){
        sendFinishBroadcast();
        super.endToFinish();
    }
    
    @Override
    public void finish(){
        sendFinishBroadcast();
        super.finish();
    }
    
    /**
     * Called from both endToFinish and finish, so leaving through either path sends the broadcast.
     */
    private void sendFinishBroadcast(){
        Intent intent=new Intent("fascicle_activity_finish");
        sendBroadcast(intent);
    }
    
    @Override
    public void onMenuClickListener(){
        NetworkState intns=NetworkState.getInstance();
        final String tempToastReq=getResources().getString(
                R.string.network_error_hint);
        if (intns.isNetworkAvailable()) {
            // When every fascicle is already downloaded, a toast is shown instead of toggling.
            boolean allFinished=this.view.allFinished;
            if (allFinished) {
                Toast.makeText(this, R.string.fascicle_haveno_download, Toast.LENGTH_LONG).show();
                return;
            }
            this.view.toggleBatchDownload();
        } else {
            Toast.makeText(FascicleActivity.this, tempToastReq,
                    Toast.LENGTH_LONG).show();
        }
    }
    
    @Override
    public void onCatalogClickListener(){
        startChapterList();
    }
    
    private void startChapterList(){
        // Finishes any existing chapter-list instance first, so the new launch replaces it.
        if (BookChapterList.getInstance() != null) {
            BookChapterList.getInstance().finish();
        }
        Intent intent=new Intent(this, BookChapterList.class);
        // Each extra is put only when its field is non-null and non-empty.
        if (this.downloadData.contentId != null && this.downloadData.contentId.length() > 0) {
            intent.putExtra("CONTENT_ID_TAG", this.downloadData.contentId);
        }
        if (this.downloadData.contentType != null && this.downloadData.contentType.length() > 0) {
            intent.putExtra("CONTENT_TYPE_TAG", this.downloadData.contentType);
        }
        if (this.downloadData.bookName != null && this.downloadData.bookName.length() > 0) {
            intent.putExtra("BOOK_NAME_TAG", this.downloadData.bookName);
        }
        if (String.valueOf(this.downloadData.chargeMode) != null
                && String.valueOf(this.downloadData.chargeMode).length() > 0) {
            intent.putExtra("CHARGE_MODE_TAG",
                    String.valueOf(this.downloadData.chargeMode));
        }
        if (this.downloadData.bigLogo != null && this.downloadData.bigLogo.length() > 0) {
            intent.putExtra("BIG_LOGO_TAG", this.downloadData.bigLogo);
        }
        String authorName=this.downloadData.authorInfo != null
                ? extractBracketText(this.downloadData.authorInfo) : null;
        if (authorName != null && authorName.length() > 0) {
            intent.putExtra("authorName", authorName);
        }
        if (this.downloadData.description != null && this.downloadData.description.length() > 0) {
            intent.putExtra("description", this.downloadData.description);
        }
        // Reports the book's serviceInfo through ErrorReporter before the chapter list starts.
        ErrorInfo errInfo=new ErrorInfo("Service", this.downloadData.serviceInfo, null);
        ErrorReporter.getInstance().report(this, errInfo, null,
                "start download startChapterList");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
    
    /**
     * Returns the text between the last "(" and the last ")", or null when either is missing; for
     * "Tales (Author)", i=6 and j=13, so substring(7,13) gives "Author".
     */
    private String extractBracketText(String text){
        String result=null;
        int i=-1;
        int j=-1;
        i=text.lastIndexOf("(");
        j=text.lastIndexOf(")");
        if ((i != -1) && (j != -1)) {
            result=text.substring(i + 1, j);
        }
        return result;
    }
}
