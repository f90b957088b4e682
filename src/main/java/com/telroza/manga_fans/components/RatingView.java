package com.telroza.manga_fans.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

/**
 * A manga's score as a text followed by five stars.
 */
public class RatingView extends LinearLayout {
    private final TextView text;
    private final RatingBar stars;

    public RatingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        text = new TextView(context);
        stars = new RatingBar(context, null, android.R.attr.ratingBarStyleSmall);
        stars.setNumStars(5);
        stars.setStepSize(0.1f);
        stars.setIsIndicator(true);
        addView(text);
        addView(stars);
    }

    /**
     * The score counts hundredths of a star: 450 fills four and a half stars.
     */
    public void setRating(int score) {
        stars.setRating(score / 100f);
    }

    public void setText(CharSequence s) {
        text.setText(s);
    }
}
