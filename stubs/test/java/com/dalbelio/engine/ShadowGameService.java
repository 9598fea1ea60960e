// Stand-in for the native game engine's GameService entry points: each call is recorded in Engine.
package com.dalbelio.engine;

import com.dalbelio.doodleeverything.GameService;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GameService.class)
public class ShadowGameService {

	@Implementation
	protected static void connectToSocialNetworkCallback(long opaque, boolean success) {
		Engine.record("connectToSocialNetworkCallback", opaque, success);
	}

	@Implementation
	protected static void turnMusicOffCallback() {
		Engine.record("turnMusicOffCallback");
	}

	@Implementation
	protected static void updateMusicSettingCallback() {
		Engine.record("updateMusicSettingCallback");
	}

	@Implementation
	protected static void forceCheckBonusCallback(String bonusInfo) {
		Engine.record("forceCheckBonusCallback", bonusInfo);
	}

	@Implementation
	protected static void endShowRewardAdCallback(String placement) {
		Engine.record("endShowRewardAdCallback", placement);
	}

	@Implementation
	protected static void endShowInterstitialAdCallback(String placement) {
		Engine.record("endShowInterstitialAdCallback", placement);
	}

	@Implementation
	protected static void loadResourceCallback(long opaque, byte[] data, int sizeInBytes) {
		Engine.record("loadResourceCallback", opaque, data, sizeInBytes);
	}

	@Implementation
	protected static void buyInAppCallback(long callbackOpaque, String receiptString, boolean success, String errorMsg, String inAppId) {
		Engine.record("buyInAppCallback", callbackOpaque, receiptString, success, errorMsg, inAppId);
	}

	@Implementation
	protected static void consumeInAppCallback(long callbackOpaque, boolean success, String errorMsg) {
		Engine.record("consumeInAppCallback", callbackOpaque, success, errorMsg);
	}

	@Implementation
	protected static void buyManaCallbackExternalInAppSystem(long callbackOpaque, boolean isBuy) {
		Engine.record("buyManaCallbackExternalInAppSystem", callbackOpaque, isBuy);
	}

	@Implementation
	protected static void retrievePriceListCallback(boolean success, String prices, long callbackOpaque) {
		Engine.record("retrievePriceListCallback", success, prices, callbackOpaque);
	}

	@Implementation
	protected static void retrievePurchasesCallback(String items, long callbackOpaque) {
		Engine.record("retrievePurchasesCallback", items, callbackOpaque);
	}

	@Implementation
	protected static void connectToGooglePlusCallback(long opaque, boolean isConnect, String id) {
		Engine.record("connectToGooglePlusCallback", opaque, isConnect, id);
	}

	@Implementation
	protected static void shareToGooglePlusCallback(long opaque, boolean isShare) {
		Engine.record("shareToGooglePlusCallback", opaque, isShare);
	}

	@Implementation
	protected static void connectFacebookCallback(long opaque, boolean isConnect, String id, String accessToken, String mail) {
		Engine.record("connectFacebookCallback", opaque, isConnect, id, accessToken, mail);
	}

	@Implementation
	protected static void shareFacebookCallback(long opaque, boolean isShare) {
		Engine.record("shareFacebookCallback", opaque, isShare);
	}

	@Implementation
	protected static void checkFollowTwitterCallback(long opaque, boolean isFollow, String jsonString) {
		Engine.record("checkFollowTwitterCallback", opaque, isFollow, jsonString);
	}

	@Implementation
	protected static void checkLikeFacebookCallback(long opaque, boolean isLike, String msg) {
		Engine.record("checkLikeFacebookCallback", opaque, isLike, msg);
	}

	@Implementation
	protected static void connectTwitterCallback(long opaque, boolean isConnect, String id) {
		Engine.record("connectTwitterCallback", opaque, isConnect, id);
	}

	@Implementation
	protected static void shareTwitterCallback(long opaque, boolean share) {
		Engine.record("shareTwitterCallback", opaque, share);
	}

	@Implementation
	protected static void convertVirtualCurrencyToIngame(String type, int id) {
		Engine.record("convertVirtualCurrencyToIngame", type, id);
	}

