/*
 * Drives the WebView of a WebSearchResultPage, sending clicked links to SMS, to a bundled error
 * page, to this page or to a separate CommonWebPage activity, and keeps the page's loading,
 * visibility and error state in step with each load. State is shared through fields on the page:
 * hasError marks that the error asset is showing, hasLoadError blocks the success handling in
 * onPageFinished and onLoadResource, and trackingPaused with lastTrackedUrl gate analytics. A
 * detail URL starts a timed event in onPageStarted, and onPageFinished ends it under the same
 * conditions. SSL and load errors both swap in the error asset.
 */
package com.obletec.bplusc.websearch;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.obletec.bplusc.gexin.GexinTokenManager;
import com.obletec.bplusc.httpservice.network.NetworkState;
import com.obletec.bplusc.util.Analytics;
import com.obletec.bplusc.util.DeviceInfo;
import com.obletec.bplusc.util.EventTracker;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.StringUtil;
import com.obletec.bplusc.web.CommonWebPage;
import com.obletec.bplusc.web.FilterWebView;
import com.solraren.client.R;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Custom WebViewClient.
 *
 */
class PageWebViewClient extends WebViewClient
{
    final WebSearchResultPage page;

    PageWebViewClient(WebSearchResultPage param)
    {
        page = param;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url)
    {
        // The scheme may appear anywhere in the URL, and everything after it becomes the smsto
        // target, so "sms:12345" opens the SMS composer addressed to 12345.
        if (url.indexOf("sms:") != -1)
        {
            Uri uri = Uri.parse("smsto:" + url.substring(url.indexOf("sms:") + 4));
            Intent smsIntent = new Intent(Intent.ACTION_SENDTO, uri);
            page.startActivity(smsIntent);
        }
        else if (!url.contains("tel:"))
        {
            // URLs containing "tel:" skip this whole branch and are dropped, because the method
            // still returns true. One specific host is never loaded and gets the bundled error
            // asset instead, with hasError set.
            if (url.contains("http://m.139site.com"))
            {
                view.loadDataWithBaseURL("file:///android_asset/error.html",
                        DeviceInfo.readAsset(page, "error.html"), "text/html", "utf-8", null);
                page.hasError = true;
            }
            else
            {
                // Internal URLs are reloaded through the page's own openUrl. Any other URL opens a
                // CommonWebPage activity that receives it as the "URL" extra.
                if (page.isInternalUrl(url))
                {
                    page.openUrl(url, false);
                }
                else
                {
                    Intent intent = new Intent(page, CommonWebPage.class);
                    intent.putExtra("URL", url);
                    page.startActivity(intent);
                }
            }
        }

        // Returning true for every URL means the WebView never navigates on its own, so each click
        // goes only through the branches above.
        return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon)
    {
        if (page.loader != null)
        {
            page.loader.startLoad();
        }

        // A visible loading bar is dismissed as soon as any page starts.
        if ((page.loadingBar != null) && (page.loadingBar.getVisibility() == View.VISIBLE))
        {
            page.loadingBar.dismiss();
        }

        Logger.debug("WebSearchResultPage", "onPageStarted URL=" + url);
        // A blank page closes the activity at start, so refreshState is not called for it.
        if (url.contains("about:blank"))
        {
            page.finish();
        }
        else
        {
            // currentUrl only records http URLs that are not the "/l/s.jsp" path and that
            // FilterWebView accepts. SearchActionReceiver later reopens this value on refresh.
            if (url.contains("http"))
            {
                if (!url.contains("/l/s.jsp")) {
                    if(FilterWebView.isUrlValide(url)){
                        page.currentUrl = url;
                    }
                }
            }

            // Track time spent in web-page.
            if (EventTracker.enabled)
            {
                // These match numbered index pages such as ".../rbc/42/index.htm?x=1". Because \d*
                // allows zero digits, ".../rbc//index.htm" matches as well.
                Pattern bookPage = Pattern.compile(".*/rbc/\\d*/index.htm.*");
                Pattern magazinePage = Pattern.compile(".*/mbc/\\d*/index.htm.*");
                Pattern comicPage = Pattern.compile(".*/cbc/\\d*/index.htm.*");
                // The normalized URL is used both for the pattern checks and for the comparison
                // with lastTrackedUrl.
                String normalizedUrl = WebSearchResultPage.normalizeUrl(page, url);
                Matcher bookMatch = bookPage.matcher(normalizedUrl);
                Matcher magazineMatch = magazinePage.matcher(normalizedUrl);
                Matcher comicMatch = comicPage.matcher(normalizedUrl);
                // Branches are tried in order and the first match wins. Each one also needs
                // tracking to be unpaused and the URL to differ, ignoring case, from
                // lastTrackedUrl. lastTrackedUrl is not written here, so onPageFinished sees the
                // same conditions for the same URL and can end the timed event this branch starts.
                if (!(page.trackingPaused) && !normalizedUrl.equalsIgnoreCase(page.lastTrackedUrl)
                        && (normalizedUrl.indexOf("rbc/v.jsp") > -1 || bookMatch.matches()))
                {
                    // Track visit book or listen book detail.
                    page.startTrackOnEvent("rate_visBoOLDetail", "");
                    page.onKVEventStart("time_bookOrLisDetai", "tbold_bookOrListenBookDetail");
                }
                else if (!(page.trackingPaused) && !normalizedUrl.equalsIgnoreCase(page.lastTrackedUrl)
                        && (normalizedUrl.indexOf("mbc/v.jsp") > -1 || magazineMatch.matches()))
                {
                    // Track visit magazine detail.
                    page.startTrackOnEvent("rate_visMagDetail", "");
                    page.onKVEventStart("time_magzineDetail", "tmd_magzineDetail");
                }
                else if (!(page.trackingPaused) && !normalizedUrl.equalsIgnoreCase(page.lastTrackedUrl)
                        && (normalizedUrl.indexOf("cbc/v.jsp") > -1 || comicMatch.matches()))
                {
                    // Track visit comic or image detail.
                    page.startTrackOnEvent("rate_visComOrImaDe", "");
                    page.onKVEventStart("time_comOrImaDetail", "time_comicOrImageDetail");
                }
                else if( !(page.trackingPaused) && !normalizedUrl.equalsIgnoreCase(page.lastTrackedUrl) && (normalizedUrl.indexOf("http://wap.obletec.com/rbc/p/mybookmark.jsp") > -1)) {
                    Logger.info("TrackLog", "book_mark onPageStarted....");
                    page.onKVEventStart("time_myBookMark", "tmbm_myBookMark");
                }else if( !(page.trackingPaused) && !normalizedUrl.equalsIgnoreCase(page.lastTrackedUrl) && (normalizedUrl.indexOf("MyPHomepage.jsp") > -1)) {
                    Logger.info("TrackLog", "person space onPageStarted....");
                    page.onKVEventStart("time_personSpace", "tps_personSpace");
                    page.startTrackOnEvent("rate_visitMySpace", "");

                }

            }

            // Runs for every started page that is not blank, whether or not it was tracked.
            page.refreshState();
        }
    }

