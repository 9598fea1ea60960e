/*
 * Shows and hides an activity's splash screen, logo and waiting overlay, and uses the splash seek
 * bar as a loading progress bar. The constructor finds the views by id and creates a WaitingScreen
 * that cannot show its waiting state while the splash is visible. showSplash turns that block on
 * or off along with the splash. Preloading progress takes two steps: startPreloadingImages records
 * the total count and the bar's current value, then each smaller remaining count sent to
 * setLeftToPreloadCount moves the bar through the rest of the way to 100. getRatio ranks
 * resolution folders by how close their aspect ratio is to the screen's.
 */
package com.dalbelio.Utils;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import com.dalbelio.doodleeverything.Game;
import com.dalbelio.doodleeverything.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HelperLayouts {

    private static final String TAG = "!*** HelperLayouts";

    private final Activity context;

    private final ViewGroup logo;
    private final ViewGroup rootLayout;
    /**
     * Destroy sets this to null, so each method that uses it checks for null first.
     */
    WaitingScreen waitingScreen;

    ObjectAnimator progressAnimator;
    SeekBar seekBar;
    ViewGroup splashScreen;

    static int t;

    private Utils.ScreenInfo screenInfo;

    /**
     * Lowest remaining image count seen so far; only a smaller count moves the bar.
     */
    int m_lastImagesCount;
    /**
     * The total that progress is scaled against; showSplash resets it to the count still left.
     */
    int m_preloadImagesCount;
    /**
     * Bar value when preloading began; progress fills only the part from here to 100.
     */
    int m_startLoadingProgress;

    private final ExecutorService m_executor = Executors.newSingleThreadExecutor();

    public boolean setTypeGameToSplash(String type) {
        return false;
    }

    public HelperLayouts(Activity context, FrameLayout rootLayout, String gameName) {

        this.rootLayout = rootLayout;
        this.context = context;
        logo = (ViewGroup) context.findViewById(R.id.splash_logo);
        screenInfo = Utils.getRealDeviceSizeInPixels(context);
        splashScreen = (ViewGroup) context.findViewById(R.id.splash);

        seekBar = (SeekBar) context.findViewById(R.id.seekBar);
        seekBar.setProgress(0);
        waitingScreen = new WaitingScreen(context, rootLayout);
        // If the splash is already showing when this object is created, waiting stays blocked from
        // the start.
        waitingScreen.blockWaiting(splashScreen.getVisibility() == View.VISIBLE);
    }

    public void Destroy() {
        if (waitingScreen != null) {
            waitingScreen.destroy();
            waitingScreen = null;
        }
    }

    public boolean showWaiting(boolean enable) {
        if (waitingScreen != null) {
            return waitingScreen.showWaiting(enable);
        } else {
            return false;
        }
    }

    public boolean showSplash(boolean enable) {

        if (enable) {

            Log("========================== showSplash");

            if (waitingScreen != null) {
                waitingScreen.blockWaiting(true);
            }
            if (splashScreen != null) {
                splashScreen.setVisibility(View.VISIBLE);

                // Progress starts again from what is left. For example, with 10 images started and
                // 6 left, the total becomes 6, so a later count of 3 fills half of the remaining
                // bar.
                m_preloadImagesCount = m_lastImagesCount;

                return true;
            }

        } else {

            if (waitingScreen != null) {
                waitingScreen.blockWaiting(false);
            }

            if (splashScreen != null) {
                splashScreen.setVisibility(View.GONE);

                // Stops the animator, including an endless loop started by playInfinity, once the
                // splash is gone.
                if(progressAnimator != null)progressAnimator.end();

                return true;
            }

        }
        return false;
    }

    public void setProgress(float progress, String label) {
    }

    public void showLogo() {
        Log("showLogo");
        if (logo != null) {
            logo.setVisibility(View.VISIBLE);
        }
    }

    public void hideLogo() {
        Log("hideLogo");
        if (logo != null) {
            logo.setVisibility(View.GONE);
        }
    }

    private static final void Log(String text) {
    }

    private static ArrayList<Pair<Float, String>> getRatio(Context context, Utils.ScreenInfo screenInfo) {
        String[] dstResolutions = null;
        // If the flag is set, two fixed sizes are used; otherwise the names come from the asset
        // folder "resolution". An IOException returns null, so callers must check for null.
        if (Game.getGameResource().getBoolean("fixResolution", false)) {
            dstResolutions = new String[2] ;
            dstResolutions[0] = "640x1136";
            dstResolutions[1] = "640x960";
        } else {
            try {
                dstResolutions = context.getResources().getAssets().list("resolution");
            } catch (IOException e) {
                return null;
            }
        }

        ArrayList<Pair<Float, String>> ratios = new ArrayList<Pair<Float, String>>();

        // Width divided by height, so a portrait screen gives a value below 1.
        float inRatio = (float) screenInfo.mScreenWidth / screenInfo.mScreenHeight;
        for (String s : dstResolutions) // resolution
        {
            float currentRatioX = 0, currentRatioY = 0;
            try {
                String[] ratio = s.toLowerCase().split("x");
                currentRatioX = Float.parseFloat(ratio[0]);
                currentRatioY = Float.parseFloat(ratio[1]);
            } catch (Exception e) {
                // malformed names are skipped below
                currentRatioX = 0;
            }

            // For example, a 720x1280 screen has ratio 0.5625. The entry 640x1136 differs by about
            // 0.0009 and 640x960 by about 0.104, so the path "resolution/640x1136/" sorts first.
            if (currentRatioX != 0 && currentRatioY != 0) {
                /**
                 * NOTE:
                 *   - из списка берём максимально похожий дисплей
                 */
                ratios.add(new Pair<Float, String>(Math.abs(inRatio - currentRatioX / currentRatioY), "resolution" + "/" + s + "/"));
            }
        }

        Collections.sort(ratios, new Comparator<Pair<Float, String>>() {
            @Override
            public int compare(Pair<Float, String> lhs, Pair<Float, String> rhs) {
                // Sorts by difference from smallest to largest, so the closest match is at index
                // 0.
                return lhs.first > rhs.first ? 1 : (lhs.first.floatValue() == rhs.first.floatValue() ? 0 : -1);
            }
        });

        return ratios;
    }

    public void playInfinity() {
        // Each cycle lasts 8 seconds and starts again from the beginning, until showSplash(false)
        // ends it.
        progressAnimator.setDuration(8000);
        progressAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        progressAnimator.setRepeatMode(ObjectAnimator.RESTART);
        progressAnimator.start();
    }

    public void startPreloadingImages(int countImage){
        Log("startPreloadingImages: " + countImage);
        m_preloadImagesCount = countImage;
        m_lastImagesCount = countImage;

        int currentProgress = seekBar.getProgress();
        Log("currentProgress: " + currentProgress);

        m_startLoadingProgress = currentProgress;

        Log("m_startLoadingProgress: " + m_startLoadingProgress);
    }

    public void setLeftToPreloadCount(int imageCount){
        final int visibility = splashScreen.getVisibility();

        Log("setLeftToPreloadCount: " + imageCount + "   m_lastImagesCount: " + m_lastImagesCount + "    splashScreen.getVisibility: " + visibility);

        // A count that is the same or higher is ignored. The count is still stored while the
        // splash is hidden, but the bar only moves when the splash is visible.
        if(imageCount<m_lastImagesCount) {
            m_lastImagesCount = imageCount;

            //for progress
            if(visibility != View.VISIBLE)return;

            final int remainingProgress = 100 - m_startLoadingProgress;

            // This guard prevents division by zero when no images were registered.
            if(m_preloadImagesCount>0) {
                Log("currentTime: " + seekBar.getProgress());
                // Integer math rounds down. For example, with start 40, total 10 and 4 left: 40 +
                // 60*6/10 = 76.
                int progress = m_startLoadingProgress + remainingProgress * (m_preloadImagesCount - imageCount) / m_preloadImagesCount;
                Log("progress: " + progress);

                seekBar.setProgress(progress);
            }
        }
    }
}
