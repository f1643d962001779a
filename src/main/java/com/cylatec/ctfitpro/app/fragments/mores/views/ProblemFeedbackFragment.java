/*
 * Collects a problem description and a contact email, validates both, and sends them by mail
 * together with the app version code and phone details, then leaves the screen. onCreate obtains
 * the input method manager that the touch listeners installed by UpdateUI use to hide the keyboard
 * on taps outside text fields. The email field shows an error style after a failed submit, and its
 * text watcher restores the normal style on the next edit.
 */
package com.cylatec.ctfitpro.app.fragments.mores.views;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import app.ralnovan.assistant.widget.NavigationBar;

import com.cylatec.ctfitpro.R;
import com.cylatec.ctfitpro.app.fragments.BaseFragment;
import com.cylatec.ctfitpro.app.fragments.mores.data.SendMailUtil;
import com.cylatec.ctfitpro.app.util.SystemUtils;

import java.util.regex.Pattern;

public class ProblemFeedbackFragment extends BaseFragment {

    private EditText mEtProplom = null;
    private EditText mEtMail = null;
    private LinearLayout layout = null;
    private InputMethodManager inputMethodManager = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Obtained in onCreate so it is set before onViewCreated installs the touch listeners that
        // call it.
        inputMethodManager = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_problem_feedback;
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
    protected void onNavigationBarCreated( NavigationBar bar) {
        super.onNavigationBarCreated(bar);
        bar.setTitle(R.string.setting_proplem_feedback_title);
        bar.setFillStatusBar(true);
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();

        mEtProplom = (EditText) findViewById(R.id.et_problem_describe);
        mEtMail = (EditText) findViewById(R.id.et_linkman_mail);

        layout = (LinearLayout) findViewById(R.id.layout_proplem_feedback);

        final String phoneSystemVersion = SystemUtils.getSystemVersion();
        final String phoneSystemModel = SystemUtils.getSystemModel();
        final String phoneSystemLanguage = SystemUtils.getSystemLanguage();
        final String deviceBrand = SystemUtils.getDeviceBrand();
        // Stays 0 if the package lookup fails, and 0 is then reported in the mail.
        int versionCode = 0;
        try {
            versionCode = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        mEtMail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged( CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged( CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged( Editable editable) {
                // Any edit restores the textview_border background and lightGray hint, undoing the
                // error style set by a failed submit.
                mEtMail.setBackground(getResources().getDrawable(R.drawable.textview_border));
                mEtMail.setHint(R.string.setting_mail_address);
                mEtMail.setHintTextColor(getResources().getColor(R.color.lightGray));

            }
        });

        // Walks the whole feedback layout once so every non-text view hides the keyboard on touch.
        UpdateUI(layout);

        // Copied into an effectively final local so the click listener can capture it.
        final int finalVersionCode = versionCode;

        findViewById(R.id.button_problem_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

               // The description needs at least 7 characters: "crashes" (7) passes, while "crash"
               // (5) shows the toast and stops.
               if (TextUtils.isEmpty(mEtProplom.getText().toString()) || mEtProplom.getText().toString().length() <= 6) {
                    Toast.makeText(mActivity, getString(R.string.setting_proplem_discrible), Toast.LENGTH_SHORT).show();
                    return;
                }

               String RegEx = "\\w[-\\w.+]*@([A-Za-z0-9][-A-Za-z0-9]+\\.)+[A-Za-z]{2,14}";

               Pattern pattern = Pattern.compile(RegEx);
               String mMail = mEtMail.getText().toString();
               // An invalid address gets the textview_border_null background and
               // color_progressBar_ridding hint color and nothing is sent; the text watcher clears
               // this on the next edit.
               if (!pattern.matcher(mMail).matches() || TextUtils.isEmpty(mMail)) {
                   mEtMail.setBackground(getResources().getDrawable(R.drawable.textview_border_null));
                   mEtMail.setHint(R.string.setting_mail_address);
                   mEtMail.setHintTextColor(getResources().getColor(R.color.color_progressBar_ridding));
                   return;
                }


                SendMailUtil.send(mEtProplom.getText().toString() + "\n邮箱地址: " + mMail + "\nAPP版本号：" +
                        finalVersionCode + "\n手机系统版本号: " + phoneSystemVersion +
                        "\n手机型号: " + phoneSystemModel + "\n手机系统语言: " + phoneSystemLanguage + "\n手机厂商: " + deviceBrand);

                // Leaves the screen as soon as SendMailUtil.send returns.
                gotoMain();

            }
        });
    }

    private void gotoMain() {

        // Pops from the enclosing navigation fragment when there is one; otherwise finishes.
        if (getNavigationFragment() != null) {
            getNavigationFragment().popFragment(true);
        } else {
            finish();
        }

    }

    /**
     * Recurses through the view tree: each view that is not an EditText gets a listener that hides
     * the keyboard, and each ViewGroup's children are visited in turn.
     */
    public void UpdateUI(View view) {
        if(!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch( View view, MotionEvent event) {
                    inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    // Returning false leaves the touch unconsumed, so the view's own handling
                    // still runs.
                    return false;
                }
            });
        }

        if(view instanceof  ViewGroup) {
            for (int i = 0; i < ((ViewGroup)view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                UpdateUI(innerView);
            }
        }

    }
}
