package com.obteria.macyandlarry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.obteria.macyandlarry.activity.LauncherActivity;
import com.obteria.macyandlarry.activity.MainActivity;
import com.obteria.macyandlarry.activity.SignInActivity;
import com.obteria.macyandlarry.entity.Domain;
import com.obteria.macyandlarry.entity.User;
import com.obteria.macyandlarry.util.Init;
import com.obteria.macyandlarry.util.PreferencesUtils;
import com.obteria.macyandlarry.util.ProcessUtil;
import com.valrivel.register.manager.DomainManager;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import stubserver.Account;
import stubserver.StubServer;

/**
 * Shared by the tests: the stub server for one test, a signed-in user as sign-in leaves it, the screens a test opens,
 * and waiting on the main looper.
 */
public final class TestSupport {

    /** The screens opened by open(), closed after the test (so the event bus keeps none of them). */
    static final List<ActivityController<?>> OPENED = new ArrayList<>();

    /** Starts the stub server before each test, points the app at it; after it closes the screens and stops it. */
    public static class Server extends ExternalResource {
        public StubServer server;

        @Override
        protected void before() throws Throwable {
            server = StubServer.start(0);
            PreferencesUtils.putString(RuntimeEnvironment.getApplication(), "domain_service_url", server.url());
            // the process-wide addresses a test before may have set: they name its server, stopped since
            Init.SERVICEIP = Init.SERVICE_CHANGELIANJIE_IP = Init.DOWNLOAD_URL = null;
            // and the event buses, which still hold the screens of the tests before (a new process has new buses)
            ReflectionHelpers.setStaticField(de.greenrobot.event.EventBus.class, "defaultInstance", null);
            ReflectionHelpers.setStaticField(org.greenrobot.eventbus.EventBus.class, "defaultInstance", null);
        }

        @Override
        protected void after() {
            try {
                closeScreens();
            } finally {
                server.stop();
            }
        }
    }

    /** Stores the user as sign-in does (ProcessUtil and the Domain), with every service URL at the given base. */
    public static User signIn(String baseUrl, String userId, String userName, String type) {
        Context context = RuntimeEnvironment.getApplication();
        JsonObject domain = new JsonObject();
        for (String key : new String[]{"api_url", "download_url", "vfs_url", "tms_url", "ub_url", "lp_url", "sso_url",
                "pls_url", "tqms_url", "hdxx_url", "upload_url", "eng_url"}) {
            domain.addProperty(key, baseUrl);
        }
        domain.addProperty("areaCode", "110100");
        JsonObject json = new JsonObject();
        json.addProperty("userId", userId);
        json.addProperty("registerName", userName);
        json.addProperty("type", type);
        json.add("domain", domain);
        User user = new Gson().fromJson(json, User.class);
        ProcessUtil.addUser(context, user);
        DomainManager.getInstance().saveDomain(context, user.getDomain());
        return user;
    }

    /** Signs in one of the stub server's accounts with its (plain) password, as sign-in keeps it. */
    public static User signIn(StubServer server, String userName, String password) {
        Account account = server.account(userName);
        User user = signIn(server.url(), account.userId, userName, account.type);
        user.setPassword(password);
        ProcessUtil.updateUser(RuntimeEnvironment.getApplication(), user);
        return user;
    }

    /** As a new user gets home (paid): the launcher, the area picked and the guide seen, the account typed in. */
    public static MainActivity homeFromStart(StubServer server, String userName, String password) throws Exception {
        server.markPaid(userName);
        Context app = RuntimeEnvironment.getApplication();
        PreferencesUtils.putString(app, "select_area_key", "{\"id\":\"110100\",\"name\":\"北城区\"}");
        PreferencesUtils.putBoolean(app, "is_frist_parent_use", false);
        PreferencesUtils.putBoolean(app, "is_frist_teacher_use", false);
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        SignInActivity signIn = open(SignInActivity.class, next(launcher, SignInActivity.class));
        await(() -> server.url().equals(Init.SERVICEIP));
        ((EditText) signIn.findViewById(R.id.uname)).setText(userName);
        ((EditText) signIn.findViewById(R.id.pword)).setText(password);
        signIn.findViewById(R.id.submit).performClick();
        Intent home = awaitStarted(signIn);
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        return open(MainActivity.class, home);
    }

    /** A paid stub account as sign-in leaves it, with the account's real name and mobile. */
    public static User signInPaid(StubServer server, String userName, String password) {
        server.markPaid(userName);
        Account account = server.account(userName);
        JsonObject json = new Gson().toJsonTree(signIn(server, userName, password)).getAsJsonObject();
        json.addProperty("realName", account.realName);
        json.addProperty("mobile", account.mobile);
        User user = new Gson().fromJson(json, User.class);
        ProcessUtil.updateUser(RuntimeEnvironment.getApplication(), user);
        return user;
    }

    /** Loops the main looper (Volley answers land there) until done holds, for at most 8 s. */
    public static void await(Callable<Boolean> done) throws Exception {
        for (long end = System.currentTimeMillis() + 8000; !done.call(); ShadowLooper.idleMainLooper()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** The screen built as the system would (set up), closed after the test. */
    public static <T extends Activity> ActivityController<T> controller(Class<T> screen, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(screen, intent).setup();
        OPENED.add(c);
        return c;
    }

    public static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return controller(screen, intent).get();
    }

    /** Closes the screens open() built (the Server rule does it after each test). */
    public static void closeScreens() {
        try {
            for (ActivityController<?> c : OPENED) {
                c.pause().stop().destroy();
            }
        } finally {
            OPENED.clear();
        }
    }

    /** The next screen started (from the context or any other), once there is one. */
    public static Intent awaitStarted(ContextWrapper context) throws Exception {
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(context).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The next screen the activity started, checked to be this one. */
    public static Intent next(Activity a, Class<?> screen) {
        Intent next = shadowOf(a).getNextStartedActivity();
        assertNotNull("nothing started", next);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Clicks the view and returns the screen that opened, checked to be this one. */
    public static Intent click(Activity a, int id, Class<?> screen) {
        a.findViewById(id).performClick();
        return next(a, screen);
    }

    /** The view measured and laid out at 480 x 800, as on a small phone (a list then has its rows). */
    public static <V extends View> V laidOut(V view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
        return view;
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    public static String text(View in, int id) {
        return ((TextView) in.findViewById(id)).getText().toString();
    }

    private TestSupport() {
    }
}
