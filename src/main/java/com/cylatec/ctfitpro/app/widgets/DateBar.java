/*
 * Shows a date title between two arrow images and lets the user step through days, weeks, months
 * or years between a minimum and a maximum date. The view inflates its layout and reads optional
 * styled attributes. It then picks one DateSelectionDelegate for the current mode and forwards
 * every click, reset or bound change to it, after which the bar redraws the title and the arrow
 * visibility. The delegates read and write the outer mMinDate and mMaxDate fields directly, so the
 * bounds are shared state. Only accepted arrow steps and a date chosen in the day-mode picker
 * notify the registered OnDateSelectionChangedListener.
 */
package com.cylatec.ctfitpro.app.widgets;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltator.protocol.util.StringUtils;
import com.cylatec.ctfitpro.R;
import com.cylatec.ctfitpro.app.fragments.chart.Date2;
import com.cylatec.ctfitpro.app.fragments.chart.WeekUtility;
import com.cylatec.ctfitpro.app.util.CalendarUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * The bar is its own click listener: onClick dispatches on the view ids of the title and the two
 * arrows registered in the constructor.
 */
public class DateBar extends FrameLayout implements View.OnClickListener {


    /**
     * Public, so callers can reach the title view directly; getTitle reads its current text.
     */
    public TextView dateTextView;
    private ImageView leftArrowImageView;
    private ImageView rightArrowImageView;


    /**
     * Chosen by applyMode from mMode and replaced, together with its selection, whenever the mode
     * changes.
     */
    private DateSelectionDelegate mDateSelectionDelegate;
    /**
     * Bounds shared by every delegate. They are set in initialize, normalized by
     * CalendarUtils.getStartOfDay in the setters, and the delegates' reset methods move mMaxDate
     * back to the start of today.
     */
    private Date mMinDate;
    private Date mMaxDate;
    /**
     * Built once in initialize and restarted on every title update.
     */
    private Animation alphaAnimation;

    /**
     * Pattern used to parse the fixed earliest date in getMinDate.
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd";

    /**
     * Mode values: the int read from the styleable attribute and the one passed to setMode are
     * compared against these in applyMode.
     */
    public static final int DAY_MODE = 0;
    public static final int WEEK_MODE = 1;
    public static final int MONTH_MODE = 2;
    public static final int YEAR_MODE = 3;

    @Retention(RetentionPolicy.SOURCE)
    public @interface Mode {
    }

    /**
     * Stays in day mode when no attribute supplies a mode.
     */
    private
    @Mode
    int mMode = DAY_MODE;

    public DateBar(Context context) {
        this(context, null);
    }

