/*
 * Draws a TextView's text turned by an angle in degrees about the view center; every constructor
 * starts at 360, a full turn, so text reads upright until setDefinedOrientation changes it.
 */
package com.yixia.video.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

public class RotateTextView extends TextView {

    private int mDefindedOrientation;

    public RotateTextView(Context context) {
        super(context);
        setDefinedOrientation(360);
    }

    public RotateTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDefinedOrientation(360);
    }

    public RotateTextView(Context context,
            AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        setDefinedOrientation(360);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The pivot uses integer halves, e.g. a 101-pixel width pivots at x 50; whatever
        // TextView.onDraw paints afterwards turns with the canvas.
        canvas.rotate(mDefindedOrientation, getWidth() / 2, getHeight() / 2);
        super.onDraw(canvas);
    }

    public void setDefinedOrientation(int o) {
        this.mDefindedOrientation = o;
        // Requests a redraw so the new angle is applied.
        invalidate();
    }
}
