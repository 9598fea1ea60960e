/*
 * A test screen for the game's ads manager. onCreate loads the layout, asks for full-sensor
 * orientation, takes the manager from GameService's singleton, and calls setDebug(true), which
 * reads the manager's space-separated library list into inited_ads. initData then fills the
 * spinner from that list. Picking an entry greys the buttons, switches currentAdsId after one
 * second and restarts the once-a-second runUpdateUI loop, which colours each button green or red
 * from the manager's has* checks. ButtonPress sends clicks to the show/points/banner wrappers by
 * view id. Only getAdPoints and spendAdPoints pass the ads id on to the manager; the other
 * wrappers call its global methods.
 */
package com.dalbelio.doodleeverything;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import java.lang.reflect.Method;

import com.dalbelio.Utils.Utils;
import com.dalbelio.ads.base.IAdsManager;

public class TestAdsActivity extends Activity {
	private static final String TAG="TestAdsActivity";
	public static void Log(String msg){
		Utils.Log(TAG,msg);
	}
	
	@Override
	public void onLowMemory() {
		Log("onLowMemory");
		super.onLowMemory();
	}
	
	Button m_button_showVideo;
	Button m_button_showInterstitial;
	Button m_button_showBanner; 
	Button m_button_showOffer;
	Button m_button_showDebug;	
	
	IAdsManager mAdManager;
	
	/**
	 * Only the first entry is used, as the default bonusName that showVideo passes to showReward.
	 */
	String[] nameBonus={"68920","1","bonus"}; 
	String[] inited_ads;
	String currentAdsId = ""; 
	/**
	 * Must stay below nameBonus, because field initializers run in textual order and a simple-name
	 * forward reference would not compile.
	 */
	private String bonusName=nameBonus[0];
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log("onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_ads);
		m_button_showVideo		=(Button)findViewById(R.id.showVideo);
		m_button_showInterstitial	=(Button)findViewById(R.id.showInterstitial);
		m_button_showBanner			=(Button)findViewById(R.id.visibleBanner);
		m_button_showOffer			=(Button)findViewById(R.id.showOffer);
		m_button_showDebug 			=(Button)findViewById(R.id.showDebug);		
		
		setOreintation();
		
		mAdManager = GameService.getInstance().mAdManager;
		
		setDebug(true);
		
		initData();
		
	}
	
	// the method may be absent from the ads manager implementation, so it is called by reflection
	public void setForceNamed (boolean force){
		try {
        	// getDeclaredMethod only finds methods declared on the concrete class, not inherited
        	// ones. When the method is absent, the NoSuchMethodException is caught and printed,
        	// and nothing else changes.
        	Method method = mAdManager.getClass().getDeclaredMethod("setForceNameAd", boolean.class);
        	method.invoke(mAdManager, force); 
        }catch(Exception ex){ex.printStackTrace();}
		
	}
	
	void setDebug (boolean isShow){
		try {
        	// The setParam arguments are fixed at true and 1L, so isShow reaches the manager only
        	// through setForceNamed below.
        	Method method = mAdManager.getClass().getDeclaredMethod("setParam", boolean.class, long.class);
        	method.invoke(mAdManager, true, 1L); 
        }catch(Exception ex){ex.printStackTrace();}
		
		// For example, "a b" gives {"a","b"}. An empty list gives {""}, so currentAdsId becomes ""
		// and ButtonPress returns early.
		inited_ads = mAdManager.getFindedLibs().split(" ");
		setForceNamed(isShow);
	}
	
	/**
	 * Set while a spinner switch is pending. The next polling tick sees it and ends its chain.
	 */
	boolean 	pause_updateUI=false;
	/**
	 * The same delay sets both the polling period and the wait before a spinner switch takes
	 * effect.
	 */
	Long 		delay_update_UI = 1000L;
	
