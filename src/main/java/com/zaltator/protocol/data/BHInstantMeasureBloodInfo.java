/*
 * Holds the latest seven heart-rate, blood-pressure and blood-oxygen readings from instant
 * measurements, filling them from little-endian device packets chosen by a command byte, and also
 * reads measurement history rows through LitePal. The three lists start with seven blank items
 * each, and parseWithBytes overwrites those items in place instead of adding new ones.
 * getDataBytes serializes only the heart and blood lists, and that byte form drives equals,
 * hashCode and the SharedPreferences copy, which resumeFromPreference splits back at the 49-byte
 * heart section. The query methods do not touch the in-memory lists and read stored MeasureHRInfo,
 * MeasureBloodInfo and MeasureSPOInfo rows.
 */
package com.zaltator.protocol.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import com.zaltator.protocol.ProtocolUtils;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.litepal.LitePal;

/**
 * 实时测量血压数据信息
 */
public class BHInstantMeasureBloodInfo extends BaseSportInfo
{

    /**
     * Length of each list; it also fixes the split point in resumeFromPreference, since seven
     * 7-byte heart items take 49 bytes.
     */
    public static final int BLOOD_COUNT_MAX = 7;
    private static final String SHP_NAME_INSTANT_MEASURINFO = "BHInstantMeasureBloodInfo";
    private static final String SHP_KEY_INSTANTMEASURE_BYTES = "measureBytes";
    public ArrayList<HeartItem> heartItems = new ArrayList<>();//心率

    /**
     * Fills each list with seven zeroed items so parsing can overwrite them by index; the blood
     * and spo2 lists are declared below, but their initializers still run before this body, so
     * they are not null here.
     */
    public BHInstantMeasureBloodInfo() {
        for (int i = 0; i < BLOOD_COUNT_MAX; i++) {
            heartItems.add(new HeartItem());
            bloodItems.add(new BloodItem());
            spo2Items.add(new HeartItem());
        }
    }

    public ArrayList<BloodItem> bloodItems = new ArrayList<>();//血压
    public ArrayList<HeartItem> spo2Items = new ArrayList<>();//血氧

    /**
     * 用原始字节初始化数据
     *
     * @param readBytes 读取到的字节
     * @param cmd       读取的指令
     */
    public void parseWithBytes(final byte[] readBytes, byte cmd) {
        if (null == readBytes)
            return;

        ByteBuffer byteBuffer = ByteBuffer.wrap(readBytes);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        try {
            // Each branch reads every item of one list from the same buffer in sequence: a
            // HeartItem takes 7 bytes and a BloodItem 8, so a full heart or spo2 packet is 49
            // bytes and a blood packet 56. Any other command byte leaves all lists untouched.
            if (cmd == (byte) 0x81) {
                for (int i = 0, j = heartItems.size(); i < j; i++) {
                    heartItems.get(i).parseWithBuffer(byteBuffer);
                }
            } else if (cmd == (byte) 0x83) {
                for (int i = 0, j = bloodItems.size(); i < j; i++) {
                    bloodItems.get(i).parseWithBuffer(byteBuffer);
                }
            } else if (cmd == (byte) 0x82) {
                for (int i = 0, j = spo2Items.size(); i < j; i++) {
                    spo2Items.get(i).parseWithBuffer(byteBuffer);
                }
            }
        } catch (BufferUnderflowException e) {
            e.printStackTrace();
        }
        byteBuffer.clear();
    }

    public byte[] getDataBytes() {
        // Heart then blood items take 7 × 7 + 7 × 8 = 105 of the 128 allocated bytes; spo2 items
        // are not written, so they play no part in equals, hashCode or the saved copy.
        ByteBuffer byteBuffer = ByteBuffer.allocate(16 * 8);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);

        for (int i = 0, j = heartItems.size(); i < j; i++) {
            heartItems.get(i).getBytes(byteBuffer);
        }

