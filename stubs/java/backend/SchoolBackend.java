// Stand-in for the school's backend (its PHP scripts Select.php, Insert.php, Update.php, Delete.php, try.php,
// retreiveAllSubjects.php, retreiveTeacherNameForDetermineSubjects.php and upload_test/upload_profile.php, and its
// download folders). It is not part of the app: it answers the app's requests from an in-memory H2 database
// (schema.sql + seed.sql) so that the app can be run and tested without the school's server.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class SchoolBackend {

    private static final AtomicInteger DATABASES = new AtomicInteger();
    private static final String[] ROLES = {"admin", "teacher", "student", "parent"};

    private final Connection db;
    private final Path uploads;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final Map<String, Handler> handlers = new HashMap<>();
    private HttpServer http;
    private HttpsServer https;

    interface Handler {
        String handle(Req r) throws Exception;
    }

    private SchoolBackend() throws Exception {
        db = DriverManager.getConnection("jdbc:h2:mem:school" + DATABASES.incrementAndGet()
                + ";MODE=MySQL;DATABASE_TO_LOWER=TRUE");
        runScript("backend/schema.sql");
        runScript("backend/seed.sql");
        uploads = Files.createTempDirectory("school-backend-uploads");
        register();
    }

    /** Starts on the given ports (0 = any free port) with a fresh database; httpsPort <= 0 or no keystore: no https. */
    public static SchoolBackend start(int httpPort, int httpsPort) {
        try {
            SchoolBackend b = new SchoolBackend();
            InetAddress loopback = InetAddress.getByName(System.getProperty("backend.address", "127.0.0.1"));
            b.http = HttpServer.create(new InetSocketAddress(loopback, httpPort), 0);
            b.http.createContext("/", b::exchange);
            b.http.setExecutor(b.pool);
            b.http.start();
            SSLContext ssl = httpsPort > 0 ? sslContext() : null;
            if (ssl != null) {
                b.https = HttpsServer.create(new InetSocketAddress(loopback, httpsPort), 0);
                b.https.setHttpsConfigurator(new HttpsConfigurator(ssl));
                b.https.createContext("/", b::exchange);
                b.https.setExecutor(b.pool);
                b.https.start();
            }
            return b;
        } catch (Exception e) {
            throw new IllegalStateException("school backend stand-in did not start: " + e, e);
        }
    }

    public void stop() {
        if (http != null) http.stop(0);
        if (https != null) https.stop(0);
        pool.shutdownNow();
        try {
            db.close();
        } catch (SQLException ignored) {
        }
        try (java.util.stream.Stream<Path> files = Files.list(uploads)) {
            for (Path f : (Iterable<Path>) files::iterator) Files.deleteIfExists(f);
            Files.deleteIfExists(uploads);
        } catch (IOException ignored) {
        }
    }

    public int httpPort() {
        return http.getAddress().getPort();
    }

    public int httpsPort() {
        return https == null ? -1 : https.getAddress().getPort();
    }

    /** For tests: runs a statement on the data; a query answers its rows (column label to value). */
    public synchronized List<Map<String, Object>> query(String sql, Object... params) {
        try (PreparedStatement ps = prepare(sql, params)) {
            if (!ps.execute()) return new ArrayList<>();
            return read(ps.getResultSet(), false);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) {
        int httpPort = args.length > 0 ? Integer.parseInt(args[0]) : 80;
        int httpsPort = args.length > 1 ? Integer.parseInt(args[1]) : 443;
        SchoolBackend b = start(httpPort, httpsPort);
        Runtime.getRuntime().addShutdownHook(new Thread(b::stop));
        System.out.println("School backend stand-in listening on http://127.0.0.1:" + b.httpPort()
                + (b.https != null ? " and https://127.0.0.1:" + b.httpsPort()
                : " (no https: set -Dbackend.keystore to a PKCS12 keystore)"));
    }

    private static SSLContext sslContext() throws Exception {
        String path = System.getProperty("backend.keystore");
        if (path == null || path.isEmpty() || !Files.isRegularFile(Path.of(path))) return null;
        char[] password = System.getProperty("backend.keystore.password", "changeit").toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Path.of(path))) {
            ks.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    private void runScript(String resource) throws Exception {
        InputStream in = SchoolBackend.class.getClassLoader().getResourceAsStream(resource);
        if (in == null) throw new IOException("missing resource " + resource);
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            org.h2.tools.RunScript.execute(db, reader);
        }
    }

    // ------------------------------------------------------------------ HTTP

    private void exchange(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if ("GET".equals(ex.getRequestMethod())) {
                serveFile(ex, path);
            } else if ("POST".equals(ex.getRequestMethod())) {
                byte[] body = ex.getRequestBody().readAllBytes();
                if (https != null && !(ex instanceof HttpsExchange)) {
                    // with https on, the scripts (which take logins, passwords and school data) refuse cleartext
                    send(ex, 403, "text/plain", "https only".getBytes(StandardCharsets.UTF_8));
                } else if (path.endsWith("upload_test/upload_profile.php")) {
                    upload(ex, body);
                } else {
                    String script = path.substring(path.lastIndexOf('/') + 1);
                    Req r = new Req(parseForm(new String(body, StandardCharsets.ISO_8859_1)));
                    String key = script + ":" + (script.startsWith("retreive") ? "" : r.s("RowFor"));
                    // the scripts live in the backend's schoolphp folder, reached as /advsanaa/ and as /portal/
                    Handler h = path.startsWith("/advsanaa/schoolphp/") || path.startsWith("/portal/schoolphp/")
                            ? handlers.get(key) : null;
                    if (h == null) {
                        send(ex, 404, "text/plain", ("no such request: " + key).getBytes(StandardCharsets.UTF_8));
                    } else {
                        String answer;
                        synchronized (this) {
                            answer = h.handle(r);
                        }
                        send(ex, 200, "text/html", answer.getBytes(StandardCharsets.UTF_8));
                    }
                }
            } else {
                send(ex, 405, "text/plain", new byte[0]);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            form.put(name, value);
        }
        return form;
    }

    /** Files the app downloads (books, study material, album media) and uploaded photos, by path; host ignored. */
    private void serveFile(HttpExchange ex, String path) throws IOException {
        if (path.contains("..") || path.contains("\\")) {
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        byte[] data = null;
        String name = path.substring(path.lastIndexOf('/') + 1);
        if (path.contains("/upload_test/uploads/") && !name.isEmpty() && Files.isRegularFile(uploads.resolve(name))) {
            data = Files.readAllBytes(uploads.resolve(name));
        } else {
            InputStream in = SchoolBackend.class.getClassLoader().getResourceAsStream("backend/files" + path);
            if (in != null && !path.endsWith("/")) {
                try (in) {
                    data = in.readAllBytes();
                }
            }
        }
        if (data == null) {
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        String lower = name.toLowerCase();
        String type = lower.endsWith(".pdf") ? "application/pdf" : lower.endsWith(".png") ? "image/png"
                : lower.endsWith(".jpg") || lower.endsWith(".jpeg") ? "image/jpeg" : lower.endsWith(".mp4") ? "video/mp4"
                : lower.endsWith(".html") ? "text/html" : "application/octet-stream";
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, data.length == 0 ? -1 : data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }

    /** upload_test/upload_profile.php: multipart part "uploaded_file", kept under the last segment of its filename. */
    private void upload(HttpExchange ex, byte[] body) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        int b = type == null ? -1 : type.indexOf("boundary=");
        if (b < 0) {
            send(ex, 400, "text/plain", "no multipart boundary".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String boundary = type.substring(b + 9).trim();
        if (boundary.startsWith("\"")) boundary = boundary.substring(1, boundary.length() - 1);
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headersStart = start + delimiter.length + 2;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            if (headersEnd < 0) break;
            int next = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), headersEnd + 4);
            if (next < 0) break;
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            int f = headers.indexOf("filename=\"");
            if (headers.contains("name=\"uploaded_file\"") && f >= 0) {
                String fileName = headers.substring(f + 10, headers.indexOf('"', f + 10));
                String base = fileName.substring(Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\')) + 1);
                if (base.isEmpty() || base.equals(".") || base.equals("..")) {
                    send(ex, 400, "text/plain", "bad file name".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                byte[] data = new byte[next - (headersEnd + 4)];
                System.arraycopy(body, headersEnd + 4, data, 0, data.length);
                Files.write(uploads.resolve(base), data);
                send(ex, 200, "text/html", "success".getBytes(StandardCharsets.UTF_8));
                return;
            }
            start = next + 2;
        }
        send(ex, 400, "text/plain", "no uploaded_file".getBytes(StandardCharsets.UTF_8));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    // ------------------------------------------------------------------ requests

    /** One request's form fields. */
    static final class Req {
        final Map<String, String> f;

        Req(Map<String, String> f) {
            this.f = f;
        }

        String s(String name) {
            return f.get(name);
        }

        /** A form field as a number, or null when absent or not a number. */
        Integer i(String name) {
            return toInt(f.get(name));
        }

        /** The branch for new rows: BranchName, or branch 1 for the requests that send none. */
        int branch() {
            Integer b = i("BranchName");
            return b == null ? 1 : b;
        }

        /** The rows of the array under arrayKey in the JSON field. */
        List<Map<String, Object>> rows(String arrayKey) {
            Object root = Json.parse(f.get("JSON"));
            List<Map<String, Object>> rows = new ArrayList<>();
            if (root instanceof Map) {
                Object array = ((Map<?, ?>) root).get(arrayKey);
                if (array instanceof List) {
                    for (Object o : (List<?>) array) {
                        if (o instanceof Map) rows.add(Json.object(o));
                    }
                }
            }
            return rows;
        }
    }

    static Integer toInt(Object o) {
        if (o == null) return null;
        String s = String.valueOf(o).trim();
        try {
            return s.contains(".") ? (int) Double.parseDouble(s) : Integer.valueOf(s);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** A JSON row's value as text ("" when absent). */
    static String str(Map<String, Object> row, String key) {
        Object v = row.get(key);
        return v == null ? "" : v instanceof Double && (Double) v == Math.rint((Double) v)
                ? String.valueOf(((Double) v).longValue()) : String.valueOf(v);
    }

    /** Ids from a JSON array, or from a string holding one (e.g. ClassID "[\"3\",\"5\"]"), without repeats. */
    static List<Integer> ids(Object value) {
        Object list = value instanceof String ? Json.parse((String) value) : value;
        Set<Integer> ids = new LinkedHashSet<>();
        if (list instanceof List) {
            for (Object o : (List<?>) list) {
                Integer id = toInt(o);
                if (id != null) ids.add(id);
            }
        }
        return new ArrayList<>(ids);
    }

    /** Texts from a JSON array, or from a string holding one (e.g. newsFor "[\"student\",\"parent\"]"). */
    static List<String> texts(Object value) {
        Object list = value instanceof String ? Json.parse((String) value) : value;
        Set<String> texts = new LinkedHashSet<>();
        if (list instanceof List) {
            for (Object o : (List<?>) list) {
                if (o != null) texts.add(String.valueOf(o));
            }
        }
        return new ArrayList<>(texts);
    }

    /** Dates as the app writes them: MM/dd/yyyy, yyyy/MM/dd or yyyy-MM-dd (one or two digit parts); else null. */
    static LocalDate date(String text) {
        if (text == null) return null;
        String[] p = text.trim().split("[/-]");
        if (p.length != 3) return null;
        try {
            if (p[0].length() == 4) {
                return LocalDate.of(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2]));
            }
            return LocalDate.of(Integer.parseInt(p[2]), Integer.parseInt(p[0]), Integer.parseInt(p[1]));
        } catch (RuntimeException e) {
            return null;
        }
    }

    // ------------------------------------------------------------------ SQL

    private PreparedStatement prepare(String sql, Object... params) throws SQLException {
        PreparedStatement ps = db.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
        for (int i = 0; i < params.length; i++) {
            Object p = params[i];
            ps.setObject(i + 1, p instanceof LocalDate ? java.sql.Date.valueOf((LocalDate) p) : p);
        }
        return ps;
    }

    private static List<Map<String, Object>> read(ResultSet rs, boolean asText) throws SQLException {
        List<Map<String, Object>> rows = new ArrayList<>();
        ResultSetMetaData md = rs.getMetaData();
        while (rs.next()) {
            Map<String, Object> row = new LinkedHashMap<>();
            for (int c = 1; c <= md.getColumnCount(); c++) {
                Object v = rs.getObject(c);
                row.put(md.getColumnLabel(c), asText ? (v == null ? "" : String.valueOf(v)) : v);
            }
            rows.add(row);
        }
        return rows;
    }

    /** A select whose values are all text, for answers. */
    private List<Map<String, Object>> sel(String sql, Object... params) throws SQLException {
        try (PreparedStatement ps = prepare(sql, params); ResultSet rs = ps.executeQuery()) {
            return read(rs, true);
        }
    }

    private int exec(String sql, Object... params) throws SQLException {
        try (PreparedStatement ps = prepare(sql, params)) {
            return ps.executeUpdate();
        }
    }

    private int insert(String sql, Object... params) throws SQLException {
        try (PreparedStatement ps = prepare(sql, params)) {
            ps.executeUpdate();
            try (ResultSet keys = ps.getGeneratedKeys()) {
                keys.next();
                return keys.getInt(1);
            }
        }
    }

    private static String answer(String key, List<Map<String, Object>> rows) {
        Map<String, Object> root = new LinkedHashMap<>();
        root.put(key, rows);
        return Json.write(root);
    }

    /** Class ids a user may see (subquery on the user id), or null for all (admin, or no role sent). */
    private static String classScope(String role) {
        if ("teacher".equals(role)) return "SELECT class_id FROM class_teachers WHERE teacher_id = ?";
        if ("student".equals(role)) return "SELECT student_class FROM users WHERE id = ?";
        if ("parent".equals(role)) {
            return "SELECT u.student_class FROM users u JOIN parent_students ps ON ps.student_id = u.id WHERE ps.parent_id = ?";
        }
        return null;
    }

    /** Student ids a user may see (subquery on the user id), or null for all. */
    private static String studentScope(String role) {
        if ("teacher".equals(role)) {
            return "SELECT id FROM users WHERE student_class IN (SELECT class_id FROM class_teachers WHERE teacher_id = ?)";
        }
        if ("student".equals(role)) return "SELECT id FROM users WHERE id = ?";
        if ("parent".equals(role)) return "SELECT student_id FROM parent_students WHERE parent_id = ?";
        return null;
    }

    /** Runs base (ending in a WHERE condition) narrowed to column IN scope, then order. */
    private List<Map<String, Object>> scoped(String base, String column, String scope, String order,
                                             Object userId, Object... params) throws SQLException {
        if (scope == null) return sel(base + " " + order, params);
        Object[] all = java.util.Arrays.copyOf(params, params.length + 1);
        all[params.length] = userId;
        return sel(base + " AND " + column + " IN (" + scope + ") " + order, all);
    }

    private static final String DONE = "success";

    // ------------------------------------------------------------------ the RowFor codes

    private void on(String key, Handler h) {
        handlers.put(key, h);
    }

    private void register() {
        registerUsers();
        registerSchool();
        registerNewsAndEvents();
        registerMessages();
        registerExamsAndAttendance();
        registerOthers();
    }

    private void registerUsers() {
        // Login (https): JSON {"Login":[{username,password}]}
        on("Select.php:61Login", r -> {
            List<Map<String, Object>> login = r.rows("Login");
            if (login.isEmpty()) return answer("result", new ArrayList<>());
            return answer("result", sel("SELECT id AS \"id\", username AS \"username\", password AS \"password\","
                    + " role AS \"role\", full_name AS \"fullName\" FROM users"
                    + " WHERE username = ? AND password = ? AND branch_id = ? AND activated_acc = '1'",
                    str(login.get(0), "username"), str(login.get(0), "password"), r.i("BranchName")));
        });
        // own password change
        on("Update.php:18U", r -> {
            for (Map<String, Object> row : r.rows("change")) {
                exec("UPDATE users SET password = ? WHERE id = ?", str(row, "password"), r.i("id"));
            }
            return DONE;
        });
        // users to start a chat with
        on("Select.php:65SGetUsers", r -> answer("result", sel("SELECT id AS \"id\", full_name AS \"fullName\" FROM users"
                + " WHERE branch_id = COALESCE(?, branch_id) AND id <> COALESCE(?, -1) AND activated_acc = '1'"
                + " ORDER BY full_name", r.i("BranchName"), r.i("id"))));
        // home counters: students, teachers, classes
        on("Select.php:18S", r -> answer("result", sel("SELECT COUNT(*) AS \"countStudents\" FROM users"
                + " WHERE role = 'student' AND branch_id = COALESCE(?, branch_id)", r.i("BranchName"))));
        on("Select.php:20S", r -> answer("result", sel("SELECT COUNT(*) AS \"countStudents\" FROM users"
                + " WHERE role = 'teacher' AND branch_id = COALESCE(?, branch_id)", r.i("BranchName"))));
        on("Select.php:21S", r -> answer("result", sel("SELECT COUNT(*) AS \"countStudents\" FROM classes"
                + " WHERE branch_id = COALESCE(?, branch_id)", r.i("BranchName"))));
        // leader notes of teachers (2U) and students (3U)
        on("Select.php:19S", r -> answer("resultLeaderTeacher", sel("SELECT full_name AS \"FullNameLeader\","
                + " leader_message AS \"LeaderTeacher\" FROM users WHERE role = 'teacher' AND leader_message <> ''"
                + " AND branch_id = COALESCE(?, branch_id) ORDER BY id", r.i("BranchName"))));
        on("Select.php:23S", r -> answer("resultLeaderStudent", sel("SELECT full_name AS \"FullNameLeader\","
                + " leader_message AS \"LeaderStudent\" FROM users WHERE role = 'student' AND leader_message <> ''"
                + " AND branch_id = COALESCE(?, branch_id) ORDER BY id", r.i("BranchName"))));
        on("Update.php:2U", r -> {
            exec("UPDATE users SET leader_message = ? WHERE id = ? AND role = 'teacher'",
                    r.s("MessageLeaderTeacher"), r.i("TeacherID"));
            return DONE;
        });
        on("Update.php:3U", r -> {
            exec("UPDATE users SET leader_message = ? WHERE id = ? AND role = 'student'",
                    r.s("MessageLeaderStudent"), r.i("StudentID"));
            return DONE;
        });
        // members statistics 1S..12S: active / not active / all, of admins, teachers, students, parents
        String[] kinds = {"activat", "notactivat", "allMember"};
        String[] conditions = {"activated_acc = '1'", "activated_acc <> '1'", "TRUE"};
        for (int n = 1; n <= 12; n++) {
            String role = ROLES[(n - 1) / 3];
            String key = kinds[(n - 1) % 3] + Character.toUpperCase(role.charAt(0)) + role.substring(1);
            String sql = "SELECT COUNT(*) AS \"" + key + "\" FROM users WHERE role = ? AND " + conditions[(n - 1) % 3];
            on("Select.php:" + n + "S", r -> answer("result", sel(sql, role)));
        }

        // teachers
        on("Select.php:45S", r -> answer("result", sel("SELECT id AS \"id\", username AS \"username\","
                + " full_name AS \"fullName\" FROM users WHERE role = 'teacher' AND branch_id = COALESCE(?, branch_id)"
                + " ORDER BY id", r.i("BranchName"))));
        on("Select.php:15S", r -> answer("result", sel("SELECT id AS \"id\", full_name AS \"fullName\" FROM users"
                + " WHERE role = 'teacher' AND branch_id = COALESCE(?, branch_id) ORDER BY id", r.i("BranchName"))));
        on("Select.php:32S", r -> answer("resultTeacher", sel("SELECT id AS \"teacherID\", full_name AS \"teacherName\""
                + " FROM users WHERE role = 'teacher' AND branch_id = COALESCE(?, branch_id) ORDER BY id",
                r.i("BranchName"))));
        on("Select.php:46S", r -> answer("result", sel("SELECT id AS \"id\", username AS \"username\","
                + " full_name AS \"fullName\", login_start AS \"login_start\", email AS \"email\", password AS \"password\","
                + " remember_token AS \"remember_token\", role AS \"role\", show_marksheet AS \"show_marksheet\","
                + " activated_acc AS \"activatedAcc\", birthday AS \"birthday\", gender AS \"gender\","
                + " address AS \"address\", phone_no AS \"phoneNo\", mobile_no AS \"mobileNo\", photo AS \"photo\","
                + " transport AS \"transport\" FROM users WHERE id = ? AND role = 'teacher'", r.i("id"))));
        on("Insert.php:14I", r -> {
            for (Map<String, Object> t : r.rows("teachers")) {
                insert("INSERT INTO users (branch_id, username, password, full_name, role, email, birthday, gender,"
                                + " address, phone_no, mobile_no, photo, transport, login_start, show_marksheet, activated_acc)"
                                + " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", r.branch(),
                        str(t, "username"), str(t, "password"), str(t, "fullName"), orDefault(str(t, "role"), "teacher"),
                        str(t, "email"), str(t, "birthday"), str(t, "gender"), str(t, "address"), str(t, "phoneNo"),
                        str(t, "mobileNo"), str(t, "photo"), str(t, "transport"), orDefault(str(t, "login_start"), "0"),
                        orDefault(str(t, "show_marksheet"), "1"), orDefault(str(t, "activatedAcc"), "1"));
            }
            return DONE;
        });
        on("Update.php:21U", r -> {
            for (Map<String, Object> t : r.rows("teachers")) {
                exec("UPDATE users SET username = ?, password = ?, full_name = ?, email = ?, birthday = ?, gender = ?,"
                                + " address = ?, phone_no = ?, mobile_no = ?, photo = ?, transport = ? WHERE id = ? AND role = 'teacher'",
                        str(t, "username"), str(t, "password"), str(t, "fullName"), str(t, "email"), str(t, "birthday"),
                        str(t, "gender"), str(t, "address"), str(t, "phoneNo"), str(t, "mobileNo"), str(t, "photo"),
                        str(t, "transport"), toInt(t.get("id")));
            }
            return DONE;
        });
        on("Delete.php:3D", r -> {
            exec("DELETE FROM users WHERE id = ? AND role = 'teacher'", r.i("TeacherID"));
            return DONE;
        });

        // students
        on("Select.php:26S", r -> answer("result", scoped("SELECT u.id AS \"studentId\", u.username AS \"username\","
                        + " u.full_name AS \"fullName\", COALESCE(c.class_name, '') AS \"className\","
                        + " u.student_class AS \"studentClassId\" FROM users u LEFT JOIN classes c ON c.id = u.student_class"
                        + " WHERE u.role = 'student' AND u.branch_id = COALESCE(?, u.branch_id)", "u.id",
                studentScope(r.s("role")), "ORDER BY u.id", r.i("id"), r.i("BranchName"))));
        on("Select.php:31S", r -> answer("result", sel("SELECT id AS \"id\", full_name AS \"fullName\" FROM users"
                + " WHERE role = 'student' AND student_class = ? ORDER BY id", r.i("ClassID"))));
        on("Select.php:72S", r -> answer("result", sel("SELECT u.username AS \"username\", u.full_name AS \"fullName\","
                + " u.email AS \"email\", u.birthday AS \"birthday\", u.address AS \"address\", u.phone_no AS \"phoneNo\","
                + " u.mobile_no AS \"mobileNo\", COALESCE(c.class_name, '') AS \"className\" FROM users u"
                + " LEFT JOIN classes c ON c.id = u.student_class WHERE u.id = ? AND u.role = 'student'", r.i("id"))));
        on("Select.php:51S", r -> answer("result", sel("SELECT u.id AS \"id\", u.username AS \"username\","
                + " u.full_name AS \"fullName\", u.login_start AS \"login_start\", u.email AS \"email\","
                + " u.password AS \"password\", u.remember_token AS \"remember_token\", u.role AS \"role\","
                + " u.show_marksheet AS \"show_marksheet\", u.activated_acc AS \"activatedAcc\", u.birthday AS \"birthday\","
                + " u.gender AS \"gender\", u.address AS \"address\", u.phone_no AS \"phoneNo\", u.mobile_no AS \"mobileNo\","
                + " u.photo AS \"photo\", u.transport AS \"transport\", u.hostel AS \"hostel\","
                + " u.student_class AS \"studentClass\", u.student_academic_year AS \"studentAcademicYear\","
                + " COALESCE(y.year_title, '') AS \"yearTitle\", COALESCE(c.class_name, '') AS \"className\" FROM users u"
                + " LEFT JOIN classes c ON c.id = u.student_class LEFT JOIN academic_years y ON y.id = u.student_academic_year"
                + " WHERE u.id = ? AND u.role = 'student'", r.i("id"))));
        on("Insert.php:5I", r -> {
            for (Map<String, Object> s : r.rows("students")) {
                insert("INSERT INTO users (branch_id, username, password, full_name, role, email, birthday, gender, address,"
                                + " phone_no, mobile_no, photo, transport, hostel, know, login_start, show_marksheet, activated_acc,"
                                + " student_class, student_academic_year, student_roll_id)"
                                + " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", r.branch(),
                        str(s, "username"), str(s, "password"), str(s, "fullName"), orDefault(str(s, "role"), "student"),
                        str(s, "email"), str(s, "birthday"), str(s, "gender"), str(s, "address"), str(s, "phoneNo"),
                        str(s, "mobileNo"), str(s, "photo"), str(s, "transport"), str(s, "hostel"), str(s, "know"),
                        orDefault(str(s, "login_start"), "0"), orDefault(str(s, "show_marksheet"), "1"),
                        orDefault(str(s, "activatedAcc"), "1"), toInt(s.get("studentClass")),
                        toInt(s.get("studentAcademicYear")), str(s, "studentRollId"));
            }
            return DONE;
        });
        on("Update.php:10U", r -> {
            for (Map<String, Object> s : r.rows("students")) {
                exec("UPDATE users SET username = ?, password = ?, full_name = ?, email = ?, birthday = ?, gender = ?,"
                                + " address = ?, phone_no = ?, mobile_no = ?, photo = ?, transport = ?, hostel = ?, know = ?,"
                                + " show_marksheet = ?, activated_acc = ?, student_class = ?, student_academic_year = ?,"
                                + " student_roll_id = ? WHERE id = ? AND role = 'student'",
                        str(s, "username"), str(s, "password"), str(s, "fullName"), str(s, "email"), str(s, "birthday"),
                        str(s, "gender"), str(s, "address"), str(s, "phoneNo"), str(s, "mobileNo"), str(s, "photo"),
                        str(s, "transport"), str(s, "hostel"), str(s, "know"), orDefault(str(s, "show_marksheet"), "1"),
                        orDefault(str(s, "activatedAcc"), "1"), toInt(s.get("studentClass")),
                        toInt(s.get("studentAcademicYear")), str(s, "studentRollId"), toInt(s.get("id")));
            }
            return DONE;
        });
        on("Delete.php:4D", r -> {
            exec("DELETE FROM users WHERE id = ? AND role = 'student'", r.i("StudentID"));
            return DONE;
        });

        // parents
        on("Select.php:55S", r -> answer("result", sel("SELECT id AS \"id\", username AS \"username\","
                + " full_name AS \"fullName\", email AS \"email\" FROM users WHERE role = 'parent'"
                + " AND branch_id = COALESCE(?, branch_id) ORDER BY id", r.i("BranchName"))));
        on("Select.php:73S", r -> answer("result", sel("SELECT username AS \"username\", full_name AS \"fullName\","
                + " email AS \"email\", birthday AS \"birthday\", address AS \"address\", phone_no AS \"phoneNo\","
                + " mobile_no AS \"mobileNo\" FROM users WHERE id = ? AND role = 'parent'", r.i("id"))));
        on("Delete.php:5D", r -> {
            exec("DELETE FROM users WHERE id = ? AND role = 'parent'", r.i("ParentID"));
            return DONE;
        });
    }

    private static String orDefault(String value, String fallback) {
        return value.isEmpty() ? fallback : value;
    }

    private void registerSchool() {
        // classes of the user (40S is sent by some screens with RowFor only: then all classes)
        on("Select.php:40S", r -> answer("result", scoped("SELECT id AS \"id\", class_name AS \"className\" FROM classes"
                        + " WHERE branch_id = COALESCE(?, branch_id)", "id", classScope(r.s("role")), "ORDER BY id",
                r.i("id"), r.i("BranchName"))));
        // subjects of the user
        on("Select.php:56S", r -> {
            String role = r.s("role");
            String scope = "teacher".equals(role) ? "SELECT subject_id FROM subject_teachers WHERE teacher_id = ?"
                    : classScope(role) == null ? null
                    : "SELECT subject_id FROM class_subjects WHERE class_id IN (" + classScope(role) + ")";
            return answer("result", scoped("SELECT id AS \"id\", subject_title AS \"subjectTitle\" FROM subjects"
                    + " WHERE branch_id = COALESCE(?, branch_id)", "id", scope, "ORDER BY id", r.i("id"), r.i("BranchName")));
        });
        on("retreiveAllSubjects.php:", r -> answer("result", sel("SELECT id AS \"id\", subject_title AS \"subjectTitle\""
                + " FROM subjects ORDER BY id")));
        on("retreiveTeacherNameForDetermineSubjects.php:", r -> answer("resultTeacherName", sel("SELECT u.full_name"
                + " AS \"teacherNames\" FROM subject_teachers st JOIN users u ON u.id = st.teacher_id"
                + " WHERE st.subject_id = ? ORDER BY u.id", r.i("SubjectID"))));
        on("Select.php:33S", r -> answer("resultSubject", sel("SELECT id AS \"SubjectID\", subject_title AS \"SubjectName\""
                + " FROM subjects WHERE branch_id = COALESCE(?, branch_id) ORDER BY id", r.i("BranchName"))));
        // a class's teachers and subjects
        on("Select.php:34S", r -> answer("resultTeacherName", sel("SELECT u.full_name AS \"teacherNameC\""
                + " FROM class_teachers ct JOIN users u ON u.id = ct.teacher_id WHERE ct.class_id = ? ORDER BY u.id",
                r.i("ClassID"))));
        on("Select.php:35S", r -> answer("resultSubjectTitle", sel("SELECT s.subject_title AS \"subjectTitleC\""
                + " FROM class_subjects cs JOIN subjects s ON s.id = cs.subject_id WHERE cs.class_id = ? ORDER BY s.id",
                r.i("ClassID"))));
        on("Select.php:28S", r -> answer("resultSubjectTitle", sel("SELECT s.id AS \"idC\", s.subject_title AS"
                + " \"subjectTitleC\" FROM class_subjects cs JOIN subjects s ON s.id = cs.subject_id WHERE cs.class_id = ?"
                + " ORDER BY s.id", r.i("ClassID"))));
        // academic years; 36S: the default year comes last (the caller keeps the last)
        on("Select.php:36S", r -> answer("resultYear", sel("SELECT id AS \"Yearid\" FROM academic_years"
                + " WHERE branch_id = COALESCE(?, branch_id) ORDER BY is_default, id", r.i("BranchName"))));
        on("Select.php:54S", r -> answer("result", sel("SELECT id AS \"id\", year_title AS \"yearTitle\","
                + " is_default AS \"isDefault\" FROM academic_years WHERE branch_id = COALESCE(?, branch_id) ORDER BY id",
                r.i("BranchName"))));
        // edit a class: name, year, and its subjects and teachers (JSON arrays held in strings)
        on("Update.php:5U", r -> {
            for (Map<String, Object> c : r.rows("ClassData")) {
                Integer classId = toInt(c.get("ClassID"));
                exec("UPDATE classes SET class_name = ?, academic_year = COALESCE(?, academic_year) WHERE id = ?",
                        str(c, "ClassName"), toInt(c.get("academicYear")), classId);
                exec("DELETE FROM class_subjects WHERE class_id = ?", classId);
                for (Integer s : ids(c.get("SubjectsID"))) {
                    exec("INSERT INTO class_subjects (class_id, subject_id) VALUES (?, ?)", classId, s);
                }
                exec("DELETE FROM class_teachers WHERE class_id = ?", classId);
                for (Integer t : ids(c.get("TeachersID"))) {
                    exec("INSERT INTO class_teachers (class_id, teacher_id) VALUES (?, ?)", classId, t);
                }
            }
            return DONE;
        });
        // edit a subject: name, grades and its teachers
        on("Update.php:6U", r -> {
            for (Map<String, Object> s : r.rows("SubjectData")) {
                Integer subjectId = toInt(s.get("SubjectsID"));
                exec("UPDATE subjects SET subject_title = ?, pass_grade = ?, final_grade = ? WHERE id = ?",
                        str(s, "SubjectName"), str(s, "passGrade"), str(s, "finalGrade"), subjectId);
                exec("DELETE FROM subject_teachers WHERE subject_id = ?", subjectId);
                for (Integer t : ids(s.get("TeachersID"))) {
                    exec("INSERT INTO subject_teachers (subject_id, teacher_id) VALUES (?, ?)", subjectId, t);
                }
            }
            return DONE;
        });
        // timetable: DayOfWeek / day 0 = Saturday .. 6 = Friday; lesson 1..6
        on("Select.php:37S", r -> answer("resultTable", sel("SELECT s.subject_title AS \"subjectName\","
                + " t.lesson AS \"lesson\" FROM timetable t JOIN subjects s ON s.id = t.subject_id"
                + " WHERE t.class_id = ? AND t.day_of_week = ? ORDER BY t.lesson", r.i("ClassID"), r.i("DayOfWeek"))));
        on("Insert.php:3I", r -> {
            exec("MERGE INTO timetable (class_id, day_of_week, lesson, subject_id) KEY (class_id, day_of_week, lesson)"
                    + " VALUES (?, ?, ?, ?)", r.i("ClassID"), r.i("day"), r.i("Lesson"), r.i("SubjectID"));
            return DONE;
        });
        // grade levels
        on("Select.php:52S", r -> answer("result", sel("SELECT grade_name AS \"gradeName\","
                + " grade_description AS \"gradeDescription\", grade_points AS \"gradePoints\","
                + " grade_from AS \"gradeFrom\", grade_to AS \"gradeTo\" FROM grade_levels"
                + " WHERE branch_id = COALESCE(?, branch_id) ORDER BY id", r.i("BranchName"))));
        on("Insert.php:6I", r -> {
            insert("INSERT INTO grade_levels (branch_id, grade_name, grade_description, grade_points, grade_from, grade_to)"
                            + " VALUES (?, ?, ?, ?, ?, ?)", r.branch(), r.s("gradeName"), r.s("gradeDescription"),
                    r.s("gradePoints"), r.s("gradeFrom"), r.s("gradeTo"));
            return DONE;
        });
        // assignments
        on("Select.php:39S", r -> {
            String role = r.s("role");
            String base = "SELECT a.id AS \"id\", a.assign_title AS \"AssignTitle\","
                    + " COALESCE(s.subject_title, '') AS \"subjectTitle\", a.assign_deadline AS \"AssignDeadLine\","
                    + " COALESCE(t.full_name, '') AS \"TeacherName\", a.teacher_id AS \"TeacherID\","
                    + " a.assign_details AS \"AssigDescription\" FROM assignments a LEFT JOIN subjects s ON s.id = a.subject_id"
                    + " LEFT JOIN users t ON t.id = a.teacher_id WHERE a.branch_id = COALESCE(?, a.branch_id)";
            String scope = "teacher".equals(role) ? "SELECT id FROM assignments WHERE teacher_id = ?"
                    : classScope(role) == null ? null
                    : "SELECT assignment_id FROM assignment_classes WHERE class_id IN (" + classScope(role) + ")";
            return answer("result", scoped(base, "a.id", scope, "ORDER BY a.id", r.i("id"), r.i("BranchName")));
        });
        on("Select.php:38S", r -> answer("result", sel("SELECT a.id AS \"id\", a.assign_title AS \"AssignTitle\","
                + " COALESCE(s.subject_title, '') AS \"subjectTitle\", a.assign_deadline AS \"AssignDeadLine\","
                + " a.assign_details AS \"AssignDescription\" FROM assignments a LEFT JOIN subjects s ON s.id = a.subject_id"
                + " WHERE a.id IN (SELECT assignment_id FROM assignment_classes WHERE class_id = ?) ORDER BY a.id",
                r.i("ClassID"))));
        on("Insert.php:12I", r -> {
            for (Map<String, Object> a : r.rows("AssignData")) {
                int id = insert("INSERT INTO assignments (branch_id, assign_title, subject_id, teacher_id, assign_details,"
                                + " assign_deadline) VALUES (?, ?, ?, ?, ?, ?)", r.branch(), str(a, "AssignTitle"),
                        toInt(a.get("SubjectsID")), toInt(a.get("TeachersID")), str(a, "AssignDetails"),
                        str(a, "AssignDeadLine"));
                for (Integer c : ids(a.get("ClassID"))) {
                    exec("INSERT INTO assignment_classes (assignment_id, class_id) VALUES (?, ?)", id, c);
                }
            }
            return DONE;
        });
        on("Update.php:7U", r -> {
            for (Map<String, Object> a : r.rows("AssignData")) {
                Integer id = toInt(a.get("id"));
                exec("UPDATE assignments SET assign_title = ?, subject_id = ?, teacher_id = ?, assign_details = ?,"
                                + " assign_deadline = ? WHERE id = ?", str(a, "AssignTitle"), toInt(a.get("SubjectsID")),
                        toInt(a.get("TeachersID")), str(a, "AssignDetails"), str(a, "AssignDeadLine"), id);
                exec("DELETE FROM assignment_classes WHERE assignment_id = ?", id);
                for (Integer c : ids(a.get("ClassID"))) {
                    exec("INSERT INTO assignment_classes (assignment_id, class_id) VALUES (?, ?)", id, c);
                }
            }
            return DONE;
        });
        on("Delete.php:9D", r -> {
            exec("DELETE FROM assignments WHERE id = ?", r.i("SAID"));
            return DONE;
        });
    }

    private void registerNewsAndEvents() {
        // news list (Role with a capital R): admin sees all, others the news for their role
        on("Select.php:30S", r -> {
            String role = r.s("Role");
            String sql = "SELECT n.id AS \"newsID\", n.news_title AS \"newsTitle\", " + forList("news_for", "news_id", "n")
                    + " AS \"newsFor\" FROM news n WHERE n.branch_id = COALESCE(?, n.branch_id)";
            return "admin".equals(role) || role == null ? answer("result", sel(sql + " ORDER BY n.id DESC", r.i("BranchName")))
                    : answer("result", sel(sql + " AND n.id IN (SELECT news_id FROM news_for WHERE role = ?)"
                    + " ORDER BY n.id DESC", r.i("BranchName"), role));
        });
        // news for the user's role that the user has not been notified of (17U marks them)
        on("Select.php:70S", r -> answer("result", sel("SELECT n.id AS \"newsID\", n.news_title AS \"newsTitle\", "
                + forList("news_for", "news_id", "n") + " AS \"newsFor\", n.news_date AS \"newsDate\","
                + " n.news_text AS \"newsText\" FROM news n WHERE n.branch_id = COALESCE(?, n.branch_id)"
                + " AND n.id IN (SELECT news_id FROM news_for WHERE role = ?)"
                + " AND n.id NOT IN (SELECT news_id FROM news_reads WHERE user_id = ?) ORDER BY n.id",
                r.i("BranchName"), r.s("role"), r.i("id"))));
        on("Update.php:17U", r -> {
            markRead("news_reads", "news_id", r.i("id"), r.i("iduser"));
            return DONE;
        });
        // news details (NewID)
        on("Select.php:42S", r -> {
            List<Map<String, Object>> rows = sel("SELECT id AS \"idNews\", news_title AS \"newsTitle\","
                    + " news_text AS \"newsText\", news_date AS \"newsDate\" FROM news WHERE id = ?", r.i("NewID"));
            for (Map<String, Object> row : rows) {
                Integer id = toInt(row.get("idNews"));
                row.put("resultClass", targetClasses("news_classes", "news_id", id));
                row.put("resultUser", readers("news_reads", "news_id", id));
                row.put("newsFor", sel("SELECT role AS \"nwFor\" FROM news_for WHERE news_id = ? ORDER BY role", id));
            }
            return answer("result", rows);
        });
        // news for its edit screen (NewID, once the app sends it)
        on("Select.php:59S", r -> {
            List<Map<String, Object>> rows = sel("SELECT id AS \"id\", news_title AS \"newsTitle\", news_text AS \"newsText\","
                    + " news_date AS \"newsDate\", creation_date AS \"creationDate\", news_date_int AS \"newsDateInt\","
                    + " date_modified AS \"date_modified\", sys_date AS \"sys_date\" FROM news WHERE id = ?", r.i("NewID"));
            for (Map<String, Object> row : rows) {
                Integer id = toInt(row.get("id"));
                row.put("newsFor", sel("SELECT role AS \"nwFor\" FROM news_for WHERE news_id = ? ORDER BY role", id));
                row.put("classId", targetClasses("news_classes", "news_id", id));
            }
            return answer("result", rows);
        });
        on("Insert.php:8I", r -> {
            for (Map<String, Object> n : r.rows("news")) {
                int id = insert("INSERT INTO news (branch_id, news_title, news_text, news_date, creation_date, news_date_int,"
                                + " date_modified, sys_date) VALUES (?, ?, ?, ?, ?, ?, ?, ?)", r.branch(), str(n, "newsTitle"),
                        str(n, "newsText"), str(n, "newsDate"), str(n, "creationDate"), str(n, "newsDateInt"),
                        str(n, "date_modified"), str(n, "sys_date"));
                setTargets("news_for", "news_classes", "news_id", id, n.get("newsFor"), n.get("classId"));
            }
            return DONE;
        });
        on("Update.php:12U", r -> {
            for (Map<String, Object> n : r.rows("news")) {
                Integer id = toInt(n.get("Id"));
                exec("UPDATE news SET news_title = ?, news_text = ?, news_date = ?, news_date_int = ?, date_modified = ?,"
                                + " sys_date = ? WHERE id = ?", str(n, "newsTitle"), str(n, "newsText"), str(n, "newsDate"),
                        str(n, "newsDateInt"), str(n, "date_modified"), str(n, "sys_date"), id);
                setTargets("news_for", "news_classes", "news_id", id, n.get("newsFor"), n.get("classId"));
            }
            return DONE;
        });
        on("Delete.php:11D", r -> {
            exec("DELETE FROM news WHERE id = ?", r.i("NewLID"));
            return DONE;
        });

        // events, the same way
        String eventColumns = "e.id AS \"id\", e.event_title AS \"eventTitle\", e.event_place AS \"enentPlace\", "
                + forList("event_for", "event_id", "e") + " AS \"eventFor\", e.event_date AS \"eventDate\","
                + " e.event_description AS \"eventDescription\"";
        on("Select.php:43S", r -> {
            String role = r.s("Role");
            String sql = "SELECT " + eventColumns + " FROM events e WHERE e.branch_id = COALESCE(?, e.branch_id)";
            return "admin".equals(role) || role == null ? answer("result", sel(sql + " ORDER BY e.id DESC", r.i("BranchName")))
                    : answer("result", sel(sql + " AND e.id IN (SELECT event_id FROM event_for WHERE role = ?)"
                    + " ORDER BY e.id DESC", r.i("BranchName"), role));
        });
        on("Select.php:71S", r -> answer("result", sel("SELECT " + eventColumns + " FROM events e"
                + " WHERE e.branch_id = COALESCE(?, e.branch_id) AND e.id IN (SELECT event_id FROM event_for WHERE role = ?)"
                + " AND e.id NOT IN (SELECT event_id FROM event_reads WHERE user_id = ?) ORDER BY e.id",
                r.i("BranchName"), r.s("role"), r.i("id"))));
        on("Update.php:16U", r -> {
            markRead("event_reads", "event_id", r.i("id"), r.i("iduser"));
            return DONE;
        });
        on("Select.php:63S", r -> {
            List<Map<String, Object>> rows = sel("SELECT id AS \"idEvent\", event_title AS \"eventTitle\","
                    + " event_description AS \"eventText\", event_date AS \"eventDate\", event_place AS \"enentPlace\""
                    + " FROM events WHERE id = ?", r.i("EventId"));
            for (Map<String, Object> row : rows) {
                Integer id = toInt(row.get("idEvent"));
                row.put("resultClass", targetClasses("event_classes", "event_id", id));
                row.put("resultUser", readers("event_reads", "event_id", id));
                row.put("eventFor", sel("SELECT role AS \"evFor\" FROM event_for WHERE event_id = ? ORDER BY role", id));
            }
            return answer("result", rows);
        });
        on("Select.php:60S", r -> {
            List<Map<String, Object>> rows = sel("SELECT id AS \"id\", event_title AS \"eventTitle\","
                    + " event_description AS \"eventDescription\", event_date AS \"eventDate\", event_place AS \"enentPlace\","
                    + " event_date_int AS \"eventDateInt\", date_modified AS \"date_modified\", sys_date AS \"sys_date\""
                    + " FROM events WHERE id = ?", r.i("eventId"));
            for (Map<String, Object> row : rows) {
                Integer id = toInt(row.get("id"));
                row.put("eventFor", sel("SELECT role AS \"evFor\" FROM event_for WHERE event_id = ? ORDER BY role", id));
                row.put("classId", targetClasses("event_classes", "event_id", id));
            }
            return answer("result", rows);
        });
        on("Insert.php:9I", r -> {
            for (Map<String, Object> e : r.rows("events")) {
                int id = insert("INSERT INTO events (branch_id, event_title, event_description, event_place, event_date,"
                                + " event_date_int, news_date_int, date_modified, sys_date) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)",
                        r.branch(), str(e, "eventTitle"), str(e, "eventDescription"), str(e, "enentPlace"),
                        str(e, "eventDate"), str(e, "eventDateInt"), str(e, "newsDateInt"), str(e, "date_modified"),
                        str(e, "sys_date"));
                setTargets("event_for", "event_classes", "event_id", id, e.get("eventFor"), e.get("classId"));
            }
            return DONE;
        });
        on("Update.php:13U", r -> {
            for (Map<String, Object> e : r.rows("events")) {
                Integer id = toInt(e.get("eventId"));
                exec("UPDATE events SET event_title = ?, event_description = ?, event_place = ?, event_date = ?,"
                                + " event_date_int = ?, news_date_int = ?, date_modified = ?, sys_date = ? WHERE id = ?",
                        str(e, "eventTitle"), str(e, "eventDescription"), str(e, "enentPlace"), str(e, "eventDate"),
                        str(e, "eventDateInt"), str(e, "newsDateInt"), str(e, "date_modified"), str(e, "sys_date"), id);
                setTargets("event_for", "event_classes", "event_id", id, e.get("eventFor"), e.get("classId"));
            }
            return DONE;
        });
        on("Delete.php:12D", r -> {
            exec("DELETE FROM events WHERE id = ?", r.i("EventID"));
            return DONE;
        });
    }

    /** The roles an item is for, as one text ("parent, student"). */
    private static String forList(String table, String column, String alias) {
        return "COALESCE((SELECT LISTAGG(f.role, ', ') WITHIN GROUP (ORDER BY f.role) FROM " + table + " f WHERE f."
                + column + " = " + alias + ".id), '')";
    }

    private List<Map<String, Object>> targetClasses(String table, String column, Integer id) throws SQLException {
        return sel("SELECT c.id AS \"idClass\", c.class_name AS \"className\" FROM " + table + " t JOIN classes c"
                + " ON c.id = t.class_id WHERE t." + column + " = ? ORDER BY c.id", id);
    }

    private List<Map<String, Object>> readers(String table, String column, Integer id) throws SQLException {
        return sel("SELECT u.id AS \"idUser\", u.full_name AS \"UserName\" FROM " + table + " t JOIN users u"
                + " ON u.id = t.user_id WHERE t." + column + " = ? ORDER BY u.id", id);
    }

    private void markRead(String table, String column, Integer itemId, Integer userId) throws SQLException {
        if (sel("SELECT 1 FROM " + table + " WHERE " + column + " = ? AND user_id = ?", itemId, userId).isEmpty()) {
            exec("INSERT INTO " + table + " (" + column + ", user_id) VALUES (?, ?)", itemId, userId);
        }
    }

    /** Replaces the roles and classes of a news item or event. */
    private void setTargets(String forTable, String classTable, String column, Integer id, Object roles, Object classes)
            throws SQLException {
        exec("DELETE FROM " + forTable + " WHERE " + column + " = ?", id);
        for (String role : texts(roles)) {
            exec("INSERT INTO " + forTable + " (" + column + ", role) VALUES (?, ?)", id, role);
        }
        exec("DELETE FROM " + classTable + " WHERE " + column + " = ?", id);
        for (Integer c : ids(classes)) {
            exec("INSERT INTO " + classTable + " (" + column + ", class_id) VALUES (?, ?)", id, c);
        }
    }

    private void registerMessages() {
        String messageColumns = "m.un_read_status AS \"UnReadStatus\", m.user_id AS \"userId\","
                + " m.user_id AS \"fromId\", s.full_name AS \"SenderName\", t.full_name AS \"RecieverName\","
                + " m.to_id AS \"toId\", m.message_text AS \"messageText\", m.date_sent AS \"dateSent\""
                + " FROM messages m JOIN users s ON s.id = m.user_id JOIN users t ON t.id = m.to_id";
        // the user's conversations, newest first
        on("Select.php:76S", r -> answer("result", sel("SELECT c.user_id AS \"userId\","
                + " c.to_id AS \"toId\", s.full_name AS \"SenderName\", t.full_name AS \"RecieverName\","
                + " c.last_message AS \"lastMessage\", c.last_message_date AS \"lastMessageDate\" FROM conversations c"
                + " JOIN users s ON s.id = c.user_id JOIN users t ON t.id = c.to_id WHERE c.user_id = ? OR c.to_id = ?"
                + " ORDER BY c.id DESC", r.i("idLogin"), r.i("idLogin"))));
        // the messages between the user and another
        on("Select.php:64SGetAllMessages", r -> answer("result", sel("SELECT " + messageColumns
                + " WHERE (m.user_id = ? AND m.to_id = ?) OR (m.user_id = ? AND m.to_id = ?) ORDER BY m.id",
                r.i("idLogin"), r.i("idOther"), r.i("idOther"), r.i("idLogin"))));
        // unread messages to the user (15U marks one read)
        on("Select.php:69SMessUnRe", r -> answer("result", sel("SELECT m.id AS \"id\", " + messageColumns
                + " WHERE m.to_id = ? AND m.un_read_status = '0' ORDER BY m.id", r.i("idLogin"))));
        on("Update.php:15U", r -> {
            exec("UPDATE messages SET un_read_status = '1' WHERE id = ? AND to_id = ?", r.i("id"), r.i("iduser"));
            return DONE;
        });
        on("Select.php:62TotalMassage", r -> answer("result", sel("SELECT COUNT(*) AS \"massagesnumber\" FROM messages"
                + " WHERE to_id = ?", r.i("id"))));
        // the conversation between two users: its id, or "noMessages"
        on("Select.php:68CS", r -> {
            List<Map<String, Object>> rows = sel("SELECT id AS \"id\" FROM conversations"
                            + " WHERE (user_id = ? AND to_id = ?) OR (user_id = ? AND to_id = ?) ORDER BY id",
                    r.i("idLogin"), r.i("idOther"), r.i("idOther"), r.i("idLogin"));
            return rows.isEmpty() ? "noMessages" : answer("result", rows);
        });
        // a new conversation: answers its id
        on("Insert.php:10I", r -> {
            List<Map<String, Object>> ids = new ArrayList<>();
            for (Map<String, Object> c : r.rows("lastMessage")) {
                int id = insert("INSERT INTO conversations (branch_id, last_message, user_id, to_id, message_status,"
                                + " last_message_date) VALUES (?, ?, ?, ?, ?, ?)", r.branch(), str(c, "lastMessage"),
                        toInt(c.get("userId")), toInt(c.get("toId")), orDefault(str(c, "messageStatus"), "0"),
                        str(c, "lastMessageDate"));
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("id", String.valueOf(id));
                ids.add(row);
            }
            return answer("result", ids);
        });
        on("Update.php:14U", r -> {
            for (Map<String, Object> c : r.rows("lastMessage")) {
                exec("UPDATE conversations SET last_message = ?, user_id = ?, to_id = ?, message_status = ?,"
                                + " last_message_date = ? WHERE id = ?", str(c, "lastMessage"), toInt(c.get("userId")),
                        toInt(c.get("toId")), orDefault(str(c, "messageStatus"), "0"), str(c, "lastMessageDate"),
                        toInt(c.get("messageId")));
            }
            return DONE;
        });
        on("Insert.php:11I", r -> {
            for (Map<String, Object> m : r.rows("messages")) {
                insert("INSERT INTO messages (conversation_id, message_text, user_id, to_id, un_read_status, date_sent)"
                                + " VALUES (?, ?, ?, ?, ?, ?)", toInt(m.get("messageId")), str(m, "messageText"),
                        toInt(m.get("userId")), toInt(m.get("toId")), orDefault(str(m, "UnReadStatus"), "0"),
                        str(m, "dateSent"));
            }
            return DONE;
        });
    }

    private void registerExamsAndAttendance() {
        on("Select.php:27S", r -> answer("result", sel("SELECT id AS \"id\", exam_title AS \"examTitle\","
                + " exam_description AS \"examDescription\", exam_date AS \"examDate\" FROM exams"
                + " WHERE branch_id = COALESCE(?, branch_id) ORDER BY id", r.i("BranchName"))));
        on("Select.php:57S", r -> answer("result", sel("SELECT id AS \"id\", exam_description AS \"examDescription\""
                + " FROM exams WHERE branch_id = COALESCE(?, branch_id) ORDER BY id", r.i("BranchName"))));
        on("Delete.php:10D", r -> {
            exec("DELETE FROM exams WHERE id = ?", r.i("EXLID"));
            return DONE;
        });
        // how many marks a class has for a subject in an exam
        on("Select.php:58S", r -> answer("result", sel("SELECT COUNT(*) AS \"number\" FROM exam_marks"
                + " WHERE class_id = ? AND subject_id = ? AND exam_id = ?", r.i("classId"), r.i("subjectId"), r.i("examId"))));
        // a class's students with their marks in a subject of an exam
        on("Select.php:29S", r -> answer("resultDegree", sel("SELECT COALESCE(m.attendance_mark, '') AS \"attendanceMark\","
                + " u.id AS \"idS\", u.full_name AS \"fullNameS\", COALESCE(m.exam_mark, '') AS \"examMarkS\","
                + " COALESCE(m.mark_comments, '') AS \"markCommentsS\" FROM users u LEFT JOIN exam_marks m"
                + " ON m.student_id = u.id AND m.subject_id = ? AND m.exam_id = ?"
                + " WHERE u.role = 'student' AND u.student_class = ? ORDER BY u.id",
                r.i("SubjectID"), r.i("ExamID"), r.i("ClassID"))));
        // marks rows (7I new, 11U changed; both kept one per student, subject and exam)
        Handler marks = r -> {
            for (Map<String, Object> m : r.rows("examMarks")) {
                exec("MERGE INTO exam_marks (exam_id, subject_id, student_id, class_id, exam_mark)"
                                + " KEY (exam_id, subject_id, student_id) VALUES (?, ?, ?, ?, ?)", toInt(m.get("ExamId")),
                        toInt(m.get("SubjectId")), toInt(m.get("StudentId")), toInt(m.get("ClassId")), str(m, "ExamMarks"));
            }
            return DONE;
        };
        on("Insert.php:7I", marks);
        on("Update.php:11U", marks);
        on("Update.php:4U", r -> {
            for (Map<String, Object> m : r.rows("Attend")) {
                exec("MERGE INTO exam_marks (exam_id, subject_id, student_id, class_id, exam_mark, attendance_mark,"
                                + " mark_comments) KEY (exam_id, subject_id, student_id) VALUES (?, ?, ?, ?, ?, ?, ?)",
                        r.i("ExamID"), r.i("SubjectID"), toInt(m.get("StudentID")), r.i("ClassID"), str(m, "examMark"),
                        str(m, "attendanceMark"), str(m, "markComment"));
            }
            return DONE;
        });
        // a student's marks sheet
        on("Select.php:25S", r -> answer("resultPaperDegree", sel("SELECT s.subject_title AS \"subjectTitle\","
                + " m.exam_mark AS \"examMark\", m.mark_comments AS \"markComments\", e.exam_title AS \"examTitle\","
                + " e.exam_description AS \"examDescription\" FROM exam_marks m JOIN subjects s ON s.id = m.subject_id"
                + " JOIN exams e ON e.id = m.exam_id WHERE m.student_id = ? AND (m.class_id = ? OR CAST(? AS VARCHAR) IS NULL)"
                + " ORDER BY e.id, s.id", r.i("StudentID"), r.i("ClassID"), r.s("ClassID"))));

        // attendance: Status 0 absence, 1 attendance, 2 delay, 3 excused delay (4 early leaving)
        on("Insert.php:1I", r -> {
            for (Map<String, Object> a : r.rows("Attend")) {
                String day = str(a, "DateAttend");
                exec("MERGE INTO attendance (student_id, date_attend, class_id, att_date, status) KEY (student_id, date_attend)"
                                + " VALUES (?, ?, ?, ?, ?)", toInt(a.get("StudentID")), day, toInt(a.get("ClassID")), date(day),
                        str(a, "Status"));
            }
            return DONE;
        });
        on("Select.php:24S", r -> answer("result", sel("SELECT status AS \"status\", date_attend AS \"DateAttend\""
                + " FROM attendance WHERE student_id = ? ORDER BY att_date, id", r.i("StudentID"))));
        // attendance statistics of a class on a day; Status 4 = all
        on("Select.php:16S", r -> {
            String status = r.s("Status");
            LocalDate day = date(r.s("DateA"));
            String base = "SELECT u.full_name AS \"studentName\", a.status AS \"status\", a.date_attend AS \"date\""
                    + " FROM attendance a JOIN users u ON u.id = a.student_id WHERE a.class_id = ?"
                    + " AND (? = '4' OR a.status = ?) AND (a.att_date = ? OR CAST(? AS VARCHAR) IS NULL)";
            return answer("result", scoped(base, "a.student_id", studentScope(r.s("role")), "ORDER BY a.att_date, u.id",
                    r.i("id"), r.i("ClassID"), status, status, day, day == null ? null : "x"));
        });
        // attendance report of a class between two dates (try.php); selectStatus "all" or a status
        on("try.php:16S", r -> {
            String status = r.s("selectStatus");
            LocalDate from = date(r.s("fromDate"));
            LocalDate to = date(r.s("toDate"));
            return answer("resultsr", sel("SELECT a.date_attend AS \"Datesr\", u.full_name AS \"fullNamesr\","
                            + " COALESCE(s.subject_title, '') AS \"subjectTitlesr\", a.status AS \"statussr\""
                            + " FROM attendance a JOIN users u ON u.id = a.student_id LEFT JOIN subjects s ON s.id = a.subject_id"
                            + " WHERE a.class_id = ? AND (? = 'all' OR a.status = ?)"
                            + " AND (a.att_date >= ? OR CAST(? AS VARCHAR) IS NULL) AND (a.att_date <= ? OR CAST(? AS VARCHAR) IS NULL) ORDER BY a.att_date, u.id",
                    r.i("ClassID"), status, status, from, from == null ? null : "x", to, to == null ? null : "x"));
        });
    }

    private void registerOthers() {
        // polls: admin sees all; others the polls for all or for their role. userVote "no" until the user voted.
        on("Select.php:66S", r -> {
            String role = r.s("role");
            String sql = "SELECT p.id AS \"id\", p.poll_title AS \"pollTitle\", p.poll_target AS \"pollTarget\","
                    + " p.poll_status AS \"pollStatus\", p.poll_options AS \"pollOptions\","
                    + " CASE WHEN EXISTS (SELECT 1 FROM poll_votes v WHERE v.poll_id = p.id AND v.user_id = ?)"
                    + " THEN 'yes' ELSE 'no' END AS \"userVote\" FROM polls p WHERE p.branch_id = COALESCE(?, p.branch_id)";
            return "admin".equals(role) || role == null
                    ? answer("result", sel(sql + " ORDER BY p.id", r.i("id"), r.i("BranchName")))
                    : answer("result", sel(sql + " AND (p.poll_target = 'all' OR p.poll_target LIKE ?) ORDER BY p.id",
                    r.i("id"), r.i("BranchName"), "%" + role + "%"));
        });
        // a poll's options (id = the poll)
        on("Select.php:75S", r -> answer("result", sel("SELECT id AS \"id\", poll_options AS \"pollOptions\" FROM polls"
                + " WHERE id = ?", r.i("id"))));
        // a vote: the recounted options (pollOption), the voter (id) and the poll (idPol)
        on("Update.php:19U", r -> {
            Integer poll = r.i("idPol");
            exec("UPDATE polls SET poll_options = ? WHERE id = ?", r.s("pollOption"), poll);
            markRead("poll_votes", "poll_id", poll, r.i("id"));
            return DONE;
        });

        // payments of the students the user may see
        on("Select.php:67S", r -> answer("result", scoped("SELECT p.id AS \"id\", p.payment_title AS \"paymentTitle\","
                        + " p.payment_description AS \"paymentDescription\", u.full_name AS \"fullName\","
                        + " p.total_unpaid AS \"totalunpaid\", p.total_paid AS \"totalpaid\" FROM payments p"
                        + " JOIN users u ON u.id = p.student_id WHERE p.branch_id = COALESCE(?, p.branch_id)", "p.student_id",
                studentScope(r.s("role")), "ORDER BY p.id", r.i("id"), r.i("BranchName"))));
        on("Delete.php:15D", r -> {
            exec("DELETE FROM payments WHERE id = ?", r.i("PaymentsID"));
            return DONE;
        });

        // library
        on("Select.php:44S", r -> answer("result", sel("SELECT id AS \"id\", book_name AS \"bookName\","
                + " book_description AS \"bookDescription\", book_author AS \"bookAuthor\", book_price AS \"bookPrice\","
                + " book_type AS \"bookType\", book_file AS \"bookFile\", book_state AS \"bookState\" FROM books"
                + " WHERE branch_id = COALESCE(?, branch_id) ORDER BY id", r.i("BranchName"))));
        on("Insert.php:13I", r -> {
            for (Map<String, Object> b : r.rows("books")) {
                insert("INSERT INTO books (branch_id, book_name, book_description, book_author, book_price, book_type,"
                                + " book_file, book_state) VALUES (?, ?, ?, ?, ?, ?, ?, ?)", r.branch(), str(b, "bookName"),
                        str(b, "bookDescription"), str(b, "bookAuthor"), str(b, "bookPrice"), str(b, "bookType"),
                        str(b, "bookFile"), str(b, "bookState"));
            }
            return DONE;
        });
        on("Update.php:20U", r -> {
            for (Map<String, Object> b : r.rows("books")) {
                exec("UPDATE books SET book_name = ?, book_description = ?, book_author = ?, book_price = ?, book_type = ?,"
                                + " book_file = ?, book_state = ? WHERE id = ?", str(b, "bookName"), str(b, "bookDescription"),
                        str(b, "bookAuthor"), str(b, "bookPrice"), str(b, "bookType"), str(b, "bookFile"),
                        str(b, "bookState"), toInt(b.get("id")));
            }
            return DONE;
        });
        on("Delete.php:2D", r -> {
            exec("DELETE FROM books WHERE id = ?", r.i("BookID"));
            return DONE;
        });

        // scholastic bag (study material) of the classes the user may see, and the material for all classes
        on("Select.php:53S", r -> {
            String scope = classScope(r.s("role"));
            String sql = "SELECT id AS \"material_Id\", material_title AS \"material_title\","
                    + " material_description AS \"material_description\", material_file AS \"material_file\""
                    + " FROM study_materials WHERE branch_id = COALESCE(?, branch_id)";
            return scope == null ? answer("result", sel(sql + " ORDER BY id", r.i("BranchName")))
                    : answer("result", sel(sql + " AND (class_id IS NULL OR class_id IN (" + scope + ")) ORDER BY id",
                    r.i("BranchName"), r.i("id")));
        });
        on("Delete.php:7D", r -> {
            exec("DELETE FROM study_materials WHERE id = ?", r.i("SBID"));
            return DONE;
        });

        // album
        on("Select.php:47S", r -> answer("result", sel("SELECT id AS \"id\", album_title AS \"albumTitle\","
                + " album_image AS \"albumImage\" FROM albums WHERE branch_id = COALESCE(?, branch_id) ORDER BY id",
                r.i("BranchName"))));
        on("Select.php:48S", r -> answer("result", sel("SELECT id AS \"id\", media_title AS \"mediaTitle\","
                + " media_url_thumb AS \"mediaURLThumb\", media_url AS \"mediaURL\" FROM album_media WHERE album_id = ?"
                + " ORDER BY id", r.i("AlbumId"))));

        // expenditures and fee allocations (only their deletes are in the app)
        on("Delete.php:16D", r -> {
            exec("DELETE FROM expenditures WHERE id = ?", r.i("ExpensID"));
            return DONE;
        });
        on("Delete.php:14D", r -> {
            exec("DELETE FROM fee_allocations WHERE id = ?", r.i("FeeloID"));
            return DONE;
        });
    }

    // ------------------------------------------------------------------ JSON

    /** A small JSON reader (objects to LinkedHashMap, arrays to ArrayList, numbers to Double) and writer. */
    static final class Json {
        private final String s;
        private int p;

        private Json(String s) {
            this.s = s;
        }

        /** The value in text, or null when the text is empty or not JSON. */
        static Object parse(String text) {
            if (text == null || text.trim().isEmpty()) return null;
            try {
                Json j = new Json(text);
                Object v = j.value();
                j.space();
                return j.p == text.length() ? v : null;
            } catch (RuntimeException e) {
                return null;
            }
        }

        @SuppressWarnings("unchecked")
        static Map<String, Object> object(Object o) {
            return (Map<String, Object>) o;
        }

        private void space() {
            while (p < s.length() && Character.isWhitespace(s.charAt(p))) p++;
        }

        private Object value() {
            space();
            char c = s.charAt(p);
            if (c == '{') {
                Map<String, Object> map = new LinkedHashMap<>();
                p++;
                space();
                if (s.charAt(p) == '}') {
                    p++;
                    return map;
                }
                while (true) {
                    space();
                    String key = string();
                    space();
                    expect(':');
                    map.put(key, value());
                    space();
                    if (s.charAt(p) == ',') {
                        p++;
                    } else {
                        expect('}');
                        return map;
                    }
                }
            }
            if (c == '[') {
                List<Object> list = new ArrayList<>();
                p++;
                space();
                if (s.charAt(p) == ']') {
                    p++;
                    return list;
                }
                while (true) {
                    list.add(value());
                    space();
                    if (s.charAt(p) == ',') {
                        p++;
                    } else {
                        expect(']');
                        return list;
                    }
                }
            }
            if (c == '"') return string();
            if (s.startsWith("true", p)) {
                p += 4;
                return Boolean.TRUE;
            }
            if (s.startsWith("false", p)) {
                p += 5;
                return Boolean.FALSE;
            }
            if (s.startsWith("null", p)) {
                p += 4;
                return null;
            }
            int start = p;
            while (p < s.length() && "+-0123456789.eE".indexOf(s.charAt(p)) >= 0) p++;
            if (start == p) throw new IllegalArgumentException("bad JSON at " + p);
            return Double.valueOf(s.substring(start, p));
        }

        private void expect(char c) {
            if (s.charAt(p) != c) throw new IllegalArgumentException("expected " + c + " at " + p);
            p++;
        }

        private String string() {
            expect('"');
            StringBuilder b = new StringBuilder();
            while (true) {
                char c = s.charAt(p++);
                if (c == '"') return b.toString();
                if (c != '\\') {
                    b.append(c);
                    continue;
                }
                char e = s.charAt(p++);
                switch (e) {
                    case 'b': b.append('\b'); break;
                    case 'f': b.append('\f'); break;
                    case 'n': b.append('\n'); break;
                    case 'r': b.append('\r'); break;
                    case 't': b.append('\t'); break;
                    case 'u':
                        b.append((char) Integer.parseInt(s.substring(p, p + 4), 16));
                        p += 4;
                        break;
                    default: b.append(e);
                }
            }
        }

        static String write(Object v) {
            StringBuilder b = new StringBuilder();
            write(b, v);
            return b.toString();
        }

        private static void write(StringBuilder b, Object v) {
            if (v == null) {
                b.append("null");
            } else if (v instanceof Map) {
                b.append('{');
                boolean first = true;
                for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                    if (!first) b.append(',');
                    first = false;
                    quote(b, String.valueOf(e.getKey()));
                    b.append(':');
                    write(b, e.getValue());
                }
                b.append('}');
            } else if (v instanceof List) {
                b.append('[');
                boolean first = true;
                for (Object o : (List<?>) v) {
                    if (!first) b.append(',');
                    first = false;
                    write(b, o);
                }
                b.append(']');
            } else if (v instanceof Number || v instanceof Boolean) {
                b.append(v);
            } else {
                quote(b, String.valueOf(v));
            }
        }

        private static void quote(StringBuilder b, String s) {
            b.append('"');
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                switch (c) {
                    case '"': b.append("\\\""); break;
                    case '\\': b.append("\\\\"); break;
                    case '\n': b.append("\\n"); break;
                    case '\r': b.append("\\r"); break;
                    case '\t': b.append("\\t"); break;
                    default:
                        if (c < 0x20 || c == '\u2028' || c == '\u2029') {
                            b.append(String.format("\\u%04x", (int) c));
                        } else {
                            b.append(c);
                        }
                }
            }
            b.append('"');
        }
    }
}
