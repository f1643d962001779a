package com.zaltator.protocol.extension;

/**
 * An action the watch asked the app for (1 = open GPS, 2 = stop GPS). It stays valid for a
 * minute unless handled; while valid, device reads and forwarded notifications wait.
 */
public class BHWaitingAction {
    private static final long VALID_MILLIS = 60 * 1000L;

    private final int actionId;
    private final long createdTime;
    private boolean handled;

    public BHWaitingAction(int actionId) {
        this.actionId = actionId;
        this.createdTime = System.currentTimeMillis();
    }

    public boolean isValid() {
        long age = System.currentTimeMillis() - createdTime;
        return !handled && age >= 0 && age < VALID_MILLIS;
    }

    public boolean isHandled() {
        return handled;
    }

    public void setHandled(boolean handled) {
        this.handled = handled;
    }

    public int getActionId() {
        return actionId;
    }
}
