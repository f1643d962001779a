/*
 * Groups byte language codes 0 through 12 as constants of an annotation whose marks are dropped
 * after compilation, so it tags values only in source.
 */
package com.zaltator.protocol.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface BHLanguage {
    byte EN = 0;
    byte CN = 1;
    byte JAPAN = 2;
    byte GERMAN = 3;
    byte ITALY = 4;
    byte KOREAN = 5;
    byte FRENCH = 6;
    byte SPANISH = 7;
    byte PORTUGUESE = 8;
    byte TURKEY = 9;
    byte RUSSIAN = 10;
    byte SWEDISH = 11;
    byte CHINATAIBEI = 12;
}
