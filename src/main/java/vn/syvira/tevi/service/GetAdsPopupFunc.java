/*
 * Wraps NetworkService.parseAdsPopup as one shared, stateless RxJava Func1 for mapping network
 * responses.
 */
package vn.syvira.tevi.service;

import rx.functions.Func1;

import vn.syvira.tevi.model.network.NetworkResponse;

final class GetAdsPopupFunc implements Func1 {
	private static final GetAdsPopupFunc instance = new GetAdsPopupFunc();

	private GetAdsPopupFunc() {
	}

	public static Func1 getInstance() {
		return instance;
	}

	@Override
	public Object call(Object response) {
		// Each emitted item must be a NetworkResponse, or the cast fails.
		return NetworkService.parseAdsPopup((NetworkResponse) response);
	}
}
