/*
 * Builds the weather frame sent to the device. The constructor loads a saved WeatherData, picks
 * the hourly slot nearest to now and hands it to initDate, which fills the current-day header
 * fields, 24 hourly items and 15 daily forecast items from the raw int arrays. getDataBytes then
 * writes the header and both item lists, in field order, into a little-endian byte array, and
 * equals and hashCode compare instances by that array. When nothing is saved, the lists are filled
 * with all-zero items so the frame keeps its full length.
 */
package com.zaltator.protocol.features.weather;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.text.TextUtils;

import com.zaltator.protocol.ProtocolUtils;
import com.zaltator.protocol.UserDefaults;
import com.zaltator.protocol.data.BaseSportInfo;

import java.nio.Buffer;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Desc:天气信息
 */
public class WeatherInfo extends BaseSportInfo {
    /**
     * Number of daily entries written after the reference day; initDate reads daily[daylySample +
     * 1] through daily[daylySample + 15], so daily needs at least daylySample + 16 rows.
     */
    private static final int FUTURE_WEATHER_NUM = 15; // 未来天气数（天）


    public WeatherInfo(Context context) {
        mContext = context;
        WeatherData param = (WeatherData) UserDefaults.getBean(context, SHP_KEY_NEW_DEVICE_WEATHER);
        if (null != param) {
            // Hours since the start of the hourly series, rounded to the nearest hour: 5400 s
            // after hourly_ts gives 1.5, which rounds to 2. Values outside 0 to 23 return at once,
            // leaving every field at its default and both lists empty.
            int currentIndex = Math.round((System.currentTimeMillis() / 1000 - param.hourly_ts) / (float) 60 / (float) 60);
            if (24 <= currentIndex || 0 > currentIndex) {
                return;
            }

            String cityname = UserDefaults.get(SHP_KEY_LOCATION_CITY, "", context);
            if (null == param.daily || null == param.hourly) {
                return;
            }
            // The boolean result is not checked here; when initDate returns false, the lists it
            // has already replaced stay empty.
            initDate(param, cityname, currentIndex);
        } else {
            // With no saved data, zero-filled items keep the frame at 24 hourly and 15 daily
            // entries, the same counts initDate produces.
            for (int i = 0; i < 24; i++) {
                hourlyWeatherItems.add(new HourlyWeatherItem());
            }
            for (int i = 0; i < 15; i++) {
                weatherItems.add(new WeatherItem());
            }
        }

    }

    /**
     * Keys for values in UserDefaults; of these, only SHP_KEY_NEW_DEVICE_WEATHER and
     * SHP_KEY_LOCATION_CITY are read in this class.
     */
    public static final String SHP_KEY_DEVICE_WEATHER = "SHP_KEY_DEVICE_WEATHER",
            SHP_KEY_NEW_DEVICE_WEATHER = "SHP_KEY_NEW_DEVICE_WEATHER",
            SHP_KEY_LOCATION_LATITUDE = "SHP_KEY_LOCATION_LATITUDE",
            SHP_KEY_LOCATION_LONGITUDE = "SHP_KEY_LOCATION_LONGITUDE",
            SHP_KEY_LOCATION_CITY = "SHP_KEY_LOCATION_CITY";
    /**
     * Header fields, written by getDataBytes in exactly this declaration order; year and
     * air_pressure take two bytes, every other field one, and city_name is always written whole.
     */
    public short year;    //当前年
    public byte month;
    public byte day;
    public byte week;
    public byte city_name_len;
    /**
     * Fixed 18-byte slot; city_name_len tells how many leading bytes hold the name, and the rest
     * stay zero.
     */
    public byte[] city_name = new byte[18];//缓存城市
    public byte weathertype;
    public byte currtemp;
    public byte maxtemp;
    public byte mintemp;
    public byte humidity;
    public byte wind_direction;
    public byte wind_speed;
    public byte sunuv;
    public short air_pressure;
    public byte sunrisehour;
    public byte sunriseminute;
    /**
     * moonhour and moonminute hold the sunset time set by sunset or sunset1.
     */
    public byte moonhour;
    public byte moonminute;
    /**
     * Hour of day of hourly_ts, set by startReset.
     */
    public byte starthour;
    /**
     * Not assigned anywhere in this class, so it is written as zero unless a caller sets it.
     */
    public byte tbd;

