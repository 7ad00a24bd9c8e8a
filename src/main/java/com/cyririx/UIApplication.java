/*
 * Measures the display when the app starts, fills shared static screen values, then starts CMSMain
 * with two boolean resource flags. getScreenSizeInInches computes a diagonal from pixels over
 * density and returns it. It also stores a second diagonal in inches, derives scale from it, and
 * records the display size.
 */
package com.cyririx;

import android.content.Context;
import android.support.multidex.MultiDexApplication;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.cms.CMSMain;

public class UIApplication extends MultiDexApplication
{
    public static  double screenInches;
    public static  double inches;
    public static  float scale;
    public static float WIDTH;
    public static float HEIGHT;

    @Override
    public void onCreate()
    {
        super.onCreate();

        // Besides returning the diagonal, this call sets inches, scale, WIDTH and HEIGHT.
        screenInches = getScreenSizeInInches(getApplicationContext());
        CMSMain.startCMS(getResources().getBoolean(R.bool.CMSfromServer), getResources().getBoolean(R.bool.crossPromotion));
    }

    public static double getScreenSizeInInches(Context context)
    {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);     /* Receive DisplayMetrics */
        int width = dm.widthPixels;     /* Get width in pixels */
        int height = dm.heightPixels;   /* Get height in pixels */
        int dens = dm.densityDpi;       /* Get density or density DPI */
        // For 1080 by 1920 pixels at 480 dpi, this gives 2.25 by 4 inches and a diagonal of about
        // 4.59.
        double wi = (double) width / (double) dens;     /* Calculate physical width */
        double hi = (double) height / (double) dens;    /* Calculate physical height */
        double x = Math.pow(wi, 2);     /* Square width */
        double y = Math.pow(hi, 2);     /* Square height */
        DisplayMetrics mDisplayMetrics = context.getResources().getDisplayMetrics();
        double screenInches = Math.sqrt(x + y); /* Calculate diagonal */

        // Squares and sums the pixel counts as ints before the square root, then divides by
        // densityDpi.
        inches = Math.sqrt(
                (mDisplayMetrics.widthPixels * mDisplayMetrics.widthPixels)
                        + (mDisplayMetrics.heightPixels * mDisplayMetrics.heightPixels))
                / mDisplayMetrics.densityDpi;

        scale = mDisplayMetrics.density;

        // With density 2, a 10-inch diagonal gives scale 4 and a 7-inch one gives 3; at 6 inches
        // or less scale stays equal to density.
        if (inches > 9)
        {
            scale = scale * 2;
        }
        else if (inches > 6)
        {
            scale = (float) (scale * 1.5);
        }

        Display display = wm.getDefaultDisplay();


        WIDTH = display.getWidth();
        HEIGHT = display.getHeight();

        return screenInches;
    }
}
