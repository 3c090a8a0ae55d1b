/*
 * Robolectric tests of the ad screen and the help screen. Each test builds its activity, then
 * reads what the shadow WebView last loaded and which activity was started. link fakes the request
 * that a WebView hands its client for a tapped link.
 */
package com.talritro.zf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.talritro.zf.common.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Proxy;

/** The house ad page and the bundled help page. */
public class AdAndHelpScreenTest extends AppTestBase {

    @Test
    public void adPageShowsTheAdsTitleAndPage() {
        // AdActivity reads only ad_title and ad_page from the intent.
        Intent intent = new Intent(app, AdActivity.class)
                .putExtra("ad_title", "새 게임 소식").putExtra("ad_id", 900).putExtra("ad_page", "oldgame_ad_01.html");
        AdActivity ad = Robolectric.buildActivity(AdActivity.class, intent).setup().get();
        assertEquals("새 게임 소식", ((TextView) ad.findViewById(R.id.ad_title)).getText().toString());
        WebView web = ad.findViewById(R.id.ad_webview);
        // The page name is appended straight to Constants.AD_URL, with no separator added.
        assertEquals(Constants.AD_URL + "oldgame_ad_01.html", shadowOf(web).getLastLoadedUrl());
    }

    /** A tapped link, as the WebView hands it to its client. */
    private static WebResourceRequest link(String url) {
        // Every method called on the proxy returns the parsed Uri, so only callers that ask for
        // nothing but getUrl can use it.
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> Uri.parse(url));
    }

    @Test
    public void helpLoadsTheBundledPageAndKeepsOnlyFileLinksInside() throws Exception {
        WebHelpActivity help = Robolectric.buildActivity(WebHelpActivity.class).setup().get();
        WebView web = help.findViewById(R.id.webView);
        assertEquals("file:///android_asset/index.htm", shadowOf(web).getLastLoadedUrl());

        WebViewClient client = shadowOf(web).getWebViewClient();
        // A file link inside the assets is kept: the client returns true and loads it into the
        // same WebView.
        assertTrue(client.shouldOverrideUrlLoading(web, link("file:///android_asset/index.htm#keys")));
        assertEquals("file:///android_asset/index.htm#keys", shadowOf(web).getLastLoadedUrl());
        // Any other link also returns true, but it leaves the WebView alone and goes out as an
        // ACTION_VIEW intent for another app.
        assertTrue(client.shouldOverrideUrlLoading(web, link("http://www.gamesite.example/app_faq.html")));
        Intent outside = shadowOf(help).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("http://www.gamesite.example/app_faq.html", outside.getDataString());

        // Back steps through the WebView's history while there is any, and finishes the activity
        // only when there is none.
        shadowOf(web).setCanGoBack(true);
        help.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(help.isFinishing());
        shadowOf(web).setCanGoBack(false);
        help.onBackPressed();
        assertTrue(help.isFinishing());
    }
}
