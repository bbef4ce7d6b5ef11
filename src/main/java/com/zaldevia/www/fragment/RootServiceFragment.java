/*
 * Shows a web page inside the service tab. Once the host activity exists, the fragment sets the
 * navigation title on its own inflated view, configures a WebView and loads Url.getAbout(). Each
 * page load is bracketed by a progress dialog. Links containing "tel:" become direct phone calls
 * instead of being loaded.
 */
package com.zaldevia.www.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zenvalor.stat.ZhugeSDK;
import com.geekbean.android.utils.GB_ToolUtils;
import com.zaldevia.www.R;
import com.zaldevia.www.global.Nav;
import com.zaldevia.www.global.Url;

public class RootServiceFragment extends BaseRootFragment {

    private WebView webView;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs here rather than in onCreateView so that pView already exists when initFrame reads
        // it.
        initFrame();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is inflated without a parent, so the root's layout_* attributes are ignored. It
        // is kept in the inherited pView because Nav.setTitle(String, BaseRootFragment) looks up
        // the title there.
        pView = inflater.inflate(R.layout.fragment_service, null);
        return pView;
    }

    private void initFrame(){
        Nav.setTitle(getString(R.string.f_service_title_text), this);

        webView = (WebView) pView.findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // Scale 1 together with the wide viewport lets the page be zoomed out to fit the screen
        // width.
        webView.setInitialScale(1);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean result = false;
                // Returning true stops the WebView from loading the tel link itself; every other
                // URL returns false and loads in place. ACTION_CALL dials at once and needs the
                // CALL_PHONE permission.
                if(url.contains("tel:")){
                    ZhugeSDK.onEvent(getActivity(), "点击客服电话按钮", null);
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(url));
                    startActivity(intent);
                    result = true;
                }
                return result;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The dialog is shown on every page start, including redirects, and is dismissed
                // in onPageFinished.
                GB_ToolUtils.showProgressDialog(null, "正在载入",getActivity());
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                GB_ToolUtils.dismissProgressDialog();
                super.onPageFinished(view, url);
            }
        });
        webView.loadUrl(Url.getAbout());
    }

}
