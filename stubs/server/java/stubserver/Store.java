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
    private final SecureRandom random = new SecureRandom();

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

    String baseUrl() {
        return baseUrl;
    }

    // ---- areas

    synchronized JsonObject area(String areaId) {
        JsonObject domain = areas.get(areaId);
        return domain == null ? null : domain.deepCopy();
    }

    synchronized List<JsonObject> areas() {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject domain : areas.values()) {
            list.add(domain.deepCopy());
        }
        return list;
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

    synchronized void renameGroup(String groupId, String name) {
        groups.get(groupId).addProperty("groupName", name);
    }
}
