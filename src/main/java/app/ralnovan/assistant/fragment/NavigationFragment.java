package app.ralnovan.assistant.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;

import com.cylatec.ctfitpro.R;

/**
 * A stack of ASFragments in this fragment's child FragmentManager: the root is added without a
 * back-stack entry, every pushed fragment with one (named by its tag). Pops are handled from the
 * back-stack listener, so a plain popBackStack() on the child manager works too: the leaving
 * fragment gets onFinish, its presenter onFragmentResult and then the new top onViewAppeared.
 */
public class NavigationFragment extends Fragment implements FragmentManager.OnBackStackChangedListener {
    private static final String ROOT_TAG = "navigation_root";

    private final ArrayList<ASFragment> mStack = new ArrayList<>();
    private boolean mForceHideBottomBarWhenPushed;
    private String mBackStackName;

    public static NavigationFragment wrapWithRootFragment(ASFragment root) {
        NavigationFragment navigation = new NavigationFragment();
        navigation.mStack.add(root);
        return navigation;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentManager fm = getChildFragmentManager();
        fm.addOnBackStackChangedListener(this);
        if (savedInstanceState == null) {
            fm.beginTransaction().add(R.id.as_navigation_container, mStack.get(0), ROOT_TAG).commit();
        } else {
            mStack.clear();
            mStack.addAll(fragmentsInManager());
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FrameLayout frame = new FrameLayout(inflater.getContext());
        frame.setId(R.id.as_navigation_container);
        return frame;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getChildFragmentManager().removeOnBackStackChangedListener(this);
    }

    public void pushFragment(ASFragment fragment, boolean animated) {
        ASFragment top = getTopFragment();
        String tag = fragment.getClass().getName() + "@" + System.identityHashCode(fragment);
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        if (animated) {
            transaction.setCustomAnimations(android.R.anim.fade_in, 0, 0, android.R.anim.fade_out);
        }
        if (top != null) {
            if (top.isResumed() && !top.isHidden()) {
                top.onViewDisappeared();
            }
            transaction.hide(top);
        }
        transaction.add(R.id.as_navigation_container, fragment, tag).addToBackStack(tag).commit();
        fragment.mFinished = false;
        fragment.mResultCode = Activity.RESULT_CANCELED;
        fragment.mResultData = null;
        mStack.add(fragment);
        updateBottomBar();
    }

    public void popFragment(boolean animated) {
        if (mStack.size() > 1) {
            finish(getTopFragment());
            getChildFragmentManager().popBackStack();
        }
    }

    public void popToRoot(boolean animated) {
        if (mStack.size() > 1) {
            for (int i = mStack.size() - 1; i > 0; i--) {
                finish(mStack.get(i));
            }
            getChildFragmentManager().popBackStack(mStack.get(1).getTag(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    public ASFragment getTopFragment() {
        return mStack.isEmpty() ? null : mStack.get(mStack.size() - 1);
    }

    public ASFragment getRootFragment() {
        return mStack.isEmpty() ? null : mStack.get(0);
    }

    /**
     * Hides the TabActivity's tab bar while anything is pushed above the root.
     */
    public void setForceHideBottomBarWhenPushed(boolean hide) {
        mForceHideBottomBarWhenPushed = hide;
    }

    /**
     * This library has no swipe-back gesture, so the root never has one whatever the flag says.
     */
    public void setRootSwipeEnable(boolean enable) {
    }

    public String getBackStackName() {
        if (mBackStackName == null) {
            mBackStackName = "NavigationFragment@" + System.identityHashCode(this);
        }
        return mBackStackName;
    }

    /**
     * Back key: the top fragment may consume it, otherwise the top is popped. False at the root.
     */
    boolean handleBackPressed() {
        ASFragment top = getTopFragment();
        if (top != null && top.isAdded() && top.onBackPressed()) {
            return true;
        }
        if (mStack.size() > 1) {
            popFragment(true);
            return true;
        }
        return false;
    }

    @Override
    public void onBackStackChanged() {
        ArrayList<ASFragment> present = fragmentsInManager();
        boolean popped = false;
        for (int i = mStack.size() - 1; i > 0; i--) {
            ASFragment fragment = mStack.get(i);
            if (present.contains(fragment)) {
                continue;
            }
            mStack.remove(i);
            popped = true;
            finish(fragment);
            ASFragment presenter = fragment.mPresenter;
            fragment.mPresenter = null;
            if (presenter != null && mStack.contains(presenter)) {
                presenter.onFragmentResult(fragment.mRequestCode, fragment.mResultCode, fragment.mResultData);
            }
        }
        ASFragment top = getTopFragment();
        if (popped && top != null && top.isResumed()) {
            top.onViewAppeared();
        }
        updateBottomBar();
    }

    private static void finish(ASFragment fragment) {
        if (!fragment.mFinished) {
            fragment.mFinished = true;
            fragment.onFinish();
        }
    }

    private ArrayList<ASFragment> fragmentsInManager() {
        FragmentManager fm = getChildFragmentManager();
        ArrayList<ASFragment> fragments = new ArrayList<>();
        Fragment root = fm.findFragmentByTag(ROOT_TAG);
        if (root instanceof ASFragment) {
            fragments.add((ASFragment) root);
        } else if (!mStack.isEmpty()) {
            fragments.add(mStack.get(0));
        }
        for (int i = 0; i < fm.getBackStackEntryCount(); i++) {
            Fragment fragment = fm.findFragmentByTag(fm.getBackStackEntryAt(i).getName());
            if (fragment instanceof ASFragment) {
                fragments.add((ASFragment) fragment);
            }
        }
        return fragments;
    }

    private void updateBottomBar() {
        FragmentActivity activity = getActivity();
        if (!(activity instanceof TabActivity)) {
            return;
        }
        boolean hide = false;
        for (int i = 1; i < mStack.size(); i++) {
            hide |= mForceHideBottomBarWhenPushed || mStack.get(i).hidesBottomBarWhenPushed();
        }
        ((TabActivity) activity).setTabBarHidden(hide);
    }
}
