/*
 * Each gesture works from savedMatrix, a snapshot of the view's image matrix. Every move builds a
 * fresh matrix from that snapshot plus the drag or scale since it was taken, so changes do not
 * pile up event by event. Putting a finger down or lifting one takes a new snapshot, so switching
 * between drag and zoom carries on from the image as shown. Returning true keeps the whole gesture
 * coming to this listener.
 */
package com.cyririx.helpers;

import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

// one finger drags the photo, two fingers pinch-zoom it about their midpoint
public class OnImageTouchListener implements View.OnTouchListener {
    private final Matrix savedMatrix = new Matrix();
    private float startX, startY, startDistance, midX, midY;
    private boolean zoom;

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        ImageView imageView = (ImageView) view;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                savedMatrix.set(imageView.getImageMatrix());
                startX = event.getX();
                startY = event.getY();
                zoom = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                startDistance = distance(event);
                // Zoom starts only with fingers over 10 px apart, which also keeps the divisor on
                // the scale line away from zero.
                if (startDistance > 10f) {
                    savedMatrix.set(imageView.getImageMatrix());
                    midX = (event.getX(0) + event.getX(1)) / 2;
                    midY = (event.getY(0) + event.getY(1)) / 2;
                    zoom = true;
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                zoom = false;
                savedMatrix.set(imageView.getImageMatrix());
                // The drag restarts from the finger still down (index 1 if pointer 0 lifted, else
                // 0), so the image does not jump.
                startX = event.getX(event.getActionIndex() == 0 ? 1 : 0);
                startY = event.getY(event.getActionIndex() == 0 ? 1 : 0);
                break;
            case MotionEvent.ACTION_MOVE:
                Matrix matrix = new Matrix(savedMatrix);
                if (zoom) {
                    // For example, fingers 100 px apart at the start and 150 px now give a scale
                    // of 1.5 about their first midpoint.
                    float scale = distance(event) / startDistance;
                    matrix.postScale(scale, scale, midX, midY);
                } else {
                    matrix.postTranslate(event.getX() - startX, event.getY() - startY);
                }
                imageView.setImageMatrix(matrix);
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Distance between pointers 0 and 1; offsets of 30 and 40 give 50.
     */
    private static float distance(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }
}
