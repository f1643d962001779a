/*
 * Groups int sport-type codes 0 through 10 as constants of an annotation retained only in source,
 * so marking a value with it adds no runtime check.
 */
package com.zaltator.protocol.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface BHSportType {
    int Normal = 0;
    int Walking = 1;
    int Running = 2;
    int Hiking = 3;
    int Climbing = 4;
    int Cycling = 5;
    int IndoorRunning = 6;
    int Balls = 7;
    int Swimming = 8;
    int Aerobics = 9;
    int Yoga = 10;
}
