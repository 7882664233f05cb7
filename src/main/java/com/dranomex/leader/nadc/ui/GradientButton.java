/*
 * When inflated with attributes, gives the button a rounded background filled with colorPrimary,
 * using defaultCornerRadius for the corners. Both gradient stops use the same color, so the fill
 * is solid. The single-argument constructor keeps the default background.
 */
package com.dranomex.leader.nadc.ui;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.dranomex.leader.nadc.R;

public class GradientButton extends androidx.appcompat.widget.AppCompatButton {

    public GradientButton(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{
                context.getResources().getColor(R.color.colorPrimary),
                context.getResources().getColor(R.color.colorPrimary)
        });
        float radius = context.getResources().getDimension(R.dimen.defaultCornerRadius);
        // Eight values are needed, an x and a y radius for each of the four corners.
        gradient.setCornerRadii(new float[]{radius, radius, radius, radius, radius, radius, radius, radius});
        this.setBackground(gradient);
    }

    public GradientButton(Context context) {
        super(context);
    }

}