    /**
     * One hourly record of 8 bytes: six single bytes plus the two-byte air pressure.
     * parseWithBuffer and getBytes use the same field order, and the byte order is whatever the
     * buffer is set to.
     */
    public class HourlyWeatherItem {
        //天气类型
        byte weathertype;
        //当前温度
        byte temp;
        //当前湿度
        byte humidity;
        //紫外线
        byte uv;
        //气压
        short air_pressure;
        //风速
        byte windspeed;
        //风向
        byte winddirect;

        public void parseWithBuffer(ByteBuffer buffer) {
            weathertype = buffer.get();
            temp = buffer.get();
            humidity = buffer.get();
            uv = buffer.get();
            air_pressure = buffer.getShort();
            windspeed = buffer.get();
            winddirect = buffer.get();
        }

        public void getBytes(ByteBuffer buffer) {
            buffer.put(weathertype);
            buffer.put(temp);
            buffer.put(humidity);
            buffer.put(uv);
            buffer.putShort(air_pressure);
            buffer.put(windspeed);
            buffer.put(winddirect);
        }
    }

    public ArrayList<HourlyWeatherItem> hourlyWeatherItems = new ArrayList<HourlyWeatherItem>();

    /**
     * One daily forecast record of 4 bytes, read and written in the same order: max, min, weather
     * type, humidity.
     */
    public class WeatherItem {
        byte max15temp;
        byte min15temp;
        byte weather15type;
        byte humidity15;


        public void parseWithBuffer(ByteBuffer buffer) {
            max15temp = buffer.get();
            min15temp = buffer.get();
            weather15type = buffer.get();
            humidity15 = buffer.get();

        }

        public void getBytes(ByteBuffer buffer) {
            buffer.put(max15temp);
            buffer.put(min15temp);
            buffer.put(weather15type);
            buffer.put(humidity15);
        }
    }


    public ArrayList<WeatherItem> weatherItems = new ArrayList<WeatherItem>();


