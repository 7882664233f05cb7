/*
 * A ListView that measures its height with an AT_MOST limit too large to clip it, then writes the
 * measured size back into its layout params.
 */
package com.dranomex.leader.nadc.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ListView;

public class CustomListView extends ListView {

    public CustomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomListView(Context context) {
        super(context);
    }

    public CustomListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(int widthSpec, int heightSpec) {
        // Subtracting 40 from the encoded width spec lowers its size part by 40 px while keeping
        // its mode bits, as long as the size is at least 40. Integer.MAX_VALUE >> 1 is used for
        // the height because it fits in the spec's size bits.
        super.onMeasure(widthSpec - 40, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 1, MeasureSpec.AT_MOST));
        ViewGroup.LayoutParams params = this.getLayoutParams();
        params.height = this.getMeasuredHeight();
        // Adds back the 40 px that was taken off before measuring.
        params.width = this.getMeasuredWidth() + 40;
    }
}
