/*
 * Builds a vertically scrolling LinearLayout of section headers, separators, rows and footers from
 * a data source, and handles taps, single selection and left swipes that reveal action buttons.
 * Loading is deferred: setting a source sets mNeedsLoad, and the next measure or
 * reloadRowAtIndexPath calls reload. Reload returns every current cell to a pool per view type
 * before asking the source again. Each Row pairs an index path, a cell and a FrameLayout holder;
 * swipe buttons sit behind the cell in that holder and show as the cell is translated left.
 * onInterceptTouchEvent decides when a horizontal drag becomes a swipe, onTouchEvent drags and
 * settles the row, and mOpenRow, mSwipingRow and mSwallowGesture carry state between them.
 */
package app.ralnovan.assistant.uitableview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import com.cylatec.ctfitpro.R;

import app.ralnovan.assistant.uitableview.swipe.SwipeAction;
import app.ralnovan.assistant.uitableview.swipe.SwipeActionsConfiguration;

/**
 * A grouped, scrolling list of sections and rows. It asks its data source lazily, when it is first
 * measured after a source was set, and again on every reload; cells are reused per view type.
 * Taps reach the delegate with the row's cell (through the cell's setOnClickListener); in selection
 * mode 1 a tapped row becomes the single selected row. Rows may be swiped left to reveal actions.
 */
public class UITableView extends ScrollView {
    /** Header/footer height meaning: fit the title, or a standard gap without one. */
    public static final int HEIGHT_AUTOMATIC = -7;
    /**
     * Value of mSelectionMode that enables check marks and selection; every other value leaves all
     * cells unchecked.
     */
    private static final int SELECTION_MODE_SINGLE = 1;

    /**
     * Holds every header, separator, row holder and footer in display order; its padding supplies
     * the content top and bottom offsets.
     */
    private final LinearLayout mList;
    /**
     * Rows currently shown, in section then row order; lookups by path or by y position scan this
     * list linearly.
     */
    private final ArrayList<Row> mRows = new ArrayList<>();
    /**
     * Pool of detached cells keyed by the view type they were added for; reload fills it and
     * addRow takes from the end of each list.
     */
    private final SparseArray<ArrayList<UITableViewCell>> mReusableCells = new SparseArray<>();
    private UITableViewDataSource mDataSource;
    private UITableViewDelegate mDelegate;
    private UITableViewDelegate.SwipeDelegate mSwipeDelegate;
    /**
     * Set when a data source is assigned and cleared by reload, so the first measure after that
     * builds the rows.
     */
    private boolean mNeedsLoad;
    private int mSelectionMode;
    private NSIndexPath mSelectedIndexPath;
    private boolean mHeaderSeparatorEnabled = true;
    private boolean mFooterSeparatorEnabled = true;

    private boolean mSwipeEnabled;
    private boolean mDisallowParentIntercept;
    /**
     * Horizontal distance a finger must move before a drag can count as a swipe.
     */
    private final int mTouchSlop;
    /**
     * Touch-down position; once a swipe starts, mDownX is shifted by the cell's translation so the
     * drag continues from where the cell already sits.
     */
    private float mDownX;
    private float mDownY;
    /**
     * Row under the finger at touch-down, or null over headers, separators or padding.
     */
    private Row mTouchedRow;
    /**
     * Row being dragged; while it is set, onTouchEvent consumes every event.
     */
    private Row mSwipingRow;
    /**
     * Row left open with its buttons showing; a touch on any other spot or a tap closes it first,
     * so only one row stays open.
     */
    private Row mOpenRow;
    /**
     * True after a touch-down that only closed an open row; the rest of that gesture is consumed
     * until up or cancel.
     */
    private boolean mSwallowGesture;

    /**
     * Per-row state; actions and configuration are non-null only while the swipe buttons are
     * attached to the holder.
     */
    private static class Row {
        final NSIndexPath indexPath;
        final UITableViewCell cell;
        final FrameLayout holder;
        LinearLayout actions;
        SwipeActionsConfiguration configuration;

        Row(NSIndexPath indexPath, UITableViewCell cell, FrameLayout holder) {
            this.indexPath = indexPath;
            this.cell = cell;
            this.holder = holder;
        }
    }

