/*
 * Shows the help page bundled in the app's assets in a WebView. Links that use the file scheme
 * stay inside the view, and any other link is handed to an external app through ACTION_VIEW.
 * onCreate reads an optional installation-path extra, sets up the WebView, loads the asset page
 * and installs a link handler that matches the callback the running platform calls. onBackPressed
 * steps back through the WebView's history before leaving the activity.
 */
package com.talritro.zf;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WebHelpActivity extends Activity {

	/**
	 * Assigned in onCreate and read by onBackPressed, so it is null only before onCreate runs.
	 */
	WebView lWebView = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webhelp);

		Bundle			intentParams	= getIntent().getExtras();

		String			lInstallationPath = null;
		// getExtras returns null when the intent carries no extras, so the path stays null in that
		// case or when the key is absent.
		if (intentParams != null) {
			lInstallationPath = intentParams.getString("INSTALLATION_PATH");
		}

		lWebView = findViewById(R.id.webView);
		lWebView.getSettings().setJavaScriptEnabled(true);				// 자바스크립트 허용
		lWebView.setBackgroundColor(Color.DKGRAY);

		if (lInstallationPath != null && lInstallationPath.endsWith("/")) {
		}
		else {
		}
		lWebView.loadUrl("file:///android_asset/index.htm");					// 웹뷰에 표시할 웹사이트 주소, 웹뷰 시작
		// The shouldOverrideUrlLoading overload that takes a WebResourceRequest exists from API 24
		// (N), and older devices call the String overload instead. Each branch overrides the
		// overload that the platform will actually call.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			lWebView.setWebViewClient(new WebViewClient()  {
			    @Override
			    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
			    	// Only file: links open inside this WebView; every other scheme goes to an
			    	// external app through ACTION_VIEW, and is dropped when no app takes it.
			    	// Returning true stops the WebView from loading the link itself.
			    	if (request.getUrl().getScheme().equals("file"))
				    	view.loadUrl(request.getUrl().toString());
			    	else {
			    		Intent intent = new Intent(Intent.ACTION_VIEW, request.getUrl());
			    		try {
			    			view.getContext().startActivity(intent);
			    		} catch (ActivityNotFoundException e) {
			    			e.printStackTrace();
			    		}
			    	}
				    return true;
			    }
			});
		}
		else {
			lWebView.setWebViewClient(new WebViewClient()  {
			    @Override
			    public boolean shouldOverrideUrlLoading(WebView view, String url) {
			    	// This applies the same rule as the API 24 branch: file-scheme links load in
			    	// place, other schemes go to an external app, and returning true keeps the
			    	// WebView from loading them itself.
			    	if (Uri.parse(url).getScheme().equals("file"))
				    	view.loadUrl(url);
			    	else {
			    		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			    		try {
			    			view.getContext().startActivity(intent);
			    		} catch (ActivityNotFoundException e) {
			    			e.printStackTrace();
			    		}
			    	}
				    return true;
			    }
			});
		}
		lWebView.requestFocus();
	}

	@Override
	public void onBackPressed() {
		// Back first walks the WebView's page history and finishes the activity only when no
		// earlier page exists. Focus is then restored to the WebView.
		if (lWebView.canGoBack())
			lWebView.goBack();
		else
			super.onBackPressed();
		lWebView.requestFocus();
	}
}