    public DateBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Inflating with attachToRoot true puts the layout inside this FrameLayout, so the
        // findViewById calls below search its children.
        LayoutInflater.from(getContext()).inflate(R.layout.view_uidateselectionbar, this, true);

        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "OSWALD-LIGHT-TTF.SFD.TTF");
        dateTextView = (TextView) findViewById(R.id.view_ui_selectdatebar_dateTextView);
        dateTextView.setTypeface(typeface);
        leftArrowImageView = (ImageView) findViewById(R.id.view_ui_selectdatebar_leftArrowImageView);
        rightArrowImageView = (ImageView) findViewById(R.id.view_ui_selectdatebar_rightArrowImageView);

        dateTextView.setOnClickListener(this);
        leftArrowImageView.setOnClickListener(this);
        rightArrowImageView.setOnClickListener(this);


        if (attrs != null) {
            // The indices are used as follows: 0 is the mode, 1 the text color, 2 the text size, 3
            // the left arrow drawable and 4 the right arrow drawable. A zero size, a zero color
            // value or a null drawable leaves the layout's default in place.
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.DateBar);
            if (ta.hasValue(0)) {
                // This is read before initialize runs, so the first applyMode already uses the
                // mode from the attribute.
                mMode = ta.getInt(0, mMode);
            }

            if (ta.hasValue(2)) {
                int textSize = ta.getDimensionPixelSize(2, 0);
                if (textSize != 0) {
                    dateTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                }

            }
            if (ta.hasValue(1)) {
                int textColor = ta.getColor(1, 0);
                if (textColor != 0) {
                    dateTextView.setTextColor(textColor);
                }
            }

            if (ta.hasValue(3)) {
                Drawable drawable = ta.getDrawable(3);
                if (drawable != null) {
                    leftArrowImageView.setImageDrawable(drawable);
                }
            }

            if (ta.hasValue(4)) {
                Drawable drawable = ta.getDrawable(4);
                if (drawable != null) {
                    rightArrowImageView.setImageDrawable(drawable);
                }
            }

            ta.recycle();
        }

        initialize(context);
    }

    /**
     * Returns the parsed fixed earliest date. If parsing throws, the minimum falls back to the
     * start of today, so no earlier day can be reached.
     */
    private static Date getMinDate(Context context) {
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT, Locale.getDefault());
        try {
            return sdf.parse("2018-01-01");

        } catch (ParseException e) {
            e.printStackTrace();
            return CalendarUtils.getStartOfDay(new Date());
        }


    }

    private void initialize(Context context) {
        // Both bounds must be set before applyMode, because delegate initialization and arrow
        // visibility read them.
        mMaxDate = CalendarUtils.getStartOfDay(new Date());
        mMinDate = getMinDate(context);


        // Fades from opaque to transparent in 100 ms, then repeats once in reverse, so the title
        // blinks out and back over about 200 ms.
        alphaAnimation = new AlphaAnimation(1f, 0f);
        alphaAnimation.setDuration(100);
        alphaAnimation.setInterpolator(new LinearInterpolator());
        alphaAnimation.setRepeatCount(1);
        alphaAnimation.setRepeatMode(Animation.REVERSE);

        applyMode();


    }

    /**
     * Replaces the delegate to match mMode, lets it set its starting selection, then redraws the
     * title and arrows. A value outside the four modes leaves mDateSelectionDelegate as it was.
     */
    private void applyMode() {
        if (mMode == DAY_MODE) {
            mDateSelectionDelegate = new DaySelectionDelegate();
        } else if (mMode == WEEK_MODE) {
            mDateSelectionDelegate = new WeekSelectionDelegate();
        } else if (mMode == MONTH_MODE) {
            mDateSelectionDelegate = new MonthSelectionDelegate();
        } else if (mMode == YEAR_MODE) {
            mDateSelectionDelegate = new YearSelectionDelegate();
        }

        mDateSelectionDelegate.initialize();

        updateDateText();
        updateArrowVisibility();
    }

    private void updateDateText() {
        dateTextView.startAnimation(alphaAnimation);
        dateTextView.setText(mDateSelectionDelegate.getTitleText());
    }

    private void updateArrowVisibility() {
        // INVISIBLE hides an arrow but keeps its space in the layout.
        if (mDateSelectionDelegate.shouldShowNextAction()) {
            rightArrowImageView.setVisibility(VISIBLE);
        } else {
            rightArrowImageView.setVisibility(INVISIBLE);
        }

        if (mDateSelectionDelegate.shouldShowPreAction()) {
            leftArrowImageView.setVisibility(VISIBLE);
        } else {
            leftArrowImageView.setVisibility(INVISIBLE);
        }


    }

    /**
     * The title only asks the delegate to react; day mode opens a picker. The arrows step the
     * selection and, when the delegate reports a change, refresh the view and notify the listener.
     * A refused step, for example one past a bound, changes nothing.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.view_ui_selectdatebar_dateTextView:
                mDateSelectionDelegate.onTitleClicked(view);
                break;
            case R.id.view_ui_selectdatebar_leftArrowImageView:
                if (mDateSelectionDelegate.onPreAction()) {
                    onDateSelectionChanged();
                }
                break;
            case R.id.view_ui_selectdatebar_rightArrowImageView:
                if (mDateSelectionDelegate.onNextAction()) {
                    onDateSelectionChanged();
                }

                break;

        }

    }

    /**
     * Common path after any accepted change: refresh the title, refresh the arrows, then call the
     * listener if one is set.
     */
    private void onDateSelectionChanged() {
        updateDateText();
        updateArrowVisibility();
        if (mOnDateSelectionChangedListener != null) {
            mOnDateSelectionChangedListener.onDateSelectionChanged(this);
        }
    }


    public
    @Mode
    int getMode() {
        return mMode;
    }

    /**
     * Setting the same mode does nothing. A different mode builds a fresh delegate, so the
     * previous selection is dropped and the new one starts from its default.
     */
    public void setMode(@Mode int mode) {
        if (mMode != mode) {
            mMode = mode;
            applyMode();
        }
    }

    /**
     * A null argument is ignored. Only the year delegate does anything on a bound change, by
     * recomputing its cached year. The current selection is not moved back inside the new bound;
     * only the arrows are updated.
     */
    public void setMinDate(Date minDate) {
        if (minDate != null) {
            this.mMinDate = CalendarUtils.getStartOfDay(minDate);
            mDateSelectionDelegate.onMinDateChanged();
            updateArrowVisibility();
        }
    }

    public void setMaxDate(Date maxDate) {
        if (maxDate != null) {
            this.mMaxDate = CalendarUtils.getStartOfDay(maxDate);
            mDateSelectionDelegate.onMaxDateChanged();
            updateArrowVisibility();
        }
    }


    /**
     * Returns the delegate to its default selection and the maximum to the start of today, then
     * redraws. The listener is not called.
     */
    public void reset() {
        mDateSelectionDelegate.reset();
        updateDateText();
        updateArrowVisibility();
    }

    /**
     * Only the day delegate uses the timestamp; in other modes the selection is unchanged, but the
     * title and arrows are still redrawn. The listener is not called.
     */
    public void initializeWithDate(long timeInMills){
        mDateSelectionDelegate.initializeWithDate(timeInMills);
        updateDateText();
        updateArrowVisibility();

    }


    /**
     * The month and year delegates always return false here.
     */
    public boolean isTodaySelected() {
        return mDateSelectionDelegate.isTodaySelected();
    }

    public CharSequence getTitle() {
        return dateTextView.getText();
    }

    public Date getNowDate() {
        return getSelectedDay();
    }

    /**
     * Each of these getters casts the delegate only when mMode matches its type and returns null
     * in any other mode. For example, in WEEK_MODE getSelectedDay returns null.
     */
    public Date getSelectedDay() {
        if (mMode == DAY_MODE) {
            DaySelectionDelegate delegate = (DaySelectionDelegate) mDateSelectionDelegate;
            return delegate.getSelectedDay();
        } else {
            return null;
        }
    }

    public Date2 getSelectedWeek() {
        if (mMode == WEEK_MODE) {
            WeekSelectionDelegate delegate = (WeekSelectionDelegate) mDateSelectionDelegate;
            return delegate.getSelectedWeekDate2();
        } else {
            return null;
        }
    }

    public Date getSelectedMonth() {
        if (mMode == MONTH_MODE) {
            MonthSelectionDelegate delegate = (MonthSelectionDelegate) mDateSelectionDelegate;
            return delegate.getSelectedMonth();
        } else {
            return null;
        }
    }

    public Date getSelectedYear() {
        if (mMode == YEAR_MODE) {
            YearSelectionDelegate delegate = (YearSelectionDelegate) mDateSelectionDelegate;
            return delegate.getSelectedYear();
        } else {
            return null;
        }
    }


    /**
     * Day mode keeps the selection in currentCalendar, with its time fields cleared by
     * CalendarUtils.clearTimeField, and opens a DatePickerDialog when the title is tapped.
     */
    private class DaySelectionDelegate implements DateSelectionDelegate {
        private Calendar currentCalendar = Calendar.getInstance();
        private CharSequence mDayFormatYmd;

        DaySelectionDelegate() {
            mDayFormatYmd = getContext().getText(R.string.format_day_ymd);
        }

        @Override
        public void initialize() {
            // The calendar starts at the time the delegate was built. Clearing the time fields
            // lines comparisons up with the normalized bounds.
            CalendarUtils.clearTimeField(currentCalendar);
        }

        @Override
        public void reset() {
            // Moves back to now and the maximum back to the start of today, then clears the time
            // fields again.
            currentCalendar.setTimeInMillis(System.currentTimeMillis());
            mMaxDate = CalendarUtils.getStartOfDay(new Date());
            initialize();
        }

        @Override
        public void initializeWithDate(long timeInMills) {

            // The timestamp is taken without checking it against mMinDate or mMaxDate.
            currentCalendar.setTimeInMillis(timeInMills);
            initialize();
        }

        public Date getSelectedDay() {
            // Calendar.getTime returns a new Date on each call, so callers cannot change the
            // selection through it.
            return currentCalendar.getTime();
        }

        @Override
        public boolean isTodaySelected() {
            Calendar c = Calendar.getInstance();
            CalendarUtils.clearTimeField(c);
            // Both sides have their time fields cleared, so compareTo, which compares the
            // instants, matches on the day alone.
            return currentCalendar.compareTo(c) == 0;
        }

        @Override
        public void onMinDateChanged() {

        }

        @Override
        public void onMaxDateChanged() {

        }

        @Override
        public CharSequence getTitleText() {
            return DateFormat.format(mDayFormatYmd, currentCalendar.getTime());
        }

        @Override
        public void onTitleClicked(View view) {
            showDatePickerDialog(view);


        }

        @Override
        public boolean shouldShowPreAction() {
            // The left arrow shows only while the selection lies strictly after mMinDate.
            return currentCalendar.getTimeInMillis() > mMinDate.getTime();
        }

        @Override
        public boolean onPreAction() {
            // Steps back one day and undoes the step if it lands before the minimum. For example,
            // a selection equal to mMinDate moves one day earlier, fails the check, is moved
            // forward again, and returns false, so no listener call happens.
            currentCalendar.add(Calendar.DAY_OF_MONTH, -1);
            boolean success = true;
            if (currentCalendar.getTimeInMillis() >= mMinDate.getTime()) {

            } else {
                currentCalendar.add(Calendar.DAY_OF_MONTH, 1);
                success = false;
            }
            return success;
        }

        @Override
        public boolean shouldShowNextAction() {
            return currentCalendar.getTimeInMillis() < mMaxDate.getTime();
        }

        @Override
        public boolean onNextAction() {
            // Mirror of onPreAction against mMaxDate: with the default maximum, a selection of
            // today stays put and returns false.
            currentCalendar.add(Calendar.DAY_OF_MONTH, 1);
            boolean success = true;
            if (currentCalendar.getTimeInMillis() <= mMaxDate.getTime()) {

            } else {
                currentCalendar.add(Calendar.DAY_OF_MONTH, -1);
                success = false;
            }
            return success;
        }

        /**
         * Created on the first title tap and kept for reuse.
         */
        private DatePickerDialog datePickerDialog;

        private DatePickerDialog.OnDateSetListener mOnDateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // onDateSet can arrive more than once for one opening. awaitingDateSet is set when
                // the dialog is shown and cleared on the first callback, so the selection changes
                // and the listener fires at most once per opening.
                if (datePickerDialog.isShowing()&&awaitingDateSet) {
                    awaitingDateSet = false;
                    // DatePicker months are zero-based like Calendar.MONTH, so they pass straight
                    // through. set leaves the already cleared time fields untouched.
                    currentCalendar.set(year, month, dayOfMonth);
                    onDateSelectionChanged();
                    datePickerDialog.dismiss();
                }

            }
        };
        // 防止对话框重复回调 onDateSet
        private boolean awaitingDateSet;


        private void showDatePickerDialog(View view) {
            // The dialog is built once and reused. Its date limits and start date are refreshed
            // from the current state each time it is opened.
            if (datePickerDialog == null) {
                // First opening: the dialog is created with the current selection and gets its
                // bounds in createDatePickerDialog.
                datePickerDialog = createDatePickerDialog(currentCalendar.get(Calendar.YEAR),
                        currentCalendar.get(Calendar.MONTH),
                        currentCalendar.get(Calendar.DAY_OF_MONTH));
            } else if (!datePickerDialog.isShowing()) {
                datePickerDialog.getDatePicker().setMinDate(mMinDate.getTime());
                datePickerDialog.getDatePicker().setMaxDate(mMaxDate.getTime());
                datePickerDialog.updateDate(currentCalendar.get(Calendar.YEAR),
                        currentCalendar.get(Calendar.MONTH),
                        currentCalendar.get(Calendar.DAY_OF_MONTH));
            }

            // The animation style and centering are applied on every call, to new and reused
            // dialogs alike.
            Window window = datePickerDialog.getWindow();
            if (window != null) {
                window.setWindowAnimations(R.style.datebar_view_slide_anim);//添加动画
                window.setGravity(Gravity.CENTER);
            }
            // A tap while the dialog is already showing neither shows it again nor re-arms
            // awaitingDateSet.
            if (!datePickerDialog.isShowing()) {
                datePickerDialog.show();
                awaitingDateSet = true;
            }

        }


        private DatePickerDialog createDatePickerDialog(int year, int month, int dayOfMonth) {
            DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(),
                    mOnDateSetListener, year, month, dayOfMonth);
            // Blocking descendant focus keeps the picker's inner fields from taking focus, so
            // values change through the picker controls rather than by typing.
            datePickerDialog.getDatePicker().setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
            datePickerDialog.getDatePicker().setMinDate(mMinDate.getTime());//设置下限日期
            datePickerDialog.getDatePicker().setMaxDate(mMaxDate.getTime());//设置上限日期
            return datePickerDialog;
        }


    }


    /**
     * Week mode holds weeks as Date2 start and end pairs built by WeekUtility. mThisWeekDate2 is
     * the current week and is only used by isTodaySelected.
     */
    private class WeekSelectionDelegate implements DateSelectionDelegate {
        private Date2 mThisWeekDate2;
        private Date2 mSelectedWeekDate2;

        private CharSequence mWeekFormatD;
        private CharSequence mWeekFormatYmd;
        private CharSequence mWeekFormatMd;


        WeekSelectionDelegate() {
            // Both ends of a week are formatted with this one pattern.
            mWeekFormatYmd = getContext().getText(R.string.format_ymd_long);

        }

        @Override
        public void initialize() {
            // mSelectedWeekDate2 is replaced, not mutated, on each step, so mThisWeekDate2 keeps
            // holding the current week.
            mThisWeekDate2 = WeekUtility.getThisWeekDate2(false, false);
            mSelectedWeekDate2 = WeekUtility.getThisWeekDate2(false, false);
        }

        @Override
        public void reset() {
            mMaxDate = CalendarUtils.getStartOfDay(new Date());
            initialize();
        }

        public Date2 getSelectedWeekDate2() {
            return mSelectedWeekDate2;
        }

        @Override
        public void initializeWithDate(long timeInMills) {

        }

        @Override
        public void onMinDateChanged() {

        }

        @Override
        public void onMaxDateChanged() {

        }

        @Override
        public CharSequence getTitleText() {
            return formatWeekDates(mSelectedWeekDate2);
        }

        @Override
        public void onTitleClicked(View view) {

        }

        @Override
        public boolean shouldShowPreAction() {
            // The arrow shows while the selected week starts after mMinDate, but onPreAction
            // accepts a previous week whose end date is on or after mMinDate. For example, if
            // mMinDate falls inside the previous week, the step is accepted and the arrow then
            // hides, because that week's start is not after the minimum.
            return mMinDate.getTime() < mSelectedWeekDate2.getStartDate().getTime();
        }

        @Override
        public boolean onPreAction() {
            boolean result = false;
            Date2 date2 = mSelectedWeekDate2;
            Date preDate = date2.getStartDate();
            // The neighbouring week is computed from the selected week's start. A refused step
            // leaves the selection unchanged and returns false.
            Date2 date2New = WeekUtility.getPreWeekDate2(preDate, false);
            if (date2New.getEndDate().getTime() >= mMinDate.getTime()) {
                result = true;
                mSelectedWeekDate2 = date2New;
            }

            return result;
        }

        @Override
        public boolean shouldShowNextAction() {
            // Symmetric with the left arrow: shown while the selected week ends before mMaxDate. A
            // next week is accepted when its start is on or before mMaxDate, so the current week,
            // which may end after today, can be reached.
            return mMaxDate.getTime() > mSelectedWeekDate2.getEndDate().getTime();
        }

        @Override
        public boolean onNextAction() {
            boolean result = false;
            Date2 date2 = mSelectedWeekDate2;
            Date nextDate = date2.getEndDate();
            Date2 date2New = WeekUtility.getNextWeekDate2(nextDate, false);
            if (date2New.getStartDate().getTime() <= mMaxDate.getTime()) {
                result = true;
                mSelectedWeekDate2 = date2New;
            }
            return result;
        }

        @Override
        public boolean isTodaySelected() {
            // True when the selected week starts at the same instant as the week computed in
            // initialize.
            return mThisWeekDate2.getStartDate().getTime() == mSelectedWeekDate2.getStartDate().getTime();
        }


        private String formatWeekDates(Date2 date2) {
            // Any missing piece yields null, which the title TextView shows as empty text.
            if (date2 != null && date2.getStartDate() != null && date2.getEndDate() != null) {
                return StringUtils.format("%s~%s",
                        DateFormat.format(mWeekFormatYmd, date2.getStartDate()),
                        DateFormat.format(mWeekFormatYmd, date2.getEndDate()));
            }
            return null;
        }

    }

    /**
     * Month mode steps mCalendar by whole months and mirrors it into mSelectedMonth. A step is
     * kept while CalendarUtils.compareDateInMonth stays at or above zero against mMinDate, or at
     * or below zero against mMaxDate.
     */
    private class MonthSelectionDelegate implements DateSelectionDelegate {
        private Calendar mCalendar = Calendar.getInstance();
        private Date mSelectedMonth;
        private CharSequence mMonthFormatYmd;

        MonthSelectionDelegate() {
            mMonthFormatYmd = getContext().getText(R.string.format_ym_long);
        }

        @Override
        public void initialize() {
            // mCalendar holds the instant the delegate was built or last reset, so the first
            // selection is that month. getTime yields a fresh Date, which later steps update in
            // place through setTime.
            mSelectedMonth = mCalendar.getTime();
        }

        @Override
        public void reset() {
            mCalendar.setTimeInMillis(System.currentTimeMillis());
            mMaxDate = CalendarUtils.getStartOfDay(new Date());
            initialize();
        }

        @Override
        public void initializeWithDate(long timeInMills) {

        }

        @Override
        public void onMinDateChanged() {

        }

        @Override
        public void onMaxDateChanged() {

        }

        @Override
        public CharSequence getTitleText() {
            return DateFormat.format(mMonthFormatYmd, mSelectedMonth);
        }

        @Override
        public void onTitleClicked(View view) {

        }

        @Override
        public boolean shouldShowPreAction() {
            return CalendarUtils.compareDateInMonth(mSelectedMonth, mMinDate) > 0;
        }

        @Override
        public boolean onPreAction() {
            // When a step fails the check, the calendar is moved forward again, so mCalendar and
            // mSelectedMonth stay in step.
            mCalendar.add(Calendar.MONTH, -1);
            boolean result = true;

            Date date = mCalendar.getTime();
            if (CalendarUtils.compareDateInMonth(date, mMinDate) >= 0) {
                mSelectedMonth.setTime(date.getTime());
            } else {
                mCalendar.add(Calendar.MONTH, +1);
                result = false;
            }
            return result;
        }

        @Override
        public boolean shouldShowNextAction() {
            return CalendarUtils.compareDateInMonth(mSelectedMonth, mMaxDate) < 0;
        }

        @Override
        public boolean onNextAction() {
            boolean result = true;
            mCalendar.add(Calendar.MONTH, +1);
            Date date = mCalendar.getTime();
            if (CalendarUtils.compareDateInMonth(date, mMaxDate) <= 0) {
                mSelectedMonth.setTime(date.getTime());
            } else {
                mCalendar.add(Calendar.MONTH, -1);
                result = false;
            }
            return result;
        }

        @Override
        public boolean isTodaySelected() {
            return false;
        }

        public Date getSelectedMonth() {
            return mSelectedMonth;
        }
    }

    /**
     * Year mode caches the years of mMinDate and mMaxDate as ints and compares only mCalendar's
     * YEAR field against them, so the day within the year does not affect the bounds.
     */
    private class YearSelectionDelegate implements DateSelectionDelegate {
        private Calendar mCalendar = Calendar.getInstance();
        private Date mSelectedYear;
        private CharSequence mYearFormatYmd;
        private int mMinYear;
        private int mMaxYear;

        YearSelectionDelegate() {
            mYearFormatYmd = getContext().getText(R.string.format_yyyyy);
        }

        @Override
        public void initialize() {
            // The cached years are refreshed here because reset can move mMaxDate without
            // onMaxDateChanged being called by the outer setters.
            onMinDateChanged();
            onMaxDateChanged();
            mSelectedYear = mCalendar.getTime();

        }

        @Override
        public void reset() {
            mCalendar.setTimeInMillis(System.currentTimeMillis());
            mMaxDate = CalendarUtils.getStartOfDay(new Date());
            initialize();
        }

        @Override
        public void initializeWithDate(long timeInMills) {

        }

        @Override
        public void onMinDateChanged() {
            mMinYear = CalendarUtils.getDateField(mMinDate, Calendar.YEAR);
        }

        @Override
        public void onMaxDateChanged() {
            mMaxYear = CalendarUtils.getDateField(mMaxDate, Calendar.YEAR);

        }

        @Override
        public CharSequence getTitleText() {
            return DateFormat.format(mYearFormatYmd, mSelectedYear);
        }

        @Override
        public void onTitleClicked(View view) {

        }

        @Override
        public boolean shouldShowPreAction() {
            return mCalendar.get(Calendar.YEAR) > mMinYear;
        }

        @Override
        public boolean onPreAction() {
            boolean result = true;
            mCalendar.add(Calendar.YEAR, -1);
            // For example, with mMinYear equal to the selected year, the step goes one year below,
            // fails the check, is reversed, and returns false.
            if (mCalendar.get(Calendar.YEAR) >= mMinYear) {
                // The selected Date is updated in place, so a reference previously returned by
                // getSelectedYear follows later steps.
                mSelectedYear.setTime(mCalendar.getTimeInMillis());
            } else {
                mCalendar.add(Calendar.YEAR, +1);
                result = false;
            }
            return result;
        }

        @Override
        public boolean shouldShowNextAction() {
            return mCalendar.get(Calendar.YEAR) < mMaxYear;
        }

        @Override
        public boolean onNextAction() {
            boolean result = true;
            mCalendar.add(Calendar.YEAR, +1);
            if (mCalendar.get(Calendar.YEAR) <= mMaxYear) {
                mSelectedYear.setTime(mCalendar.getTimeInMillis());
            } else {
                mCalendar.add(Calendar.YEAR, -1);
                result = false;
            }
            return result;
        }

        @Override
        public boolean isTodaySelected() {
            return false;
        }

        public Date getSelectedYear() {
            return mSelectedYear;
        }
    }


    /**
     * Contract between the bar and its mode strategies. initialize and reset set the starting
     * selection, and the should methods drive arrow visibility. onPreAction and onNextAction
     * return true only when the selection actually moved, which is what triggers the listener.
     */
    private interface DateSelectionDelegate {

        void initialize();

        void reset();

        void initializeWithDate(long timeInMills);

        void onMinDateChanged();

        void onMaxDateChanged();

        CharSequence getTitleText();

        void onTitleClicked(View view);

        boolean shouldShowPreAction();

        boolean onPreAction();

        boolean shouldShowNextAction();

        boolean onNextAction();

        boolean isTodaySelected();

    }


    /**
     * Null until set, and onDateSelectionChanged skips the callback while it is null. Only one
     * listener is held; setting another replaces it.
     */
    private OnDateSelectionChangedListener mOnDateSelectionChangedListener;

    public void setOnDateSelectionChangedListener(OnDateSelectionChangedListener listener) {
        mOnDateSelectionChangedListener = listener;
    }

    public interface OnDateSelectionChangedListener {

        void onDateSelectionChanged(DateBar dateBar);
    }
}
