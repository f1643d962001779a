/*
 * Holds the user settings exchanged with the device as one fixed little-endian record, and
 * converts them in both directions. parseWithBytes fills the public fields from received bytes in
 * a set order, and getDataBytes writes the same fields back in that same order, so the two methods
 * must always be changed together. resumeFromPreference reloads the last record kept in
 * SharedPreferences as Base64 text and feeds it through parseWithBytes. Fifteen on/off switches
 * live as single bits of unitSet, each read and changed through its own is/set pair, and byteToBit
 * renders that short as a string of bits.
 */
package com.zaltator.protocol.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;


public class BHUserReceiveInfo extends BaseSportInfo implements Cloneable {

    /**
     * On the wire highHeartAlarm sits at byte 32 and lowHeartAlarm at byte 33, the reverse of the
     * order in which they are declared here.
     */
    public int lowHeartAlarm;
    public int highHeartAlarm;
    /**
     * Kept as a raw signed byte at offset 0, so a value above 127 reads back as negative.
     */
    public byte language;
    public int userAge;
    public int weight;
    public int height;
    public int walkStride;
    public int runStride;
    public int caloriesGoal;
    public int stepsGoal;
    /**
     * Bit set at byte offsets 7–8; bits 0 to 14 each hold one switch named by the UNITSET_MASK
     * constants, and bit 15 has no mask.
     */
    public short unitSet;
    public byte callRemindStartHour;

    public byte callRemindEndHour;
    public byte callRemindRing;
    public byte messageRemindStartHour;
    public byte messageRemindEndHour;
    public byte restingHeartStartHour;
    public byte restingHeartEndHour;
    public byte sedentaryRemindStartHour;
    public byte sedentaryRemindEndHour;
    public byte sedentaryInterval;
    /**
     * Four-byte int at offsets 13–16, copied in both directions with no conversion.
     */
    public int IOSblacklist;
    public byte takePillsStartHour;
    public byte takePillsEndHour;
    public byte takePillsInterval;
    public byte rollToLightStartHour;
    public byte rollToLightEndHour;
    public byte defaultBrightness;
    public byte drinkStartHour;
    public byte drinkEndHour;
    public int drinkInterval;
    /**
     * Raw signed byte at offset 3, between weight and height, so a negative value survives the
     * round trip unchanged.
     */
    public byte utc_offset;

    /**
     * Name of the SharedPreferences file where resumeFromPreference looks for the record.
     */
    private static final String SHP_NAME_USERINFO = "UserInfo";

    /**
     * Key in that file whose value is the Base64 text of a record.
     */
    private static final String USERINFO_KEY_BYTES = "BYTES";

    /**
     * One bit per switch in unitSet; 1 << 14 = 16384 is the highest mask and still fits below the
     * sign bit of a short.
     */
    private static final short UNITSET_MASK_GENDER = (short) (1 << 0);
    private static final short UNITSET_MASK_12HOURS = (short) (1 << 1);
    private static final short UNITSET_MASK_IMPERIAL = (short) (1 << 2);
    private static final short UNITSET_MASK_FAHRENHEIT = (short) (1 << 3);
    private static final short UNITSET_MASK_CALLSET = (short) (1 << 4);
    private static final short UNITSET_MASK_MSGSET = (short) (1 << 5);
    private static final short UNITSET_MASK_STATIC_HEARTSET = (short) (1 << 6);
    private static final short UNITSET_MASK_SEDENTARYSET = (short) (1 << 7);
    private static final short UNITSET_MASK_DRINKSET = (short) (1 << 8);
    private static final short UNITSET_MASK_BLOOD_PRESSURESET = (short) (1 << 9);
    private static final short UNITSET_MASK_DATAFORMATSET = (short) (1 << 10);
    private static final short UNITSET_MASK_STEP_STANDARDSSET = (short) (1 << 11);
    private static final short UNITSET_MASK_TAKE_PILLSSET = (short) (1 << 12);
    private static final short UNITSET_MASK_ROLLTOLIGHTSET = (short) (1 << 13);
    private static final short UNITSET_MASK_CALORIES_STANDARDSSET = (short) (1 << 14);
    /**
     * Restores the fields from the stored record. If the key is missing or its value is empty,
     * nothing is parsed and every field keeps its current value.
     */
    public void resumeFromPreference(Context context, byte[]newbyteBuffer) {
        SharedPreferences shp = context.getSharedPreferences(SHP_NAME_USERINFO, Context.MODE_PRIVATE);
        String userinfo_str = shp.getString(USERINFO_KEY_BYTES, null);
        if (!TextUtils.isEmpty(userinfo_str)) {
            parseWithBytes(Base64.decode(userinfo_str, Base64.DEFAULT));
        }
    }

