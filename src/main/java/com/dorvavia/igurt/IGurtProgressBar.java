/*
 * Draws a square gauge whose top-left area is filled up to a cubic curve running from the
 * bottom-left corner to the top-right corner, with the same curve stroked on top to show a current
 * value and a target value in tension units, plus a round button at the current position. onDraw
 * paints the filled shape first and the stroked elements over it; both rebuild the curve in the
 * shared mPath from the measured size, each shifted by its own translation matrix. setState picks
 * one colour set for all value paints, and setViewType swaps the TILE or DETAIL matrices, stroke
 * width, margins and button radius. The two max-tension flags change how the ends of the curve are
 * painted and do not trigger a redraw themselves.
 */
package com.dorvavia.igurt;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import androidx.core.content.ContextCompat;

public class IGurtProgressBar extends View {

    public enum ViewType {
        TILE, DETAIL;
    }

    public enum State {
        ALARM, WARNING, NORMAL, INACTIVE;
    }

    private int mCurrentValue;
    private int mTargetValue;

    /**
     * One stroke width shared by the current, target, main and background curve paints; every size
     * change writes all four.
     */
    private int mStrokeWidthInPixels;
    /**
     * Lengths in pixels measured along the curve: current and target positions are clamped to stay
     * at least the lower margin from the start and the upper margin from the end.
     */
    private float mCubicUpperMargin;
    private float mCubicLowerMargin;
    /**
     * Radius of the current-value button and its shadow; set to 0 by setSize while the max-current
     * flag is on.
     */
    private float mButtonRadius;


    private boolean mMaxTargetTensionFlag = false;
    private boolean mMaxCurrentTensionFlag = false;

    private final Paint mPrimaryShapePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mCubicMainPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mCurrentValuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTargetValuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mCubicBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mButtonPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Path mPath = new Path();

    private final Path mSegmentPath = new Path();
    /**
     * Point at either the TILE or the DETAIL preset below and are swapped by setSize, never edited
     * in place.
     */
    private Matrix mElementTranslateMatrix = new Matrix();
    private Matrix mPrimaryShapeTranslateMatrix = new Matrix();

    private final Matrix mElementTranslateMatrixTile = new Matrix();
    private final Matrix mPrimaryShapeTranslateMatrixTile = new Matrix();
    private final Matrix mElementTranslateMatrixDetail = new Matrix();
    private final Matrix mPrimaryShapeTranslateMatrixDetail = new Matrix();

    public IGurtProgressBar(Context context) {
        super(context);
        init(context, null, 0);
    }

