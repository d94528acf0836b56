package com.obteria.macyandlarry;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.obteria.macyandlarry.entity.Domain;
import com.obteria.macyandlarry.entity.User;
import com.obteria.macyandlarry.util.Init;
import com.obteria.macyandlarry.util.PreferencesUtils;
import com.obteria.macyandlarry.util.ProcessUtil;
import com.valrivel.register.manager.DomainManager;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import stubserver.Account;
import stubserver.StubServer;

/** Shared by the tests: the stub server for one test, and a signed-in user as sign-in leaves it. */
public final class TestSupport {

    /** Starts the stub server before each test, points the app at it, and stops it after. */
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
            server.stop();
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

    private TestSupport() {
    }
}
