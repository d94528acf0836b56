// Stand-in for the app's backend (see StubServer): its in-memory state, loaded from the seed JSON at start.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Areas (Domains) and accounts, plus what the calls leave behind: paid marks, sessions (ut), one-time tokens.
 * Every instance loads its own copy of the seed. All methods are synchronized.
 */
public final class Store {

    /** Placeholder in data/areas.json, replaced by the server's base URL. */
    static final String BASE = "${base}";
    /** The directory of the seed files: system property stubserver.data, else found from the working dir. */
    static final String DATA_PROPERTY = "stubserver.data";

    private static final Gson GSON = new Gson();

    private final String baseUrl;
    private final Map<String, JsonObject> areas = new LinkedHashMap<>();
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Set<String> paid = new HashSet<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, String> loginTokens = new HashMap<>();
    private final Map<String, String> tmpTokens = new HashMap<>();
    private final Map<String, String> uploadTokens = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private JsonObject latestVersion = new JsonObject();
    private final Map<String, JsonObject> studentCards = new HashMap<>();
    private final Map<String, JsonObject> groups = new LinkedHashMap<>();
    /** Child-safety (平安通) cards by cardId, from data/lbs.json: owner, mobile, last location, tracks by day, areas. */
    private final Map<String, JsonObject> lbsCards = new LinkedHashMap<>();
    private final SecureRandom random = new SecureRandom();
    /** Uploaded (and seeded, data/files) files by stored name; served under /files/. */
    private final Map<String, byte[]> files = new LinkedHashMap<>();
    /** The app grid's seed (data/appgrid.json), changed in place by AppGridHandlers under the store's lock. */
    private JsonObject appGrid = new JsonObject();
    /** Homework (data/homework.json), changed in place by HomeworkHandlers under the store's lock. */
    private JsonObject homework = new JsonObject();

    private Store(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    static Store load(String baseUrl) throws IOException {
        Path dir = dataDir();
        Store store = new Store(baseUrl);
        JsonObject areas = read(dir.resolve("areas.json"));
        for (JsonElement e : areas.getAsJsonArray("areas")) {
            JsonObject domain = JsonParser.parseString(e.toString().replace(BASE, baseUrl)).getAsJsonObject();
            store.areas.put(domain.get("areaCode").getAsString(), domain);
        }
        JsonObject accounts = read(dir.resolve("accounts.json"));
        for (JsonElement e : accounts.getAsJsonArray("accounts")) {
            store.addAccount(GSON.fromJson(e, Account.class));
        }
        JsonObject settings = read(dir.resolve("settings.json"));
        store.latestVersion = settings.getAsJsonObject("version");
        for (JsonElement e : settings.getAsJsonArray("studentCards")) {
            store.studentCards.put(e.getAsJsonObject().get("studentAccount").getAsString(), e.getAsJsonObject());
        }
        for (JsonElement e : settings.getAsJsonArray("groups")) {
            store.groups.put(e.getAsJsonObject().get("groupId").getAsString(), e.getAsJsonObject());
        }
        for (JsonElement e : read(dir.resolve("lbs.json")).getAsJsonArray("cards")) {
            store.lbsCards.put(e.getAsJsonObject().get("cardId").getAsString(), e.getAsJsonObject());
        }
        store.appGrid = read(dir.resolve("appgrid.json"));
        store.homework = read(dir.resolve("homework.json"));
        store.loadRtc(read(dir.resolve("rtc.json")));
        store.ecard = read(dir.resolve("ecard.json"));
        Path seedFiles = dir.resolve("files");
        if (Files.isDirectory(seedFiles)) {
            try (java.util.stream.Stream<Path> list = Files.list(seedFiles)) {
                for (Path f : (Iterable<Path>) list::iterator) {
                    store.files.put(f.getFileName().toString(), Files.readAllBytes(f));
                }
            }
        }
        return store;
    }

    private static JsonObject read(Path file) throws IOException {
        return JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    static Path dataDir() throws IOException {
        String set = System.getProperty(DATA_PROPERTY);
        if (set != null && !set.isEmpty()) {
            return Paths.get(set);
        }
        List<Path> starts = new ArrayList<>();
        starts.add(Paths.get(System.getProperty("user.dir")).toAbsolutePath());
        try {
            starts.add(Paths.get(Store.class.getProtectionDomain().getCodeSource().getLocation().toURI()));
        } catch (URISyntaxException | RuntimeException ignored) {
            // no code source: the working directory must do
        }
        for (Path start : starts) {
            for (Path p = start; p != null; p = p.getParent()) {
                Path dir = p.resolve("stubs/server/data");
                if (Files.isRegularFile(dir.resolve("accounts.json"))) {
                    return dir;
                }
            }
        }
        throw new IOException("stubs/server/data not found from " + starts + "; set -D" + DATA_PROPERTY);
    }

    static String md5(String text) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** The app grid's state (see appGrid); callers hold the store's lock while they read or change it. */
    synchronized JsonObject appGrid() {
        return appGrid;
    }

    /** The homework state (see homework); callers hold the store's lock while they read or change it. */
    synchronized JsonObject homework() {
        return homework;
    }

    String baseUrl() {
        return baseUrl;
    }

    /** Copies of the kept objects, in order (callers may change them freely). */
    private static List<JsonObject> copies(Iterable<JsonObject> kept) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject o : kept) {
            list.add(o.deepCopy());
        }
        return list;
    }

