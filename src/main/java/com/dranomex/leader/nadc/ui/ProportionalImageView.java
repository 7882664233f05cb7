/*
 * An image view whose height follows its width once it has a drawable. The height is the width
 * times mProportionalCoeff, so 400 px with 0.5 gives 200 px. Without a drawable it measures as a
 * normal image view.
 */
package com.dranomex.leader.nadc.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

public class ProportionalImageView extends androidx.appcompat.widget.AppCompatImageView {

    /**
     * The default of 1 makes the view square.
     */
    private double mProportionalCoeff = 1;

    public ProportionalImageView(Context context) {
        super(context);
    }

    public ProportionalImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProportionalImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public double getProportionalCoeff() {
        return mProportionalCoeff;
    }

    /**
     * Nothing calls requestLayout here, so a new coefficient takes effect on the next measure
     * pass.
     */
    public void setProportionalCoeff(double mProportionalCoeff) {
        this.mProportionalCoeff = mProportionalCoeff;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (getDrawable() != null) {
            // The width spec's size is taken whatever its mode, and the height spec is ignored.
            int width = View.MeasureSpec.getSize(widthMeasureSpec);
            int height = (int) (width * mProportionalCoeff);
            setMeasuredDimension(width, height);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
