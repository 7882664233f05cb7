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
import java.security.MessageDigest;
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
            Map<String, String> q = new HashMap<>();
            String raw = ex.getRequestURI().getRawQuery();
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                int i = pair.indexOf('=');
                q.putIfAbsent(decode(i < 0 ? pair : pair.substring(0, i)), i < 0 ? "" : decode(pair.substring(i + 1)));
            }
            byte[] upload = "POST".equals(ex.getRequestMethod()) ? multipart(ex, q) : null;
            JsonObject answer;
            synchronized (this) {
                answer = answer(path, q, upload);
            }
            String json = GSON.toJson(answer).replace("{HOST}", baseUrl());
            if ("1".equals(q.get("zip_compress"))) {
                // The app reads each unpacked byte as one char, so everything beyond ASCII goes as \\uXXXX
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

    private JsonObject answer(String path, Map<String, String> q, byte[] upload) throws Exception {
        String method = q.getOrDefault("method", "");
        boolean en = "en".equalsIgnoreCase(q.get("lang"));
        JsonObject me = null;
        for (JsonObject a : table("ACCOUNTS")) {
            if (s(a, "email").equalsIgnoreCase(q.getOrDefault("lgn", "")) && s(a, "_pswd").equals(q.get("pswd"))) {
                me = a;
            }
        }
        boolean service = method.equals("reset_pass") || method.equals("add_user");
        if (me == null || service != me.has("_service")) {
            return error("-77", method.equals("auth")
                    ? (en ? "Wrong login or password" : "Неверный логин или пароль")
                    : (en ? "Your session has expired, please sign in again" : "Сессия устарела, войдите снова"));
        }
        long uid = n(me, "user_id");
        JsonObject r = ok();
        switch (method) {
            case "auth":
                r.addProperty("SID", UUID.randomUUID().toString());
                r.addProperty("EMAIL", s(me, "email"));
                return r;
            case "reset_pass":
            case "add_user": {
                JsonObject account = find("ACCOUNTS", a -> s(a, "email").equalsIgnoreCase(q.getOrDefault("email", "")));
                if (method.equals("add_user")) {
                    if (account != null || q.getOrDefault("email", "").isEmpty()) {
                        return error("1", en ? "This e-mail is already registered" : "Этот e-mail уже зарегистрирован");
                    }
                    account = insert("ACCOUNTS", put(new JsonObject(), q, "email", "lastname", "firstname", "secondname", "mobilephone"));
                    account.addProperty("user_id", n(account, "id"));
                    account.addProperty("cart_guid", UUID.randomUUID().toString());
                } else if (account == null) {
                    return error("2", en ? "No user with this e-mail" : "Пользователь с таким e-mail не найден");
                }
                // The new password would go out by e-mail; tests read it with rows("ACCOUNTS")
                account.addProperty("_pswd", UUID.randomUUID().toString().substring(0, 8));
                touch(account);
                return r;
            }
            case "get_user_profile":
                if (path.equals("/index2.php")) {
                    return codeProfile(n(q, "expo_id"), q.getOrDefault("code", ""));
                }
                if (!s(me, "email").equalsIgnoreCase(q.getOrDefault("email", ""))) {
                    return error("3", en ? "Profile not found" : "Профиль не найден");
                }
                r = pub(me);
                r.add("RES", new JsonPrimitive("OK"));
                return r;
            case "set_user_profile":
                put(me, q, "lastname", "firstname", "secondname", "mobilephone", "city", "company", "post", "phone",
                        "whatsapp", "telegram", "view_contacts", "website", "company_info", "user_info", "gender_id",
                        "country_id", "region_id", "staffcount_id", "influence_id");
                touch(me);
                return r;
            case "upd_user_avatar":
            case "add_meet_ext": {
                String file = upload == null ? "" : "files/up/" + (mNextId++) + "_" + Paths.get(q.getOrDefault("ufile", "f")).getFileName();
                if (upload != null) {
                    mUploads.put("/" + file, upload);
                }
                if (method.equals("upd_user_avatar")) {
                    if (upload == null) {
                        return error("4", en ? "No file" : "Нет файла");
                    }
                    me.addProperty("avatar", "/" + file);
                    touch(me);
                    r.addProperty("file", "/" + file);
                    return r;
                }
                if (find("MEETS", m -> n(m, "id") == n(q, "meet_id")) == null) {
                    return error("5", en ? "Meeting not found" : "Встреча не найдена");
                }
                JsonObject ext = insert("MEET_EXT", put(new JsonObject(), q, "meet_id", "type", "datecheck"));
                ext.addProperty("msg", q.getOrDefault("value", ""));
                ext.addProperty("filepath", file);
                ext.addProperty("author_id", uid);
                ext.addProperty("created", now());
                ext.addProperty("trash", 0);
                r.addProperty("meet_ext_id", n(ext, "id"));
                r.addProperty("file", file);
                return r;
            }
            case "get_next_expositions_for_visitor": {
                JsonArray items = new JsonArray();
                String today = LocalDate.now().toString();
                for (JsonObject expo : table("EXPOSITIONS")) {
                    long id = n(expo, "id");
                    if (!allowed(uid, id) || s(expo, "dateend").compareTo(today) < 0) {
                        continue;
                    }
                    JsonObject v = ticket(uid, id);
                    JsonObject item = pub(expo);
                    item.addProperty("is_visitor", v == null ? 0 : 1);
                    item.addProperty("visitor_code", v == null ? "" : s(v, "_code"));
                    for (JsonObject c : table("COMP_CONTACTS")) {
                        if (n(c, "user_id") == uid && !"1".equals(s(c, "trash")) && find("EXHIBITORS",
                                x -> n(x, "id") == n(c, "company_id") && n(x, "exposition_id") == id) != null) {
                            item.addProperty("manager_comp_id", n(c, "company_id"));
                        }
                    }
                    items.add(item);
                }
                return list(items);
            }
            case "get_expositions_data":
                return expositionsData(uid, q);
            case "get_exposition":
            case "get_company": {
                JsonObject row = method.equals("get_company")
                        ? find("COMPANY", c -> n(c, "id") == n(q, "comp_id"))
                        : find("EXPOSITIONS", e -> n(e, "id") == n(q, "expo_id") && allowed(uid, n(e, "id")));
                if (row == null) {
                    return error("6", en ? "Not found" : "Не найдено");
                }
                for (Map.Entry<String, JsonElement> e : pub(row).entrySet()) {
                    r.add(e.getKey().toUpperCase(Locale.US), e.getValue());
                }
                return r;
            }
            case "get_exhibitors":
                return list(select("EXHIBITORS", x -> n(x, "exposition_id") == n(q, "expo_id_")));
            case "get_expo_program":
                return list(select("PROGRAMS", x -> n(x, "exposition_id") == n(q, "expo_id_")));
            case "get_company_contacts":
                return list(select("COMP_CONTACTS", x -> n(x, "company_id") == n(q, "company_id")));
            case "get_directory": {
                Set<String> pids = Set.of(q.getOrDefault("pids", "").split(","));
                return list(select("DIRECTORY", d -> pids.contains(s(d, "pid")) || pids.contains(s(d, "id"))));
            }
            case "get_faq":
                return list(select("FAQ", f -> true));
            case "get_anket":
                return list(select("ANKET", a -> n(a, "exposition_id") == n(q, "expo_id")));
            case "get_surveys":
                return list(select("SURVEYS", x -> n(x, "exposition_id") == n(q, "expo_id") && n(x, "company_id") == n(q, "comp_id")));
            case "get_survey_questions":
                return list(select("SURVEY_QUESTIONS", x -> n(x, "survey_id") == n(q, "survey_id")));
            case "add_survey_answer":
                insert("SURVEY_ANSWERS", put(new JsonObject(), q, "comp_id", "expo_id", "survey_id", "cartkey", "question_id",
                        "values", "value_other", "datecheck", "lang")).addProperty("user_id", uid);
                return r;
            case "get_program_question_result": {
                Map<String, Integer> counts = new LinkedHashMap<>();
                for (JsonObject a : select("SURVEY_ANSWERS", x -> n(x, "question_id") == n(q, "question_id"))) {
                    for (String value : s(a, "values").split(";")) {
                        counts.merge(value, 1, Integer::sum);
                    }
                }
                JsonArray items = new JsonArray();
                counts.forEach((answer, count) -> {
                    JsonObject item = new JsonObject();
                    item.addProperty("answer", answer);
                    item.addProperty("answer_count", String.valueOf(count));
                    items.add(item);
                });
                return list(items);
            }
            case "get_expo_program_place_count": {
                JsonObject program = find("PROGRAMS", p -> n(p, "id") == n(q, "program_id"));
                if (program == null) {
                    return error("7", en ? "Programme item not found" : "Мероприятие не найдено");
                }
                JsonObject item = new JsonObject();
                item.add("type_id", program.get("type_id"));
                item.addProperty("trash", 0);
                item.add("published", program.get("published"));
                item.addProperty("places", n(program, "_places"));
                item.addProperty("places_confirm", select("CONFIRMS", c -> n(c, "program_id") == n(program, "id")).size());
                item.addProperty("user_confirm", find("CONFIRMS", c -> n(c, "program_id") == n(program, "id") && n(c, "user_id") == uid) == null ? 0 : 1);
                JsonArray items = new JsonArray();
                items.add(item);
                return list(items);
            }
            case "set_expo_program_confirm": {
                JsonObject program = find("PROGRAMS", p -> n(p, "id") == n(q, "program_id"));
                List<JsonObject> confirms = select("CONFIRMS", c -> n(c, "program_id") == n(q, "program_id"));
                boolean mine = confirms.removeIf(c -> n(c, "user_id") == uid);
                if (program == null || (n(q, "status_id") == 1 && !mine && confirms.size() >= n(program, "_places"))) {
                    return error("8", en ? "No places left" : "Свободных мест нет");
                }
                table("CONFIRMS").removeIf(c -> n(c, "program_id") == n(q, "program_id") && n(c, "user_id") == uid);
                if (n(q, "status_id") == 1) {
                    insert("CONFIRMS", put(new JsonObject(), q, "program_id", "expo_id")).addProperty("user_id", uid);
                }
                return r;
            }
            case "get_appointments_user": {
                long staff = n(q, "staf_id");
                r = list(select("APPOINTMENTS", a -> n(a, "exposition_id") == n(q, "expo_id") && (n(a, "staff") == staff || n(a, "user") == staff)));
                r.add("WORKTIME", array(select("WORKTIME", w -> n(w, "exposition_id") == n(q, "expo_id") && n(w, "staff") == staff)));
                return r;
            }
            case "add_appointment_user": {
                String start = q.getOrDefault("dtstart", "") + ":00";
                String end = q.getOrDefault("dtend", "") + ":00";
                if (start.length() < 16 || end.length() < 16) {
                    return error("9", en ? "Wrong time" : "Неверное время");
                }
                JsonObject a = insert("APPOINTMENTS", put(new JsonObject(), q, "comments"));
                a.addProperty("exposition_id", n(q, "expo_id"));
                a.addProperty("staff", n(q, "staff_id"));
                a.addProperty("user", uid);
                a.addProperty("target", n(q, "target_id"));
                a.addProperty("place_id", n(q, "place_id"));
                a.addProperty("appointmentDate", start.substring(0, 10));
                a.addProperty("sTime", start.substring(11, 19));
                a.addProperty("eTime", end.substring(11, 19));
                a.addProperty("startingTime", minutes(start));
                a.addProperty("endingTime", minutes(end));
                a.addProperty("name", (s(me, "lastname") + " " + s(me, "firstname")).trim());
                a.addProperty("status_user", 1);
                a.addProperty("status_staff", 0);
                a.addProperty("published", 1);
                a.addProperty("checked_out", 1);
                a.addProperty("created", now());
                r.addProperty("MMID", n(a, "id"));
                return r;
            }
            case "set_appointment_status": {
                JsonObject a = find("APPOINTMENTS", x -> n(x, "id") == n(q, "appointment_id") && (n(x, "staff") == uid || n(x, "user") == uid));
                if (a == null) {
                    return error("10", en ? "Appointment not found" : "Встреча не найдена");
                }
                a.addProperty(n(a, "staff") == uid ? "status_staff" : "status_user", n(q, "status"));
                touch(a);
                return r;
            }
            case "add_program_question": {
                JsonObject question = insert("PROGRAM_QUESTIONS", put(new JsonObject(), q, "program_id", "speaker_id", "pid_question"));
                question.addProperty("questiontext", q.getOrDefault("question_text", ""));
                question.addProperty("user_id", uid);
                question.addProperty("author_name", (s(me, "firstname") + " " + s(me, "lastname")).trim());
                question.addProperty("created", now());
                question.addProperty("status", 1);
                r.addProperty("ID", n(question, "id"));
                return r;
            }
            case "del_program_question":
                if (!table("PROGRAM_QUESTIONS").removeIf(x -> n(x, "id") == n(q, "question_id") && n(x, "user_id") == uid)) {
                    return error("11", en ? "Question not found" : "Вопрос не найден");
                }
                return r;
            case "upd_fav_company":
            case "upd_fav_program":
                return favourites(method.equals("upd_fav_company"), uid, q);
            case "get_item": {
                JsonObject item = find("ITEMS", i -> n(i, "item_id") == n(q, "item_id") && n(i, "expo_id") == n(q, "expo_id"));
                JsonArray items = new JsonArray();
                if (item != null) {
                    JsonObject copy = pub(item);
                    copy.add("id", item.get("item_id"));
                    copy.addProperty("introtext", s(item, "fulltext"));
                    copy.addProperty("introtext_en", s(item, "fulltext_en"));
                    items.add(copy);
                }
                return list(items);
            }
            case "add_message":
                insert("MESSAGES", put(new JsonObject(), q, "msg")).addProperty("user_id", uid);
                return r;
            case "add_vizit":
                insert("VIZITS", put(new JsonObject(), q, "cartkey", "datecheck", "expo_id", "comp_id", "stand_id", "items")).addProperty("user_id", uid);
                return r;
            case "add_cart": {
                if (q.getOrDefault("cartkey", "").isEmpty()) {
                    return error("12", en ? "No badge code" : "Нет кода бейджа");
                }
                JsonObject v = insert("VISITORS", put(new JsonObject(), q, "email", "lastname", "firstname", "secondname",
                        "mobilephone", "city", "company", "post", "website", "phone", "visitor_status_id"));
                v.addProperty("exposition_id", n(q, "expo_id"));
                v.addProperty("trash", "0");
                v.addProperty("_guid", q.get("cartkey"));
                v.addProperty("_added_by", uid);
                return r;
            }
            case "activate_promocode": {
                JsonObject code = find("PROMOCODES", c -> s(c, "code").equalsIgnoreCase(q.getOrDefault("promocode", "").trim()));
                if (code == null) {
                    return error("13", en ? "Unknown promo code" : "Промокод не найден");
                }
                if (ticket(uid, n(code, "exposition_id")) == null) {
                    JsonObject v = insert("VISITORS", put(new JsonObject(), me, "email", "lastname", "firstname", "secondname",
                            "company", "post", "mobilephone", "city", "avatar"));
                    v.addProperty("user_id", uid);
                    v.addProperty("exposition_id", n(code, "exposition_id"));
                    v.addProperty("visitor_status_id", 519);
                    v.addProperty("trash", "0");
                    v.addProperty("_code", String.format("%012d", 200000000000L + n(v, "id")));
                    v.addProperty("_guid", UUID.randomUUID().toString());
                }
                return r;
            }
            case "set_device_token":
                me.addProperty("_token", q.getOrDefault("token", ""));
                return r;
            case "get_manager_meets": {
                long since = time(q.get("date"));
                return list(select("MEETS", m -> mod(m) >= since && managed(uid, n(m, "company_id"))));
            }
            case "add_meet": {
                if (!managed(uid, n(q, "comp_id"))) {
                    return error("14", en ? "You are not a manager of this company" : "Вы не менеджер этой компании");
                }
                JsonObject visitor = find("VISITORS", v -> s(v, "_guid").equals(q.getOrDefault("cartkey", "")));
                JsonObject meet = insert("MEETS", put(new JsonObject(), q, "cartkey", "meet_number"));
                meet.add("cart_guid", meet.remove("cartkey"));
                meet.add("meet_num", meet.remove("meet_number"));
                meet.addProperty("exposition_id", n(q, "expo_id"));
                meet.addProperty("company_id", n(q, "comp_id"));
                meet.addProperty("date", now());
                meet.addProperty("status", "1");
                meet.addProperty("trash", 0);
                meet.addProperty("other_manager", "");
                meet.addProperty("visitor_name", visitor == null ? "" : (s(visitor, "lastname") + " " + s(visitor, "firstname")).trim());
                r.addProperty("MEET_ID", n(meet, "id"));
                return r;
            }
            case "set_meet_status": {
                JsonObject meet = find("MEETS", m -> n(m, "id") == n(q, "meet_id") && managed(uid, n(m, "company_id")));
                if (meet == null) {
                    return error("5", en ? "Meeting not found" : "Встреча не найдена");
                }
                put(meet, q, "status", "message", "datecheck");
                touch(meet);
                return r;
            }
            case "get_meet_ext":
                return list(select("MEET_EXT", x -> n(x, "meet_id") == n(q, "meet_id")));
            case "del_meet_ext": {
                JsonObject ext = find("MEET_EXT", x -> n(x, "id") == n(q, "meet_ext_id") && n(x, "meet_id") == n(q, "meet_id"));
                if (ext == null) {
                    return error("15", en ? "Attachment not found" : "Вложение не найдено");
                }
                ext.addProperty("trash", 1);
                touch(ext);
                return r;
            }
            default:
                return error("16", "Unknown method " + method);
        }
    }

    /** get_expositions_data: every requested dataset, rows of the allowed expositions changed since datestart. */
    private JsonObject expositionsData(long uid, Map<String, String> q) {
        Set<Long> expos = new HashSet<>();
        for (String id : q.getOrDefault("expo_ids", "").split(",")) {
            if (id.trim().matches("\\d+") && allowed(uid, Long.parseLong(id.trim()))) {
                expos.add(Long.parseLong(id.trim()));
            }
        }
        long since = time(q.get("datestart"));
        JsonObject r = ok();
        r.addProperty("SERVER_DT", now());
        Set<Long> companies = ids(select("EXHIBITORS", x -> expos.contains(n(x, "exposition_id"))), "id");
        Set<Long> programs = ids(select("PROGRAMS", x -> expos.contains(n(x, "exposition_id"))), "id");
        Set<Long> items = ids(select("ITEMS", x -> expos.contains(n(x, "expo_id"))), "item_id");
        Set<Long> carts = ids(select("VISITORS", x -> expos.contains(n(x, "exposition_id"))), "id");
        Set<Long> surveys = ids(select("SURVEYS", x -> expos.contains(n(x, "exposition_id")) && n(x, "company_id") == 0), "id");
        for (String ds : q.getOrDefault("ds_names", "").split(",")) {
            Predicate<JsonObject> p;
            switch (ds) {
                case "COMPANY":
                    p = x -> companies.contains(n(x, "id"));
                    break;
                case "COMP_GALLERY":
                case "COMP_CONTACTS":
                    p = x -> companies.contains(n(x, "company_id"));
                    break;
                case "ITEMS":
                    p = x -> expos.contains(n(x, "expo_id"));
                    break;
                case "ATTACHES":
                    p = x -> items.contains(n(x, "item_id"));
                    break;
                case "DIRECTORY":
                case "FAQ":
                    p = x -> true;
                    break;
                case "PROGRAM_QUESTIONS":
                    p = x -> programs.contains(n(x, "program_id"));
                    break;
                case "FAV_PROGR":
                    p = x -> programs.contains(n(x, "program_id")) && n(x, "user_id") == uid;
                    break;
                case "FAV_COMP":
                    p = x -> expos.contains(n(x, "exposition_id")) && n(x, "user_id") == uid;
                    break;
                case "CHATMSG":
                    p = x -> expos.contains(n(x, "exposition_id")) && (n(x, "fromuser") == uid || n(x, "touser") == uid);
                    break;
                case "APPOINTMENTS":
                    p = x -> expos.contains(n(x, "exposition_id")) && (n(x, "staff") == uid || n(x, "user") == uid);
                    break;
                case "SURVEYS":
                    p = x -> surveys.contains(n(x, "id"));
                    break;
                case "VISITOR_AVALS":
                    p = x -> carts.contains(n(x, "cart_id"));
                    break;
                default:
                    p = x -> expos.contains(n(x, "exposition_id"));
            }
            Predicate<JsonObject> filter = p;
            JsonObject set = list(select(ds, x -> filter.test(x) && mod(x) >= since));
            if (ds.equals("APPOINTMENTS")) {
                set.add("WORKTIME", array(select("WORKTIME", w -> expos.contains(n(w, "exposition_id")) && n(w, "staff") == uid)));
            }
            if (ds.equals("SURVEYS")) {
                // The questions of the visitor surveys come with them: the app has no other way to get them
                r.add("SURVEY_QUESTIONS", list(select("SURVEY_QUESTIONS", x -> surveys.contains(n(x, "survey_id")) && mod(x) >= since)));
            }
            r.add(ds, set);
        }
        return r;
    }

    /** Mode 2 makes the given comma list the user's whole set for the exposition, 1 adds it, 0 removes it. */
    private JsonObject favourites(boolean companies, long uid, Map<String, String> q) {
        String table = companies ? "FAV_COMP" : "FAV_PROGR";
        String key = companies ? "company_id" : "program_id";
        long expo = n(q, "expo_id");
        long mode = n(q, "mode");
        Set<String> given = new HashSet<>();
        for (String id : q.getOrDefault(companies ? "company_ids" : "program_ids", "").split(",")) {
            if (!id.trim().isEmpty()) {
                given.add(String.valueOf(Long.parseLong(id.trim())));
            }
        }
        for (JsonObject f : select(table, x -> n(x, "user_id") == uid && n(x, "exposition_id") == expo)) {
            boolean listed = given.remove(s(f, key));
            long trash = mode == 2 ? (listed ? 0 : 1) : (listed ? (mode == 1 ? 0 : 1) : n(f, "trash"));
            if (trash != n(f, "trash")) {
                f.addProperty("trash", trash);
                touch(f);
            }
        }
        for (String id : mode == 0 ? new HashSet<String>() : given) {
            JsonObject f = insert(table, new JsonObject());
            f.addProperty(key, Long.parseLong(id));
            f.addProperty("exposition_id", expo);
            f.addProperty("user_id", uid);
            f.addProperty("created", now());
            f.addProperty("trash", 0);
        }
        return ok();
    }

    /** index2 get_user_profile: the badge behind a scanned code (EAN of the ticket code + "-" + expo id) or a cart GUID. */
    private JsonObject codeProfile(long expoId, String code) {
        String key = code.split("-")[0];
        JsonObject v = find("VISITORS", x -> n(x, "exposition_id") == expoId && !s(x, "trash").equals("1")
                && (key.equals(s(x, "_guid")) || code.equals(s(x, "_guid"))
                || (key.length() == 13 && key.startsWith(s(x, "_code")) && s(x, "_code").length() == 12)));
        if (v == null) {
            return error("17", "Badge not found");
        }
        JsonObject r = ok();
        JsonObject items = new JsonObject();
        JsonObject names = new JsonObject();
        String[][] fields = {{"lastname", "Фамилия"}, {"firstname", "Имя"}, {"secondname", "Отчество"}, {"company", "Компания"},
                {"post", "Должность"}, {"email", "E-mail"}, {"phone", "Телефон"}, {"mobilephone", "Мобильный телефон"},
                {"website", "Сайт"}, {"country", "Страна"}};
        for (String[] f : fields) {
            items.addProperty(f[0], s(v, f[0]));
            names.addProperty(f[0], f[1]);
        }
        items.addProperty("FIO", (s(v, "lastname") + " " + s(v, "firstname") + " " + s(v, "secondname")).trim());
        items.addProperty("visitor_status_id", s(v, "visitor_status_id"));
        items.addProperty("KeyPass", code);
        r.addProperty("RECORDCOUNT", 1);
        r.add("RECORDITEMS", items);
        r.add("FIELDNAMES", names);
        return r;
    }

    /** Placeholder files, uploads, and the ticket/vcard PDFs at /ticket|vcard/CODE-EXPO-KEY. */
    private byte[] file(String path) throws Exception {
        synchronized (this) {
            if (mUploads.containsKey(path)) {
                return mUploads.get(path);
            }
        }
        String[] parts = path.split("/");
        if (parts.length == 3 && (parts[1].equals("ticket") || parts[1].equals("vcard"))) {
            String[] key = parts[2].split("-");
            byte[] md5 = MessageDigest.getInstance("MD5").digest((key[0] + "sync").getBytes(StandardCharsets.UTF_8));
            String hex = String.format("%032x", new java.math.BigInteger(1, md5));
            synchronized (this) {
                if (key.length != 3 || !hex.substring(1, 5).equals(key[2])
                        || find("VISITORS", v -> s(v, "_code").equals(key[0]) && s(v, "exposition_id").equals(key[1])) == null) {
                    return null;
                }
            }
            path = "/files/ticket.pdf";
        }
        Path file = DIR.resolve("files").resolve(Paths.get(path).getFileName().toString());
        return path.startsWith("/files/") && Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
    }

    private static byte[] multipart(HttpExchange ex, Map<String, String> q) throws IOException {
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
                q.put(name.group(1), name.group(3));
                upload = data.getBytes(StandardCharsets.ISO_8859_1);
            } else {
                q.put(name.group(1), new String(data.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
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

    private static JsonObject put(JsonObject row, Object from, String... keys) {
        for (String key : keys) {
            String value = from instanceof JsonObject ? s((JsonObject) from, key) : ((Map<?, ?>) from).get(key) == null ? null
                    : String.valueOf(((Map<?, ?>) from).get(key));
            if (value != null) {
                row.addProperty(key, value);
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

    private static long n(Object from, String key) {
        try {
            String value = from instanceof JsonObject ? s((JsonObject) from, key) : String.valueOf(((Map<?, ?>) from).get(key));
            return Long.parseLong(value.trim());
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
