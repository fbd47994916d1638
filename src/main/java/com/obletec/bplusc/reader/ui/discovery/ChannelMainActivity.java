/*
 * Hosts a channel screen that shows one shared web page above a bottom navigation bar and, for
 * channel "5", a mini player. On create it reads the channel tag from the launching intent into a
 * static field and arranges the views for that channel. It then posts a delayed message; the
 * handler passes it to handleMessage, which calls selectTab to rearrange the bar, record the
 * focused tabs and call the base class's showTab. Weather loading builds a download request with
 * authentication parameters and headers. parseWeather then fills the title bar from a JSON reply
 * and starts a second download for the weather icon.
 */
package com.obletec.bplusc.reader.ui.discovery;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieSyncManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.obletec.bplusc.preferences.AppConfig;
import com.obletec.bplusc.preferences.LoginPreferences;
import com.obletec.bplusc.httpservice.crypto.DownloadAction;
import com.obletec.bplusc.httpservice.network.SmsLoginHelper;
import com.obletec.bplusc.presenter.DownloadTask;
import com.obletec.bplusc.reader.listeningbook.MiniPlayerView;
import com.obletec.bplusc.reader.ui.ColorUtil;
import com.obletec.bplusc.reader.ui.mainscreen.BottomNavigationView;
import com.obletec.bplusc.reader.ui.mainscreen.MainPageTabListener;
import com.obletec.bplusc.reader.ui.mainscreen.SuperAbstractActivity;
import com.obletec.bplusc.util.DeviceInfo;
import com.obletec.bplusc.util.StringUtil;
import com.obletec.bplusc.web.CommonWebPage;
import com.obletec.bplusc.web.MainWebPage;
import com.obletec.bplusc.websearch.WebSearchActivity;
import com.solraren.client.R;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 频道主页面逻辑处理主类
 */
public class ChannelMainActivity extends SuperAbstractActivity implements ChannelMainCallbacks
{
    public final String TAG = "ChannelMainActivity";

    /**
     * Set at the end of onCreate and cleared in clear; being a single static slot, each new
     * activity replaces the previous one.
     */
    private static ChannelMainActivity instance;
    
    BottomNavigationView bottomNavigationView;

    /**
     * Delay in milliseconds before a queued channel switch is handled; delayMillis starts from it
     * and nothing in this class changes it.
     */
    private final int TIMEOUT = 300;
    private int delayMillis = TIMEOUT;
    private final String weatherJsonUrl = "http://portal.example/bbc/p/CGetWeatherJson.jsp?vt=3";
    private ChannelMainPageTitle title;
    private FrameLayout contentView;
    MainWebPage webPage;
    /**
     * Current download task; each new weather or icon request releases the previous task before
     * replacing it, so at most one is held here.
     */
    private DownloadTask imagePresenter;
    private MainPageTabListener tabListener;
    private MainPageTabListener navigateListener;
    private LinearLayout webPageView;
    private BroadcastReceiver receiver;
    private String weatherDetailUrl;
    String weatherInfoUrl;

    /**
     * Receives DownloadTask results; its pending messages are dropped in onDestroy.
     */
    Handler presenterHandler;
    private MiniPlayerView miniPlayerView;

    /**
     * Static, so it outlives each instance and is what getCurrentChannelTag returns;
     * readChannelTag only overwrites it when the intent carries a tag, so a launch without one
     * keeps the earlier tag.
     */
    static String channelTag;

    /**
     * Delivers the channel-switch messages posted by switchChannel to handleMessage.
     */
    Handler handler = new ChannelMessageHandler(this);

