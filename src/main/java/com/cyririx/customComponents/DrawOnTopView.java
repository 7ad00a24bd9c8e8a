/*
 * Draws one bitmap centred horizontally at the top and scaled uniformly, as DrawOnTopPhotoView
 * does, but fits it to CameraActivity.MainRelLay instead of to this view. Each draw writes the
 * shared factor into CameraActivity.scaleFactorX and scaleFactorY and records the canvas size,
 * which the getters expose.
 */
package com.cyririx.customComponents;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Log;
import android.view.View;

import com.cyririx.CameraActivity;

public class DrawOnTopView extends View {
    /**
     * Canvas size from the last onDraw with a non-null bitmap; both values stay 0 until such a
     * draw has happened.
     */
    private int canvasWidth;
    private int canvasHeight;
    private Bitmap bitmap;

    public DrawOnTopView(Context context, Bitmap bitmap) {
        super(context);
        this.bitmap = bitmap;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap != null) {
            canvas.save();
            // Depends on MainRelLay having been laid out, because its size rather than this view's
            // bounds the bitmap: a 1080x1920 layout and a 540x1200 bitmap give 1.6.
            CameraActivity.scaleFactorY = Math.min((float)CameraActivity.MainRelLay.getHeight()/(float)bitmap.getHeight(),
                    (float)CameraActivity.MainRelLay.getWidth()/(float)bitmap.getWidth());
            CameraActivity.scaleFactorX = CameraActivity.scaleFactorY;
            // The centring offset is computed from unscaled sizes; scaling about the bitmap's top
            // centre then keeps it centred.
            canvas.translate(canvas.getWidth() / 2 - bitmap.getWidth() / 2, 0);
            canvas.scale(CameraActivity.scaleFactorX, CameraActivity.scaleFactorY, bitmap.getWidth() / 2, 0);
            Log.v("OnDraw", "width stickera je: " + String.valueOf(bitmap.getWidth()));
            Log.v("OnDraw", "height stickera je: " + String.valueOf(bitmap.getHeight()));

            Log.v("OnDraw", "width canvasa je: " + String.valueOf(canvas.getWidth()));
            Log.v("OnDraw", "height canvasa je: " + String.valueOf(canvas.getHeight()));
            canvasWidth = canvas.getWidth();
            canvasHeight = canvas.getHeight();
            canvas.drawBitmap(bitmap, 0, 0, null);
            canvas.restore();
        }
    }

    public int getCanvasWidth() {
        return canvasWidth;
    }

    public int getCanvasHeight() {
        return canvasHeight;
    }
}
