/*
 * Shows a web FAQ page in a WebView held in static fields, so one WebView and its page are shared
 * by all instances of this fragment. onCreateView either sets up the layout's own WebView and
 * loads the start page, or, once a state bundle exists for the same activity, moves the kept
 * WebView from the previous root into the new layout in place of the fresh one. WebClient hands
 * market, tel, sms and intent links to other apps and loads other links in place; ChromeClient
 * shows JavaScript alerts and confirms as native dialogs. AndroidBridge lets the page start the
 * emulator activity, but only while the WebView shows the start page's host.
 */
package com.talritro.zf.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.talritro.zf.MAME4droid;
import com.talritro.zf.R;
import com.talritro.zf.base.BaseFragment;
import com.talritro.zf.common.LogUtils;

import java.net.URISyntaxException;

public class MobileFragment extends BaseFragment {

    /**
     * The no-argument Handler binds to the looper of the thread creating the fragment; bridge
     * methods are called on a WebView thread, so they post their work back here.
     */
    private final Handler handler = new Handler();

    /**
     * Static, so a later instance can take over the same WebView; sOldRootView is the layout it
     * was last added to, needed to detach it before it is added again.
     */
    private static WebView sWebView;
    private static ViewGroup sOldRootView;

    /**
     * Null until the first onPause; onCreateView reads only whether it is null, to choose between
     * fresh setup and reuse.
     */
    private static Bundle webViewBundle;
    public ProgressBar prog;
    public String linkUrl;
    public Activity activity;

    public static final String GOOGLE_PLAY_STORE_PREFIX = "market://details?id=";
    public static final String URI_SCHEME_MARKET = "market://details?id=";
    public static final String INTENT_PROTOCOL_START = "intent:";
    public static final String INTENT_PROTOCOL_INTENT = "#Intent;";
    public static final String INTENT_PROTOCOL_END = ";end;";
    /**
     * Start page, target of the retry button after a load error, and the host isAppPage compares
     * against.
     */
    public static final String INTENT_FALLBACK_URL = "http://www.gamesite.example/app_faq.html";
    public static final String INTENT_URI_START = "market://";
    public static final String INTENT_TEL_START = "tel:";
    public static final String INTENT_SMS_START = "sms:";

    public WebView getWebView(){
        return sWebView;
    }

    /**
     * Hosts are compared ignoring case, so any path or scheme on the start page's host passes; a
     * null url, or one Uri.parse gives no host for (such as about:blank), returns false.
     */
    private static boolean isAppPage(String url) {
        if (url == null) {
            return false;
        }
        String appHost = Uri.parse(INTENT_FALLBACK_URL).getHost();
        return appHost != null && appHost.equalsIgnoreCase(Uri.parse(url).getHost());
    }

