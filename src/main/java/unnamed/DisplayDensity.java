/*
 * Logs the screen's density bucket under the tag DensityDPI, then stores the screen width and
 * height in density-independent pixels into ApplicationModel. Any exception is printed, and the
 * sizes may then go unstored.
 */
package unnamed;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.Log;

public class DisplayDensity {
    @SuppressWarnings("unused")
    public static void logDensityAndSize(Activity activity) {
        try {
            DisplayMetrics dm = new DisplayMetrics();
            // Fills dm with the default display's metrics, which supply the pixel size and density
            // used below.
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

            // The bucket is read from the resources' metrics rather than dm, and a densityDpi
            // outside the six listed buckets logs nothing.
            switch (activity.getResources().getDisplayMetrics().densityDpi) {
                case DisplayMetrics.DENSITY_LOW:
                    Log.d("DensityDPI", "LDPI");
                    break;
                case DisplayMetrics.DENSITY_MEDIUM:
                    Log.d("DensityDPI", "MDPI");
                    break;
                case DisplayMetrics.DENSITY_HIGH:
                    Log.d("DensityDPI", "HDPI");
                    break;
                case DisplayMetrics.DENSITY_XHIGH:
                    Log.d("DensityDPI", "XHDPI");
                    break;
                case DisplayMetrics.DENSITY_XXHIGH:
                    Log.d("DensityDPI", "XXHDPI");
                    break;
                case DisplayMetrics.DENSITY_XXXHIGH:
                    Log.d("DensityDPI", "XXXHPI");
                    break;
            }

            // Dividing pixels by the density factor gives dp; for example, 1080 px at density 3.0
            // is 360 dp.
            float width  = dm.widthPixels / dm.density;
            float height = dm.heightPixels / dm.density;
            ApplicationModel.getInstance().setScreenWidthDp(width);
            ApplicationModel.getInstance().setScreenHeightDp(height);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
