/*
 * Supplies a reusable transformer that moves subscription onto the io scheduler and delivers
 * emissions on the Android main thread.
 */
package com.alvavex.lib.rxjava;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class RxSchedulers {

	/**
	 * Apply with compose(RxSchedulers.<T>io_main()); each call returns a new transformer instance.
	 */
	public static <T> Observable.Transformer<T, T> io_main() {
		return new Observable.Transformer<T, T>() {
			@Override
			public Observable<T> call(Observable<T> tObservable) {
				return tObservable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
			}
		};
	}

}