	/**
	 * Each tick schedules the next one, one second (delay_update_UI) later, on the main looper. A
	 * tick that finds pause_updateUI set, or the activity destroyed, ends its chain for good. Only
	 * a new runUpdateUI call restarts polling, and the spinner listener below is the only caller
	 * outside the chain.
	 */
	public void runUpdateUI (){
		// A fresh Handler is made on each tick. All ticks run on the main looper, so updateUI
		// touches views on the UI thread.
		Handler mainHandler = new Handler(this.getMainLooper());
		mainHandler.postDelayed( 
			new Runnable(){ 
				public void run(){	
					if (pause_updateUI || isDestroyed()) return;
					updateUI(); 
					runUpdateUI();
					} 
				}, 
				delay_update_UI 
				);
		
	}
	
	void initData(){
		// Matches setSelection(0) below, so the id and the visible entry agree before any
		// selection event.
		currentAdsId = inited_ads[0];
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,  android.R.layout.simple_spinner_item, inited_ads);    
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);      
       		
		Spinner spinner = (Spinner) findViewById(R.id.SelectADS);
		
        spinner.setAdapter(adapter);
        spinner.setPrompt("Select ads");
        
        spinner.setSelection(0);
        // onCreate never calls runUpdateUI, so button colouring starts only after this listener
        // has run at least once.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            	
            	if (inited_ads==null) return;
            	
            	// Updates pause here and resume after the delay. Meanwhile the buttons show the
            	// neutral grey, so colours from the old ads id are not shown while the switch is
            	// pending.
            	pause_updateUI = true;
            	
            	m_button_showDebug.setBackgroundColor(color_def);
            	m_button_showVideo.setBackgroundColor(color_def);
            	m_button_showInterstitial.setBackgroundColor(color_def);
        		m_button_showBanner.setBackgroundColor(color_def);
        		m_button_showOffer.setBackgroundColor(color_def);
        		
            	Handler mainHandler = new Handler(TestAdsActivity.this.getMainLooper());
        		mainHandler.postDelayed( 
        			new Runnable(){ 
        				public void run(){	
        					synchronized (currentAdsId) {
        						// The position is captured from this selection event and read one
        						// second later, after the grey pause.
        						currentAdsId = inited_ads[position];
        					}
        					pause_updateUI = false;
        					runUpdateUI();
        					} 
        				}, 
        				delay_update_UI
        				);
        		
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
		
	}
	
	void setOreintation() {	
		// Skips the request when full-sensor is already set, so the same orientation is not
		// requested again.
		if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR) return;
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
	}
	
	/**
	 * Neutral grey while a switch is pending; red means a check returned false, and green means it
	 * returned true.
	 */
	int color_def = Color.parseColor("#d7d7d7");
	int colorDisable = Color.parseColor("#dc887e");
	int colorEnable = Color.parseColor("#8bcf98");
	
	/**
	 * Runs once per polling tick. It calls five manager checks and maps each boolean to the
	 * enabled or disabled colour of its button.
	 */
	public void updateUI(){
		synchronized (currentAdsId) {
			boolean isDebug = hasDebug(currentAdsId);
			m_button_showDebug.setBackgroundColor(isDebug?colorEnable:colorDisable);
			
			boolean isRV = hasVideo(currentAdsId);
			m_button_showVideo.setBackgroundColor(isRV?colorEnable:colorDisable);
			
			boolean isInterstitial = hasInterstitial(currentAdsId);
			m_button_showInterstitial.setBackgroundColor(isInterstitial?colorEnable:colorDisable);
			
			boolean isBanner = hasLoadedBanner(currentAdsId);
			m_button_showBanner.setBackgroundColor(isBanner?colorEnable:colorDisable);
			
			boolean isOffer = hasOffer(currentAdsId);
			m_button_showOffer.setBackgroundColor(isOffer?colorEnable:colorDisable);
			
		}
		
	}
	

	public void ButtonPress (View v) {
		if (mAdManager == null) return;
		// Covers an empty library list, where the spinner's only entry is "".
		if (currentAdsId.isEmpty()) return;
		
		if (v instanceof Button) {
			
			int id = v.getId();
	    	// Each button id calls its wrapper with the current ads id; ids that match none of
	    	// these branches are ignored. Interstitial and video use the placement "testActivity".
	    	if (id==R.id.showInterstitial) showInterstitial	(currentAdsId,"testActivity");
	    	else
	    	if (id==R.id.showOffer) 			showOffer	(currentAdsId);
	    	else
	    	if (id==R.id.showVideo) 	showVideo			(currentAdsId,bonusName,"testActivity");
	    	else
	    	if (id==R.id.getPoint) 		getAdPoints			(currentAdsId);
	    	else
	    	if (id==R.id.spendPoint) 	spendAdPoints		(currentAdsId);
	    	else
	    	if (id==R.id.visibleBanner) setVisibleBanner	(currentAdsId,true);
	    	else
	    	if (id==R.id.hideBanner) 	setVisibleBanner	(currentAdsId,false);
	    	else
	    	if (id==R.id.showDebug) 	showDebug			(currentAdsId);
	    	
	    
		}
	    	
	}
	
    /**
     * Logs at error level whatever level is passed, then posts the toast through runOnUiThread so
     * it can be called from any thread.
     */
    private void Logging(final int level, final String msg) {
        Log.e("TestAdsActivity",msg);
        runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
	
	public boolean hasVideo(String adsId) {
		if (mAdManager != null) {
			return mAdManager.hasReward();
		} else 
		return false;
	}
	
	public int getAdPoints(String adsId) {
		int ret = 0;
		if(mAdManager != null)
			ret = mAdManager.getPoints(adsId);
		// The result is shown as a toast. With no manager it reads "point ret:0".
		Logging(Log.INFO,"point ret:"+ret);
		return ret;
	}
	
	public void spendAdPoints(String adsId) {
		if(mAdManager != null)
			mAdManager.spendPoints(adsId);
	}

	public boolean hasLoadedBanner(String adsId) {
		if (mAdManager != null) {
	  		return mAdManager.hasBanner();
		}
		return false;
	}

	public boolean hasDebug(String adsId) {
		if (mAdManager != null) return mAdManager.hasDebug();
		return false;
	}

	/**
	 * Returns false in every case, even after the manager has shown its debug view.
	 */
	public boolean showDebug(String adsId) {
		if (mAdManager != null) mAdManager.showDebug();
		return false;
	}
	
	public void setVisibleBanner(String adsId, boolean isVisible) {
		if (mAdManager != null) {
			// The ads id is not passed on; the manager is always told to use the "banner"
			// placement.
			mAdManager.setVisibleBanner(isVisible, "banner");
  		}
	}

	boolean hasOffer(String adsId) {
		if (mAdManager != null) {
	  		return mAdManager.hasOffer();
		}
		return false;
	}
	
	boolean hasInterstitial(String adsId) {
		if (mAdManager != null) {
	  		return mAdManager.hasInterstitial();
		}
		return false;
	}

	public void showInterstitial(String adsId, String placement) {
	  	if (mAdManager != null) {
	  		mAdManager.showInterstitial(placement);
		}
	}

	public void showVideo(String adsId, String rewardName, String placement) {
		if (mAdManager != null) {
			mAdManager.showReward(rewardName, placement);
		}	
	}

	public void showOffer(String adsId) {
		if (mAdManager != null) {
			mAdManager.showOffer();
		}
	}

	@Override
	public void onBackPressed() {
		// The manager gets the first chance to consume the back press. Only when it declines, or
		// there is no manager, does the activity handle it, and setDebug(false) then also re-reads
		// the library list.
		if (mAdManager==null || !mAdManager.onBackPressed()) {
			super.onBackPressed();
			setDebug(false);
		}
	}
	
	@Override
	protected void onRestart() {
		Log("onRestart");
		super.onRestart();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log("onActivityResult");
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards every result to the manager after the framework's own handling, so flows it
		// started can finish.
		if (mAdManager != null)
			mAdManager.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public SharedPreferences getSharedPreferences(String name, int mode) {
		// Logs each preferences lookup, then returns the framework's normal result unchanged.
		Log("getSharedPreferences");
		return super.getSharedPreferences(name, mode);
	}
}
