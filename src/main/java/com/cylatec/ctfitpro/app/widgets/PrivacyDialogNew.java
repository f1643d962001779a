/*
 * Asks for consent to the privacy terms. The link swaps the summary for a WebView loading a
 * bundled page; both buttons go through finish, which dismisses and then reports the choice to the
 * listener given at construction.
 */
package com.cylatec.ctfitpro.app.widgets;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.TextView;

import com.cylatec.ctfitpro.R;
import com.cylatec.ctfitpro.product.ProductConfig;

/**
 * First-start privacy dialog: a summary, a link that opens the full agreement (the asset page
 * PrivacyFragment shows) inside the dialog, and Agree / Disagree. It cannot be cancelled; the
 * listener gets the choice after the dialog is dismissed.
 */
public class PrivacyDialogNew extends Dialog {

    public interface OnPrivacyListener {
        void onPrivacyResult(boolean agree);
    }

    private final OnPrivacyListener mListener;

    public PrivacyDialogNew(Activity activity, OnPrivacyListener listener) {
        super(activity);
        mListener = listener;
        // Back does not close it, leaving the buttons to end it.
        setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.privacy_dialog);
        TextView linkView = findViewById(R.id.privacy_dialog_link);
        // The localised agreement name is wrapped in double angle brackets.
        linkView.setText("《" + getContext().getString(R.string.settings_app_privacy_agreement) + "》");
        linkView.setOnClickListener(v -> showAgreement());
        findViewById(R.id.privacy_dialog_agree).setOnClickListener(v -> finish(true));
        findViewById(R.id.privacy_dialog_disagree).setOnClickListener(v -> finish(false));
    }

    private void showAgreement() {
        WebView webView = findViewById(R.id.privacy_dialog_webView);
        // The page is chosen by product flavour; both are bundled in the app's assets.
        webView.loadUrl(ProductConfig.isTinwooProFlavor()
                ? "file:///android_asset/tinwoopro-privacy-policy.html"
                : "file:///android_asset/ctfitpro-privacy-policy.html");
        webView.setVisibility(View.VISIBLE);
        findViewById(R.id.privacy_dialog_summary_scroll).setVisibility(View.GONE);
        // The summary and link are hidden so the page takes their place and the link cannot be
        // tapped again.
        findViewById(R.id.privacy_dialog_link).setVisibility(View.GONE);
    }

    private void finish(boolean agree) {
        // Dismissed before the callback, so whatever the listener shows next does not sit under
        // this dialog.
        dismiss();
        mListener.onPrivacyResult(agree);
    }
}
