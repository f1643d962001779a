/*
 * Converts whole-number lengths, distances and weights between metric and imperial units and
 * builds numeric string lists for pickers. Integer conversions multiply by a fixed factor and
 * round half up through roundHalf, and feet-and-inch results are a two-element array of feet then
 * inches.
 */
package com.bigkoo.pickerview.view;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.math.BigDecimal;
import java.util.ArrayList;

public class PickerUtils {
    @Retention(RetentionPolicy.SOURCE)
    public @interface UnitType {
    }

    public static final int UNIT_TYPE_METRIC = 0;
    public static final int UNIT_TYPE_IMPERIA = 1;
    private final static int MILE_TO_FOOT = 5280;
    private final static int FOOT_TO_INCH = 12;
    private final static double INCH_TO_CENTIMETER = 2.54;
    private final static double CENTIMETER_TO_INCH = 0.39370078740157477;
    private final static double MILE_TO_KILOMETER = 1.609344;
    private final static double KILOMETER_TO_MILE = 0.621371192237334;
    private final static double LB_TO_KG = 0.4535923744952991;
    private final static double KG_TO_LB = 2.2046226;

    /**
     * Going through Double.toString makes BigDecimal round the printed decimal rather than the
     * exact binary value, half up: 5 cm times the inch factor is 1.9685, giving 2.
     */
    private static int roundHalf(double number) {
        return new BigDecimal(Double.toString(number)).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
    }

    public static int centimeter_to_Inch(int in_cm) {
        return roundHalf(in_cm * CENTIMETER_TO_INCH);
    }

    /**
     * 180 cm gives 70.87 inches, rounded to 71, then split into {5, 11}.
     */
    public static int[] centimeter_to_FootAndInch(int in_cm) {
        return inch_to_FootAndInch((int) roundHalf(in_cm * CENTIMETER_TO_INCH));
    }

    public static int inch_to_Centimeter(int in_ich) {
        return (int) roundHalf(in_ich * INCH_TO_CENTIMETER);
    }

    public static int[] inch_to_FootAndInch(int in_ich) {
        return new int[]{in_ich / FOOT_TO_INCH, in_ich % FOOT_TO_INCH};
    }

    public static int foot_inch_to_centimeter(int in_feet, int in_inch) {
        return inch_to_Centimeter(in_feet * FOOT_TO_INCH + in_inch);
    }

    public static int kilometer_to_mile(int in_km) {
        return roundHalf(in_km * KILOMETER_TO_MILE);
    }

    public static int mile_to_kilometer(int in_mile) {
        return roundHalf(in_mile * MILE_TO_KILOMETER);
    }

    /**
     * No rounding here, so 2.5 km gives about 1.553 miles.
     */
    public static double kilometer_to_mile(double in_km) {
        return in_km * KILOMETER_TO_MILE;
    }

    public static int kg_to_lb(int in_kg) {
        return roundHalf(in_kg * KG_TO_LB);
    }

    public static int lb_to_kg(int in_lb) {
        return roundHalf(in_lb * LB_TO_KG);
    }

    public static ArrayList<String> createNumberOptions(int start, int end, int interval) {
        ArrayList<String> strings = new ArrayList<>();
        // End is inclusive and interval must be positive: 0 to 10 by 3 gives "0", "3", "6", "9",
        // and start above end gives an empty list.
        for (int i = start; i <= end; i += interval) {
            strings.add(Integer.toString(i));
        }
        return strings;
    }
}
