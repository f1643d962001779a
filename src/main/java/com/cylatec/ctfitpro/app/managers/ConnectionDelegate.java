/*
 * Relays the UART binder's connection state to a listener as connected, connecting or disconnected
 * callbacks. onStart subscribes and immediately replays the current state, so the listener is in
 * step before any change arrives; onStop unsubscribes. Changes come in through observeValue as
 * key-value observation events.
 */
package com.cylatec.ctfitpro.app.managers;

import com.zaltator.protocol.core.BHUartBinder;
import com.zaltator.protocol.core.UartBinderHelper;
import com.zaltator.protocol.jkvo.JKVObserver;

public class ConnectionDelegate implements JKVObserver {
    public interface OnConnectionChangedListener {
        void onConnected();

        void onConnecting();

        void onDisconnected();
    }

    private OnConnectionChangedListener mOnConnectionChangedListener;

    public ConnectionDelegate(OnConnectionChangedListener listener) {
        mOnConnectionChangedListener = listener;
    }

    public void onStart() {
        BHUartBinder.getInstance().observeConnectionState(this);
        onConnectionChanged(BHUartBinder.getInstance().getUartConnectionState());
    }

    public void onStop() {
        BHUartBinder.getInstance().cancelObserveConnectionState(this);
    }

    @Override
    public void observeValue(Object o, String s, String change) {
        // Only did-change events for the connection-state key are handled, and their value must be
        // a boxed Integer.
        if (change.equals("com.davergame.util.jkvo.kvo.did.change")) {
            if (s.equals(UartBinderHelper.VARNAME_CONNECTIONSTATE)) {
                int state = (Integer) o;
                onConnectionChanged(state);
            }
        }
    }

    /**
     * States other than the three handled ones are ignored, and a null listener is tolerated.
     */
    private void onConnectionChanged(int state) {
        switch (state) {
            case UartBinderHelper.UART_PROFILE_CONNECTED:
                if (mOnConnectionChangedListener != null) {
                    mOnConnectionChangedListener.onConnected();
                }
                break;

            case UartBinderHelper.UART_PROFILE_CONNECTING:
                if (mOnConnectionChangedListener != null) {
                    mOnConnectionChangedListener.onConnecting();
                }
                break;

            case UartBinderHelper.UART_PROFILE_DISCONNECTED:
                if (mOnConnectionChangedListener != null) {
                    mOnConnectionChangedListener.onDisconnected();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Plain notifications are not used by this delegate.
     */
    @Override
    public void receivedNotification(String s, Object o) {

    }

    public boolean isConnected() {
        return BHUartBinder.getInstance().isConnected();
    }


}
