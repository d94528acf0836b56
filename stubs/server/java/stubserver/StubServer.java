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
    /** The call-signalling websocket (video calls). */
    private RtcSignalling signalling;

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
        Router router = new Router(verbose, store);
        DomainHandlers.register(router, store);
        UserHandlers.register(router, store);
        SsoHandlers.register(router, store);
        ContactsHandlers.register(router, store);
        RegisterHandlers register = RegisterHandlers.register(router, store);
        ClassSettingHandlers.register(router, store, register);
        SettingsHandlers.register(router, store);
        UploadHandlers.register(router, store);
        ChatHandlers.register(router, store);
        EcardHandlers.register(router, store);
        TopicHandlers.register(router, store);
        LbsHandlers.register(router, store);
        AppGridHandlers.register(router, store);
        RtcSignalling signalling = RtcHandlers.register(router, store, port == 0 ? 0 : port + 1);
        HomeworkHandlers.register(router, store);
        BtHandlers.register(router, store);
        NoticeHandlers.register(router, store);
        http.createContext("/", router);
        http.createContext("/files/", UploadHandlers.files(store));
        http.createContext("/cache/", UploadHandlers.files(store)); // the server paths that reminders and homework give
        ExecutorService executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.start();
        StubServer server = new StubServer(http, executor, store, url);
        server.signalling = signalling;
        return server;
    }

    /** "http://127.0.0.1:<port>": the domain service URL, and the base of every URL in the Domains it answers. */
    public String url() {
        return url;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
        signalling.shutdown();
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

    /** The thermometer readings uploaded so far, oldest first (username, temperature, measureTime, createUser, usertype). */
    public java.util.List<com.google.gson.JsonObject> temperatures() {
        return store.temperatures();
    }

    /** The chat messages sent to the server so far, oldest first (as kept, with their message_id). */
    public java.util.List<com.google.gson.JsonObject> messages() {
        return store.messages();
    }

    /** The class-circle topics, seeded then posted, oldest first (as kept: cattList, classIds, video, topicId). */
    public java.util.List<com.google.gson.JsonObject> topics() {
        return store.topics();
    }

    /** The group's name as stored now, or null when there is no such group. */
    public String groupName(String groupId) {
        com.google.gson.JsonObject group = store.group(groupId);
        return group == null ? null : group.get("groupName").getAsString();
    }

    /** The safe areas kept for a 平安通 card (copies; name, desc, lat, lon, radius, areaId), or null for no such card. */
    public java.util.List<com.google.gson.JsonObject> lbsAreas(String cardId) {
        synchronized (store) {
            com.google.gson.JsonObject card = store.lbsCard(cardId);
            if (card == null) {
                return null;
            }
            java.util.List<com.google.gson.JsonObject> areas = new java.util.ArrayList<>();
            for (com.google.gson.JsonElement e : card.getAsJsonArray("areas")) {
                areas.add(e.getAsJsonObject().deepCopy());
            }
            return areas;
        }
    }

    /** A one-time token for the loginWithToken call (what the WeChat binding page hands the app). */
    public String issueLoginToken(String userName) {
        return store.issueLoginToken(userName);
    }

    /** An uploaded (or seeded) file's bytes by its stored name (the part after /files/), or null. */
    public byte[] file(String storedName) {
        return store.file(storedName);
    }

    /** The call-signalling websocket's URL ("ws://127.0.0.1:<port>/rtc"; port+1 of the HTTP port when one is given). */
    public String wsUrl() {
        return signalling.url();
    }

    /** The signalling messages received so far, oldest first, each with "from": the sender's account. */
    public java.util.List<com.google.gson.JsonObject> rtcReceived() {
        return signalling.received();
    }

    /** Closes the account's signalling connection from the server's side. */
    public void rtcDrop(String account) {
        signalling.drop(account);
    }

    /**
     * Binds the e-card (data/ecard.json) to the student account, or with null unbinds its card, as the card
     * platform's admin would. Only tests call this.
     */
    public void bindCard(String studentAccount, String cardNo) {
        synchronized (store) {
            if (cardNo == null) {
                store.ecard().getAsJsonObject("bindings").remove(studentAccount);
            } else {
                store.ecard().getAsJsonObject("bindings").addProperty(studentAccount, cardNo);
            }
        }
    }

    /** Sets a school's e-card setting switch (keyType, val 1 allowed), as its admin would. Only tests call this. */
    public void setEcardSwitch(String schoolId, String keyType, int val) {
        synchronized (store) {
            store.ecard().getAsJsonObject("permissions").getAsJsonObject(schoolId).addProperty(keyType, val);
        }
    }

    /** The e-card as the platforms keep it now (a copy), or null. */
    public com.google.gson.JsonObject ecardCard(String cardNo) {
        synchronized (store) {
            com.google.gson.JsonObject card = EcardHandlers.card(store, cardNo);
            return card == null ? null : card.deepCopy();
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        StubServer server = start(port, true);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("stub server on " + server.url() + ", call signalling on " + server.wsUrl());
        Thread.currentThread().join();
    }
}
