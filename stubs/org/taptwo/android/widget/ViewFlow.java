/* Stand-in for android-viewflow's ViewFlow: shows one view of its adapter at a time; a horizontal fling
   goes to the next or previous one, and the flow indicator follows. */
package org.taptwo.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.Adapter;
import android.widget.FrameLayout;

public class ViewFlow extends FrameLayout {

    private final GestureDetector gestureDetector;
    private Adapter adapter;
    private CircleFlowIndicator indicator;
    private int current;

    public ViewFlow(Context context) {
        this(context, null);
    }

    public ViewFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (Math.abs(velocityX) <= Math.abs(velocityY)) {
                    return false;
                }
                showPage(velocityX < 0 ? current + 1 : current - 1);
                return true;
            }
        });
    }

    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
        current = 0;
        showPage(0);
    }

    public void setFlowIndicator(CircleFlowIndicator flowIndicator) {
        indicator = flowIndicator;
        updateIndicator();
    }

    /**
     * Swaps in a newly created view at once; the library's ViewFlow scrolls between views it keeps
     * loaded around the current one.
     */
    private void showPage(int position) {
        if (adapter == null || position < 0 || position >= adapter.getCount()) {
            return;
        }
        current = position;
        removeAllViews();
        addView(adapter.getView(position, null, this));
        updateIndicator();
    }

    private void updateIndicator() {
        if (indicator != null) {
            indicator.setPosition(current, adapter == null ? 0 : adapter.getCount());
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        gestureDetector.onTouchEvent(ev);
        super.dispatchTouchEvent(ev);
        return true;
    }
}
