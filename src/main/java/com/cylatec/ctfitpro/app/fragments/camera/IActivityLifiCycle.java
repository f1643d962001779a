/*
 * Gives camera components onStart and onStop hooks driven by their host.
 */
package com.cylatec.ctfitpro.app.fragments.camera;

/**
 * 方便管理提供onStart onStop
 */
public interface IActivityLifiCycle {

    void onStart();

    void onStop();
}
