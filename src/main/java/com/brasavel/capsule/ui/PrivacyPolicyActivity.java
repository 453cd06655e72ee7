/*
 * Shows a privacy policy from bundled HTML assets in a WebView, switching between a Turkish and an
 * English page with two radio buttons and relabeling the accept and decline buttons to match.
 * Accepting opens the QR scanner screen with a scan configuration, and declining closes this
 * screen. A progress bar shared by the two inner clients tracks loading: the chrome client sets
 * its value and hides it at 100, and the view client hides it when a page finishes and shows it
 * again when a link is followed. Any page start whose URL contains ".apk" is also handed to the
 * system as a view intent.
 */
package com.brasavel.capsule.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brasavel.capsule.R;
import com.brasavel.capsule.base.BaseActivity;
import com.brasavel.zxing.CaptureActivity;
import com.brasavel.zxing.ZxingConfig;

public class PrivacyPolicyActivity extends BaseActivity {
	@ViewInject(R.id.button_tr)
	private RadioButton mButtonTr;
	@ViewInject(R.id.button_en)
	private RadioButton mButtonEn;
	@ViewInject(R.id.webview)
	private WebView mWebview;
	@ViewInject(R.id.progressbar)
	private ProgressBar mPb;
	@ViewInject(R.id.button_disagree)
	private TextView mTextViewNo;
	@ViewInject(R.id.button_agree)
	private TextView mTextViewYes;
	private String url = "";
	/**
	 * Matched as a substring anywhere in each page-start URL, not only as a suffix.
	 */
	private String apkTag = ".apk";

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// 加载web页面布局
		setContentView(R.layout.privacy_policy_webview, R.string.app_name, true);
		// Injection must run before the label setters and initView, since until then every
		// @ViewInject field is null.
		ViewUtils.inject(this);
		// Turkish labels by default, matching the Turkish page that initView loads and the Turkish
		// button it checks.
		mTextViewYes.setText("Okudum. Kabul ediyorum");
		mTextViewNo.setText("Kabul Etmiyorum");
		initView();
	}

	/**
	 * 页面内容初始化
	 */
	private void initView() {
		mWebview.setBackgroundColor(Color.TRANSPARENT);
		mWebview.setBackgroundResource(R.drawable.privacy_policy_backgruoud);
		WebSettings webSettings = mWebview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);
		webSettings.setPluginState(WebSettings.PluginState.ON);
		webSettings.setTextSize(WebSettings.TextSize.NORMAL);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		// Shown before the first load, and hidden again by onPageFinished or by a progress value
		// of 100.
		mPb.setVisibility(View.VISIBLE);
		mPb.setMax(100);
		mWebview.loadUrl("file:///android_asset/WikyTR.html");
		// With a WebViewClient set, followed links load inside this WebView, because
		// shouldOverrideUrlLoading returns the base result of false.
		mWebview.setWebViewClient(new myWebViewClient());
		mWebview.setWebChromeClient(new myWebChromeClient());
		mButtonTr.setChecked(true);

	}

	/**
	 * Each language case sets both radio buttons and swaps their backgrounds, so the pair stays
	 * exclusive even though each is handled as its own click target.
	 */
	@OnClick({ R.id.button_agree, R.id.button_disagree, R.id.button_tr, R.id.button_en })
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.button_tr:
			mWebview.loadUrl("file:///android_asset/WikyTR.html");
			mTextViewYes.setText("Okudum. Kabul ediyorum");
			mTextViewNo.setText("Kabul Etmiyorum");
			mButtonEn.setChecked(false);
			mButtonTr.setChecked(true);
			mButtonEn.setBackgroundResource(R.drawable.police_backgroud_right_withe);
			mButtonTr.setBackgroundResource(R.drawable.police_backgroud_blue);
			break;
		case R.id.button_en:
			mWebview.loadUrl("file:///android_asset/WikyEN.html");
			mTextViewYes.setText("I read.I accept");
			mTextViewNo.setText("I don't accept");
			mButtonEn.setChecked(true);
			mButtonTr.setChecked(false);
			mButtonEn.setBackgroundResource(R.drawable.policy_bg_blue);
			mButtonTr.setBackgroundResource(R.drawable.policy_bg_white);
			break;
		case R.id.button_agree:
			// This screen is not finished here, so Back from the scanner returns to the policy.
			Intent intent1 = new Intent(PrivacyPolicyActivity.this, CaptureActivity.class);
			ZxingConfig config = new ZxingConfig();
			config.setPlayBeep(true);
			config.setShake(true);
			// Limits the scanner to QR decoding and keeps the framed, non-full-screen scan area.
			config.setDecodeBarCode(false);
			config.setReactColor(R.color.white);
			config.setFrameLineColor(R.color.white);
			config.setFullScreenScan(false);
			intent1.putExtra(CaptureActivity.EXTRA_CONFIG, config);
			startActivity(intent1);
			break;
		case R.id.button_disagree:
			// Avoids calling finish again while the activity is already closing.
			if (!isFinishing()) {
				finish();
			}
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private class myWebViewClient extends WebViewClient {

		/**
		 * 页面加载完成时回调
		 */
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// The bar may already be hidden by onProgressChanged reaching 100.
			if (mPb.getVisibility() == View.VISIBLE) {
				mPb.setVisibility(View.GONE);
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// Starting the viewer does not cancel the load, so the WebView still goes on with the
			// same URL.
			if (url.contains(apkTag)) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				Uri content_url = Uri.parse(url);
				intent.setData(content_url);
				startActivity(intent);
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Re-shows the bar for the new navigation before the WebView loads it.
			mPb.setVisibility(View.VISIBLE);
			mPb.setMax(100);
			return super.shouldOverrideUrlLoading(view, url);
		}

	}

	private class myWebChromeClient extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// Values run 0 to 100 to match setMax(100); for example 40 shows the bar at 40 percent
			// and 100 hides it.
			mPb.setProgress(newProgress);
			if (newProgress == 100) {
				mPb.setVisibility(View.GONE);
			} else {
				mPb.setVisibility(View.VISIBLE);
			}
			mPb.postInvalidate();
			super.onProgressChanged(view, newProgress);
		}
	}

}