    public UITableView(Context context) {
        this(context, null);
    }

    public UITableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mList = new LinearLayout(context);
        mList.setOrientation(LinearLayout.VERTICAL);
        // Default 16 dp above and below the content; setContentTopOffset and
        // setContentBottomOffset each replace one side.
        int offset = DimensionUtils.dp2px(context, 16);
        mList.setPadding(0, offset, 0, offset);
        addView(mList, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setTableViewDataSource(UITableViewDataSource dataSource) {
        mDataSource = dataSource;
        // Only marks the table for loading; the rows are built on the measure that requestLayout
        // schedules, or earlier through an explicit reload.
        mNeedsLoad = true;
        requestLayout();
    }

    public UITableViewDataSource getTableViewDataSource() {
        return mDataSource;
    }

    public void setTableViewDelegate(UITableViewDelegate delegate) {
        mDelegate = delegate;
    }

    public void setSwipeDelegate(UITableViewDelegate.SwipeDelegate swipeDelegate) {
        mSwipeDelegate = swipeDelegate;
    }

    public void setSwipeActionEnabled(boolean enabled) {
        mSwipeEnabled = enabled;
    }

    public void setDisallowParentInterceptWhenSwiping(boolean disallow) {
        mDisallowParentIntercept = disallow;
    }

    public void setContentTopOffset(int px) {
        mList.setPadding(0, px, 0, mList.getPaddingBottom());
    }

    public void setContentBottomOffset(int px) {
        mList.setPadding(0, mList.getPaddingTop(), 0, px);
    }

    public void setSelectionMode(int selectionMode) {
        mSelectionMode = selectionMode;
        // Refreshes check marks on rows already built; nothing is reloaded.
        updateChecks();
    }

    /**
     * Marks a row as selected without telling the delegate; kept across reloads.
     */
    public void presetSelectedCell(NSIndexPath indexPath) {
        mSelectedIndexPath = indexPath;
        updateChecks();
    }

    public void setSectionHeaderSeparatorEnable(boolean enable) {
        mHeaderSeparatorEnabled = enable;
    }

    public void setSectionFooterSeparatorEnable(boolean enable) {
        mFooterSeparatorEnabled = enable;
    }

    /**
     * Asks the data source for everything again and rebuilds the rows at once.
     */
    public void reload() {
        // Cleared first so loadIfNeeded cannot start another load during this pass.
        mNeedsLoad = false;
        // The open row is forgotten rather than closed; its holder is discarded below, and its
        // buttons with it.
        mOpenRow = null;
        for (Row row : mRows) {
            // Cells are detached from their old holders because a view that still has a parent
            // cannot be added to a new holder.
            row.holder.removeView(row.cell);
            // mReuseType is the type the cell was last added for, so the cell returns to the pool
            // that addRow searches for that type.
            reusableCells(row.cell.mReuseType).add(row.cell);
        }
        mRows.clear();
        // Removes every header, separator and holder; only the cells survive, in the pool.
        mList.removeAllViews();
        if (mDataSource == null) {
            return;
        }
        int sections = mDataSource.numberOfSections(this);
        for (int section = 0; section < sections; section++) {
            int rows = mDataSource.numberOfRowsInSection(this, section);
            // Without a title and with a negative height such as HEIGHT_AUTOMATIC, sections after
            // the first get a 16 dp gap, while section 0 gets nothing because the list's top
            // padding already separates it.
            addSectionSupplement(mDataSource.titleForHeaderInSection(this, section),
                    mDataSource.heightForHeaderInSection(this, section), section > 0);
            // Separators frame only non-empty sections, so an empty section shows just its header
            // and footer.
            if (mHeaderSeparatorEnabled && rows > 0) {
                addSeparator();
            }
            for (int r = 0; r < rows; r++) {
                addRow(new NSIndexPath(section, r));
            }
            if (mFooterSeparatorEnabled && rows > 0) {
                addSeparator();
            }
            // Footers never get the untitled gap; with no title and a negative height they add
            // nothing.
            addSectionSupplement(mDataSource.titleForFooterInSection(this, section),
                    mDataSource.heightForFooterInSection(this, section), false);
        }
        // Reapplies the preset or last selected path to the new cells; that path is kept even when
        // no row has it any more.
        updateChecks();
    }

    /**
     * The animation flags are ignored; both overloads reload at once.
     */
    public void reload(boolean animated) {
        reload();
    }

    public void reload(boolean animated, boolean animatedSections) {
        reload();
    }

    /**
     * Binds one row again; a null or unknown path is ignored.
     */
    public void reloadRowAtIndexPath(NSIndexPath indexPath) {
        // Loads first, so a row requested before the first measure already exists.
        loadIfNeeded();
        Row row = rowAt(indexPath);
        if (row != null && mDataSource != null) {
            // Rebinds the existing cell; the view type is not asked again, so a row whose type
            // changed needs a full reload.
            mDataSource.onBindTableViewCell(this, row.cell, row.indexPath);
            updateChecks();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Loading before the ScrollView measures lets the new rows be measured in this same pass.
        loadIfNeeded();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void loadIfNeeded() {
        if (mNeedsLoad && mDataSource != null) {
            reload();
        }
    }

    /**
     * Creates the list for a view type on first use, so callers never get null.
     */
    private ArrayList<UITableViewCell> reusableCells(int viewType) {
        ArrayList<UITableViewCell> cells = mReusableCells.get(viewType);
        if (cells == null) {
            cells = new ArrayList<>();
            mReusableCells.put(viewType, cells);
        }
        return cells;
    }

    private void addRow(NSIndexPath indexPath) {
        int viewType = mDataSource.viewTypeForCell(this, indexPath);
        ArrayList<UITableViewCell> reusable = reusableCells(viewType);
        // Reuses the most recently pooled cell of this type, or asks the data source for a new
        // one.
        final UITableViewCell cell = reusable.isEmpty()
                ? mDataSource.onCreateTableViewCell(this, viewType) : reusable.remove(reusable.size() - 1);
        // Recorded for cells the source creates too, so reload can return every cell to the right
        // pool.
        cell.mReuseType = viewType;
        // Every row gets a fresh holder, which later also hosts the swipe buttons behind the cell.
        FrameLayout holder = new FrameLayout(getContext());
        holder.addView(cell, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mList.addView(holder, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        final Row row = new Row(indexPath, cell, holder);
        mRows.add(row);
        // A reused cell may still be shifted from an earlier swipe, so it is put back in place.
        cell.setTranslationX(0);
        // Listeners are replaced on each use; the captured Row makes callbacks report this row's
        // path, not the path the cell had before.
        cell.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onRowClicked(row);
            }
        });
        cell.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The long click is consumed only when a delegate exists and returns true.
                return mDelegate != null && mDelegate.onTableViewCellLongClicked(UITableView.this, cell, row.indexPath);
            }
        });
        // Binding comes last, after the cell is attached and its type is recorded.
        mDataSource.onBindTableViewCell(this, cell, indexPath);
    }

    /**
     * Adds a titled label whose minimum height is the given height when it is non-negative.
     * Without a title it adds a spacer of that height, or 16 dp when the height is negative and
     * gapWithoutTitle is set, and otherwise nothing. A null title with height 0 still adds a
     * zero-height spacer.
     */
    private void addSectionSupplement(CharSequence title, int height, boolean gapWithoutTitle) {
        Context context = getContext();
        if (title != null) {
            TextView view = new TextView(context);
            int pad = DimensionUtils.dp2px(context, 16);
            view.setPadding(pad, DimensionUtils.dp2px(context, 8), pad, DimensionUtils.dp2px(context, 6));
            view.setTextSize(13);
            view.setTextColor(ContextCompat.getColor(context, R.color.uitableview_color_lightGray));
            // Bottom gravity keeps the text on the lower edge when the minimum height is taller
            // than the text.
            view.setGravity(Gravity.BOTTOM);
            view.setText(title);
            if (height >= 0) {
                view.setMinHeight(height);
            }
            mList.addView(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        } else if (height >= 0 || gapWithoutTitle) {
            mList.addView(new View(context), LayoutParams.MATCH_PARENT,
                    height >= 0 ? height : DimensionUtils.dp2px(context, 16));
        }
    }

    private void addSeparator() {
        View line = new View(getContext());
        line.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.assistant_separator));
        // One pixel thick at every density.
        mList.addView(line, LayoutParams.MATCH_PARENT, 1);
    }

    private Row rowAt(NSIndexPath indexPath) {
        for (Row row : mRows) {
            // Uses NSIndexPath.equals, so any path object with the same section and row matches.
            if (row.indexPath.equals(indexPath)) {
                return row;
            }
        }
        return null;
    }

    private void updateChecks() {
        for (Row row : mRows) {
            // Outside single selection mode every cell is unchecked; cells without a check view
            // ignore the call.
            row.cell.setChecked(mSelectionMode == SELECTION_MODE_SINGLE && row.indexPath.equals(mSelectedIndexPath));
        }
    }

    private void onRowClicked(Row row) {
        // A tap while a row is open only closes that row: no click callback and no selection.
        if (mOpenRow != null) {
            closeRow(mOpenRow);
            return;
        }
        if (mDelegate != null) {
            // The click callback comes before the selection changes and before the selected
            // callback.
            mDelegate.onTableViewCellClicked(this, row.cell, row.indexPath);
        }
        // In single mode the tapped row becomes selected even when it already was, and the
        // selected callback fires every time.
        if (mSelectionMode == SELECTION_MODE_SINGLE) {
            mSelectedIndexPath = row.indexPath;
            updateChecks();
            if (mDelegate != null) {
                mDelegate.onTableViewCellSelected(this, row.cell, row.indexPath);
            }
        }
    }

    // ---- swipe actions ----

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Swipes are tracked only when enabled and when a swipe delegate is set; otherwise the
        // ScrollView handles interception alone, including for vertical scrolling.
        if (mSwipeEnabled && mSwipeDelegate != null && interceptSwipe(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    private boolean interceptSwipe(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                // Converts the touch y to list coordinates: add the scroll offset, then subtract
                // the list's top. A touch at 100 with scrollY 300 and list top 0 looks for the row
                // spanning 400.
                mTouchedRow = rowAtY(ev.getY() + getScrollY() - mList.getTop());
                // A touch anywhere other than the open row, including on a header, closes it and
                // takes the whole gesture, so the tap does not also reach the view underneath.
                if (mOpenRow != null && mOpenRow != mTouchedRow) {
                    closeRow(mOpenRow);
                    mSwallowGesture = true;
                    return true;
                }
                // Down is otherwise not intercepted, so cells still receive taps and long clicks.
                return false;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - mDownX;
                // A swipe starts only when the horizontal move passes touch slop, beats the
                // vertical move and the delegate allows the row. A drag to the right also
                // qualifies, but onTouchEvent clamps it to zero.
                if (mTouchedRow != null && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY)
                        && mSwipeDelegate.canSwipeForCell(this, mTouchedRow.indexPath)) {
                    mSwipingRow = mTouchedRow;
                    showActions(mSwipingRow);
                    // Rebases the start so that current x minus mDownX continues from the cell's
                    // present offset: for a row open at -200 px with the finger at 500, mDownX
                    // becomes 700.
                    mDownX = ev.getX() - mSwipingRow.cell.getTranslationX();
                    // Optional: keeps an enclosing view from taking over the horizontal drag.
                    if (mDisallowParentIntercept && getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        boolean end = action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL;
        if (mSwipingRow != null) {
            Row row = mSwipingRow;
            // The drag limit is the full row width when a full swipe may perform the first action,
            // otherwise the measured width of the buttons.
            float max = row.configuration != null && row.configuration.isPerformFirstActionWithFullSwipe()
                    ? row.holder.getWidth() : row.actions.getMeasuredWidth();
            // Clamps the translation to between -max and 0. With 144 px of buttons, a finger 300
            // px left of mDownX gives -144, and any position to the right gives 0.
            row.cell.setTranslationX(Math.max(-max, Math.min(0, ev.getX() - mDownX)));
            if (end) {
                // Cleared before settling, so later events fall back to normal handling.
                mSwipingRow = null;
                settle(row);
            }
            return true;
        }
        if (mSwallowGesture) {
            // Stays set until the gesture's up or cancel event, which is consumed too.
            mSwallowGesture = !end;
            return true;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Compares y with holder bounds in list coordinates; headers, separators and padding between
     * holders give null.
     */
    private Row rowAtY(float y) {
        for (Row row : mRows) {
            if (y >= row.holder.getTop() && y < row.holder.getBottom()) {
                return row;
            }
        }
        return null;
    }

    private void showActions(final Row row) {
        // Buttons already attached, as when an open row is dragged again, are kept, so the
        // delegate is asked only once per opening.
        if (row.actions != null) {
            return;
        }
        Context context = getContext();
        // A null configuration falls back to a single delete button.
        row.configuration = mSwipeDelegate.trailingSwipeActions(this, row.indexPath);
        row.actions = new LinearLayout(context);
        if (row.configuration != null) {
            for (final SwipeAction action : row.configuration.getSwipeActions()) {
                // Action style 1 is drawn in the destructive colour; every other style is gray.
                addActionButton(row, action.getTitle(), action.getActionStyle() == 1, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Closing before the callback detaches the buttons, so the delegate sees
                        // the row back in place.
                        closeRow(row);
                        mSwipeDelegate.didSelectSwipeAction(UITableView.this, action, row.indexPath);
                    }
                });
            }
        } else {
            // Uses the delegate's title, or the string resource when the delegate returns null.
            CharSequence title = mSwipeDelegate.titleForDeleteSwipeAction(this, row.indexPath);
            addActionButton(row, title != null ? title : context.getText(R.string.assistant_swipe_delete), true, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeRow(row);
                    mSwipeDelegate.didSelectDeleteSwipeAction(UITableView.this, row.indexPath);
                }
            });
        }
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.END);
        // Index 0 places the buttons under the cell in drawing order, against the holder's end
        // edge, so they appear as the cell slides left.
        row.holder.addView(row.actions, 0, lp);
        // Measured now, so the drag can be limited before the next layout pass.
        row.actions.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.makeMeasureSpec(row.holder.getHeight(), MeasureSpec.EXACTLY));
    }

    /**
     * Each button is at least 72 dp wide with 16 dp of side padding; buttons are added left to
     * right in list order.
     */
    private void addActionButton(Row row, CharSequence title, boolean destructive, OnClickListener listener) {
        Context context = getContext();
        TextView button = new TextView(context);
        button.setText(title);
        button.setTextColor(Color.WHITE);
        button.setGravity(Gravity.CENTER);
        int pad = DimensionUtils.dp2px(context, 16);
        button.setPadding(pad, 0, pad, 0);
        button.setMinWidth(DimensionUtils.dp2px(context, 72));
        button.setBackgroundColor(ContextCompat.getColor(context, destructive ? R.color.assistant_destructive : R.color.uitableview_color_lightGray));
        button.setOnClickListener(listener);
        row.actions.addView(button, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * After a drag: a full swipe performs the first action, past half the buttons opens the row,
     * otherwise it closes.
     */
    private void settle(Row row) {
        // The shift is positive when the cell has moved left.
        float shift = -row.cell.getTranslationX();
        List<SwipeAction> actions = row.configuration != null ? row.configuration.getSwipeActions() : null;
        // A full swipe needs a non-empty action list, the flag, and a shift past 60% of the row
        // width: on a 1000 px row, 601 px fires the first action.
        if (actions != null && !actions.isEmpty() && row.configuration.isPerformFirstActionWithFullSwipe()
                && shift > row.holder.getWidth() * 0.6f) {
            closeRow(row);
            mSwipeDelegate.didSelectSwipeAction(this, actions.get(0), row.indexPath);
        } else if (shift > row.actions.getMeasuredWidth() / 2f) {
            row.cell.setTranslationX(-row.actions.getMeasuredWidth());
            mOpenRow = row;
        } else {
            closeRow(row);
        }
    }

    /**
     * Resets the cell and detaches the buttons, so the next swipe asks the delegate for fresh
     * actions.
     */
    private void closeRow(Row row) {
        row.cell.setTranslationX(0);
        if (row.actions != null) {
            row.holder.removeView(row.actions);
            row.actions = null;
            row.configuration = null;
        }
        if (mOpenRow == row) {
            mOpenRow = null;
        }
    }
}
