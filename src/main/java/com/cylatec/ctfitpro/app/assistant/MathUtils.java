/*
 * For non-negative min, returns a random int from min to max-1.
 */
package com.cylatec.ctfitpro.app.assistant;

public class MathUtils {
    public static int random(int min, int max) {
        return (int) (Math.random() * (max - min) + min);
    }
}
