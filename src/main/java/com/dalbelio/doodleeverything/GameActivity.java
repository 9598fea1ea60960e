package com.dalbelio.doodleeverything;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.DisplayCutout;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.dalbelio.Utils.HelperLayouts;
import com.dalbelio.openframeworks.OFAndroidView;

/**
 * The launcher activity: it holds the GL view, the splash and ad layouts, and the GameService,
 * and hands its lifecycle and input to GameService. Calls from the engine's thread that touch
 * views are moved to the UI thread.
 */
public class GameActivity extends Activity {

	private static GameActivity mInstance;

	public int[] m_safeRect;

	private OFAndroidView mGLView;
	private HelperLayouts mHelperLayouts;
	private GameService mGameService;

	public static GameActivity getInstance() {
		return mInstance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mInstance = this;
		// GameService reads the flag once, when it is created.
		Game.getGameResource().setSetting(GameService.LAUNCH_FROM_ALARM, getIntent().getBooleanExtra(GameService.LAUNCH_FROM_ALARM, false));

		setContentView(R.layout.main);
		FrameLayout rootLayout = (FrameLayout) findViewById(R.id.rootView);
		mGLView = new OFAndroidView(this);
		rootLayout.addView(mGLView, 0);
		m_safeRect = new int[4];
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			// The cutout's safe insets; a zero at index 3 lets GameService.getSafeArea fill in the rest.
			getWindow().getDecorView().setOnApplyWindowInsetsListener((view, insets) -> {
				DisplayCutout cutout = insets.getDisplayCutout();
				if(cutout != null) {
					m_safeRect[0] = cutout.getSafeInsetLeft();
					m_safeRect[1] = cutout.getSafeInsetTop();
					m_safeRect[2] = 0;
					m_safeRect[3] = 0;
				}
				return view.onApplyWindowInsets(insets);
			});
		}
		mHelperLayouts = new HelperLayouts(this, rootLayout, getString(R.string.app_name));

		mGameService = new GameService(this);
	}

	public OFAndroidView getGLView() {
		return mGLView;
	}

	@Override
	protected void onStart() {
		super.onStart();
		mGameService.onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		mGameService.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mGLView.onResume();
		mGameService.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mGLView.onPause();
		mGameService.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		mGameService.onStop();
	}

	@Override
	protected void onDestroy() {
		mGameService.onDestroy();
		mHelperLayouts.Destroy();
		if(mInstance == this) {
			mInstance = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		mGameService.onActivityResult(this, requestCode, resultCode, data);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		mGameService.onNewIntent(intent);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mGameService.onSaveInstanceState(outState);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return mGameService.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return mGameService.onTouch(event);
	}

	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		mGameService.onTrimMemory(level);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		mGameService.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	public void pauseRender() {
		mGLView.pauseRender();
	}

	public void resumeRender() {
		mGLView.resumeRender();
	}

	/**
	 * True once a pause was asked for and no frame is being drawn.
	 */
	public boolean isRenderPaused() {
		return mGLView.m_wantShowAds && !mGLView.m_processRender;
	}

	public void longOperation(final boolean value) {
		runOnUiThread(() -> mHelperLayouts.showWaiting(value));
	}

	public void splashActivate(final boolean show) {
		runOnUiThread(() -> mHelperLayouts.showSplash(show));
	}

	public void showLogo() {
		runOnUiThread(() -> mHelperLayouts.showLogo());
	}

	public void hideLogo() {
		runOnUiThread(() -> mHelperLayouts.hideLogo());
	}

	public void setTypeSplash(final String type) {
		runOnUiThread(() -> mHelperLayouts.setTypeGameToSplash(type));
	}

	public void startPreloadingImages(final int count) {
		runOnUiThread(() -> mHelperLayouts.startPreloadingImages(count));
	}

	public void setLeftToPreloadCount(final int count) {
		runOnUiThread(() -> mHelperLayouts.setLeftToPreloadCount(count));
	}

	public void onLoadingComplete() {
		runOnUiThread(() -> mHelperLayouts.showSplash(false));
	}

	/**
	 * Asks the player whether ads may be personalised. The answer is stored as the "consent"
	 * setting that the ad system reads at init, and handed to the ad system when it exists.
	 */
	public void showConsent() {
		runOnUiThread(() -> new AlertDialog.Builder(this)
				.setMessage(Game.getGameResource().getString("consent_message", ""))
				.setCancelable(false)
				.setPositiveButton(android.R.string.yes, (dialog, which) -> onConsent(true))
				.setNegativeButton(android.R.string.no, (dialog, which) -> onConsent(false))
				.show());
	}

	private void onConsent(boolean consent) {
		Game.getGameResource().setSettingBoolean("consent", consent);
		if(mGameService.haveAd()) {
			mGameService.adsConsent(consent);
		}
	}
}
