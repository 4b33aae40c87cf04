// Stand-in for the Android-PickerView library's WheelView: only the members this app calls.
package com.bigkoo.pickerview.lib;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;

import com.bigkoo.pickerview.adapter.WheelAdapter;
import com.bigkoo.pickerview.listener.OnItemSelectedListener;

/**
 * A wheel of text rows: the selected item is drawn in the middle between two divider lines, its
 * neighbours above and below. Dragging moves the rows, a fling keeps them going, a tap on a row
 * moves it to the middle; when the wheel settles the OnItemSelectedListener gets the new index.
 * A cyclic wheel wraps from the last item to the first.
 */
public class WheelView extends View {

    /** Rows shown (odd: the selected one and 3 on each side). */
    private static final int VISIBLE_ITEMS = 7;
    private static final float TEXT_SIZE_SP = 18f;
    private static final float ITEM_HEIGHT_RATE = 2.2f;
    /** How far a fling carries on, in seconds of its start speed. */
    private static final float FLING_SECONDS = 0.25f;
    private static final int SETTLE_DURATION = 250;

    private WheelAdapter adapter;
    private OnItemSelectedListener onItemSelectedListener;

    private int selectedItem;
    /** Scroll away from selectedItem, in px; positive shows later items in the middle. */
    private float scrollOffset;
    private boolean cyclic = true;
    private int gravity = Gravity.CENTER;

    private int textColorOut = 0xFFA8A8A8;
    private int textColorCenter = 0xFF2A2A2A;
    private int dividerColor = 0xFFD5D5D5;

    private final Paint paintOuter = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintCenter = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintDivider = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float itemHeight;
    private final int touchSlop;

