/*
 * Typed read and write helpers over the FilePreferenceStore singleton, which keeps every value as
 * a string. Gson and org.json helpers convert objects, maps and lists to and from JSON. Writers
 * turn the value into text, with booleans stored as 1 or 0, and report success when putValue
 * returns a positive count. Readers fetch the text and parse it back with StringUtil, using the
 * default when the stored text is null or empty. storeObject and getObject work as a pair, keeping
 * a Java-serialized object as Base64 text under a key.
 */
package com.obteria.macyandlarry.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obteria.macyandlarry.database.filedb.FilePreferenceStore;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ====Description:偏好设置操作工具类
 */

@SuppressLint("InlinedApi")
public class PreferencesUtils {


	public static boolean getBoolean(Context context, String key) {
		String val = FilePreferenceStore.getInstance().getValue(key);
		// Any stored integer above zero reads as true: "1" and "5" give true, "0" gives false.
		return StringUtil.parseInt(val) > 0;
	}

	public static boolean getBoolean(Context context, String key,
			boolean defValue) {
		String val = FilePreferenceStore.getInstance().getValue(key);
		// The default is turned into the same 1 or 0 text that putBoolean writes, so it goes
		// through the same parse.
		if(TextUtils.isEmpty(val)){
			val = defValue ? "1" : "0";
		}
		return StringUtil.parseInt(val) > 0;
	}

	public static float getFloat(Context context, String key) {
		String val = FilePreferenceStore.getInstance().getValue(key);
		return StringUtil.parseFloat(val);
	}

	public static float getFloat(Context context, String key, float defValue) {
		String val = FilePreferenceStore.getInstance().getValue(key);
		if(TextUtils.isEmpty(val)){
			// A missing or empty value is replaced by the default's text form and then parsed like
			// a stored value; for example, a default of 2.5f becomes "2.5" and then 2.5.
			val =  StringUtil.getNotNullStr(defValue);
		}
		return StringUtil.parseFloat(val);
	}

	public static int getInt(Context context, String key) {
		String val = FilePreferenceStore.getInstance().getValue(key);
		return StringUtil.parseInt(val, -1);
	}

	public static int getInt(Context context, String key, int defValue) {
		String val = FilePreferenceStore.getInstance().getValue(key);
		if(TextUtils.isEmpty(val)){
			val = StringUtil.getNotNullStr(defValue);
		}
		return StringUtil.parseInt(val);
	}

	public static long getLong(Context context, String key) {
		String val = FilePreferenceStore.getInstance().getValue(key);
		return StringUtil.parseLong(val);
	}

	public static long getLong(Context context, String key, long defValue) {
		String val = FilePreferenceStore.getInstance().getValue(key);
		if(TextUtils.isEmpty(val)){
			val = StringUtil.getNotNullStr(defValue);
		}
		return StringUtil.parseLong(val);
	}
	
	/**
	 * 存储任意对象,
	 * @param key
	 * @param obj 存储对象
	 * @return
	 */
	public static boolean storeObject(Context context, String key, Object obj) {
		// obj and everything it references must be Serializable. Otherwise writeObject throws
		// NotSerializableException, which is an IOException, and false is returned with nothing
		// stored.
		boolean flag = false;
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
	        ObjectOutputStream oos = new ObjectOutputStream(baos);
	        oos.writeObject(obj);
	        
	        // Base64 turns the binary stream into text the string store can hold; the DEFAULT flag
	        // inserts line breaks, which Base64.decode accepts.
	        byte[] objectByte = Base64.encode(baos.toByteArray(), Base64.DEFAULT);
	        putString(context, key, new String(objectByte));
	        oos.close();
	        // true means serialization finished and putString was called; the boolean that
	        // putString returns is not checked.
	        flag = true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return flag;
	}
	
	/**
	 * 获取存储的对象
	 * @param key
	 * @return
	 */
	public static Object getObject(Context context, String key) {
		Object obj = null;
		try {  
            // A missing key passes null into decode. That, and any Base64 or deserialization
            // failure, ends in the empty catch, so null means either no object or an unreadable
            // one.
            byte[] objectByte = Base64.decode(getString(context, key, null), Base64.DEFAULT);  
            ByteArrayInputStream bais = new ByteArrayInputStream(objectByte);  
            ObjectInputStream ois = new ObjectInputStream(bais);  
            obj = ois.readObject();  
            ois.close();  
        } catch (Exception e) {  
        }  
       return obj;
	}
	
	
	public static String getString(Context context, String key) {
		String val = FilePreferenceStore.getInstance().getValue(key);
		return StringUtil.getNotNullStr(val);
	}

