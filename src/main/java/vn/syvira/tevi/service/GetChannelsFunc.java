/*
 * Wraps NetworkService.parseChannels as one shared, stateless RxJava Func1 for mapping network
 * responses.
 */
package vn.syvira.tevi.service;

import rx.functions.Func1;

import vn.syvira.tevi.model.network.NetworkResponse;

final class GetChannelsFunc implements Func1 {
	private static final GetChannelsFunc instance = new GetChannelsFunc();

	private GetChannelsFunc() {
	}

	public static Func1 getInstance() {
		return instance;
	}

	@Override
	public Object call(Object response) {
		// Each emitted item must be a NetworkResponse, or the cast fails.
		return NetworkService.parseChannels((NetworkResponse) response);
	}
}
