/*
 * Draws a gauge dial: a gray background arc with a coloured progress arc over it, a rotating
 * pointer bitmap, tick marks with numeric labels, and a large centred value with a smaller
 * caption. The constructors read the layout attributes in init before initPaint builds the paints
 * from them, so that order must hold. onMeasure and onSizeChanged fix the centre, radius and arc
 * bounds that onDraw and the pointer matrix depend on. One of setSteps, setSleep or setCommunal
 * turns a value into a sweep angle and starts a ValueAnimator that grows mRotateAngle from zero
 * and invalidates on each frame. The integer style attribute decides which value text and caption
 * onDraw shows.
 */
package com.cylatec.ctfitpro.app.widgets;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.zaltator.protocol.util.StringUtils;
import com.cylatec.ctfitpro.R;
import app.ralnovan.assistant.uitableview.DimensionUtils;

public class CustomView extends View {
    private Paint mCirclePaint;
    private Paint mPercentPaint;
    private Paint mScalePaint;
    private Paint mScalePercentPaint;
    private Paint mNumberPaint;
    private Paint mNumPercentPaint;
    private Paint mNumTargetPaint;
    private Paint mNumTotalPaint;
    /**
     * Value printed by styles 0 and 3; written by setSteps and setCommunal.
     */
    private int mTotalRatio;
    private float mSleepTotalTime;
    private String sleepTimeQuantum = "";
    private float bitmapWidth;
    private float bitmapHeight;
    private Matrix matrix;
    private RectF ovalB;
    private Bitmap mBitmap;
    private int numInterval;
    private int targetSteps;
    /**
     * Final sweep angle from the last setter, unlike mRotateAngle, which animates toward it;
     * onDraw only tests it for zero.
     */
    private float ephemeralAngle;
    private int xCenter;
    private int yCenter;
    /**
     * Number of tick steps after the first, so rotateTime + 1 ticks are drawn.
     */
    private int rotateTime;
    /**
     * Current animated sweep in degrees; it drives the progress arc, the pointer rotation and
     * which ticks are coloured.
     */
    private float mRotateAngle;
    private float mRectFWidth;
    private float mRectFHeight;
    private int startAngle;
    private int arcAngle;
    private int rCircleBig;
    private float borderWidth;
    private int style;
    private int arcColor;
    private int numColor;
    private int planNumColor;
    private int planScaleColor;
    private int scaleColor;
    private int scaleAmongAngle;
    private int arcStartAngle;
    private int planArcColor;
    private float textSize;
    private int scaleInterval;

    private float scaleLength;

