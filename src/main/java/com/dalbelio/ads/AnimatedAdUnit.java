/*
 * Adds view handling to the base ad unit: a background view looked up by id, vertical slide
 * animations of the root view, and toggling of the background's visibility. Each view change is
 * posted with runOnUiThread, so callers off the UI thread can trigger it. animateIn and animateOut
 * do nothing until m_rootView has been set. getBannerRect hands out the m_rect array itself, so
 * later writes to it are visible to holders.
 */
package com.dalbelio.ads;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public class AnimatedAdUnit extends AdUnit {
    View m_bkgView;
    /**
     * Four ints returned as-is by getBannerRect; nothing in this class fills them, so they stay
     * zero unless set elsewhere.
     */
    int[] m_rect = new int[4];

    boolean m_isVisible;
    ViewGroup m_rootView;

    AnimatedAdUnit(Activity context, MAXImpl maxImpl, String adUnitId, int bkgViewId) {
        super(context, maxImpl, adUnitId);
        // findViewById returns null when the id is not in the activity's layout, which is why
        // disableBkg and enableBkg check m_bkgView before posting.
        m_bkgView = m_context.findViewById(bkgViewId);

    }

    public void animateOut(int duration ) {
        m_context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checked inside the posted Runnable, so it reads m_rootView when the UI thread
                // runs the task, not when animateOut was called.
                if(m_rootView != null)
                    slideDown(m_rootView, duration);
            }
        });
    }

    public void animateIn(int duration) {
        m_context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(m_rootView != null) {
                    slideUp(m_rootView, duration);
                }
            }
        });
    }

    public void slideUp(View view, int duration){
        // Starts the view pushed down by its full height and moves it to its laid-out position: a
        // 150 px tall view goes from translationY 150 to 0 over the given milliseconds.
        ObjectAnimator slideAnimator = ObjectAnimator.ofFloat(view, "translationY", view.getHeight(), 0);
        slideAnimator.setDuration(duration);
        slideAnimator.start();
    }

    public void slideDown(View view, int duration){
        // Reverse of slideUp: a 150 px tall view goes from translationY 0 to 150, ending just
        // below its laid-out position.
        ObjectAnimator slideAnimator = ObjectAnimator.ofFloat(view, "translationY", 0, view.getHeight());
        slideAnimator.setDuration(duration);
        slideAnimator.start();
    }

    public void disableBkg() {
        m_maxImpl.log("disableBkg " + this.toString());

        if(m_bkgView != null) {
            m_context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    m_bkgView.setVisibility(View.GONE);
                }
            });
        }
    }

    public void enableBkg() {
        m_maxImpl.log("enableBkg " + this.toString());

        if(m_bkgView != null) {
            m_context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    m_bkgView.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    public int[] getBannerRect() {
        return  m_rect;
    }
}
