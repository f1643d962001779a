/*
 * Shows the app's privacy policy from an HTML file bundled in the assets, choosing the file by
 * product flavor and loading it into a WebView once the view exists.
 */
package com.cylatec.ctfitpro.app.fragments.mores.views;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import app.ralnovan.assistant.widget.NavigationBar;

import com.cylatec.ctfitpro.R;
import com.cylatec.ctfitpro.app.fragments.BaseFragment;
import com.cylatec.ctfitpro.product.ProductConfig;

public class PrivacyFragment extends BaseFragment {

    private WebView mWebView;
    /**
     * Static and written only by getAppLanHtml; it holds nothing until that method runs.
     */
    private static String LanHtmlPath;


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_privacy_polciy;
    }

    @Override
    public void onViewCreated( View view,  Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mWebView = (WebView) findViewById(R.id.privacy_webView);
        // The return value is ignored; the call sets LanHtmlPath, which the next line loads, so it
        // must come first.
        getAppLanHtml();
        // 加载本地的html网页
        mWebView.loadUrl(LanHtmlPath);
    }

    @Override
    protected boolean shouldCreateNavigationBar() {
        return true;
    }

    @Override
    public boolean shouldHideSupportNavigationBar() {
        return true;
    }

    private static String getAppLanHtml() {

        // That flavor check picks the tinwoopro asset; any other flavor uses the ctfitpro asset.
        if (ProductConfig.isTinwooProFlavor()) {
            LanHtmlPath = "file:///android_asset/tinwoopro-privacy-policy.html";
        } else {
            LanHtmlPath = "file:///android_asset/ctfitpro-privacy-policy.html";
        }
        return LanHtmlPath;
    }

    @Override
    protected void onNavigationBarCreated( NavigationBar navigationBar) {
        super.onNavigationBarCreated(navigationBar);
        navigationBar.setTitle(R.string.settings_app_privacy_agreement);
        navigationBar.setFillStatusBar(true);
    }
}
