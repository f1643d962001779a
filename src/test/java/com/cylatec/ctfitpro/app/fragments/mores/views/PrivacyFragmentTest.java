/*
 * Opens More → About in a freshly started app, checks the version text, then follows the privacy
 * link and checks that the WebView loaded a page that really is packaged in the assets.
 */
package com.cylatec.ctfitpro.app.fragments.mores.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.TextView;

import com.cylatec.ctfitpro.R;
import com.cylatec.ctfitpro.app.AppHost;
import com.cylatec.ctfitpro.app.MainActivity;
import com.cylatec.ctfitpro.app.fragments.mores.MoreTabUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * More → About shows the app version as "name (code)"; its privacy link opens the policy page
 * bundled in the assets.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivacyFragmentTest {

    @Test
    public void aboutShowsVersionAndOpensPrivacyPage() throws Exception {
        MainActivity main = new AppHost("C0:11:22:33:44:55", "Z37_4455", true).startAsNewUser().get();
        MoreTabUser user = new MoreTabUser(main);
        user.tapRow(main.getText(R.string.about_title));
        TextView version = user.screen().findViewById(R.id.about_appversion);
        // versionName and versionCode of the manifest.
        assertEquals("Version 1.0.0.1 (8)", version.getText().toString());

        // The link text is the agreement title wrapped in 《 》 brackets, and tap matches the whole
        // text exactly, so the brackets must be included.
        user.tap("《" + main.getString(R.string.settings_app_privacy_agreement) + "》");
        assertTrue(user.top() instanceof PrivacyFragment);
        String url = shadowOf((WebView) user.screen().findViewById(R.id.privacy_webView)).getLastLoadedUrl();
        // Only the prefix and suffix are fixed, so the start of the file name may vary.
        assertTrue(url, url.startsWith("file:///android_asset/") && url.endsWith("-privacy-policy.html"));
        main.getAssets().open(url.substring("file:///android_asset/".length())).close();
    }
}
