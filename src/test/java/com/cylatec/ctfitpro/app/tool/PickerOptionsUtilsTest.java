package com.cylatec.ctfitpro.app.tool;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The conversions behind the My tab's imperial pickers: whole inches and pounds, rounded half up. */
public class PickerOptionsUtilsTest {

    @Test
    public void centimetresRoundToWholeInchesBeforeSplittingIntoFeet() {
        // 182 cm is 71.65 in, which rounds up into the next foot.
        assertArrayEquals(new int[]{6, 0}, PickerOptionsUtils.centimeter_to_FootAndInch(182));
        assertArrayEquals(new int[]{5, 11}, PickerOptionsUtils.centimeter_to_FootAndInch(181));
        // The shortest stride on the metric wheel is the first row of the imperial one.
        assertArrayEquals(new int[]{1, 0}, PickerOptionsUtils.centimeter_to_FootAndInch(30));
        assertEquals(30, PickerOptionsUtils.foot_inch_to_centimeter(1, 0));
        assertEquals(180, PickerOptionsUtils.foot_inch_to_centimeter(5, 11));
    }

    @Test
    public void poundsAndKilogramsRoundHalfUp() {
        assertEquals(66, PickerOptionsUtils.kg_to_lb(30));
        assertEquals(529, PickerOptionsUtils.kg_to_lb(240));
        // 153 lb is 69.40 kg, 155 lb is 70.31 kg: both wheels' neighbours land on whole kilograms.
        assertEquals(69, PickerOptionsUtils.lb_to_kg(153));
        assertEquals(70, PickerOptionsUtils.lb_to_kg(155));
    }
}