    // ---- areas

    synchronized JsonObject area(String areaId) {
        JsonObject domain = areas.get(areaId);
        return domain == null ? null : domain.deepCopy();
    }

    synchronized List<JsonObject> areas() {
        return copies(areas.values());
    }

    // ---- accounts

    /**
     * Stores a new account, unpaid, and returns it. Needs a unique registerName and a password (plain
     * {@code password} or {@code passwordMd5}); a missing userId is assigned. For registration handlers and tests.
     */
    public synchronized Account addAccount(Account account) {
        if (account.registerName == null || account.registerName.isEmpty()) {
            throw new IllegalArgumentException("registerName needed");
        }
        if (accounts.containsKey(account.registerName)) {
            throw new IllegalArgumentException("account exists: " + account.registerName);
        }
        if (account.password != null) {
            account.passwordMd5 = md5(account.password);
            account.password = null;
        }
        if (account.passwordMd5 == null) {
            throw new IllegalArgumentException("password needed: " + account.registerName);
        }
        if (account.userId == null || account.userId.isEmpty()) {
            account.userId = String.valueOf(20001 + accounts.size());
        }
        accounts.put(account.registerName, account);
        return account;
    }

    /** The 平安通 card (live: change it while holding the store), or null. */
    synchronized JsonObject lbsCard(String cardId) {
        return cardId == null ? null : lbsCards.get(cardId);
    }

    /** The 平安通 card with this mobile, or null. */
    synchronized JsonObject lbsCardByMobile(String mobile) {
        for (JsonObject card : lbsCards.values()) {
            if (card.get("stumobile").getAsString().equals(mobile)) {
                return card;
            }
        }
        return null;
    }

    public synchronized Account account(String userName) {
        return userName == null ? null : accounts.get(userName);
    }

    /** Accounts whose mobile is this one, followed by the accounts they are linked to (each once). */
    synchronized List<Account> byMobile(String mobile) {
        Map<String, Account> found = new LinkedHashMap<>();
        if (mobile == null || mobile.isEmpty()) {
            return new ArrayList<>();
        }
        for (Account a : accounts.values()) {
            if (mobile.equals(a.mobile)) {
                found.put(a.registerName, a);
            }
        }
        for (Account a : new ArrayList<>(found.values())) {
            for (String name : a.relations) {
                Account linked = accounts.get(name);
                if (linked != null) {
                    found.putIfAbsent(name, linked);
                }
            }
        }
        return new ArrayList<>(found.values());
    }

