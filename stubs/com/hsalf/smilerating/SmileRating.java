// Stand-in for the smile-rating library's SmileRating view (not served here): five plain
// placeholder faces, a coloured box with a word each. A tap on one selects it and tells the
// listener, with reselected true when it was already the selected face.
package com.hsalf.smilerating;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class SmileRating extends BaseRating {
    private static final String[] NAMES = {"Terrible", "Bad", "Okay", "Good", "Great"};
    private static final int[] COLORS = {0xFFE53935, 0xFFFB8C00, 0xFFFDD835, 0xFF7CB342, 0xFF2E7D32};
    private int selectedSmiley = -1;
    private OnSmileySelectionListener listener;

    public interface OnSmileySelectionListener {
        void onSmileySelected(@Smiley int smiley, boolean reselected);
    }

    public SmileRating(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int i = 0; i < NAMES.length; i++) {
            final int smiley = i;
            TextView face = new TextView(context);
            face.setText(NAMES[i]);
            face.setTextColor(Color.BLACK);
            face.setBackgroundColor(COLORS[i]);
            face.setGravity(Gravity.CENTER);
            face.setPadding(8, 24, 8, 24);
            face.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    boolean reselected = smiley == selectedSmiley;
                    selectedSmiley = smiley;
                    if (listener != null) {
                        listener.onSmileySelected(smiley, reselected);
                    }
                }
            });
            addView(face, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    public void setOnSmileySelectionListener(OnSmileySelectionListener listener) {
        this.listener = listener;
    }
}
