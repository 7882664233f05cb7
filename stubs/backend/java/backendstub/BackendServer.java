package backendstub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.apache.commons.compress.compressors.bzip2.BZip2CompressorOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's backend server, used by tests and local runs instead of the real one,
 * which can't be had. It answers the app's GET /index.php and /index2.php methods and its two
 * multipart POSTs from an in-memory store seeded by stubs/backend/seed.json, and serves the
 * placeholder files of stubs/backend/files plus uploaded files. Every write is kept, so a later
 * read returns it. Start in-process with {@code BackendServer.start(port)} (0 = a free port), or
 * from the command line through {@link #main}. Rows carry internal fields prefixed with "_"
 * ("_pswd", "_code", "_mod", ...), which are never sent.
 */
public final class BackendServer {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";
    private static final Path DIR = Paths.get("stubs", "backend");

    /** The field that ties a dataset's rows to the requested expositions; exposition_id where not listed. */
    private static final Map<String, String> FIELD = Map.of("COMPANY", "id", "COMP_GALLERY", "company_id", "COMP_CONTACTS",
            "company_id", "ITEMS", "expo_id", "ATTACHES", "item_id", "PROGRAM_QUESTIONS", "program_id", "FAV_PROGR", "program_id",
            "VISITOR_AVALS", "cart_id", "SURVEYS", "survey_id");
    /** Datasets that hold only the signed-in user's rows, by the fields that name the user. */
    private static final Map<String, List<String>> USER_FIELDS = Map.of("FAV_COMP", List.of("user_id"), "FAV_PROGR",
            List.of("user_id"), "CHATMSG", List.of("fromuser", "touser"), "APPOINTMENTS", List.of("staff", "user"));

    private final HttpServer mHttp;
    private final Map<String, List<JsonObject>> mTables = new LinkedHashMap<>();
    private final Map<String, byte[]> mUploads = new HashMap<>();
    private long mNextId = 100000;

    private BackendServer(int port) throws IOException {
        String seed = new String(Files.readAllBytes(DIR.resolve("seed.json")), StandardCharsets.UTF_8);
        // "{D+n}" in the seed is the date n days from today, so the seeded events stay current
        Matcher m = Pattern.compile("\\{D([+-]\\d+)\\}").matcher(seed);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            m.appendReplacement(sb, LocalDate.now().plusDays(Integer.parseInt(m.group(1))).toString());
        }
        m.appendTail(sb);
        long now = System.currentTimeMillis();
        for (Map.Entry<String, JsonElement> e : JsonParser.parseString(sb.toString()).getAsJsonObject().entrySet()) {
            List<JsonObject> rows = table(e.getKey());
            for (JsonElement row : e.getValue().getAsJsonArray()) {
                row.getAsJsonObject().addProperty("_mod", now);
                rows.add(row.getAsJsonObject());
            }
        }
        mHttp = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mHttp.createContext("/", this::handle);
        mHttp.start();
    }

    public static BackendServer start(int port) throws IOException {
        return new BackendServer(port);
    }

    /** Runs the stand-in until the process ends; the only argument is the port (default 8080). */
    public static void main(String[] args) throws IOException {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend stand-in at " + server.baseUrl());
    }

    /** Scheme, host and port without a trailing slash: the app's API host. */
    public String baseUrl() {
        return "http://127.0.0.1:" + mHttp.getAddress().getPort();
    }

    public void stop() {
        mHttp.stop(0);
    }

    /** Copies of the stored rows of one table (seed.json's top-level names), internal fields included. */
    public synchronized List<JsonObject> rows(String table) {
        List<JsonObject> copy = new ArrayList<>();
        for (JsonObject row : table(table)) {
            copy.add(row.deepCopy());
        }
        return copy;
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            if (!path.endsWith(".php")) {
                byte[] file = file(path);
                send(ex, file == null ? 404 : 200, file == null ? new byte[0] : file, mime(path));
                return;
            }
            JsonObject q = new JsonObject();
            String raw = ex.getRequestURI().getRawQuery();
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                int i = pair.indexOf('=');
                String key = decode(i < 0 ? pair : pair.substring(0, i));
                if (!q.has(key)) {
                    q.addProperty(key, i < 0 ? "" : decode(pair.substring(i + 1)));
                }
            }
            byte[] upload = "POST".equals(ex.getRequestMethod()) ? multipart(ex, q) : null;
            JsonObject answer;
            synchronized (this) {
                answer = answer(path, q, upload);
            }
            String json = GSON.toJson(answer).replace("{HOST}", baseUrl());
            if (s(q, "zip_compress").equals("1")) {
                // The app reads each unpacked byte as one char, so everything beyond ASCII goes escaped
                StringBuilder ascii = new StringBuilder();
                for (char c : json.toCharArray()) {
                    ascii.append(c < 128 ? String.valueOf(c) : String.format("\\u%04x", (int) c));
                }
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                try (OutputStream bz = new BZip2CompressorOutputStream(bytes)) {
                    bz.write(ascii.toString().getBytes(StandardCharsets.US_ASCII));
                }
                send(ex, 200, bytes.toByteArray(), "application/x-bzip2");
            } else {
                send(ex, 200, json.getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8), "text/plain");
        }
    }

    private JsonObject answer(String path, JsonObject q, byte[] upload) throws Exception {
        String method = s(q, "method");
        boolean en = s(q, "lang").equalsIgnoreCase("en");
        JsonObject me = null;
        for (JsonObject a : table("ACCOUNTS")) {
            if (s(a, "email").equalsIgnoreCase(s(q, "lgn")) && s(a, "_pswd").equals(s(q, "pswd"))) {
                me = a;
            }
        }
        if (method.equals("get_faq")) {
            // Help is open before sign-in too
            return list(table("FAQ"));
        }
        boolean service = method.equals("reset_pass") || method.equals("add_user");
        if (me == null || service != me.has("_service")) {
            return method.equals("auth")
                    ? error("1", en ? "Wrong login or password" : "Неверный логин или пароль")
                    : error("-77", en ? "Your session has expired, please sign in again" : "Сессия устарела, войдите снова");
        }
        long uid = n(me, "user_id");
        String name = (s(me, "firstname") + " " + s(me, "lastname")).trim();
        JsonObject r = ok();
        switch (method) {
            case "auth":
                return with(r, "SID", UUID.randomUUID().toString(), "EMAIL", s(me, "email"));
            case "reset_pass":
            case "add_user": {
                JsonObject account = find("ACCOUNTS", a -> s(a, "email").equalsIgnoreCase(s(q, "email")));
                if (method.equals("add_user")) {
                    if (account != null || s(q, "email").isEmpty()) {
                        return error("1", en ? "This e-mail is already registered" : "Этот e-mail уже зарегистрирован");
                    }
                    account = insert("ACCOUNTS", put(new JsonObject(), q, "email", "lastname", "firstname", "secondname", "mobilephone"));
                    with(account, "user_id", n(account, "id"), "cart_guid", UUID.randomUUID().toString());
                } else if (account == null) {
                    return error("2", "No user with this e-mail");
                }
                // The new password would go out by e-mail; tests read it with rows("ACCOUNTS")
                touch(with(account, "_pswd", UUID.randomUUID().toString().substring(0, 8)));
                return r;
            }
            case "get_user_profile":
                if (path.equals("/index2.php")) {
                    return codeProfile(n(q, "expo_id"), s(q, "code"));
                }
                return s(me, "email").equalsIgnoreCase(s(q, "email")) ? with(pub(me), "RES", "OK") : error("3", "Profile not found");
            case "set_user_profile":
                touch(put(me, q, "lastname", "firstname", "secondname", "mobilephone", "city", "company", "post", "phone",
                        "whatsapp", "telegram", "view_contacts", "website", "company_info", "user_info", "gender_id",
                        "country_id", "region_id", "staffcount_id", "influence_id"));
                return r;
            case "upd_user_avatar":
            case "add_meet_ext": {
                JsonObject meet = find("MEETS", m -> n(m, "id") == n(q, "meet_id") && managed(uid, n(m, "company_id")));
                boolean avatar = method.equals("upd_user_avatar");
                if (avatar ? upload == null : meet == null) {
                    return error("4", avatar ? "No file" : "Meeting not found");
                }
                String file = upload == null ? "" : "files/up/" + (mNextId++) + "_" + Paths.get(s(q, "ufile")).getFileName();
                if (upload != null) {
                    mUploads.put("/" + file, upload);
                }
                if (avatar) {
                    touch(with(me, "avatar", "/" + file));
                    return with(r, "file", "/" + file);
                }
                JsonObject ext = insert("MEET_EXT", with(put(new JsonObject(), q, "meet_id", "type", "datecheck"), "msg", s(q, "value"),
                        "filepath", file, "author_id", uid, "created", now(), "trash", 0));
                return with(r, "meet_ext_id", n(ext, "id"), "file", file);
            }
            case "get_next_expositions_for_visitor": {
                JsonArray items = new JsonArray();
                for (JsonObject expo : table("EXPOSITIONS")) {
                    long id = n(expo, "id");
                    if (!allowed(uid, id) || s(expo, "dateend").compareTo(LocalDate.now().toString()) < 0) {
                        continue;
                    }
                    JsonObject v = ticket(uid, id);
                    JsonObject item = with(pub(expo), "is_visitor", v == null ? 0 : 1, "visitor_code", v == null ? "" : s(v, "_code"));
                    for (JsonObject x : select("EXHIBITORS", x -> n(x, "exposition_id") == id && managed(uid, n(x, "id")))) {
                        with(item, "manager_comp_id", n(x, "id"));
                    }
                    items.add(item);
                }
                return list(items);
            }
            case "get_expositions_data":
                return expositionsData(uid, q);
            case "get_exposition":
            case "get_company": {
                JsonObject row = method.equals("get_company") ? find("COMPANY", c -> n(c, "id") == n(q, "comp_id"))
                        : find("EXPOSITIONS", e -> n(e, "id") == n(q, "expo_id") && allowed(uid, n(e, "id")));
                if (row == null) {
                    return error("5", "Not found");
                }
                pub(row).entrySet().forEach(e -> r.add(e.getKey().toUpperCase(Locale.US), e.getValue()));
                return r;
            }
            case "get_exhibitors":
                return list(select("EXHIBITORS", x -> n(x, "exposition_id") == n(q, "expo_id_")));
            case "get_expo_program":
                return list(select("PROGRAMS", x -> n(x, "exposition_id") == n(q, "expo_id_")));
            case "get_company_contacts":
                return list(select("COMP_CONTACTS", x -> n(x, "company_id") == n(q, "company_id")));
            case "get_directory": {
                Set<String> pids = Set.of(s(q, "pids").split(","));
                return list(select("DIRECTORY", d -> pids.contains(s(d, "pid")) || pids.contains(s(d, "id"))));
            }
            case "get_anket":
                return list(select("ANKET", a -> n(a, "exposition_id") == n(q, "expo_id")));
            case "get_surveys":
                return list(select("SURVEYS", x -> n(x, "exposition_id") == n(q, "expo_id") && n(x, "company_id") == n(q, "comp_id")));
            case "get_survey_questions":
                return list(select("SURVEY_QUESTIONS", x -> n(x, "survey_id") == n(q, "survey_id")));
            case "add_survey_answer":
                insert("SURVEY_ANSWERS", with(put(new JsonObject(), q, "comp_id", "expo_id", "survey_id", "cartkey", "question_id",
                        "values", "value_other", "datecheck", "lang"), "user_id", uid));
                return r;
            case "get_program_question_result": {
                Map<String, Integer> counts = new LinkedHashMap<>();
                for (JsonObject a : select("SURVEY_ANSWERS", x -> n(x, "question_id") == n(q, "question_id"))) {
                    for (String value : s(a, "values").split(";")) {
                        counts.merge(value, 1, Integer::sum);
                    }
                }
                List<JsonObject> items = new ArrayList<>();
                counts.forEach((answer, count) -> items.add(with(new JsonObject(), "answer", answer, "answer_count", String.valueOf(count))));
                return list(items);
            }
            case "get_expo_program_place_count":
            case "set_expo_program_confirm": {
                JsonObject program = find("PROGRAMS", p -> n(p, "id") == n(q, "program_id"));
                List<JsonObject> confirms = select("CONFIRMS", c -> n(c, "program_id") == n(q, "program_id"));
                boolean mine = confirms.removeIf(c -> n(c, "user_id") == uid);
                if (program == null || (n(q, "status_id") == 1 && !mine && confirms.size() >= n(program, "_places"))) {
                    return error("6", program == null ? "Programme item not found" : en ? "No places left" : "Свободных мест нет");
                }
                if (method.equals("get_expo_program_place_count")) {
                    return list(List.of(with(new JsonObject(), "type_id", program.get("type_id"), "trash", 0, "published",
                            program.get("published"), "places", n(program, "_places"), "places_confirm", confirms.size() + (mine ? 1 : 0),
                            "user_confirm", mine ? 1 : 0)));
                }
                table("CONFIRMS").removeIf(c -> n(c, "program_id") == n(q, "program_id") && n(c, "user_id") == uid);
                if (n(q, "status_id") == 1) {
                    insert("CONFIRMS", with(new JsonObject(), "program_id", n(q, "program_id"), "user_id", uid));
                }
                return r;
            }
            case "get_appointments_user": {
                long staff = n(q, "staf_id");
                return with(list(select("APPOINTMENTS", a -> n(a, "exposition_id") == n(q, "expo_id") && (n(a, "staff") == staff
                        || n(a, "user") == staff))), "WORKTIME", array(select("WORKTIME", w -> n(w, "exposition_id") == n(q, "expo_id") && n(w, "staff") == staff)));
            }
            case "add_appointment_user": {
                // dtstart and dtend come as "yyyy-MM-dd HH:mm" or with seconds
                String start = s(q, "dtstart") + ":00";
                String end = s(q, "dtend") + ":00";
                if (start.length() < 19 || end.length() < 19) {
                    return error("7", "Wrong time");
                }
                JsonObject a = insert("APPOINTMENTS", with(put(new JsonObject(), q, "comments"), "exposition_id", n(q, "expo_id"),
                        "staff", n(q, "staff_id"), "user", uid, "target", n(q, "target_id"), "place_id", n(q, "place_id"),
                        "appointmentDate", start.substring(0, 10), "sTime", start.substring(11, 19), "eTime", end.substring(11, 19),
                        "startingTime", minutes(start), "endingTime", minutes(end), "name", name, "status_user", 1,
                        "status_staff", 0, "published", 1, "checked_out", 1, "created", now()));
                return with(r, "MMID", n(a, "id"));
            }
            case "set_appointment_status": {
                JsonObject a = find("APPOINTMENTS", x -> n(x, "id") == n(q, "appointment_id") && (n(x, "staff") == uid || n(x, "user") == uid));
                if (a == null) {
                    return error("8", "Appointment not found");
                }
                touch(with(a, n(a, "staff") == uid ? "status_staff" : "status_user", n(q, "status")));
                return r;
            }
            case "add_program_question": {
                JsonObject question = insert("PROGRAM_QUESTIONS", with(put(new JsonObject(), q, "program_id", "speaker_id", "pid_question"),
                        "questiontext", s(q, "question_text"), "user_id", uid, "author_name", name, "created", now(), "status", 1));
                return with(r, "ID", n(question, "id"));
            }
            case "del_program_question":
                return table("PROGRAM_QUESTIONS").removeIf(x -> n(x, "id") == n(q, "question_id") && n(x, "user_id") == uid)
                        ? r : error("9", "Question not found");
            case "upd_fav_company":
            case "upd_fav_program":
                return favourites(method.equals("upd_fav_company"), uid, q);
            case "get_item": {
                List<JsonObject> items = select("ITEMS", i -> n(i, "item_id") == n(q, "item_id") && n(i, "expo_id") == n(q, "expo_id"));
                items.replaceAll(i -> with(pub(i), "id", i.get("item_id"), "introtext", s(i, "fulltext"), "introtext_en", s(i, "fulltext_en")));
                return list(items);
            }
            case "add_message":
                insert("MESSAGES", with(put(new JsonObject(), q, "msg"), "user_id", uid, "created", now()));
                return r;
            case "add_vizit":
                insert("VIZITS", with(put(new JsonObject(), q, "cartkey", "datecheck", "expo_id", "comp_id", "stand_id", "items"), "user_id", uid));
                return r;
            case "add_cart":
                if (s(q, "cartkey").isEmpty()) {
                    return error("10", "No badge code");
                }
                insert("VISITORS", with(put(new JsonObject(), q, "email", "lastname", "firstname", "secondname", "mobilephone", "city",
                        "company", "post", "website", "phone", "visitor_status_id"), "exposition_id", n(q, "expo_id"), "trash", "0",
                        "_guid", s(q, "cartkey"), "_added_by", uid));
                return r;
            case "activate_promocode": {
                JsonObject code = find("PROMOCODES", c -> s(c, "code").equalsIgnoreCase(s(q, "promocode").trim()));
                if (code == null) {
                    return error("11", en ? "Unknown promo code" : "Промокод не найден");
                }
                if (ticket(uid, n(code, "exposition_id")) == null) {
                    JsonObject v = insert("VISITORS", with(put(new JsonObject(), me, "email", "lastname", "firstname", "secondname",
                            "company", "post", "mobilephone", "city", "avatar"), "user_id", uid, "exposition_id", n(code, "exposition_id"),
                            "visitor_status_id", 519, "trash", "0", "_guid", UUID.randomUUID().toString()));
                    with(v, "_code", String.valueOf(200000000000L + n(v, "id")));
                }
                return r;
            }
            case "set_device_token":
                with(me, "_token", s(q, "token"));
                return r;
            case "get_manager_meets": {
                long since = time(s(q, "date"));
                return list(select("MEETS", m -> mod(m) >= since && managed(uid, n(m, "company_id"))));
            }
            case "add_meet": {
                if (!managed(uid, n(q, "comp_id"))) {
                    return error("12", "You are not a manager of this company");
                }
                JsonObject v = find("VISITORS", x -> s(x, "_guid").equals(s(q, "cartkey")));
                JsonObject meet = insert("MEETS", with(new JsonObject(), "exposition_id", n(q, "expo_id"), "company_id", n(q, "comp_id"),
                        "date", now(), "status", "1", "trash", 0, "cart_guid", s(q, "cartkey"), "meet_num", s(q, "meet_number"),
                        "other_manager", "", "visitor_name", v == null ? "" : (s(v, "lastname") + " " + s(v, "firstname")).trim()));
                return with(r, "MEET_ID", n(meet, "id"));
            }
            case "set_meet_status": {
                JsonObject meet = find("MEETS", m -> n(m, "id") == n(q, "meet_id") && managed(uid, n(m, "company_id")));
                if (meet == null) {
                    return error("13", "Meeting not found");
                }
                touch(put(meet, q, "status", "message", "datecheck"));
                return r;
            }
            case "get_meet_ext":
                return list(select("MEET_EXT", x -> n(x, "meet_id") == n(q, "meet_id")));
            case "del_meet_ext": {
                JsonObject ext = find("MEET_EXT", x -> n(x, "id") == n(q, "meet_ext_id") && n(x, "meet_id") == n(q, "meet_id"));
                if (ext == null) {
                    return error("14", "Attachment not found");
                }
                touch(with(ext, "trash", 1));
                return r;
            }
            default:
                return error("15", "Unknown method " + method);
        }
    }

    /** get_expositions_data: every requested dataset, rows of the allowed expositions changed since datestart. */
    private JsonObject expositionsData(long uid, JsonObject q) {
        Set<Long> expos = new HashSet<>();
        for (String id : s(q, "expo_ids").split(",")) {
            if (id.trim().matches("\\d+") && allowed(uid, Long.parseLong(id.trim()))) {
                expos.add(Long.parseLong(id.trim()));
            }
        }
        long since = time(s(q, "datestart"));
        // An exposition the account gained after datestart (its ticket is newer) comes with all its rows
        Set<Long> gained = new HashSet<>();
        for (long id : expos) {
            if (ticket(uid, id) != null && mod(ticket(uid, id)) >= since) {
                gained.add(id);
            }
        }
        JsonObject r = with(ok(), "SERVER_DT", now());
        Map<String, Set<Long>> owned = owned(expos);
        Map<String, Set<Long>> whole = owned(gained);
        for (String ds : s(q, "ds_names").split(",")) {
            String field = FIELD.getOrDefault(ds, "exposition_id");
            List<String> user = USER_FIELDS.get(ds);
            JsonObject set = list(select(ds, x -> (mod(x) >= since || whole.get(field).contains(n(x, field))) && (ds.equals("DIRECTORY") || ds.equals("FAQ")
                    || owned.get(field).contains(n(x, field))) && (user == null || user.stream().anyMatch(k -> n(x, k) == uid))));
            if (ds.equals("APPOINTMENTS")) {
                with(set, "WORKTIME", array(select("WORKTIME", w -> expos.contains(n(w, "exposition_id")) && n(w, "staff") == uid)));
            }
            if (ds.equals("SURVEYS")) {
                // The questions of the visitor surveys come with them: the app has no other way to get them
                r.add("SURVEY_QUESTIONS", list(select("SURVEY_QUESTIONS", x -> owned.get("survey_id").contains(n(x, "survey_id"))
                        && (mod(x) >= since || whole.get("survey_id").contains(n(x, "survey_id"))))));
            }
            r.add(ds, set);
        }
        return r;
    }

    /** Each dataset is filtered by one field against the ids that belong to the expositions. */
    private Map<String, Set<Long>> owned(Set<Long> expos) {
        Set<Long> companies = ids(select("EXHIBITORS", x -> expos.contains(n(x, "exposition_id"))), "id");
        return Map.of("exposition_id", expos, "expo_id", expos, "id", companies, "company_id", companies,
                "program_id", ids(select("PROGRAMS", x -> expos.contains(n(x, "exposition_id"))), "id"),
                "item_id", ids(select("ITEMS", x -> expos.contains(n(x, "expo_id"))), "item_id"),
                "cart_id", ids(select("VISITORS", x -> expos.contains(n(x, "exposition_id"))), "id"),
                "survey_id", ids(select("SURVEYS", x -> expos.contains(n(x, "exposition_id")) && n(x, "company_id") == 0), "id"));
    }

    /** Mode 2 makes the given comma list the user's whole set for the exposition, 1 adds it, 0 removes it. */
    private JsonObject favourites(boolean companies, long uid, JsonObject q) {
        String table = companies ? "FAV_COMP" : "FAV_PROGR";
        String key = companies ? "company_id" : "program_id";
        long expo = n(q, "expo_id");
        long mode = n(q, "mode");
        Set<String> given = new HashSet<>();
        for (String id : s(q, companies ? "company_ids" : "program_ids").split(",")) {
            if (!id.trim().isEmpty()) {
                given.add(String.valueOf(Long.parseLong(id.trim())));
            }
        }
        for (JsonObject f : select(table, x -> n(x, "user_id") == uid && n(x, "exposition_id") == expo)) {
            long trash = given.remove(s(f, key)) ? (mode == 0 ? 1 : 0) : (mode == 2 ? 1 : n(f, "trash"));
            if (trash != n(f, "trash")) {
                touch(with(f, "trash", trash));
            }
        }
        for (String id : mode == 0 ? Set.<String>of() : given) {
            insert(table, with(new JsonObject(), key, Long.parseLong(id), "exposition_id", expo, "user_id", uid, "created", now(), "trash", 0));
        }
        return ok();
    }

    /** index2 get_user_profile: the badge behind a scanned code (EAN of the ticket code + "-" + expo id) or a cart GUID. */
    private JsonObject codeProfile(long expoId, String code) {
        String key = code.split("-")[0];
        JsonObject v = find("VISITORS", x -> n(x, "exposition_id") == expoId && !s(x, "trash").equals("1") && (key.equals(s(x, "_guid"))
                || code.equals(s(x, "_guid")) || (key.length() == 13 && s(x, "_code").length() == 12 && key.startsWith(s(x, "_code")))));
        if (v == null) {
            return error("16", "Badge not found");
        }
        JsonObject items = with(new JsonObject(), "FIO", (s(v, "lastname") + " " + s(v, "firstname") + " " + s(v, "secondname")).trim(),
                "visitor_status_id", s(v, "visitor_status_id"), "KeyPass", code);
        JsonObject names = new JsonObject();
        String[] fields = {"lastname", "Фамилия", "firstname", "Имя", "secondname", "Отчество", "company", "Компания", "post", "Должность",
                "email", "E-mail", "phone", "Телефон", "mobilephone", "Мобильный телефон", "website", "Сайт", "country", "Страна"};
        for (int i = 0; i < fields.length; i += 2) {
            with(items, fields[i], s(v, fields[i]));
            with(names, fields[i], fields[i + 1]);
        }
        return with(ok(), "RECORDCOUNT", 1, "RECORDITEMS", items, "FIELDNAMES", names);
    }

    /** Uploaded files, else the placeholder files of stubs/backend/files. */
    private byte[] file(String path) throws IOException {
        synchronized (this) {
            if (mUploads.containsKey(path)) {
                return mUploads.get(path);
            }
        }
        Path file = DIR.resolve("files").resolve(Paths.get(path).getFileName().toString());
        return path.startsWith("/files/") && Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
    }

    private static byte[] multipart(HttpExchange ex, JsonObject q) throws IOException {
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        // ISO-8859-1 maps bytes to chars one to one, so the file part survives the string handling
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        byte[] upload = null;
        for (String part : body.split(Pattern.quote("--" + type.substring(type.indexOf("boundary=") + 9)))) {
            int headEnd = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"([^\"]*)\"(; filename=\"([^\"]*)\")?").matcher(part);
            if (headEnd < 0 || !name.find() || name.start() > headEnd) {
                continue;
            }
            String data = part.substring(headEnd + 4, Math.max(headEnd + 4, part.length() - 2));
            if (name.group(3) != null) {
                q.addProperty(name.group(1), name.group(3));
                upload = data.getBytes(StandardCharsets.ISO_8859_1);
            } else {
                q.addProperty(name.group(1), new String(data.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        return upload;
    }

    private boolean allowed(long uid, long expoId) {
        JsonObject expo = find("EXPOSITIONS", e -> n(e, "id") == expoId);
        return expo != null && ("1".equals(s(expo, "_public")) || ticket(uid, expoId) != null);
    }

    private JsonObject ticket(long uid, long expoId) {
        return find("VISITORS", v -> n(v, "user_id") == uid && n(v, "exposition_id") == expoId && !"1".equals(s(v, "trash")));
    }

    private boolean managed(long uid, long companyId) {
        return find("COMP_CONTACTS", c -> n(c, "user_id") == uid && n(c, "company_id") == companyId && !"1".equals(s(c, "trash"))) != null;
    }

    private List<JsonObject> table(String name) {
        return mTables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    private List<JsonObject> select(String table, Predicate<JsonObject> p) {
        List<JsonObject> res = new ArrayList<>();
        for (JsonObject row : table(table)) {
            if (p.test(row)) {
                res.add(row);
            }
        }
        return res;
    }

    private JsonObject find(String table, Predicate<JsonObject> p) {
        List<JsonObject> res = select(table, p);
        return res.isEmpty() ? null : res.get(0);
    }

    private JsonObject insert(String table, JsonObject row) {
        row.addProperty("id", mNextId++);
        table(table).add(row);
        return touch(row);
    }

    private static JsonObject touch(JsonObject row) {
        row.addProperty("_mod", System.currentTimeMillis());
        return row;
    }

    /** Sets the key/value pairs on the row: strings, numbers or JSON elements. */
    private static JsonObject with(JsonObject row, Object... pairs) {
        for (int i = 0; i < pairs.length; i += 2) {
            Object v = pairs[i + 1];
            row.add((String) pairs[i], v instanceof JsonElement ? (JsonElement) v
                    : v instanceof Number ? new JsonPrimitive((Number) v) : new JsonPrimitive(String.valueOf(v)));
        }
        return row;
    }

    /** Copies the named values that the source has. */
    private static JsonObject put(JsonObject row, JsonObject from, String... keys) {
        for (String key : keys) {
            if (from.has(key)) {
                row.add(key, from.get(key));
            }
        }
        return row;
    }

    /** A row as sent: internal fields dropped, nested objects (menu_params, scheme_pos) as JSON text. */
    private static JsonObject pub(JsonObject row) {
        JsonObject res = new JsonObject();
        for (Map.Entry<String, JsonElement> e : row.entrySet()) {
            if (!e.getKey().startsWith("_")) {
                res.add(e.getKey(), e.getValue().isJsonObject() ? new JsonPrimitive(e.getValue().toString()) : e.getValue());
            }
        }
        return res;
    }

    private static JsonArray array(Iterable<?> rows) {
        JsonArray res = new JsonArray();
        for (Object row : rows) {
            res.add(row instanceof JsonObject ? pub((JsonObject) row) : (JsonElement) row);
        }
        return res;
    }

    private static JsonObject list(Iterable<?> rows) {
        JsonObject r = ok();
        JsonArray items = array(rows);
        r.addProperty("RECORDCOUNT", items.size());
        r.add("RECORDITEMS", items);
        return r;
    }

    private static JsonObject ok() {
        return error("", "");
    }

    private static JsonObject error(String code, String message) {
        JsonObject r = new JsonObject();
        r.addProperty("RES", code.isEmpty() ? "OK" : "ERROR");
        r.addProperty("MESSAGE", message);
        r.addProperty("ERR_CODE", code);
        return r;
    }

    private static Set<Long> ids(List<JsonObject> rows, String key) {
        Set<Long> res = new HashSet<>();
        rows.forEach(row -> res.add(n(row, key)));
        return res;
    }

    private static String s(JsonObject row, String key) {
        JsonElement e = row.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static long n(JsonObject row, String key) {
        try {
            return Long.parseLong(s(row, key).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static long mod(JsonObject row) {
        return n(row, "_mod");
    }

    private static int minutes(String dateTime) {
        return Integer.parseInt(dateTime.substring(11, 13)) * 60 + Integer.parseInt(dateTime.substring(14, 16));
    }

    private static String now() {
        return new SimpleDateFormat(DATE_TIME, Locale.US).format(System.currentTimeMillis());
    }

    /** A date or date-time in the app's formats as ms; 0 (everything) when absent or unreadable. */
    private static long time(String value) {
        for (String format : new String[]{DATE_TIME, "yyyy-MM-dd HH:mm", "yyyy-MM-dd"}) {
            try {
                return new SimpleDateFormat(format, Locale.US).parse(value).getTime();
            } catch (Exception ignored) {
                // next format
            }
        }
        return 0;
    }

    private static String decode(String s) throws IOException {
        return URLDecoder.decode(s, "UTF-8");
    }

    private static String mime(String path) {
        String name = path.toLowerCase(Locale.US);
        return name.endsWith(".png") ? "image/png" : name.endsWith(".svg") ? "image/svg+xml"
                : name.endsWith(".jpg") ? "image/jpeg" : "application/pdf";
    }

    private static void send(HttpExchange ex, int code, byte[] body, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
