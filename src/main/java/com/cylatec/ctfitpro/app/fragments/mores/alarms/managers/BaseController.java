/*
 * Provides no-op start and stop so controllers override only what they need.
 */
package com.cylatec.ctfitpro.app.fragments.mores.alarms.managers;

public class BaseController implements IController {
	@Override
	public void start() {

	}

	@Override
	public void stop() {

	}
}
