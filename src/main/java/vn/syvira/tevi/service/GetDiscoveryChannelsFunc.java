/*
 * Wraps NetworkService.parseDiscoveryChannels as one shared, stateless RxJava Func1 that maps
 * network responses to parsed results.
 */
package vn.syvira.tevi.service;

import rx.functions.Func1;

import vn.syvira.tevi.model.network.NetworkResponse;

final class GetDiscoveryChannelsFunc implements Func1 {
	private static final GetDiscoveryChannelsFunc instance = new GetDiscoveryChannelsFunc();

	private GetDiscoveryChannelsFunc() {
	}

	public static Func1 getInstance() {
		return instance;
	}

	@Override
	public Object call(Object response) {
		// Each emitted item must be a NetworkResponse, or the cast fails.
		return NetworkService.parseDiscoveryChannels((NetworkResponse) response);
	}
}