    synchronized boolean passwordMatches(Account account, String md5) {
        return md5 != null && md5.equalsIgnoreCase(account.passwordMd5);
    }

    /** Package-private on purpose: only StubServer.markPaid (called by tests) reaches it. */
    synchronized void markPaid(String userName) {
        if (!accounts.containsKey(userName)) {
            throw new IllegalArgumentException("no account " + userName);
        }
        paid.add(userName);
    }

    synchronized boolean isPaid(String userName) {
        return paid.contains(userName);
    }

    // ---- sessions and tokens

    /** A new SSO session ticket (ut) for the account. */
    synchronized String openSession(Account account) {
        String ut = newToken();
        sessions.put(ut, account.registerName);
        return ut;
    }

    synchronized Account session(String ut) {
        return ut == null ? null : account(sessions.get(ut));
    }

    /** Records the consent to the use of personal info: the next SSO info no longer asks. */
    synchronized void agreeInfoUse(Account account) {
        account.infoAllowUseNeed = false;
    }

    synchronized String issueLoginToken(String userName) {
        if (!accounts.containsKey(userName)) {
            throw new IllegalArgumentException("no account " + userName);
        }
        String token = newToken();
        loginTokens.put(token, userName);
        return token;
    }

    /** True once for a token issued to this user; the token is used up. */
    synchronized boolean takeLoginToken(String token, String userName) {
        if (token == null || userName == null || !userName.equals(loginTokens.get(token))) {
            return false;
        }
        loginTokens.remove(token);
        return true;
    }

    /** The token of the forced password change page (authFlg 100). */
    synchronized String issueTmpToken(String userName) {
        String token = newToken();
        tmpTokens.put(token, userName);
        return token;
    }

    synchronized String issueUploadToken(String userName) {
        String token = newToken();
        uploadTokens.put(token, userName);
        return token;
    }

    // ---- SMS codes (registration)

