/*
 * Bridges Java events to native engine functions, wrapping each native call in a static method.
 * Most wrappers pass the call to invokeOnCommonThread, which queues it on the GameActivity's GL
 * view when both exist and otherwise runs it at once on the caller's thread. The destroy,
 * surfaceCreated, surfaceChanged and render wrappers call native code directly; the surface and
 * render ones are called from OFAndroidView's renderer callbacks, which GLSurfaceView runs on its
 * GL thread.
 */
package com.dalbelio.openframeworks;

import android.content.res.AssetManager;

import com.dalbelio.doodleeverything.GameActivity;

public class OFAndroidApp {

	private static final String TAG = "OFAndroidApp";
	/**
	 * Logs at error level under TAG, even for routine lifecycle messages.
	 */
	private static void Log(final String message) {
		android.util.Log.e(TAG, message);
	}
	
    private static native void init( Object _this, String docPath, AssetManager am );
    private static native void destroy();
    private static native void pause();
    private static native void resume( boolean launchedFromAlarm );
    private static native void surfaceCreated( boolean needReload);
    private static native void surfaceChanged( int w,int h );
    public static native void render();
	private static native void touchMoved( int id, float x, float y );
	private static native void touchDown( int id,float x, float y );
    private static native void touchUp( int id,float x, float y );
    private static native void playerCompleted( long session );
    private static native boolean backPressed();
    private static native void changeUser(String docPath);
    
	/**
	 * Queued like the other events, so when a GL view exists, native init runs on the render
	 * thread in order with calls queued after it.
	 */
	public static void init_onCommonThread( final Object _this, final String docPath, final AssetManager am) {
		invokeOnCommonThread(new Runnable() {
			@Override
			public void run() {
				Log("init");
				OFAndroidApp.init(_this, docPath, am);
			}
		});
	}

	/**
	 * Runs synchronously on the caller's thread instead of being queued, so it can execute before
	 * events still waiting in the view's queue.
	 */
	public static void destroy_onCommonThread() {
		OFAndroidApp.destroy();
	}
	
	public static void pause_onCommonThread() {
		invokeOnCommonThread(new Runnable() {
			@Override
			public void run() {
				Log("pause");
				OFAndroidApp.pause();
			}
		});
	}

	public static void resume_onCommonThread(final boolean launchedFromAlarm) {
		invokeOnCommonThread(new Runnable() {
			@Override
			public void run() {
				Log("resume");
				OFAndroidApp.resume(launchedFromAlarm);
			}
		});
	}
	
	/**
	 * Its caller, the renderer's onDrawFrame, is already on the GL thread; queuing would push the
	 * call past that frame's render call.
	 */
	public static void surfaceCreated_onCommonThread(final boolean needReload) {
		Log("surfaceCreated");
		OFAndroidApp.surfaceCreated(needReload);
	}

	public static void surfaceChanged_onCommonThread(final int w, final int h) {
		Log("surfaceChanged");
		OFAndroidApp.surfaceChanged(w, h);
	}
	
	public static void render_onCommonThread() {
		OFAndroidApp.render();
	}
	
	public static void touchMoved_onCommonThread(final int id, final float x, final float y) {
		invokeOnCommonThread(new Runnable() {
			@Override
			public void run() {
				OFAndroidApp.touchMoved(id, x, y);
			}
		});
	}

	public static void touchDown_onCommonThread(final int id, final float x, final float y) {
		invokeOnCommonThread(new Runnable() {
			@Override
			public void run() {
				OFAndroidApp.touchDown(id, x, y);
			}
		});
	}

	public static void touchUp_onCommonThread(final int id, final float x, final float y) {
		invokeOnCommonThread(new Runnable() {
			@Override
			public void run() {
				OFAndroidApp.touchUp(id, x, y);
			}
		});
	}
	
	public static void playerCompleted_onCommonThread(final long session) {
		invokeOnCommonThread(new Runnable() {
			@Override
			public void run() {
				OFAndroidApp.playerCompleted(session);
			}
		});
	}
	
	/**
	 * The boolean from native backPressed is discarded, and once the call is queued the caller
	 * could not receive it anyway.
	 */
	public static void backPressed_onCommonThread() {
		invokeOnCommonThread(new Runnable() {
			@Override
			public void run() {
				OFAndroidApp.backPressed();
			}
		});
	}
	
	public static void changeUser_onCommonThread(final String docPath) {
		invokeOnCommonThread(new Runnable() {
			@Override
			public void run() {
				OFAndroidApp.changeUser(docPath);
			}
		});
	}
	
	
	/**
	 * Falls back to running the action inline when there is no GameActivity instance or it has no
	 * GL view, so such calls then run on whatever thread invoked the wrapper.
	 */
	public static void invokeOnCommonThread(final Runnable action) {
		GameActivity gActivity = GameActivity.getInstance();
		if(gActivity != null) {
			OFAndroidView view = gActivity.getGLView();
			if(view != null) {
				view.queueEvent(action);
				return;
			}
		}
		
		action.run();
	}
}
