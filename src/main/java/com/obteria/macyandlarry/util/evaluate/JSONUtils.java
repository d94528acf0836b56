/*
 * Wraps org.json getters so that a missing key, a wrong type or a bad index yields a default
 * instead of an exception. The defaults are an empty object or array, "", 0, 0.0 or false, and the
 * error is logged. Callers such as the score parsers can then chain lookups without checking each
 * step.
 */
package com.obteria.macyandlarry.util.evaluate;

import com.obteria.macyandlarry.util.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtils {

    private static final String TAG="JSONUtils";

    /**
     * Unlike the other getters, this one catches only JSONException and prints the stack trace
     * instead of logging it.
     */
    public static JSONObject getJsonObject(JSONArray jsonArray, int index){
        try {
            return jsonArray.getJSONObject(index);
        } catch (JSONException e) {
            e.printStackTrace();
            return new JSONObject();
        }
    }
    public static JSONObject getJsonObject(JSONObject obj, String name){
        JSONObject object;
        try {
            object = obj.getJSONObject(name);
        } catch (Exception e) {
            object =new JSONObject();
            LogUtil.e(e.getLocalizedMessage());

        }
        return object;
    }
    public static JSONArray getJsonArray(JSONArray jsonArray, int index){
        JSONArray array;
        try {
            array=jsonArray.getJSONArray(index);
        } catch (Exception e) {
            array=new JSONArray();
            LogUtil.e(e.getLocalizedMessage());
        }
        return array;
    }
    public static JSONArray getJsonArray(JSONObject obj, String name){
        JSONArray array;
        try {
            array=obj.getJSONArray(name);
        } catch (Exception e) {
            array=new JSONArray();

            LogUtil.e(e.getLocalizedMessage());
        }
        return array;
    }

    /**
     * A missing key gives ""; org.json's getString coerces other values, so a stored 5 comes back
     * as "5".
     */
    public static String getString(JSONObject jsonObject, String name){
        String str;
        try {
            str = jsonObject.getString(name);
        } catch (Exception e) {
            str = "";
            LogUtil.e(e.getLocalizedMessage());
        }
        return str;
    }
    /**
     * getInt truncates doubles and parses numeric strings, so 2.7 yields 2. Any failure yields 0,
     * which callers cannot tell apart from a real 0.
     */
    public static int getInt(JSONObject jsonObject, String name){
        int i;
        try {
            i=jsonObject.getInt(name);
        } catch (Exception e) {
            i=0;
            LogUtil.e(e.getLocalizedMessage());
        }
        return i;
    }
    public static double getDouble(JSONObject jsonObject, String name){
        double d;
        try {
            d=jsonObject.getDouble(name);
        } catch (Exception e) {
            d=0.0;
            LogUtil.e(e.getLocalizedMessage());
        }
        return d;
    }
    /**
     * getBoolean also accepts the strings "true" and "false" in any case; anything else gives
     * false.
     */
    public static boolean getBoolean(JSONObject jsonObject, String name){
        boolean b;
        try {
            b=jsonObject.getBoolean(name);
        } catch (Exception e) {
            b=false;
            LogUtil.e(e.getLocalizedMessage());
        }
        return b;
    }
}
