/*
 * Drives the image through a single Matrix. fitImage resets that matrix whenever the image or the
 * view size changes. The scale detector multiplies the matrix by a clamped factor and keeps mScale
 * in step with it. onTouchEvent adds one-finger drags and tells the parent whether it may take the
 * touch. applyMatrix runs after every scale or drag, pulling the image back so no edge gap appears
 * that the image could cover.
 */
package com.dranomex.leader.nadc.ui;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * ImageView that fits its image into the view, zooms it with two fingers (up to MAX_SCALE times
 * the fitted size) and drags it while zoomed. At the fitted size touches are left to the parent,
 * so a pager around it still pages.
 */
public class TouchImageView extends AppCompatImageView {

    private static final float MAX_SCALE = 5f;

    /**
     * Maps image pixels to view pixels. Every zoom and drag is post-multiplied onto it in view
     * coordinates.
     */
    private Matrix mMatrix;
    private ScaleGestureDetector mScaleDetector;
    /**
     * Zoom relative to the fitted size: 1 means fitted, and it is kept between 1 and MAX_SCALE.
     */
    private float mScale = 1f;
    private float mLastX;
    private float mLastY;
    /**
     * True when the previous touch event had exactly one pointer.
     */
    private boolean mCanDrag;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mMatrix = new Matrix();
        // MATRIX scale type is needed, or the view would ignore setImageMatrix.
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The factor is clamped so that the total scale stays between 1 and MAX_SCALE.
                float factor = Math.max(1f / mScale, Math.min(detector.getScaleFactor(), MAX_SCALE / mScale));
                // Example: at mScale 4 a gesture factor of 2 is clamped to 1.25, giving exactly 5.
                mScale *= factor;
                // Scaling around the gesture's focus point keeps the spot between the fingers
                // still on screen.
                mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    /**
     * Centres the image at the largest size that fits the view and drops any zoom. The
     * constructor's call through setImageDrawable comes before mMatrix exists and is skipped.
     */
    private void fitImage() {
        Drawable drawable = getDrawable();
        // Before layout the view size is 0, and drawables such as plain colours report an
        // intrinsic size of -1; fitting is skipped in those cases.
        if (mMatrix == null || drawable == null || getWidth() == 0 || getHeight() == 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }

        mScale = 1f;
        // CENTER keeps the aspect ratio. For example, a 2000×1000 image in a 1000×1000 view is
        // scaled by 0.5 to 1000×500 and placed 250 px from the top.
        mMatrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        setImageMatrix(mMatrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The scale detector sees every event first, so a pinch updates mScale before the drag
        // check below reads it.
        mScaleDetector.onTouchEvent(event);

        // A drag continues only from a one-finger event, so lifting one finger of a pinch does not
        // make the image jump to the other finger.
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && mCanDrag && mScale > 1f) {
            mMatrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
            applyMatrix();
        }
        // The pointer count and position are recorded after the drag step, so the next move is
        // measured from this event.
        mCanDrag = event.getPointerCount() == 1;
        mLastX = event.getX();
        mLastY = event.getY();

        if (getParent() != null) {
            // While zoomed, or while more than one finger is down, the parent may not intercept.
            // At the fitted size with one finger, it may.
            getParent().requestDisallowInterceptTouchEvent(mScale > 1f || event.getPointerCount() > 1);
        }
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }

    /**
     * Keeps the image from leaving a gap at an edge it could cover, and centres it on an axis
     * where it is smaller than the view.
     */
    private void applyMatrix() {
        Drawable drawable = getDrawable();
        if (drawable != null) {
            RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            mMatrix.mapRect(rect);
            // Maps the image bounds through the matrix first, then shifts by the correction for
            // each axis.
            mMatrix.postTranslate(shift(rect.left, rect.right, getWidth()), shift(rect.top, rect.bottom, getHeight()));
        }
        setImageMatrix(mMatrix);
    }

    private static float shift(float start, float end, int size) {
        if (end - start <= size) {
            // Fits on this axis, so the image is centred. For example, start 100, end 600 and size
            // 1000 give a shift of 150, moving it to 250..750.
            return (size - end - start) / 2f;
        }
        if (start > 0) {
            // A gap at the start edge: the image moves back so its start reaches 0.
            return -start;
        }
        // A gap at the end edge: the image moves forward to fill it. Otherwise the edges are
        // already covered and the shift is 0.
        return end < size ? size - end : 0;
    }
}
