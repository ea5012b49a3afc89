/*
 * Process-wide event bus: post pushes an event into one PublishSubject and toObservable filters it
 * by class, so subscribers get only events of that type that are posted after they subscribe.
 */
package com.lanrivik.library.rxbus;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

/**
 * 类描述：基于RxJava的事件总线
 */
public class RxBus {

    private static volatile RxBus defaultInstance;

    /**
     * Serialized so posts from several threads reach subscribers one at a time.
     */
    private final Subject<Object, Object> bus = new SerializedSubject<>(PublishSubject.create());

    private RxBus() {
    }

    public static RxBus getDefault() {
        if (defaultInstance == null) {
            synchronized (RxBus.class) {
                if (defaultInstance == null) {
                    defaultInstance = new RxBus();
                }
            }
        }
        return defaultInstance;
    }

    /**
     * 发送事件，只有已订阅的接收者能收到
     */
    public void post(Object event) {
        bus.onNext(event);
    }

    /**
     * 订阅某一类型的事件
     */
    public <T> Observable<T> toObservable(Class<T> eventType) {
        // ofType also matches subclasses, and events of other types are skipped rather than raised
        // as errors.
        return bus.ofType(eventType);
    }
}