    // The value of a key=value entry in an intent link's #Intent;...;end; part, or null.
    private static String intentExtra(String url, String key) {
        int start = url.indexOf(";" + key + "=");
        if (start < 0) {
            return null;
        }
        // Skips the ';', the key and the '='. Example: key scheme in
        // "...#Intent;scheme=oldgame;end;" matches because "#Intent;" ends with ';', and returns
        // oldgame up to the next ';'; with no later ';' the rest of the url is returned.
        start += key.length() + 2;
        int end = url.indexOf(';', start);
        return url.substring(start, end < 0 ? url.length() : end);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept so the error dialog's exit button can finish the activity.
        activity = getActivity();
    }
    @Override
    public void onResume() {
        super.onResume();
        // sWebView is assigned in onCreateView, which runs before onResume.
        LogUtils.d("DEBUG00", "[Mobilefragment] onResume 현재 url : "+sWebView.getUrl() + " *푸시 링크 : "+linkUrl);
        initTitleBar(TYPE_TITLE_LEFT_DEFAULT | TYPE_TITLE_RIGHT_SETTING, getResources().getString(R.string.faq_title));
        getTitleBar().setTitleVisibility(View.VISIBLE);
        getTitleBar().setLeftVisibility(View.GONE);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        LogUtils.d("DEBUG00", "[MobileFragment] onCreateView");
        View rootView = inflater.inflate(R.layout.fragment_web, container, false);

        View webView = rootView.findViewById(R.id.webview);
        // The kept WebView is reused only within the activity it was made for.
        if (webViewBundle == null || sWebView.getContext() != getActivity()) {
            LogUtils.d("DEBUG00", "[MobileFragment] webViewBundle is Null");
            sWebView = (WebView) webView;
            // A newly adopted WebView starts with no back history or cached content from earlier
            // use.
            sWebView.clearHistory();
            sWebView.clearCache(true);

            WebSettings set = sWebView.getSettings();

            set.setJavaScriptEnabled(true);
            set.setJavaScriptCanOpenWindowsAutomatically(true);

            set.setPluginState(WebSettings.PluginState.ON_DEMAND);

            set.setLoadWithOverviewMode(true);
            set.setUseWideViewPort(true);

            set.setSupportZoom(true);
            set.setBuiltInZoomControls(false);
            set.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            // Every load goes to the network instead of the cache.
            set.setCacheMode(WebSettings.LOAD_NO_CACHE);
            set.setDomStorageEnabled(true);

            // The token is appended to the default agent with no separator between them.
            String userAgent = set.getUserAgentString() + "RETROARCADE_ANDROID_APP";
            set.setUserAgentString(userAgent);

            sWebView.loadUrl(INTENT_FALLBACK_URL);

        } else {

            // 이전 레이아웃에 붙어 있던 WebView를 새 레이아웃으로 옮김
            ((ViewGroup) rootView).removeView(webView);

            // addView below throws IllegalStateException while sWebView still has a parent, so it
            // is first detached from the layout of the previous view creation.
            sOldRootView.removeView(sWebView);

            ((ViewGroup) rootView).addView(sWebView);
        }

        // Clients and bridge are set on every view creation, because as inner classes they call
        // into the fragment instance that created them (its handler, activity and context).
        sWebView.setWebViewClient(new WebClient());
        sWebView.setWebChromeClient(new ChromeClient());

        sWebView.addJavascriptInterface(new AndroidBridge(), "android");
        sWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        sWebView.setScrollbarFadingEnabled(true);

        sWebView.setLayerType(WebView.LAYER_TYPE_HARDWARE, null);

        // Remembered so the next view creation can detach the WebView from this layout.
        sOldRootView = (ViewGroup) rootView;
        return rootView;
    }
    @Override
    public void onPause() {
        super.onPause();
        LogUtils.d("DEBUG00", "[Mobilefragment] onPause" + ": " + sWebView.getUrl());

        // A new Bundle on every pause; saveState stores the WebView's history in it.
        webViewBundle = new Bundle();
        sWebView.saveState(webViewBundle);
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        LogUtils.d("DEBUG00", "[Mobilefragment] onSaveInstanceState");
    }
    private class WebClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Intent intent = null;

