/*
 * Keeps subscribers grouped by a Class key and delivers a Publisher callback to each of them
 * through an Executor. subscribe and unsubscribe change the shared map while holding a lock on
 * that map. publish takes a snapshot of one group under the same lock, then runs the callbacks
 * outside the lock as a single task on the executor.
 */
package com.renvivel.common.utility;

import com.renvivel.common.concurrent.CallingThread;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;

/**
 * <p>
 * Handle event publisher and subscriber.
 * </p>
 * <ul>
 * <li>Call {@link #subscribe} to subscribe the publisher.</li>
 * <li>Call {@link #unsubscribe} to unsubscribe the publisher.</li>
 * <li>Call {@link #publish} to publish something.</li>
 * <li>You should implement {@link Subscriber} for publish and subscribe.
 * </ul>
 */
public class EventPublisher {

    /**
     * Keys compare by Class identity. Each value is an identity-based set, so one subscriber
     * instance added twice under a key is kept once, while distinct but equal instances are all
     * kept.
     */
    private final Map<Class<? extends Subscriber>, Set<? extends Subscriber>> subscribersByType = new IdentityHashMap<Class<? extends Subscriber>, Set<? extends Subscriber>>();

    /**
     * The subscriber for subscribe to the publisher.
     */
    public interface Subscriber {

    }

    public interface Publisher<T extends Subscriber> {

        /**
         * Publishes something.
         */
        void publish(T what);
    }

    /**
     * The lock is taken here because getOrCreateSubscriberSet reads and then puts without locking
     * itself.
     */
    public <T extends Subscriber> void subscribe(Class<T> clazz, T subscriber) {
        synchronized (subscribersByType) {
            getOrCreateSubscriberSet(clazz).add(subscriber);
        }
    }

    /**
     * Drops the whole group for the class, not a single subscriber; a later subscribe starts a
     * fresh set.
     */
    public <T extends Subscriber> void unsubscribe(Class<T> clazz) {
        synchronized (subscribersByType) {
            subscribersByType.remove(clazz);
        }
    }

    public <T extends Subscriber> void publish(Class<T> clazz, final Publisher<T> publisher) {
        publish(clazz, publisher, CallingThread.MAIN);
    }

    @SuppressWarnings("WeakerAccess")
    public <T extends Subscriber> void publish(Class<T> clazz, final Publisher<T> publisher, Executor executor) {

        // The copy is made under the lock so the loop below iterates without holding it, and a
        // subscribe or unsubscribe made during delivery doesn't change this delivery.
        final Iterable<T> subscribers = copySubscribers(clazz);
        // With no group for the class, the executor is never called.
        if (subscribers == null) {
            return;
        }

        executor.execute(new Runnable() {

            @Override
            public void run() {
                for (T subscriber : subscribers) {
                    publisher.publish(subscriber);
                }
            }
        });
    }

    private <T extends Subscriber> Iterable<T> copySubscribers(Class<T> clazz) {
        synchronized (subscribersByType) {
            Set<T> subscribers = getSubscriberSet(clazz);
            return (subscribers == null) ? null : new ArrayList<T>(subscribers);
        }
    }

    private <T extends Subscriber> Set<T> getSubscriberSet(Class<T> clazz) {
        return (Set<T>) subscribersByType.get(clazz);
    }

    /**
     * The caller must hold the map lock. The unchecked casts rely on each set holding only
     * instances added under its own key.
     */
    private <T extends Subscriber> Set<T> getOrCreateSubscriberSet(Class<T> clazz) {
        Set<T> subscribers = getSubscriberSet(clazz);
        if (subscribers == null) {
            subscribers = Collections.newSetFromMap(new IdentityHashMap<T, Boolean>());
            subscribersByType.put(clazz, subscribers);
        }
        return subscribers;
    }
}
