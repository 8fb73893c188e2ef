/*
 * Turns touch gestures into an ordered list of cell ids. ACTION_DOWN clears the previous drawing,
 * each move marks any cell the finger enters, and lifting the finger reports the list and
 * schedules the clear. The cell geometry is built in onSizeChanged(), so touches are ignored until
 * the view has a size. Drawing is delegated to three painters, one each for plain cells, hit cells
 * and the linking line. updateStatus() switches the painters to their error colouring.
 */
package com.selrovan.hidepicture.galleryvault.photovault.pattern;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3x3 pattern grid. Cell ids run 0..8 row by row. A finished drawing is reported through
 * onComplete, kept on screen for a second and then cleared, which is reported through onClear.
 */
public class PatternLockerView extends View {
    private static final long CLEAR_DELAY = 1000;

    private final INormalCellView normalCellView = new DefaultNormalCellView();
    private final IHitCellView hitCellView = new DefaultHitCellView();
    private final ILockerLinkedLineView linkedLineView = new DefaultLockerLinkedLineView();
    private final List<CellBean> cellBeanList = new ArrayList<>();
    private final List<Integer> hitIndexList = new ArrayList<>();
    private OnPatternChangeListener listener;
    /**
     * Set by updateStatus() and reset by every clear, so error colouring lasts only until a new
     * drawing starts or the delayed clear runs.
     */
    private boolean isError;
    private boolean pathVisible = true;
    /**
     * Last finger position, which is the loose end of the linking line. On lift it snaps to the
     * last hit cell, so the line ends there.
     */
    private float moveX, moveY;

    private final Runnable clearRunnable = new Runnable() {
        @Override
        public void run() {
            clearHitState();
            if (listener != null) {
                listener.onClear(PatternLockerView.this);
            }
        }
    };

    public PatternLockerView(Context context) {
        this(context, null);
    }

    public PatternLockerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPatternChangedListener(OnPatternChangeListener listener) {
        this.listener = listener;
    }

    public void updateStatus(boolean isError) {
        this.isError = isError;
        invalidate();
    }

    /**
     * When false, hit cells and the linking line are not drawn.
     */
    public void setPathVisible(boolean pathVisible) {
        this.pathVisible = pathVisible;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        // Forces a square view, so a 600 by 900 offer measures as 600 by 600.
        int size = Math.min(width, height);
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        cellBeanList.clear();
        // Each cell takes a third of the side, centred in its slot, with a hit radius of a third
        // of the slot. For a 600 px side, cell 4 sits at (300, 300) with a radius of about 66.7.
        float cellSize = Math.min(w, h) / 3f;
        for (int i = 0; i < 9; i++) {
            cellBeanList.add(new CellBean(i, (i % 3 + 0.5f) * cellSize, (i / 3 + 0.5f) * cellSize, cellSize / 3f));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (pathVisible) {
            linkedLineView.draw(canvas, hitIndexList, cellBeanList, moveX, moveY, isError);
        }
        for (CellBean cell : cellBeanList) {
            // With the path hidden, hit cells look like plain ones, so the drawing leaves no
            // visible trace.
            if (cell.isHit && pathVisible) {
                hitCellView.draw(canvas, cell, isError);
            } else {
                normalCellView.draw(canvas, cell);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || cellBeanList.isEmpty()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Cancels a pending clear from the previous drawing so it cannot wipe the new one
                // midway.
                removeCallbacks(clearRunnable);
                clearHitState();
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking over the gesture while the user draws.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (listener != null) {
                    listener.onStart(this);
                }
                hit(event);
                break;
            case MotionEvent.ACTION_MOVE:
                hit(event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A lift with no hit cell reports nothing and schedules no clear.
                if (hitIndexList.isEmpty()) {
                    break;
                }
                CellBean last = cellBeanList.get(hitIndexList.get(hitIndexList.size() - 1));
                moveX = last.x;
                moveY = last.y;
                if (listener != null) {
                    // Listeners get a copy, so later clears and hits do not alter the list they
                    // hold.
                    listener.onComplete(this, new ArrayList<>(hitIndexList));
                }
                postDelayed(clearRunnable, CLEAR_DELAY);
                break;
        }
        invalidate();
        return true;
    }

    private void hit(MotionEvent event) {
        moveX = event.getX();
        moveY = event.getY();
        for (CellBean cell : cellBeanList) {
            // A cell is added once per drawing, and passing over it again adds nothing. Only cells
            // whose circle contains the touch point are added; cells the line merely passes near
            // are not.
            if (!cell.isHit && cell.of(moveX, moveY)) {
                cell.isHit = true;
                hitIndexList.add(cell.id);
                if (listener != null) {
                    listener.onChange(this, new ArrayList<>(hitIndexList));
                }
            }
        }
    }

    private void clearHitState() {
        for (CellBean cell : cellBeanList) {
            cell.isHit = false;
        }
        hitIndexList.clear();
        isError = false;
        invalidate();
    }
}
