package com.galvivik.scratch.animal.quiz.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A picture under a cover that the finger scratches off. The cover is a grid of cells; the finger's
 * path uncovers the cells it passes over, up to the allowance, a share of all the cells.
 */
public class ScratchView extends View {
    private static final int CELLS = 20;
    private final boolean[] uncovered = new boolean[CELLS * CELLS];
    private int uncoveredCount;
    private double allowance;
    private Drawable picture;
    private final Paint coverPaint = new Paint();
    private float lastX, lastY;

    public ScratchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        coverPaint.setColor(0xFF9E9E9E);
    }

    /** Covers the new picture whole and gives the first allowance. */
    public void setPicture(Drawable picture, double allowance) {
        this.picture = picture;
        this.allowance = allowance;
        java.util.Arrays.fill(uncovered, false);
        uncoveredCount = 0;
        invalidate();
    }

    public void addAllowance(double share) {
        allowance += share;
    }

    public double getUncoveredShare() {
        return (double) uncoveredCount / uncovered.length;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (picture != null) {
            picture.setBounds(0, 0, getWidth(), getHeight());
            picture.draw(canvas);
        }
        // Whole pixels, so that neighbouring cells leave no seam
        for (int i = 0; i < uncovered.length; i++) {
            if (!uncovered[i]) {
                int column = i % CELLS, row = i / CELLS;
                canvas.drawRect(column * getWidth() / CELLS, row * getHeight() / CELLS,
                        (column + 1) * getWidth() / CELLS, (row + 1) * getHeight() / CELLS, coverPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            lastX = x;
            lastY = y;
        } else if (event.getAction() != MotionEvent.ACTION_MOVE) {
            return true;
        }
        float cellWidth = getWidth() / (float) CELLS, cellHeight = getHeight() / (float) CELLS;
        // Steps of half a cell along the path, so that a fast stroke leaves no gaps
        int steps = (int) (2 * Math.max(Math.abs(x - lastX) / cellWidth, Math.abs(y - lastY) / cellHeight)) + 1;
        for (int s = 1; s <= steps; s++) {
            scratchAt((int) ((lastX + (x - lastX) * s / steps) / cellWidth),
                    (int) ((lastY + (y - lastY) * s / steps) / cellHeight));
        }
        lastX = x;
        lastY = y;
        invalidate();
        return true;
    }

    /** Uncovers the cell under the finger and its neighbours, while the allowance lasts. */
    private void scratchAt(int column, int row) {
        for (int r = row - 1; r <= row + 1; r++) {
            for (int c = column - 1; c <= column + 1; c++) {
                if (r < 0 || r >= CELLS || c < 0 || c >= CELLS || uncovered[r * CELLS + c]) continue;
                if (uncoveredCount >= allowance * uncovered.length) return;
                uncovered[r * CELLS + c] = true;
                uncoveredCount++;
            }
        }
    }
}
