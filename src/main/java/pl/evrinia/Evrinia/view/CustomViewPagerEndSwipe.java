/*
 * Notes where each touch goes down, in both the intercept and the touch path, and on lift compares
 * the horizontal travel with the system touch slop. A leftward drag on the last page or a
 * rightward drag on the first is reported to the single listener. The event is still passed on to
 * the standard pager handling.
 */
package pl.evrinia.Evrinia.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager that tells its listener when the user drags past the last page or before the first.
 */
public class CustomViewPagerEndSwipe extends ViewPager {

    private float mStartDragX;
    private OnSwipeOutListener mListener;

    public CustomViewPagerEndSwipe(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSwipeOutListener(OnSwipeOutListener listener) {
        mListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // A drag that begins over a child can reach this method first, so the start is
            // recorded here too.
            mStartDragX = ev.getX();
        }
        return super.onInterceptTouchEvent(ev);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mStartDragX = ev.getX();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP && mListener != null && getAdapter() != null) {
            // Checked before the pager settles, so the current item is still the dragged page.
            float dragX = ev.getX() - mStartDragX;
            int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
            // With a slop of 16 px, a lift 200 px left of the start on the last page gives dragX
            // -200 and calls onSwipeOutAtEnd.
            if (dragX < -slop && getCurrentItem() == getAdapter().getCount() - 1) {
                mListener.onSwipeOutAtEnd();
            } else if (dragX > slop && getCurrentItem() == 0) {
                mListener.onSwipeOutAtStart();
            }
        }
        return super.onTouchEvent(ev);
    }

    public interface OnSwipeOutListener {
        void onSwipeOutAtStart();

        void onSwipeOutAtEnd();
    }
}