    /**
     * Listeners, receiver and result handler are built here, before onCreate, so initViews and
     * onCreate can attach them; each gets this activity as its target.
     */
    public ChannelMainActivity()
    {
        tabListener = new TabSwitchListener(this);
        navigateListener = new NavigateListener(this);
        receiver = new ChannelReceiver(this);
        presenterHandler = new PresenterHandler(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFormat(PixelFormat.TRANSPARENT);
        setContentView(R.layout.channel_main_layout);
        // The tag must be read before initViews, because the bookstore button, bar height and mini
        // player placement all depend on it.
        readChannelTag();
        initViews();
        IntentFilter intentFilter = new IntentFilter();
        // 切换城市刷新广播
        intentFilter.addAction("CHANGE_CITY_REFRESH_ACTIONcom.solraren.client");
        // 网页刷新广播
        intentFilter.addAction("WEB_VIEW_REFRESH_ACTIONcom.solraren.client");
        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(receiver, intentFilter);
        instance = this;
    }

    private void readChannelTag()
    {
        Intent intent = getIntent();
        if (intent != null)
        {
            if (intent.getStringExtra("CHANNEL_TAG_KEY") != null)
            {
                channelTag = intent.getStringExtra("CHANNEL_TAG_KEY");
            }
        }
    }

    private void initViews()
    {
        title = (ChannelMainPageTitle) findViewById(R.id.title);

        if ("3".equals(channelTag))
        {
            title.hideBookstoreButton();
        }
        else
        {
            title.showBookstoreButton();
        }

        bottomNavigationView = (BottomNavigationView) findViewById(R.id.bottom_navigation_view);
        bottomNavigationView.setTabListener(tabListener);

        contentView = (FrameLayout) findViewById(R.id.content_view);
        contentView.setBackgroundColor(ColorUtil.getColor(R.color.background_color_oct));

        webPage = new MainWebPage(this, null, true, false);
        webPage.setOnNavigateListener(navigateListener);

        miniPlayerView = (MiniPlayerView) findViewById(R.id.mini_player);

        webPageView = (LinearLayout) findViewById(R.id.webpage_view);
        // Index 0 puts the web page's progress bar first in the column, above the other children.
        webPageView.addView(webPage.getProgressView().getProgressBar(), 0);
        
        // Both branches remove the mini player and bar before re-adding them, because adding a
        // view that already has a parent throws.
        ViewGroup.LayoutParams params = bottomNavigationView.getLayoutParams();
        // For tag "5" the bar goes to index 1 and the mini player to index 3; for any other tag
        // the mini player stays detached and the bar goes to index 2.
        if ("5".equals(channelTag))
        {
            webPageView.removeView(miniPlayerView);
            webPageView.removeView(bottomNavigationView);
            webPageView.addView(bottomNavigationView, 1);
            params.height = (int) getResources().getDimension(R.dimen.bottom_navigation_img_size);
            bottomNavigationView.setLayoutParams(params);
            webPageView.addView(miniPlayerView, 3);
            
            if (miniPlayerView != null)
            {
            	miniPlayerView.refreshPlayState();
            }
        }
        else
        {
            webPageView.removeView(miniPlayerView);
            webPageView.removeView(bottomNavigationView);
            params.height = (int) getResources().getDimension(R.dimen.bottom_navigation_view_height);
            bottomNavigationView.setLayoutParams(params);
            webPageView.addView(bottomNavigationView, 2);
        }
        
        // Registers the bar under the bottom-navigation key in the base class's focus map before
        // the queued switch is handled.
        putFocusTab("BOTTOM_NAVIGATION_VIEW", bottomNavigationView);
        // The tab tags come straight from the intent and may be null; handleMessage only needs a
        // non-null channel tag to proceed.
        switchChannel(channelTag, getIntent().getStringExtra("BOTTOM_TAB_TAG_KEY"), getIntent().getStringExtra("TOP_TAB_TAG_KEY"));
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        unregisterReceiver(receiver);
        
        // 释放miniPlayerView
        miniPlayerView.release();

        // Drops queued download results so none are delivered to this activity after it is
        // destroyed.
        presenterHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void clear()
    {
        // Tears down views and the web page and nulls the references; selectTab then does nothing,
        // since it checks bottomNavigationView and webPageView for null.
        if (contentView != null)
        {
            contentView.removeAllViews();
            contentView.setBackgroundDrawable(null);
            contentView = null;
        }

        if (webPage != null)
        {
            webPage.stopLoading();
            webPage.clear();
            webPage = null;
        }

        if (bottomNavigationView != null)
        {
            bottomNavigationView.release();
            bottomNavigationView = null;
        }

        webPageView = null;
        handler = null;
        instance = null;
    }

    public void switchChannel(String channelTag, String bottomTabTag, String topTabTag)
    {
        // Switching is deferred: the tags travel in a message posted delayMillis later. For
        // example, switchChannel("5", null, null) leads 300 ms later to selectTab("5", null,
        // null).
        Bundle args = new Bundle();
        args.putString("CHANNEL_TAG_KEY", channelTag);
        args.putString("BOTTOM_TAB_TAG_KEY", bottomTabTag);
        args.putString("TOP_TAB_TAG_KEY", topTabTag);
        Message msg = Message.obtain();
        msg.setData(args);
        handler.sendMessageDelayed(msg, delayMillis);
    }

    void handleMessage(Message msg)
    {
        // A message without data, or without a channel tag, is dropped.
        String channelTag = null;
        String bottomTabTag = null;
        String topTabTag = null;
        Bundle bundle = msg.getData();

        if (bundle != null)
        {
            channelTag = bundle.getString("CHANNEL_TAG_KEY");
            bottomTabTag = bundle.getString("BOTTOM_TAB_TAG_KEY");
            topTabTag = bundle.getString("TOP_TAB_TAG_KEY");
        }

        if (channelTag != null)
        {
            selectTab(channelTag, bottomTabTag, topTabTag);
        }
    }

    private void selectTab(String channelTag, String bottomTabTag, String topTabTag)
    {
    	// Repeats the bar and mini player placement from initViews, then, for tags "2", "3" and
    	// "5", focuses a tab and records it under both focus keys before showTab; for any other
    	// tag only the layout changes.
    	if (bottomNavigationView != null && webPageView != null)
    	{
            ViewGroup.LayoutParams params = bottomNavigationView.getLayoutParams();
            
            if ("5".equals(channelTag))
            {
                webPageView.removeView(miniPlayerView);
                webPageView.removeView(bottomNavigationView);
                params.height = (int) getResources().getDimension(R.dimen.listeningbook_bottom_navigation_img_size);
                bottomNavigationView.setLayoutParams(params);
                webPageView.addView(bottomNavigationView, 1);
                webPageView.addView(miniPlayerView, 3);
                
                if (miniPlayerView != null)
                {
                	miniPlayerView.refreshPlayState();
                }
            }
            else
            {
                webPageView.removeView(miniPlayerView);
                webPageView.removeView(bottomNavigationView);
                params.height = (int) getResources().getDimension(R.dimen.bottom_navigation_view_height);
                bottomNavigationView.setLayoutParams(params);
                webPageView.addView(bottomNavigationView, 2);
            }
            
            // The entries put below are what showTab receives.
            HashMap map = getFocusTabs();
            
            if ("2".equals(channelTag))
            {
                webPage.showProgressBar();
                bottomNavigationView.setFocusTab(channelTag, "TAB_TAG_RECOMMEND", null);
                map.put("TOP_NAVIGATION_VIEW", bottomNavigationView.getTab("TAB_TAG_RECOMMEND"));
                map.put("BOTTOM_NAVIGATION_VIEW", bottomNavigationView.getFocusTab());
                setTitleBarWeatherVisibility(View.GONE);
                setTitleBarSearchVisibility(View.VISIBLE);
            }
            else if ("3".equals(channelTag))
            {
                webPage.showProgressBar();
                bottomNavigationView.setFocusTab(channelTag, "TAB_TAG_MAGAZINE_FOCUS", null);
                // Only tag "3" updates the title text here; for "2" and "5" the title keeps its
                // current text.
                title.updateTitles(channelTag, bottomTabTag, topTabTag, null);
                map.put("TOP_NAVIGATION_VIEW", bottomNavigationView.getTab("TAB_TAG_MAGAZINE_FOCUS"));
                map.put("BOTTOM_NAVIGATION_VIEW", bottomNavigationView.getFocusTab());
                setTitleBarWeatherVisibility(View.GONE);
                setTitleBarSearchVisibility(View.VISIBLE);
            }
            else if ("5".equals(channelTag))
            {
                // Tag "5" hides the progress bar, where tags "2" and "3" show it.
                webPage.hideProgressBar();
                bottomNavigationView.setFocusTab(channelTag, "TAB_TAG_RECOMMEND", null);
                map.put("TOP_NAVIGATION_VIEW", bottomNavigationView.getTab("TAB_TAG_RECOMMEND"));
                map.put("BOTTOM_NAVIGATION_VIEW", bottomNavigationView.getFocusTab());
                setTitleBarWeatherVisibility(View.GONE);
                setTitleBarSearchVisibility(View.VISIBLE);
            }
            
            showTab(map);
    	}
    }

    @Override
    protected void createPage(HashMap map)
    {
        // Every tab map is mapped to the one shared web page rather than to a page per tab.
        pageMapByTab.put(map, webPage);
    }

    @Override
    protected ViewGroup getContentView()
    {
        return contentView;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        // Back is consumed on both press and release but finishes only on release, so one press
        // closes the screen once; all other keys use the default dispatch.
        boolean ret = true;

        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
        {
            if (event.getAction() == KeyEvent.ACTION_UP)
            {
                finish();
            }
        }
        else
        {
            ret = super.dispatchKeyEvent(event);
        }

        return ret;
    }

    final void loadWeather()
    {
        // Resets the title bar weather fields and the detail link before requesting the weather
        // JSON, so stale values are not shown while it loads.
        weatherDetailUrl = null;
        setTitleBarWeatherDescriptionArea(null);
        setTitleBarWeatherDescriptionInfo(null);
        setTitleBarWeatherImage(null);
        // weatherJsonUrl already holds "?vt=3", so this gives
        // "...CGetWeatherJson.jsp?vt=3&tokenid=<id>", or "&timestamp=<ts>" when there is no token
        // id.
        weatherInfoUrl = appendAuthParams(weatherJsonUrl);
        // Releases any earlier task before a new one is created in its place.
        if (null != imagePresenter)
        {
            imagePresenter.release();
            imagePresenter = null;
        }
        imagePresenter = new DownloadTask(this, presenterHandler, DownloadAction.DOWNLOAD_IMAGE_HTTP);
        Bundle data = new Bundle();
        data.putString("url", weatherInfoUrl);
        CookieSyncManager.createInstance(this);
        String cookie = DeviceInfo.getCookie();
        HashMap<String, String> headers = new HashMap<String, String>();
        // Headers are filled only when a non-empty cookie exists; otherwise the empty map is still
        // put in the bundle.
        if (cookie != null && !cookie.equals(""))
        {
            headers.put("User-Agent", DeviceInfo.getUserAgent());
            headers.put("client_version", DeviceInfo.getClientVersion());
            headers.put("terminalUniqueId", SmsLoginHelper.getInstance().getSmsToken());
            headers.put("cookie", DeviceInfo.getCookie());

            // Gives a four-digit value from 1000 to 9999: Math.random() is below 1, so times 9000
            // it truncates to 0..8999, plus 1000; for example 0.5 gives 5500. The same value is
            // passed to getLongToken and sent as x-random.
            int longTokenRandom = (int) (Math.random() * 9000) + 1000;
            String x_random = String.valueOf(longTokenRandom);
            // The three token headers are added only when a long token exists for this random
            // value.
            if (!StringUtil.isEmpty(LoginPreferences.getLongToken(x_random)))
            {
                headers.put("cltk", LoginPreferences.getLongToken(x_random));
                headers.put("x-random", x_random);
                headers.put("x-user-id", AppConfig.getUserId());
            }

        }
        data.putSerializable("headers", headers);

        imagePresenter.sendRequest(data);
    }

    private void parseWeather(String xmlYesContent)
    {
        try
        {
            // Expects a JSON object with area, info, image and URL strings. A missing key throws
            // JSONException, which is only printed: fields set before that key keep their values
            // and the later ones are skipped.
            JSONObject xmlObject = new JSONObject(xmlYesContent);
            setTitleBarWeatherDescriptionArea(xmlObject.getString("area"));
            setTitleBarWeatherDescriptionInfo(xmlObject.getString("info"));
            if (null != imagePresenter)
            {
                imagePresenter.release();
                imagePresenter = null;
            }
            imagePresenter = new DownloadTask(this, presenterHandler, DownloadAction.DOWNLOAD_IMAGE_HTTP);
            Bundle data = new Bundle();
            // The icon path and detail path from the reply are appended to the same fixed host
            // prefix.
            data.putString("url", "http://portal.example" + xmlObject.getString("image"));
            imagePresenter.sendRequest(data);
            weatherDetailUrl = "http://portal.example" + xmlObject.getString("URL");
        }
        catch (JSONException jse)
        {
            jse.printStackTrace();
        }
    }

    private String appendAuthParams(String url)
    {
        // Appends tokenid when DeviceInfo has a non-empty token id, and timestamp otherwise. The
        // separator comes first: "?" when the URL has none, "&" when it has one but does not end
        // with it, and nothing when it already ends with "?". For example, "a.jsp" becomes
        // "a.jsp?timestamp=<ts>" and "a.jsp?" becomes "a.jsp?tokenid=<id>".
        if (DeviceInfo.getTokenId() != null && !DeviceInfo.getTokenId().equalsIgnoreCase(""))
        {// 拼接 tokenid
            if (!url.contains("?"))
            {
                url += "?";
            }
            else
            {
                // 末尾不是?时追加&
                if (!url.endsWith("?"))
                {
                    url += "&";
                }
            }
            url += "tokenid" + "=" + DeviceInfo.getTokenId();
        }
        else
        {
            // 拼接 timestamp
            if (!url.contains("?"))
            {
                url += "?";
            }
            else
            {
                // 末尾不是?时追加&
                if (!url.endsWith("?"))
                {
                    url += "&";
                }
            }
            url += "timestamp" + "=" + DeviceInfo.getTimestamp();
        }
        return url;
    }

    final void parseChannelXml(String filePath)
    {
        // Scans an XML file and hands the text of each div element to parseWeather, so every div
        // is treated as holding a weather JSON object. Any open, read or parse error is printed
        // and ends the scan.
        XmlPullParser parser = Xml.newPullParser();
        InputStreamReader isr = null;
        FileInputStream is = null;

        try
        {
            is = new FileInputStream(filePath);
            isr = new InputStreamReader(is);
            parser.setInput(isr);

            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT)
            {
                switch (eventType)
                {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        if (parser.getName().equals("div"))
                        {
                            // nextText leaves the parser on the div's end tag before next() runs;
                            // a div with child elements makes it throw, which ends the scan.
                            parseWeather(parser.nextText());
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        break;
                    default :
                        break;
                }
                eventType = parser.next();
            }
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (XmlPullParserException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                if (is != null)
                {
                    is.close();
                }
                if (isr != null)
                {
                    isr.close();
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onWeatherClickListener()
    {
        Intent intent = new Intent(this, CommonWebPage.class);
        // weatherDetailUrl is null until parseWeather reaches the URL key of a reply.
        intent.putExtra("URL", weatherDetailUrl);
        intent.putExtra("right_icon", CommonWebPage.TOP_TITLE_ID_BOOKSTORE);
        startActivity(intent);
    }

    @Override
    public void onSearchClickListener()
    {
        startTrackOnEvent("booktown_clickSearc", "");
        Intent intent = new Intent(this, WebSearchActivity.class);
        // Passes the current static channel tag as the channel extra.
        intent.putExtra("channel", channelTag);
        this.startActivity(intent);
        // The custom animation applies only when set right after startActivity.
        overridePendingTransition(R.anim.websearch_in_from_right, R.anim.websearch_out_to_left);
    }
    
    @Override
    protected void onResume()
    {
    	// Only tag "5" refreshes the mini player, the only channel where initViews attaches it.
    	if ("5".equals(channelTag))
    	{
    	    miniPlayerView.refreshView();
    	}
    	
    	super.onResume();
    }

    public static String getCurrentChannelTag()
    {
        // May be null if no launching intent has supplied a channel tag yet.
        return channelTag;
    }

    final void updateTitle(String channelTag, String bottomTabTag, String topTabTag, String channelTitle)
    {
        title.updateTitles(channelTag, bottomTabTag, topTabTag, channelTitle);
    }

    @Override
    public void loadPage(String url)
    {
        // Every page load goes into the single shared web page.
        webPage.loadUrl(url, false);
    }

}