    @Override
    public void parseWithBytes(byte[] receivedByteBuffer) {
        // Wrapping reads the caller's array in place. The order call must come before the first
        // multi-byte read; for example, bytes 0x10 0x27 at offsets 11–12 give the short 0x2710 =
        // 10000 before getUint16 is applied.
        ByteBuffer buffer = ByteBuffer.wrap(receivedByteBuffer);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        try {
            // The read order fixes the layout: 7 single bytes, then unitSet, the two goals and the
            // 4-byte IOSblacklist, then 21 single bytes. That makes 38 bytes in all, ending with
            // defaultBrightness at offset 37.
            language = buffer.get();
            userAge = getUint8(buffer.get());
            weight = getUint8(buffer.get());
            utc_offset=buffer.get();
            height = getUint8(buffer.get());
            walkStride = getUint8(buffer.get());
            runStride = getUint8(buffer.get());
            unitSet = buffer.getShort();
            caloriesGoal = getUint16(buffer.getShort());
            stepsGoal = getUint16(buffer.getShort());
            IOSblacklist = buffer.getInt();
            callRemindStartHour = buffer.get();
            callRemindEndHour = buffer.get();
            callRemindRing=buffer.get();
            messageRemindStartHour = buffer.get();
            messageRemindEndHour = buffer.get();
            restingHeartStartHour=buffer.get();
            restingHeartEndHour=buffer.get();
            sedentaryRemindStartHour = buffer.get();
            sedentaryRemindEndHour = buffer.get();

            sedentaryInterval=buffer.get();
            takePillsStartHour=buffer.get();
            takePillsEndHour=buffer.get();
            takePillsInterval=buffer.get();
            rollToLightStartHour=buffer.get();
            rollToLightEndHour=buffer.get();
            highHeartAlarm =getUint8(buffer.get());
            lowHeartAlarm=getUint8(buffer.get());
            drinkStartHour=buffer.get();
            drinkEndHour=buffer.get();
            drinkInterval=getUint8(buffer.get());
            defaultBrightness=buffer.get();
        } catch (BufferUnderflowException e) {
            e.printStackTrace();
        }
        ((Buffer) buffer).clear();
    }

    /**
     * Builds the outgoing record in the same field order that parseWithBytes reads, so a record
     * that is parsed and then rebuilt keeps every field at the same offset.
     */
    public byte[] getDataBytes() {
        ByteBuffer buffer = ByteBuffer.allocate(64);
        // Must match the little-endian order used by parseWithBytes, or unitSet, the goals and
        // IOSblacklist would come back byte-swapped when parsed.
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.put(language);
        buffer.put(toUint8(userAge));
        buffer.put(toUint8(weight));
        buffer.put(utc_offset);
        buffer.put(toUint8(height));
        buffer.put(toUint8(walkStride));
        buffer.put(toUint8(runStride));
        buffer.putShort(unitSet);
        buffer.putShort(toShort(caloriesGoal));
        buffer.putShort(toShort(stepsGoal));
        buffer.putInt(IOSblacklist);
        buffer.put(callRemindStartHour);
        buffer.put(callRemindEndHour);
        buffer.put(callRemindRing);
        buffer.put(messageRemindStartHour);
        buffer.put(messageRemindEndHour);
        buffer.put(restingHeartStartHour);
        buffer.put(restingHeartEndHour);
        buffer.put(sedentaryRemindStartHour);
        buffer.put(sedentaryRemindEndHour);

        buffer.put(sedentaryInterval);
        buffer.put(takePillsStartHour);
        buffer.put(takePillsEndHour);
        buffer.put(takePillsInterval);
        buffer.put(rollToLightStartHour);
        buffer.put(rollToLightEndHour);
        buffer.put(toUint8(highHeartAlarm));
        buffer.put(toUint8(lowHeartAlarm));
        buffer.put(toUint8(drinkStartHour));
        buffer.put(toUint8(drinkEndHour));
        buffer.put(toUint8(drinkInterval));
        buffer.put(toUint8(defaultBrightness));

        ((Buffer) buffer).flip();

        // After flip the limit equals the 38 bytes that were put, so the result holds only the
        // record and none of the unused tail of the 64-byte buffer.
        byte[] result = new byte[buffer.limit()];
        buffer.get(result);
        ((Buffer) buffer).clear();
        return result;
    }

