// Stand-in for the AppLovin MAX SDK, written for this project's calls.
package com.applovin.sdk;

import android.content.Context;

/**
 * Size and screen helpers.
 */
public class AppLovinSdkUtils {

    private AppLovinSdkUtils() {
    }

    public static int dpToPx(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }

    public static boolean isTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /**
     * A width and height in dp.
     */
    public static class Size {

        private final int width;
        private final int height;

        public Size(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }
}
