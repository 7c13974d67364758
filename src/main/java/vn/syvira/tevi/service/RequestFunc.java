/*
 * Wraps NetworkService.checkNetworkResponse as one shared, stateless RxJava Func1 for vetting raw
 * network responses.
 */
package vn.syvira.tevi.service;

import rx.functions.Func1;

import vn.syvira.tevi.model.network.NetworkResponse;

final class RequestFunc implements Func1 {
	private static final RequestFunc instance = new RequestFunc();

	private RequestFunc() {
	}

	public static Func1 getInstance() {
		return instance;
	}

	@Override
	public Object call(Object response) {
		// Each emitted item must be a NetworkResponse, or the cast fails.
		return NetworkService.checkNetworkResponse((NetworkResponse) response);
	}
}