    private VelocityTracker velocityTracker;
    private float downY;
    private float lastY;
    private boolean moved;
    private ValueAnimator animator;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP,
                context.getResources().getDisplayMetrics());
        paintOuter.setTextSize(textSize * 0.9f);
        paintCenter.setTextSize(textSize);
        paintDivider.setStrokeWidth(Math.max(1f, context.getResources().getDisplayMetrics().density));
        itemHeight = textSize * ITEM_HEIGHT_RATE;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        cancelAnimation();
        scrollOffset = 0;
        selectedItem = clamp(selectedItem);
        requestLayout();
        invalidate();
    }

    /** Shows this index in the middle (clamped into the list); the listener is not called. */
    public void setCurrentItem(int currentItem) {
        cancelAnimation();
        scrollOffset = 0;
        selectedItem = clamp(currentItem);
        invalidate();
    }

    /** The index in the middle (while moving: the one nearest to the middle). */
    public int getCurrentItem() {
        return normalize(selectedItem + Math.round(scrollOffset / itemHeight));
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    /** Horizontal alignment of the text: Gravity.LEFT, Gravity.RIGHT or Gravity.CENTER. */
    public void setGravity(int gravity) {
        this.gravity = gravity;
        invalidate();
    }

    public void setDividerColor(int dividerColor) {
        this.dividerColor = dividerColor;
        invalidate();
    }

    public void setTextColorCenter(int textColorCenter) {
        this.textColorCenter = textColorCenter;
        invalidate();
    }

    /**
     * Marks the wheel as one of a set of linked option wheels; each wheel here scrolls and reports
     * on its own, so nothing changes.
     */
    public void setIsOptions(boolean options) {
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.onItemSelectedListener = listener;
    }

    private int itemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private int clamp(int index) {
        int count = itemsCount();
        if (count == 0 || index < 0) {
            return 0;
        }
        return Math.min(index, count - 1);
    }

    /** Wraps (cyclic) or clamps an index into the list. */
    private int normalize(int index) {
        int count = itemsCount();
        if (count == 0) {
            return 0;
        }
        if (cyclic) {
            return ((index % count) + count) % count;
        }
        return clamp(index);
    }

    private String labelOf(int index) {
        Object item = adapter.getItem(index);
        return item == null ? "" : item.toString();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int wanted = 0;
        for (int i = 0; i < itemsCount(); i++) {
            wanted = Math.max(wanted, (int) paintCenter.measureText(labelOf(i)));
        }
        wanted += getPaddingLeft() + getPaddingRight();
        int height = (int) (itemHeight * VISIBLE_ITEMS) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(Math.max(wanted, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float center = getHeight() / 2f;
        paintDivider.setColor(dividerColor);
        canvas.drawLine(0, center - itemHeight / 2, getWidth(), center - itemHeight / 2, paintDivider);
        canvas.drawLine(0, center + itemHeight / 2, getWidth(), center + itemHeight / 2, paintDivider);
        int count = itemsCount();
        if (count == 0) {
            return;
        }
        paintOuter.setColor(textColorOut);
        paintCenter.setColor(textColorCenter);

        float position = selectedItem + scrollOffset / itemHeight;
        int base = (int) Math.floor(position);
        float fraction = position - base;
        int half = VISIBLE_ITEMS / 2 + 1;
        for (int k = -half; k <= half; k++) {
            int index = base + k;
            if (!cyclic && (index < 0 || index >= count)) {
                continue;
            }
            float y = center + (k - fraction) * itemHeight;
            boolean inMiddle = Math.abs(y - center) < itemHeight / 2;
            Paint paint = inMiddle ? paintCenter : paintOuter;
            int horizontal = gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
            float x;
            if (horizontal == Gravity.LEFT) {
                paint.setTextAlign(Paint.Align.LEFT);
                x = getPaddingLeft();
            } else if (horizontal == Gravity.RIGHT) {
                paint.setTextAlign(Paint.Align.RIGHT);
                x = getWidth() - getPaddingRight();
            } else {
                paint.setTextAlign(Paint.Align.CENTER);
                x = getWidth() / 2f;
            }
            Paint.FontMetrics fm = paint.getFontMetrics();
            canvas.drawText(labelOf(normalize(index)), x, y - (fm.ascent + fm.descent) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (itemsCount() == 0) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                cancelAnimation();
                downY = y;
                lastY = y;
                moved = false;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!moved && Math.abs(y - downY) > touchSlop) {
                    moved = true;
                }
                if (moved) {
                    scrollBy(lastY - y);
                    lastY = y;
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                float target;
                if (moved) {
                    velocityTracker.computeCurrentVelocity(1000);
                    float fling = -velocityTracker.getYVelocity() * FLING_SECONDS;
                    target = Math.round((scrollOffset + fling) / itemHeight);
                } else {
                    // A tap: the tapped row comes to the middle.
                    target = Math.round(scrollOffset / itemHeight)
                            + Math.round((y - getHeight() / 2f) / itemHeight);
                }
                velocityTracker.recycle();
                velocityTracker = null;
                settle((int) target);
                return true;
            default:
                return true;
        }
    }

    private void scrollBy(float dy) {
        scrollOffset += dy;
        if (!cyclic) {
            float min = -selectedItem * itemHeight;
            float max = (itemsCount() - 1 - selectedItem) * itemHeight;
            scrollOffset = Math.max(min, Math.min(max, scrollOffset));
        }
        invalidate();
    }

    /** Moves to selectedItem + steps, then reports the settled index. */
    private void settle(int steps) {
        if (!cyclic) {
            steps = Math.max(-selectedItem, Math.min(itemsCount() - 1 - selectedItem, steps));
        }
        final int target = selectedItem + steps;
        cancelAnimation();
        animator = ValueAnimator.ofFloat(scrollOffset, steps * itemHeight);
        animator.setDuration(SETTLE_DURATION);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollOffset = (Float) animation.getAnimatedValue();
                invalidate();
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
                if (cancelled) {
                    return;
                }
                selectedItem = normalize(target);
                scrollOffset = 0;
                invalidate();
                if (onItemSelectedListener != null) {
                    onItemSelectedListener.onItemSelected(selectedItem);
                }
            }
        });
        animator.start();
    }

    private void cancelAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }
}
