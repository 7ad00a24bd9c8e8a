package com.cyririx.helpers;

import android.graphics.Bitmap;

public class Constants {
    private static Constants instance;

    // skin chosen on the camera screen, taken up by the photo screen
    public int currSkin = 1;
    // the composed picture handed to ShareActivity
    public Bitmap shareBitmap;

    public static Constants getInstance() {
        if (instance == null) {
            instance = new Constants();
        }
        return instance;
    }
}
