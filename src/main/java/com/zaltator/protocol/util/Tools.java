package com.zaltator.protocol.util;

import java.util.Calendar;
import java.util.Date;

public class Tools {
    public static long startTime;

    /***************************
     * Get the hour of a time
     * @param  time 时间戳
     * @return 小时数
     ****************************///
    public static int getTimeHour(long time) {
        // Hour in the range 0 to 23, in the device's default time zone.
        return Integer.parseInt(android.text.format.DateFormat.format("HH", time).toString());
    }

    /********************************
     * Get the minute of a time
     * @param  time 时间戳
     * @return 分钟数
     ******************************///
    public static int getTimeMin(long time) {
        return Integer.parseInt(android.text.format.DateFormat.format("mm", time).toString());
    }

    /****************************
     * Get the date of a time
     * @param time time stamp
     * @return date as yyyy-MM-dd
     ***************************///
    public static String getDateTime(long time) {
        return android.text.format.DateFormat.format("yyyy-MM-dd", time).toString();
    }

    /**
     * Returns only the day of the month, 1 to 31.
     */
    public static int getDayTime(long time){
        return Integer.parseInt(android.text.format.DateFormat.format("dd",time).toString());

    }


    /*****************************
     * Get the date and time，return string
     * @param  time 时间戳
     * @return date and time as yyyy-MM-dd HH:mm
     */
    public static String getHourMinutes(long time){
        return android.text.format.DateFormat.format("yyyy-MM-dd HH:mm",time).toString();
    }

    /**
     * Only the day of the month is compared, so the 15th of any month matches when today is the
     * 15th.
     */
    public static boolean isToday(int days ){
        if (days == getDayTime(System.currentTimeMillis())) {
            return true;
        }
        return false;

    }

    /******************************************
     * 判断两个时间的天数差
     * @param day1
     * @param day2
     * @return day2 - day1 in days
     */
     static public int differentDays(Date day1,Date day2)
     {
         Calendar cal1 = Calendar.getInstance();
         cal1.setTime(day1);
         Calendar cal2 = Calendar.getInstance();
         cal2.setTime(day2);
         int day11 = cal1.get(Calendar.DAY_OF_YEAR);
         int day22 = cal2.get(Calendar.DAY_OF_YEAR);
        int year11 = cal1.get(Calendar.YEAR);
        int year22 = cal2.get(Calendar.YEAR);
         if(year11 != year22){
             int timedistance = 0;
             // Adds the full length of each year from year11 up to, but not including, year22, or
             // subtracts each year from year22 up to year11 when day1 is in the later year. The
             // day-of-year difference then corrects for the position within those years.
             for(int i = year11 ; i < year22 ; i++){
                 // Gregorian rule: a year is a leap year if it is divisible by 4 but not by 100,
                 // or if it is divisible by 400.
                 if(i%4 == 0 && i%100!=0 || i%400==0){  //闰年
                     timedistance += 366;
                 }
                 else              //不是闰年
                 {
                     timedistance += 365;
                 }
             }

             for(int i = year22 ; i < year11 ; i++){
                 if(i%4 == 0 && i%100!=0 || i%400==0){
                     timedistance -= 366;
                 }
                 else
                 {
                     timedistance -= 365;
                 }
             }

             return timedistance + (day22-day11) ;
         }

         else              //同一年
         {
             System.out.println("判断day2 - day1 : "+(day22-day11));
             return day22 - day11;
         }
     }

    /**
     * Returns exactly eight '0' or '1' characters, most significant bit first. For example, -126
     * gives "10000010".
     */
    public static String byteToBit(byte source) {
        StringBuilder sb=new StringBuilder();

        //获取bit7
        byte bit7=(byte) ((source>>7)&0x01);
        sb.append(bit7);
        byte bit6=(byte) ((source>>6)&0x01);
        sb.append(bit6);
        byte bit5=(byte) ((source>>5)&0x01);
        sb.append(bit5);
        byte bit4=(byte) ((source>>4)&0x01);
        sb.append(bit4);
        byte bit3=(byte) ((source>>3)&0x01);
        sb.append(bit3);
        byte bit2=(byte) ((source>>2)&0x01);
        sb.append(bit2);
        byte bit1=(byte) ((source>>1)&0x01);
        sb.append(bit1);
        byte bit0=(byte) ((source>>0)&0x01);
        sb.append(bit0);
        return sb.toString();
    }
    /**
     * Only the low eight bits are used, so 0x1F0 gives "11110000".
     */
    public static String byteToBit(int source) {
        StringBuilder sb=new StringBuilder();

        //获取bit7
        byte bit7=(byte) ((source>>7)&0x01);
        sb.append(bit7);
        byte bit6=(byte) ((source>>6)&0x01);
        sb.append(bit6);
        byte bit5=(byte) ((source>>5)&0x01);
        sb.append(bit5);
        byte bit4=(byte) ((source>>4)&0x01);
        sb.append(bit4);
        byte bit3=(byte) ((source>>3)&0x01);
        sb.append(bit3);
        byte bit2=(byte) ((source>>2)&0x01);
        sb.append(bit2);
        byte bit1=(byte) ((source>>1)&0x01);
        sb.append(bit1);
        byte bit0=(byte) ((source>>0)&0x01);
        sb.append(bit0);
        return sb.toString();
    }
}
