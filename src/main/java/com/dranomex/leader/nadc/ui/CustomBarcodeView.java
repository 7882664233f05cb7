/*
 * Draws one red horizontal line, 1 dp thick with alpha 240, across the vertical middle of the view
 * on every draw pass. Each of the three constructors calls init to set up the paints before
 * drawing.
 */
package com.dranomex.leader.nadc.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class CustomBarcodeView extends View {

    Paint paint = new Paint();
    /**
     * Field initializers run after the super constructor, so getResources already works here. The
     * result is 20 dp converted to whole pixels.
     */
    int dp20 = Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics())).intValue();
    private Path mPath = new Path();
    private Paint mSemiBlackPaint;

    public CustomBarcodeView(Context context) {
        super(context);
        init();
    }

    public CustomBarcodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomBarcodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint.setColor(Color.RED);
        paint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()));
        // Alpha is set after the color because setColor also replaces the alpha with the color's
        // own alpha.
        paint.setAlpha(240);

        mSemiBlackPaint = new Paint();
        mSemiBlackPaint.setColor(Color.TRANSPARENT);
        mSemiBlackPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()));
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // For a view 200 px high, the line runs at y 100 from x 0 to the full width.
        canvas.drawLine(0, this.getHeight() / 2f, this.getWidth(), this.getHeight() / 2f, paint);
    }

}
