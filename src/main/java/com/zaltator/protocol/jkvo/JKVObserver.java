package com.zaltator.protocol.jkvo;

public interface JKVObserver {

    /**
     * A value set with didSetKVO for a key this observer was added for. changeKind is
     * "com.davergame.util.jkvo.kvo.did.change".
     */
    void observeValue(Object newValue, String keyPath, String changeKind);

    /**
     * A notification posted under a name this observer registered for.
     */
    void receivedNotification(String name, Object value);
}
