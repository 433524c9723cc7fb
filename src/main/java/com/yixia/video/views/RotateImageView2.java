/*
 * Draws an ImageView's content turned about the view center by an angle in degrees; each
 * constructor sets 360, a full turn that leaves the image upright.
 */
package com.yixia.video.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RotateImageView2 extends ImageView {

    private int mDefindedOrientation;

    public RotateImageView2(Context context) {
        super(context);
        setDefinedOrientation(360);
    }

    public RotateImageView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDefinedOrientation(360);
    }

    public RotateImageView2(Context context,
            AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        setDefinedOrientation(360);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // Rotating the canvas before super.onDraw turns everything the image view then draws.
        canvas.rotate(mDefindedOrientation, getWidth() / 2, getHeight() / 2);
        super.onDraw(canvas);
    }

    public void setDefinedOrientation(int o) {
        this.mDefindedOrientation = o;
        // invalidate schedules a redraw, so a new angle shows on the next draw.
        invalidate();
    }
}
