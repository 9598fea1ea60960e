/*
 * A GLSurfaceView that drives the native engine through OFAndroidApp: its renderer forwards size
 * changes, triggers a native surface reload when needed, and calls native render each frame unless
 * paused or pauseRender is in effect. The reload decision combines the static mLoad, set at
 * construction and on pause without context preservation, GameUnlockReceiver.IS_NEED_RELOAD, set
 * when a surface is created, and preserveGLContext, fixed at construction by trying to enable
 * EGL-context preservation through reflection. The state flags are volatile because the UI thread
 * writes them while the GL thread reads them.
 */
package com.dalbelio.openframeworks;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.Log;

import com.dalbelio.Utils.Utils;
import com.dalbelio.doodleeverything.GameUnlockReceiver;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class OFAndroidView extends GLSurfaceView {
	private static final String TAG = "OFAndroidView";
	private final boolean isEdit = isInEditMode();
	
	private volatile boolean m_pause;
	public volatile boolean  m_wantShowAds;
	public volatile boolean  m_processRender;
	
	
	private boolean preserveGLContext;
	/**
	 * Static, so every instance shares it; each construction sets it, forcing the next drawn frame
	 * to reload.
	 */
	private static boolean mLoad = false;

	private final  GLSurfaceView.Renderer renderer = new GLSurfaceView.Renderer() {

		@Override
		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			Log("onSurfaceCreated");
			GameUnlockReceiver.IS_NEED_RELOAD = true;
		}

		@Override
		public void onSurfaceChanged(GL10 gl, int width, int height) {
			OFAndroidView.this.Log("onSurfaceChanged: width=" + width + ", height=" + height);
			OFAndroidApp.surfaceChanged_onCommonThread(width, height);
		}

		@Override
		public void onDrawFrame(GL10 gl) {
			// Reloads when mLoad is set, or when a new surface exists and the context isn't
			// preserved; e.g. with preservation on, onPause never sets mLoad, so only the first
			// frame after construction reloads.
			if (mLoad || (preserveGLContext == false && GameUnlockReceiver.IS_NEED_RELOAD)) {
				Log("reload mLoad = " + mLoad + " preserveGLContext = " + preserveGLContext + " IS_NEED_RELOAD  =" + GameUnlockReceiver.IS_NEED_RELOAD);
				mLoad = false;
				OFAndroidApp.surfaceCreated_onCommonThread(GameUnlockReceiver.IS_NEED_RELOAD);
				// Cleared after the call, so a later reload triggered only by mLoad passes false
				// unless another surface was created.
				GameUnlockReceiver.IS_NEED_RELOAD = false;
			}

			if (!m_pause && !m_wantShowAds) {
				// True only while native render runs, letting other threads see that a frame is in
				// progress.
				m_processRender = true;
				OFAndroidApp.render_onCommonThread();
				m_processRender = false;
			}
		}
	};
	
	

	public OFAndroidView(Context context) {
		super(context);
		init();
	}

	public OFAndroidView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private final void Log(final String str) {
		if(!isEdit)
			Utils.Log("OFAndroidView", str);
	}
	
	private void init() {
		Log("init");
		this.preserveGLContext = preserveGLContextOnPause();

		mLoad =true;
		m_pause = false;
		m_wantShowAds = false;
		m_processRender = false;
		setRenderer(renderer);
		setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
	}
	
	/**
	 * Stops continuous redraws; onDrawFrame also skips render while m_wantShowAds is set, covering
	 * frames still drawn on request.
	 */
	public void pauseRender() {
		m_wantShowAds = true;
		setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
	}
	
	public void resumeRender() {
		m_wantShowAds = false;
		setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
	}

	@Override
	public void onResume() {
		Log("onResume");

		if (m_wantShowAds) {
			resumeRender();
		}

		// onPause never calls super.onPause, so the superclass is only resumed while this view has
		// not been paused through its own onPause.
		if (!m_pause) {
			super.onResume();
		}

		m_pause = false;
		m_processRender = false;
		m_wantShowAds = false;
	}

	@Override 
	public void onPause() {
		Log("onPause>>");
		
		pauseRender();
		
		m_pause = true;

		// Without a preserved context the next drawn frame reloads through mLoad.
		if (!preserveGLContext) {
			mLoad = true;
		}

		Log("onPause<<");
	}
	
	/**
	 * Uses reflection, so a missing method or failed invocation is logged and yields false; true
	 * is returned only when the getter's result, lowercased, reads exactly "true".
	 */
	private boolean preserveGLContextOnPause() {
		try {
			Method preserveEGL = getClass().getMethod("setPreserveEGLContextOnPause", new Class[]{ boolean.class});

			if(preserveEGL != null) {
				preserveEGL.invoke(this, true);
			}

			Method isPreserved = getClass().getMethod("getPreserveEGLContextOnPause");
			Object ret = isPreserved.invoke(this);

			if(ret.toString().toLowerCase().compareTo("true") == 0) {
				return true;
			}
		} catch (NoSuchMethodException exp) {
			Log.w(TAG, "No method setPreserveEGLContextOnPause found");
		} catch (IllegalArgumentException exp) {
			Log.w(TAG, "Illegal arguments passed to setPreserveEGLContextOnPause", exp);
		} catch (IllegalAccessException exp) {
			Log.w(TAG, "Illegal access to setPreserveEGLContextOnPause", exp);
		} catch (InvocationTargetException exp) {
			Log.w(TAG, "Invokation target error", exp);
		}

		return false;
	}
}
