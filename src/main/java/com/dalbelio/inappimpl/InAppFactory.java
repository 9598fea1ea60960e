package com.dalbelio.inappimpl;

import android.app.Activity;

import com.dalbelio.inappsystem.IInApp;
import com.dalbelio.inappsystem.IInAppFactory;

import java.util.HashMap;

/**
 * The in-app system GameService loads by name: Google Play billing, from the activity, public key
 * and request code GameService puts in args.
 */
public class InAppFactory implements IInAppFactory {
	@Override
	public IInApp createImpl(HashMap<String, Object> args) {
		return new GoogleInAppImpl((Activity) args.get("mMainActivity"), (String) args.get("mPublicKey"), (Integer) args.get("mActivityCode"));
	}
}
