/*
 * Shows a bundled FAQ page in a WebView, choosing the HTML asset from the device's default
 * language. getAppLanHtml stores its choice in the static LanHtmlPath, and onViewCreated reads
 * that field rather than the return value. For that reason getAppLanHtml must run before loadUrl.
 * English is the fallback for any language without its own page, including the branches that
 * change nothing.
 */
package com.cylatec.ctfitpro.app.fragments.mores.views.supper;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import app.ralnovan.assistant.widget.NavigationBar;

import com.zaltator.protocol.manager.BHLanguageHelper;
import com.cylatec.ctfitpro.R;
import com.cylatec.ctfitpro.app.fragments.BaseFragment;

import java.util.Locale;

public class FAQFragment extends BaseFragment {

    private WebView mWebView;
    /**
     * This field is static, so every instance shares it. It holds the last path chosen by
     * getAppLanHtml.
     */
    private static String LanHtmlPath;

    public FAQFragment() {
        // Required empty public constructor
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mWebView = (WebView) findViewById(R.id.faq_webView);
        // The return value is discarded because the call writes LanHtmlPath as a side effect. It
        // must come before loadUrl or the previous value, possibly null, would be loaded.
        getAppLanHtml();
        mWebView.loadUrl(LanHtmlPath);

    }

    private static String getAppLanHtml() {
        // Only the language code is compared, never the country. For example, both zh_CN and zh_TW
        // give "zh" and get the Chinese page.
        String cesLanguage = Locale.getDefault().getLanguage();
        // The English path is set first so that every unmatched language keeps it. For example,
        // de_AT gives "de" and switches to faq_setting_de.html, while a language such as "nl" hits
        // no branch and stays English.
        LanHtmlPath = "file:///android_asset/faq_setting_en.html";
        if (cesLanguage.equals(Locale.CHINESE.getLanguage())) {
            LanHtmlPath = "file:///android_asset/faq_setting_zh.html";
        } else if (cesLanguage.equals(BHLanguageHelper.LOCALE_SPANISH.getLanguage())) {
            LanHtmlPath = "file:///android_asset/faq_setting_es.html";
        } else if (cesLanguage.equals(Locale.ITALIAN.getLanguage())) {
            LanHtmlPath = "file:///android_asset/faq_setting_it.html";
        } else if (cesLanguage.equals(Locale.FRENCH.getLanguage())) {
            LanHtmlPath = "file:///android_asset/faq_setting_fr.html";
        } else if (cesLanguage.equals(Locale.GERMAN.getLanguage())) {
            LanHtmlPath = "file:///android_asset/faq_setting_de.html";
        } else if (cesLanguage.equals(Locale.JAPANESE.getLanguage())) {
            LanHtmlPath = "file:///android_asset/faq_setting_jp.html";
        } else if (cesLanguage.equals(Locale.KOREAN.getLanguage())) {
            // no localized page, the English one is kept
        } else if (cesLanguage.equals(BHLanguageHelper.LOCALE_PORTUGUESE.getLanguage())) {
            LanHtmlPath = "file:///android_asset/faq_setting_pt.html";
        } else if (cesLanguage.equals(BHLanguageHelper.LOCALE_SWEDISH.getLanguage())) {
            // no localized page, the English one is kept
        } else if (cesLanguage.equals(BHLanguageHelper.LOCALE_RUSSIAN.getLanguage())) {
            // no localized page, the English one is kept
        } else if (cesLanguage.equals(BHLanguageHelper.LOCALE_TURKEY.getLanguage())) {
            // no localized page, the English one is kept
        } else if (cesLanguage.equals(BHLanguageHelper.LOCALE_THAI.getLanguage())) {
            // no localized page, the English one is kept
        } else if (cesLanguage.equals(BHLanguageHelper.LOCALE_VIETNAMESE.getLanguage())) {
            // no localized page, the English one is kept
        } else if (cesLanguage.equals(BHLanguageHelper.LOCALE_ARAB.getLanguage())) {
            // no localized page, the English one is kept
        }

        // This returns the same value that was just written to the static field.
        return LanHtmlPath;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.faqfragment_layout;
    }

    @Override
    protected boolean shouldCreateNavigationBar() {
        return true;
    }

    @Override
    public boolean shouldHideSupportNavigationBar() {
        return true;
    }

    @Override
    protected void onNavigationBarCreated(NavigationBar bar) {
        super.onNavigationBarCreated(bar);
        bar.setTitle(R.string.setting_faq);
        bar.setFillStatusBar(true);
    }
}
