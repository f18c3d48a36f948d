// Stand-in for the SimpleRatingBar library's view (not available here): a row of stars showing a rating.
package com.iarcuschin.simpleratingbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/** Shows numberOfStars stars, filled up to the rating; a tap sets the rating to the star tapped. */
public class SimpleRatingBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int numberOfStars = 5;
    private float rating;

    public SimpleRatingBar(Context context) {
        this(context, null);
    }

    public SimpleRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.rgb(0xFB, 0xC0, 0x2D));
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public float getRating() {
        return rating;
    }

    public void setRating(float rating) {
        this.rating = Math.max(0, Math.min(rating, numberOfStars));
        invalidate();
    }

    public int getNumberOfStars() {
        return numberOfStars;
    }

    public void setNumberOfStars(int numberOfStars) {
        this.numberOfStars = Math.max(0, numberOfStars);
        setRating(rating);
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = Math.round(24 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size * numberOfStars, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    /** Stars are drawn as plain circles: filled up to the rounded rating, outlined after it. */
    @Override
    protected void onDraw(Canvas canvas) {
        float cell = numberOfStars == 0 ? 0 : (float) getWidth() / numberOfStars;
        float r = Math.min(cell, getHeight()) / 2 * 0.8f;
        for (int i = 0; i < numberOfStars; i++) {
            paint.setStyle(i < Math.round(rating) ? Paint.Style.FILL_AND_STROKE : Paint.Style.STROKE);
            canvas.drawCircle(cell * i + cell / 2, getHeight() / 2f, r, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || numberOfStars == 0 || getWidth() == 0) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            setRating((float) Math.ceil(event.getX() / getWidth() * numberOfStars));
            performClick();
        }
        return true;
    }
}
