/*
 * Covers the FAQ tab: the WebView MobileFragment keeps, its link routing, its JavaScript bridge,
 * its alert and confirm dialogs, and its error, SSL and back handling. openFaq grants
 * POST_NOTIFICATIONS and opens the main screen. It then switches to the FAQ tab and keeps that
 * WebView in web for every test. follow passes a URL to the client's shouldOverrideUrlLoading and
 * returns the answer, where true means the app handled the link itself.
 */
package com.talritro.zf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talritro.zf.fragment.MobileFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Method;

/** The FAQ tab's web page. */
public class MobileFragmentTest extends AppTestBase {
    private MainTabActivity main;
    private WebView web;

    @Before
    public void openFaq() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        main = MainTabActivityTest.startMain();
        click(main.findViewById(R.id.mobile_btn));
        web = ((MobileFragment) MainTabActivityTest.shown(main)).getWebView();
    }

    private boolean follow(String url) {
        // Calls the client directly, as the WebView would for a navigation, so nothing is loaded
        // first.
        WebViewClient client = shadowOf(web).getWebViewClient();
        return client.shouldOverrideUrlLoading(web, url);
    }

    @Test
    public void faqPageLoadsOnceAndIsKeptAcrossTabSwitches() {
        // The first page is INTENT_FALLBACK_URL. After a page change and a trip through the
        // settings tab, the fragment returns the same WebView at the same URL, so the page is
        // neither rebuilt nor reloaded.
        assertEquals(MobileFragment.INTENT_FALLBACK_URL, shadowOf(web).getLastLoadedUrl());
        web.loadUrl("http://www.gamesite.example/app_faq.html#rom");

        click(main.findViewById(R.id.setting_btn));
        click(main.findViewById(R.id.mobile_btn));
        WebView again = ((MobileFragment) MainTabActivityTest.shown(main)).getWebView();
        assertSame(web, again);
        assertEquals("http://www.gamesite.example/app_faq.html#rom", shadowOf(again).getLastLoadedUrl());
    }

    @Test
    public void aNewMainScreenGetsItsOwnPage() {
        // Finishing the old screen and opening a new one gives a new WebView. Its context is the
        // new activity, and it loads the first page again.
        click(main.findViewById(R.id.setting_btn));
        main.finish();
        MainTabActivity next = MainTabActivityTest.startMain();
        click(next.findViewById(R.id.mobile_btn));
        WebView own = ((MobileFragment) MainTabActivityTest.shown(next)).getWebView();
        assertNotSame(web, own);
        assertSame(next, own.getContext());
        assertEquals(MobileFragment.INTENT_FALLBACK_URL, shadowOf(own).getLastLoadedUrl());
    }

    @Test
    public void linksGoToOtherAppsOrLoadInside() {
        // Robolectric starts any intent until checkActivities(true), so market, tel and sms links
        // each start an activity. tel becomes ACTION_DIAL and sms becomes ACTION_SENDTO.
        assertTrue(follow("market://details?id=com.talritro.zf"));
        Intent market = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals(Uri.parse("market://details?id=com.talritro.zf"), market.getData());

        follow("tel:0212345678");
        assertEquals(Intent.ACTION_DIAL, shadowOf(main).getNextStartedActivity().getAction());
        follow("sms:0212345678");
        assertEquals(Intent.ACTION_SENDTO, shadowOf(main).getNextStartedActivity().getAction());

        // An intent: URL is parsed and its own target started, here the oldgame scheme with host
        // open.
        follow("intent://open#Intent;scheme=oldgame;package=com.example.game;end;");
        assertEquals(Uri.parse("oldgame://open"), shadowOf(main).getNextStartedActivity().getData());
        shadowOf(app).checkActivities(true);
        // Once resolution is checked and no activity takes market links, a market URL returns
        // false and stays with the WebView. sms and intent: links are still claimed.
        assertFalse(follow("market://details?id=com.talritro.zf"));
        assertTrue(follow("sms:0212345678"));
        assertTrue(follow("intent://open#Intent;scheme=oldgame;package=com.example.game;end;"));
        // After a store activity that accepts market links is registered, an intent: URL with no
        // handling activity becomes a market details link for its package. This holds for both URL
        // forms tried below.
        ComponentName store = new ComponentName("com.android.vending", "com.android.vending.Store");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(store);
        IntentFilter marketLinks = new IntentFilter(Intent.ACTION_VIEW);
        marketLinks.addCategory(Intent.CATEGORY_DEFAULT);
        marketLinks.addDataScheme("market");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(store, marketLinks);
        follow("intent:oldgame://open#Intent;com.example.game;end;");
        assertEquals(Uri.parse("market://details?id=com.example.game"), shadowOf(main).getNextStartedActivity().getData());
        follow("intent://open#Intent;scheme=oldgame;package=com.example.game;end;");
        assertEquals(Uri.parse("market://details?id=com.example.game"), shadowOf(main).getNextStartedActivity().getData());

        // Ordinary http links return true and load into the same WebView.
        assertTrue(follow("http://www.gamesite.example/notice.html"));
        assertEquals("http://www.gamesite.example/notice.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void pageBridgeStartsAGameOnlyFromTheAppsOwnHost() throws Exception {
        // The object registered under the name android is read from the shadow. GamePlay is called
        // by reflection with a game name and a ROM file name.
        Object bridge = shadowOf(web).getJavascriptInterface("android");
        Method gamePlay = bridge.getClass().getMethod("GamePlay", String.class, String.class);
        gamePlay.setAccessible(true);
        gamePlay.invoke(bridge, "드래곤 파이터", "dragonft.zip");
        // The game starts only after a short clock advance, so 10 ms are run before reading the
        // started activity.
        advance(10);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(MAME4droid.class.getName(), intent.getComponent().getClassName());
        assertEquals("dragonft.zip", intent.getStringExtra("zipName"));

        // Once the page is on another host the same call starts nothing, so only the app's own
        // host can launch a game.
        web.loadUrl("http://elsewhere.example/page.html");
        gamePlay.invoke(bridge, "드래곤 파이터", "dragonft.zip");
        advance(10);
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void pageAlertAndConfirmAnswerThePage() {
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        // Each JsResult callback sets one flag. A set flag shows the page was answered only when
        // the dialog button was pressed.
        boolean[] answered = new boolean[2];
        chrome.onJsAlert(web, "", "알림 내용", new JsResult(r -> answered[0] = true));
        click(((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(answered[0]);

        JsResult confirm = new JsResult(r -> answered[1] = true);
        chrome.onJsConfirm(web, "", "계속할까요?", confirm);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("계속할까요?", IntroActivityTest.message(dialog));
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(answered[1]);
        // getResult true records that the positive button confirmed rather than cancelled.
        assertTrue(confirm.getResult());
    }

    @Test
    public void loadErrorOffersRetryOrExit() {
        WebViewClient client = shadowOf(web).getWebViewClient();
        // A host lookup failure shows the network error dialog. Its positive button reloads the
        // failing URL; its negative button finishes the main screen.
        client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "no host", MobileFragment.INTENT_FALLBACK_URL);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(app.getString(R.string.internet_cunnect_error), IntroActivityTest.message(dialog));
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(MobileFragment.INTENT_FALLBACK_URL, shadowOf(web).getLastLoadedUrl());

        client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "no host", MobileFragment.INTENT_FALLBACK_URL);
        click(((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE));
        assertTrue(main.isFinishing());
    }

    @Test
    public void sslErrorAsksBeforeGoingOn() {
        boolean[] proceeded = new boolean[1];
        // Only proceed is overridden. The dialog's positive button must reach it, and the dialog
        // appears even with a null SslError.
        SslErrorHandler handler = new SslErrorHandler() {
            @Override
            public void proceed() {
                proceeded[0] = true;
            }
        };
        shadowOf(web).getWebViewClient().onReceivedSslError(web, handler, null);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(app.getString(R.string.notification_error_ssl_cert_invalid), IntroActivityTest.message(dialog));
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(proceeded[0]);
    }

    @Test
    public void backWalksThePageHistoryFirst() {
        web.loadUrl("http://www.gamesite.example/notice.html");
        // setCanGoBack makes the shadow report history. A back press then calls goBack once and
        // leaves the activity open.
        shadowOf(web).setCanGoBack(true);
        main.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertTrue(!main.isFinishing());
    }
}
