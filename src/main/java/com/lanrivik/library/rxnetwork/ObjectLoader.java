package com.lanrivik.library.rxnetwork;

import rx.a.b.a;
import rx.c_2;

public class ObjectLoader {
    /**
     * Wraps the given observable with the same chained calls for every loader subclass, so callers
     * get a consistently configured stream.
     */
    protected <T> c_2<T> observe(c_2<T> observable) {
        return observable.b(rx.f.a.a())
                .c(rx.f.a.a())
                .a(a.a());
    }
}
