/*
 * A FloatingActionButton subclass that adds nothing. Both constructors pass straight to the
 * Material base class.
 */
package com.dranomex.leader.nadc.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class GradientFloatingActionButton extends com.google.android.material.floatingactionbutton.FloatingActionButton {

    public GradientFloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GradientFloatingActionButton(Context context) {
        super(context);
    }

}
