/*
 * Reads the default display's metrics through the Activity's window manager and derives the aspect
 * ratio, the pixel width, and the diagonal in pixels and in inches. Each method fetches a fresh
 * DisplayMetrics, so every method needs a context that is an Activity, or the cast throws
 * ClassCastException.
 */
package app.quiz;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;

public abstract class DisplayUtil {
    public static double getAspectRatio(Context context) {
        Display metricsDisplay = ((Activity) context).getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetricsObject = new DisplayMetrics();
        metricsDisplay.getMetrics(displayMetricsObject);
        // The ratio is height over width, so a portrait screen is above 1: for example, 1920 by
        // 1080 gives about 1.78.
        return ((double) displayMetricsObject.heightPixels) / ((double) displayMetricsObject.widthPixels);
    }
    public static double getDiagonalPixels(Context context) {
        Display metricsDisplay = ((Activity) context).getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetricsObject = new DisplayMetrics();
        metricsDisplay.getMetrics(displayMetricsObject);
        // Pythagoras on the pixel sides: 1080 by 1920 gives a diagonal of about 2203 pixels.
        return Math.sqrt(Math.pow(displayMetricsObject.widthPixels, 2.0d) + Math.pow(displayMetricsObject.heightPixels, 2.0d));
    }
    public static double getWidthPixels(Context context) {
        Display metricsDisplay = ((Activity) context).getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetricsObject = new DisplayMetrics();
        metricsDisplay.getMetrics(displayMetricsObject);
        // The int width is widened to double, so 1080 comes back as 1080.0.
        return displayMetricsObject.widthPixels;
    }
    public static double getDiagonalInches(Context context) {
        Display metricsDisplay = ((Activity) context).getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetricsObject = new DisplayMetrics();
        metricsDisplay.getMetrics(displayMetricsObject);
        double widthInches = (double) displayMetricsObject.widthPixels;
        double heightInches = (double) displayMetricsObject.heightPixels;
        Display metricsDisplayAdditional = ((Activity) context).getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetricsObjectAdditional = new DisplayMetrics();
        metricsDisplayAdditional.getMetrics(displayMetricsObjectAdditional);
        // Each axis is divided by its own dpi before they are combined, because xdpi and ydpi may
        // differ. For example, 1080 px at 400 xdpi is 2.7 in and 1920 px at 400 ydpi is 4.8 in,
        // for a diagonal of about 5.5 in.
        widthInches = widthInches / (double) displayMetricsObjectAdditional.xdpi;
        heightInches = heightInches / (double) displayMetricsObjectAdditional.ydpi;
        return Math.sqrt(Math.pow(widthInches, 2.0d) + Math.pow(heightInches, 2.0d));
    }
}
