/*
 * Fetches the server's current time over Volley from a fixed endpoint. Both methods expect a JSON
 * body where "suc" equals 1 and "rd.ts" holds a millisecond timestamp. Each reports its result
 * through IFTimeFetchListener on the Volley response callback, and any non-1 status, JSON error or
 * network error is reported as 0.
 */
package com.garlavel.config;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class IFTimeUtil   {

    private static final String garlavel_server_timer_url = "https://api.game-studio.example/timer/now";

    //数据格式 yyyyMMddHHmmss
    public static void fetchGarlaVelServerTime(Context context, IFTimeFetchListener listener) {
        // A new request queue is created for every call.
        RequestQueue queue = Volley.newRequestQueue(context.getApplicationContext());

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, garlavel_server_timer_url, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    int status = response.getInt("suc");
                    if (status == 1) {
                        JSONObject data = response.getJSONObject("rd");
                        long currentTime = data.getLong("ts");

                        // The timestamp is read as milliseconds since the epoch.
                        Date date = new Date(currentTime);
                        // Locale.US keeps ASCII digits and the Gregorian year whatever the device
                        // locale.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                        String d = sdf.format(date);
                        // Removes every run of non-digits, so "-", " " and ":" vanish and the
                        // 19-character text becomes 14 digits in yyyyMMddHHmmss order.
                        String dt = d.replaceAll("[^\\d]+", "");

                        if (listener != null) {
                            // The digit string is read as a long, so the caller gets the date and
                            // time as a number, not as milliseconds.
                            listener.onResponse(Long.parseLong(dt));
                        }

                    } else {
                        if (listener != null) {
                            listener.onResponse(0);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onResponse(0);
                    }
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("IFConfigManager", error.getMessage(), error);
                if (listener != null) {
                    listener.onResponse(0);
                }
            }
        });

        queue.add(jsonObjectRequest);
    }

    //获取的时间戳数据
    public static void fetchGarlaVelServerTimeMillis(Context context, IFTimeFetchListener listener) {
        RequestQueue queue = Volley.newRequestQueue(context.getApplicationContext());

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, garlavel_server_timer_url, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    int status = response.getInt("suc");
                    if (status == 1) {
                        JSONObject data = response.getJSONObject("rd");
                        long currentTime = data.getLong("ts");
                        if (listener != null) {
                            listener.onResponse(currentTime);
                        }

                    } else {
                        if (listener != null) {
                            listener.onResponse(0);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onResponse(0);
                    }
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("IFConfigManager", error.getMessage(), error);
                if (listener != null) {
                    listener.onResponse(0);
                }
            }
        });

        queue.add(jsonObjectRequest);
    }


    /**
     * A time of 0 is the only failure signal, shared by both fetch methods.
     */
    public interface IFTimeFetchListener {
        void onResponse(long time);
    }
}