    public CustomView(Context context) {
        super(context);
        init(context, null);
        // The pointer bitmap and its size are loaded here because setPointMatrix pivots and
        // centres it with bitmapWidth and bitmapHeight; ovalB must exist before onMeasure fills
        // it.
        mBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_arrows);
        bitmapWidth = mBitmap.getWidth();
        bitmapHeight = mBitmap.getHeight();
        ovalB = new RectF();
        initPaint(context);
    }

    /**
     * Same setup as the one-argument constructor, but attrs lets XML values override the fallbacks
     * in init.
     */
    public CustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
        mBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_arrows);
        bitmapWidth = mBitmap.getWidth();
        bitmapHeight = mBitmap.getHeight();
        ovalB = new RectF();
        initPaint(context);
    }

    /**
     * Reads each styled attribute with its fallback, such as a 252-degree arc from 144 degrees, 10
     * tick steps 25 degrees apart and a label every 2 ticks. The TypedArray is recycled at the
     * end, so no read may follow that call.
     */
    private void init(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomView);
        arcColor = a.getColor(R.styleable.CustomView_border_color, getResources().getColor(R.color.graynessColor));
        planArcColor = a.getColor(R.styleable.CustomView_plan_border_color, getResources().getColor(R.color.color_tabbar_selected));
        borderWidth = a.getDimension(R.styleable.CustomView_border_width, DimensionUtils.dp2px(context, 5f));
        planScaleColor = a.getColor(R.styleable.CustomView_plan_scale_color, getResources().getColor(R.color.color_tabbar_selected));
        planNumColor = a.getColor(R.styleable.CustomView_plan_num_color, getResources().getColor(R.color.color_tabbar_selected));
        scaleColor = a.getColor(R.styleable.CustomView_scale_color, getResources().getColor(R.color.graynessColor));
        numColor = a.getColor(R.styleable.CustomView_num_color, getResources().getColor(R.color.graynessColor));
        textSize = a.getDimension(R.styleable.CustomView_text_size, DimensionUtils.dp2px(context, 16f));
        startNum = a.getInteger(R.styleable.CustomView_start_num, 0);
        endNum = a.getInteger(R.styleable.CustomView_end_num, 100);
        scaleLength = a.getDimension(R.styleable.CustomView_scale_length, DimensionUtils.dp2px(context, 10f));
        scaleInterval = a.getInteger(R.styleable.CustomView_scale_interval, 2);
        rotateTime = a.getInteger(R.styleable.CustomView_rotate_time, 10);
        numInterval = a.getInteger(R.styleable.CustomView_num_interval, 2);
        scaleAmongAngle = a.getInteger(R.styleable.CustomView_scale_among_angle, 25);
        startAngle = a.getInteger(R.styleable.CustomView_start_angle, 144);
        arcAngle = a.getInteger(R.styleable.CustomView_arc_angle, 252);
        totalTextSize = a.getDimension(R.styleable.CustomView_total_text_size, DimensionUtils.dp2px(context, 36f));
        flagBit = a.getBoolean(R.styleable.CustomView_flagBit, true);
        arcStartAngle = a.getInteger(R.styleable.CustomView_arc_start_angle, -126);
        textTotal = a.getInteger(R.styleable.CustomView_textTotal, 0);
        style = a.getInteger(R.styleable.CustomView_style, 0);
        a.recycle();
    }

    private int startNum;

    /**
     * Builds the eight paints from the colours and sizes init stored, so it must run after init;
     * both tick paints use half the border width. The big-number paint needs its font file in the
     * app assets.
     */
    private void initPaint(Context context) {
        //小弧线

        mCirclePaint = new Paint();
        mCirclePaint.setAntiAlias(true);
        mCirclePaint.setColor(arcColor);
        mCirclePaint.setStyle(Paint.Style.STROKE);
        mCirclePaint.setStrokeWidth(borderWidth);
        //进度的弧线
        mPercentPaint = new Paint();
        mPercentPaint.setAntiAlias(true);
        mPercentPaint.setColor(planArcColor);
        mPercentPaint.setStyle(Paint.Style.STROKE);
        mPercentPaint.setStrokeWidth(borderWidth);
        //刻度的线
        mScalePaint = new Paint();
        mScalePaint.setAntiAlias(true);
        mScalePaint.setColor(scaleColor);
        mScalePaint.setStyle(Paint.Style.STROKE);
        mScalePaint.setStrokeWidth(borderWidth / 2);
        //刻度的进度的线
        mScalePercentPaint = new Paint();
        mScalePercentPaint.setAntiAlias(true);
        mScalePercentPaint.setColor(planScaleColor);
        mScalePercentPaint.setStyle(Paint.Style.STROKE);
        mScalePercentPaint.setStrokeWidth(borderWidth / 2);
        //刻度的数字
        mNumberPaint = new Paint();
        mNumberPaint.setColor(numColor);
        mNumberPaint.setStyle(Paint.Style.FILL);
        mNumberPaint.setStrokeWidth(2);
        mNumberPaint.setTextSize(textSize);
        //小数字进度
        mNumPercentPaint = new Paint();
        mNumPercentPaint.setColor(planNumColor);
        mNumPercentPaint.setStyle(Paint.Style.FILL);
        mNumPercentPaint.setStrokeWidth(2);
        mNumPercentPaint.setTextSize(textSize);
        //小数字结果
        mNumTargetPaint = new Paint();
        mNumTargetPaint.setColor(numColor);
        mNumTargetPaint.setStyle(Paint.Style.FILL);
        mNumTargetPaint.setStrokeWidth(2);
        mNumTargetPaint.setTextSize(textSize);
        //大数字
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "OSWALD-LIGHT-TTF.SFD.TTF");
        mNumTotalPaint = new Paint();
        mNumTotalPaint.setColor(planNumColor);
        mNumTotalPaint.setTypeface(typeface);
        mNumTotalPaint.setStyle(Paint.Style.FILL);
        mNumTotalPaint.setFakeBoldText(true);
        mNumTotalPaint.setStrokeWidth(borderWidth);
        mNumTotalPaint.setTextSize(totalTextSize);
    }

    /**
     * Distance from the centre to the corners of the arc's bounding square, rCircleBig / sin 45;
     * only onMeasure uses it.
     */
    int rExcircleBig;

    /**
     * 计算出大圆弧的Rect
     *
     * @param widthMeasureSpec
     * @param heightMeasureSpec
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);
        int left;
        int top;
        int right;
        int bottom;
        // The centre is half of each measured size, but the radius is a third of the width only.
        // Example: 300 x 300 gives centre (150, 150) and rCircleBig 100; rExcircleBig is
        // round(141.4) = 141, and its corners at -135 and 45 degrees land at round(±99.7) = ±100,
        // so ovalB becomes (50, 50, 250, 250), the square around a circle of radius rCircleBig.
        xCenter = sizeWidth / 2;
        yCenter = sizeHeight / 2;
        rCircleBig = sizeWidth / 3;
        rExcircleBig = (int) Math.round(rCircleBig / Math.sin(Math.toRadians(45)));
        //外大圆从225度算起，故是-135,135顺时针
        left = (int) Math.round(rExcircleBig * Math.cos(Math.toRadians(-135))) + xCenter;
        top = (int) Math.round(rExcircleBig * Math.sin(Math.toRadians(-135))) + yCenter;
        right = (int) Math.round(rExcircleBig * Math.cos(Math.toRadians(45))) + xCenter;
        bottom = (int) Math.round(rExcircleBig * Math.sin(Math.toRadians(45))) + yCenter;
        ovalB.set(left, top, right, bottom);
    }
    private float totalTextSize;
    private int textTotal;
    int count;
    private boolean flagBit;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        count++;
        // Background arc first, then the progress arc from the same start, so the coloured sweep
        // covers the gray one; with defaults the arc runs clockwise from 144 to 36 degrees,
        // leaving a gap at the bottom.
        canvas.drawArc(ovalB, startAngle, arcAngle, false, mCirclePaint);
        canvas.drawArc(ovalB, startAngle, mRotateAngle, false, mPercentPaint);
        // The matrix is rebuilt every frame from the animated mRotateAngle, so the pointer follows
        // the end of the progress arc.
        setPointMatrix();
        canvas.drawBitmap(mBitmap, matrix, null);

        // Each tick is drawn as a short vertical segment above the centre while the canvas turns;
        // rotating by arcStartAngle (-126 by default) moves straight up, 270 in drawArc terms, to
        // 144, the arc's start.
        canvas.rotate(arcStartAngle, xCenter, yCenter);
        if (style == 4){
            canvas.rotate(1, xCenter, yCenter);
        }
        // Tick i lies i * scaleAmongAngle past the start; defaults give 11 ticks from 0 to 250
        // degrees. Index 0 skips the rotation so its tick sits at the start itself.
        for (int i = 0; i <= rotateTime; i++) {
            if (i != 0) {
                canvas.rotate(scaleAmongAngle, xCenter, yCenter);
            }
            // A tick past the current sweep uses the plain paints; a reached tick is coloured only
            // when ephemeralAngle is non-zero, so tick 0 stays plain before any value is set or
            // when the value maps to zero.
            if (mRotateAngle < i * scaleAmongAngle) {
                canvas.drawLine(xCenter, yCenter - (rCircleBig - borderWidth * 2), xCenter, yCenter - (rCircleBig - borderWidth * 2) + scaleLength, mScalePaint);
                // Labels every scaleInterval ticks with startNum + numInterval * (i /
                // scaleInterval) in integer division; defaults give 0, 2, 4 up to 10. The absolute
                // angle passed, e.g. -126 + 4 * 25 = -26 for i = 4, lets drawNum1 cancel the
                // canvas rotation.
                if (i % scaleInterval == 0) {
                    drawNum1(canvas, arcStartAngle + i * scaleAmongAngle, startNum + numInterval * (i / scaleInterval) + "", mNumberPaint);
                }
            } else {
                if (ephemeralAngle != 0) {
                    canvas.drawLine(xCenter, yCenter - (rCircleBig - borderWidth * 2), xCenter, yCenter - (rCircleBig - borderWidth * 2) + scaleLength, mScalePercentPaint);
                    if (i % scaleInterval == 0) {
                        drawNum1(canvas, arcStartAngle + i * scaleAmongAngle, startNum + numInterval * (i / scaleInterval) + "", mNumPercentPaint);
                    }
                } else {
                    canvas.drawLine(xCenter, yCenter - (rCircleBig - borderWidth * 2), xCenter, yCenter - (rCircleBig - borderWidth * 2) + scaleLength, mScalePaint);
                    if (i % scaleInterval == 0) {
                        drawNum1(canvas, arcStartAngle + i * scaleAmongAngle, startNum + numInterval * (i / scaleInterval) + "", mNumberPaint);
                    }
                }

            }
        }
        // Undoes the rotations in reverse: rotateTime steps (index 0 added none), then the style 4
        // extra degree, then arcStartAngle, so the translations below use unrotated axes.
        canvas.rotate(-scaleAmongAngle * rotateTime, xCenter, yCenter);
        if (style == 4){
            canvas.rotate(-1, xCenter, yCenter);
        }
        canvas.rotate(-arcStartAngle, xCenter, yCenter);
        canvas.translate(xCenter, yCenter);
        // Vertical offset for the texts, rCircleBig * sin 36; with radius 100 it is 59, so the big
        // value is centred 59 px below the centre and, after moving up twice that, the caption
        // starts 59 px above it before drowTarget's own shift.
        int mSreenWidth = (int) Math.round(rCircleBig * Math.sin(Math.toRadians(36)));
        canvas.translate(0, mSreenWidth);
        // Style 0 shows mTotalRatio with the steps target, 1 the sleep hours such as "6.5h" with
        // the text from setSleep, 2 currNum with the unit_bpm caption, 3 mTotalRatio with "mmHg",
        // and 4 only currNum with a percent sign; other values draw no centre text.
        if (style == 0) {
            drawTotal(canvas, mTotalRatio + "", mNumTotalPaint);
            canvas.translate(0, -mSreenWidth - mSreenWidth);
            drowTarget(canvas, getContext().getString(R.string.custom_steps_target) + "：" + targetSteps, mNumTargetPaint);
        } else if (style == 1) {
            drawTotal(canvas, StringUtils.format("%.1f%s", mSleepTotalTime, "h"), mNumTotalPaint);
            canvas.translate(0, -mSreenWidth - mSreenWidth);
            drowTarget(canvas, sleepTimeQuantum, mNumTargetPaint);
        } else if (style == 2) {
            // Since setCommunal ignores values under 40 for style 2, this empty text appears only
            // while currNum still holds its initial 0.
            if (currNum < 40) {
                drawTotal(canvas, "", mNumTotalPaint);
            } else {
                drawTotal(canvas, currNum + "", mNumTotalPaint);
            }

            canvas.translate(0, -mSreenWidth - mSreenWidth);
            drowTarget(canvas, getResources().getString(R.string.unit_bpm), mNumTargetPaint);
        }else if (style == 3) {
            drawTotal(canvas, mTotalRatio + "", mNumTotalPaint);
            canvas.translate(0, -mSreenWidth - mSreenWidth);
            drowTarget(canvas, "mmHg", mNumTargetPaint);
        }else if (style == 4) {
            drawTotal(canvas, currNum + "%", mNumTotalPaint);
        }

    }

    /**
     * Centres the text on the current origin: x moves left by half the measured width, and a
     * baseline of (|ascent| - |descent|) / 2 puts the glyphs' middle on the origin; ascent -40 and
     * descent 10 give a baseline at y 15.
     */
    private void drawTotal(Canvas canvas, String mTotalRatio, Paint paint) {
        Rect rect = new Rect();
        paint.getTextBounds(mTotalRatio, 0, mTotalRatio.length(), rect);
        canvas.drawText(mTotalRatio, -(rect.right - rect.left) / 2, (Math.abs(paint.ascent()) - Math.abs(paint.descent())) / 2, paint);
    }

    /**
     * Moves down by half the caption's height plus half the border width, then centres it as
     * drawTotal does; the translation stays on the canvas, so this must be the last drawing in
     * onDraw.
     */
    private void drowTarget(Canvas canvas, String targetRatio, Paint mNumTargetPaint) {
        Rect rect = new Rect();
        mNumTargetPaint.getTextBounds(targetRatio, 0, targetRatio.length(), rect);
        int mTarget = rect.height();
        canvas.translate(0, mTarget / 2 + (borderWidth / 2f));
        canvas.drawText(targetRatio, -(rect.right - rect.left) / 2, (Math.abs(mNumTargetPaint.ascent()) - Math.abs(mNumTargetPaint.descent())) / 2, mNumTargetPaint);
    }

    /**
     * Keeps the final view size; setPointMatrix takes the pointer's horizontal centre from this
     * width, while its vertical centre comes from yCenter set in onMeasure.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mRectFWidth = w;
        mRectFHeight = h;
    }

    /**
     * Pivots the bitmap at its horizontal middle, 12/13 of the way down, turns it by the sweep
     * plus a fixed 234 degrees, then moves that pivot onto (width / 2, yCenter); sweep 0 gives 234
     * degrees and a full 252 sweep gives 486.
     */
    private void setPointMatrix() {
        matrix = new Matrix();
        matrix.postRotate(mRotateAngle + 234, bitmapWidth / 2, bitmapHeight * 12 / 13f);
        matrix.postTranslate(mRectFWidth / 2 - bitmapWidth / 2, yCenter - bitmapHeight * 12 / 13f);
    }

    /**
     * Places a label at rCircleBig minus half the border, the tick length and three quarters of
     * the text height, rotating about the current canvas origin rather than the view centre;
     * rotating back before drawing keeps the text upright, and every step is reversed so the
     * transform ends unchanged.
     */
    private void drawNum(Canvas canvas, int i, String string, Paint paint) {
        Rect rect = new Rect();
        paint.getTextBounds(string, 0, string.length(), rect);
        canvas.rotate(i);
        int numHeight = rect.height();
        canvas.translate(0, borderWidth / 2 + scaleLength + numHeight * 3f / 4 - rCircleBig);
        canvas.rotate(-i);
        canvas.drawText(string, -(rect.right - rect.left) / 2, (Math.abs(paint.ascent()) - Math.abs(paint.descent())) / 2, paint);
        canvas.rotate(i);
        canvas.translate(0, rCircleBig - (borderWidth / 2 + scaleLength + numHeight * 3f / 4));
        canvas.rotate(-i);
    }

    /**
     * Rotates by -i about the centre to cancel the tick loop's rotation, moves the origin to the
     * centre, steps out along angle i to the label radius with the text kept upright, then
     * reverses each step so the next tick starts from the loop's rotation. Style 0 appends a
     * percent sign before measuring, so width and length include it.
     */
    private void drawNum1(Canvas canvas, int i, String string, Paint paint) {
        if (style == 0) {
            string = string + "%";
        }
        canvas.rotate(-i, xCenter, yCenter);
        canvas.translate(xCenter, yCenter);
        Rect rect = new Rect();
        paint.getTextBounds(string, 0, string.length(), rect);
        canvas.rotate(i);
        int numHeight = rect.height();
        // Texts longer than two characters, such as "10%", sit half a border width further in
        // unless the angle is exactly 0; the undo step repeats the same test so the canvas returns
        // to where it was.
        if (string.length() > 2 && i != 0) {
            canvas.translate(0, borderWidth * 3.5f + scaleLength + numHeight * 3f / 4 - rCircleBig);

        } else {
            canvas.translate(0, borderWidth * 3 + scaleLength + numHeight * 3f / 4 - rCircleBig);
        }
        canvas.rotate(-i);
        canvas.drawText(string, -(rect.right - rect.left) / 2, (Math.abs(paint.ascent()) - Math.abs(paint.descent())) / 2, paint);
        canvas.rotate(i);
        if (string.length() > 2 && i != 0) {
            canvas.translate(0, rCircleBig - (borderWidth * 3.5f + scaleLength + numHeight * 3f / 4));
        } else {
            canvas.translate(0, rCircleBig - (borderWidth * 3 + scaleLength + numHeight * 3f / 4));
        }
        canvas.rotate(-i);
        canvas.translate(-xCenter, -yCenter);
        canvas.rotate(i, xCenter, yCenter);
    }

    /**
     * Value last accepted by setCommunal; styles 2 and 4 print it.
     */
    private int currNum;
    /**
     * Each setter cancels this animator before replacing it, so two update listeners never write
     * mRotateAngle at once.
     */
    private ValueAnimator animator;

    /**
     * 设置完成进度
     *
     * @param mTotalRatio
     */
    public void setSteps(int mTotalRatio, int targetSteps) {
        // The ratio times 252 (100 * 2.52) is the sweep: 5000 of 10000 gives 126 degrees over
        // ceil(126 / 252 * 2000) = 1000 ms, so a full arc takes 2 s. The angle is not clamped, so
        // 15000 of 10000 gives 378.
        this.targetSteps = targetSteps;
        float angle = mTotalRatio / (float) targetSteps * 100 * 2.52f;
        mRotateAngle = angle;
        ephemeralAngle = angle;
        this.mTotalRatio = mTotalRatio;
        int time = (int) Math.ceil((angle / 252f) * 2000);
        if (animator != null) animator.cancel();
        // mRotateAngle was just set to the final angle, but the animator restarts it from 0 on its
        // first update while ephemeralAngle keeps the target.
        animator = ValueAnimator.ofFloat(0, mRotateAngle);
        animator.setDuration(time);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mRotateAngle = (float) animation.getAnimatedValue();
                CustomView.this.invalidate();
            }
        });
        startAnimation();

    }

    /**
     * Uses 12 hours as the full arc: 6 h gives 6 / 12 * 252 = 126 degrees and a 1000 ms animation,
     * shown as "6.0h"; time becomes the style 1 caption.
     */
    public void setSleep(float sleepTotalTime, String time) {
        sleepTimeQuantum = time;
        float angle = (sleepTotalTime / (float) 12) * 100 * 2.52f;
        mRotateAngle = angle;
        ephemeralAngle = angle;
        this.mSleepTotalTime = sleepTotalTime;
        int time1 = (int) Math.ceil((angle / 252f) * 2000);
        if (animator != null) animator.cancel();
        animator = ValueAnimator.ofFloat(0, mRotateAngle);
        animator.setDuration(time1);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mRotateAngle = (float) animation.getAnimatedValue();
                CustomView.this.invalidate();
            }
        });
        startAnimation();
    }

    private int endNum;

    public void setCommunal(int currNum) {
        // Values under the style's floor (40 for style 2, 60 for style 3, 90 for style 4) return
        // before any field changes, so the dial keeps its previous reading.
        if (style == 2 && currNum < 40) return;
        if (style == 3 && currNum < 60) return;
        if (style == 4 && currNum < 90) return;
        this.currNum = currNum;
        // Maps linearly between startNum and endNum: with 0 and 100, a value of 95 gives 0.95 *
        // 252 = 239.4 degrees and about 1900 ms of animation.
        float angle = (currNum  - startNum)/ (float) (endNum - startNum) * 100 * 2.52f;
        mRotateAngle = angle;
        ephemeralAngle = angle;
        this.mTotalRatio = currNum;
        int time1 = (int) Math.ceil((angle / 252f) * 2000);
        if (animator != null) animator.cancel();
        animator = ValueAnimator.ofFloat(0, mRotateAngle);
        animator.setDuration(time1);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mRotateAngle = (float) animation.getAnimatedValue();
                CustomView.this.invalidate();
            }
        });
        startAnimation();
    }

    /**
     * Does nothing before a setter has created an animator; otherwise cancels a running one and
     * plays it again from 0.
     */
    public void startAnimation() {
        if (animator == null) return;
        if (animator.isRunning()) {
            animator.cancel();
        }
        animator.start();
    }

}
