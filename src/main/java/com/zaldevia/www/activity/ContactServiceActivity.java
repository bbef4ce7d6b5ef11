/*
 * Shows a web page in a WebView under a title bar, loading Url.getAbout() each time the screen
 * starts. Links containing tel: become a direct phone call intent and are logged as an analytics
 * event, while other links load in the WebView itself.
 */
package com.zaldevia.www.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.zenvalor.stat.ZhugeSDK;
import com.geekbean.android.utils.GB_ToolUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zaldevia.www.R;
import com.zaldevia.www.global.Url;

/**
 * 联系客服
 */
@ContentView(R.layout.activity_contact_service)
public class ContactServiceActivity extends FragmentActivity{
    @ViewInject(R.id.title)
    TextView title;
    @ViewInject(R.id.webView)
    WebView webView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 让所有的控件反射
        ViewUtils.inject(this);

        title.setText(getString(R.string.contact_service));
    }

    @OnClick(R.id.title_back)
    public void clickBack(View v){
        finish();
    }

    /**
     * Setup runs in onStart rather than onCreate, so the page is configured and reloaded every
     * time the screen comes back into view.
     */
    @Override
    protected void onStart() {
        super.onStart();
        initWebView();
    }

    private void initWebView() {
        webView.getSettings().setJavaScriptEnabled(true);
        // Scale 1 and the wide viewport set how the page first fits the screen, with the zoom
        // controls kept hidden.
        webView.setInitialScale(1);
		webView.getSettings().setBuiltInZoomControls(false);
		webView.getSettings().setUseWideViewPort(true);

        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Uses contains rather than startsWith, so any URL with tel: anywhere in it is
                // dialled; ACTION_CALL dials straight away and needs the call permission, and
                // returning true stops the WebView loading it.
                if (url.contains("tel:")) {
                    ZhugeSDK.onEvent(ContactServiceActivity.this, "点击客服电话按钮", null);
                    Intent intent = new Intent(Intent.ACTION_CALL,
                            Uri.parse(url));
                    startActivity(intent);
                    return true;
                }
                // False lets the WebView load every other link itself.
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Closes any progress dialog held by GB_ToolUtils once the page has loaded.
                GB_ToolUtils.dismissProgressDialog();
                super.onPageFinished(view, url);
            }
        });
        webView.loadUrl(Url.getAbout());
    }

}
