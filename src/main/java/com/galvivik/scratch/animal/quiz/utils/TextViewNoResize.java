/*
 * A TextView subclass that adds nothing to the platform view. It does not force a single line,
 * ellipsize, change the typeface or shrink to fit, and its init does no work outside edit mode
 * either.
 */
package com.galvivik.scratch.animal.quiz.utils;

import android.content.Context;
import android.util.AttributeSet;

public class TextViewNoResize extends android.widget.TextView {

    public TextViewNoResize(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public TextViewNoResize(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    
    public TextViewNoResize(Context context) {
        super(context);
        init();
    }

    private void init() {
        if (!isInEditMode()) {
        }
    }

}
