/*
 * A BottomNavigationView subclass with only the Context constructor. Its setItemTextColor override
 * only delegates to the base class.
 */
package com.dranomex.leader.nadc.ui;

import android.content.Context;
import android.content.res.ColorStateList;

import com.google.android.material.bottomnavigation.BottomNavigationView;

public class MyBottomNavigationView extends com.google.android.material.bottomnavigation.BottomNavigationView {

    public MyBottomNavigationView(Context context) {
        super(context);
    }

    @Override
    public void setItemTextColor(ColorStateList textColor) {
        super.setItemTextColor(textColor);
    }
}
