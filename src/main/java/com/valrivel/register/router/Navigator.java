/*
 * Maps string paths to registration screens through a fixed table filled in the static block,
 * builds an explicit Intent carrying the optional Bundle as extras, and starts it either for a
 * result from an Activity or from the application context. On the receiving side, inject copies
 * extras into fields by reflection, using the AUTOWIRED table. A new screen with injected fields
 * therefore needs entries in both maps. An unknown path makes every navigate method return false
 * without starting anything.
 */
package com.valrivel.register.router;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.obteria.macyandlarry.UxinApplication;
import com.valrivel.register.activity.ChoseSubjectActivity;
import com.valrivel.register.activity.InputParentMobileActivity;
import com.valrivel.register.activity.Register1Activity;
import com.valrivel.register.activity.Register2Activity;
import com.valrivel.register.activity.SelectAreaActivity;
import com.valrivel.register.activity.SelectCityActivity;
import com.valrivel.register.activity.SelectClassActivity;
import com.valrivel.register.activity.SelectSchoolActivity;
import com.valrivel.register.activity.ShowAllInputInfoActivity;
import com.valrivel.register.activity.SuccessActUserActivity;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * 按路由路径打开页面。路由表在这里登记（路径 -> 页面类），不依赖运行时扫描。
 * Bundle 作为 Intent 的 extras 传给页面；页面用 inject 把 extras 填进 @Autowired 字段。
 */
public class Navigator {

    /**
     * Keys are matched as exact strings, including the leading slash and letter case.
     */
    private static final Map<String, Class<? extends Activity>> ROUTES = new HashMap<>();

    /**
     * 各页面的 @Autowired 字段：{字段名, extras 键}。@Autowired 只保留在 class 文件里、运行时读不到，
     * 所以按页面上的注解在这里登记（键为注解的 name，没有 name 时为字段名）。
     */
    private static final Map<Class<?>, String[][]> AUTOWIRED = new HashMap<>();

    static {
        ROUTES.put("/register/SelectAreaActivity", SelectAreaActivity.class);
        ROUTES.put("/register/Register1Activity", Register1Activity.class);
        ROUTES.put("/register/Register2Activity", Register2Activity.class);
        ROUTES.put("/register/SelectCityActivity", SelectCityActivity.class);
        ROUTES.put("/register/SelectSchoolActivity", SelectSchoolActivity.class);
        ROUTES.put("/register/SelectClassActivity", SelectClassActivity.class);
        ROUTES.put("/register/ChoseSubjectActivity", ChoseSubjectActivity.class);
        ROUTES.put("/register/ShowAllInputInfoActivity", ShowAllInputInfoActivity.class);
        ROUTES.put("/register/SuccessActUserActivity", SuccessActUserActivity.class);
        ROUTES.put("/register/InputParentMobileActivity", InputParentMobileActivity.class);

        // Extras keys differ between screens for the same field: fromSetting is read from
        // "isFromSetting" for the city and class screens but from "fromSetting" for the school
        // screen, so callers have to use the key named here.
        AUTOWIRED.put(SelectCityActivity.class, new String[][]{{"fromSetting", "isFromSetting"}});
        AUTOWIRED.put(SelectSchoolActivity.class, new String[][]{
                {"regionCode", "regionCode"}, {"fromSetting", "fromSetting"}});
        AUTOWIRED.put(SelectClassActivity.class, new String[][]{
                {"schoolId", "school_id"}, {"fromSetting", "isFromSetting"}});
    }

    /**
     * 打开路由对应的页面并等待返回结果。路径没有登记的页面时不做任何事，返回 false。
     */
    public static boolean navigateForResult(Activity activity, String path, int requestCode) {
        // Passes a null bundle, so the Intent carries no extras.
        return navigateForResult(activity, path, null, requestCode);
    }

    /**
     * 带参数打开页面并等待返回结果。
     */
    public static boolean navigateForResult(Activity activity, String path, Bundle bundle, int requestCode) {
        // buildIntent returns null only when the path has no registered screen.
        Intent intent = buildIntent(activity, path, bundle);
        if (intent == null) {
            return false;
        }
        activity.startActivityForResult(intent, requestCode);
        return true;
    }

    /**
     * 从应用的 Context 打开页面（新任务栈标志）。
     */
    public static boolean navigate(String path) {
        return navigate(path, null);
    }

    public static boolean navigate(String path, Bundle bundle) {
        // Started from the application context rather than an Activity, which is why
        // FLAG_ACTIVITY_NEW_TASK is added below; Android rejects startActivity from a non-Activity
        // context without it.
        Context context = UxinApplication.getContext();
        Intent intent = buildIntent(context, path, bundle);
        if (intent == null) {
            return false;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }

    /**
     * 把页面 Intent 的 extras 填进它登记的 @Autowired 字段。extras 里没有的键不动字段（保留默认值）。
     */
    public static void inject(Object target) {
        // The lookup uses the exact runtime class, so a subclass of a registered screen finds no
        // entry and nothing is injected.
        String[][] fields = AUTOWIRED.get(target.getClass());
        if (fields == null || !(target instanceof Activity)) {
            return;
        }
        // Extras are taken from the screen's current Intent; a screen started without a Bundle has
        // null extras and keeps all its defaults.
        Bundle extras = ((Activity) target).getIntent().getExtras();
        if (extras == null) {
            return;
        }
        for (String[] entry : fields) {
            // The check is containsKey, so a key that is present with a null value still sets the
            // field to null, or fails in the catch if the field is primitive.
            if (!extras.containsKey(entry[1])) {
                continue;
            }
            try {
                // getDeclaredField searches only the screen's own class, not its superclasses; a
                // missing field throws NoSuchFieldException, which the catch logs.
                Field field = target.getClass().getDeclaredField(entry[0]);
                field.setAccessible(true);
                // Example: extras {"school_id": "S1"} on SelectClassActivity set its schoolId
                // field to "S1"; an Integer value for a String field throws
                // IllegalArgumentException, and the field keeps its old value.
                field.set(target, extras.get(entry[1]));
            } catch (Exception e) {
                // 类型不符的值不注入
                e.printStackTrace();
            }
        }
    }

    private static Intent buildIntent(Context context, String path, Bundle bundle) {
        Class<? extends Activity> target = ROUTES.get(path);
        if (target == null) {
            return null;
        }
        Intent intent = new Intent(context, target);
        // putExtras adds all of the bundle's entries to the Intent's own extras.
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        return intent;
    }
}
