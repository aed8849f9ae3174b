/*
 * Shared helpers for the statistics module. They keep one private SharedPreferences store, check
 * by day of year whether an upload or a config refresh is due, check for wifi, and make an
 * encrypted HTTP POST. parseServerConfig writes the keys the receivers later read: "day",
 * "mainSwitch", "timeQuantum", "businessNumSet" and each business's "uprate" interval. isNewDay
 * and isIntervalElapsed compare today's day of year with days stored earlier, so they mean
 * something only once those keys have been written. postRequest encrypts the body with DesCipher
 * and decrypts, and if flagged gunzips, the reply; on failure it returns an empty string.
 */
package com.tallalix.statisticaldata.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

import com.tallalix.moodlockscreen.utils.DesCipher;

import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class StatisticsNet {
    /**
     * The same key bytes are passed to DesCipher both to encrypt the request and to decrypt the
     * reply.
     */
    private static String secretKey = "x_s0_s22";

    /**
     * While this is false, log() returns before writing anything. isWifiConnected calls Log.e
     * directly, so this flag does not affect it.
     */
    private static boolean DEBUG =false;

    public static int retryCount = 0;
    /**
     * Name of the single preferences file that every getter and setter here reads and writes.
     */
    public static final String KEY="STATISTICALDATA_NET";
    public static void log(String msg) {
        if (!DEBUG) return;

        Log.i("StatisticalData", msg);
    }

    public static void putPref(Context context, String key, String value) {
        SharedPreferences preference = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preference.edit();
        editor.putString(key, value);
        // commit() writes synchronously before returning, so the next read sees the value. Its
        // boolean result is not checked.
        editor.commit();
    }

    public static String getPref(Context context, String key) {
        SharedPreferences preference = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        // A missing key comes back as an empty string. isNewDay and isIntervalElapsed read that as
        // day or interval 0.
        return preference.getString(key, "");
    }

    public static Set getPrefSet(Context context, String key) {
        SharedPreferences preference = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        // Returns null if the set was never stored, so both receivers check for null before
        // iterating.
        return preference.getStringSet(key, null);
    }

    public static String getPrefDefaultZero(Context context, String key) {
        SharedPreferences preference = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        return preference.getString(key, "0");
    }

    public static boolean isNewDay(Context context) {

        // DAY_OF_YEAR runs from 1 to 366, and any difference from the stored day counts as new.
        // For example, stored "45" on day 45 gives 0 and false. With no stored day, prepend is 0,
        // so the result is true on every day.
        int day = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        String day_prepend = getPref(context, "day");
        int prepend = TextUtils.isEmpty(day_prepend) ? 0 : Integer.parseInt(day_prepend);
        int interval = Math.abs(day - prepend);

        return interval > 0;
    }

    public static boolean isIntervalElapsed(Context context,String key,String hzKey,boolean pre){
        int day = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        String day_prepend = getPref(context, key);
        String day_hz = getPref(context, hzKey);
        // hz is the interval in days and -1 disables the check. An empty value reads as 0, so any
        // day counts as elapsed. pre doubles the interval: with hz 3 and stored day 10, on day 15
        // the gap is 5, which passes with pre false (5>=3) but fails with pre true (needs 6).
        // Non-numeric stored text makes parseInt throw NumberFormatException.
        int hz=TextUtils.isEmpty(day_hz) ? 0 : Integer.parseInt(day_hz);
        if(hz !=-1){
            int prepend = TextUtils.isEmpty(day_prepend) ? 0 : Integer.parseInt(day_prepend);
            if(pre){
                return Math.abs(day - prepend) >= (2*hz);
            }else{
                return Math.abs(day - prepend) >= hz;
            }
        }
        return false;
    }

    // 保存服务器下发的配置，并记录本次请求的日期
    static void parseServerConfig(String result, Context context) {
        // The day is stamped before parsing. A malformed reply or a non-zero result therefore
        // still keeps isNewDay false for the rest of the day.
        putPref(context, "day", String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_YEAR)));
        try {
            // The reply is nested: the outer object's "body" field is a JSON string that has to be
            // parsed a second time.
            String bodyStr = new JSONObject(result).getString("body");
            JSONObject body = new JSONObject(bodyStr);
            // Only result 0 stores anything. Any other result leaves the earlier configuration in
            // place.
            if (body.getInt("result") == 0) {
                String mainSwitch = body.getString("mainSwitch");
                int version = body.getInt("version");
                String bigHz = body.getString("bigHz");
                String timeQuantum = body.getString("timeQuantum");
                putPref(context, "version", "" + version);
                putPref(context, "mainSwitch", mainSwitch);
                putPref(context, "bigHz", bigHz);
                putPref(context, "timeQuantum", timeQuantum);
                String businessCodeList = body.getString("businessCodeList");
                JSONArray businessArr = new JSONArray(businessCodeList);
                int length = businessArr.length();
                Set<String> businessSet = new HashSet<>();
                for (int i = 0; i < length; i++) {
                    JSONObject business = businessArr.getJSONObject(i);
                    String smallHz = business.getString("smallHz");
                    String businessNum = business.getString("businessNum");
                    // Each business number is stored under its own key, and its interval under the
                    // number plus "uprate". That is the hzKey the receivers pass to
                    // isIntervalElapsed.
                    putPref(context, businessNum, businessNum);
                    putPref(context, businessNum + "uprate", smallHz);
                    businessSet.add(businessNum);
                }
                SharedPreferences preference = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preference.edit();
                // The old set is removed and committed, then the new set is put in a separate
                // commit. The stored set then lists only this reply's businesses, while
                // per-business keys from earlier replies stay in the file.
                editor.remove("businessNumSet");
                editor.commit();
                SharedPreferences.Editor setEditor = preference.edit();
                setEditor.putStringSet("businessNumSet", businessSet);
                setEditor.commit();
            }
        } catch (JSONException e) {
            // A failure part way through keeps whatever was already put. For example, a missing
            // "businessCodeList" saves version, mainSwitch, bigHz and timeQuantum but leaves the
            // old business set.
            e.printStackTrace();
        }
    }

    public static boolean isWifiConnected(Context context) {
        // Stays -1 when nothing is connected. The loop keeps the type of the last entry that is
        // both connected and available, and only TYPE_WIFI returns true.
        int networkType = -1;
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            Log.e("StatisticalData","getAvailableNetworkType(): connectivity manager is null");
        } else {
            NetworkInfo[] infos = connectivity.getAllNetworkInfo();
            if (infos == null) {
                Log.e("StatisticalData","getAvailableNetworkType(): network infos is null");
            } else {
                int length = infos.length;
                for (int i = 0; i < length; i++) {
                    if (infos[i].isConnected() && infos[i].isAvailable()) {
                        networkType = infos[i].getType();
                    }
                }
            }
        }
        Log.e("StatisticalData","getAvailableNetworkType(): network type is " + networkType);
        return networkType == ConnectivityManager.TYPE_WIFI;
    }

    public static String postRequest(String url, String content) throws IOException {
        byte[] bytes;
        HttpURLConnection con = null;
        ByteArrayBuffer lastBuffer = null;
        BufferedInputStream is = null;
        String resultStr = "";
        try {
            // The content is encoded as UTF-8 before encryption, and Content-Length below is the
            // length of the encrypted bytes.
            bytes = DesCipher.encrypt(content.getBytes("utf-8"), secretKey.getBytes());
            URL requestUrl = new URL(url);

            con = (HttpURLConnection) requestUrl.openConnection();
            con.setDoOutput(true);
            con.setDoInput(true);
            // Waits 10 seconds to connect and 20 seconds for data.
            con.setConnectTimeout(10000);
            con.setReadTimeout(20000);
            con.setRequestMethod("POST");
            con.setInstanceFollowRedirects(true);
            con.setRequestProperty("contentType", "utf-8");
            con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            con.setRequestProperty("Content-Length", bytes.length + "");

            DataOutputStream out = new DataOutputStream(con.getOutputStream());
            out.write(bytes);
            out.flush();
            out.close();

            is = new BufferedInputStream(con.getInputStream());
            lastBuffer = new ByteArrayBuffer(1024);
            boolean isPress = false;
            // Boolean.valueOf is true only for "true" in any case. A missing header gives false,
            // and the reply is then only decrypted.
            String pressFlag = con.getHeaderField("isPress");
            isPress = Boolean.valueOf(pressFlag);
            int rByte = 0;
            byte[] retData;
            // Reads one byte at a time through the buffered stream into a ByteArrayBuffer that
            // starts at 1024 bytes and grows as needed.
            while ((rByte = is.read()) != -1) {
                lastBuffer.append(rByte);
            }

            if (lastBuffer.length() > 0) {
                if (isPress) {
                    // Compressed replies are decrypted first and gunzipped second, so the
                    // ciphertext wraps the gzip data.
                    retData = DesCipher.decrypt(lastBuffer.toByteArray(), secretKey.getBytes());
                    retData = GzipUtil.gunzip(retData);
                    // new String without a charset decodes with the platform default.
                    resultStr = new String(retData);
                } else {
                    retData = DesCipher.decrypt(lastBuffer.toByteArray(), secretKey.getBytes());
                    resultStr = new String(retData);
                }
            }
        } catch (Exception e) {
            // Any failure here, such as an error status surfacing from getInputStream or a failed
            // decrypt, is only printed and leaves resultStr "". Only is.close() in the finally
            // block can throw to the caller.
            e.printStackTrace();
        } finally {
            if (con != null) {
                con.disconnect();
            }

            if (is != null) {
                is.close();
            }

            if (lastBuffer != null) {
                lastBuffer.clear();
            }
        }
        // An empty or failed reply returns "", never null.
        resultStr = resultStr.trim();
        return resultStr;
    }
}