    /**
     * Each is-method tests one mask bit. Each set-method sets that bit with OR or clears it with
     * AND of the inverted mask, leaving the other bits alone. For example, unitSet 0x0005 reads
     * isGender and isImperial as true, and setImperialEnabled(false) turns it into 0x0005 &
     * ~0x0004 = 0x0001.
     */
    public boolean isGender() {
        return (unitSet & UNITSET_MASK_GENDER) == UNITSET_MASK_GENDER;
    }

    public void setGenderEnabled(boolean enabled) {
        if (enabled) {
            unitSet |= UNITSET_MASK_GENDER;
        } else {
            // The ~ operator promotes the mask to an int; the compound assignment narrows the
            // result back to a short, so only the low 16 bits are stored.
            unitSet &= ~UNITSET_MASK_GENDER;
        }
    }

    public boolean is12HourSystem() {
        return (unitSet & UNITSET_MASK_12HOURS) == UNITSET_MASK_12HOURS;
    }

    public void set12HourSystemEnabled(boolean enabled) {
        if (enabled) {
            unitSet |= UNITSET_MASK_12HOURS;
        } else {
            unitSet &= ~UNITSET_MASK_12HOURS;
        }
    }

    public boolean isImperial() {
        return (unitSet & UNITSET_MASK_IMPERIAL) == UNITSET_MASK_IMPERIAL;
    }

    public void setImperialEnabled(boolean enabled) {
        if (enabled) {
            unitSet |= UNITSET_MASK_IMPERIAL;
        } else {
            unitSet &= ~UNITSET_MASK_IMPERIAL;
        }
    }

    public boolean isFahrenheit() {
        return (unitSet & UNITSET_MASK_FAHRENHEIT) == UNITSET_MASK_FAHRENHEIT;
    }

    public void setFahrenheitEnabled(boolean enabled) {
        if (enabled) {
            unitSet |= UNITSET_MASK_FAHRENHEIT;
        } else {
            unitSet &= ~UNITSET_MASK_FAHRENHEIT;
        }
    }

    public boolean isCallRemindSet() {
        return (unitSet & UNITSET_MASK_CALLSET) == UNITSET_MASK_CALLSET;
    }

    public void setCallRemindSetEnabled(boolean enabled) {
        if (enabled) {
            unitSet |= UNITSET_MASK_CALLSET;
        } else {
            unitSet &= ~UNITSET_MASK_CALLSET;
        }
    }

    public boolean isMessageRemindSet() {
        return (unitSet & UNITSET_MASK_MSGSET) == UNITSET_MASK_MSGSET;
    }

    public void setMessageRemindSetEnabled(boolean enabled) {
        if (enabled) {
            unitSet |= UNITSET_MASK_MSGSET;
        } else {
            unitSet &= ~UNITSET_MASK_MSGSET;
        }
    }

    public boolean isHeartRemindSet() {
        return (unitSet & UNITSET_MASK_STATIC_HEARTSET) == UNITSET_MASK_STATIC_HEARTSET;
    }

    /**
     * Sets or clears the same bit that isHeartRemindSet tests.
     */
    public void setGeartRemindSetEnabled(boolean enabled) {
        if (enabled) {
            unitSet |= UNITSET_MASK_STATIC_HEARTSET;
        } else {
            unitSet &= ~UNITSET_MASK_STATIC_HEARTSET;
        }
    }

    public boolean isSedentaryRemindSet() {
        return (unitSet & UNITSET_MASK_SEDENTARYSET) == UNITSET_MASK_SEDENTARYSET;
    }

    public void setSedentaryRemindSetEnabled(boolean enabled) {
        if (enabled) {
            unitSet |= UNITSET_MASK_SEDENTARYSET;
        } else {
            unitSet &= ~UNITSET_MASK_SEDENTARYSET;
        }
    }

