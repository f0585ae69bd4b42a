package com.galvivik.scratch.animal.quiz.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;

/**
 * Draws its text with an outline under the normal fill, and shrinks the text until it fits its box.
 */
public class AutoResizeTextViewStroke extends android.widget.TextView {
    private static final float MIN_TEXT_SIZE = 8;
    private int outline;
    private int outlineColor;
    /** True while onDraw swaps the text colour, so that the swap asks for no new frame. */
    private boolean drawingOutline;

    public AutoResizeTextViewStroke(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AutoResizeTextViewStroke(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoResizeTextViewStroke(Context context) {
        super(context);
    }

    /** Outline width in pixels. */
    public void setOutline(int px) {
        outline = px;
        invalidate();
    }

    public void setOutlineColor(int color) {
        outlineColor = color;
        invalidate();
    }

    @Override
    public void invalidate() {
        if (!drawingOutline) super.invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (outline > 0) {
            drawingOutline = true;
            ColorStateList fill = getTextColors();
            TextPaint paint = getPaint();
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeWidth(outline);
            setTextColor(outlineColor);
            super.onDraw(canvas);
            paint.setStyle(Paint.Style.FILL);
            setTextColor(fill);
            drawingOutline = false;
        }
        super.onDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int width = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        int height = getHeight() - getCompoundPaddingTop() - getCompoundPaddingBottom();
        if (width <= 0 || height <= 0) return;
        TextPaint paint = new TextPaint(getPaint());
        float size = getTextSize();
        while (size > MIN_TEXT_SIZE && !fits(paint, size, width, height)) size--;
        if (size != getTextSize()) setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    /** The text fits when no word is wider than the box and all lines are as high as it at most. */
    private boolean fits(TextPaint paint, float size, int width, int height) {
        paint.setTextSize(size);
        for (String word : getText().toString().split("\\s+")) {
            if (paint.measureText(word) + outline > width) return false;
        }
        StaticLayout layout = new StaticLayout(getText(), paint, width, Layout.Alignment.ALIGN_NORMAL,
                getLineSpacingMultiplier(), getLineSpacingExtra(), getIncludeFontPadding());
        return layout.getHeight() <= height;
    }
}