            if(url.startsWith(INTENT_URI_START)) {
                try {
                    // If parsing throws, intent stays null and doFallback returns false. Clearing
                    // component and selector and adding the browsable category leave only normal
                    // browsable matching to pick the target.
                    intent = Intent.parseUri(url, 0);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);

                    startActivity(intent);
                } catch (URISyntaxException | ActivityNotFoundException ex) {
                    return doFallback(view, intent);
                }
            } else if(url.startsWith(INTENT_TEL_START)){
                // ACTION_DIAL opens the dialer with the number filled in rather than calling; any
                // failure is only printed.
                intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                try{
                    startActivity(intent);
                }catch(Exception e){
                    e.printStackTrace();
                }
            } else if(url.startsWith(INTENT_SMS_START)){
                intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                try{
                    startActivity(intent);
                }catch(ActivityNotFoundException e){
                    e.printStackTrace();
                }
            } else if(url.startsWith(INTENT_PROTOCOL_START)) {
                final int customUrlStartIndex = INTENT_PROTOCOL_START.length();
                // The body of the link lies between "intent:" and "#Intent;"; without that marker
                // the WebView is left to load the url.
                final int customUrlEndIndex = url.indexOf(INTENT_PROTOCOL_INTENT);

                if (customUrlEndIndex < 0) {
                    return false;
                } else {
                    // A standard link such as intent://open#Intent;scheme=oldgame;...;end; carries
                    // its scheme among the extras, and it is put back in front of the body.
                    final String scheme = intentExtra(url, "scheme");
                    // Without a scheme extra, or when the body does not start with "//", the body
                    // is used as is: "intent:foo#Intent;end;" gives foo.
                    final String customUrl = (scheme != null && url.startsWith("//", customUrlStartIndex) ? scheme + ":" : "")
                            + url.substring(customUrlStartIndex, customUrlEndIndex);

                    try{
                        Intent intentApp = new Intent(Intent.ACTION_VIEW, Uri.parse(customUrl));
                        startActivity(intentApp);
                    } catch (ActivityNotFoundException e) {
                        // Store fallback when no app handles the link. The package comes from a
                        // package= extra, or else from the whole text between "#Intent;" and
                        // ";end;": "intent:foo#Intent;com.x.y;end;" gives com.x.y.
                        final int packageStartIndex = customUrlEndIndex + INTENT_PROTOCOL_INTENT.length();
                        final int packageEndIndex = url.indexOf(INTENT_PROTOCOL_END);

                        // A package=... extra names the app; otherwise the extras are the package.
                        final String packageExtra = intentExtra(url, "package");
                        final String packageName = packageExtra != null ? packageExtra : url.substring(
                                packageStartIndex,
                                packageEndIndex < 0 ? url.length() : packageEndIndex);
                        Intent intentGoogle = new Intent(Intent.ACTION_VIEW, Uri.parse(GOOGLE_PLAY_STORE_PREFIX + packageName));
                        try{
                            startActivity(intentGoogle);
                        }catch(ActivityNotFoundException notFound){
                            notFound.printStackTrace();
                        }
                    }
                }
            } else if(url.equals("m.facebook.com") || url.equals("www.facebook.com")){
                return false;
            } else{
                // Any other url, http and https included, loads in this same WebView.
                view.loadUrl(url);
            }
            return true;
        }

        public boolean doFallback(WebView view, Intent intent){
            if(intent == null) {
                return false ;
            }

            String fallbackUrl = intent.getStringExtra("browser_fallback_url");
            if(fallbackUrl != null){
                view.loadUrl(fallbackUrl);
                return true;
            }

            String selectedPackage = intent.getPackage();
            if(selectedPackage != null) {
                try{
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse(URI_SCHEME_MARKET + selectedPackage)));
                }catch(ActivityNotFoundException e){
                    e.printStackTrace();
                }
                return true;
            }
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            LogUtils.d("DEBUG00", "[Mobilefragment] onPageStarted" + " url : " + url);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);

        }
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            LogUtils.d("DEBUG00", "[Mobilefragment] onPageFinished" + " url : " + url);
        }
        @Override
        public void onReceivedSslError(final WebView view, SslErrorHandler handler, SslError error) {
            LogUtils.d("DEBUG00", "[Mobilefragment] onReceivedSslError" + " : " + error);
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), AlertDialog.THEME_HOLO_DARK);
            builder.setMessage(R.string.notification_error_ssl_cert_invalid);
            builder.setPositiveButton("continue", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    handler.proceed();
                }
            });
            builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    handler.cancel();
                }
            });
            builder.create().show();
        }
         @Override
         public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
             LogUtils.d("DEBUG00", "[Mobilefragment] onReceivedError" + " : " + errorCode);
             sWebView.loadUrl("about:blank");
             AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), AlertDialog.THEME_HOLO_DARK);
             builder.setMessage(R.string.internet_cunnect_error);
             builder.setPositiveButton("재시도", new DialogInterface.OnClickListener() {
                 @Override
                 public void onClick(DialogInterface dialog, int which) {
                     sWebView.loadUrl(INTENT_FALLBACK_URL);
                 }
             });
             builder.setNegativeButton("앱종료", new DialogInterface.OnClickListener() {
                 @Override
                 public void onClick(DialogInterface dialog, int which) {
                     activity.finish();
                 }
             });
             builder.create().show();
         }
    }

    @SuppressWarnings("unused")
    private class ChromeClient extends WebChromeClient implements DownloadListener {

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }

        @Override
        public View getVideoLoadingProgressView() {
            return super.getVideoLoadingProgressView();
        }

        @Override
        public Bitmap getDefaultVideoPoster() {
            return super.getDefaultVideoPoster();
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if(prog!=null)
                prog.setProgress(newProgress);
            super.onProgressChanged(view, newProgress);
        }
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {

        }
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext())

                            .setTitle("알림")
                            .setMessage(message)
                            .setPositiveButton(
                                    android.R.string.ok,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            result.confirm();
                                        }
                                    }).setCancelable(false);
            builder.create().show();
            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext())
                            .setTitle("알림")
                            .setMessage(message)
                            .setPositiveButton("네", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    result.confirm();
                                }
                            }).setNegativeButton("아니오", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    result.cancel();
                                }
                            }).setCancelable(false);
            builder.create().show();
            return true;
        }
        @Override
        public void onCloseWindow(WebView window) {
            super.onCloseWindow(window);
            sWebView.removeView(window);	//팝업창 제거
        }
    }

    @SuppressWarnings("unused")
    private class AndroidBridge {

        @JavascriptInterface
        @SuppressWarnings("unused")
        public void setFullScreen(final boolean full_mode) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    LogUtils.d("DEBUG00", "[Mobilefragment] setFullScreen Mode = " + full_mode);
                }
            });
        }

        @JavascriptInterface
        public void GamePlay(String title, final String gameRom) {
            LogUtils.d("DEBUG00", "[MobileFragment]  GamePlay : " + gameRom);
            handler.post(new Runnable() {
                @Override
                public void run() {
                            if (!isAppPage(sWebView.getUrl())) {
                                return;
                            }
                            LogUtils.d("DEBUG00", "[MobileFragment]  GamePlay : " +"getActivity() == null");
                            Intent gamePlayintent = new Intent(getContext(), MAME4droid.class);
                            gamePlayintent.putExtra("zipName",gameRom);
                            getContext().startActivity(gamePlayintent);
                }
            });
        }
    }
}
