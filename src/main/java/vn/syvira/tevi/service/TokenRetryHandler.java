/*
 * Shaped as a retryWhen handler: call flat-maps each upstream error into retryWithNewToken. A
 * TokenException with an attempt left triggers getAccessToken using the stored refresh token;
 * saveRefreshedToken stores the new token and emits one item, otherwise the original error is
 * re-emitted.
 */
package vn.syvira.tevi.service;

import rx.Observable;
import rx.functions.Func1;

import vn.syvira.tevi.base.TeviApplication;
import vn.syvira.tevi.jni.AppJNI;
import vn.syvira.tevi.model.network.NetworkResponse;
import vn.syvira.tevi.model.network.TokenInfo;
import vn.syvira.tevi.util.DebugLog;
import vn.syvira.tevi.util.PrefUtil;

/* Retries a request once after fetching a new access token when it failed with a token error. */
final class TokenRetryHandler implements Func1<Observable<? extends Throwable>, Observable<?>> {
	/**
	 * Starts at one and is never reset, so a second token error on the same handler passes
	 * straight through as an error.
	 */
	private int retryAttempts = 1;

	TokenRetryHandler() {
	}

	@Override
	public Observable<?> call(Observable<? extends Throwable> observable) {
		return observable.flatMap(RetryOnTokenErrorFunc.newInstance(this));
	}

	final Observable retryWithNewToken(Throwable throwable) {
		if (this.retryAttempts <= 0 || !(throwable instanceof NetworkService.TokenException)) {
			return Observable.error(throwable);
		}
		DebugLog.w(NetworkService.TAG, "Fail Token -> Request to get new token");
		// Decremented before the request, so even a failed refresh uses up the attempt.
		this.retryAttempts--;
		String deviceInfoJson = NetworkService.gson.toJson(TeviApplication.deviceInfo);
		long ts = System.currentTimeMillis();
		// The checksum hashes the same timestamp string sent as ts together with the device ID.
		return NetworkService.commonApi.getAccessToken(deviceInfoJson, ts, AppJNI.getMd5(ts + "", TeviApplication.deviceInfo.deviceID), PrefUtil.getNetworkApiToken().refreshToken).flatMap(RefreshTokenFunc.newInstance(throwable));
	}

	static Observable saveRefreshedToken(Throwable throwable, NetworkResponse networkResponse) {
		if (networkResponse.code == NetworkService.NetworkStatusCode.SUCCESS.getStatusCode()) {
			TokenInfo token = NetworkService.gson.fromJson(networkResponse.data, TokenInfo.class);
			if (token != null) {
				PrefUtil.setNetworkApiToken(token);
				// The single emitted item lets the retry proceed; its null value carries no data.
				return Observable.just(null);
			}
		}
		// A non-success code or null parsed token re-raises the original token error rather than a
		// refresh-specific one.
		return Observable.error(throwable);
	}
}
