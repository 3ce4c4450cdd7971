/*
 * Guide-application screen: initView configures the WebView and then loads the fixed form address
 * into it, and the web page does the rest.
 */
package top.talvenia.guide.activity;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import top.talvenia.guide.R;
import top.talvenia.guide.base.BaseActivity;

/**
 * 导游申请: the application form is a hosted web page, shown like the registration page.
 */
public class GuideApplyWeb extends BaseActivity {

    private WebView webView;
    private String url = "https://www.tourguide.example/apply/h5/step1.cgi";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_guide_apply_web);
        super.onCreate(savedInstanceState);

        tv_title.setText("导游申请");
    }

    @Override
    protected void findViewById() {
        webView = (WebView) findViewById(R.id.webView);
    }

    @Override
    protected void initView() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // GBK is the fallback encoding, used only for pages that do not declare their own charset.
        webSettings.setDefaultTextEncodingName("GBK");
        // Links stay inside this WebView.
        webView.setWebViewClient(new WebViewClient());

        // Loading comes after the settings and the client are set, so the first page already uses
        // them.
        webView.loadUrl(url);
    }
}