	public static String getString(Context context, String key, String defValue) {
		String val = FilePreferenceStore.getInstance().getValue(key);
		// A stored empty string counts as missing, so the default is returned instead.
		if(TextUtils.isEmpty(val)){
			val = defValue;
		}
		return val;
	}

	public static boolean putBoolean(Context context, String key, boolean value) {
		String val = value ? "1" : "0";
		// putValue's returned count must be above 0 for the write to count as a success.
		return FilePreferenceStore.getInstance().putValue(context, key, val) > 0;
	}

	public static boolean putFloat(Context context, String key, float value) {
		return FilePreferenceStore.getInstance().putValue(context, key, StringUtil.getNotNullStr(value)) > 0;
	}

	public static boolean putInt(Context context, String key, int value) {
		return FilePreferenceStore.getInstance().putValue(context, key, StringUtil.getNotNullStr(value)) > 0;
	}

	public static boolean putLong(Context context, String key, long value) {
		
		return FilePreferenceStore.getInstance().putValue(context, key, StringUtil.getNotNullStr(value)) > 0;
	}

	/**
	 * Synchronized on the class, so concurrent putString calls, including those made by
	 * storeObject, run one at a time; the other put methods are not synchronized.
	 */
	public static synchronized boolean putString(Context context, String key, String value) {
		return FilePreferenceStore.getInstance().putValue(
				context, key, value) > 0;
	}
	
	/**
	 * 将java对象转化为json字符串
	 * @param  object
	 * @return
	 */
	public static String toJson(Object object) {
		// A new Gson is created on each call, so the helpers share no state.
		Gson gson = new Gson();
		return gson.toJson(object);
	}
	
	/**
	 * 将一个json字符串转换成JavaBean
	 * @param  clazz 对应的JavaBean
	 * @return
	 */
	public static <T> T parseJsonToBean(String ret, Class<T> clazz) {
		Gson gson = new Gson();
		T t = null;
		try {
			// Returns null when ret is not valid JSON for clazz, because the exception is caught
			// and dropped.
			t = gson.fromJson(ret, clazz);
		} catch (Exception e) {
		}
		return t;
	}

	/**
	 * 将一个json字符串转换成HashMap格式
	 * @param ret
	 * @return
	 */
	public static HashMap<String, Object> parseJsonToMap(String ret) {
		Gson gson = new Gson();
		HashMap<String, Object> resultMap = null;
		try {
			// The TypeToken keeps the generic HashMap<String, Object> type at runtime. Gson then
			// turns JSON numbers into Double and nested objects into maps.
			resultMap = gson.fromJson(ret, new TypeToken<HashMap<String, Object>>() {
			}.getType());
		} catch (Exception e) {
		}
		return resultMap;
	}

	/**
	 * 将一个map转化为json字符串
	 * @param map
	 * @return
	 */
	public static String parseMapToJson(Map<?, ?> map) {
		Gson gson = new Gson();
		String json = null;
		try {
			json = gson.toJson(map);
		} catch (Exception e) {
		}
		return json;
	}

	
	/**
	 * 将一个json字符串转换成List格式
	 * @param ret
	 * @return
	 */
	public static List<?> parseJsonToList(String ret, Type t) {
		Gson gson = new Gson();
		// There is no catch here, so malformed JSON passes Gson's exception to the caller. t must
		// be a list type, such as one obtained from a TypeToken.
		List<?> list = gson.fromJson(ret, t);
		return list;
	}

	/**
	 * 获取json串中某个字段的值，注意，只能获取同一层级的value
	 * @param object
	 * @param key
	 * @return
	 */
    public static String getFieldValue(String object, String key) {
        String value = null;
        // Null or empty input returns null, while input whose raw text lacks the key returns an
        // empty string.
        if (!TextUtils.isEmpty(object)) {
            // The contains check looks at the raw text, so a key that appears only in a value or a
            // nested object still passes. getString then throws JSONException and null is
            // returned; for example, {"a":{"b":1}} with key b gives null.
            if(!object.contains(key)){
            	return "";
            }
			try {
				JSONObject jsonObject = new JSONObject(object);
				// getString turns non-string values into text; for example, the number 5 becomes
				// "5".
				value =  jsonObject.getString(key);
			} catch (JSONException e) {
				e.printStackTrace();
			}
        }
        return value;
    }
}
