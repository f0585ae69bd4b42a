// Stand-in for the maker's library: its outlined text view, here a plain TextView.
package com.galvivik.lib.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class StrokedTextView extends TextView {

    public StrokedTextView(Context context) {
        super(context);
    }

    public StrokedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StrokedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
