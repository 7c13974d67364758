/*
 * Maps the response of a token refresh request through TokenRetryHandler.saveRefreshedToken,
 * carrying the error that triggered the refresh so it can be re-emitted if the refresh fails.
 */
package vn.syvira.tevi.service;

import rx.functions.Func1;

import vn.syvira.tevi.model.network.NetworkResponse;

final class RefreshTokenFunc implements Func1 {
	/**
	 * The failure that started the refresh; it is what the stream reports if no new token is
	 * saved.
	 */
	private final Throwable originalError;

	private RefreshTokenFunc(Throwable originalError) {
		this.originalError = originalError;
	}

	private static Func1 create(Throwable originalError) {
		return new RefreshTokenFunc(originalError);
	}

	public static Func1 newInstance(Throwable originalError) {
		return new RefreshTokenFunc(originalError);
	}

	@Override
	public Object call(Object response) {
		return TokenRetryHandler.saveRefreshedToken(originalError, (NetworkResponse) response);
	}
}
