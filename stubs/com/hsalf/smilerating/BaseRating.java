// Stand-in for the smile-rating library's BaseRating (com.hsalf.smilerating, not served here):
// the five smiley values and their int annotation.
package com.hsalf.smilerating;

import android.content.Context;
import android.support.annotation.IntDef;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public abstract class BaseRating extends LinearLayout {
    public static final int TERRIBLE = 0;
    public static final int BAD = 1;
    public static final int OKAY = 2;
    public static final int GOOD = 3;
    public static final int GREAT = 4;

    @IntDef({TERRIBLE, BAD, OKAY, GOOD, GREAT})
    public @interface Smiley {
    }

    public BaseRating(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
