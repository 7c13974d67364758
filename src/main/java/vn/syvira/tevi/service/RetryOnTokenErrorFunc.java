/*
 * Bridges an RxJava error stream to TokenRetryHandler: each emitted Throwable is handed to
 * retryWithNewToken, whose Observable decides whether a retry happens.
 */
package vn.syvira.tevi.service;

import rx.functions.Func1;

final class RetryOnTokenErrorFunc implements Func1 {
	/**
	 * Bound to one handler, so that handler's remaining-attempt count is shared by every error it
	 * sees.
	 */
	private final TokenRetryHandler handler;

	private RetryOnTokenErrorFunc(TokenRetryHandler handler) {
		this.handler = handler;
	}

	private static Func1 create(TokenRetryHandler handler) {
		return new RetryOnTokenErrorFunc(handler);
	}

	public static Func1 newInstance(TokenRetryHandler handler) {
		return new RetryOnTokenErrorFunc(handler);
	}

	@Override
	public Object call(Object throwable) {
		return handler.retryWithNewToken((Throwable) throwable);
	}
}
