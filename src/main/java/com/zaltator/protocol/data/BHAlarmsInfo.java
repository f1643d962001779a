/*
 * Holds the alarm settings exchanged with the device as a fixed little-endian layout. The layout
 * is four clock alarms of 22 bytes each, then two dated schedules of 38 bytes each, 164 bytes in
 * all. parseWithBytes fills the preallocated models in list order, and getDataBytes writes them
 * back in the same order, so the list sizes and field order define the wire format. Text fields
 * are zero-padded byte arrays whose length is the count of bytes before the first zero. These
 * bytes also drive equals and hashCode and are stored Base64-encoded in shared preferences.
 */
package com.zaltator.protocol.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zaltator.protocol.ProtocolUtils;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

public class BHAlarmsInfo extends BaseSportInfo {
    public static final byte SCHEDULE_DISABLE = 0x00;
    public static final byte SCHEDULE_ENABLE = 0x01;
    public static final int ALARM_COUNT_MAX = 4;
    public static final int MAX_SCHEDULE_CLOCK = 2;

    private static final String SHP_NAME_ALARMSINFO = "AlarmsInfo";
    private static final String SHP_KEY_ALARM_BYTES = "AlarmBytes";

    public BHAlarmsInfo() {
        // One loop creates four clocks and, for i of 0 and 1, two schedules. Parsing only fills
        // existing models and never adds any.
        for (int i = 0; i < ALARM_COUNT_MAX; i++) {
            alarmClocksArray.add(new BHAlarmClockModel());
            if (i < MAX_SCHEDULE_CLOCK) {
                alarmSchedulesArray.add(new BHAlarmScheduleModel());
            }
        }
    }

    public ArrayList<BHAlarmClockModel> alarmClocksArray = new ArrayList<BHAlarmClockModel>();
    public ArrayList<BHAlarmScheduleModel> alarmSchedulesArray = new ArrayList<BHAlarmScheduleModel>();

    public class BHAlarmClockModel {
        public byte alarmSet; // 0x01:set enabled; 0:unable
        public byte alarmHour; // 0-23
        public byte alarmMinute; // 0-59
        public byte alarmRing;
        int alarmContentLen;
        /**
         * The unused tail must stay zero so that returnActualLength finds the end of the text.
         */
        public byte[] alarmContents = new byte[18]; //最多18个字符

        /**
         * Consumes 22 bytes: set, hour, minute, ring, then 18 content bytes. It does not update
         * alarmContentLen.
         */
        public void parseWithBuffer(@NonNull ByteBuffer buffer) {
            alarmSet = buffer.get();
            alarmHour = buffer.get();
            alarmMinute = buffer.get();
            alarmRing = buffer.get();
            buffer.get(alarmContents);
        }

        public void getBytes(ByteBuffer buffer) {
            buffer.put(alarmSet);
            buffer.put(alarmHour);
            buffer.put(alarmMinute);
            buffer.put(alarmRing);
            buffer.put(alarmContents);
        }

        public String getAlarmContentString() {
            // For example, "Wake" followed by 14 zero bytes gives a length of 4. All-zero content
            // returns null rather than an empty string.
            this.alarmContentLen = returnActualLength(this.alarmContents);
            if (alarmContentLen == 0) {
                return null;
            } else {
                return new String(alarmContents, 0, alarmContentLen);
            }
        }

        public void setAlarmContents(@Nullable String alarmContents) {
            // Clearing first stops a shorter new text from leaving old bytes behind its end.
            clearContents();
            if (TextUtils.isEmpty(alarmContents)) {
                alarmContentLen = 0;
                return;
            }

            // Encodes with the platform default charset. At most 18 bytes are kept, so a 25-byte
            // encoding is cut to its first 18.
            byte[] allContents = alarmContents.getBytes();

            this.alarmContentLen = (byte) Math.min(allContents.length, this.alarmContents.length);

            System.arraycopy(allContents, 0, this.alarmContents, 0, this.alarmContentLen);

        }

        private void clearContents() {
            for (int i = 0; i < alarmContents.length; i++) {
                alarmContents[i] = 0;
            }
        }

        public boolean isRemoved() {
            // Reads the cached alarmContentLen, which only getAlarmContentString and
            // setAlarmContents refresh.
            return (alarmSet == 0 && alarmRing == 0 && alarmHour == 0 && alarmMinute == 0 && alarmContentLen == 0);
        }
    }

    public class BHAlarmScheduleModel {
        public short scheduleYear;
        public byte scheduleMonth;
        public byte scheduleDay;
        public byte scheduleHour;
        public byte scheduleMinute;
        public byte scheduleSet; // 0x01:set enabled; 0:unable
        public byte scheduleRing;

        int scheduleContentLen;
        public byte[] scheduleContents = new byte[30]; //最多30个字符

        public boolean isRemoved() {
            // Hour, minute, ring and content are not considered.
            return (scheduleSet == 0 && scheduleYear == 0 && scheduleMonth == 0 && scheduleDay == 0);
        }

        /**
         * Consumes 38 bytes: a 2-byte year, six single bytes, then 30 content bytes.
         */
        public void parseWithBuffer(@NonNull ByteBuffer buffer) {
            scheduleYear = buffer.getShort();
            scheduleMonth = buffer.get();
            scheduleDay = buffer.get();
            scheduleHour = buffer.get();
            scheduleMinute = buffer.get();
            scheduleSet = buffer.get();
            scheduleRing = buffer.get();
            buffer.get(scheduleContents);
        }

        public void getBytes(ByteBuffer buffer) {
            buffer.putShort(scheduleYear);
            buffer.put(scheduleMonth);
            buffer.put(scheduleDay);
            buffer.put(scheduleHour);
            buffer.put(scheduleMinute);
            buffer.put(scheduleSet);
            buffer.put(scheduleRing);
            buffer.put(scheduleContents);
        }

