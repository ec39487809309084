package com.minonex.notiforiphone.libs;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

/**
 * The pull-down panel under the status row. Its first child is the panel, drawn under its second
 * child, the toolbar (a RelativeLayout). The panel slides down from above the top edge: fraction 0
 * is closed, 1 fully open. openPanel and closePanel animate it; a vertical drag that starts on the
 * toolbar or on a part of the panel that no child takes moves it, and on release it settles open
 * or closed. The listener hears onPageStart as the panel starts moving, onPageScroll with each new
 * fraction and onPageEnd when it comes to rest closed (the service then hides the slide handle,
 * which keeps the page indicator and the pages above it in place while the panel lies open).
 */
public class ToolbarPanelLayout extends FrameLayout {
    private static final long DURATION = 250;

    private PageTransitionListener listener;
    private float fraction;
    private boolean moving;
    private ValueAnimator animator;
    private boolean onToolbar, dragging;
    private float touchStartX, touchStartY, dragStartFraction;
    private VelocityTracker velocityTracker;
    private final int touchSlop, minFlingVelocity;

    public ToolbarPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
    }

    public void setToolbarPanelListener(PageTransitionListener listener) {
        this.listener = listener;
    }

    public void openPanel() {
        animateTo(1f);
    }

    public void closePanel() {
        animateTo(0f);
    }

    private View panel() {
        return getChildAt(0);
    }

    private RelativeLayout toolbar() {
        return (RelativeLayout) getChildAt(1);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        placePanel();
    }

    /** Moves the panel up by the part of its height that is not open. */
    private void placePanel() {
        View panel = panel();
        if (panel != null) {
            panel.setTranslationY(-(1f - fraction) * panel.getHeight());
        }
    }

    private void setFraction(float value) {
        value = Math.max(0f, Math.min(1f, value));
        if (value == fraction) {
            return;
        }
        if (!moving) {
            moving = true;
            if (listener != null) {
                listener.onPageStart(toolbar(), panel());
            }
        }
        fraction = value;
        placePanel();
        if (listener != null) {
            listener.onPageScroll(toolbar(), panel(), fraction);
        }
    }

    private void settle() {
        if (moving) {
            moving = false;
            if (listener != null && fraction == 0f) {
                listener.onPageEnd(toolbar(), panel());
            }
        }
    }

    private void animateTo(final float target) {
        if (animator != null) {
            animator.cancel();
        }
        if (target == fraction) {
            settle();
            return;
        }
        animator = ValueAnimator.ofFloat(fraction, target);
        animator.setDuration(DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setFraction((Float) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled) {
                    setFraction(target);
                    settle();
                }
            }
        });
        animator.start();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = false;
                touchStartX = ev.getX();
                touchStartY = ev.getY();
                View toolbar = toolbar();
                onToolbar = toolbar != null && ev.getY() < toolbar.getBottom();
                break;
            case MotionEvent.ACTION_MOVE:
                // The toolbar's own listener takes its touches, so a drag on it is taken here.
                if (onToolbar && !dragging && isVerticalDrag(ev)) {
                    startDrag(ev);
                }
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = false;
                touchStartX = ev.getX();
                touchStartY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && isVerticalDrag(ev)) {
                    startDrag(ev);
                }
                if (dragging) {
                    velocityTracker.addMovement(ev);
                    int height = Math.max(1, getHeight());
                    setFraction(dragStartFraction + (ev.getY() - touchStartY) / height);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    velocityTracker.addMovement(ev);
                    velocityTracker.computeCurrentVelocity(1000);
                    float velocity = velocityTracker.getYVelocity();
                    velocityTracker.recycle();
                    velocityTracker = null;
                    // A fling goes its way; a slow release settles to the nearer end.
                    boolean open = Math.abs(velocity) >= minFlingVelocity ? velocity > 0 : fraction >= 0.5f;
                    animateTo(open ? 1f : 0f);
                }
                return true;
        }
        return true;
    }

    private boolean isVerticalDrag(MotionEvent ev) {
        float dy = Math.abs(ev.getY() - touchStartY);
        return dy > touchSlop && dy > Math.abs(ev.getX() - touchStartX);
    }

    private void startDrag(MotionEvent ev) {
        if (animator != null) {
            animator.cancel();
        }
        dragging = true;
        dragStartFraction = fraction;
        touchStartY = ev.getY();
        velocityTracker = VelocityTracker.obtain();
        velocityTracker.addMovement(ev);
    }
}
