/*
 * Gives the process one lazily made bus: post pushes each event into a PublishSubject, and
 * toObservable filters events by class, so a subscriber sees only events posted after it
 * subscribes.
 */
package com.ba.floatball.rxbus;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * The process's one event bus: every subscriber gets each posted event of its type.
 */
public class RxBus {

    private static volatile RxBus defaultInstance;

    /**
     * toSerialized lets several threads call post without breaking the subject's rule of one
     * onNext at a time.
     */
    private final Subject<Object> bus = PublishSubject.create().toSerialized();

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

    public void post(Object event) {
        bus.onNext(event);
    }

    public <T> Observable<T> toObservable(Class<T> eventType) {
        return bus.ofType(eventType);
    }
}
