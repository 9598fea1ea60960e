package com.dalbelio.Utils;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * A spinning indicator over the game during long operations. While blocked (the splash is up) it
 * is hidden and requests to show it are refused.
 */
public class WaitingScreen {

	private final FrameLayout mRootLayout;
	private final ProgressBar mIndicator;
	private boolean mBlocked;

	public WaitingScreen(Activity activity, FrameLayout rootLayout) {
		mRootLayout = rootLayout;
		mIndicator = new ProgressBar(activity);
		mIndicator.setIndeterminate(true);
		mIndicator.setVisibility(View.GONE);
		mRootLayout.addView(mIndicator, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}

	/**
	 * Returns false when the request is refused because the indicator is blocked.
	 */
	public boolean showWaiting(boolean enable) {
		if(enable && mBlocked) {
			return false;
		}
		mIndicator.setVisibility(enable ? View.VISIBLE : View.GONE);
		return true;
	}

	public void blockWaiting(boolean block) {
		mBlocked = block;
		if(block) {
			mIndicator.setVisibility(View.GONE);
		}
	}

	public void destroy() {
		mRootLayout.removeView(mIndicator);
	}
}
