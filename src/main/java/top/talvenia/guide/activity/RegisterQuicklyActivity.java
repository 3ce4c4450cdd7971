/*
 * Runs the guide registration flow as a web page. The layout holds one WebView, and initView
 * enables JavaScript, sets GBK as the default text encoding and loads the fixed registration URL
 * into it.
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

/**
 * 注册
 */
public class RegisterQuicklyActivity extends BaseActivity{

    private WebView webView;
    private String url = "https://www.tourguide.example/register/h5/step1.cgi";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_guide_apply_web);
        super.onCreate(savedInstanceState);

        //设置标题
        tv_title.setText("导游注册");
    }

    @Override
    protected void findViewById() {
        webView = (WebView) findViewById(R.id.webView);
    }

    @Override
    protected void initView() {

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultTextEncodingName("GBK");
        // With a plain WebViewClient set, links followed inside the page load in this WebView
        // instead of being handed to another app.
        webView.setWebViewClient(new WebViewClient());
        // A WebChromeClient is needed for the page's JavaScript alert() dialogs to appear at all;
        // onJsAlert just defers to the default handling.
        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public boolean onJsAlert(WebView view, String url, String message,
                                     JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }

        });

        webView.loadUrl(url);
    }
}
