/*
 * Uploads the logs of one business on a background thread. All its files are read and joined, then
 * wrapped with the business number and a new ReportHeader head and posted to the statistics
 * server. Only a reply whose "result" is 0 counts as success. The task's result is true or false.
 */
package com.tallalix.statisticaldata.net;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;

/**
 * @Description: 上传一个业务的日志文件，成功后记录上传日期（<业务号>upday）并删除已上传的文件；没有日志文件时也记录上传日期
 */
public final class UploadTask extends AsyncTask {
    final FileUtil fileUtil;

    public UploadTask(FileUtil fileUtil) {
        this.fileUtil = fileUtil;
    }

    @Override
    protected final Object doInBackground(Object... objs) {
        // execute expects the business number first and a Context second.
        String businessNum = (String) objs[0];
        Context context = (Context) objs[1];
        File[] files = fileUtil.getLogFiles(businessNum);
        if (files.length == 0) {
            // nothing to send: done for today
            StatisticsNet.putPref(context, businessNum + "upday",
                    String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_YEAR)));
            return true;
        }
        try {
            StringBuilder logs = new StringBuilder();
            for (File file : files) {
                // Files are joined with no separator, in the order listFiles returned them.
                logs.append(fileUtil.read(file));
            }
            JSONObject body = new JSONObject();
            body.put("businessNum", businessNum);
            body.put("logs", logs.toString());

            JSONObject all = new JSONObject();
            all.put("head", ReportHeader.newHead());
            all.put("body", body.toString());

            String result = StatisticsNet.postRequest(
                    System.getProperty("statisticaldata.server", "http://stats.example:2600"), all.toString());
            // An empty reply or any other code returns false and keeps the files for a later
            // attempt; a reply without "result" throws JSONException and also ends in false.
            if (TextUtils.isEmpty(result) || new JSONObject(result).getInt("result") != 0) {
                return false;
            }
            StatisticsNet.putPref(context, businessNum + "upday",
                    String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_YEAR)));
            for (File file : files) {
                // Files are deleted only after the day is stored; a failed delete is ignored, and
                // that file would be sent again next time.
                file.delete();
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }
}
