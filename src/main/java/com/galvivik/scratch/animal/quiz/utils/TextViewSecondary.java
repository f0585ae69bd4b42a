/*
 * Same single-line, shrink-until-no-ellipsis behaviour as the package's TextView, but it uses the
 * carterone.ttf asset. A failure to load that font is swallowed, so the view keeps the default
 * typeface and construction still succeeds. Each layout pass removes one pixel while the last line
 * is ellipsized, and setTextSize requests the next pass.
 */
package com.galvivik.scratch.animal.quiz.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;

public class TextViewSecondary extends android.widget.TextView {

    public TextViewSecondary(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setSingleLine();
        setEllipsize(TextUtils.TruncateAt.END);
        init();
    }

    public TextViewSecondary(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine();
        setEllipsize(TextUtils.TruncateAt.END);
        init();
    }
    
    public TextViewSecondary(Context context) {
        super(context);
        setSingleLine();
        setEllipsize(TextUtils.TruncateAt.END);
        init();
    }

    private void init() {
        if (!isInEditMode()) {
            try {
                Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/carterone.ttf");
                setTypeface(tf);
            } catch (Exception e) {}
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The first measure produces the layout that the ellipsis check below inspects. The second
        // call after resizing makes the reported size match the smaller text.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        Layout layout = getLayout();
        if (layout != null) {
            int lines = layout.getLineCount();
            if (lines > 0) {
                int ellipsisCount = layout.getEllipsisCount(lines-1);
                if (ellipsisCount > 0) {
                    float textSize = getTextSize();

                    // Reduce the text size so that "..." not happen
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize - 1);

                    // Re-measure it
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                }
            }
        }
    }
}
