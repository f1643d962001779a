/*
 * Integer constants 1 and 2 identifying the two supported map sources.
 */
package com.cylatec.ctfitpro.app.agps.data;

public @interface AGpsMapSource {
    int GOOGLE_MAP = 1;
    int GAODE_MAP = 2;
}