    @Override
    public void onPageFinished(WebView view, String url)
    {
        Logger.debug("WebSearchResultPage", "onPageFinished URL=" + url);
        // Recorded on every finish, before the URL is checked, so it also fires for null, empty
        // and blank URLs.
        Analytics.onEvent(page.getApplicationContext(), "time_searchResult_load", (Map) null);
        // A null or empty URL closes the activity.
        if ((url != null) && !url.equals(""))
        {
            // A blank page closes the activity only while no error page is showing. With hasError
            // set, it falls through to the normal handling.
            if (url.contains("about:blank") && !page.hasError)
            {
                page.finish();
            }
            else
            {
                // After an SSL or load error, the success handling below is skipped, but a pending
                // token is still forwarded.
                if (!page.hasLoadError)
                {
                    page.setLoading(true);
                    // The title bar keeps its old text when the document title is null or empty.
                    page.pageTitle = view.getTitle();
                    if ((page.pageTitle != null) && !page.pageTitle.equals(""))
                    {
                        // Set title
                        page.setTitleBarText(page.pageTitle);
                        Logger.info("TitleLog", "setTitle : " + getClass());
                    }

                    if (page.webView != null)
                    {
                        page.webView.setVisibility(View.VISIBLE);
                    }
                    page.showContent();

                    // Track time spent in web-page.
                    if (EventTracker.enabled)
                    {
                        Pattern bookPage = Pattern.compile(".*/rbc/\\d*/index.htm.*");
                        Pattern magazinePage = Pattern.compile(".*/mbc/\\d*/index.htm.*");
                        Pattern comicPage = Pattern.compile(".*/cbc/\\d*/index.htm.*");
                        String normalizedUrl = WebSearchResultPage.normalizeUrl(page, url);
                        Matcher bookMatch = bookPage.matcher(normalizedUrl);
                        Matcher magazineMatch = magazinePage.matcher(normalizedUrl);
                        Matcher comicMatch = comicPage.matcher(normalizedUrl);
                        // These conditions mirror onPageStarted, so each event ended here matches
                        // the one started there. The URL is then stored in lastTrackedUrl, which
                        // every branch in both methods compares against, ignoring case, with the
                        // normalized URL.
                        if (!(page.trackingPaused) && !normalizedUrl.equalsIgnoreCase(page.lastTrackedUrl)
                                && (normalizedUrl.indexOf("rbc/v.jsp") > -1 || bookMatch.matches()))
                        {
                            // Track visit book or listen book detail.
                            page.lastTrackedUrl = url;
                            page.startTrackOnEvent("rate_visBoOLDetailS", "");
                            page.onKVEventEnd("time_bookOrLisDetai", "tbold_bookOrListenBookDetail");
                        }
                        else if (!(page.trackingPaused) && !normalizedUrl.equalsIgnoreCase(page.lastTrackedUrl)
                                && (normalizedUrl.indexOf("mbc/v.jsp") > -1 || magazineMatch.matches()))
                        {
                            // Track visit magazine detail.
                            page.lastTrackedUrl = url;
                            page.startTrackOnEvent("rate_visMagDetailS", "");
                            page.onKVEventEnd("time_magzineDetail", "tmd_magzineDetail");
                        }
                        else if (!(page.trackingPaused) && !normalizedUrl.equalsIgnoreCase(page.lastTrackedUrl)
                                && (normalizedUrl.indexOf("cbc/v.jsp") > -1 || comicMatch.matches()))
                        {
                            // Track visit comic or image detail.
                            page.lastTrackedUrl = url;
                            page.startTrackOnEvent("rate_visComOrImaDeS", "");
                            page.onKVEventEnd("time_comOrImaDetail", "time_comicOrImageDetail");
                        }
                        else if( !(page.trackingPaused) && !normalizedUrl.equalsIgnoreCase(page.lastTrackedUrl) && (normalizedUrl.indexOf("http://wap.obletec.com/rbc/p/mybookmark.jsp") > -1)) {
                            page.lastTrackedUrl = url;
                            Logger.info("TrackLog", "book_mark onPageFinished....");
                            page.onKVEventEnd("time_myBookMark", "tmbm_myBookMark");
                        }else if( !(page.trackingPaused) && !normalizedUrl.equalsIgnoreCase(page.lastTrackedUrl) && (normalizedUrl.indexOf("MyPHomepage.jsp") > -1)) {
                            page.lastTrackedUrl = url;
                            Logger.info("TrackLog", "person space onPageFinished....");
                            page.onKVEventEnd("time_personSpace", "tps_personSpace");
                            page.startTrackOnEvent("rate_visitMySpaceS", "");
                        }

                    }
                    // A successful finish hides loading and clears hasError, so a later blank page
                    // can close the activity again.
                    page.hideLoading();
                    page.hasError = false;
                }
                // The token is forwarded on the first finish with a non-empty URL, and the flag is
                // then cleared so later finishes do not send it again.
                if (page.tokenPending)
                {
                    GexinTokenManager.getInstance(page).forwardToken(page.token);
                    page.tokenPending = false;
                }
            }
        }
        else
        {
            page.finish();
        }
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
    {
        // Cancelling stops the page from loading over the bad certificate. The rest mirrors
        // onReceivedError: flag the load error, show the error asset and reveal the content.
        handler.cancel();
        page.hasLoadError = true;
        page.setLoading(false);

        if (page.webView != null)
        {
            page.webView.setVisibility(View.VISIBLE);
        }

        // The bundled error.html asset is read and shown as HTML text, and hasError records that
        // this is now on screen.
        view.loadDataWithBaseURL("file:///android_asset/error.html", DeviceInfo.readAsset(page,
                "error.html"), "text/html", "utf-8", null);
        page.hasError = true;
        view.setBackgroundColor(page.getResources().getColor(R.color.background_color_oct));

        page.showContent();
        page.hideLoading();
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
    {
        // Only the view is used, which is why TimeoutHandler can call this with code 0 and null
        // description and URL. hasLoadError set here keeps onPageFinished and onLoadResource off
        // their success handling.
        page.hasLoadError = true;
        page.setLoading(false);

        if (page.webView != null)
        {
            page.webView.setVisibility(View.VISIBLE);
        }

        view.loadDataWithBaseURL("file:///android_asset/error.html", DeviceInfo.readAsset(page,
                "error.html"), "text/html", "utf-8", null);
        view.setBackgroundColor(page.getResources().getColor(R.color.background_color_oct));
        page.hasError = true;

        page.showContent();
        page.hideLoading();
    }

    @Override
    public void onLoadResource(WebView view, String url)
    {
        Logger.debug("WebSearchResultPage", "onLoadResource URL=" + url);
        // The offline toast is shown for each resource requested while the network is unavailable,
        // not once per page.
        if (!NetworkState.getInstance().isNetworkAvailable())
        {
            Toast toast = Toast.makeText(page.getApplicationContext(),
                    page.getResources().getString(R.string.network_error_hint),
                    Toast.LENGTH_SHORT);
            toast.show();
        }
        // While no load error is flagged, the first loadable resource already shows the content
        // and hides loading, before onPageFinished runs.
        if ((!page.hasLoadError) && StringUtil.isLoadableUrl(url))
        {
            page.setLoading(true);

            if (page.webView != null)
            {
                page.webView.setVisibility(View.VISIBLE);
            }
            page.showContent();

            page.hideLoading();
        }
    }
}
