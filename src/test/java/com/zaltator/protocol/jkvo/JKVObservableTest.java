/*
 * Checks JKVObservable's two channels with a Recorder that logs each callback as text. Key
 * observers added with addObserverForKey receive observeValue from didSetKVO, and name observers
 * receive receivedNotification from postNotificationWithName. Delivery matches only the exact key
 * or name on the matching channel, and stops after removal or unregistration.
 */
package com.zaltator.protocol.jkvo;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class JKVObservableTest {

    private static class Recorder implements JKVObserver {
        final List<String> events = new ArrayList<>();

        @Override
        public void observeValue(Object newValue, String keyPath, String changeKind) {
            events.add(keyPath + "=" + newValue + "/" + changeKind);
        }

        @Override
        public void receivedNotification(String name, Object value) {
            events.add(name + ":" + value);
        }
    }

    @Test
    public void keyObserversGetDidChange() {
        JKVObservable observable = new JKVObservable();
        Recorder a = new Recorder();
        Recorder b = new Recorder();
        observable.addObserverForKey(a, "VARNAME_CONNECTIONSTATE_PRO");
        // Adding the same observer and key twice still yields one event per didSetKVO below.
        observable.addObserverForKey(a, "VARNAME_CONNECTIONSTATE_PRO");
        observable.addObserverForKey(b, "SleepAction_pro");

        observable.didSetKVO("VARNAME_CONNECTIONSTATE_PRO", 2);
        assertEquals(1, a.events.size());
        // The third part is the change-kind string JKVObservable passes for a completed set.
        assertEquals("VARNAME_CONNECTIONSTATE_PRO=2/com.davergame.util.jkvo.kvo.did.change", a.events.get(0));
        assertEquals(0, b.events.size());

        observable.removeObserver(a, "VARNAME_CONNECTIONSTATE_PRO");
        observable.didSetKVO("VARNAME_CONNECTIONSTATE_PRO", 0);
        assertEquals(1, a.events.size());
    }

    @Test
    public void registeredObserversGetNotifications() {
        JKVObservable observable = new JKVObservable();
        Recorder a = new Recorder();
        // A BaseJKVOObserver with nothing overridden; posting "saving" must reach it without
        // failing the test.
        BaseJKVOObserver onlyValues = new BaseJKVOObserver() {
        };
        observable.registerNotificationWithName(a, "saving");
        observable.registerNotificationWithName(onlyValues, "saving");

        observable.postNotificationWithName("saving", null);
        observable.postNotificationWithName("other", null);
        assertEquals(1, a.events.size());
        assertEquals("saving:null", a.events.get(0));

        observable.unregisterNotificationWithName(a, "saving");
        observable.postNotificationWithName("saving", null);
        // A key change named like the notification does not reach a, because a was registered only
        // by notification name and is now unregistered.
        observable.didSetKVO("saving", 1);
        assertEquals(1, a.events.size());
    }
}
