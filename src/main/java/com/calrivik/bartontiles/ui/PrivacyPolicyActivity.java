package com.calrivik.bartontiles.ui;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.calrivik.bartontiles.R;
import com.calrivik.bartontiles.common.BaseActivity;
import com.calrivik.bartontiles.constants.Constants;

/**
 * Shows the privacy policy PDF through the online document viewer. Back closes the screen.
 */
public class PrivacyPolicyActivity extends BaseActivity {

	private WebView wvPrivacyPolicy;
	private ProgressBar pbLoading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_privacy_policy);

		initialization();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initialization() {
		wvPrivacyPolicy = (WebView) findViewById(R.id.wvPrivacyPolicy);
		pbLoading = (ProgressBar) findViewById(R.id.pbLoading);

		// The document viewer needs JavaScript to show the PDF.
		wvPrivacyPolicy.getSettings().setJavaScriptEnabled(true);
		// Links stay in this screen instead of opening a browser.
		wvPrivacyPolicy.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				pbLoading.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				pbLoading.setVisibility(View.GONE);
			}
		});
		wvPrivacyPolicy.loadUrl(Constants.URL_GOOGLE_DOCS + Constants.PRIVACY_POLICY_URL);
	}

	@Override
	public boolean onBackKey() {
		finish();
		return true;
	}
}