        public Date getDate() {
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, scheduleYear);
            // The month is stored 1-based, so a stored 3 becomes Calendar index 2. Seconds and
            // milliseconds keep the current time's values because they are never reset.
            calendar.set(Calendar.MONTH, scheduleMonth - 1);
            calendar.set(Calendar.DAY_OF_MONTH, scheduleDay);
            calendar.set(Calendar.HOUR_OF_DAY, scheduleHour);
            calendar.set(Calendar.MINUTE, scheduleMinute);
            return calendar.getTime();
        }

        /**
         * Inverse of getDate: Calendar month index 0 is stored as 1, and the year is masked to 16
         * bits.
         */
        public void setDate(@NonNull Date date) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            this.scheduleYear = (short) (calendar.get(Calendar.YEAR) & 0xFFFF);
            this.scheduleMonth = (byte) ((calendar.get(Calendar.MONTH) + 1) & 0xFF);
            this.scheduleDay = (byte) (calendar.get(Calendar.DAY_OF_MONTH) & 0xFF);
            this.scheduleHour = (byte) (calendar.get(Calendar.HOUR_OF_DAY) & 0xFF);
            this.scheduleMinute = (byte) (calendar.get(Calendar.MINUTE) & 0xFF);
        }

        public String getScheduleContentString() {
            this.scheduleContentLen = returnActualLength(this.scheduleContents);
            if (scheduleContentLen == 0) {
                return null;
            } else {
                int maxLen = Math.min(scheduleContentLen, 30);
                return new String(scheduleContents, 0, maxLen);
            }
        }

        public void setScheduleContentString(@Nullable String scheduleContentString) {
            // Same clear-then-copy rule as the clock text, with a 30-byte limit.
            clearContents();
            if (TextUtils.isEmpty(scheduleContentString)) {
                this.scheduleContentLen = 0;
                return;
            }

            byte[] allContents = scheduleContentString.getBytes();

            this.scheduleContentLen = (byte) (Math.min(allContents.length, this.scheduleContents.length) & 0xFF);

            System.arraycopy(allContents, 0, this.scheduleContents, 0, this.scheduleContentLen);
        }

        private void clearContents() {
            for (int i = 0; i < scheduleContents.length; i++) {
                scheduleContents[i] = 0;
            }
        }
    }

    @Override
    public void parseWithBytes(@Nullable byte[] bytes) {
        // Null input leaves every model unchanged.
        if (bytes == null) {
            return;
        }
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        // With 100 bytes, the four clocks use 88, and the first schedule reads its 8 header bytes.
        // Its 30-byte content get then underflows with only 4 bytes left and transfers nothing, so
        // that content and the second schedule keep their old values.
        try {
            for (BHAlarmClockModel clockModel : alarmClocksArray) {
                clockModel.parseWithBuffer(buffer);
            }
            for (BHAlarmScheduleModel scheduleModel : alarmSchedulesArray) {
                scheduleModel.parseWithBuffer(buffer);
            }
        } catch (BufferUnderflowException e) {
            e.printStackTrace();
        }
        buffer.clear();
    }

    public byte[] getDataBytes() {
        // 256 bytes of capacity exceed the 164 written; flip sets the limit to 164, so the
        // returned array is exactly 164 bytes.
        ByteBuffer buffer = ByteBuffer.allocate(256);
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        for (BHAlarmClockModel clockModel : alarmClocksArray) {
            clockModel.getBytes(buffer);
        }
        for (BHAlarmScheduleModel scheduleModel : alarmSchedulesArray) {
            scheduleModel.getBytes(buffer);
        }

        buffer.flip();
        byte[] content = new byte[buffer.limit()];
        buffer.get(content);
        buffer.clear();
        return content;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof BHAlarmsInfo))
            return false;
        // Compares serialized bytes, so the cached content lengths play no part in equality.
        return ProtocolUtils.equals(this.getDataBytes(), ((BHAlarmsInfo) obj).getDataBytes());
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(getDataBytes());
    }

    public void saveToPreference(@NonNull Context context) {
        final SharedPreferences sharedPreferences = context.getSharedPreferences(SHP_NAME_ALARMSINFO, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(SHP_KEY_ALARM_BYTES, Base64.encodeToString(getDataBytes(), Base64.DEFAULT));
        // apply writes asynchronously, so a read right after saving in another process may not see
        // the new value.
        editor.apply();
    }

    public static BHAlarmsInfo resumeFromPreference(@NonNull Context context) {
        final SharedPreferences sharedPreferences = context.getSharedPreferences(SHP_NAME_ALARMSINFO, Context.MODE_PRIVATE);

        BHAlarmsInfo info = new BHAlarmsInfo();

        // When nothing is stored, the returned info keeps its all-zero defaults.
        String infoString = sharedPreferences.getString(SHP_KEY_ALARM_BYTES, null);
        if (!TextUtils.isEmpty(infoString)) {
            info.parseWithBytes(Base64.decode(infoString, Base64.DEFAULT));
        }

        return info;
    }

    public void removeFromPreference(@NonNull Context context) {
        final SharedPreferences sharedPreferences = context.getSharedPreferences(SHP_NAME_ALARMSINFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(SHP_KEY_ALARM_BYTES);
        editor.apply();
    }

    /**
     * Counts bytes before the first zero. For example, {0x41, 0x42, 0, ...} gives 2, and an array
     * with no zero gives its full length.
     */
    public int returnActualLength(@NonNull byte[] message) {
        int readLength = 0;
        for (readLength = 0; readLength < message.length; readLength++) {
            if (message[readLength] == 0) {
                break;
            }
        }
        return readLength;
    }
}
