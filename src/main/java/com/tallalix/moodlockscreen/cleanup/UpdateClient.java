/*
 * Talks to two HTTP endpoints for the lock-screen magazine: a content server for subscription
 * types, magazine lists and id lookups, and an update server for the app's own new version. Every
 * request is a JSON object whose "head" is a string and whose "body" is serialized JSON text; the
 * whole thing is encrypted and posted, and the reply is decrypted, optionally gunzipped, and
 * returned as text. The request methods return raw reply strings, which the matching parse methods
 * turn into SubscribeItem or AppUpdateInfo lists, an update flag or an UpdateInfo.
 * clearDownloadCache separately drops recorded downloads, cancels them and empties the cache
 * folder.
 */
package com.tallalix.moodlockscreen.cleanup;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.tallalix.download.DownloadManager;
import com.tallalix.moodlockscreen.data.MagazineContract;
import com.tallalix.moodlockscreen.data.MagazineQuery;
import com.tallalix.moodlockscreen.settings.SubscribeItem;
import com.tallalix.moodlockscreen.update.AppInfoUtil;
import com.tallalix.moodlockscreen.update.AppUpdateInfo;
import com.tallalix.moodlockscreen.update.UpdateInfo;
import com.tallalix.moodlockscreen.utils.AppUtil;
import com.tallalix.moodlockscreen.utils.DesCipher;
import com.tallalix.moodlockscreen.utils.DesPaddedCipher;
import com.tallalix.moodlockscreen.utils.MagazineUtils;
import com.tallalix.moodlockscreen.utils.PacketHeader;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static and builds its own connection and JSON objects, so nothing carries over
 * from one call to the next.
 */
public final class UpdateClient {

