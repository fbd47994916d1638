/*
 * Broadcast receiver tied to a WebSearchResultPage that acts on four action strings: a web-view
 * refresh, a city change, a voice search and a finish request. Any other action is ignored.
 */
package com.obletec.bplusc.websearch;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.obletec.bplusc.web.FilterWebView;

class SearchActionReceiver extends BroadcastReceiver
{
    final WebSearchResultPage page;

    SearchActionReceiver(WebSearchResultPage param)
    {
        page = param;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if ("WEB_VIEW_REFRESH_ACTIONcom.solraren.client".equals(action))
        {
            // The refresh checks run in order. The personal homepage is simply reopened. A pending
            // login flag is cleared. A timed-out session triggers a cookie reset and reload.
            // Otherwise sessionRefreshing is cleared.
            if (page.currentUrl.contains("http://wap.obletec.com/hbc/p/MyPHomepage.jsp?vt=3"))
            {
                page.openUrl(page.currentUrl, false);
            }
            else if (page.webView.mLoginB)
            {
                page.webView.mLoginB = false;
            }
            else if (page.webView.sessionOut)
            {
                page.sessionRefreshing = true;
                page.webView.sessionOut = false;
                // Cookies are cleared only when a non-empty success URL exists to reopen.
                // Otherwise sessionOut is still reset but nothing reloads.
                if ((FilterWebView.getSuccessUrl() != null)
                        && !FilterWebView.getSuccessUrl().equalsIgnoreCase(""))
                {
                    page.webView.clearCookies(page);
                    page.openUrl(FilterWebView.getSuccessUrl(), true);
                }
            }
            else
            {
                page.sessionRefreshing = false;
            }
        }
        else if ("CHANGE_CITY_REFRESH_ACTIONcom.solraren.client".equals(action))
        {// 城市变换之后刷新
            page.reload();
        }
        else if("VOICESEARCH".equals(action)){
        	String keyword = intent.getStringExtra("KEYWORD");
        	String url = intent.getStringExtra("URL");
        	// The keyword is appended with "&", so the URL is expected to carry a query already.
        	// For example, "search?x=1" with keyword "a b" loads "search?x=1&kw=a%20b".
        	if (isWebUrl(url)) {
        		page.webView.loadUrl(url+"&kw="+Uri.encode(keyword));
        	}
        	
        }
        else if ("FINISH_COMMON_WEB_PAGEcom.solraren.client".equalsIgnoreCase(action))
        {
            page.finish();
         }	
         }

    private static boolean isWebUrl(String url)
    {
        if (url == null)
        {
            return false;
        }
        String scheme = Uri.parse(url.trim()).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }
         }
