/*
 * Wraps NetworkService.parseCheckVersion as one shared, stateless RxJava Func1 for mapping network
 * responses.
 */
package vn.syvira.tevi.service;

import rx.functions.Func1;

import vn.syvira.tevi.model.network.NetworkResponse;

final class CheckVersionFunc implements Func1 {
	private static final CheckVersionFunc instance = new CheckVersionFunc();

	private CheckVersionFunc() {
	}

	public static Func1 getInstance() {
		return instance;
	}

	@Override
	public Object call(Object response) {
		// The cast throws ClassCastException if the emitted item is not a NetworkResponse.
		return NetworkService.parseCheckVersion((NetworkResponse) response);
	}
}
