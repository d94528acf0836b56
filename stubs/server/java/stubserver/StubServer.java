// Stand-in for the app's backend: the real server can't be had. A small working replacement that serves the
// calls the app makes (form POSTs, JSON answers), keeps what it is sent in memory and answers from that. Seed data:
// stubs/server/data/*.json, loaded afresh by every instance (tests don't affect each other).
package stubserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The stub server. Tests: {@code StubServer server = StubServer.start(0); ... server.url() ... server.stop();}.
 * From a shell: {@code java -cp <classes>:<gson> stubserver.StubServer [port]} (port 8090 by default).
 * To add calls: write a handler class with {@code static void register(Router, Store)} and add one line below.
 */
public final class StubServer {

    private final HttpServer http;
    private final ExecutorService executor;
    private final Store store;
    private final String url;

    private StubServer(HttpServer http, ExecutorService executor, Store store, String url) {
        this.http = http;
        this.executor = executor;
        this.store = store;
        this.url = url;
    }

    /** Starts a server on 127.0.0.1; port 0 takes a free port. */
    public static StubServer start(int port) throws IOException {
        return start(port, false);
    }

    private static StubServer start(int port, boolean verbose) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        String url = "http://127.0.0.1:" + http.getAddress().getPort();
        Store store = Store.load(url);
        Router router = new Router(verbose);
        DomainHandlers.register(router, store);
        UserHandlers.register(router, store);
        SsoHandlers.register(router, store);
        ContactsHandlers.register(router, store);
        RegisterHandlers register = RegisterHandlers.register(router, store);
        ClassSettingHandlers.register(router, store, register);
        SettingsHandlers.register(router, store);
        http.createContext("/", router);
        ExecutorService executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.start();
        return new StubServer(http, executor, store, url);
    }

    /** "http://127.0.0.1:<port>": the domain service URL, and the base of every URL in the Domains it answers. */
    public String url() {
        return url;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** Marks an account paid (its sign-in no longer answers authFlg 84). Only tests call this. */
    public void markPaid(String userName) {
        store.markPaid(userName);
    }

    /** Stores a new account (unpaid); see {@link Store#addAccount}. */
    public Account addAccount(Account account) {
        return store.addAccount(account);
    }

    /** The stored account, or null. */
    public Account account(String userName) {
        return store.account(userName);
    }

    /** The SMS code last sent to the mobile by the registration's sendValidCode (SMS can't be sent), or null. */
    public String smsCode(String mobile) {
        return store.smsCode(mobile);
    }

    /** The group's name as stored now, or null when there is no such group. */
    public String groupName(String groupId) {
        com.google.gson.JsonObject group = store.group(groupId);
        return group == null ? null : group.get("groupName").getAsString();
    }

    /** A one-time token for the loginWithToken call (what the WeChat binding page hands the app). */
    public String issueLoginToken(String userName) {
        return store.issueLoginToken(userName);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        StubServer server = start(port, true);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("stub server on " + server.url());
        Thread.currentThread().join();
    }
}
