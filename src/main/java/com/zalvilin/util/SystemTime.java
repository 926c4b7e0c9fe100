/*
 * Keeps a clock aligned with a time server. getTimeDiff fetches the server's Date header once and
 * stores its offset from the boot-based elapsed clock in a shared static field. currentTimeMillis
 * and getCurrentDate then derive server-aligned time from that offset, and fall back to the device
 * wall clock while it is unset (-1).
 */
package com.zalvilin.util;

import android.os.SystemClock;
import android.util.Log;

import com.zalvilin.constant.UrlFactory;

import java.net.URL;
import java.net.URLConnection;
import java.util.Date;

/**
 * 按时间服务器校准的当前时间, 无法连上时间服务器时使用系统时间.
 */
public class SystemTime {
    /**
     * Shared offset between elapsedRealtime and server time; -1 means no sync yet, and each failed
     * or rejected sync resets it to -1.
     */
    public static long time_diff = -1;

    /**
     * 获取当前时间, 未取得时间差时返回系统时间
     */
    public static long currentTimeMillis() {
        if (time_diff == -1) {
            return System.currentTimeMillis();
        } else {
            // Uses the boot clock rather than the wall clock, so changing the device time does not
            // shift the result.
            return SystemClock.elapsedRealtime() - time_diff;
        }
    }

    /**
     * 获取当前时间
     */
    public static Date getCurrentDate() {
        return DateFormat.longToDate(SystemTime.currentTimeMillis(),
                "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * 获取时间差值
     */
    public static void getTimeDiff() {
        Log.d("time", " getTimeDiff ");
        try {
            // Only the first successful sync reaches the network; later calls return at once.
            if (time_diff != -1) {
                return;
            }
            Log.d("time", "timeserver:" + UrlFactory.TIME_SERVER);
            URL url = new URL(UrlFactory.TIME_SERVER);
            URLConnection uc = url.openConnection();
            uc.connect();
            // getDate gives 0 when the response has no Date header, and the cutoff check below
            // rejects that.
            long serverTime = uc.getDate();
            if (serverTime < DateFormat.stringToLong("2014-04-01 00:00:00",
                    "yyyy-MM-dd HH:mm:ss")) {
                time_diff = -1;
            } else {
                // Elapsed time since boot, deep sleep included, minus server time, so later reads
                // add the time passed to the server time: 5000 with server 1,400,000,000,000
                // gives -1,399,999,995,000, and 8000 then reads 1,400,000,003,000.
                time_diff = SystemClock.elapsedRealtime() - serverTime;
            }
            Log.d("time", " uc.getDate() = " + serverTime + ",currentDate = "
                    + DateFormat.longToString(serverTime, "yyyy-MM-dd HH:mm:ss"));
            Log.d("time", " SystemClock.uptimeMillis() = "
                    + SystemClock.uptimeMillis());
        } catch (Exception e) {
            // Any network or parse failure leaves the wall-clock fallback in effect.
            time_diff = -1;
            e.printStackTrace();
            Log.d("time", " timeserver Exception " + e);
        }
        Log.d("time", " time_diff = " + time_diff);
    }
}
