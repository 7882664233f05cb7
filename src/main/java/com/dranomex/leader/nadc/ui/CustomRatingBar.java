/*
 * A rating bar that clears itself when a tap ends on the same nonzero rating it started with.
 * before is captured on ACTION_DOWN, and after is read after every base touch handling call.
 */
package com.dranomex.leader.nadc.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatRatingBar;

public class CustomRatingBar extends androidx.appcompat.widget.AppCompatRatingBar {

    private float before;
    private float after;

    public CustomRatingBar(Context context) {
        super(context);
    }

    public CustomRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public CustomRatingBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            this.before = this.getRating();
        }
        // Rating is sampled before the press and after the normal touch handling.
        boolean result = super.onTouchEvent(event);
        this.after = this.getRating();
        // For example, at rating 3, tapping the third star again leaves before and after at 3, so
        // on UP the rating becomes 0 and false is returned. Tapping the fourth star gives after 4
        // and keeps the rating. A zero rating never resets.
        if (event.getActionMasked() == MotionEvent.ACTION_UP && before == after && before > 0) {
            this.setRating(0f);
            result = false;
        }
        return result;
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        super.setOnClickListener(l);
    }
}
