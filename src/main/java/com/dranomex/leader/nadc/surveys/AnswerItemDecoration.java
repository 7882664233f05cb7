/*
 * Sets the bottom and right spacing of each grid item in a RecyclerView, based on the item's
 * adapter position, the adapter's item count and the column count given to the constructor. Items
 * outside the last row get a 16 px gap below them. When there is more than one column, items in
 * the first column also get a 16 px gap on their right.
 */
package com.dranomex.leader.nadc.surveys;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

// отвечает за отступы между скроллящимися элементами
// в зависимости от количества элементов и столбцов
public class AnswerItemDecoration extends RecyclerView.ItemDecoration {

    private int mSpanCount;

    public AnswerItemDecoration(int spanCount) {
        mSpanCount = spanCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // The remainder shows whether the last row is full. For example, 6 items in 3 columns
        // gives 0, so positions 3 to 5 (6-(p+1)<3) get no bottom gap. 7 items in 3 columns gives
        // 1, so only position 6 gets none.
        float modValue = (float) parent.getAdapter().getItemCount() % mSpanCount;
        if ((modValue == 0 && parent.getAdapter().getItemCount() - (parent.getChildAdapterPosition(view) + 1) < mSpanCount) || (modValue != 0 && parent.getAdapter().getItemCount() == position + 1)) {
            outRect.bottom = 0;
        } else {
            outRect.bottom = 16;
        }
        // A position divisible by the column count is in the first column, for example 0, 3 and 6
        // with 3 columns.
        if (mSpanCount > 1 && parent.getChildAdapterPosition(view) % mSpanCount == 0)
            outRect.right = 16;
    }
}
