/*
 * Draws a rounded rectangle filling the whole view as a tile shadow; setVisible switches its
 * colour. Both paints are built in the constructors before init, because init calls setVisible,
 * which sets their colours. The view starts out transparent.
 */
package com.dorvavia.igurt;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

//------------------------------------------------
// Grafik einer IGurt (Schatten/Frame)
//------------------------------------------------

public class IGurtDeviceShadow extends View
{
    private Paint mShadowPaint;
    private Paint mStrokePaint;

    public IGurtDeviceShadow(Context context)
    {
        super(context);
        mShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        init(context);
    }

    public IGurtDeviceShadow(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        init(context);
    }

    void init(Context context)
    {
        mShadowPaint.setStyle(Paint.Style.FILL);
        mStrokePaint.setStyle(Paint.Style.STROKE);
        setVisible(context, false);
    }

    // Hintergrundbild einer IGurt
    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        int h = getMeasuredHeight();
        int w = getMeasuredWidth();

        // The corner radius is the tile radius resource plus 5 px.
        int cornersRadius = getResources().getInteger(R.integer.tile_corner_radius) + 5;
        canvas.drawRoundRect(0,0, w, h, cornersRadius,cornersRadius, mShadowPaint);
    }

    public void setVisible(Context context, boolean visible)
    {
        // There is no invalidate call here, so a change appears only on the view's next redraw.
        if (visible)
        {
            mShadowPaint.setColor(ContextCompat.getColor(context, R.color.shadow_of_set));
            // Set after setColor, which replaces the alpha with the colour's own; 96 of 255 is
            // about 38 % opacity.
            mShadowPaint.setAlpha(96);

            mStrokePaint.setStrokeWidth(8);
            mStrokePaint.setColor(ContextCompat.getColor(context, R.color.powder_blue));
            mStrokePaint.setPathEffect(new DashPathEffect(new float[] {10, 20}, 0));
        }
        else
        {
            mShadowPaint.setColor(Color.TRANSPARENT);
            mStrokePaint.setColor(Color.TRANSPARENT);
        }
    }
}
