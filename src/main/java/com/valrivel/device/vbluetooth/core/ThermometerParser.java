/*
 * Turns one Temperature Measurement packet into a ParseData holding degrees Celsius and a
 * formatted time, or null when the packet cannot be used.
 */
package com.valrivel.device.vbluetooth.core;

import com.valrivel.device.vbluetooth.bean.ParseData;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 体温计的一条测量(蓝牙标准 Health Thermometer 的 Temperature Measurement 特征值)：
 * 标志 1 字节(bit0 华氏度，bit1 带时间，bit2 带测温部位)；体温 4 字节 IEEE-11073 FLOAT
 * (低 3 字节有符号尾数，小端；最高字节有符号 10 的指数)；带时间时再 7 字节：年(2 字节小端)、月、日、时、分、秒。
 */
public class ThermometerParser {

    /** 结果时间的格式 */
    public static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * 解析成摄氏度(保留读数的精度)和时间；不带时间的用收到的时刻。数据不完整或是“无效值”(NaN、无穷)时返回 null。
     * 卡 ID 和设备由调用方填。
     */
    public static ParseData parse(byte[] value) {
        // Five bytes is the minimum: one flag byte plus the four-byte FLOAT.
        if (value == null || value.length < 5) {
            return null;
        }
        int flags = value[0];
        // Bytes 1 and 2 are masked but byte 3 is not, so its sign extends and the 24-bit mantissa
        // comes out signed; for example, FE FF FF gives -2.
        int mantissa = (value[1] & 0xff) | (value[2] & 0xff) << 8 | value[3] << 16;
        // The exponent byte is also signed, so 0xFE gives -2.
        int exponent = value[4];
        // 0x7FFFFF NaN，0x800000 NRes，0x7FFFFE/0x800002 正负无穷，0x800001 保留
        if (mantissa >= 0x7FFFFE || mantissa <= -0x7FFFFE) {
            return null;
        }
        // For example, mantissa 3694 with exponent -2 gives 3694 / 100 = 36.94.
        double temperature = exponent < 0 ? mantissa / Math.pow(10, -exponent) : mantissa * Math.pow(10, exponent);
        if ((flags & 0x01) != 0) {
            // Fahrenheit is converted to Celsius: 98.6 becomes (98.6 - 32) * 5 / 9 = 37.0.
            temperature = (temperature - 32) * 5 / 9;
        }
        Calendar time = Calendar.getInstance();
        if ((flags & 0x02) != 0) {
            // Once the time flag is set, 1 + 4 + 7 = 12 bytes are needed.
            if (value.length < 12) {
                return null;
            }
            // clear() drops the current time, including milliseconds, so only the packet fields
            // count. The month byte is 1-based and Calendar months are 0-based, hence the - 1.
            time.clear();
            time.set((value[5] & 0xff) | (value[6] & 0xff) << 8, (value[7] & 0xff) - 1, value[8] & 0xff,
                    value[9] & 0xff, value[10] & 0xff, value[11] & 0xff);
        }
        ParseData data = new ParseData();
        data.setTemperature((float) temperature);
        // A new SimpleDateFormat is made per call because that class is not thread-safe and parse
        // runs on GATT callback threads.
        data.setTime(new SimpleDateFormat(TIME_FORMAT, Locale.CHINA).format(time.getTime()));
        return data;
    }
}
