/*
 * A ViewGroup whose single direct child is mContentView, a RelativeLayout that fills the cell.
 * addView redirects every other child into it, whether added from code or from an inflated layout,
 * and layout params are generated as RelativeLayout ones to match. setup must run before any
 * layout is built, because it creates mContentView and colours the separator. Binding calls
 * setModel to fill the title, detail, accessory and pressed highlight, and the table calls
 * setChecked to show the check mark of selectable rows. The cell is sized to its content view, and
 * dispatchDraw paints the bottom separator over it.
 */
package app.ralnovan.assistant.uitableview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.cylatec.ctfitpro.R;

import app.ralnovan.assistant.uitableview.models.UITableViewCellModel;

/**
 * A table row. Its views live in {@link #mContentView}, a RelativeLayout: built-in view types get
 * a title/detail layout, other types and the (Context) constructor call {@link #createLayoutForCustom()},
 * and a cell inflated from a layout receives that layout's children. A separator line is drawn at
 * the bottom.
 */
public class UITableViewCell<M extends UITableViewCellModel> extends ViewGroup {
    /** Title on the left, detail text on the right. */
    public static final int VIEW_TYPE_VALUE1 = 1;
    /** Image, title with the detail text below it, and a value on the right. */
    public static final int VIEW_TYPE_SUBVALUE = 2;
    /** A choice row: shows a check mark while it is the table's selected row. */
    public static final int VIEW_TYPE_DEFAULT_SELECTABLE = 3;
    /**
     * Types 0 to 3 count as built-in; type 0 gets the same title and detail row as type 1.
     */
    private static final int VIEW_TYPE_DEFAULT = 0;
    /**
     * accessoryType value that shows the arrow image; any other value hides it.
     */
    private static final int ACCESSORY_DISCLOSURE_INDICATOR = 3;

    /**
     * Last model passed to setModel; may be null.
     */
    protected M mModel;
    protected TextView mTitleTextView;
    protected TextView mDetailTextView;
    protected RelativeLayout mContentView;
    private TextView mValueTextView;
    private ImageView mImageView;
    private ImageView mAccessoryView;
    private ImageView mCheckView;
    private final Paint mSeparatorPaint = new Paint();
    /**
     * In pixels; zero or less draws no separator.
     */
    private float mSeparatorHeight = 1;
    /**
     * When true, the separator starts at the content view's current left padding rather than at
     * the left edge.
     */
    private boolean mSeparatorStartFromImageView = true;
    /**
     * Base start padding; setIndentationWidth adds to this rather than to the current padding, so
     * repeated calls do not accumulate.
     */
    private int mPaddingStart;
    /** The view type this cell was created for, kept by the table for reuse. */
    int mReuseType;

    public UITableViewCell(Context context) {
        super(context);
        setup();
        // Runs after setup, because the layout is added to mContentView.
        createLayoutForCustom();
    }

    public UITableViewCell(Context context, int viewType) {
        super(context);
        setup();
        // Types 0, 1 and 3 get a title with detail on the right, type 3 also gets a check mark,
        // and type 2 gets the image layout; every other type gets the custom layout.
        if (viewType >= VIEW_TYPE_DEFAULT && viewType <= VIEW_TYPE_DEFAULT_SELECTABLE) {
            createBuiltInLayout(viewType);
        } else {
            createLayoutForCustom();
        }
    }

