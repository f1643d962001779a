/*
 * Start and stop hooks that hosts call to attach and detach a manager.
 */
package com.cylatec.ctfitpro.app.managers;

public interface IManager {
    void onStart();

    void onStop();
}
