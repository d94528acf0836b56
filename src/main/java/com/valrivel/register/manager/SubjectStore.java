/*
 * Appends subject names to a JSON array kept as text in preferences, reading, extending and
 * writing the whole array on each call.
 */
package com.valrivel.register.manager;

import android.content.Context;

import com.obteria.macyandlarry.util.PreferencesUtils;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 教师任教的科目名称：JSON 数组文本存于偏好设置，每次添加都追加在末尾。
 */
public class SubjectStore {
    private static final String KEY_SUBJECTS = "register_subjects";
    private static final SubjectStore instance = new SubjectStore();

    public static SubjectStore getInstance() {
        return instance;
    }

    /**
     * synchronized so that two concurrent adds cannot both read the old array and lose one subject
     * when they write.
     */
    public synchronized void addSubject(Context context, String subject) {
        JSONArray subjects;
        try {
            // A missing key reads as "[]", an empty array.
            subjects = new JSONArray(PreferencesUtils.getString(context, KEY_SUBJECTS, "[]"));
        } catch (JSONException e) {
            // Stored text that isn't a JSON array is discarded, and the list starts again with
            // only the new subject.
            subjects = new JSONArray();
        }
        // No duplicate check: adding "数学" twice stores it twice.
        subjects.put(subject);
        PreferencesUtils.putString(context, KEY_SUBJECTS, subjects.toString());
    }
}
