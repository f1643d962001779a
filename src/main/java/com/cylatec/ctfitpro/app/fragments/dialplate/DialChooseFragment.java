package com.cylatec.ctfitpro.app.fragments.dialplate;

import com.cylatec.ctfitpro.R;
import com.cylatec.ctfitpro.app.fragments.BaseFragment;

/**
 * Custom watch face: the user chooses a digital or an analog face, then the picture for it on
 * CustomDialPlateFragment.
 */
public class DialChooseFragment extends BaseFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_dial_choose;
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();
        findViewById(R.id.dial_choose_digital).setOnClickListener(v -> showCustomDialPlate(0, R.string.dial_choose_digital));
        findViewById(R.id.dial_choose_analog).setOnClickListener(v -> showCustomDialPlate(1, R.string.dial_choose_analog));
    }

    /**
     * requestCode 0 is the digital face, 1 the analog one.
     */
    private void showCustomDialPlate(int requestCode, int titleRes) {
        CustomDialPlateFragment fragment = new CustomDialPlateFragment();
        fragment.requestCode = requestCode;
        fragment.titleText = getString(titleRes);
        requireNavigationFragment().pushFragment(fragment, true);
    }
}