    /**
     * Uses the default time zone; month is Calendar's 0-based month plus one, and week is
     * DAY_OF_WEEK minus one, so Sunday gives 0 and Saturday 6.
     */
    public void reset(long todayTime) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(todayTime);
        int year = cal.get(cal.YEAR);
        this.year = (short) year;
        month = (byte) (cal.get(cal.MONTH) + 1);
        this.day = (byte) cal.get(cal.DAY_OF_MONTH);
        this.week = (byte) (cal.get(cal.DAY_OF_WEEK) - 1);
    }

    private void startReset(long todayTime) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(todayTime);
        starthour = (byte) cal.get(cal.HOUR_OF_DAY);
    }

    /**
     * Takes an epoch-millisecond time and keeps only its local hour and minute.
     */
    public void sunrise(long todayTime) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(todayTime);
        sunrisehour = (byte) cal.get(cal.HOUR_OF_DAY);
        sunriseminute = (byte) cal.get(cal.MINUTE);
    }

    public void sunrise1(int time) {//time为当天分钟数,sunrise1(300)取值5:00
        // No range check is made: 1500 would give hour 25, and the byte cast keeps it.
        int hour = time / 60;
        int min = time % 60;
        sunrisehour = (byte) hour;
        sunriseminute = (byte) min;
    }

    public void sunset(long todayTime) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(todayTime);
        moonhour = (byte) cal.get(cal.HOUR_OF_DAY);
        moonminute = (byte) cal.get(cal.MINUTE);
    }

    public void sunset1(int time) {//sunset1(1000)取值16:40
        int hour = time / 60;//16
        int min = time % 60;//40
        moonhour = (byte) hour;
        moonminute = (byte) min;
    }

    String predictedData;
    private Context mContext;

    /**
     * currentHour picks the hourly row for the header, and the daily row is chosen by whole days
     * since daily_ts. Both lists are rebuilt from scratch. Returns false, with the lists left
     * empty, when currentHour is past the hourly data or the day offset is not 0 or 1.
     */
    public boolean initDate(WeatherData param, String cityname, int currentHour) {
        weatherItems = new ArrayList<WeatherItem>();
        hourlyWeatherItems = new ArrayList<HourlyWeatherItem>();
        long time = System.currentTimeMillis();
        // Date and start hour follow hourly_ts, not the current time, so they name the start of
        // the hourly series.
        reset(param.hourly_ts * 1000L);// 设置天气参考的日期
        startReset(param.hourly_ts * 1000L);
        setWeatherCityString(cityname);
        int hourlyWeatherLength = param.hourly.length;
        if (currentHour >= hourlyWeatherLength)
            return false;

        // Hourly row layout as read here: [0] weather id, [1] temperature, [2] air pressure, [3]
        // humidity, [4] UV, [5] wind speed, [6] wind degrees.
        int[] hourlyWeather = param.hourly[currentHour];
        this.weathertype = (byte) BHWeatherHelper.convertWeatherId(hourlyWeather[0]);
        // Whole days since daily_ts, by integer division that truncates toward zero: 30 hours
        // later gives 1, and 10 hours before daily_ts also gives 0.
        int daylySample = (int) ((time - param.daily_ts * 1000L) / (60 * 60 * 24 * 1000));

        if (daylySample <= 1 && daylySample >= 0) {
            // Daily row layout: [0] max, [1] min, [2] weather id, [3] humidity, [4] sunrise and
            // [5] sunset in minutes of the day; the header uses [0], [1], [4] and [5].
            int[] dailyWeather = param.daily[daylySample];
            int currentTemp = hourlyWeather[1];
            //当前温度
            if (currentTemp < -50 || currentTemp > 50)//异常值处理
            {
                currentTemp = 100;
            }

            this.currtemp = (byte) (currentTemp);
            int maxtmpr = dailyWeather[0];//当前最高温度
            if (maxtmpr < -50 || maxtmpr > 50)//异常值处理
            {
                maxtmpr = 50;
            }
            // The day's max is raised to the current temperature when that is higher: a max of 20
            // and a current of 23 give 23. A current value replaced by 100 also wins here.
            this.maxtemp = (byte) (maxtmpr < currentTemp ? currentTemp : maxtmpr);
            //当前最低温度
            int mintmpr = dailyWeather[1];//当前最低温度
            if (mintmpr < -50 || mintmpr > 50) {
                mintmpr = -50;
            }
            // Likewise the min is lowered to the current temperature, so the header always keeps
            // mintemp <= currtemp <= maxtemp.
            this.mintemp = (byte) (mintmpr <= currentTemp ? mintmpr : currentTemp);
            //当前湿度
            this.humidity = (byte) hourlyWeather[3];
            //风向
            this.wind_direction = (byte) BHWeatherHelper.convertWeatherDeg(hourlyWeather[6]);
            //风力
            this.wind_speed = (byte) hourlyWeather[5];
            //紫外线
            this.sunuv = (byte) hourlyWeather[4];
            //气压
            this.air_pressure = (short) hourlyWeather[2];
            //日出时间
            this.sunrise1(dailyWeather[4]);
            //日落时间
            this.sunset1(dailyWeather[5]);

            // Reset before the loop below appends one text line per forecast day; this text is not
            // part of the byte frame.
            predictedData = "";
            // Always reads hourly entries 0 to 23 whatever currentHour is, so hourly needs at
            // least 24 entries.
            for (int i = 0; i < 24; i++) {
                int[] weather = param.hourly[i];
                HourlyWeatherItem item = new HourlyWeatherItem();
                item.weathertype = (byte) BHWeatherHelper.convertWeatherId(weather[0]);
                int temp = weather[1];

                if (temp < -50 || temp > 50)//温度异常值校验
                {
                    temp = 100;
                }
                item.temp = (byte) (temp);
                item.humidity = (byte) weather[3];
                item.uv = (byte) weather[4];
                item.air_pressure = (short) weather[2];
                item.windspeed = (byte) weather[5];
                item.winddirect = (byte) BHWeatherHelper.convertWeatherDeg(weather[6]);
                hourlyWeatherItems.add(item);
            }

            // Starts the day after daylySample, so the forecast does not repeat the header's day:
            // with daylySample 1, rows 2 to 16 are read.
            for (int j = daylySample + 1; j < daylySample + FUTURE_WEATHER_NUM + 1; j++) {
                WeatherItem item = new WeatherItem();
                int[] weather = param.daily[j];
                int maxTemp15 = weather[0];//未来15天天气最高温度
                // Out-of-range forecast temperatures are pinned to the nearer end of the range,
                // max to 50 and min to -50, unlike hourly temperatures, which become 100.
                if (maxTemp15 < -50 || maxTemp15 > 50) {
                    maxTemp15 = 50;
                }
                item.max15temp = (byte) (maxTemp15);
                int minTemp15 = weather[1];//未来15天天气最低温度
                if (minTemp15 < -50 || minTemp15 > 50) {
                    minTemp15 = -50;
                }
                item.min15temp = (byte) (minTemp15);
                item.weather15type = (byte) BHWeatherHelper.convertWeatherId(weather[2]);
                item.humidity15 = (byte) weather[3];
                predictedData += "\r\n第" + j + "天预测数据[高温：" + maxTemp15 + ",低温：" + minTemp15 + ",天气ID：" + weather[2] + ",湿度：" + weather[3] + "]";
                weatherItems.add(item);
            }

        } else {
            return false;
        }
        return true;
    }

    /**
     * Stores the city as bytes in the platform default charset, cut to 18 bytes counted in bytes,
     * not characters; an empty or null city gives length 0 and an all-zero slot.
     */
    private void setWeatherCityString(String city) {
        // Clears first so that a shorter name leaves no bytes behind from an earlier one.
        clearContents();
        if (TextUtils.isEmpty(city)) {
            this.city_name_len = 0;
            return;
        }

        byte[] buf = city.getBytes();
        byte length = (byte) Math.min(buf.length, this.city_name.length);
        this.city_name_len = length;
        System.arraycopy(buf, 0, this.city_name, 0, length);
    }

    private void clearContents() {
        java.util.Arrays.fill(this.city_name, (byte) 0);
    }

    @Override
    public boolean equals(Object o) {
        // Two instances are equal when they serialize to the same frame; mContext and
        // predictedData play no part.
        if (this == o)
            return true;

        if (!(o instanceof WeatherInfo))
            return false;

        return ProtocolUtils.equals(getDataBytes(), ((WeatherInfo) o).getDataBytes());
    }

    @Override
    public int hashCode() {
        // Built from the same bytes as equals, so equal instances share a hash.
        return Arrays.hashCode(getDataBytes());
    }


    /**
     * Returns the locality of the first Geocoder match, or an empty string when the lookup throws
     * or finds nothing.
     */
    private String getAddress(double latitude, double longitude) {
        Geocoder geocoder;
        List<Address> addresses = null;
        geocoder = new Geocoder(mContext, Locale.getDefault());
        try {
            addresses = geocoder.getFromLocation(latitude, longitude, 1); // 解析经纬度
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (addresses != null && addresses.size() > 0) {
            // 得到城市名称
            return addresses.get(0).getLocality();
        }
        return "";

    }

    //发送协议 天气信息专用
    public byte[] getDataBytes() {

        // A full frame is 40 header bytes, 24 hourly items of 8 and 15 daily items of 4, which
        // comes to 292 bytes, within the 512 allocated. Little-endian order applies to year and to
        // every air pressure value.
        ByteBuffer buffer = ByteBuffer.allocate(512);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.putShort(this.year);
        buffer.put(this.month);
        buffer.put(this.day);
        buffer.put(this.week);
        buffer.put(city_name_len);
        buffer.put(this.city_name);
        buffer.put(this.weathertype);
        buffer.put(this.currtemp);
        buffer.put(this.maxtemp);
        buffer.put(this.mintemp);
        buffer.put(this.humidity);
        buffer.put(this.wind_direction);
        buffer.put(this.wind_speed);
        buffer.put(this.sunuv);
        buffer.putShort(this.air_pressure);
        buffer.put(this.sunrisehour);
        buffer.put(this.sunriseminute);
        buffer.put(this.moonhour);
        buffer.put(this.moonminute);
        buffer.put(this.starthour);
        buffer.put(this.tbd);
        try {
            int len = hourlyWeatherItems.size();
            for (int i = 0; i < len; i++) {
                hourlyWeatherItems.get(i).getBytes(buffer);
            }

            int len1 = weatherItems.size();
            for (int i = 0; i < len1; i++) {
                weatherItems.get(i).getBytes(buffer);
            }
        } catch (BufferOverflowException e) {
            e.printStackTrace();
        }
        ((Buffer) buffer).flip();
        // After flip, the limit equals the bytes written, so the array holds exactly the frame and
        // not the 512-byte capacity.
        byte[] array = new byte[buffer.limit()];
        buffer.get(array);
        ((Buffer) buffer).clear();
        return array;
    }

    /**
     * Wraps value without copying and sets the same little-endian order that getDataBytes uses.
     */
    ByteBuffer createByteBuffer(byte[] value) {
        ByteBuffer buffer = ByteBuffer.wrap(value);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        return buffer;
    }
}
