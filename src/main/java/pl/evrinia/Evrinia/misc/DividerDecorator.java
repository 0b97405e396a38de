/*
 * Spaces RecyclerView items by the divider drawable's intrinsic height. Each item gets half of it
 * above and half below, so a 4px divider gives 2px + 2px between neighbours. The drawable is only
 * measured here, never drawn.
 */
package pl.evrinia.Evrinia.misc;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class DividerDecorator extends RecyclerView.ItemDecoration {

    private Drawable mDivider;

    public DividerDecorator(Drawable divider) {
        mDivider = divider;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int height = mDivider.getIntrinsicHeight()/2;
        outRect.set(0, height, 0, height);
    }
}
