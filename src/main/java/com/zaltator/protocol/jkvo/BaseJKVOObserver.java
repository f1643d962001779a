package com.zaltator.protocol.jkvo;

/**
 * Observer with empty bodies, for callers that need only one of the two callbacks.
 */
public abstract class BaseJKVOObserver implements JKVObserver {

    @Override
    public void observeValue(Object newValue, String keyPath, String changeKind) {
    }

    @Override
    public void receivedNotification(String name, Object value) {
    }
}
