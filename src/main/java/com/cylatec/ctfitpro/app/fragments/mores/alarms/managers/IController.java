package com.cylatec.ctfitpro.app.fragments.mores.alarms.managers;

/**
 * General interface of controller
 */

public interface IController {

	/**
	 * start is called before use and stop afterwards, so any registrations made in start are
	 * released in stop.
	 */
	void start();

	void stop();

}
