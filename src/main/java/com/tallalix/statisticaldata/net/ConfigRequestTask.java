/*
 * Asks the statistics server for its configuration on a background thread. The request carries the
 * stored version and a channel, wrapped with a fresh ReportHeader head. It is posted to the
 * address in the statisticaldata.server system property, or to its default. A non-empty reply goes
 * to StatisticsNet.parseServerConfig with the context, and the raw reply is the task's result.
 */
package com.tallalix.statisticaldata.net;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 向服务器请求统计配置
 */
public final class ConfigRequestTask extends AsyncTask {

    Context context;
    final StatisticsNet client;

    public ConfigRequestTask(StatisticsNet client) {
        this.client = client;
    }

    private String buildAndSend(Object... objs) {
        // execute must receive a Context as its first argument; it is kept in the field for the
        // rest of the call.
        context = (Context) objs[0];
        JSONObject body = new JSONObject();
        JSONObject all = new JSONObject();
        try {
            String version = StatisticsNet.getPrefDefaultZero(context, "version");
            body.put("version", version);
            body.put("channel", "samplechannel");
            String bodyStr = body.toString();

            all.put("head", ReportHeader.newHead());
            // The body goes in as a JSON string nested inside the outer object, not as an object.
            all.put("body", bodyStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String real = all.toString();
        // On a network failure the result stays empty and nothing is parsed, so this call writes
        // no configuration.
        String result = "";
        try {
            result = StatisticsNet.postRequest(System.getProperty("statisticaldata.server", "http://stats.example:2600"), real);
        } catch (IOException e) {
            e.printStackTrace();
        }

        StatisticsNet.log("result of net --" + result);
        if (!TextUtils.isEmpty(result)) {

            StatisticsNet.parseServerConfig(result, context);
        }

        return result;
    }


    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
    }


    @Override
    protected final Object doInBackground(Object[] params) {

        return buildAndSend(params);
    }

    @Override
    protected final void onPostExecute(Object resultString) {

        super.onPostExecute(resultString);
    }

}