    /** A new 6-digit code for the mobile, replacing the one before: what the SMS would deliver. */
    synchronized String issueSmsCode(String mobile) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(mobile, code);
        return code;
    }

    /** The code last sent to the mobile and not yet used by a registration, or null. */
    public synchronized String smsCode(String mobile) {
        return mobile == null ? null : smsCodes.get(mobile);
    }

    synchronized void clearSmsCode(String mobile) {
        smsCodes.remove(mobile);
    }

    // ---- settings screens: the latest version, student cards, groups

    synchronized JsonObject latestVersion() {
        return latestVersion.deepCopy();
    }

    /** The card of the student account ({studentAccount, cardType, family:[..]}), or null. */
    synchronized JsonObject studentCard(String studentAccount) {
        JsonObject card = studentAccount == null ? null : studentCards.get(studentAccount);
        return card == null ? null : card.deepCopy();
    }

    /** The group ({groupId, groupName, groupType, members:[user names]}), or null. */
    synchronized JsonObject group(String groupId) {
        JsonObject group = groupId == null ? null : groups.get(groupId);
        return group == null ? null : group.deepCopy();
    }

    /** Every group (copies). */
    synchronized List<JsonObject> groups() {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject group : groups.values()) {
            list.add(group.deepCopy());
        }
        return list;
    }

    synchronized void renameGroup(String groupId, String name) {
        groups.get(groupId).addProperty("groupName", name);
    }

    // ---- files (uploads)

    /** Keeps an uploaded file under a new name ("<n>_<name>") and returns that name. */
    synchronized String putFile(String name, byte[] bytes) {
        String stored = (files.size() + 1) + "_" + name.replaceAll("[^A-Za-z0-9._-]", "_");
        files.put(stored, bytes);
        return stored;
    }

    /** The stored file's bytes, or null. */
    public synchronized byte[] file(String stored) {
        return stored == null ? null : files.get(stored);
    }

    // ---- chat messages (ChatHandlers)

    private final List<JsonObject> messages = new ArrayList<>();

    /** The account with this userId, or null. */
    synchronized Account accountById(String userId) {
        for (Account a : accounts.values()) {
            if (a.userId.equals(userId)) {
                return a;
            }
        }
        return null;
    }

    /** Keeps a sent message under a new message_id ("50001", "50002", ...) and returns it with that id. */
    synchronized JsonObject addMessage(JsonObject message) {
        message.addProperty("message_id", String.valueOf(50001 + messages.size()));
        messages.add(message);
        return message.deepCopy();
    }

    /** The messages sent so far, oldest first. */
    public synchronized List<JsonObject> messages() {
        return copies(messages);
    }

    // ---- thermometer readings (BtHandlers)

    private final List<JsonObject> temperatures = new ArrayList<>();

    synchronized void addTemperature(JsonObject reading) {
        temperatures.add(reading);
    }

    /** The readings uploaded so far, oldest first. */
    public synchronized List<JsonObject> temperatures() {
        return copies(temperatures);
    }

    // ---- class-circle topics (TopicHandlers)

    private final List<JsonObject> topics = new ArrayList<>();
    private int nextTopicId = 70001;

    /** Keeps a posted topic under a new topicId ("70001", "70002", ...). */
    synchronized void addTopic(JsonObject topic) {
        topic.addProperty("topicId", String.valueOf(nextTopicId++));
        topics.add(topic);
    }

    /** The topic with this topicId (live: change it while holding the store), or null. */
    synchronized JsonObject topic(String topicId) {
        for (JsonObject topic : topics) {
            if (topic.get("topicId").getAsString().equals(topicId)) {
                return topic;
            }
        }
        return null;
    }

    synchronized void removeTopic(JsonObject topic) {
        topics.remove(topic);
    }

    /** The topics kept so far (the seed's, then those posted), oldest first. */
    public synchronized List<JsonObject> topics() {
        return copies(topics);
    }

    // ---- video calls (RtcHandlers, RtcSignalling)

    /** data/rtc.json without its calls: sdkappid, secretkey, defaultCallMinutes, callMinutes. */
    private JsonObject rtc = new JsonObject();
    /** Call records, oldest first: seeded, then each call the signalling relayed, when it ends. */
    private final List<JsonObject> calls = new ArrayList<>();

    private void loadRtc(JsonObject seed) {
        for (JsonElement e : seed.remove("calls").getAsJsonArray()) {
            calls.add(e.getAsJsonObject());
        }
        rtc = seed;
    }

    synchronized int rtcAppId() {
        return rtc.get("sdkappid").getAsInt();
    }

    synchronized String rtcSecretKey() {
        return rtc.get("secretkey").getAsString();
    }

    /** The school's call-time limit in minutes. */
    synchronized int callMinutes(String schoolId) {
        JsonObject bySchool = rtc.getAsJsonObject("callMinutes");
        return schoolId != null && bySchool.has(schoolId) ? bySchool.get(schoolId).getAsInt()
                : rtc.get("defaultCallMinutes").getAsInt();
    }

    /** The calls to this account (copies), newest first. */
    synchronized List<JsonObject> calls(String called) {
        List<JsonObject> list = new ArrayList<>();
        for (int i = calls.size() - 1; i >= 0; i--) {
            if (calls.get(i).get("called").getAsString().equals(called)) {
                list.add(calls.get(i).deepCopy());
            }
        }
        return list;
    }

    synchronized void addCall(JsonObject call) {
        calls.add(call);
    }

    // ---- the student e-card platforms (EcardHandlers): cards, bindings, school permissions

    /** data/ecard.json as it stands now; EcardHandlers reads and changes it while holding the Store's lock. */
    private JsonObject ecard = new JsonObject();

    synchronized JsonObject ecard() {
        return ecard;
    }
}