    public UITableViewCell(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UITableViewCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // This constructor builds no row layout; an inflated layout's children arrive later
        // through addView and land in the content view.
        setup();
        // Padding and minimum height given to the layout's root belong to the content view.
        if (getPaddingLeft() + getPaddingTop() + getPaddingRight() + getPaddingBottom() > 0) {
            mContentView.setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom());
            mPaddingStart = getPaddingLeft();
            setPadding(0, 0, 0, 0);
        }
        // Keeps the larger of the root's minimum height and the 44 dp default.
        mContentView.setMinimumHeight(Math.max(getMinimumHeight(), mContentView.getMinimumHeight()));
    }

    /**
     * Inflates a layout whose root element is a UITableViewCell subclass.
     */
    public static UITableViewCell instanceFromLayout(Context context, int layoutRes) {
        // The cast throws ClassCastException when the layout's root is not a cell; with a null
        // root, no parent layout params are applied to it.
        return (UITableViewCell) LayoutInflater.from(context).inflate(layoutRes, null, false);
    }

    /**
     * Creates the content view with 16 dp side padding, 8 dp top and bottom padding and a 44 dp
     * minimum height, and adds it with super.addView as the cell's only direct child.
     */
    private void setup() {
        Context context = getContext();
        mPaddingStart = DimensionUtils.dp2px(context, 16);
        int vertical = DimensionUtils.dp2px(context, 8);
        mContentView = new RelativeLayout(context);
        mContentView.setGravity(android.view.Gravity.CENTER_VERTICAL);
        mContentView.setPadding(mPaddingStart, vertical, mPaddingStart, vertical);
        mContentView.setMinimumHeight(DimensionUtils.dp2px(context, 44));
        super.addView(mContentView, -1, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // A background set by the layout's attributes is kept, since the super constructor has
        // applied it before setup runs.
        if (getBackground() == null) {
            setBackgroundColor(Color.WHITE);
        }
        mSeparatorPaint.setColor(ContextCompat.getColor(context, R.color.assistant_separator));
    }

    /**
     * Builds the content of cells that are not of a built-in type; by default a title with a
     * detail text on the right.
     */
    protected void createLayoutForCustom() {
        createBuiltInLayout(VIEW_TYPE_VALUE1);
    }

    private void createBuiltInLayout(int viewType) {
        Context context = getContext();
        LinearLayout row = new LinearLayout(context);
        row.setGravity(android.view.Gravity.CENTER_VERTICAL);
        int gap = DimensionUtils.dp2px(context, 8);
        // Zero width with weight 1 lets the title, or the text column, take whatever space the
        // fixed-size views to its right leave.
        LinearLayout.LayoutParams weighted = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
        mTitleTextView = newTitleTextView();
        if (viewType == VIEW_TYPE_SUBVALUE) {
            mImageView = new ImageView(context);
            int size = DimensionUtils.dp2px(context, 36);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.rightMargin = DimensionUtils.dp2px(context, 12);
            row.addView(mImageView, lp);
            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(LinearLayout.VERTICAL);
            texts.addView(mTitleTextView);
            mDetailTextView = newDetailTextView();
            texts.addView(mDetailTextView);
            row.addView(texts, weighted);
            mValueTextView = newDetailTextView();
            row.addView(mValueTextView);
        } else {
            row.addView(mTitleTextView, weighted);
            mDetailTextView = newDetailTextView();
            // Keeps the detail text 8 dp away from the title.
            mDetailTextView.setPadding(gap, 0, 0, 0);
            row.addView(mDetailTextView);
        }
        mAccessoryView = new ImageView(context);
        mAccessoryView.setImageResource(R.drawable.as_ic_arrow);
        mAccessoryView.setPadding(gap, 0, 0, 0);
        // Hidden until a model asks for the disclosure indicator.
        mAccessoryView.setVisibility(GONE);
        row.addView(mAccessoryView);
        if (viewType == VIEW_TYPE_DEFAULT_SELECTABLE) {
            mCheckView = new ImageView(context);
            mCheckView.setImageResource(R.drawable.as_ic_check);
            // INVISIBLE rather than GONE keeps room for the check mark, so the text does not shift
            // when the selection changes.
            mCheckView.setVisibility(INVISIBLE);
            row.addView(mCheckView);
        }
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        // Centered so the row stays in the middle when the 44 dp minimum height is taller than the
        // row.
        mContentView.addView(row, lp);
    }

    protected TextView newTitleTextView() {
        TextView view = new TextView(getContext());
        view.setTextSize(16);
        view.setTextColor(ContextCompat.getColor(getContext(), R.color.assistant_text_primary));
        return view;
    }

    protected TextView newDetailTextView() {
        TextView view = new TextView(getContext());
        view.setTextSize(14);
        view.setTextColor(ContextCompat.getColor(getContext(), R.color.uitableview_color_lightGray));
        return view;
    }

    public void setModel(M model) {
        mModel = model;
        setModelInternal(model);
    }

    /**
     * Shows the model's title and detail text, accessory and pressed highlight.
     */
    protected void setModelInternal(M model) {
        // Each view may be absent in a subclass's custom layout, so only existing views are
        // filled.
        if (mTitleTextView != null) {
            mTitleTextView.setText(model != null ? model.getTitleText() : null);
        }
        if (mDetailTextView != null) {
            mDetailTextView.setText(model != null ? model.getDetailText() : null);
        }
        if (mAccessoryView != null) {
            boolean arrow = model != null && model.accessoryType == ACCESSORY_DISCLOSURE_INDICATOR;
            mAccessoryView.setVisibility(arrow ? VISIBLE : GONE);
        }
        Drawable highlight = null;
        // A null model, or any selectionStyle other than 0, gets a pressed highlight; style 0
        // clears the content background, so a press shows nothing.
        if (model == null || model.selectionStyle != 0) {
            StateListDrawable states = new StateListDrawable();
            states.addState(new int[]{android.R.attr.state_pressed},
                    new ColorDrawable(ContextCompat.getColor(getContext(), R.color.assistant_cell_pressed)));
            highlight = states;
        }
        // Set on the content view, so the cell's own white background stays underneath it.
        mContentView.setBackground(highlight);
    }

    /**
     * Only cells built with a check view react.
     */
    void setChecked(boolean checked) {
        if (mCheckView != null) {
            mCheckView.setVisibility(checked ? VISIBLE : INVISIBLE);
        }
    }

    public void setSeparatorColor(int color) {
        mSeparatorPaint.setColor(color);
        invalidate();
    }

    public void setSeparatorHeight(float px) {
        mSeparatorHeight = px;
        invalidate();
    }

    /**
     * false starts the separator at the left edge instead of at the content's start padding.
     */
    protected void setSeparatorStartFromImageView(boolean fromImageView) {
        mSeparatorStartFromImageView = fromImageView;
        invalidate();
    }

    public ViewGroup getContentView() {
        return mContentView;
    }

    public TextView getTitleTextView() {
        return mTitleTextView;
    }

    public void setTitleText(CharSequence text) {
        if (mTitleTextView != null) {
            mTitleTextView.setText(text);
        }
    }

    public void setValueText(CharSequence text) {
        if (mValueTextView != null) {
            mValueTextView.setText(text);
        }
    }

    public void setDetailText(CharSequence text) {
        if (mDetailTextView != null) {
            mDetailTextView.setText(text);
        }
    }

    public void setImageDrawable(Drawable drawable) {
        if (mImageView != null) {
            mImageView.setImageDrawable(drawable);
        }
    }

    public void setIndentationWidth(int px) {
        // The start padding becomes base plus px, so 0 restores the default: a 32 px base with px
        // 20 gives 52.
        mContentView.setPaddingRelative(mPaddingStart + px, mContentView.getPaddingTop(),
                mContentView.getPaddingEnd(), mContentView.getPaddingBottom());
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Children added before setup has created the content view, during the super constructor,
        // go to the cell itself.
        if (mContentView != null && child != mContentView) {
            mContentView.addView(child, index, params);
        } else {
            super.addView(child, index, params);
        }
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        // RelativeLayout params let relative rules on inflated children work once they are moved
        // into the content view.
        return new RelativeLayout.LayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new RelativeLayout.LayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof RelativeLayout.LayoutParams;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the content view is measured; the cell takes its size, limited by the specs.
        measureChild(mContentView, widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(resolveSize(mContentView.getMeasuredWidth(), widthMeasureSpec),
                resolveSize(mContentView.getMeasuredHeight(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The content view fills the cell in the cell's own coordinates.
        mContentView.layout(0, 0, r - l, b - t);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawn after the children, so the line lies on top of the content view's background.
        super.dispatchDraw(canvas);
        if (mSeparatorHeight > 0) {
            float start = mSeparatorStartFromImageView ? mContentView.getPaddingLeft() : 0;
            // A strip mSeparatorHeight pixels tall along the bottom, from the start position to
            // the right edge.
            canvas.drawRect(start, getHeight() - mSeparatorHeight, getWidth(), getHeight(), mSeparatorPaint);
        }
    }
}