	@Implementation
	protected static void setTag(String tag) {
		Engine.record("setTag", tag);
	}

	@Implementation
	protected static void removeTag(String tag) {
		Engine.record("removeTag", tag);
	}

	@Implementation
	protected static void pixtelInitCallback(String cpid) {
		Engine.record("pixtelInitCallback", cpid);
	}

	@Implementation
	protected static void sendOfferwallEvent(String event, String type, String data) {
		Engine.record("sendOfferwallEvent", event, type, data);
	}

	@Implementation
	protected static void videoPlaybackEndedCallback() {
		Engine.record("videoPlaybackEndedCallback");
	}

	@Implementation
	protected static void videoPlaybackStartedCallback() {
		Engine.record("videoPlaybackStartedCallback");
	}

	@Implementation
	protected static void videoPlaybackClosedCallback() {
		Engine.record("videoPlaybackClosedCallback");
	}

	/**
	 * This stub never reads any game state for its answer. It records the call, then returns
	 * whatever a test stored in Engine.answers under "isSplashScreenActive", or false when nothing
	 * was stored there.
	 */
	@Implementation
	protected static boolean isSplashScreenActive() {
		Engine.record("isSplashScreenActive");
		return Engine.answer("isSplashScreenActive");
	}

	/**
	 * Like isSplashScreenActive, this returns false unless Engine.answers holds true under this
	 * name.
	 */
	@Implementation
	protected static boolean isAbTestEnableN() {
		Engine.record("isAbTestEnableN");
		return Engine.answer("isAbTestEnableN");
	}

	@Implementation
	protected static void eventSendToCpp(String event, String type) {
		Engine.record("eventSendToCpp", event, type);
	}

	@Implementation
	protected static void eventAttachListener(String event) {
		Engine.record("eventAttachListener", event);
	}

	@Implementation
	protected static void eventDetachListener(String event) {
		Engine.record("eventDetachListener", event);
	}

	@Implementation
	protected static void onAbTestConfigUpdateCallback(boolean isNew, String param) {
		Engine.record("onAbTestConfigUpdateCallback", isNew, param);
	}

	@Implementation
	protected static void onBannerDisplayedCallback(boolean isDisplayed) {
		Engine.record("onBannerDisplayedCallback", isDisplayed);
	}

	@Implementation
	protected static void onMrecDisplayedCallback(boolean isDisplayed) {
		Engine.record("onMrecDisplayedCallback", isDisplayed);
	}

	@Implementation
	protected static void onRemoteConfigUpdateCallback(String params) {
		Engine.record("onRemoteConfigUpdateCallback", params);
	}

	@Implementation
	protected static void onCloseAdsClick() {
		Engine.record("onCloseAdsClick");
	}

	@Implementation
	protected static void sendInAppEventExtToCPP(String productId, String currency, double price) {
		Engine.record("sendInAppEventExtToCPP", productId, currency, price);
	}

	@Implementation
	protected static void sendAdEventExtToCPP(String eventId, String params) {
		Engine.record("sendAdEventExtToCPP", eventId, params);
	}

	@Implementation
	protected static void onInitAnalyticsProvidersCallback() {
		Engine.record("onInitAnalyticsProvidersCallback");
	}

	@Implementation
	protected static void acknowledgeInAppCallback(long opaque, boolean success, String errorMsg) {
		Engine.record("acknowledgeInAppCallback", opaque, success, errorMsg);
	}

	@Implementation
	protected static void onAdsCampaignInfoUpdateCallback(String info, String param) {
		Engine.record("onAdsCampaignInfoUpdateCallback", info, param);
	}

	/**
	 * This also returns false unless a test set Engine.answers "isRedCloseBtnN" to true.
	 */
	@Implementation
	protected static boolean isRedCloseBtnN() {
		Engine.record("isRedCloseBtnN");
		return Engine.answer("isRedCloseBtnN");
	}

	/**
	 * This also returns false unless a test set Engine.answers "onAbTestConfigReceivedN" to true.
	 */
	@Implementation
	protected static boolean onAbTestConfigReceivedN() {
		Engine.record("onAbTestConfigReceivedN");
		return Engine.answer("onAbTestConfigReceivedN");
	}
}