        for (int i = 0, j = bloodItems.size(); i < j; i++) {
            bloodItems.get(i).getBytes(byteBuffer);
        }
        // flip sets the limit to the 105 bytes written, so the copy below leaves out the unused
        // tail.
        byteBuffer.flip();

        byte[] bytes = new byte[byteBuffer.limit()];
        byteBuffer.get(bytes);
        byteBuffer.clear();

        return bytes;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;

        if (!(o instanceof BHInstantMeasureBloodInfo))
            return false;

        // Equality is by serialized content, so two objects with the same heart and blood readings
        // are equal whatever their spo2 readings.
        byte[] bytes0 = getDataBytes();
        byte[] bytes1 = ((BHInstantMeasureBloodInfo) o).getDataBytes();

        return ProtocolUtils.equals(bytes0, bytes1);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(getDataBytes());
    }

    public void saveToPreference(Context context) {
        // apply() updates the in-memory preferences at once and writes to disk in the background.
        String bytesString = Base64.encodeToString(getDataBytes(), Base64.DEFAULT);

        SharedPreferences sharedPreferences = context.getSharedPreferences(SHP_NAME_INSTANT_MEASURINFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(SHP_KEY_INSTANTMEASURE_BYTES, bytesString);
        editor.apply();
    }

    public static BHInstantMeasureBloodInfo resumeFromPreference(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHP_NAME_INSTANT_MEASURINFO, Context.MODE_PRIVATE);
        // When nothing is stored the caller gets this blank seven-item object, never null.
        BHInstantMeasureBloodInfo measureInfo = new BHInstantMeasureBloodInfo();
        String bytesString = sharedPreferences.getString(SHP_KEY_INSTANTMEASURE_BYTES, null);
        if (!TextUtils.isEmpty(bytesString)) {
            byte[] bytes = Base64.decode(bytesString, Base64.DEFAULT);
            measureInfo.parseWithBytes(bytes, (byte) 0x81);
            // Bytes past the first 49 belong to the blood section: a 105-byte record leaves a
            // 56-byte tail, exactly seven 8-byte blood items. spo2 items are never restored and
            // stay zero.
            if (bytes.length > BLOOD_COUNT_MAX * 7) {
                measureInfo.parseWithBytes(Arrays.copyOfRange(bytes, BLOOD_COUNT_MAX * 7, bytes.length), (byte) 0x83);
            }
        }
        return measureInfo;
    }

    public void removeFromPreference(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHP_NAME_INSTANT_MEASURINFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(SHP_KEY_INSTANTMEASURE_BYTES);
        editor.apply();
    }

    /**
     * Fixed 7-byte record: a 2-byte year, then month, day, hour, minute and value as one byte
     * each; getBytes writes the order parseWithBuffer reads. spo2Items reuse it, with the reading
     * held in heartRate.
     */
    public class HeartItem {

        public short year;
        public byte month;
        public byte day;
        public byte hour;
        public byte minute;
        public byte heartRate;

        public void parseWithBuffer(ByteBuffer byteBuffer) {
            year = byteBuffer.getShort();
            month = byteBuffer.get();
            day = byteBuffer.get();
            hour = byteBuffer.get();
            minute = byteBuffer.get();
            heartRate = byteBuffer.get();
        }

        public void getBytes(ByteBuffer byteBuffer) {
            byteBuffer.putShort(year);
            byteBuffer.put(month);
            byteBuffer.put(day);
            byteBuffer.put(hour);
            byteBuffer.put(minute);
            byteBuffer.put(heartRate);
        }
    }


    /**
     * Same 8-byte pattern as HeartItem but ending with high then low pressure; the byte order of
     * year comes from the buffer passed in.
     */
    public class BloodItem {
        public short year;
        public byte month;
        public byte day;
        public byte hour;
        public byte minute;
        public byte bloodMax;//血压高压
        public byte bloodMin;//血压低压

        public void parseWithBuffer(ByteBuffer byteBuffer) {
            year = byteBuffer.getShort();
            month = byteBuffer.get();
            day = byteBuffer.get();
            hour = byteBuffer.get();
            minute = byteBuffer.get();
            bloodMax = byteBuffer.get();
            bloodMin = byteBuffer.get();
        }

        public void getBytes(ByteBuffer byteBuffer) {
            byteBuffer.putShort(year);
            byteBuffer.put(month);
            byteBuffer.put(day);
            byteBuffer.put(hour);
            byteBuffer.put(minute);
            byteBuffer.put(bloodMax);
            byteBuffer.put(bloodMin);
        }
    }

    /**
     * Returns up to 300 rows in ascending id. When the highest id exceeds 300 it skips the first
     * id − 300 rows: with ids 1 to 450 and no gaps it skips 150 and returns ids 151 to 450.
     * Otherwise, including an empty table, it returns the first 300.
     */
    public List<MeasureHRInfo> getHeartReats(){
        MeasureHRInfo measureHRInfo = LitePal.order("id desc").findFirst(MeasureHRInfo.class);
        if(measureHRInfo!=null){
            int id = measureHRInfo.id;
            if(id>300){
                return LitePal.order("id asc").limit(300).offset(id-300).find(MeasureHRInfo.class);
            }
        }
        return LitePal.order("id asc").limit(300).find(MeasureHRInfo.class);
    }

    /**
     * Same 300-row window as getHeartReats, for blood-pressure rows.
     */
    public List<MeasureBloodInfo> getBloods(){
        MeasureBloodInfo measureBloodInfo = LitePal.order("id desc").findFirst(MeasureBloodInfo.class);
        if(measureBloodInfo!=null){
            int id = measureBloodInfo.id;
            if(id>300){
                return LitePal.order("id asc").limit(300).offset(id-300).find(MeasureBloodInfo.class);
            }
        }
        return LitePal.order("id asc").limit(300).find(MeasureBloodInfo.class);
    }

    public MeasureBloodInfo getBP(){
        return LitePal.order("id desc").findFirst(MeasureBloodInfo.class);
    }

    /**
     * Same 300-row window as getHeartReats, for blood-oxygen rows.
     */
    public List<MeasureSPOInfo> getSpO2s(){
        MeasureSPOInfo measureSPOInfo = LitePal.order("id desc").findFirst(MeasureSPOInfo.class);
        if(measureSPOInfo!=null){
            int id = measureSPOInfo.id;
            if(id>300){
                return LitePal.order("id asc").limit(300).offset(id-300).find(MeasureSPOInfo.class);
            }
        }
        return LitePal.order("id asc").limit(300).find(MeasureSPOInfo.class);
    }

    public MeasureSPOInfo getgetSpO2(){
        return LitePal.order("id desc").findFirst(MeasureSPOInfo.class);
    }

    /**
     * Needs at least one stored row. Only the minute is zero-padded: month 3, day 7, 9:05 gives
     * "3-7 9:05".
     */
    public String getHeatRateDate(){
        MeasureHRInfo measureHRInfo = LitePal.order("id desc").findFirst(MeasureHRInfo.class);
        String minuteText = measureHRInfo.minute < 10 ? "0" + measureHRInfo.minute : "" + measureHRInfo.minute;
        String date = measureHRInfo.month + "-" + measureHRInfo.day + " " + measureHRInfo.hour + ":" + minuteText;
        return date;
    }

    /**
     * Formats the newest blood-pressure row like getHeatRateDate, so it too needs at least one
     * stored row.
     */
    public String getBloodDate(){
        MeasureBloodInfo measureBloodInfo = LitePal.order("id desc").findFirst(MeasureBloodInfo.class);
        String minuteText = measureBloodInfo.minute < 10 ? "0" + measureBloodInfo.minute : "" + measureBloodInfo.minute;
        String date = measureBloodInfo.month + "-" + measureBloodInfo.day + " " + measureBloodInfo.hour + ":" + minuteText;
        return date;
    }
}
