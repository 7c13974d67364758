/*
 * Wraps NetworkService.parseDiscoveryRecommendVideos as one shared, stateless RxJava Func1 that
 * maps network responses to parsed results.
 */
package vn.syvira.tevi.service;

import rx.functions.Func1;

import vn.syvira.tevi.model.network.NetworkResponse;

final class GetDiscoveryRecommendVideosFunc implements Func1 {
	private static final GetDiscoveryRecommendVideosFunc instance = new GetDiscoveryRecommendVideosFunc();

	private GetDiscoveryRecommendVideosFunc() {
	}

	public static Func1 getInstance() {
		return instance;
	}

	@Override
	public Object call(Object response) {
		// Items that are not NetworkResponse instances make the cast throw ClassCastException.
		return NetworkService.parseDiscoveryRecommendVideos((NetworkResponse) response);
	}
}
