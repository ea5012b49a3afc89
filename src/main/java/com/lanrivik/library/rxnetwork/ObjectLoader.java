/*
 * Applies one threading rule to an Observable: work and unsubscription run on the IO scheduler,
 * and results arrive on the Android main thread.
 */
package com.lanrivik.library.rxnetwork;

import rx.android.schedulers.AndroidSchedulers;
import rx.Observable;

public class ObjectLoader {
    protected <T> Observable<T> observe(Observable<T> observable) {
        return observable.subscribeOn(rx.schedulers.Schedulers.io())
                .unsubscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
