/*
 * When inflated with attributes, the image button gets a solid mainFabColor background whose
 * corners are half of mainFabSize. It also holds a disabled flag that callers read through
 * isDisabled. The flag is set either directly or from the SCAN main menu item's visibility for the
 * desired language. Setting it does not change the view's enabled state.
 */
package com.dranomex.leader.nadc.ui;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;

import com.dranomex.leader.nadc.R;
import com.dranomex.leader.nadc.menu.InterfaceSettings;
import com.dranomex.leader.nadc.menu.MainMenuItem;
import com.dranomex.leader.nadc.menu.MainMenuItemType;
import com.dranomex.leader.nadc.menu.MainMenuItemVisibility;
import com.dranomex.leader.nadc.utils.AuxManager;

public class GradientImageButton extends androidx.appcompat.widget.AppCompatImageButton {

    private boolean isDisabled = false;

    public GradientImageButton(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{
                context.getResources().getColor(R.color.mainFabColor),
                context.getResources().getColor(R.color.mainFabColor)
        });
        // Half the size as the radius makes a view of exactly mainFabSize a circle. For example, a
        // 56 dp size gives a 28 dp radius.
        float radius = context.getResources().getDimension(R.dimen.mainFabSize) / 2f;
        gradient.setCornerRadii(new float[]{radius, radius, radius, radius, radius, radius, radius, radius});
        setBackground(gradient);
    }

    public GradientImageButton(Context context) {
        super(context);
    }

    public boolean isDisabled() {

        return isDisabled;
    }


    /**
     * Null settings or a missing SCAN item leave the flag unchanged. Otherwise the button is
     * disabled exactly when the visibility for the desired language is FALSE.
     */
    public void setDisabled(InterfaceSettings settings) {
        if (settings != null) {
            MainMenuItem item = settings.getMainMenuItem(MainMenuItemType.SCAN);
            if (item != null) {
                this.isDisabled = item.getMainMenuItemVisibility(AuxManager.getInstance(getContext()).getDesiredLanguage()) == MainMenuItemVisibility.FALSE;
            }
        }
    }

    public void setDisabled(boolean disabled) {
        isDisabled = disabled;
    }
}
