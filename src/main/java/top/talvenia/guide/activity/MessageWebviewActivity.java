/*
 * Shows one message's detail page from the url extra that MessageCenterActivity passes.
 */
package top.talvenia.guide.activity;

import android.os.Bundle;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import top.talvenia.guide.R;
import top.talvenia.guide.base.BaseActivity;

public class MessageWebviewActivity extends BaseActivity {
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_message_webview);
		super.onCreate(savedInstanceState);
		tv_title.setText("消息详情");
	}
	
	@Override
	protected void findViewById() {
		webView = (WebView) findViewById(R.id.webView);
	}

	@Override
	protected void initView() {
		// getExtras is read without a check, so this screen must be started with a bundle that
		// carries url.
		String url = getIntent().getExtras().getString("url");
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDefaultTextEncodingName("GBK");
		// Setting a WebViewClient keeps link navigation inside this WebView instead of handing it
		// to a browser; the chrome client's alert override only defers to the default handling.
		webView.setWebViewClient(new WebViewClient());
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}

		});
		webView.loadUrl(url);

	}
}
