/*
 * A single-line TextView that ends in an ellipsis and draws with the keepcalm.ttf asset font. The
 * font is loaded in init, except in the layout editor preview. When the last line comes out
 * ellipsized, onMeasure cuts the text size by one pixel and measures again. setTextSize also
 * requests a new layout, so the size keeps dropping on later passes until the text fits. A missing
 * font asset is not caught here, so construction fails.
 */
package com.galvivik.scratch.animal.quiz.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;

public class TextView extends android.widget.TextView {

    public TextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setSingleLine();
        setEllipsize(TextUtils.TruncateAt.END);
        init();
    }

    public TextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine();
        setEllipsize(TextUtils.TruncateAt.END);
        init();
    }
    
    public TextView(Context context) {
        super(context);
        setSingleLine();
        setEllipsize(TextUtils.TruncateAt.END);
        init();
    }

    private void init() {
        if (!isInEditMode()) {
            Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/keepcalm.ttf");
            setTypeface(tf);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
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
