/*
 * Maps a command code and its extended code to a human-readable label. parseCMDName takes both
 * codes from a BHCommandHolder and passes them to cmdToString. cmdToString picks a label by
 * command code and, for several codes, also by extended code. Any pair it does not know falls back
 * to "CMD".
 */
package com.zaltator.protocol.util;

import com.zaltator.protocol.core.BHCommandHolder;

public class CommandName {
    /** 获取命令名
     * @param cmd the command whose name is returned */
    public static String parseCMDName(BHCommandHolder cmd){
        // A null holder gives an empty string, which differs from the "CMD" fallback used for
        // unknown codes.
        if(null == cmd) return "";
        return cmdToString(cmd.getCmd(), cmd.getExt_cmd());
    }

    /** Maps a command code and its extended code to a readable name; "CMD" if unknown */
    public static String cmdToString(byte cmdCode, byte extCmdCode){
        // Stays "CMD" whenever no case below overwrites it, including a known command code paired
        // with an extended code its branch does not test; for example, cmdToString(2, 5) returns
        // "CMD".
        String temp_cmd ="CMD";
        // Both codes are signed Java bytes, so the negative cases match raw bytes whose unsigned
        // value is 128 or more; for example, -117 matches the unsigned value 139.
        switch (cmdCode)
        {
            // Codes 1, 3, -117, -125, -123, 7 and 8 get one label each, whatever the extended
            // code.
            case 1:
                temp_cmd = "连接类型";
                break;
            case 2:
                // Command 2 splits on the extended code: -127 gives "写入时间", and -126 or 2 gives
                // "写入日程/闹钟".
                if(extCmdCode == -127){
                    temp_cmd = "写入时间";
                }else if (extCmdCode == -126 || extCmdCode == 2) {
                    temp_cmd = "写入日程/闹钟";
                }
                break;
            case 3:
                temp_cmd = "写入用户设置信息";
                break;
            case -117:
                temp_cmd = "瞬时测量的历史数据";
                break;
            case -126:
                if(extCmdCode == -127){
                    temp_cmd = "读取时间";
                }else if (extCmdCode == -126) {
                    temp_cmd = "读取日程/闹钟";
                }
                break;
            case -125:
                temp_cmd = "读取用户设置信息";
                break;
            case -123:
                temp_cmd = "读取存储7天历史记录日期";
                break;
            // A nested switch over the extended code. -123, -127, -126 and -125 name same-day
            // records. The rest form seven groups, t1 to t7, of five consecutive codes each, and
            // the groups start 16 apart (-111, -95, -79, -63, -47, -31, -15). An unlisted code
            // such as -112 or -106 keeps "CMD".
            case -124:
                switch (extCmdCode) {
                    case -123: temp_cmd = "当天心率数据"; break;
                    case -127: temp_cmd = "当天运动总数据"; break;
                    case -126: temp_cmd = "当天详细步数数据"; break;
                    case -125: temp_cmd = "当天睡眠数据"; break;
                    case -111: temp_cmd = "t1运动总数据"; break;
                    case -110: temp_cmd = "t1步数详细数据"; break;
                    case -109: temp_cmd = "t1睡眠数据"; break;
                    case -108: temp_cmd = "t1训练数据"; break;
                    case -107: temp_cmd = "t1静态心率数据"; break;
                    case -95: temp_cmd = "t2运动总数据"; break;
                    case -94: temp_cmd = "t2步数详细数据"; break;
                    case -93: temp_cmd = "t2睡眠数据"; break;
                    case -92: temp_cmd = "t2训练数据"; break;
                    case -91: temp_cmd = "t2静态心率数据"; break;
                    case -79: temp_cmd = "t3运动总数据"; break;
                    case -78: temp_cmd = "t3步数详细数据"; break;
                    case -77: temp_cmd = "t3睡眠数据"; break;
                    case -76: temp_cmd = "t3训练数据"; break;
                    case -75: temp_cmd = "t3静态心率数据"; break;
                    case -63: temp_cmd = "t4运动总数据"; break;
                    case -62: temp_cmd = "t4步数详细数据"; break;
                    case -61: temp_cmd = "t4睡眠数据"; break;
                    case -60: temp_cmd = "t4训练数据"; break;
                    case -59: temp_cmd = "t4静态心率数据"; break;
                    case -47: temp_cmd = "t5运动总数据"; break;
                    case -46: temp_cmd = "t5步数详细数据"; break;
                    case -45: temp_cmd = "t5睡眠数据"; break;
                    case -44: temp_cmd = "t5训练数据"; break;
                    case -43: temp_cmd = "t5静态心率数据"; break;
                    case -31: temp_cmd = "t6运动总数据"; break;
                    case -30: temp_cmd = "t6步数详细数据"; break;
                    case -29: temp_cmd = "t6睡眠数据"; break;
                    case -28: temp_cmd = "t6训练数据"; break;
                    case -27: temp_cmd = "t6静态心率数据"; break;
                    case -15: temp_cmd = "t7运动总数据"; break;
                    case -14: temp_cmd = "t7步数详细数据"; break;
                    case -13: temp_cmd = "t7睡眠数据"; break;
                    case -12: temp_cmd = "t7训练数据"; break;
                    case -11: temp_cmd = "t7静态心率数据"; break;
                    default:
                        break;
                }
                // Without this break, -124 would fall through into case 10. For example, extended
                // code -127 would have its label overwritten by "初始化底图1空间".
                break;
            case 10:
                if(extCmdCode == -127){
                    temp_cmd = "初始化底图1空间";
                }else if(extCmdCode == -126){
                    temp_cmd = "初始化底图2空间";
                }else if(extCmdCode == -125){
                    temp_cmd = "初始化云表盘空间";
                }
                break;
            case 6:
                if(extCmdCode == -127){
                    temp_cmd = "GPS运动开关";
                }else if(extCmdCode == -126){
                    temp_cmd = "拍照";
                }else if(extCmdCode == -125){
                    temp_cmd = "查找手环";
                }
                break;
            // Command -122 tests five distinct extended codes in an if chain. Each branch compares
            // a single value, so their order does not change the result.
            case -122:
                if(extCmdCode == -126){
                    temp_cmd = "手表拍照";
                }else if(extCmdCode == -124){
                    temp_cmd = "手表控制音乐";
                }else if(extCmdCode == -123){
                    temp_cmd = "手表挂电话";
                }else if(extCmdCode == -122){
                    temp_cmd = "查找手机";
                }else if(extCmdCode == -127){
                    temp_cmd = "手表退出训练";
                }
                break;
            case 7:
                temp_cmd = "发送设备设置";
                break;
            case 8:
                temp_cmd = "写入天气信息";
                break;
            case 9:
                // Command 9 accepts two extended codes per label: 1 or -127 for the call
                // notification, and 2 or -126 for the message notification.
                if(extCmdCode == 1 || extCmdCode == -127){
                    temp_cmd = "写入通知(来电)";
                }else if(extCmdCode == 2 || extCmdCode == -126){
                    temp_cmd = "写入通知(消息)";
                }
                break;
            default:
                break;
        }

        // Never null, because every path ends with either a label from the switch or "CMD".
        return temp_cmd;

    }
}