    public boolean isDrinkRemindSet() {
        return (unitSet & UNITSET_MASK_DRINKSET) == UNITSET_MASK_DRINKSET;
    }

    public void setDrinkRemindSetEnabled(boolean enabled) {
        if (enabled) {
            unitSet |= UNITSET_MASK_DRINKSET;
        } else {
            unitSet &= ~UNITSET_MASK_DRINKSET;
        }
    }

    public boolean isBloodRemindSet() {
        return (unitSet & UNITSET_MASK_BLOOD_PRESSURESET) == UNITSET_MASK_BLOOD_PRESSURESET;
    }

    public void setBloodRemindSetEnabled(boolean enabled) {
        if (enabled) {
            unitSet |= UNITSET_MASK_BLOOD_PRESSURESET;
        } else {
            unitSet &= ~UNITSET_MASK_BLOOD_PRESSURESET;
        }
    }

    public boolean isDataFormatSet() {
        return (unitSet & UNITSET_MASK_DATAFORMATSET) == UNITSET_MASK_DATAFORMATSET;
    }

    public void setDataFormatSetEnabled(boolean enabled) {
        if (enabled) {
            unitSet |= UNITSET_MASK_DATAFORMATSET;
        } else {
            unitSet &= ~UNITSET_MASK_DATAFORMATSET;
        }
    }

    public boolean isStepStandardsSet() {
        return (unitSet & UNITSET_MASK_STEP_STANDARDSSET) == UNITSET_MASK_STEP_STANDARDSSET;
    }

    public void setStepStandardsSetEnabled(boolean enabled) {
        if (enabled) {
            unitSet |= UNITSET_MASK_STEP_STANDARDSSET;
        } else {
            unitSet &= ~UNITSET_MASK_STEP_STANDARDSSET;
        }
    }

    public boolean isTakePillsSet() {
        return (unitSet & UNITSET_MASK_TAKE_PILLSSET) == UNITSET_MASK_TAKE_PILLSSET;
    }

    public void setTakePillsSetEnabled(boolean enabled) {
        if (enabled) {
            unitSet |= UNITSET_MASK_TAKE_PILLSSET;
        } else {
            unitSet &= ~UNITSET_MASK_TAKE_PILLSSET;
        }
    }

    public boolean isRollToLightSet() {
        return (unitSet & UNITSET_MASK_ROLLTOLIGHTSET) == UNITSET_MASK_ROLLTOLIGHTSET;
    }

    public void setRollToLightSetEnabled(boolean enabled) {
        if (enabled) {
            unitSet |= UNITSET_MASK_ROLLTOLIGHTSET;
        } else {
            unitSet &= ~UNITSET_MASK_ROLLTOLIGHTSET;
        }
    }

    public boolean isCaloriesStandardsSet() {
        return (unitSet & UNITSET_MASK_CALORIES_STANDARDSSET) == UNITSET_MASK_CALORIES_STANDARDSSET;
    }

    public void setCaloriesStandardsSetEnabled(boolean enabled) {
        if (enabled) {
            unitSet |= UNITSET_MASK_CALORIES_STANDARDSSET;
        } else {
            unitSet &= ~UNITSET_MASK_CALORIES_STANDARDSSET;
        }
    }

    public void switchState() {
        byteToBit(unitSet);
    }

    /**
     * Returns 15 characters, from bit 14 first down to bit 0; bit 15 is left out. For unitSet
     * 0x0005 the result is 000000000000101. Each shift is followed by & 0x1, so the sign extension
     * of >> on a negative short does not change any digit.
     */
    public static String byteToBit(short b) {
        // Starting with an empty string makes every + a string concatenation, so each 0 or 1 is
        // appended as a digit rather than summed.
        return ""
                + ((b >> 14) & 0x1)
                + ((b >> 13) & 0x1)
                + ((b >> 12) & 0x1)
                + ((b >> 11) & 0x1)
                + ((b >> 10) & 0x1)
                + ((b >> 9) & 0x1)
                + ((b >> 8) & 0x1)
                + ((b >> 7) & 0x1)
                + ((b >> 6) & 0x1)
                + ((b >> 5) & 0x1)
                + ((b >> 4) & 0x1)
                + ((b >> 3) & 0x1)
                + ((b >> 2) & 0x1)
                + ((b >> 1) & 0x1)
                + ((b >> 0) & 0x1);
    }
}
