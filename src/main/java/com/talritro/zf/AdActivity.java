package com.talritro.zf;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.talritro.zf.common.Constants;

/**
 * A house ad from the game list: its title above its page (ad_page under Constants.AD_URL).
 */
public class AdActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad);

        ((TextView) findViewById(R.id.ad_title)).setText(getIntent().getStringExtra("ad_title"));

        WebView webView = findViewById(R.id.ad_webview);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(Constants.AD_URL + getIntent().getStringExtra("ad_page"));
    }
}
