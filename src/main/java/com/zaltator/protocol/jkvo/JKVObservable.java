/*
 * Keeps two registries of observers: one by key for didSetKVO and one by name for
 * postNotificationWithName. Both are maps of copy-on-write lists. Each post walks a snapshot of
 * the list, so an observer that adds or removes itself during delivery affects only the next post.
 */
package com.zaltator.protocol.jkvo;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Key-value observing and named notifications. Delivery is synchronous on the calling thread;
 * observers may add or remove themselves while being called.
 */
public class JKVObservable {
    private static final String KVO_DID_CHANGE = "com.davergame.util.jkvo.kvo.did.change";

    /**
     * A list is created once per key and stays in the map, even when removals empty it.
     */
    private final ConcurrentHashMap<String, CopyOnWriteArrayList<JKVObserver>> keyObservers = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, CopyOnWriteArrayList<JKVObserver>> notificationObservers = new ConcurrentHashMap<>();

    public void addObserverForKey(JKVObserver observer, String key) {
        add(keyObservers, observer, key);
    }

    public void removeObserver(JKVObserver observer, String key) {
        remove(keyObservers, observer, key);
    }

    public void didSetKVO(String key, Object value) {
        CopyOnWriteArrayList<JKVObserver> observers = keyObservers.get(key);
        if (observers == null) {
            return;
        }
        for (JKVObserver observer : observers) {
            // Every delivery passes the same change-kind constant.
            observer.observeValue(value, key, KVO_DID_CHANGE);
        }
    }

    public void registerNotificationWithName(JKVObserver observer, String name) {
        add(notificationObservers, observer, name);
    }

    public void unregisterNotificationWithName(JKVObserver observer, String name) {
        remove(notificationObservers, observer, name);
    }

    public void postNotificationWithName(String name, Object value) {
        CopyOnWriteArrayList<JKVObserver> observers = notificationObservers.get(name);
        if (observers == null) {
            return;
        }
        for (JKVObserver observer : observers) {
            observer.receivedNotification(name, value);
        }
    }

    private static void add(ConcurrentHashMap<String, CopyOnWriteArrayList<JKVObserver>> map, JKVObserver observer, String key) {
        // A null observer or key is ignored, since ConcurrentHashMap accepts no null key.
        if (observer == null || key == null) {
            return;
        }
        // computeIfAbsent creates the list atomically. addIfAbsent stops the same observer from
        // being registered twice, so it gets one call per post.
        map.computeIfAbsent(key, k -> new CopyOnWriteArrayList<>()).addIfAbsent(observer);
    }

    private static void remove(ConcurrentHashMap<String, CopyOnWriteArrayList<JKVObserver>> map, JKVObserver observer, String key) {
        // ConcurrentHashMap.get throws on a null key, so here a null key does nothing.
        if (key == null) {
            return;
        }
        CopyOnWriteArrayList<JKVObserver> observers = map.get(key);
        if (observers != null) {
            observers.remove(observer);
        }
    }
}
