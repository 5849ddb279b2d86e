/* Stand-in for the SlidingMenu library's SlidingMenu: a menu view behind the content view. Showing the
   menu moves the content to the right until only behindOffset pixels of it stay visible; a tap on that
   part, toggle() or showContent() puts it back. The listeners hear each open and close (showContent on a
   closed menu reports closed at once). No drag gesture. */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

    private final FrameLayout behind;
    private final FrameLayout above;
    private int behindOffset;
    private float fadeDegree;
    private int touchModeAbove;
    private boolean menuShowing;
    private OnOpenListener onOpenListener;
    private OnClosedListener onClosedListener;

    public SlidingMenu(Context context) {
        super(context);
        behind = new FrameLayout(context);
        behind.setVisibility(INVISIBLE);
        above = new AboveView(context);
        addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setContent(View view) {
        above.removeAllViews();
        above.addView(view);
    }

    public void setMenu(View view) {
        behind.removeAllViews();
        behind.addView(view);
    }

    public void setBehindOffset(int offset) {
        behindOffset = offset;
        LayoutParams params = (LayoutParams) behind.getLayoutParams();
        params.rightMargin = offset;
        behind.setLayoutParams(params);
        place();
    }

    /**
     * Stored only, so the menu never fades, while the library fades it as it slides.
     */
    public void setFadeDegree(float degree) {
        fadeDegree = degree;
    }

    /**
     * Stored only, so no swipe opens the menu, while the library uses this mode to set where a
     * swipe may open it.
     */
    public void setTouchModeAbove(int mode) {
        touchModeAbove = mode;
    }

    public void setOnOpenListener(OnOpenListener listener) {
        onOpenListener = listener;
    }

    public void setOnClosedListener(OnClosedListener listener) {
        onClosedListener = listener;
    }

    public boolean isMenuShowing() {
        return menuShowing;
    }

    /**
     * The move is instant here, while the library slides the content with an animation.
     */
    public void toggle() {
        if (menuShowing) {
            showContent();
        } else {
            showMenu();
        }
    }

    public void showContent() {
        menuShowing = false;
        place();
        if (onClosedListener != null) {
            onClosedListener.onClosed();
        }
    }

    private void showMenu() {
        if (menuShowing) {
            return;
        }
        menuShowing = true;
        place();
        if (onOpenListener != null) {
            onOpenListener.onOpen();
        }
    }

    private void place() {
        behind.setVisibility(menuShowing ? VISIBLE : INVISIBLE);
        above.setTranslationX(menuShowing ? Math.max(0, getWidth() - behindOffset) : 0);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        place();
    }

    public interface OnOpenListener {
        void onOpen();
    }

    public interface OnClosedListener {
        void onClosed();
    }

    private class AboveView extends FrameLayout {

        AboveView(Context context) {
            super(context);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            return menuShowing || super.onInterceptTouchEvent(ev);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            if (!menuShowing) {
                return super.onTouchEvent(ev);
            }
            if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
                showContent();
            }
            return true;
        }
    }
}
