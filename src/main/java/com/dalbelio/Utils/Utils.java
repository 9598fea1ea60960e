/*
 * Static helpers for the game: debug logging, device facts (tablet size class, Android ID,
 * country, Wi-Fi BSSID, real screen size), string and URL checks, JSON parsing and a blocking HTTP
 * GET. The only state is the fixed log tag. httpSubmitRequest blocks its caller for as long as the
 * connection and the read take, up to its timeouts.
 */
package com.dalbelio.Utils;

import android.content.Context;
import android.content.res.Configuration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.WindowManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

public class Utils {

	private static final String TAG = "Utils";

	public static class ScreenInfo {
		public int mScreenWidth;
		public int mScreenHeight;
	}

	public static void Log(String tag, String msg) {
		android.util.Log.d(tag, msg);
	}

	public static void Log(String msg) {
		Log(TAG, msg);
	}

	public static boolean isTablet(Context context) {
		// Keeps only the screen-size bits; LARGE and XLARGE both count as a tablet, since XLARGE's
		// constant is larger than LARGE's.
		int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	public static String getUDID(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * The network's country, else the SIM's, else the locale's, upper-cased.
	 */
	public static String getCountry(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String country = tm == null ? null : tm.getNetworkCountryIso();
		// A blank network country, or a missing TelephonyManager, falls through to the SIM and
		// then to the default locale.
		if(!valid(country) && tm != null) {
			country = tm.getSimCountryIso();
		}
		if(!valid(country)) {
			country = Locale.getDefault().getCountry();
		}
		// The locale fallback is not checked, so the result can be empty; Locale.US keeps
		// upper-casing independent of the device language, e.g. "gb" becomes "GB".
		return country.toUpperCase(Locale.US);
	}

	public static String getCurrentBSSID(Context context) {
		try {
			WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			String bssid = info == null ? null : info.getBSSID();
			// No connection info or no BSSID yields "" rather than null.
			return bssid == null ? "" : bssid;
		} catch(Exception e) {
			return "";
		}
	}

	public static boolean valid(String value) {
		// Whitespace-only strings count as invalid, so "  " fails.
		return value != null && !value.trim().isEmpty();
	}

	public static boolean validURL(String url) {
		// The whole string must match WEB_URL, not just a part of it.
		return valid(url) && Patterns.WEB_URL.matcher(url).matches();
	}

	public static JSONObject parseInJava(String json) throws JSONException {
		return new JSONObject(json);
	}

	/**
	 * GETs the url and returns the body as text. Throws on a network failure or an error status.
	 */
	public static String httpSubmitRequest(String request) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(request).openConnection();
		try {
			// Both timeouts are set before getResponseCode, which is the call that sends the
			// request and waits for the status.
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			// Any status from 400 up ends in an IOException such as "HTTP 404"; only lower
			// statuses have their body read.
			if(connection.getResponseCode() >= 400) {
				throw new IOException("HTTP " + connection.getResponseCode());
			}
			InputStream is = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int read;
			while((read = is.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			is.close();
			// Bytes are collected first and decoded as UTF-8 in one go, whatever charset the
			// server declared, so a multi-byte character split across two reads stays intact.
			return out.toString("UTF-8");
		} finally {
			// Runs on success and on every throw, including the status check above.
			connection.disconnect();
		}
	}

	public static ScreenInfo getRealDeviceSizeInPixels(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		// getRealMetrics measures the full display, system bars included.
		wm.getDefaultDisplay().getRealMetrics(metrics);
		ScreenInfo info = new ScreenInfo();
		info.mScreenWidth = metrics.widthPixels;
		info.mScreenHeight = metrics.heightPixels;
		return info;
	}
}
