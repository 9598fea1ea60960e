/*
 * Declares license checking with a Context and parameter map, a callback setter, and teardown.
 */
package com.dalbelio.licensing;

import android.content.Context;

import java.util.Map;

public interface ILicensing {
	public void checkLicense(Context context, Map<String, Object> params);
	public void onDestroy();
	public void setCallback(ILicensingCallback callback);
}
