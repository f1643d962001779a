/*
 * Holds a device's user settings as twelve tagged records and converts them to and from a
 * little-endian byte stream. Each record is an inner model that writes a type byte, a length byte
 * and a fixed payload. parseWithBytes and getDataBytes call the models in the same fixed order, so
 * both sequences must stay in step with the stream. When reading, parsed values go into the model
 * fields. When writing, most payload bytes come from the first stored ReceiveSettingData row
 * through LitePal rather than from those fields. The per-record get...DataBytes methods emit one
 * record each, and the remaining methods read or update single settings in that stored row.
 */
package com.zaltator.protocol.data;

import com.zaltator.protocol.ProtocolUtils;
import com.zaltator.protocol.manager.BHLanguageHelper;

import java.lang.reflect.Field;
import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.litepal.LitePal;

public class BHUserInfo extends BaseSportInfo implements Cloneable {

    private static byte  RING_DEFAULT=0x21;//33

    /**
     * Selects the high four bits of the language byte; setDisplayLanguage leaves the low four bits
     * untouched.
     */
    public static final byte   UNITSET_MASK_LANGUAGE        = (byte) 0xf0;

    /**
     * Each model starts with its defaults, so parsing and serialising work without setup; the
     * declaration order here matches the record order in the stream.
     */
    public BHUserMyModel        bhUserMyModel              =new  BHUserMyModel();        //用户信息
    public BHUserMsgModel       bhUserMsgModel             =new  BHUserMsgModel();       //短信设置
    public BHUserCallModel      bhUserCallModel            =new  BHUserCallModel();      //来电提醒
    public BHUserUnitModel      bhUserUnitModel            =new  BHUserUnitModel();      //单位设置
    public BHUserFormatModel    bhUserFormatModel          =new  BHUserFormatModel();    //格式设置
    public BHUserHrModel        bhUserHrModel              =new  BHUserHrModel();        //心率设置
    public BHUserSreachModel    bhUserSreachModel          =new  BHUserSreachModel();    //目标达成提醒
    public BHUserSedentarinessModel bhUserSedentarinessModel =new  BHUserSedentarinessModel();  //久坐提醒
    public BHUserMedicineModel  bhUserMedicineModel        =new  BHUserMedicineModel();  //吃药提醒
    public BHUserDrinkModel     bhUserDrinkModel           =new  BHUserDrinkModel();     //喝水提醒
    public BHUserPalmingModel   bhUserPalmingModel         =new  BHUserPalmingModel();   //翻腕设置
    public BHUserSportHrModel   bhUserSportHrModel         =new  BHUserSportHrModel();   //运动心率设置


    /**
     * Reads the twelve records strictly in sequence from one shared buffer. Each model consumes
     * its own bytes and leaves the position at the start of the next record, so a missing or
     * reordered record shifts every later one. The myLen byte is stored but never used to skip
     * ahead, so each payload must be exactly the size its model reads.
     */
    @Override
    public void   parseWithBytes(byte[] bytes){
        ByteBuffer myByteBuffer = ByteBuffer.wrap(bytes);
        // Little-endian order makes the multi-byte fields, the message model's int and the two
        // goal shorts, decode the same way getDataBytes encodes them.
        myByteBuffer.order(ByteOrder.LITTLE_ENDIAN);

        try{
            bhUserMyModel.parseWithBuffer(myByteBuffer);
            bhUserMsgModel.parseWithBuffer(myByteBuffer);


            bhUserCallModel.parseWithBuffer(myByteBuffer);
            bhUserUnitModel.parseWithBuffer(myByteBuffer);
            bhUserFormatModel.parseWithBuffer(myByteBuffer);
            bhUserHrModel.parseWithBuffer(myByteBuffer);
            bhUserSreachModel.parseWithBuffer(myByteBuffer);
            bhUserSedentarinessModel.parseWithBuffer(myByteBuffer);
            bhUserMedicineModel.parseWithBuffer(myByteBuffer);
            bhUserDrinkModel.parseWithBuffer(myByteBuffer);
            bhUserPalmingModel.parseWithBuffer(myByteBuffer);
            bhUserSportHrModel.parseWithBuffer(myByteBuffer);


        }catch (BufferUnderflowException e){
            // Short input stops parsing at the first read that runs out. Models already read keep
            // their new values, later ones keep what they had, and no error reaches the caller;
            // for example, a 9-byte input fills only bhUserMyModel.
            e.printStackTrace();
        }
        myByteBuffer.clear();
    }

