/*
 * Collects the byte codes and single-byte helpers of a BLE protocol spoken with a wristband:
 * result codes, packet-header sizes, command IDs whose top bit marks a read, sub-command codes,
 * alarm weekday masks and a run of sequential operation IDs. The static helpers pull fields out of
 * one byte each: a packet-number byte splits into a 7-bit sequence number and a last-packet flag,
 * a command ID's top bit tells a read from a write, and an alarm byte splits into an activated bit
 * and seven weekday bits. The only mutable statics are COMMAND_ATT_MTU and the OperationID_BASE
 * counter.
 */
package com.zaltator.protocol.core;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class BHCommands
{
    //verify result
    public static final byte CMD_RESULT_SUCCESS     = (byte) 0x00;
    /**
     * Result codes run 0x00 to 0x05, with 0x00 alone meaning success and each nonzero value naming
     * a failure kind.
     */
    public static final byte CMD_RESULT_ERROR       = (byte) 0x01;
    public static final byte CMD_NOT_SUPPORTED      = (byte) 0x02;
    public static final byte CMD_INVALID_PARAM      = (byte) 0x03;
    public static final byte CMD_INVALID_LENGTH     = (byte) 0x04;
    public static final byte CMD_INVALID_STATE      = (byte) 0x05;

    //default: the BLE Protocol parameters
    public static int  COMMAND_ATT_MTU              = 16;
    /**
     * The header takes 4 bytes, so the minimum reply lengths below are 5 for a write command and 6
     * for a read command.
     */
    public static final byte PACKET_HEADER_LEN              = 4;
    public static final byte MAX_DATALEN_ONCEPACKET        = 16;    //一次性数据Packet
    public static final byte MIN_PACKETLEN_WRITECMD_RETURN  = PACKET_HEADER_LEN + 1 ;
    public static final byte MIN_PACKETLEN_READCMD_RETURN  = PACKET_HEADER_LEN + 2 ;

    //BLE Protocol, packet header field CMD, with msb masks
    private static final byte CMD_MASK_READ        = (byte) 0x80;
    //BLE Protocol, CMD_ID define
    public static final byte CMD_ID_CONNECT                         = (byte) 0x01;
    /**
     * Write command IDs keep bit 7 clear, so isReadCMD returns false for each of them.
     */
    public static final byte CMD_ID_DATE_WRITE                      = (byte) 0x02;
    /**
     * These two are declared int rather than byte; when compared with a byte, the byte is promoted
     * to int, so values 2 and 3 still match.
     */
    public static final int CMD_ID_ACCESS_PHOTOGRAPH                = 2; //通知手机进入拍照界面
    public static final int CMD_ID_EXIT_PHOTOGRAPH                  = 3; //通知手机退出拍照界面
    public static final byte CMD_ID_BLSPEED_WRITE                   = (byte) 0x03;
    public static final byte CMD_ID_DEVICEINFO_WRITE                = (byte) 0x06;
    public static final byte CMD_ID_TEST_DEVICE                     = (byte) 0x07;
    public static final byte CMD_ID_WEATHER_WRITE                   = (byte) 0x08;
    public static final byte CMD_ID_USERINFO_WRITE                  = (byte) 0x03;
    public static final byte CMD_ID_NOTIFICATION_WRITE              = (byte) 0x09;
    public static final byte CMD_ID_FILE_TRANSFER                   = (byte) 0x0a;
    public static final byte CMD_ID_CONTROL_WRITE                   = (byte) 0x0c;
    public static final byte CMD_ID_CONTROL_DEVICE                  = (byte) 0x06;
    public static final byte CMD_ID_CONTROL_RESTORE_FACTORY                 = (byte) 0x0b;

    //read commands, with CMD_MASK_READ set
    public static final byte CMD_ID_DATE_READ                      = (byte) 0x82;
    /**
     * Each ID in this group has bit 7 (0x80) set, so isReadCMD returns true, e.g. 0x82 & 0x80 ==
     * 0x80.
     */
    public static final byte CMD_ID_NOTIFICATION_INDICATOR         = (byte) 0x87;
    public static final byte CMD_ID_CONTROL_EXTEND                 = (byte) 0x86;
    public static final byte CMD_ID_MODEL_DEVICE                   = (byte) 0x87;
    public static final byte CMD_ID_BASE_MAP_READ                  = (byte) 0x8a;
    public static final byte CMD_ID_SPORT_INSTANT_MEASURE          = (byte) 0x91;
    public static final byte CMD_ID_TEST_HR_BP_SPO_HISTROY         = (byte) 0x8b;
    public static final byte CMD_ID_SPORTINFO_HISTORY_READ         = (byte) 0x85;
    public static final byte CMD_ID_SPORTDETAIL_READ               = (byte) 0x89;
    public static final byte CMD_ID_USERINFO_READ                  = (byte) 0x83;
    public static final byte CMD_ID_CONTROL_READ                   = (byte) 0x8c;
    public static final byte CMD_ID_SPORTINFO_READ                 = (byte) 0x84;

    /**
     * 0x11 has bit 7 clear, so isReadCMD treats it as a write command.
     */
    public static final byte CMD_ID_HAND_TEST_HEART             = (byte) 0x11;
    public static final byte CMD_ID_INSTANT_MEASURE                 =(byte)0x0b;
    public static final byte CMD_EXIT_HEART_RATE =(byte)0x01;
    public static final byte CMD_EXIT_BLOOD =(byte)0x02;

    private static final byte CMD_RESULT_BASE  = 0x00;

    /**
     * Not final: each OperationID_ initializer below assigns into this field and reads the
     * previous constant, so the IDs depend on class-initialization order and run from 0x401
     * upward.
     */
    private static int  OperationID_BASE = 0x400;

    /**
     * Worked chain: CONNECT is 0x401, DeviceTime_READ 0x402, and so on by one, ending with
     * TEST_CLOSE at 0x417, which is also the final value left in OperationID_BASE. Because each
     * initializer contains an assignment, none of these is a compile-time constant, so none can
     * serve as a switch case label.
     */
    public static final int OperationID_CONNECT = OperationID_BASE = 0x400 + 1;             //主动连接操作请求
    static final int OperationID_DeviceTime_READ = OperationID_BASE = OperationID_CONNECT + 1;       //读取手环时间
    static final int OperationID_DeviceTime_WRITE = OperationID_BASE = OperationID_DeviceTime_READ + 1;      //设置手环时间
    static final int OperationID_HighSpeed_Open = OperationID_BASE = OperationID_DeviceTime_WRITE + 1;    //打开高速传输
    static final int OperationID_HighSpeed_Close = OperationID_BASE = OperationID_HighSpeed_Open + 1;    //关闭高速传输
    static final int OperationID_Alarm_READ = OperationID_BASE = OperationID_HighSpeed_Close + 1;        //读取手环闹钟
    static final int OperationID_Alarm_WRITE = OperationID_BASE = OperationID_Alarm_READ + 1;        //设置手环闹钟
    static final int OperationID_UserInfo_READ = OperationID_BASE = OperationID_Alarm_WRITE + 1;     //获取手环设置的用户资料
    static final int OperationID_UserInfo_WRITE = OperationID_BASE = OperationID_UserInfo_READ + 1;  //写入手环设置的用户资料
    static final int OperationID_WeatherInfo_WRITE = OperationID_BASE = OperationID_UserInfo_WRITE + 1;   //写入手环天气信息
    static final int OperationID_HangUp_WRITE = OperationID_BASE = OperationID_WeatherInfo_WRITE + 1;   //手机端断开蓝牙连接通知手环
    public static final int OperationID_UNBIND = OperationID_BASE = OperationID_HangUp_WRITE + 1;   //解除手表绑定
    public static final int OperationID_RESET = OperationID_BASE = OperationID_UNBIND + 1;  //重启
    static final int OperationID_DeviceInfo_READ = OperationID_BASE = OperationID_RESET + 1; //读取手环信息
    static final int OperationID_InitializeMap_WRITE = OperationID_BASE = OperationID_DeviceInfo_READ + 1;   //开始创建基站地图信息
    static final int OperationID_BaseMap_End_WRITE = OperationID_BASE = OperationID_InitializeMap_WRITE + 1;   //结束创建基站地图信息
    static final int OperationID_RecordsDate_READ = OperationID_BASE = OperationID_BaseMap_End_WRITE + 1;   //读取手环记录的日期
    static final int OperationID_SPORTINFO_TODAY_TOTAL = OperationID_BASE = OperationID_RecordsDate_READ + 1;   //读取手环今日的总况
    static final int OperationID_NOTIFY_CALLING = OperationID_BASE = OperationID_SPORTINFO_TODAY_TOTAL + 1;   //主动通知手环用户手机来电或者挂断电话
    static final int OperationID_NOTIFY_MESSAGE = OperationID_BASE = OperationID_NOTIFY_CALLING + 1;   //主动通知手环消息

    /**
     * These three continue the same counter: 0x415, 0x416 and 0x417.
     */
    public static final int OperationID_TEST_SCREEN = OperationID_BASE = OperationID_NOTIFY_MESSAGE + 1;   //屏幕测试
    public static final int OperationID_TEST_HEART = OperationID_BASE = OperationID_TEST_SCREEN + 1;   //心率血压血氧测试
    public static final int OperationID_TEST_CLOSE = OperationID_BASE = OperationID_TEST_HEART + 1;   //结束测试

    //PACKET_NO in packet header
    //------------------------ 常量定义 ------------------------
    private static final byte PACKET_NO_LAST       = (byte) 0x80;    //last packet msb(most significant bit) mask
    private static final byte PACKET_NO_MASK_NUM   = 0x7f;          //packet number mask
    /**
     * Public alias of the private last-packet mask, letting other code set bit 7 when building a
     * packet-number byte.
     */
    public static final byte PACKET_LAST           = PACKET_NO_LAST;


    /*
    * 闹钟
    * */
    public static final byte ALARM_MASK_SET            = (byte) 0x80;  //Alarm Set MASK
    /**
     * Bit 7 of an alarm byte is the activated flag, while bits 0 to 6 carry the weekdays;
     * checkAlarmSet clears this bit and isAlarmChecked tests only this bit.
     */
    public static final byte MASK_ALARM_ACTIVITED      = (byte) 0x80;  //Alarm Status Mask
    public static final byte MASK_WEEK0                = (byte) 0x01;   //Alarm Set MASK
    public static final byte MASK_WEEK1                = (byte) 0x02;   //Alarm Set MASK
    public static final byte MASK_WEEK2                = (byte) 0x04;   //Alarm Set MASK
    public static final byte MASK_WEEK3                = (byte) 0x08;   //Alarm Set MASK
    public static final byte MASK_WEEK4                = (byte) 0x10;   //Alarm Set MASK
    public static final byte MASK_WEEK5                = (byte) 0x20;   //Alarm Set MASK
    public static final byte MASK_WEEK6                = (byte) 0x40;   //Alarm Set MASK
    /**
     * All seven weekday bits give 0x7F; the workday mask takes bits 1 to 5 only, giving 0x3E.
     */
    public static final byte MASK_WEEK_EVERYDAY        = (byte) (MASK_WEEK0|MASK_WEEK1|MASK_WEEK2|MASK_WEEK3|MASK_WEEK4|MASK_WEEK5|MASK_WEEK6);   //Alarm Every day
    public static final byte MASK_WEEK_WORKDAY         = (byte) (MASK_WEEK1|MASK_WEEK2|MASK_WEEK3|MASK_WEEK4|MASK_WEEK5);   //Alarm WORK day
    public static final byte MASK_WEEK_NODAY           = 0;   //Alarm No day
    public static final byte NOTIFY_EACH_LEN           = 16;

    /**
     * The byte is sign-extended to int before the mask, but 0x7f clears every higher bit, so the
     * result is 0..127; e.g. (byte)0x83 gives 3.
     */
    public static int getPacketNo(byte packetno) //δεν επιστρέφει signed τιμή άρα γυρνάει πάντα +
    {
        return PACKET_NO_MASK_NUM&packetno;
    }

    public static boolean isFirstPacket(byte packetno)
    {
        // Only the sequence number is compared, so a single-packet byte 0x81 counts as both first
        // and last.
        return  (PACKET_NO_MASK_NUM&packetno)==1;

    }

    public static boolean isLastPacket(byte packetno)
    {
        // Both operands are promoted to int with sign extension, so 0x80 becomes 0xFFFFFF80; a
        // byte with bit 7 set ANDs back to exactly that value, e.g. 0x85 gives true and 0x05 gives
        // 0.
        return  (PACKET_NO_LAST&packetno)==PACKET_NO_LAST;

    }

    //for read command: CMD_MASK_READ
    public static boolean isReadCMD(byte cmdid)
    {
        // Same sign-extension reasoning as isLastPacket: true exactly when bit 7 of the command ID
        // is set.
        return  (CMD_MASK_READ&cmdid)==CMD_MASK_READ;
    }


    /**
     * Index i holds the mask 1 << i, so a loop over days 0 to 6 can test or set each weekday bit
     * of an alarm byte.
     */
    public static final byte[] weekFlags={MASK_WEEK0,MASK_WEEK1,MASK_WEEK2,MASK_WEEK3,MASK_WEEK4,
                                    MASK_WEEK5,MASK_WEEK6};

    /**
     * SOURCE retention means the compiler discards the annotation, so it has no runtime effect;
     * its constants 0 to 3 equal the values checkAlarmSet returns.
     */
    @Retention(RetentionPolicy.SOURCE)
    public  @interface AlarmRepeatState {}
    public static final int AlarmRepeatStateWorkDay = 2;
    public static final int AlarmRepeatStateEveryDay = 1;
    public static final int AlarmRepeatStateNoDay  = 0;
    public static final int AlarmRepeatStateOther = 3;

    /**
     * Evaluates to 120 for calls and 240 for messages.
     */
    public static final int CALLNOTIFY_MAX = 20*6;
    public static final int MSGNOTIFY_MAX = 20*12;

    /**
     * The three base-map transfer sub-codes 0x04 to 0x06 pair with the end sub-codes 0x87 to 0x89
     * further down.
     */
    public static final byte EXT_CMD_FILE_TRANSFER_BASE_MAP_ONE = 0x04;
    public static final byte EXT_CMD_FILE_TRANSFER_BASE_MAP_TWO = 0x05;
    public static final byte EXT_CMD_FILE_TRANSFER_BASE_MAP_THREE = 0x06;


    /**
     * Maps an alarm byte to an AlarmRepeatState value; for example 0xBE masks to 0x3E, which
     * returns 2 (workday), and 0x81 masks to 0x01, which returns 3 (other).
     */
    public static int checkAlarmSet(byte alarmset) {

        // ignore the activated bit, keep only the week days
        switch ((byte) (alarmset & 0x7F))
        {

            // The cast back to byte lets the masked value be compared with the byte case
            // constants; every case value here is below 0x80, so its sign stays positive.
            case MASK_WEEK_EVERYDAY:
                return 1;
            case MASK_WEEK_WORKDAY:
                return 2;
            case MASK_WEEK_NODAY:
                return 0;
            // Any weekday mix other than all, none or Monday-to-Friday style bits 1 to 5 falls
            // here, including a single day.
            default:
                return 3;
        }
    }

    /**
     * 根据输入值获取对应的运动数据时段标识
     *
     * @param inputValue 输入需要查询的索引(必须是 0~7 之间的数值,超出返回 0x00)
     * @return 返回对应的时段标识 (byte 类型) (无效值时返回 0x00)
     */
    public static byte getTN(byte inputValue) {
        // Indexes 1 to 7 are moved into the high nibble, e.g. 3 becomes 0x30, matching
        // EXT_CMD_SPORTINFO_T3; negative and larger inputs reach the default and return 0x00.
        switch (inputValue) {
            case 0x01:
                return 0x10;
            case 0x02:
                return 0x20;
            case 0x03:
                return 0x30;
            case 0x04:
                return 0x40;
            case 0x05:
                return 0x50;

            case 0x06:
                return 0x60;
            case 0x07:
                return 0x70;

            case 0x00:
            default:
                return 0x00;
        }
    }

    public static boolean isAlarmChecked(byte check) {

        // The byte is sign-extended, but 0x80 as an int keeps only bit 7, so (byte)0x81 gives 0x80
        // and true, while 0x7F gives false.
        if ((check & 0x80) == 0x80) {
            return true;
        } else {
            return false;
        }

    }

    //'  闹钟
    public static final byte EXT_CMD_ALARM_MORE_WRITE = (byte) 0x02;
    /**
     * The single-alarm write and the alarm read share 0x82, so the two can only be told apart by
     * the context they are sent in.
     */
    public static final byte EXT_CMD_ALARM_ONE_WRITE = (byte) 0x82;
    public static final byte EXT_CMD_ALARM_READ = (byte) 0x82;

    //'----------------------------
    //'  高级控制
    //'----------------------------
    //'控制__寻找手机
    public static final byte EXT_CMD_CONTROL_FIND_PHONE = (byte) 0x86;
    //'控制__停止寻找手机
    public static final byte EXT_CMD_CONTROL_STOP_FIND_PHONE = (byte) 0x87;
    //'控制__播放音乐
    public static final byte EXT_CMD_CONTROL_PLAY = (byte) 0x84;
    //'控制__挂断电话
    public static final byte EXT_CMD_CONTROL_CALL_END = (byte) 0x85;
    //'控制__寻找手机是否绑定
    public static final byte EXT_CMD_CONTROL_FIND_BIND = (byte) 0x04;
    /**
     * The control sub-codes here split by bit 7 as well: 0x84 to 0x87 have it set, while 0x00 and
     * 0x04 do not.
     */
    public static final byte EXT_CMD_CONTROL_GPS = (byte) 0x00;
    public static final byte EXT_CMD_NOTIFY_TELE = (byte) 0x0a;
    //'子命令__电话
    public static final byte EXT_CM_NOTIFICATION_TELE = (byte) 0x01;
    //'子命令__消息
    public static final byte EXT_CM_NOTIFICATION_MESAGE = (byte) 0x02;
    //'短信、电话、消息通知___更多电话
    public static final byte EXT_CM_NOTIFICATION_MORE_TELE = (byte) 0x81;
    //'短信、电话、消息通知___更多短信通知
    public static final byte EXT_CM_NOTIFICATION_MORE_MESAGE = (byte) 0x82;
    //'短信、电话、消息通知___电话挂起
    public static final byte EXT_CM_NOTIFICATION_HANG_UP = (byte) 0x83;

    //'----------------------------
    //'  历史记录
    //'----------------------------
    //'心跳, 从手环读取数据, 身体数据
    public static final byte EXT_CMD_HEART_READ = (byte) 0x85;
    //'睡眠, 从手环读取数据, 睡眠
    public static final byte EXT_CMD_SLEEP_READ = (byte) 0x83;
    //'运动, 从手环读取数据, 运动
    public static final byte EXT_CMD_EXERCISE_READ = (byte) 0x84;


    /**
     * Several history sub-codes share values (0x81 serves date read, heart-rate history and device
     * model), so the same byte is read differently under different command IDs.
     */
    public static final byte EXT_CMD_HISTORY_DATE_READ = (byte) 0x81;
    public static final byte EXT_CMD_HR_HISTROY = (byte) 0x81;
    public static final byte EXT_CMD_SPO_HISTROY = (byte) 0x82;
    public static final byte EXT_CMD_BP_HISTROY = (byte) 0x83;
    public static final byte EXT_CMD_HR_INSTANT_MEASURE = (byte) 0x84;
    public static final byte EXT_CMD_SPO_INSTANT_MEASURE = (byte) 0x85;
    public static final byte EXT_CMD_BP_INSTANT_MEASURE = (byte) 0x86;
    public static final byte EXT_CMD_MODEL_DEVICE = (byte) 0x81;
    //'----------------------------
    //运动数据类型
    //'  运动, 从手环读取数据, 运动数据
    //'----------------------------
    //'从手环读取数据, 运动数据, IDX="总览"
    public static final byte EXT_CMD_SPORTINFO_TOTAL_READ = (byte) 0x81;

    /**
     * Sport data types 0x00 to 0x04 fit in the low nibble, while the time-slot codes below use the
     * high nibble.
     */
    public static final byte EXT_CMD_SPORTINFO_TOTAL = (byte) 0x00;
    public static final byte  EXT_CMD_SPORTINFO_WALK= (byte)0x01;
    public static final byte EXT_CMD_SPORTINFO_HEART = (byte)0x02;
    public static final byte  EXT_CMD_SPORTINFO_SLEEP= (byte)0x03;
    public static final byte  EXT_CMD_SPORTINFO_EXERCISE= (byte)0x04;



    //运动数据时段, IDX = { 00 - 07 }
    public static final byte EXT_CMD_SPORTINFO_T0= (byte)0x00;
    /**
     * Slot codes are the index times 16, the same values getTN returns for indexes 0 to 7.
     */
    public static final byte EXT_CMD_SPORTINFO_T1= (byte)0x10;
    public static final byte EXT_CMD_SPORTINFO_T2= (byte)0x20;
    public static final byte EXT_CMD_SPORTINFO_T3= (byte)0x30;
    public static final byte EXT_CMD_SPORTINFO_T4= (byte)0x40;
    public static final byte EXT_CMD_SPORTINFO_T5= (byte)0x50;
    public static final byte EXT_CMD_SPORTINFO_T6= (byte)0x60;
    public static final byte  EXT_CMD_SPORTINFO_T7= (byte)0x70;

    //'类型_GPS类型
    public static final byte EXT_CMD_SPORT_TYPE_GPS = (byte) 0x02;


    /**
     * 0x82 also appears as the step-detail and device-test sub-codes, so it is interpreted
     * according to the accompanying command ID.
     */
    public static final byte EXT_CMD_HISTORY_TOTAL_READ = (byte) 0x82;

    public static final byte  EXT_CMD_STEP_DETAIL_READ= (byte)0x82;
    //'----------------------------
    public static final byte EXT_CMD_TEST_DEVICE = (byte) 0x82;

    /**
     * Device-control sub-codes 0x81 to 0x83 share values with other groups and rely on
     * CMD_ID_CONTROL_DEVICE for their meaning.
     */
    public static final byte EXT_CMD_CONTROL_DEVICE_FIND = (byte) 0x83;
    //'控制__拍照模式
    public static final byte EXT_CMD_CONTROL_DEVICE_PHOTO = (byte) 0x82;
    public static final byte EXT_CMD_CONTROL_DEVICE_GPS = (byte) 0x81;

    //'控制__恢复出厂设置
    public static final byte EXT_CMD_CONTROL_RESTORE_FACTORY = (byte) 0xfb;

    /**
     * File-transfer steps one to three use 0x81 to 0x83; the base-map variants use 0x04 to 0x06 to
     * start and 0x87 to 0x89 to end.
     */
    public static final byte EXT_CMD_FILE_TRANSFER_ONE = (byte) 0x81;
    public static final byte EXT_CMD_FILE_TRANSFER_TWO = (byte) 0x82;
    public static final byte EXT_CMD_FILE_TRANSFER_THREE = (byte) 0x83;

    public static final byte EXT_CMD_FILE_TRANSFER_BASE_MAP_END_ONE = (byte) 0x87;
    public static final byte EXT_CMD_FILE_TRANSFER_BASE_MAP_END_TWO = (byte) 0x88;
    public static final byte EXT_CMD_FILE_TRANSFER_BASE_MAP_END_THREE = (byte) 0x89;

    /**
     * The date read and user-info read sub-codes differ (0x81 and 0x83), while user-info write
     * reuses 0x81.
     */
    public static final byte EXT_CMD__DATE_READ = (byte)0x81;
    public static final byte EXT_CMD_USERINFO_READ = (byte)0x83;

    public static final byte EXT_CMD_USERINFO_WRITE = (byte)0x81;

    /**
     * Single and multiple weather writes differ only in bit 7: 0x01 versus 0x81.
     */
    public static final byte EXT_CM_WEATHER_ONE_WRITE = (byte) 0x01;
    public static final byte EXT_CM_WEATHER_MORE_WRITE = (byte) 0x81;

    /**
     * 0xA5 has bit 7 set, unlike the notification sub-codes 0x01 and 0x02 above.
     */
    public static final byte EXT_CMD_NOTIFY_MSG = (byte) 0xa5;
}