    public IGurtProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context, attrs, 0);
    }

    public IGurtProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(context, attrs, defStyle);
    }

    void init(Context context, AttributeSet attrs, int defStyle) {
        // BlurMaskFilter on the shadow paint is not applied under hardware acceleration, so the
        // view draws in a software layer.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        mPrimaryShapePaint.setStyle(Paint.Style.FILL);
        mCubicMainPaint.setStyle(Paint.Style.STROKE);
        mCubicMainPaint.setColor(ContextCompat.getColor(context, R.color.cubic_main));
        mCurrentValuePaint.setStyle(Paint.Style.STROKE);
        mTargetValuePaint.setStyle(Paint.Style.STROKE);
        mCubicBackgroundPaint.setStyle(Paint.Style.STROKE);
        mCubicBackgroundPaint.setColor(ContextCompat.getColor(context, R.color.black));
        mCubicBackgroundPaint.setAlpha(50);

        mButtonPaint.setStyle(Paint.Style.FILL);
        mShadowPaint.setStyle(Paint.Style.FILL);
        // Blurs the shadow circle by 4 px, so it spreads past the button drawn over it at the same
        // radius.
        mShadowPaint.setMaskFilter(new BlurMaskFilter(4, BlurMaskFilter.Blur.NORMAL));

        final float cubicOffsetTile = convertDIPToPixels(context,
            getResources().getInteger(R.integer.cubic_offset_tile));
        final float upperAreaOffsetTile = convertDIPToPixels(context,
            getResources().getInteger(R.integer.upper_area_offset_tile));
        final float cubicOffsetDetail = convertDIPToPixels(context,
            getResources().getInteger(R.integer.cubic_offset_detail));
        final float upperAreaOffsetDetail = convertDIPToPixels(context,
            getResources().getInteger(R.integer.upper_area_offset_detail));

        // Each offset is applied to both x and y, moving the curve right and down by the same
        // amount.
        mElementTranslateMatrixTile.setTranslate(cubicOffsetTile, cubicOffsetTile);
        mPrimaryShapeTranslateMatrixTile.setTranslate(upperAreaOffsetTile, upperAreaOffsetTile);
        mElementTranslateMatrixDetail.setTranslate(cubicOffsetDetail, cubicOffsetDetail);
        mPrimaryShapeTranslateMatrixDetail.setTranslate(upperAreaOffsetDetail, upperAreaOffsetDetail);

        // Starts with TILE sizes but without the tile corner effect, which is only added once
        // setViewType is called.
        mElementTranslateMatrix = mElementTranslateMatrixTile;
        mPrimaryShapeTranslateMatrix = mPrimaryShapeTranslateMatrixTile;

        mStrokeWidthInPixels = convertDIPToPixels(context,
            getResources().getInteger(R.integer.cubic_stroke_width_tile));
        mCurrentValuePaint.setStrokeWidth(mStrokeWidthInPixels);
        mTargetValuePaint.setStrokeWidth(mStrokeWidthInPixels);
        mCubicMainPaint.setStrokeWidth(mStrokeWidthInPixels);
        mCubicBackgroundPaint.setStrokeWidth(mStrokeWidthInPixels);

        mButtonRadius = convertDIPToPixels(context,
            getResources().getInteger(R.integer.button_radius_tile));
        mCubicLowerMargin = convertDIPToPixels(context,
            getResources().getInteger(R.integer.cubic_lower_margin_tile));
        mCubicUpperMargin = convertDIPToPixels(context,
            getResources().getInteger(R.integer.cubic_upper_margin_tile));

        final TypedArray a = context.getTheme().obtainStyledAttributes(
            attrs, R.styleable.IGurtProgressBar, defStyle, 0);

        try {
            mTargetValue = a.getInt(R.styleable.IGurtProgressBar_target_value, 0);
            mCurrentValue = a.getInt(R.styleable.IGurtProgressBar_current_value, 0);

            // Attribute mapping: 1 is ALARM, 2 WARNING, 4 INACTIVE; 3, a missing attribute (-1) or
            // any other number gives NORMAL.
            int flagDetail = a.getInt(R.styleable.IGurtProgressBar_state, -1);
            switch (flagDetail) {
                case 1:
                    setColors(context, IGurtProgressBar.State.ALARM);
                    break;
                case 2:
                    setColors(context, IGurtProgressBar.State.WARNING);
                    break;
                case 4:
                    setColors(context, IGurtProgressBar.State.INACTIVE);
                    break;
                default:
                case 3:
                    setColors(context, IGurtProgressBar.State.NORMAL);
                    break;
            }

        } finally {
            a.recycle();
        }
    }

    /**
     * Each state sets five paints: the filled shape, the current and target strokes, and the
     * button and its shadow, which reuse the current and target colours.
     */
    private void setColors(Context context, State state) {

        switch (state) {
            case WARNING:
                mPrimaryShapePaint.setColor(ContextCompat.getColor(context, R.color.upper_background_yellow));
                mCurrentValuePaint.setColor(ContextCompat.getColor(context, R.color.cubic_current_yellow));
                mTargetValuePaint.setColor(ContextCompat.getColor(context, R.color.cubic_target_yellow));
                mButtonPaint.setColor(ContextCompat.getColor(context, R.color.cubic_current_yellow));
                mShadowPaint.setColor(ContextCompat.getColor(context, R.color.cubic_target_yellow));
                break;

            case ALARM:
                mPrimaryShapePaint.setColor(ContextCompat.getColor(context, R.color.upper_background_red));
                mCurrentValuePaint.setColor(ContextCompat.getColor(context, R.color.cubic_current_red));
                mTargetValuePaint.setColor(ContextCompat.getColor(context, R.color.cubic_target_red));
                mButtonPaint.setColor(ContextCompat.getColor(context, R.color.cubic_current_red));
                mShadowPaint.setColor(ContextCompat.getColor(context, R.color.cubic_target_red));
                break;

            case INACTIVE:
                mPrimaryShapePaint.setColor(ContextCompat.getColor(context, R.color.upper_background_gray));
                mCurrentValuePaint.setColor(ContextCompat.getColor(context, R.color.cubic_current_gray));
                mTargetValuePaint.setColor(ContextCompat.getColor(context, R.color.cubic_target_gray));
                mButtonPaint.setColor(ContextCompat.getColor(context, R.color.cubic_current_gray));
                mShadowPaint.setColor(ContextCompat.getColor(context, R.color.cubic_target_gray));
                break;

            default:
            case NORMAL:
                mPrimaryShapePaint.setColor(ContextCompat.getColor(context, R.color.upper_background_green));
                mCurrentValuePaint.setColor(ContextCompat.getColor(context, R.color.cubic_current_green));
                mTargetValuePaint.setColor(ContextCompat.getColor(context, R.color.cubic_target_green));
                mButtonPaint.setColor(ContextCompat.getColor(context, R.color.cubic_current_green));
                mShadowPaint.setColor(ContextCompat.getColor(context, R.color.cubic_target_green));
                break;
        }
    }

    /**
     * Sets the paints and fields that onDraw reads; callers go through setViewType, which redraws
     * afterwards.
     */
    private void setSize(Context context, ViewType viewType) {

        switch (viewType) {
            case DETAIL:
                mElementTranslateMatrix = mElementTranslateMatrixDetail;
                mPrimaryShapeTranslateMatrix = mPrimaryShapeTranslateMatrixDetail;
                mPrimaryShapePaint.setPathEffect(null);
                mStrokeWidthInPixels = convertDIPToPixels(context,
                    getResources().getInteger(R.integer.cubic_stroke_width_detail));
                mButtonRadius = convertDIPToPixels(context,
                    getResources().getInteger(R.integer.button_radius_detail));
                mCubicLowerMargin = convertDIPToPixels(context,
                    getResources().getInteger(R.integer.cubic_lower_margin_detail));
                mCubicUpperMargin = convertDIPToPixels(context,
                    getResources().getInteger(R.integer.cubic_upper_margin_detail));
                break;

            default:
            case TILE:
                mElementTranslateMatrix = mElementTranslateMatrixTile;
                mPrimaryShapeTranslateMatrix = mPrimaryShapeTranslateMatrixTile;

                // The corner effect is only set here for TILE; DETAIL removes it. The radius is
                // used as raw pixels, not converted from dip.
                final float radius = getResources().getInteger(R.integer.tile_corner_radius);
                final CornerPathEffect cornerEffect = new CornerPathEffect(radius);
                mPrimaryShapePaint.setPathEffect(cornerEffect);

                mStrokeWidthInPixels = convertDIPToPixels(context,
                    getResources().getInteger(R.integer.cubic_stroke_width_tile));
                mButtonRadius = convertDIPToPixels(context,
                    getResources().getInteger(R.integer.button_radius_tile));
                mCubicLowerMargin = convertDIPToPixels(context,
                    getResources().getInteger(R.integer.cubic_lower_margin_tile));
                mCubicUpperMargin = convertDIPToPixels(context,
                    getResources().getInteger(R.integer.cubic_upper_margin_tile));
                break;
        }

        // Applied after the switch so both view types update all four stroke paints alike.
        mCurrentValuePaint.setStrokeWidth(mStrokeWidthInPixels);
        mTargetValuePaint.setStrokeWidth(mStrokeWidthInPixels);
        mCubicMainPaint.setStrokeWidth(mStrokeWidthInPixels);
        mCubicBackgroundPaint.setStrokeWidth(mStrokeWidthInPixels);

        // The flag is only read here, so it must be set before setViewType for the button to be
        // hidden; turning it off later keeps the radius at 0 until the next call.
        if (mMaxCurrentTensionFlag) {
            mButtonRadius = 0;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawPrimaryShape(canvas);
        drawElements(canvas, mCurrentValue, mTargetValue);
    }

    /**
     * Truncates toward zero: 3 dip at density 2.625 gives 7.875, returned as 7 px.
     */
    private static int convertDIPToPixels(Context context, int dipValue) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue,
            metrics);
    }

    private void drawElements(Canvas canvas, int currentValue, int targetValue) {

        // Uses the measured size, which onMeasure keeps square.
        final int h = this.getMeasuredHeight();
        final int w = this.getMeasuredWidth();

        mPath.rewind();
        mPath.moveTo(0, h);
        addCubic(mPath, h, w);
        // Shifts the curve by the element offset so the strokes sit away from the filled edge
        // drawn by drawPrimaryShape.
        mPath.transform(mElementTranslateMatrix);

        final PathMeasure pathMeasure = new PathMeasure(mPath, false);
        final float pathLength = pathMeasure.getLength();

        // Values are tensions, so MAX_TENSION_VALUE (750) maps to the full curve; e.g. a 600 px
        // curve gives 0.8 px per unit and a value of 375 lands at 300 px.
        final float lengthPerTensionUnit = (pathLength / Constants.MAX_TENSION_VALUE);
        // Clamping keeps both positions inside the margins: with a 600 px curve and margins of 20
        // and 30, a value of 10 (8 px) becomes 20 and a value of 750 (600 px) becomes 570.
        final float target = limitValue(targetValue * lengthPerTensionUnit, mCubicLowerMargin,
            pathLength - mCubicUpperMargin);
        final float current = limitValue(currentValue * lengthPerTensionUnit, mCubicLowerMargin,
            pathLength - mCubicUpperMargin);

        final float[] buttonPosition = new float[2];
        final float[] buttonDirection = new float[2];
        // The button centre is the point on the curve at the clamped current distance; the tangent
        // is filled but not used.
        pathMeasure.getPosTan(current, buttonPosition, buttonDirection);

        mPath.rewind();
        // Strokes the whole curve past the lower margin in the main colour; the value segments
        // below are drawn over it.
        pathMeasure.getSegment(mCubicLowerMargin, pathLength, mPath, true);
        canvas.drawPath(mPath, mCubicMainPaint);

        mSegmentPath.rewind();
        // The first lower-margin stretch of the curve gets the translucent black paint instead of
        // the main colour.
        pathMeasure.getSegment(0, mCubicLowerMargin, mSegmentPath, true);
        canvas.drawPath(mSegmentPath, mCubicBackgroundPaint);

        mSegmentPath.rewind();
        // Current-value stroke from the lower margin up to the button.
        pathMeasure.getSegment(mCubicLowerMargin, current, mSegmentPath, true);
        if (mMaxCurrentTensionFlag) {
            // With the max-current flag the segment is extended to the very end of the curve, past
            // the upper margin that the clamp enforces.
            pathMeasure.getSegment(mCubicLowerMargin, pathLength, mSegmentPath, true);
        }
        canvas.drawPath(mSegmentPath, mCurrentValuePaint);

        mSegmentPath.rewind();
        // Target stroke covers only the stretch between the current and target positions, so it
        // shows how far the target lies beyond the current value.
        pathMeasure.getSegment(current, target, mSegmentPath, true);
        if (mMaxTargetTensionFlag && !mMaxCurrentTensionFlag) {
            // With the max-target flag and no max-current flag, the target stroke also fills the
            // top upper-margin stretch, which a clamped target cannot reach.
            pathMeasure.getSegment(pathLength - mCubicUpperMargin, pathLength, mSegmentPath, true);
        }
        canvas.drawPath(mSegmentPath, mTargetValuePaint);

        if (!mMaxTargetTensionFlag) {
            mSegmentPath.rewind();
            // A 2 px tick in the current colour marks the target position along the curve.
            pathMeasure.getSegment(target, target + 2, mSegmentPath, true);
            canvas.drawPath(mSegmentPath, mCurrentValuePaint);
        }

        final float r = mButtonRadius;

        // Shadow first, then the button over it, so the blurred edge shows only around the button.
        mPath.rewind();
        mPath.addCircle(buttonPosition[0], buttonPosition[1], r, Path.Direction.CCW);
        canvas.drawPath(mPath, mShadowPaint);

        mPath.rewind();
        mPath.addCircle(buttonPosition[0], buttonPosition[1], r, Path.Direction.CCW);
        canvas.drawPath(mPath, mButtonPaint);
    }

    /**
     * Returns the value limited to the closed range; if lowerLimit is larger than upperLimit,
     * lowerLimit wins.
     */
    private static float limitValue(float value, float lowerLimit, float upperLimit) {
        return Math.max(lowerLimit, Math.min(value, upperLimit));
    }

    /**
     * Reuses mPath, so it must finish drawing before drawElements rewinds it.
     */
    private void drawPrimaryShape(Canvas canvas) {

        final int h = this.getMeasuredHeight();
        final int w = this.getMeasuredWidth();

        mPath.rewind();
        mPath.moveTo(0, h);
        addCubic(mPath, h, w);
        // Only the curve is translated; the lineTo below uses untranslated coordinates.
        mPath.transform(mPrimaryShapeTranslateMatrix);

        // Closing from the top-left corner back to the translated start point fills the region
        // above and left of the curve.
        mPath.lineTo(0, 0);
        mPath.close();

        canvas.drawPath(mPath, mPrimaryShapePaint);
    }

    private void addCubic(Path path, float h, float w) {
        // Control points for a 90 by 90 view: (80, 72) and (30, 22.5), ending at the top-right
        // corner (90, 0).
        path.cubicTo(w * 8f / 9f, h * 4f / 5f, w / 3f, h / 4f, w, 0);
    }

    /**
     * Always square: the smaller of the given width and height, the width when the height is
     * unbounded, or 100 px when the width spec size is 0.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size set by the super call is replaced by setMeasuredDimension below.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int w = MeasureSpec.getSize(widthMeasureSpec);
        final int h = MeasureSpec.getSize(heightMeasureSpec);
        int side;

        if (w == 0) {
            side = 100;
        } else {
            // Example: width 300 and an exact height of 200 give 200; the same width with an
            // unspecified height gives 300.
            side = (w <= h || MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) ? w : h;
        }
        setMeasuredDimension(side, side);
    }

    /**
     * Values are not clamped here; drawElements limits their drawn positions to the curve margins.
     */
    public void setTargetValue(final int targetValue) {
        mTargetValue = targetValue;
        invalidate();
        requestLayout();
    }

    public void setCurrentValue(final int currentValue) {
        mCurrentValue = currentValue;
        invalidate();
        requestLayout();
    }

    /**
     * Does not invalidate; the change shows on the next draw, such as after setCurrentValue or
     * setState.
     */
    void setMaxTargetTensionFlag(boolean flag) {
        mMaxTargetTensionFlag = flag;
    }

    /**
     * Besides the drawing change, also zeroes the button radius on the next setViewType call.
     */
    void setMaxCurrentTensionFlag(boolean flag) {
        mMaxCurrentTensionFlag = flag;
    }

    /**
     * The context is only used to look up the colour resources.
     */
    public void setState(Context context, State state) {
        setColors(context, state);
        invalidate();
        requestLayout();
    }

    /**
     * Sizes come from integer resources, so each switch reloads them and converts dip to pixels
     * again.
     */
    public void setViewType(Context context, ViewType viewType) {
        setSize(context, viewType);
        invalidate();
        requestLayout();
    }

}
