// Stand-in for the app's server (own code), written for local runs and tests.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves every path of the app's ApiService on 127.0.0.1 from stubs/data/catalog.json and stubs/media/.
 * users.json is an array of {id, name, email, password, token, deviceToken, subscription:{expire, days, status}};
 * a user is active when status is 2 and expire ("yyyy-MM-dd HH:mm:ss") is still ahead.
 * Stored tests and results carry an extra "owner" field (the owner's email).
 */
public class StubServer {

    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final String[] TABLES = {"categories", "packages", "packages_has_questions", "faq", "questions", "answers"};
    private static final Pattern QUESTIONS = Pattern.compile("POST db/questions/package/(\\d+)");
    private static final Pattern CHECK_UPDATE = Pattern.compile("GET db/check-update/last/(\\d+)/new");
    private static final Pattern GET_UPDATE = Pattern.compile("GET db/get-update/last/(\\d+)/new");
    private static final Pattern FILE = Pattern.compile("GET files/([^/]+)");
    private static final String NO_USER = "Nieznany u\u017cytkownik";
    private static final String NO_SUBSCRIPTION = "Brak aktywnej subskrypcji";

    private final Gson gson = new GsonBuilder().serializeNulls().create();
    private final HttpServer server;
    private final File dataDir;
    private final Path mediaDir;
    private final JsonObject catalog;
    private final JsonArray users;
    private final JsonArray tests;
    private final JsonArray results;
    private final JsonArray reports;
    private final JsonArray lostPass;

    /** "METHOD /path" of every request handled, in order. */
    public final List<String> calls = Collections.synchronizedList(new ArrayList<>());

    private StubServer(int port, File dataDir) throws IOException {
        File stubs = new File(System.getProperty("stubs.dir", "stubs"));
        this.dataDir = dataDir;
        dataDir.mkdirs();
        mediaDir = new File(stubs, "media").toPath();
        catalog = parse(Files.readAllBytes(new File(stubs, "data/catalog.json").toPath())).getAsJsonObject();
        users = load("users.json");
        tests = load("tests.json");
        results = load("results.json");
        reports = load("reports.json");
        lostPass = load("lost_pass.json");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public static StubServer start(int port, File dataDir) throws IOException {
        StubServer stub = new StubServer(port, dataDir);
        stub.server.start();
        return stub;
    }

    public void stop() {
        server.stop(0);
    }

    /** Args: dataDir [port]; runs until killed. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 18080;
        start(port, new File(args[0]));
        System.out.println("StubServer on http://127.0.0.1:" + port + "/");
    }

    private void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        calls.add(method + " " + path);
        try {
            String route = method + " " + path.replaceAll("^/+|/+$", "");
            Matcher file = FILE.matcher(route);
            if (file.matches()) {
                sendFile(ex, file.group(1));
                return;
            }
            JsonObject out = route(ex, route);
            send(ex, out == null ? 404 : 200, out == null ? fail("Nie znaleziono") : out);
        } catch (RuntimeException e) {
            send(ex, 400, fail("Nieprawid\u0142owe \u017c\u0105danie"));
        }
    }

    /** The answer for a route, or null when the route is unknown. */
    private JsonObject route(HttpExchange ex, String route) throws IOException {
        JsonObject user = caller(ex);
        Matcher m;
        switch (route) {
            case "POST users/sign": return sign(form(ex));
            case "POST users/lost-pass": return lostPass(json(ex));
            case "POST users/register": return register(json(ex));
            case "POST subscription/acknowledge_purchase":
                return fail("Nie mo\u017cna zweryfikowa\u0107 zakupu");
            case "GET users/check": return check(user);
            case "POST subscription/activate": return active(user) ? ok() : fail(NO_SUBSCRIPTION);
            case "POST db/send-report": return report(form(ex), user);
            case "POST users/sync": return sync(json(ex), user);
            case "POST users/register-device": return registerDevice(form(ex), user);
            case "GET user/clear": return clear(user);
            default: break;
        }
        if ((m = QUESTIONS.matcher(route)).matches()) {
            return questions(Long.parseLong(m.group(1)), form(ex), user);
        }
        if ((m = CHECK_UPDATE.matcher(route)).matches()) {
            JsonObject out = ok();
            out.addProperty("update", Integer.parseInt(m.group(1)) < catalog.get("version").getAsInt());
            return out;
        }
        if ((m = GET_UPDATE.matcher(route)).matches()) {
            return update(Integer.parseInt(m.group(1)));
        }
        return null;
    }

    private JsonObject sign(Map<String, String> form) {
        JsonObject user = find(users, "email", form.get("login"));
        if (user == null || !Objects.equals(str(user, "password"), form.get("password"))) {
            return fail("Nieprawid\u0142owy e-mail lub has\u0142o");
        }
        if (str(user, "token") == null) {
            user.addProperty("token", UUID.randomUUID().toString());
            save("users.json", users);
        }
        JsonObject out = ok();
        for (String key : new String[]{"id", "name", "email", "token", "subscription"}) {
            out.add(key, user.get(key));
        }
        return out;
    }

    private JsonObject lostPass(JsonObject body) {
        String login = str(body, "login");
        if (find(users, "email", login) == null) {
            return fail("Nie znaleziono konta o tym adresie e-mail");
        }
        JsonObject entry = new JsonObject();
        entry.addProperty("login", login);
        entry.addProperty("date", now());
        lostPass.add(entry);
        save("lost_pass.json", lostPass);
        return ok();
    }

    private JsonObject register(JsonObject body) {
        String email = str(body, "email");
        String password = str(body, "password");
        if (find(users, "email", email) != null) {
            return fail("Konto o tym adresie e-mail ju\u017c istnieje");
        }
        if (password == null || password.trim().isEmpty()) {
            return fail("Has\u0142o nie mo\u017ce by\u0107 puste");
        }
        if (!password.equals(str(body, "password_repeat"))) {
            return fail("Has\u0142a nie s\u0105 takie same");
        }
        if (!"true".equals(str(body, "terms"))) {
            return fail("Zaakceptuj regulamin");
        }
        JsonObject subscription = new JsonObject();
        subscription.add("expire", JsonNull.INSTANCE);
        subscription.addProperty("days", 0);
        subscription.addProperty("status", 0);
        JsonObject user = new JsonObject();
        user.addProperty("id", nextId(users));
        user.addProperty("name", str(body, "login"));
        user.addProperty("email", email);
        user.addProperty("password", password);
        user.add("token", JsonNull.INSTANCE);
        user.add("deviceToken", JsonNull.INSTANCE);
        user.add("subscription", subscription);
        users.add(user);
        save("users.json", users);
        return ok();
    }

    private JsonObject check(JsonObject user) {
        if (user == null) {
            return fail(NO_USER);
        }
        if (!active(user)) {
            return fail(NO_SUBSCRIPTION);
        }
        JsonObject out = ok();
        out.add("subscription", user.get("subscription"));
        return out;
    }

    private JsonObject questions(long packageId, Map<String, String> form, JsonObject user) {
        JsonObject pkg = find(catalog.getAsJsonArray("packages"), "id", String.valueOf(packageId));
        if (pkg == null) {
            return fail("Nie ma takiego pakietu");
        }
        if (packageId != 1 && !active(user)) {
            return fail("Ten pakiet wymaga aktywnej subskrypcji");
        }
        Set<Long> packages = new HashSet<>();
        if (pkg.get("main").getAsBoolean()) {
            Long categoryId = num(pkg, "categoryId");
            for (JsonElement e : catalog.getAsJsonArray("packages")) {
                Long id = num(e.getAsJsonObject(), "id");
                Long category = num(e.getAsJsonObject(), "categoryId");
                if (id != 1 && (category == null || category.equals(categoryId))) {
                    packages.add(id);
                }
            }
        } else {
            packages.add(packageId);
        }
        Set<Long> known = new HashSet<>();
        for (String id : form.getOrDefault("not", "").split(",")) {
            if (!id.trim().isEmpty()) {
                known.add(Long.parseLong(id.trim()));
            }
        }
        Set<Long> ids = new HashSet<>();
        for (JsonElement e : catalog.getAsJsonArray("packages_has_questions")) {
            JsonObject link = e.getAsJsonObject();
            if (packages.contains(num(link, "packageId")) && !known.contains(num(link, "questionId"))) {
                ids.add(num(link, "questionId"));
            }
        }
        JsonArray links = where("packages_has_questions", "questionId", ids::contains);
        JsonObject out = ok();
        out.add("questions", where("questions", "id", ids::contains));
        out.add("answers", where("answers", "questionId", ids::contains));
        out.add("packages_has_questions", filter(links, "packageId", id -> id != 1));
        out.add("demo_questions", filter(links, "packageId", id -> id == 1));
        return out;
    }

    private JsonObject report(Map<String, String> form, JsonObject user) {
        String message = form.get("message");
        if (message == null || message.trim().isEmpty()) {
            return fail("Tre\u015b\u0107 zg\u0142oszenia nie mo\u017ce by\u0107 pusta");
        }
        JsonObject entry = new JsonObject();
        entry.addProperty("question_id", Long.valueOf(form.get("question_id")));
        entry.addProperty("message", message);
        entry.addProperty("email", user == null ? null : str(user, "email"));
        entry.addProperty("date", now());
        reports.add(entry);
        save("reports.json", reports);
        return ok();
    }

    /** Stores the caller's tests under new server ids, moving parentId and each result's testId along. */
    private JsonObject sync(JsonObject body, JsonObject user) {
        if (user == null) {
            return fail(NO_USER);
        }
        String owner = str(user, "email");
        Map<Long, Long> newIds = new HashMap<>();
        long nextTest = nextId(tests);
        for (JsonElement e : list(body, "tests")) {
            newIds.put(num(e.getAsJsonObject(), "id"), nextTest++);
        }
        for (JsonElement e : list(body, "tests")) {
            JsonObject test = e.getAsJsonObject();
            test.addProperty("id", newIds.get(num(test, "id")));
            remap(test, "parentId", newIds);
            test.addProperty("sync", 1);
            test.addProperty("owner", owner);
            tests.add(test);
        }
        long nextResult = nextId(results);
        for (JsonElement e : list(body, "tests_results")) {
            JsonObject result = e.getAsJsonObject();
            result.addProperty("id", nextResult++);
            remap(result, "testId", newIds);
            result.addProperty("owner", owner);
            results.add(result);
        }
        save("tests.json", tests);
        save("results.json", results);
        JsonObject out = ok();
        out.add("tests", owned(tests, owner));
        out.add("tests_results", owned(results, owner));
        return out;
    }

    private JsonObject update(int version) {
        int current = catalog.get("version").getAsInt();
        JsonObject out = ok();
        out.addProperty("update", current);
        for (String table : TABLES) {
            JsonArray deleted = new JsonArray();
            for (JsonElement e : catalog.getAsJsonArray("deleted")) {
                JsonObject entry = e.getAsJsonObject();
                if (table.equals(str(entry, "table")) && num(entry, "version") > version) {
                    deleted.add(entry.get("id"));
                }
            }
            JsonObject changes = new JsonObject();
            changes.add("PUT", version < current ? catalog.getAsJsonArray(table) : new JsonArray());
            changes.add("DELETE", deleted);
            out.add(table, changes);
        }
        return out;
    }

    private JsonObject registerDevice(Map<String, String> form, JsonObject user) {
        if (user == null) {
            return fail(NO_USER);
        }
        String registrationId = form.get("registration_id");
        if (registrationId == null || registrationId.trim().isEmpty()) {
            return fail("Brak identyfikatora urz\u0105dzenia");
        }
        user.addProperty("deviceToken", registrationId);
        save("users.json", users);
        return ok();
    }

    private JsonObject clear(JsonObject user) {
        if (user == null) {
            return fail(NO_USER);
        }
        for (JsonArray rows : new JsonArray[]{tests, results}) {
            for (int i = rows.size() - 1; i >= 0; i--) {
                if (Objects.equals(str(rows.get(i).getAsJsonObject(), "owner"), str(user, "email"))) {
                    rows.remove(i);
                }
            }
        }
        save("tests.json", tests);
        save("results.json", results);
        return ok();
    }

    private void sendFile(HttpExchange ex, String name) throws IOException {
        Path file = mediaDir.resolve(name);
        if (!Files.isRegularFile(file)) {
            send(ex, 404, fail("Nie ma takiego pliku"));
            return;
        }
        byte[] bytes = Files.readAllBytes(file);
        ex.getResponseHeaders().set("Content-Type", name.endsWith(".mp4") ? "video/mp4"
                : name.endsWith(".png") ? "image/png" : "application/octet-stream");
        write(ex, 200, bytes);
    }

    private boolean active(JsonObject user) {
        JsonElement subscription = user == null ? null : user.get("subscription");
        if (subscription == null || !subscription.isJsonObject()) {
            return false;
        }
        Long status = num(subscription.getAsJsonObject(), "status");
        String expire = str(subscription.getAsJsonObject(), "expire");
        try {
            return status != null && status == 2 && expire != null
                    && new SimpleDateFormat(DATE_FORMAT).parse(expire).after(new Date());
        } catch (ParseException e) {
            return false;
        }
    }

    private JsonObject caller(HttpExchange ex) {
        String header = ex.getRequestHeaders().getFirst("Authorization");
        if (header == null || !header.startsWith("Bearer ")) {
            return null;
        }
        return find(users, "token", header.substring(7).trim());
    }

    /** Rows of a catalogue table whose numeric field passes the test. */
    private JsonArray where(String table, String field, Predicate<Long> test) {
        return filter(catalog.getAsJsonArray(table), field, test);
    }

    private static JsonArray filter(JsonArray rows, String field, Predicate<Long> test) {
        JsonArray out = new JsonArray();
        for (JsonElement e : rows) {
            Long value = num(e.getAsJsonObject(), field);
            if (value != null && test.test(value)) {
                out.add(e);
            }
        }
        return out;
    }

    /** Copies of the owner's rows, without the owner field. */
    private static JsonArray owned(JsonArray rows, String owner) {
        JsonArray out = new JsonArray();
        for (JsonElement e : rows) {
            if (Objects.equals(str(e.getAsJsonObject(), "owner"), owner)) {
                JsonObject copy = e.getAsJsonObject().deepCopy();
                copy.remove("owner");
                out.add(copy);
            }
        }
        return out;
    }

    private static void remap(JsonObject row, String field, Map<Long, Long> newIds) {
        Long old = num(row, field);
        if (old != null && newIds.containsKey(old)) {
            row.addProperty(field, newIds.get(old));
        }
    }

    private static JsonObject find(JsonArray rows, String field, String value) {
        for (JsonElement e : rows) {
            if (value != null && value.equals(str(e.getAsJsonObject(), field))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static long nextId(JsonArray rows) {
        long max = 0;
        for (JsonElement e : rows) {
            Long id = num(e.getAsJsonObject(), "id");
            max = id != null && id > max ? id : max;
        }
        return max + 1;
    }

    private static JsonArray list(JsonObject body, String field) {
        JsonElement value = body.get(field);
        return value != null && value.isJsonArray() ? value.getAsJsonArray() : new JsonArray();
    }

    private static String str(JsonObject row, String field) {
        JsonElement value = row.get(field);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static Long num(JsonObject row, String field) {
        JsonElement value = row.get(field);
        return value == null || value.isJsonNull() ? null : value.getAsLong();
    }

    private static String now() {
        return new SimpleDateFormat(DATE_FORMAT).format(new Date());
    }

    private static JsonObject ok() {
        JsonObject out = new JsonObject();
        out.addProperty("status", true);
        return out;
    }

    private static JsonObject fail(String message) {
        JsonObject out = new JsonObject();
        out.addProperty("status", false);
        out.addProperty("message", message);
        return out;
    }

    private static JsonElement parse(byte[] bytes) {
        return new JsonParser().parse(new String(bytes, StandardCharsets.UTF_8));
    }

    private static byte[] body(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            return in.readAllBytes();
        }
    }

    private static JsonObject json(HttpExchange ex) throws IOException {
        JsonElement body = parse(body(ex));
        return body.isJsonObject() ? body.getAsJsonObject() : new JsonObject();
    }

    private static Map<String, String> form(HttpExchange ex) throws IOException {
        Map<String, String> out = new HashMap<>();
        for (String pair : new String(body(ex), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                out.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return out;
    }

    private JsonArray load(String name) throws IOException {
        File file = new File(dataDir, name);
        return file.exists() ? parse(Files.readAllBytes(file.toPath())).getAsJsonArray() : new JsonArray();
    }

    private void save(String name, JsonArray rows) {
        try {
            Files.write(new File(dataDir, name).toPath(), gson.toJson(rows).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private void send(HttpExchange ex, int code, JsonObject out) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        write(ex, code, gson.toJson(out).getBytes(StandardCharsets.UTF_8));
    }

    private static void write(HttpExchange ex, int code, byte[] bytes) throws IOException {
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