    /**
     * Sends idStr unchanged under "ids" with message code 103010 and returns the decrypted reply
     * text, or null when posting fails or the reply is empty; its 3000 ms timeout is the shortest
     * of the content requests.
     */
    public static String queryByIds(String idStr) {

        String resultStr = null;
        try {
            JSONObject jsonBody = new JSONObject();
            jsonBody.put("ids", idStr);

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("head", buildHead(103010));
            // The body goes in as a JSON string rather than a nested object, so it arrives escaped
            // inside the outer object; every request in this class uses that shape.
            jsonObject.put("body", jsonBody.toString());

            // The moodlockscreen.server system property overrides the built-in content-server
            // address when set.
            resultStr = postRequestWithTimeout(System.getProperty("moodlockscreen.server", "http://203.0.113.10:2600"),
                    jsonObject.toString(), 3000);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return resultStr;
    }

    /**
     * Used only by checkUpdate. It encrypts with DesPaddedCipher, uses fixed 10 s connect and 20 s
     * read timeouts, and, unlike postRequestWithTimeout, rethrows IOException so the caller can
     * tell a network failure from an empty reply. Other exceptions are printed and give "", and
     * the result is always trimmed text, never null.
     */
    private static String postRequest(String address, String contentString) throws IOException {

        String resultString = "";
        ByteArrayBuffer bai = null;
        BufferedInputStream bis = null;
        HttpURLConnection httpConn = null;
        try {
            URL url = new URL(address);
            byte[] bytes = contentString.getBytes("utf-8");
            // The same cipher class and key decrypt the reply further down, so the request and the
            // reply use one scheme.
            bytes = DesPaddedCipher.encrypt(bytes, "CHANGEME".getBytes());

            httpConn = (HttpURLConnection) url.openConnection();
            httpConn.setDoOutput(true);
            httpConn.setDoInput(true);
            httpConn.setConnectTimeout(10000);
            httpConn.setReadTimeout(20000);
            httpConn.setRequestMethod("POST");
            httpConn.setInstanceFollowRedirects(true);
            httpConn.setRequestProperty("contentType", "utf-8");
            httpConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // Content-Length is the encrypted byte count, because only the ciphertext is written.
            httpConn.setRequestProperty("Content-Length", bytes.length + "");

            DataOutputStream dos = new DataOutputStream(
                    httpConn.getOutputStream());

            dos.write(bytes);
            dos.flush();
            // Closing the output stream ends the request body; the response is read only after
            // that.
            dos.close();

            bis = new BufferedInputStream(httpConn.getInputStream());
            bai = new ByteArrayBuffer(1024);

            int current;
            // Reads one byte per call until end of stream; BufferedInputStream serves these from
            // its internal buffer, and ByteArrayBuffer grows past its initial 1024 bytes as
            // needed.
            while ((current = bis.read()) != -1) {
                bai.append((byte) current);
            }
            // Boolean.valueOf gives false for a missing header (null) or any text other than
            // "true" in any case, so such replies are treated as uncompressed.
            boolean isPress = Boolean.valueOf(httpConn.getHeaderField("isPress"));

            if (bai.length() > 0) {
                byte[] decode;
                // Here a compressed reply is gunzipped first and then decrypted, the reverse of
                // the order in postRequestWithTimeout.
                if (isPress) {
                    byte[] unzip = MagazineUtils.gunzip(bai.toByteArray());
                    decode = DesPaddedCipher.decrypt(unzip, "CHANGEME".getBytes());
                    resultString = new String(decode);
                } else {
                    decode = DesPaddedCipher.decrypt(bai.toByteArray(), "CHANGEME".getBytes());
                    resultString = new String(decode);
                }
            }
        } catch (IOException e) {
            // Rethrown so checkUpdate can return 2; the finally block still disconnects and closes
            // first.
            throw e;
        } catch (Exception e) {
            // Cipher or gzip failures end up here and leave resultString as "", so the caller sees
            // an empty reply.
            e.printStackTrace();
        } finally {
            if (httpConn != null) {
                httpConn.disconnect();
            }
            if (bis != null) {
                bis.close();
            }
            if (bai != null) {
                bai.clear();
            }
        }
        // resultString starts as "" and is only ever replaced by a new String, so trim never meets
        // null.
        return resultString.trim();
    }

    /**
     * Shared by every content-server request. It uses DesCipher and applies the caller's timeout
     * to both connecting and reading. Exceptions in the try block, IOException included, are
     * printed and swallowed, so a failure and an empty reply both return null; otherwise the
     * trimmed text is returned.
     */
    private static String postRequestWithTimeout(String address, String contentString, int timeout)
            throws IOException {

        String resultString = null;
        ByteArrayBuffer bai = null;
        BufferedInputStream bis = null;
        HttpURLConnection httpConn = null;
        try {
            byte[] bytes = contentString.getBytes("utf-8");
            // The content server is sent DesCipher output, while the update-server path in
            // postRequest uses DesPaddedCipher.
            bytes = DesCipher.encrypt(bytes, "CHANGEME".getBytes());

            URL url = new URL(address);
            httpConn = (HttpURLConnection) url.openConnection();
            httpConn.setDoOutput(true);
            httpConn.setDoInput(true);
            // The limit applies per phase, not in total: with timeout 3000 the connect may take up
            // to 3 s, and each blocking read may wait up to 3 s again.
            httpConn.setConnectTimeout(timeout);
            httpConn.setReadTimeout(timeout);
            httpConn.setRequestMethod("POST");
            httpConn.setInstanceFollowRedirects(true);
            httpConn.setRequestProperty("contentType", "utf-8");
            httpConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            httpConn.setRequestProperty("Content-Length", bytes.length + "");

            DataOutputStream dos = new DataOutputStream(
                    httpConn.getOutputStream());

            dos.write(bytes);
            dos.flush();
            dos.close();

            bis = new BufferedInputStream(httpConn.getInputStream());
            bai = new ByteArrayBuffer(1024);

            int current;
            while ((current = bis.read()) != -1) {
                bai.append((byte) current);
            }
            boolean isPress = Boolean.valueOf(httpConn.getHeaderField("isPress"));

            if (bai.length() > 0) {
                // Here the reply is decrypted first and then gunzipped.
                if (isPress) {
                    byte[] decode = DesCipher.decrypt(bai.toByteArray(), "CHANGEME".getBytes());
                    decode = MagazineUtils.gunzip(decode);
                    resultString = new String(decode);
                } else {
                    byte[] decode = DesCipher.decrypt(bai.toByteArray(), "CHANGEME".getBytes());
                    resultString = new String(decode);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (httpConn != null) {
                httpConn.disconnect();
            }
            if (bis != null) {
                bis.close();
            }
            if (bai != null) {
                bai.clear();
            }
        }
        // null remains when nothing was read or any step failed.
        return resultString == null ? null : resultString.trim();
    }

    /**
     * Asks the content server (code 103009) whether newer content exists for the subscribed types.
     * It returns true only when the reply body holds a result other than -1 and update equal to 1.
     * It sends nothing and returns false when there is no subscription or the only entry is of
     * type 1.
     */
    public static boolean checkSubscribeUpdate(Context context) {

        boolean update = false;

        // The lines below expect a comma-separated list whose first entry starts with a number
        // followed by an underscore.
        String currentSubscribe = MagazineQuery.getSubscribeVersions(context);
        Log.i("UpdateClient", "check update, current subscribe:" + currentSubscribe);
        if (!currentSubscribe.equals("")) {

            String[] typeList = currentSubscribe.split(",");
            // For "1_5,3_2", typeList[0] is "1_5" and start is 1. A first entry without "_" makes
            // substring(0, -1) throw outside the try block, so the exception reaches the caller.
            int start = Integer.parseInt(typeList[0].substring(0, typeList[0].indexOf("_")));
            // An entry of type 1 leads the list and is not sent with the request
            if (start == 1) {
                if (typeList.length <= 1) {
                    return false;
                } else {
                    // "1_5,3_2" becomes "3_2"; for "1_5" alone the method already returned false
                    // above.
                    int index = currentSubscribe.indexOf(",");
                    currentSubscribe = currentSubscribe.substring(index + 1);
                }
            }

            int[] sizes = AppUtil.getScreenSize(context);

            JSONObject jsonBody = new JSONObject();
            try {
                jsonBody.put("mf", "brandco");
                jsonBody.put("typeVerInfo", TextUtils.isEmpty(currentSubscribe) ? "00" : currentSubscribe);
                // sizes[1] comes before sizes[0], so {1080, 1920} is sent as "1920x1080"; every
                // request here uses the same order.
                jsonBody.put("lcd", sizes[1] + "x" + sizes[0]);
                // This gives, for example, "en_US", or "en_" when the locale has no country.
                jsonBody.put("language", Locale.getDefault().getLanguage() + "_"
                        + Locale.getDefault().getCountry());

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("head", buildHead(103009));
                jsonObject.put("body", jsonBody.toString());

                // Uses a 6000 ms timeout; a null reply from a failed post is turned into false by
                // parseUpdateFlag.
                String resultStr = postRequestWithTimeout(System.getProperty("moodlockscreen.server", "http://203.0.113.10:2600"),
                        jsonObject.toString(), 6000);

                update = parseUpdateFlag(resultStr);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return update;
    }

    /**
     * Sends only the screen size and locale with code 103006 and a 15 s timeout, and returns the
     * raw reply for parseTypeList, or null on failure.
     */
    public static String requestSubscribeInfo(Context context) {

        String resultString = null;

        int[] sizes = AppUtil.getScreenSize(context);

        try {
            JSONObject jsonBody = new JSONObject();
            jsonBody.put("lcd", sizes[1] + "x" + sizes[0]);
            jsonBody.put("language", Locale.getDefault().getLanguage() + "_"
                    + Locale.getDefault().getCountry());

            JSONObject jsonObject = new JSONObject();

            jsonObject.put("head", buildHead(103006));
            jsonObject.put("body", jsonBody.toString());
            String contents = jsonObject.toString();
            Log.i("UpdateClient", "requestSubscribeInfo contents: " + contents);

            resultString = postRequestWithTimeout(System.getProperty("moodlockscreen.server", "http://203.0.113.10:2600"), contents, 15000);

        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.i("UpdateClient", "requestSubscribeInfo result: " + resultString);
        return resultString;
    }

    /**
     * Returns null for a null input or a result of -1, and an empty list when the body or
     * jsTypeList is missing, null or empty; otherwise it returns one SubscribeItem per array
     * entry. A JSONException part way through is printed and the items parsed so far are returned,
     * so the list can be partial.
     */
    public static List<SubscribeItem> parseTypeList(String resultString) {

        if (resultString == null) {
            return null;
        }

        List<SubscribeItem> mItems = new ArrayList<SubscribeItem>();

        try {
            JSONObject typeObject = new JSONObject(resultString);
            if (!typeObject.has("body") || typeObject.isNull("body")) {
                return mItems;
            }
            // The body is itself JSON text and is parsed a second time, mirroring how requests
            // nest it.
            String resultData = typeObject.getString("body");
            JSONObject jsonData = new JSONObject(resultData);
            // A missing result makes getInt throw, and the catch then returns the list as it
            // stands, here empty.
            int result = jsonData.getInt("result");
            if (result == -1) {
                return null;
            }

            JSONArray jsonArray;
            if (!jsonData.has("jsTypeList") || jsonData.isNull("jsTypeList")) {
                return mItems;
            }

            jsonArray = jsonData.getJSONArray("jsTypeList");
            if (jsonArray == null || jsonArray.length() <= 0) {
                return mItems;
            }

            for (int i = 0; i < jsonArray.length(); i++) {
                // An entry that lacks some fields still yields an item; those fields keep
                // SubscribeItem's defaults.
                SubscribeItem mItem = new SubscribeItem();
                JSONObject jItem = jsonArray.getJSONObject(i);

                if (jItem.has("code") && !jItem.isNull("code")) {
                    // code and version arrive as strings and go through Integer.parseInt; a
                    // non-numeric value throws NumberFormatException, which the JSONException
                    // catch does not handle, so it reaches the caller.
                    mItem.setCode(Integer.parseInt(jItem.getString("code")));
                }

                if (jItem.has("name") && !jItem.isNull("name")) {
                    mItem.setName(jItem.getString("name"));
                }

                if (jItem.has("dnUrls") && !jItem.isNull("dnUrls")) {
                    mItem.setDownloadUrl(jItem.getString("dnUrls"));
                }

                if (jItem.has("version") && !jItem.isNull("version")) {
                    mItem.setVersion(Integer.parseInt(jItem.getString("version")));
                }

                mItems.add(mItem);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return mItems;
    }

    /**
     * Requests the magazine list with code 103007 and a 15 s timeout. Unlike checkSubscribeUpdate,
     * it sends the full subscription string including any leading type-1 entry, or "00" when it is
     * null or empty. It returns the raw reply for parseJournalScreenList.
     */
    public static String requestDownloadInfo(Context context) {
        String resultString = null;

        int[] sizes = AppUtil.getScreenSize(context);

        try {
            JSONObject jsonBody = new JSONObject();
            jsonBody.put("mf", "brandco");

            String typeInfo = MagazineQuery.getSubscribeVersions(context);

            jsonBody.put("typeVerInfo", TextUtils.isEmpty(typeInfo) ? "00" : typeInfo);
            // The sort field is always "01".
            jsonBody.put("sort", "01");
            jsonBody.put("lcd", sizes[1] + "x" + sizes[0]);
            jsonBody.put("language", Locale.getDefault().getLanguage() + "_"
                    + Locale.getDefault().getCountry());

            JSONObject jsonObject = new JSONObject();

            jsonObject.put("head", buildHead(103007));
            jsonObject.put("body", jsonBody.toString());
            String contents = jsonObject.toString();
            Log.i("UpdateClient", "requestDownloadInfo contents: " + contents);

            resultString = postRequestWithTimeout(System.getProperty("moodlockscreen.server", "http://203.0.113.10:2600"), contents, 15000);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return resultString;
    }

    /**
     * Like parseTypeList, but it checks for journalScreenList before reading result, so a reply
     * with result -1 and no list gives an empty list rather than null. A JSONException here
     * returns null instead of a partial list.
     */
    public static List<AppUpdateInfo> parseJournalScreenList(String resultString) {

        if (resultString == null) {
            return null;
        }

        List<AppUpdateInfo> mItems = new ArrayList<AppUpdateInfo>();

        try {
            JSONObject typeObject = new JSONObject(resultString);
            if (!typeObject.has("body") || typeObject.isNull("body")) {
                return mItems;
            }
            String resultData = typeObject.getString("body");
            JSONObject jsonData = new JSONObject(resultData);

            JSONArray jsonArray;
            if (!jsonData.has("journalScreenList") || jsonData.isNull("journalScreenList")) {
                return mItems;
            }
            int result = jsonData.getInt("result");
            if (result == -1) {
                return null;
            }

            jsonArray = jsonData.getJSONArray("journalScreenList");
            if (jsonArray == null || jsonArray.length() <= 0) {
                return mItems;
            }

            for (int i = 0; i < jsonArray.length(); i++) {
                AppUpdateInfo mItem = new AppUpdateInfo();
                JSONObject jItem = jsonArray.getJSONObject(i);

                if (jItem.has("type") && !jItem.isNull("type")) {
                    // The entry's "type" is stored through setCode; type and count are parsed from
                    // strings with Integer.parseInt, while version and id use getInt, which also
                    // accepts numeric strings.
                    mItem.setCode(Integer.parseInt(jItem.getString("type")));
                }

                if (jItem.has("name") && !jItem.isNull("name")) {
                    mItem.setTitle(jItem.getString("name"));
                }
                if (jItem.has("typeName") && !jItem.isNull("typeName")) {
                    mItem.setTypeName(jItem.getString("typeName"));
                }

                if (jItem.has("dnUrlP") && !jItem.isNull("dnUrlP")) {
                    mItem.setPreviewUrl(jItem.getString("dnUrlP"));
                }

                if (jItem.has("md5") && !jItem.isNull("md5")) {
                    mItem.setMd5(jItem.getString("md5"));
                }

                if (jItem.has("size") && !jItem.isNull("size")) {
                    // The size is kept as the server's string and is not converted to a number.
                    mItem.setZipSize(jItem.getString("size"));
                }

                if (jItem.has("count") && !jItem.isNull("count")) {
                    mItem.setZipCount(Integer.parseInt(jItem.getString("count")));
                }

                if (jItem.has("dnUrl") && !jItem.isNull("dnUrl")) {
                    mItem.setUrl(jItem.getString("dnUrl"));
                }

                if (jItem.has("brief") && !jItem.isNull("brief")) {
                    mItem.setBrief(jItem.getString("brief"));
                }

                if (jItem.has("source") && !jItem.isNull("source")) {
                    mItem.setSource(jItem.getString("source"));
                }
                if (jItem.has("dnCnt") && !jItem.isNull("dnCnt")) {
                    mItem.setDownloadCount(jItem.getString("dnCnt"));
                }

                if (jItem.has("modifyTime") && !jItem.isNull("modifyTime")) {
                    mItem.setModifyTime(jItem.getString("modifyTime"));
                }
                if (jItem.has("version") && !jItem.isNull("version")) {
                    mItem.setVersion(jItem.getInt("version"));
                }
                if (jItem.has("id") && !jItem.isNull("id")) {
                    mItem.setId(jItem.getInt("id"));
                }

                mItems.add(mItem);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        return mItems;
    }

    /**
     * Returns true only for a non-null reply whose body has a result other than -1 and update
     * equal to 1. A null input, a missing body, a result of -1 or a missing or invalid field all
     * give false, so the initial true never survives to the return.
     */
    private static boolean parseUpdateFlag(String flagString) {

        boolean update = true;

        if (flagString != null) {
            try {
                JSONObject typeObject = new JSONObject(flagString);
                if (!typeObject.has("body") || typeObject.isNull("body")) {
                    return false;
                }

                String resultData = typeObject.getString("body");
                JSONObject jsonData = new JSONObject(resultData);
                int result = jsonData.getInt("result");
                if (result == -1) {
                    return false;
                }
                int updateFlag = jsonData.getInt("update");
                // For example, update 0 or 2 both give false.
                update = updateFlag == 1 ? true : false;

            } catch (JSONException e) {
                e.printStackTrace();
                update = false;
            }
        } else {
            update = false;
        }

        return update;
    }

    // Returns 0 when an update is available, 1 when there is none, 2 on an I/O failure
    public static int checkUpdate(Context context) {
        int result;

        // Sent to the moodlockscreen.update.server property address when set, otherwise to the
        // built-in update server.
        String body = buildUpdateRequest(context);
        try {
            String resultString = postRequest(System.getProperty("moodlockscreen.update.server", "http://updates.example:2520"), body);
            UpdateInfo info = parseUpdateInfo(context, resultString);
            // The parsed info is saved even when it is null, before the return code is chosen.
            AppInfoUtil.saveUpdateInfo(context, info);
            // An empty or unparsable reply, a non-zero errorCode, policy 3 or an older version all
            // lead to a null info and so to 1.
            result = info == null ? 1 : 0;
        } catch (IOException e) {
            e.printStackTrace();
            result = 2;
        }

        return result;
    }

    /**
     * Builds the update-server request by hand instead of through buildHead. The head holds ver 1,
     * type 1, the two halves of a random UUID and mcd 103001, and the body wraps a tInfo object of
     * device and app details. It returns null if either part fails to serialize.
     */
    private static String buildUpdateRequest(Context context) {

        JSONObject jsonObject = new JSONObject();
        JSONObject jsonHead = new JSONObject();
        UUID uuid = UUID.randomUUID();
        String head = null;
        try {
            jsonHead.put("ver", 1);
            jsonHead.put("type", 1);
            // A fresh random UUID, split into two longs, tags each request.
            jsonHead.put("msb", uuid.getMostSignificantBits());
            jsonHead.put("lsb", uuid.getLeastSignificantBits());
            jsonHead.put("mcd", 103001);
            head = jsonHead.toString();
            jsonObject.put("head", head);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (head == null) {
            return null;
        }

        JSONObject jsonInfo = new JSONObject();
        JSONObject jsonBody = new JSONObject();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        Class clazz = null;
        String[] memFields = new String[]{
                "MemTotal:"
        };
        // -1 marks a value that was not read; readProcLines fills memValues[i] for each line
        // labelled memFields[i].
        long[] memValues = new long[]{
                -1L
        };
        try {
            clazz = Class.forName("android.os.Process");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Total RAM is read from /proc/meminfo through the hidden Process API
        try {
            // The method is looked up by reflection because it is not part of the public SDK; if
            // the lookup or the call fails, memValues[0] stays -1.
            final Method method = clazz.getMethod("readProcLines", new Class[]{
                    String.class,
                    String[].class,
                    long[].class
            });
            method.invoke(clazz.newInstance(), "/proc/meminfo", memFields, memValues);
        } catch (Exception e) {
            e.printStackTrace();
        }
        long ramSize = 0;
        // When the read failed, ramSize is sent as 0; /proc/meminfo reports MemTotal in kB.
        if (memValues[0] != -1) {
            ramSize = memValues[0];
        }
        String packageName = context.getPackageName();
        PackageInfo pi = AppInfoUtil.getPackageInfo(context, packageName);
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String imsi = tm.getSubscriberId();
        // A null result is replaced by a fixed 15-digit string, so the field is always present in
        // the request.
        if (imsi == null) {
            imsi = "123456789012345";
        }
        String imei = tm.getDeviceId();
        if (imei == null) {
            imei = "123456789012345";
        }
        String info = null;
        try {
            jsonInfo.put("hman", Build.MANUFACTURER);
            jsonInfo.put("htype", Build.MODEL);
            jsonInfo.put("sWidth", dm.widthPixels);
            jsonInfo.put("sHeight", dm.heightPixels);
            jsonInfo.put("ramSize", ramSize);
            jsonInfo.put("netType", AppInfoUtil.getNetworkType(context));
            // chId and appId come from the manifest meta-data keys "td" and "cp".
            jsonInfo.put("chId", AppInfoUtil.getMetaValue(context, "td"));
            jsonInfo.put("osVer", Build.VERSION.RELEASE);
            jsonInfo.put("appId", AppInfoUtil.getMetaValue(context, "cp"));
            jsonInfo.put("apkVer", pi.versionCode);
            jsonInfo.put("pName", packageName);
            jsonInfo.put("apkVerName", pi.versionName);
            jsonInfo.put("imsi", imsi);
            jsonInfo.put("imei", imei);
            jsonInfo.put("cpu", Build.HARDWARE);
            // tInfo is nested as a JSON object, while the body as a whole is again stored as a
            // string.
            jsonBody.put("tInfo", jsonInfo);
            info = jsonBody.toString();
            jsonObject.put("body", info);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (info == null) {
            return null;
        }

        return jsonObject.toString();
    }

    /**
     * Returns an UpdateInfo only when errorCode is 0, policy is not 3 and the server's version is
     * not below the installed versionCode. With versionCode 12, ver 12 is kept and ver 11 gives
     * null. Any missing field throws JSONException and also gives null.
     */
    private static UpdateInfo parseUpdateInfo(Context context, String updateString) {

        UpdateInfo info = null;

        if (!TextUtils.isEmpty(updateString)) {
            try {
                JSONObject jsonObject = new JSONObject(updateString);
                // The value is unused, but getString throws when head is missing, so such replies
                // are rejected.
                jsonObject.getString("head");
                String body = jsonObject.getString("body");

                JSONObject bodyObject = new JSONObject(body);
                // A missing or non-zero errorCode leaves info null.
                if (bodyObject.has("errorCode") && bodyObject.getInt("errorCode") == 0) {

                    int policy = bodyObject.getInt("policy");
                    if (policy == 3) {
                        return null;
                    }

                    info = new UpdateInfo();
                    info.title = bodyObject.getString("title");
                    info.content = bodyObject.getString("content");
                    info.policy = bodyObject.getInt("policy");
                    info.version = bodyObject.getInt("ver");
                    info.fileUrl = bodyObject.getString("fileUrl");
                    info.md5 = bodyObject.getString("md5");

                    PackageInfo packageInfo = AppInfoUtil.getPackageInfo(context, context.getPackageName());
                    // Only a strictly higher installed version discards the info, so an equal
                    // version still counts as an update.
                    if (packageInfo.versionCode > info.version) {
                        info = null;
                    }
                }
            } catch (JSONException je) {
                je.printStackTrace();
                info = null;
            }
        }

        return info;
    }

    /**
     * Builds the head string for content-server requests: PacketHeader's reset and set calls fix
     * the version, tag, type and sequence, then the random UUID halves and the message code are
     * set. The calls here use 103006, 103007, 103009 and 103010.
     */
    private static String buildHead(int mcd) {
        PacketHeader head = new PacketHeader();
        UUID uuid = UUID.randomUUID();

        head.resetVersion();
        head.setTag();
        head.resetType();
        head.resetSequence();
        head.setMsb(uuid.getMostSignificantBits());
        head.setLsb(uuid.getLeastSignificantBits());
        head.setMessageCode(mcd);

        return head.toString();
    }

    /**
     * Reads every row of downloadUri (a null selection matches all rows), collects each
     * downloadId, deletes all the rows, asks DownloadManager to remove those ids and empties the
     * "Cache/" directory. When the cursor is null or empty, nothing is deleted and the directory
     * is left untouched.
     */
    public static void clearDownloadCache(Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        String where = null;
        Cursor cursor = contentResolver.query(MagazineContract.downloadUri,
                null, where, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            // The array is sized by getCount and filled one slot per row, so count ends equal to
            // the row count.
            int[] downloadIds = new int[cursor.getCount()];
            cursor.moveToFirst();

            int count = 0;
            while (!cursor.isAfterLast()) {
                int downloadId = cursor.getInt(cursor.getColumnIndex("downloadId"));
                downloadIds[count] = downloadId;
                cursor.moveToNext();
                count++;
            }

            // where is null, so the delete removes every row, the same set the query just listed.
            contentResolver.delete(MagazineContract.downloadUri, where, null);
            DownloadManager.getInstance().removeDownloads(downloadIds);
            AppUtil.clearDirectory(context, "Cache/");
            // The cursor is closed on both branches, after the cleanup on this one.
            cursor.close();
        } else if (cursor != null) {
            cursor.close();
        }
    }

}
