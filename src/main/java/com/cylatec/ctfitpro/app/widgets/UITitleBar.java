/*
 * Builds a custom title bar from an inflated layout that holds five text views: left, left-center,
 * main, right and right-center. The two-argument constructor inflates the layout and takes a
 * background from the theme's primary color when none is set. It then reads styleable attributes
 * for the texts, the drawables and a style number. The style number is a sum of the position
 * constants and decides which text views are shown; the visibility setters make each shown view
 * clickable and each hidden one unclickable. A click on any of the five views becomes a position
 * constant that is passed to one optional delegate, and the bar can grow by the status bar height
 * so its content sits below it.
 */
package com.cylatec.ctfitpro.app.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.core.content.ContextCompat;

import app.ralnovan.assistant.utils.StatusBarUtils;

import com.cylatec.ctfitpro.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class UITitleBar extends FrameLayout implements View.OnClickListener {

    private static final String TAG = UITitleBar.class.getSimpleName();

    /**
     * Position constants that are added together to form a style; for example, 1 + 2 = 3 shows the
     * main and left titles. The same values are what onClick reports to the delegate.
     */
    public static final int UITitleBarStyleMainTitle = 1;    //主标题
    public static final int UITitleBarStyleLeftTitle = 2;   //左标题
    public static final int UITitleBarStyleRightTitle = 4;  //右标题
    /**
     * The two center values are only reported by onClick; the style switch never adds them and
     * shows the center views only under style 31.
     */
    public static final int UITitleBarStyleLeftCenterTitle = 8; //左居中标题
    public static final int UITitleBarStyleRightCenterTitle = 22; //右居中标题

    @Retention(RetentionPolicy.SOURCE)
    public @interface UITitleBarStyle {
    }

    /**
     * Last style passed to onTitleBarStyleChanged. It starts at 1, but the views keep their layout
     * visibility until a style is applied.
     */
    private int titleBarStyle = UITitleBarStyleMainTitle;

    private int mDefaultHeight = 0;

    private LinearLayout mContentLayout;
    private TextView leftTitleTextView;
    private TextView leftCenterTitleTextView;
    private TextView mainTitleTextView;
    private TextView rightTitleTextView;
    private TextView rightCenterTitleTextView;

    private Context mContext;

    public UITitleBar(Context context) {
        super(context);
    }

    /**
     * Order matters here: onViewCreated must run first, because every setter below writes to the
     * text views it looks up.
     */
    public UITitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        onViewCreated();
        // Fallback background used when the theme lookup below yields nothing.
        int defaultColor = ContextCompat.getColor(getContext(), R.color.color_line_back);

        //1.get default theme color from theme.
        //this did`t support below android 5.0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int colorPrimaryId = android.R.attr.colorPrimary;
            // Only one attribute is requested, so index 0 is colorPrimary. getIndexCount counts it
            // only when the theme defines it, and then its color replaces the fallback.
            TypedArray typedAarray = context.obtainStyledAttributes(new int[]{colorPrimaryId});
            if (typedAarray != null) {
                int indexCount = typedAarray.getIndexCount();
                for (int i = 0; i < indexCount; i++) {
                    int attr = typedAarray.getIndex(i);
                    if (attr == 0) {
                        defaultColor = typedAarray.getColor(attr, defaultColor);
                    }
                }
                typedAarray.recycle();
            }
        }
        // A background given in the XML wins; the theme or fallback color is applied only when no
        // background is set.
        if (getBackground() == null) {
            setBackgroundColor(defaultColor);
        }

        //2.custom `xml` attr.
        CharSequence mainTitle = "Title";
        // Placeholder texts that stay in place when the XML gives no value for a title.
        CharSequence leftTitle = "LeftTitle";
        CharSequence rightTitle = "RightTitle";
        CharSequence leftCenterTitle = "LeftCenterTitle";
        CharSequence rightCenterTitle = "RightCenterTitle";
        // This local shadows the field. Here 0 means no style attribute was given; a given style
        // is read with 1 as its default.
        int titleBarStyle = 0;
        Drawable leftTitleDrawable = null;
        Drawable rightTitleDrawable = null;
        // Each case number is a position in the UITitleBar styleable array, as the case comments
        // state. Only attributes present in the XML are visited by the loop.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.UITitleBar);
        if (typedArray != null) {
            int indexCount = typedArray.getIndexCount();
            for (int i = 0; i < indexCount; i++) {
                int attr = typedArray.getIndex(i);
                // indices into the UITitleBar styleable
                switch (attr) {
                    case 7: // title style
                        titleBarStyle = typedArray.getInt(attr, 1);
                        break;
                    case 2: // left title text
                        leftTitle = typedArray.getText(attr);
                        break;
                    case 0: // left center title text
                        leftCenterTitle = typedArray.getText(attr);
                        break;
                    case 6: // right title text
                        rightTitle = typedArray.getText(attr);
                        break;
                    case 4: // right center title text
                        rightCenterTitle = typedArray.getText(attr);
                        break;
                    case 3: // main title text
                        mainTitle = typedArray.getText(attr);
                        break;
                    case 1: // left title drawable
                        leftTitleDrawable = typedArray.getDrawable(attr);
                        break;
                    case 5: // right title drawable
                        rightTitleDrawable = typedArray.getDrawable(attr);
                        break;
                }
            }
            typedArray.recycle();
        }

        // With no style attribute, no visibility change is made, so every title keeps the
        // visibility set by the inflated layout.
        if (titleBarStyle != 0) {
            onTitleBarStyleChanged(titleBarStyle);
        }

        // Each text setter ignores null, so a title whose attribute yields null keeps its
        // placeholder text.
        setMainTitleText(mainTitle);
        setLeftTitleText(leftTitle);
        setLeftCenterTitleText(leftCenterTitle);
        // A null left drawable clears any start drawable set in the layout, while a null right
        // drawable is ignored by its setter.
        setLeftTitleDrawable(leftTitleDrawable);
        setRightTitleText(rightTitle);
        setRightCenterTitleText(rightCenterTitle);
        setRightTitleDrawable(rightTitleDrawable);
    }

    public UITitleBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /// <summary>
    /// 创建视图
    /// </summary>
    protected void onViewCreated() {
        // Inflates with this view as the parent, so the layout's children attach directly to the
        // bar and the lookups below search them.
        inflate(getContext(), R.layout.widget_uititlebar, this);
        mContentLayout = findViewById(R.id.widget_uititlebar_contentLayout);
        leftTitleTextView = findViewById(R.id.widget_uititlebar_leftTextView);
        leftCenterTitleTextView = findViewById(R.id.widget_uititlebar_leftCenterTextView);
        mainTitleTextView = findViewById(R.id.widget_uititlebar_titleTextView);
        rightTitleTextView = findViewById(R.id.widget_uititlebar_rightTextView);
        rightCenterTitleTextView = findViewById(R.id.widget_uititlebar_rightCenterTextView);
        // All five views share this view as their listener; onClick tells them apart by id.
        leftTitleTextView.setOnClickListener(this);
        leftCenterTitleTextView.setOnClickListener(this);
        mainTitleTextView.setOnClickListener(this);
        rightTitleTextView.setOnClickListener(this);
        rightCenterTitleTextView.setOnClickListener(this);

        // The cast assumes the content layout is a direct child of this FrameLayout. Forcing its
        // height to MATCH_PARENT lets it fill whatever height the bar has left after its padding.
        FrameLayout.LayoutParams layoutParams =
                (FrameLayout.LayoutParams) mContentLayout.getLayoutParams();
        layoutParams.height = LayoutParams.MATCH_PARENT;
        mContentLayout.setLayoutParams(layoutParams);
    }

    public int getTitleBarStyle() {
        return titleBarStyle;
    }

    /**
     * Public entry that applies the same visibility update as the style attribute in the
     * constructor.
     */
    public void setTitleBarStyle(int style) {
        onTitleBarStyleChanged(style);
    }

    /**
     * Stores the style and sets visibility for the matching case; a value with no case, such as 8,
     * is stored but changes nothing. Cases 1, 2, 4, 5 and 6 leave the two center views as they
     * were, 3 and 7 hide them, and 31 shows all five. Example: 7 = 1 + 2 + 4 shows left, main and
     * right and hides both center views.
     */
    private void onTitleBarStyleChanged(int titleBarStyle) {
        this.titleBarStyle = titleBarStyle;
        switch (titleBarStyle) {
            case UITitleBarStyleMainTitle:
                //顶部标题栏，居中显示
                setLeftTitleVisibility(View.GONE);
                setMainTitleVisibility(View.VISIBLE);
                setRightTitleVisibility(View.GONE);
                break;
            case UITitleBarStyleLeftTitle:
                //左边标题栏
                setLeftTitleVisibility(View.VISIBLE);
                setMainTitleVisibility(View.GONE);
                setRightTitleVisibility(View.GONE);
                break;
            case UITitleBarStyleRightTitle:
                //右边标题栏
                setLeftTitleVisibility(View.GONE);
                setMainTitleVisibility(View.GONE);
                setRightTitleVisibility(View.VISIBLE);
                break;
            case UITitleBarStyleMainTitle + UITitleBarStyleLeftTitle:
                //顶部标题栏+左边标题栏
                setLeftTitleVisibility(View.VISIBLE);
                setMainTitleVisibility(View.VISIBLE);
                setRightTitleVisibility(View.GONE);
                setLeftCenterTitleVisibility(View.GONE);
                setRightCenterTitleVisibility(View.GONE);
                break;
            case UITitleBarStyleMainTitle + UITitleBarStyleRightTitle:
                //顶部标题栏+右边标题栏
                setLeftTitleVisibility(View.GONE);
                setMainTitleVisibility(View.VISIBLE);
                setRightTitleVisibility(View.VISIBLE);
                break;
            case UITitleBarStyleLeftTitle + UITitleBarStyleRightTitle:
                //左边+右边标题栏
                setLeftTitleVisibility(View.VISIBLE);
                setMainTitleVisibility(View.GONE);
                setRightTitleVisibility(View.VISIBLE);
                break;
            case UITitleBarStyleLeftTitle + UITitleBarStyleMainTitle + UITitleBarStyleRightTitle:
                //左边+顶部+右边标题栏
                setLeftTitleVisibility(View.VISIBLE);
                setLeftCenterTitleVisibility(View.GONE);
                setMainTitleVisibility(View.VISIBLE);
                setRightTitleVisibility(View.VISIBLE);
                setRightCenterTitleVisibility(View.GONE);
                break;
            case 31:
                //全开标题栏
                setLeftTitleVisibility(View.VISIBLE);
                setLeftCenterTitleVisibility(View.VISIBLE);
                setMainTitleVisibility(View.VISIBLE);
                setRightTitleVisibility(View.VISIBLE);
                setRightCenterTitleVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Ties clickability to visibility: only a VISIBLE view is clickable, and INVISIBLE or GONE
     * titles are made unclickable.
     */
    private void updateViewClickable(TextView textView) {
        if (textView != null) {
            if (textView.getVisibility() == View.VISIBLE) {
                textView.setClickable(true);
            } else {
                textView.setClickable(false);
            }
        }
    }

    /// <summary>
    /// 主标题
    /// </summary>
    public TextView getMainTitleTextView() {
        // Exposes the view itself, so callers can change more than these setters cover.
        return mainTitleTextView;
    }

    /**
     * 设置主标题
     */
    public void setMainTitleText(CharSequence charSequence) {
        // Null keeps the current text rather than clearing it.
        if (charSequence != null) {
            mainTitleTextView.setText(charSequence);
        }
    }

    /**
     * 设置主标题颜色
     */
    public void setMainTitleTextColor(@ColorInt int textColor) {
        // Unlike the visibility setters, the color and some text setters do not check the view for
        // null, so they rely on onViewCreated having run.
        mainTitleTextView.setTextColor(textColor);
    }

    public void setMainTitleVisibility(int visibility) {
        if (mainTitleTextView != null) {
            mainTitleTextView.setVisibility(visibility);
            updateViewClickable(mainTitleTextView);
        }
    }

    /// <summary>
    /// 左标题
    /// </summary>
    public void setLeftTitleText(CharSequence charSequence) {
        if (charSequence != null) {
            if (leftTitleTextView != null) {
                leftTitleTextView.setText(charSequence);
            }
        }
    }

    /**
     * 设置左标题颜色
     */
    public void setLeftTitleTextColor(@ColorInt int textColor) {
        leftTitleTextView.setTextColor(textColor);
    }

    /// <summary>
    /// 左中央标题
    /// </summary>
    public TextView getLeftCenterTitleTextView() {
        return leftCenterTitleTextView;
    }

    public void setLeftCenterTitleText(CharSequence charSequence) {
        if (charSequence != null) {
            if (leftCenterTitleTextView != null) {
                leftCenterTitleTextView.setText(charSequence);
            }
        }
    }

    public void setLeftCenterTitleColor(@ColorInt int textColor) {
        leftCenterTitleTextView.setTextColor(textColor);
    }

    public void setLeftCenterTitleVisibility(int visibility) {
        if (leftCenterTitleTextView != null) {
            leftCenterTitleTextView.setVisibility(visibility);
            updateViewClickable(leftCenterTitleTextView);
        }
    }

    /**
     * set LeftTitle Drawable
     */
    public void setLeftTitleDrawable(int leftTitleImage) {
        // Resolves the resource id through ContextCompat with the context's theme and hands the
        // result to the Drawable overload.
        setLeftTitleDrawable(ContextCompat.getDrawable(getContext(), leftTitleImage));
    }

    /**
     * set LeftTitle Drawable
     */
    public void setLeftTitleDrawable(Drawable drawable) {
        if (leftTitleTextView != null) {
            // Places the drawable on the start side (left in left-to-right layouts) at its own
            // size; null removes it.
            leftTitleTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null);
        }
    }

    /**
     * Show or Hide LeftTitle
     */
    public void setLeftTitleVisibility(int visibility) {
        if (leftTitleTextView != null) {
            leftTitleTextView.setVisibility(visibility);
            updateViewClickable(leftTitleTextView);
        }
    }

    /// <summary>
    /// 右标题
    /// </summary>
    public TextView getRightTitleTextView() {
        return rightTitleTextView;
    }

    /**
     * 设置右标题
     */
    public void setRightTitleText(CharSequence charSequence) {
        if (charSequence != null) {
            rightTitleTextView.setText(charSequence);
        }
    }

    public void setRightTitleTextColor(@ColorInt int textColor) {
        rightTitleTextView.setTextColor(textColor);
    }

    /**
     * 设置右边居中标题
     */
    public void setRightCenterTitleText(CharSequence charSequence) {
        if (charSequence != null) {
            rightCenterTitleTextView.setText(charSequence);
        }
    }

    public TextView getRightCenterTitleTextView() {
        return rightCenterTitleTextView;
    }

    public void setRightCenterTitleTextColor(@ColorInt int textColor) {
        rightCenterTitleTextView.setTextColor(textColor);
    }

    public void setRightCenterTitleVisibility(int visibility) {
        if (rightCenterTitleTextView != null) {
            rightCenterTitleTextView.setVisibility(visibility);
            updateViewClickable(rightCenterTitleTextView);
        }
    }

    /**
     * set RightTitle Drawable
     */
    @SuppressWarnings("deprecation")
    public void setRightTitleDrawable(int drawableId) {
        // On API 21 and above, the drawable is resolved with the context theme so that theme
        // attributes inside it apply; older versions use the call without a theme.
        Drawable drawble = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ?
                getResources().getDrawable(drawableId, getContext().getTheme()) :
                getResources().getDrawable(drawableId);
        setRightTitleDrawable(drawble);
    }

    public void setRightTitleDrawable(Drawable drawable) {
        // Null is ignored, so this setter cannot remove an existing end drawable.
        if (drawable != null) {
            if (rightTitleTextView != null) {
                // Places the drawable on the end side at its intrinsic size and sets the start,
                // top and bottom slots of the right title to null.
                rightTitleTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawable, null);
            }
        }
    }

    /**
     * set RightTitle Background
     */
    public void setRightTitleBackground(Drawable drawable) {
        if (drawable != null) {
            if (rightTitleTextView != null) {
                rightTitleTextView.setBackground(drawable);
            }
        }
    }

    public void setRightTitleVisibility(int visibility) {
        if (rightTitleTextView != null) {
            rightTitleTextView.setVisibility(visibility);
            updateViewClickable(rightTitleTextView);
        }
    }

    /// <summary>
    /// 委托
    /// </summary>
    public static interface ITitleBarDelegate {
        /**
         * Receives the clicked view and that title's position constant, not the bar's current
         * style.
         */
        void didClickedTitle(View view, @UITitleBarStyle int titleBarStyle);
    }

    /**
     * Only one delegate is held; setting another replaces it, and setting null stops callbacks.
     */
    private ITitleBarDelegate titleBarDelegate;

    public void setTitleBarDelegate(ITitleBarDelegate delegate) {
        this.titleBarDelegate = delegate;
    }

    @Override
    public void onClick(View v) {
        // Stays 0 for any id not listed below, and then no callback is made. For example, tapping
        // the right-center view reports 22.
        @UITitleBarStyle int titleBarClickStyle = 0;
        switch (v.getId()) {
            case R.id.widget_uititlebar_titleTextView:
                titleBarClickStyle = UITitleBarStyleMainTitle;
                break;
            case R.id.widget_uititlebar_leftTextView:
                titleBarClickStyle = UITitleBarStyleLeftTitle;
                break;
            case R.id.widget_uititlebar_leftCenterTextView:
                titleBarClickStyle = UITitleBarStyleLeftCenterTitle;
                break;
            case R.id.widget_uititlebar_rightTextView:
                titleBarClickStyle = UITitleBarStyleRightTitle;
                break;
            case R.id.widget_uititlebar_rightCenterTextView:
                titleBarClickStyle = UITitleBarStyleRightCenterTitle;
                break;
        }

        if (titleBarDelegate != null && titleBarClickStyle != 0) {
            titleBarDelegate.didClickedTitle(v, titleBarClickStyle);
        }
    }

    /// <summary>
    /// 设置状态栏
    /// </summary>
    public void setFillStatusBar(boolean fill) {
        if (fill) {
            // Example: with a 48 px minimum height and a 24 px status bar, the bar gets a 72 px
            // minimum and 24 px top padding. Each call with true adds the height to the minimum
            // again, while the padding is set rather than added.
            int statusBarHeight = StatusBarUtils.getStatusBarHeight(getContext());
            setMinimumHeight(getMinimumHeight() + statusBarHeight);
            setPaddingTop(statusBarHeight);
        } else {
            // Turning fill off keeps the current laid-out height as the minimum; before the first
            // layout, getHeight returns 0.
            setMinimumHeight(getHeight());
            setPaddingTop(0);
        }
        // Requests a new measure pass so the changed minimum height and padding take effect.
        requestLayout();
    }

    /// <summary>
    /// 设置paddingTop
    /// </summary>
    public void setPaddingTop(int paddingTop) {
        // Keeps the left, right and bottom padding as they are.
        setPadding(getPaddingLeft(), paddingTop, getPaddingRight(), getPaddingBottom());
    }
}