    /**
     * Builds the full settings stream by letting each model append its record in the order
     * parseWithBytes reads them. With the lengths shown the records total 73 bytes
     * (9+9+6+4+4+5+8+6+6+6+5+5), inside the 128-byte buffer; records growing past that would raise
     * BufferOverflowException. Each call queries the settings store once per model and overwrites
     * bhUserMyModel.language.
     */
    public  byte[]   getDataBytes(){
        ByteBuffer myByteBuffer = ByteBuffer.allocate(128);
        myByteBuffer.order(ByteOrder.LITTLE_ENDIAN);

        bhUserMyModel.getBytes(myByteBuffer);
        bhUserMsgModel.getBytes(myByteBuffer);

        bhUserCallModel.getBytes(myByteBuffer);
        bhUserUnitModel.getBytes(myByteBuffer);
        bhUserFormatModel.getBytes(myByteBuffer);
        bhUserHrModel.getBytes(myByteBuffer);
        bhUserSreachModel.getBytes(myByteBuffer);

        bhUserSedentarinessModel.getBytes(myByteBuffer);
        bhUserMedicineModel.getBytes(myByteBuffer);
        bhUserDrinkModel.getBytes(myByteBuffer);
        bhUserPalmingModel.getBytes(myByteBuffer);
        bhUserSportHrModel.getBytes(myByteBuffer);

        // flip sets the limit to the bytes actually written, so the returned array holds exactly
        // the 73 record bytes and none of the unused capacity.
        myByteBuffer.flip();
        byte[] byteArray =new byte[myByteBuffer.limit()];
        myByteBuffer.get(byteArray);
        myByteBuffer.clear();

        return byteArray;
    }



    /**
     * super.clone copies only the references to the models, which would leave both objects sharing
     * them, so each model is rebuilt. The models are inner classes, so they are created with
     * bhUserInfo.new to bind them to the copy. copyFields transfers only public fields, so the
     * hidden outer reference still points at the copy. The model fields are all primitives, so the
     * copy's models share no state with the original's. If cloning is refused, the error is
     * printed and null is returned.
     */
    @Override
    public BHUserInfo  clone(){
        try{
            BHUserInfo bhUserInfo = (BHUserInfo) super.clone();
            bhUserInfo.bhUserMyModel = copyFields(bhUserMyModel, bhUserInfo.new BHUserMyModel());
            bhUserInfo.bhUserMsgModel = copyFields(bhUserMsgModel, bhUserInfo.new BHUserMsgModel());
            bhUserInfo.bhUserCallModel = copyFields(bhUserCallModel, bhUserInfo.new BHUserCallModel());
            bhUserInfo.bhUserUnitModel = copyFields(bhUserUnitModel, bhUserInfo.new BHUserUnitModel());
            bhUserInfo.bhUserFormatModel = copyFields(bhUserFormatModel, bhUserInfo.new BHUserFormatModel());
            bhUserInfo.bhUserHrModel = copyFields(bhUserHrModel, bhUserInfo.new BHUserHrModel());
            bhUserInfo.bhUserSreachModel = copyFields(bhUserSreachModel, bhUserInfo.new BHUserSreachModel());
            bhUserInfo.bhUserSedentarinessModel = copyFields(bhUserSedentarinessModel, bhUserInfo.new BHUserSedentarinessModel());
            bhUserInfo.bhUserMedicineModel = copyFields(bhUserMedicineModel, bhUserInfo.new BHUserMedicineModel());
            bhUserInfo.bhUserDrinkModel = copyFields(bhUserDrinkModel, bhUserInfo.new BHUserDrinkModel());
            bhUserInfo.bhUserPalmingModel = copyFields(bhUserPalmingModel, bhUserInfo.new BHUserPalmingModel());
            bhUserInfo.bhUserSportHrModel = copyFields(bhUserSportHrModel, bhUserInfo.new BHUserSportHrModel());
            return bhUserInfo;
        }catch(CloneNotSupportedException e) {
            System.out.println(e.toString());
        }
        return null;
    }

    /**
     * Two objects are equal when their serialised streams match byte for byte. getDataBytes takes
     * most payload bytes from the shared settings store and the language from BHLanguageHelper.
     * The bytes that can differ between two instances are therefore the record headers, the
     * message model's IOSblacklist and the call model's callring. Each comparison serialises both
     * sides, which queries the store and rewrites both language fields.
     */
    @Override
    public  boolean  equals(Object o){
        if (!(o instanceof BHUserInfo))
            return false;
        else if (this == o)
            return true;
        else {
            BHUserInfo other  = (BHUserInfo) o;
            byte [] myArray = getDataBytes();

            byte [] o_byte = other.getDataBytes();
            return ProtocolUtils.equals(myArray, o_byte);
        }
    }

