/*
 * Converts heights, distances and weights between metric and imperial units, rounding half up to
 * whole numbers, and builds evenly spaced number lists for pickers. Height conversions pass
 * through whole inches: 170 cm is 66.93 in, which rounds to 67 and then becomes 5 ft 7 in.
 */
package com.cylatec.ctfitpro.app.tool;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.math.BigDecimal;
import java.util.ArrayList;

public class PickerOptionsUtils {

    /**
     * Metric 1 inch = 2.54 cm
     */
    private static final double INCH_TO_CENTIMETER = 2.54;
    /**
     * Imperial 1 mile = 5280 feet
     */
    private static final int MILE_TO_FOOT = 5280;
    /**
     * 1英尺 = 12英寸
     */
    private static final int FOOT_TO_INCH = 12;
    /**
     * 1 km =  0.621371 mile
     */
    private static final double KILOMETER_TO_MILE = 0.621371192237334;
    /**
     * 1 mile =  1.609344 km
     */
    private static final double MILE_TO_KILOMETER = 1.609344;
    /**
     * 1 cm = 0.3937 inch
     */
    private static final double CENTIMETER_TO_INCH = 0.39370078740157477;
    /**
     * 1 kg =  2.2046226 lb
     */
    private static final double KG_TO_LB = 2.2046226;
    /**
     * 1 lb =  0.4535923744952991 kg
     */
    private static final double LB_TO_KG = 0.4535923744952991;


    public static final int UNIT_TYPE_METRIC = 0;
    public static final int UNIT_TYPE_IMPERIA = 1;

    @Retention(RetentionPolicy.SOURCE)
    public @interface UnitType {
    }


    /**
     * Going through Double.toString rounds the printed decimal rather than the exact binary value;
     * HALF_UP rounds ties away from zero, so 2.5 gives 3 and -2.5 gives -3.
     */
    private static int roundHalf(double num) {
        return new BigDecimal(Double.toString(num)).
                setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
    }

    private static int centimeter_to_Inch(int centimeter) {
        return roundHalf(centimeter * CENTIMETER_TO_INCH);
    }

    public static int[] centimeter_to_FootAndInch(int centimeter) {
        return inch_to_FootAndInch(centimeter_to_Inch(centimeter));
    }

    public static int inch_to_Centimeter(int inch) {
        return roundHalf(inch * INCH_TO_CENTIMETER);
    }

    public static int[] inch_to_FootAndInch(int inch) {
        // Integer division truncates toward zero, so negative input makes both parts negative; for
        // example, -13 gives -1 ft and -1 in.
        int foot = inch / FOOT_TO_INCH;
        int inch1 = inch % FOOT_TO_INCH;
        int[] integers = new int[2];
        integers[0] = foot;
        integers[1] = inch1;
        return integers;
    }

    public static int foot_inch_to_centimeter(int foot, int inch) {
        // Converting the total inches once keeps rounding to a single step: 5 ft 7 in is 67 in, or
        // 170.18 cm, returned as 170.
        return inch_to_Centimeter(inch + foot * FOOT_TO_INCH);
    }

    public static int kilometer_to_mile(int kilometer) {
        return roundHalf(kilometer * KILOMETER_TO_MILE);
    }

    /**
     * Unlike the int overload, this one returns the unrounded product.
     */
    public static double kilometer_to_mile(double kilometer) {
        return kilometer * KILOMETER_TO_MILE;
    }

    public static int mile_to_kilometer(int mile) {
        return roundHalf(mile * MILE_TO_KILOMETER);
    }

    public static int kg_to_lb(int kg) {
        return roundHalf(kg * KG_TO_LB);
    }

    public static int lb_to_kg(int lb) {
        // Rounding happens after multiplying, so 154 lb is 69.85 kg and returns 70.
        return roundHalf(lb * LB_TO_KG);
    }

    public static ArrayList<String> createNumberOptions(int start, int end, int stride) {
        ArrayList<String> names = new ArrayList<>();
        // Both ends are inclusive, and a start above end yields an empty list. The stride must be
        // positive for the loop to end. For example, (30, 55, 10) gives 30, 40, 50.
        for (int i = start; i <= end; i += stride) {
            names.add(Integer.toString(i));
        }
        return names;
    }

    public static ArrayList<Integer> createNumberList(int start, int end, int stride) {
        ArrayList<Integer> names = new ArrayList<>();
        for (int i = start; i <= end; i += stride) {
            names.add(i);
        }
        return names;
    }


}