    /**
     * Copies every public field, including inherited public ones, from source to target by
     * reflection; primitives are copied by value and object fields would be shared. Fields are
     * looked up on the runtime class of source, so target must be of that same class. An access
     * failure is rethrown unchecked as IllegalStateException.
     */
    private static <T> T copyFields(T source, T target) {
        try {
            for (Field field : source.getClass().getFields()) {
                field.set(target, field.get(source));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return target;
    }


    /**
     * Serialises just the user record: type, length and seven payload bytes, 9 bytes in all. The
     * sibling methods below follow the same pattern with a 16-byte buffer, which each single
     * record fits, and flip trims the result to what was written.
     */
    public  byte[]   getMyDataBytes(){
        ByteBuffer myByteBuffer = ByteBuffer.allocate(16);
        myByteBuffer.order(ByteOrder.LITTLE_ENDIAN);

        bhUserMyModel.getBytes(myByteBuffer);

        myByteBuffer.flip();
        byte[] byteArray =new byte[myByteBuffer.limit()];
        myByteBuffer.get(byteArray);
        myByteBuffer.clear();

        return byteArray;
    }

    /**
     * Message record alone: three single bytes plus the four-byte blacklist int, 9 bytes with its
     * header.
     */
    public  byte[]   getMsgDataBytes(){
        ByteBuffer myByteBuffer = ByteBuffer.allocate(16);
        myByteBuffer.order(ByteOrder.LITTLE_ENDIAN);

        bhUserMsgModel.getBytes(myByteBuffer);

        myByteBuffer.flip();
        byte[] byteArray =new byte[myByteBuffer.limit()];
        myByteBuffer.get(byteArray);
        myByteBuffer.clear();

        return byteArray;
    }

    /**
     * Call reminder record alone: four one-byte values plus header, 6 bytes.
     */
    public  byte[]   getCallDataBytes(){
        ByteBuffer myByteBuffer = ByteBuffer.allocate(16);
        myByteBuffer.order(ByteOrder.LITTLE_ENDIAN);

        bhUserCallModel.getBytes(myByteBuffer);

        myByteBuffer.flip();
        byte[] byteArray =new byte[myByteBuffer.limit()];
        myByteBuffer.get(byteArray);
        myByteBuffer.clear();

        return byteArray;
    }


    /**
     * Unit record alone, 4 bytes: the metric flag then the temperature flag, both taken from the
     * store.
     */
    public  byte[]   getUnitDataBytes(){
        ByteBuffer myByteBuffer = ByteBuffer.allocate(16);
        myByteBuffer.order(ByteOrder.LITTLE_ENDIAN);

        bhUserUnitModel.getBytes(myByteBuffer);

        myByteBuffer.flip();
        byte[] byteArray =new byte[myByteBuffer.limit()];
        myByteBuffer.get(byteArray);
        myByteBuffer.clear();

        return byteArray;
    }

    /**
     * Time and date format record alone, 4 bytes.
     */
    public  byte[]   getFormatDataBytes(){
        ByteBuffer myByteBuffer = ByteBuffer.allocate(16);
        myByteBuffer.order(ByteOrder.LITTLE_ENDIAN);

        bhUserFormatModel.getBytes(myByteBuffer);

        myByteBuffer.flip();
        byte[] byteArray =new byte[myByteBuffer.limit()];
        myByteBuffer.get(byteArray);
        myByteBuffer.clear();

        return byteArray;
    }

    /**
     * Heart-rate monitoring record alone, 5 bytes: switch, start hour, end hour.
     */
    public  byte[]   getHrDataBytes(){
        ByteBuffer myByteBuffer = ByteBuffer.allocate(16);
        myByteBuffer.order(ByteOrder.LITTLE_ENDIAN);

        bhUserHrModel.getBytes(myByteBuffer);

        myByteBuffer.flip();
        byte[] byteArray =new byte[myByteBuffer.limit()];
        myByteBuffer.get(byteArray);
        myByteBuffer.clear();

        return byteArray;
    }

    /**
     * Goal reminder record alone, 8 bytes, with both goals as little-endian shorts.
     */
    public  byte[]   getSreachDataBytes(){
        ByteBuffer myByteBuffer = ByteBuffer.allocate(16);
        myByteBuffer.order(ByteOrder.LITTLE_ENDIAN);

        bhUserSreachModel.getBytes(myByteBuffer);

        myByteBuffer.flip();
        byte[] byteArray =new byte[myByteBuffer.limit()];
        myByteBuffer.get(byteArray);
        myByteBuffer.clear();

        return byteArray;
    }

    /**
     * Sedentary reminder record alone, 6 bytes.
     */
    public  byte[]   getSedentarinessDataBytes(){
        ByteBuffer myByteBuffer = ByteBuffer.allocate(16);
        myByteBuffer.order(ByteOrder.LITTLE_ENDIAN);

        bhUserSedentarinessModel.getBytes(myByteBuffer);

        myByteBuffer.flip();
        byte[] byteArray =new byte[myByteBuffer.limit()];
        myByteBuffer.get(byteArray);
        myByteBuffer.clear();

        return byteArray;
    }

    /**
     * Medicine reminder record alone, 6 bytes.
     */
    public  byte[]   getMedicineDataBytes(){
        ByteBuffer myByteBuffer = ByteBuffer.allocate(16);
        myByteBuffer.order(ByteOrder.LITTLE_ENDIAN);

        bhUserMedicineModel.getBytes(myByteBuffer);

        myByteBuffer.flip();
        byte[] byteArray =new byte[myByteBuffer.limit()];
        myByteBuffer.get(byteArray);
        myByteBuffer.clear();

        return byteArray;
    }

    /**
     * Drink reminder record alone, 6 bytes.
     */
    public  byte[]   getDrinkDataBytes() {
        ByteBuffer myByteBuffer = ByteBuffer.allocate(16);
        myByteBuffer.order(ByteOrder.LITTLE_ENDIAN);

        bhUserDrinkModel.getBytes(myByteBuffer);

        myByteBuffer.flip();
        byte[] byteArray = new byte[myByteBuffer.limit()];
        myByteBuffer.get(byteArray);
        myByteBuffer.clear();

        return byteArray;
    }

    /**
     * Raise-to-wake record alone, 5 bytes.
     */
    public  byte[]   getPalmingDataBytes() {
        ByteBuffer myByteBuffer = ByteBuffer.allocate(16);
        myByteBuffer.order(ByteOrder.LITTLE_ENDIAN);

        bhUserPalmingModel.getBytes(myByteBuffer);

        myByteBuffer.flip();
        byte[] byteArray = new byte[myByteBuffer.limit()];
        myByteBuffer.get(byteArray);
        myByteBuffer.clear();

        return byteArray;
    }

    /**
     * Sport heart-rate record alone, 5 bytes.
     */
    public  byte[]   getSportHrDataBytes() {
        ByteBuffer myByteBuffer = ByteBuffer.allocate(16);
        myByteBuffer.order(ByteOrder.LITTLE_ENDIAN);

        bhUserSportHrModel.getBytes(myByteBuffer);

        myByteBuffer.flip();
        byte[] byteArray = new byte[myByteBuffer.limit()];
        myByteBuffer.get(byteArray);
        myByteBuffer.clear();

        return byteArray;
    }


    /**
     * Type 0x01 record with seven one-byte payload fields: gender, age, height, weight, the two
     * stride lengths and the language byte, which matches myLen. As an inner class each instance
     * is tied to one BHUserInfo, and clone depends on that binding.
     */
    public class  BHUserMyModel  {

        public  byte   myType      =0x01;
        public  byte   myLen       =7;
        public  int    gender      =0;
        public  int    age		    =25;
        public  int    height      =175;
        public  int    weight      =65;
        public  int    walkstride  =65;
        public  int    runstride   =90;
        public  byte	  language      =0;


        public void parseWithBuffer(ByteBuffer myByteBuffer){
            myType=myByteBuffer.get();
            myLen=myByteBuffer.get();


            gender=BaseSportInfo.getUint8(myByteBuffer.get());
            age=BaseSportInfo.getUint8(myByteBuffer.get());
            height=BaseSportInfo.getUint8(myByteBuffer.get());
            weight=BaseSportInfo.getUint8(myByteBuffer.get());
            walkstride=BaseSportInfo.getUint8(myByteBuffer.get());
            runstride=BaseSportInfo.getUint8(myByteBuffer.get());

            // Kept as the raw byte, so the language mask in the high nibble and the low bits stay
            // together.
            this.language=myByteBuffer.get();
        }

        /**
         * Writes the record from the first stored settings row, not from the parsed fields; only
         * the two header bytes come from this object. Each profile value goes out as one byte.
         */
        public void getBytes(ByteBuffer myByteBuffer){
            ReceiveSettingData settingData = LitePal.select("userGender", "userAge", "userHeight","userWeight","walkStride","runStride")
                    .findFirst(ReceiveSettingData.class);

            myByteBuffer.put(myType);
            myByteBuffer.put(myLen);

            myByteBuffer.put(BaseSportInfo.toUint8(settingData.userGender));
            myByteBuffer.put(BaseSportInfo.toUint8(settingData.userAge));
            myByteBuffer.put(BaseSportInfo.toUint8(settingData.userHeight));
            myByteBuffer.put(BaseSportInfo.toUint8(settingData.userWeight));
            myByteBuffer.put(BaseSportInfo.toUint8(settingData.walkStride));
            myByteBuffer.put(BaseSportInfo.toUint8(settingData.runStride));

            // The language byte is replaced by the current app mask on every serialisation, so low
            // bits kept by setDisplayLanguage are not carried into the output.
            language= BHLanguageHelper.getAppLanMask();

            myByteBuffer.put(this.language);
        }
    }

    // the language mask lives in the high nibble of the language byte
    public boolean setDisplayLanguage() {
        // Returns true only when the app's mask differs from the stored high nibble; in that case
        // it swaps in the new nibble. Example: language 0x13 with new mask 0x20 gives old mask
        // 0x10, so the result is 0x03 | 0x20 = 0x23. With new mask 0x10 nothing changes and false
        // is returned.
        boolean isChanged=false;
        byte newLanMask= BHLanguageHelper.getAppLanMask();
        byte oldLanMask= (byte)(bhUserMyModel.language&UNITSET_MASK_LANGUAGE);
        isChanged= newLanMask != oldLanMask;
        if(isChanged){
            // The byte mask 0xf0 is promoted to the int -16 before ~, giving 15, so the AND keeps
            // exactly the low nibble before the byte cast.
            bhUserMyModel.language=(byte)(bhUserMyModel.language & (~UNITSET_MASK_LANGUAGE));//keep the low bits
            bhUserMyModel.language|=newLanMask;
        }
        return isChanged;
    }

    /**
     * Reads timeFormat from the first stored settings row; only the value 1 counts as 12-hour.
     */
    public    boolean   is12HourSystem(){
        return (LitePal.select("timeFormat").findFirst(ReceiveSettingData.class)).
                timeFormat==1;
    }

    /**
     * Same lookup for TUnit; only 1 counts as Fahrenheit.
     */
    public boolean isFahrenheit() {
        return (LitePal.select("TUnit").findFirst(ReceiveSettingData.class)).
                TUnit==1;
    }

    /**
     * Same lookup for metricSystem; only 1 counts as imperial, the same byte BHUserUnitModel
     * sends.
     */
    public boolean isImperial() {
        return (LitePal.select("metricSystem").findFirst(ReceiveSettingData.class)).
                metricSystem==1;
    }

    /**
     * Writes through a fresh, unsaved model with LitePal's updateAll, which without conditions
     * changes every stored settings row. Only a field set to a non-default value or named in
     * setToDefault is written, so other columns are left as they are.
     */
    public  void   setFahrenheitEnabled(boolean fahrenheitEnabled){
        // Passing false resets TUnit to its default value.
        ReceiveSettingData setting = new ReceiveSettingData();
        if (fahrenheitEnabled){
            setting.TUnit = 1;
        } else {
            setting.setToDefault("TUnit");
        }
        setting.updateAll();
    }

    /**
     * Same update pattern for metricSystem; the unit record picks up the new value the next time
     * it is serialised.
     */
    public  void   setImperialEnabled(boolean imperialEnabled){
        // Passing false resets metricSystem to its default value in the stored row.
        ReceiveSettingData setting = new ReceiveSettingData();
        if (imperialEnabled){
            setting.metricSystem = 1;
        } else {
            setting.setToDefault("metricSystem");
        }
        setting.updateAll();
    }

    /**
     * Exports the first stored settings row as key,value lines, one per setting, each ending in a
     * newline. Values are joined by string concatenation, so a null text field such as the name or
     * portrait path appears as the word null, and no value is quoted. Some keys differ from the
     * column names, for example goalSteps is written as stepsGoal.
     */
    public String getCsvValues(){
        ReceiveSettingData setting = LitePal.findFirst(ReceiveSettingData.class);
        String csvValues = "userName,"+setting.userName+
                "\nuserGender,"+setting.userGender +
                "\nheight,"+setting.userHeight +
                "\nportrait,"+setting.headPortraitPath +
                "\nweight,"+setting.userWeight +
                "\nwalkStride,"+setting.walkStride +
                "\nrunStride,"+setting.runStride +
                "\ncalorieWarn,"+setting.calorieWarn +
                "\nstepsWarn,"+setting.stepsWarn +
                "\nstepsGoal,"+setting.goalSteps +
                "\ncaloriesGoal,"+setting.goalCalorie +
                "\nincomingReminderEnable,"+setting.callRemindSwitch +
                "\nincomingReminderStart,"+setting.callRemindStartHour +
                "\nincomingReminderEnd,"+setting.callRemindEndHour +
                "\nnotificationReminderEnable,"+setting.messageRemindSwitch +
                "\nnotificationReminderStart,"+setting.messageRemindStartHour +
                "\nnotificationReminderEnd,"+setting.messageRemindEndHour +
                "\nrestingHrEnable,"+setting.heartDetectionSwitch +
                "\nrestingHrStart,"+setting.heartStartHour +
                "\nrestingHrEnd,"+setting.heartEndHour +
                "\nhrAlarmEnable,"+setting.sportHeartHighSwitch +
                "\nhighHrAlarm,"+setting.sportHeartHigh +
                "\nlowHrAlarm,"+setting.sportHeartLow +
                "\nsedentaryEnable,"+setting.sedentarySwitch +
                "\nsedentaryStart,"+setting.sedentaryStartHour +
                "\nsedentaryEnd,"+setting.sedentaryEndHour +
                "\nrollEnable,"+setting.raiseWakeSwitch +
                "\nrollStart,"+setting.raiseWakeStartHour +
                "\nrollEnd,"+setting.raiseWakeEndHour +
                "\nTUnit,"+setting.TUnit +
                "\nuserAge,"+setting.userAge +
                "\n";

        return csvValues;
    }

    /**
     * Type 0x02 record: switch, start hour and end hour as single bytes, then a four-byte int,
     * seven payload bytes as myLen states.
     */
    public class  BHUserMsgModel  {

        public  byte   myType      =0x02;
        public  byte   myLen       =7;
        public  byte   msgswitch   =1;
        public  byte   msgstarthour=9;
        public  byte   msgendhour  =23;
        public  int IOSblacklist   =0x0;

        public void parseWithBuffer(ByteBuffer myByteBuffer){
            myType=myByteBuffer.get();
            myLen=myByteBuffer.get();

            msgswitch=myByteBuffer.get();
            msgstarthour=myByteBuffer.get();
            msgendhour=myByteBuffer.get();
            // Read as a little-endian int because parseWithBytes sets that order; the value
            // 0x00000102 arrives as the bytes 02 01 00 00.
            IOSblacklist=myByteBuffer.getInt();
        }

        /**
         * The three reminder bytes come from the store. The int is this object's own field, so
         * apart from the header it is the only part of this record a parse can change in the
         * output.
         */
        public void getBytes(ByteBuffer myByteBuffer){
            ReceiveSettingData settingData = LitePal.select("messageRemindSwitch", "messageRemindStartHour", "messageRemindEndHour")
                    .findFirst(ReceiveSettingData.class);

            myByteBuffer.put(myType);
            myByteBuffer.put(myLen);

            myByteBuffer.put(BaseSportInfo.toUint8(settingData.messageRemindSwitch));
            myByteBuffer.put(BaseSportInfo.toUint8(settingData.messageRemindStartHour));
            myByteBuffer.put(BaseSportInfo.toUint8(settingData.messageRemindEndHour));
            //the default is 0

            myByteBuffer.putInt(IOSblacklist);
        }
    }



    /**
     * Type 0x03 record of four one-byte values; callring has no column in the settings store.
     */
    public class  BHUserCallModel  {

        public  byte   myType      =0x03;
        public  byte   myLen       =4;
        public  byte   callswitch   =1;
        public  byte   callstarthour=6;
        public  byte   callendhour  =23;
        public  byte   callring     = (byte) 0x25;

        public void parseWithBuffer(ByteBuffer myByteBuffer){
            myType=myByteBuffer.get();
            myLen=myByteBuffer.get();

            callswitch=myByteBuffer.get();
            callstarthour=myByteBuffer.get();
            callendhour=myByteBuffer.get();
            callring=myByteBuffer.get();
        }

        /**
         * Switch and hours come from the store, while callring is written from this object, so it
         * is the value last parsed or its default.
         */
        public void getBytes(ByteBuffer myByteBuffer){
            ReceiveSettingData settingData = LitePal.select("callRemindSwitch", "callRemindStartHour", "callRemindEndHour")
                    .findFirst(ReceiveSettingData.class);

            myByteBuffer.put(myType);
            myByteBuffer.put(myLen);

            myByteBuffer.put(BaseSportInfo.toUint8(settingData.callRemindSwitch));
            myByteBuffer.put(BaseSportInfo.toUint8(settingData.callRemindStartHour));
            myByteBuffer.put(BaseSportInfo.toUint8(settingData.callRemindEndHour));
            myByteBuffer.put(callring);
        }
    }



    /**
     * Type 0x04 record: metric flag then temperature mode, one byte each; setImperialEnabled and
     * setFahrenheitEnabled change the stored values it sends.
     */
    public class BHUserUnitModel  {

        public  byte   myType      =0x04;
        public  byte   myLen       =2;
        public  byte   metric      =0;
        public  byte   temperaturemode=0;

        public void parseWithBuffer(ByteBuffer myByteBuffer){
            myType=myByteBuffer.get();
            myLen=myByteBuffer.get();

            metric=myByteBuffer.get();
            temperaturemode=myByteBuffer.get();
        }

        public void getBytes(ByteBuffer myByteBuffer){
            ReceiveSettingData settingData = LitePal.select("metricSystem", "TUnit")
                    .findFirst(ReceiveSettingData.class);

            myByteBuffer.put(myType);
            myByteBuffer.put(myLen);

            myByteBuffer.put(BaseSportInfo.toUint8(settingData.metricSystem));
            myByteBuffer.put(BaseSportInfo.toUint8(settingData.TUnit));
        }
    }

    /**
     * Type 0x05 record with time format and date format bytes; is12HourSystem reads the same
     * timeFormat column.
     */
    public class  BHUserFormatModel  {

        public  byte   myType      =0x05;
        public  byte   myLen       =2;
        public  byte   timeformat  =0;
        public  byte   dateformat  =0;

        public void parseWithBuffer(ByteBuffer myByteBuffer){
            myType=myByteBuffer.get();
            myLen=myByteBuffer.get();

            timeformat=myByteBuffer.get();
            dateformat=myByteBuffer.get();
        }

        public void getBytes(ByteBuffer myByteBuffer){
            ReceiveSettingData settingData = LitePal.select("timeFormat", "dateFormat")
                    .findFirst(ReceiveSettingData.class);

            myByteBuffer.put(myType);
            myByteBuffer.put(myLen);

            myByteBuffer.put(BaseSportInfo.toUint8(settingData.timeFormat));
            myByteBuffer.put(BaseSportInfo.toUint8(settingData.dateFormat));
        }
    }

    /**
     * Type 0x06 record of switch, start hour and end hour, filled from the heart detection columns
     * when written.
     */
    public class  BHUserHrModel  {

        public  byte   myType      =0x06;
        public  byte   myLen       =3;
        public  byte   hrsswitch   =1;
        public  byte   hrsstarthour=6;
        public  byte   hrsendhour  =(byte)(20+1);

        public void parseWithBuffer(ByteBuffer myByteBuffer){
            myType=myByteBuffer.get();
            myLen=myByteBuffer.get();

            hrsswitch=myByteBuffer.get();
            hrsstarthour=myByteBuffer.get();
            hrsendhour=myByteBuffer.get();
        }

        public void getBytes(ByteBuffer myByteBuffer){
            ReceiveSettingData settingData = LitePal.select("heartDetectionSwitch", "heartStartHour", "heartEndHour")
                    .findFirst(ReceiveSettingData.class);

            myByteBuffer.put(myType);
            myByteBuffer.put(myLen);

            myByteBuffer.put(BaseSportInfo.toUint8(settingData.heartDetectionSwitch));
            myByteBuffer.put(BaseSportInfo.toUint8(settingData.heartStartHour));
            myByteBuffer.put(BaseSportInfo.toUint8(settingData.heartEndHour));
        }
    }




    /**
     * Type 0x07 record: two one-byte switches followed by two 16-bit goals, six payload bytes.
     */
    public class  BHUserSreachModel  {

        public  byte   myType         =0x07;
        public  byte   myLen          =6;
        public  byte   stepreachswitch=1;
        public  byte   caloriesreachswitch=0;
        public  int steponceday     =10000;
        public  int calorieonceday  =500;

        //the shorts are read in the byte order set on the buffer by the caller
        public void parseWithBuffer(ByteBuffer myByteBuffer){
            myType=myByteBuffer.get();
            myLen=myByteBuffer.get();

            stepreachswitch=myByteBuffer.get();
            caloriesreachswitch=myByteBuffer.get();
            // Under the little-endian order set by parseWithBytes, the bytes 0x10 0x27 give
            // 0x2710, which is 10000.
            steponceday=BaseSportInfo.getUint16(myByteBuffer.getShort());
            calorieonceday=BaseSportInfo.getUint16(myByteBuffer.getShort());
        }

        /**
         * The switches come from stepsWarn and calorieWarn, and the goals are packed to two bytes
         * each through toShort. A stored goal must therefore fit in 16 bits to survive the trip.
         */
        public void getBytes(ByteBuffer myByteBuffer){
            ReceiveSettingData settingData = LitePal.select("stepsWarn", "calorieWarn", "goalSteps", "goalCalorie")
                    .findFirst(ReceiveSettingData.class);

            myByteBuffer.put(myType);
            myByteBuffer.put(myLen);

            myByteBuffer.put(BaseSportInfo.toUint8(settingData.stepsWarn));
            myByteBuffer.put(BaseSportInfo.toUint8(settingData.calorieWarn));

            // With little-endian order, a short of 0x2710 (10000) is written as 0x10 then 0x27.
            myByteBuffer.putShort(BaseSportInfo.toShort(settingData.goalSteps));
            myByteBuffer.putShort(BaseSportInfo.toShort(settingData.goalCalorie));
        }
    }

    /**
     * Type 0x08 record: switch, start hour, end hour and an interval byte; the interval is sent
     * from the stored sedentaryFrequency.
     */
    public class  BHUserSedentarinessModel  {

        public  byte   myType         =0x08;
        public  byte   myLen          =4;
        public  byte   sitlongswitch  =1;
        public  byte   sitlongstarthour=9;
        public  byte   sitlongendhour  =(byte) 18;
        public  byte   sitlongInterval =60;

        public void parseWithBuffer(ByteBuffer myByteBuffer){
            myType=myByteBuffer.get();
            myLen=myByteBuffer.get();

            sitlongswitch=myByteBuffer.get();
            sitlongstarthour=myByteBuffer.get();
            sitlongendhour=myByteBuffer.get();
            sitlongInterval=myByteBuffer.get();
        }

        public void getBytes(ByteBuffer myByteBuffer){
            ReceiveSettingData settingData = LitePal.select("sedentarySwitch", "sedentaryStartHour", "sedentaryEndHour"
                    ,"sedentaryFrequency").findFirst(ReceiveSettingData.class);

            myByteBuffer.put(myType);
            myByteBuffer.put(myLen);

            myByteBuffer.put(BaseSportInfo.toUint8(settingData.sedentarySwitch));
            myByteBuffer.put(BaseSportInfo.toUint8(settingData.sedentaryStartHour));
            myByteBuffer.put(BaseSportInfo.toUint8(settingData.sedentaryEndHour));
            myByteBuffer.put(BaseSportInfo.toUint8(settingData.sedentaryFrequency));
        }
    }

    /**
     * Type 0x09 record with the same four-byte layout as the sedentary record, filled from the
     * takePills columns.
     */
    public class  BHUserMedicineModel  {

        public  byte   myType         =0x09;
        public  byte   myLen          =4;
        public  byte   medswitch      =1;
        public  byte   medstarthour   =8;
        public  byte   medendhour     =22;
        public  byte   medInterval    =60;

        public void parseWithBuffer(ByteBuffer myByteBuffer){
            myType=myByteBuffer.get();
            myLen=myByteBuffer.get();

            medswitch=myByteBuffer.get();
            medstarthour=myByteBuffer.get();
            medendhour=myByteBuffer.get();
            medInterval=myByteBuffer.get();
        }

        public void getBytes(ByteBuffer myByteBuffer){
            ReceiveSettingData settingData = LitePal.select("takePillsSwitch", "takePillsStartHour", "takePillsEndHour"
                    ,"takePillsFrequency").findFirst(ReceiveSettingData.class);

            myByteBuffer.put(myType);
            myByteBuffer.put(myLen);

            myByteBuffer.put(BaseSportInfo.toUint8(settingData.takePillsSwitch));
            myByteBuffer.put(BaseSportInfo.toUint8(settingData.takePillsStartHour));
            myByteBuffer.put(BaseSportInfo.toUint8(settingData.takePillsEndHour));
            myByteBuffer.put(BaseSportInfo.toUint8(settingData.takePillsFrequency));
        }
    }

    /**
     * Type 0x0A record with the same layout as the medicine record, filled from the drink columns.
     */
    public class  BHUserDrinkModel  {//喝水提醒设置

        public  byte   myType         =0x0A;
        public  byte   myLen          =4;
        public  byte   drinkswitch    =1;
        public  byte   drinkstarthour =9;
        public  byte   drinkendhour   =18;
        public  byte   drinkInterval  =60;


        public void parseWithBuffer(ByteBuffer myByteBuffer){
            myType=myByteBuffer.get();
            myLen=myByteBuffer.get();

            drinkswitch=myByteBuffer.get();
            drinkstarthour=myByteBuffer.get();
            drinkendhour=myByteBuffer.get();
            drinkInterval=myByteBuffer.get();

        }

        public void getBytes(ByteBuffer myByteBuffer){
            ReceiveSettingData settingData = LitePal.select("drinkSwitch", "drinkStartHour", "drinkEndHour"
                    ,"drinkInterval").findFirst(ReceiveSettingData.class);

            myByteBuffer.put(myType);
            myByteBuffer.put(myLen);

            myByteBuffer.put(BaseSportInfo.toUint8(settingData.drinkSwitch));
            myByteBuffer.put(BaseSportInfo.toUint8(settingData.drinkStartHour));
            myByteBuffer.put(BaseSportInfo.toUint8(settingData.drinkEndHour));
            myByteBuffer.put(BaseSportInfo.toUint8(settingData.drinkInterval));
        }
    }

    /**
     * Type 0x0B record of switch, start hour and end hour, filled from the raiseWake columns.
     */
    public class  BHUserPalmingModel  {//翻腕亮屏设置

        public  byte   myType         =0x0B;
        public  byte   myLen          =3;
        public  byte   rollswitch     =1;
        public  byte   rollstarthour  =8;
        public  byte   rollendhour    =21;


        public void parseWithBuffer(ByteBuffer myByteBuffer){
            myType=myByteBuffer.get();
            myLen=myByteBuffer.get();

            rollswitch=myByteBuffer.get();
            rollstarthour=myByteBuffer.get();
            rollendhour=myByteBuffer.get();
        }

        public void getBytes(ByteBuffer myByteBuffer){
            ReceiveSettingData settingData = LitePal.select("raiseWakeSwitch", "raiseWakeStartHour", "raiseWakeEndHour")
                    .findFirst(ReceiveSettingData.class);

            myByteBuffer.put(myType);
            myByteBuffer.put(myLen);

            myByteBuffer.put(BaseSportInfo.toUint8(settingData.raiseWakeSwitch));
            myByteBuffer.put(BaseSportInfo.toUint8(settingData.raiseWakeStartHour));
            myByteBuffer.put(BaseSportInfo.toUint8(settingData.raiseWakeEndHour));
        }
    }


    /**
     * Type 0x0C record, the last in the stream: switch, high limit and low limit, one byte each on
     * the wire although the limits are held as ints.
     */
    public class  BHUserSportHrModel  {//运动心率

        public  byte   myType             =0x0C;
        public  byte   myLen              =3;

        public  byte   sportheartswitch   =0;
        public  int sporthearthigh     =130;
        public  int sportheartlow      =90;

        public void parseWithBuffer(ByteBuffer myByteBuffer){
            myType=myByteBuffer.get();
            myLen=myByteBuffer.get();

            sportheartswitch=myByteBuffer.get();
            sporthearthigh=BaseSportInfo.getUint8(myByteBuffer.get());
            sportheartlow=BaseSportInfo.getUint8(myByteBuffer.get());
        }

        /**
         * The switch is sent from sportHeartHighSwitch and both limits from the store; the parsed
         * int fields are not used here.
         */
        public void getBytes(ByteBuffer myByteBuffer){
            ReceiveSettingData settingData = LitePal.select("sportHeartHighSwitch", "sportHeartHigh", "sportHeartLow")
                    .findFirst(ReceiveSettingData.class);

            myByteBuffer.put(myType);
            myByteBuffer.put(myLen);

            myByteBuffer.put(BaseSportInfo.toUint8(settingData.sportHeartHighSwitch));
            myByteBuffer.put(BaseSportInfo.toUint8(settingData.sportHeartHigh));
            myByteBuffer.put(BaseSportInfo.toUint8(settingData.sportHeartLow));
        }
    }


}
