/*
 * Stand-in for the app's PHP backend (the URLList endpoints): a small HTTP server on 127.0.0.1 that
 * holds vendors, bookings taken, drivers, vehicles (with their images), penalties and payments in
 * memory, loaded from seed.json beside it. Each endpoint reads the posted JSON or form body and
 * answers from the data held, in the shape its caller in the app parses. Live bookings are read
 * from the Firebase Database stand-in (/Bookings); /AddDriver and /AddVehicle nodes are written
 * there as the real backend would. Payment pages answer unpaid; nothing here marks anyone paid.
 */
package backendstub;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class BackendServer {
    private BackendServer() {
    }

    private interface Handler {
        JSONObject handle(JSONObject in) throws Exception;
    }

    private static final Map<String, Handler> HANDLERS = new LinkedHashMap<>();

    static {
        HANDLERS.put("login.php", BackendServer::login);
        HANDLERS.put("forgot.php", BackendServer::forgot);
        HANDLERS.put("signupvendor.php", BackendServer::signupVendor);
        HANDLERS.put("paymentUrl.php", BackendServer::paymentUrl);
        HANDLERS.put("addAmount.php", BackendServer::addAmount);
        HANDLERS.put("profile.php", BackendServer::profile);
        HANDLERS.put("bankdetails.php", BackendServer::bankDetails);
        HANDLERS.put("vendor_name.php", BackendServer::vendorName);
        HANDLERS.put("personalBooking.php", BackendServer::personalBooking);
        HANDLERS.put("update_password.php", BackendServer::updatePassword);
        HANDLERS.put("balance.php", BackendServer::balance);
        HANDLERS.put("logout.php", BackendServer::logout);
        HANDLERS.put("deleteAccount.php", BackendServer::deleteAccount);
        HANDLERS.put("vehicle_update.php", BackendServer::vehicleUpdate);
        HANDLERS.put("driver_name.php", BackendServer::driverName);
        HANDLERS.put("get_working_location_states.php", BackendServer::getStates);
        HANDLERS.put("update_working_location_states.php", BackendServer::updateStates);
        HANDLERS.put("get_home_city.php", BackendServer::getHomeCity);
        HANDLERS.put("update_city.php", BackendServer::updateCity);
        HANDLERS.put("addDriver.php", BackendServer::addDriver);
        HANDLERS.put("addVehicle.php", BackendServer::addVehicle);
        HANDLERS.put("getDriverList.php", BackendServer::driverList);
        HANDLERS.put("getVehicleList.php", BackendServer::vehicleList);
    }

    private static HttpServer server;
    private static ExecutorService executor;
    private static int port;
    /** vendors (by uniqueid), taken, drivers, vehicles, penalties, payments, balanceLimit, dailyLimit. */
    private static JSONObject data;
    private static final Map<String, byte[]> images = new HashMap<>();
    private static long imageCount;

    /** Starts the server once (port from system property backend.port, 0 = any free one); returns the port. */
    public static synchronized int start() {
        if (server != null) {
            return port;
        }
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(),
                    Integer.getInteger("backend.port", 0)), 0);
        } catch (IOException e) {
            throw new IllegalStateException("backend stand-in cannot listen", e);
        }
        executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "backend-stub");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", BackendServer::serve);
        server.start();
        port = server.getAddress().getPort();
        reset();
        return port;
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    /** Reloads seed.json and rewrites /Bookings, /AddDriver and /AddVehicle in the Database stand-in. */
    public static synchronized void reset() {
        try (InputStream in = BackendServer.class.getResourceAsStream("/backendstub/seed.json")) {
            data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException("cannot read /backendstub/seed.json", e);
        }
        images.clear();
        JSONObject seedImages = (JSONObject) data.remove("images");
        for (Iterator<String> it = seedImages.keys(); it.hasNext(); ) {
            String name = it.next();
            images.put(name, Base64.getMimeDecoder().decode(seedImages.optString(name)));
        }
        JSONObject live = (JSONObject) data.remove("live_bookings");
        ref("/Bookings").setValue(null);
        for (Iterator<String> it = live.keys(); it.hasNext(); ) {
            String key = it.next();
            ref("/Bookings").child(key).setValue(toMap(live.optJSONObject(key)));
        }
        ref("/AddDriver").setValue(null);
        ref("/AddVehicle").setValue(null);
        for (JSONObject d : list("drivers")) {
            writeDriverNode(d);
        }
        for (JSONObject v : list("vehicles")) {
            writeVehicleNode(v);
        }
    }

    // ---- HTTP plumbing ----

    private static void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        System.out.println("[backend] " + ex.getRequestMethod() + " " + path);
        int code = 200;
        String type = "application/json; charset=utf-8";
        byte[] out;
        try {
            JSONObject in = readBody(ex);
            synchronized (BackendServer.class) {
                Handler handler = HANDLERS.get(name);
                if (path.contains("/images/") && images.containsKey(name)) {
                    out = images.get(name);
                    type = out.length > 0 && out[0] == (byte) 0x89 ? "image/png" : "image/jpeg";
                } else if (name.equals("pay")) {
                    out = payPage(in).getBytes(StandardCharsets.UTF_8);
                    type = "text/html; charset=utf-8";
                } else if (handler != null) {
                    out = handler.handle(in).toString().getBytes(StandardCharsets.UTF_8);
                } else {
                    code = 404;
                    out = reply("status", "0", "message", "not found").toString().getBytes(StandardCharsets.UTF_8);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
            out = reply("status", "0", "message", String.valueOf(e)).toString().getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** The query string and the body (a JSON object, or form fields) as one JSONObject. */
    private static JSONObject readBody(HttpExchange ex) throws Exception {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        JSONObject in = body.startsWith("{") ? new JSONObject(body) : new JSONObject();
        String form = (ex.getRequestURI().getRawQuery() == null ? "" : ex.getRequestURI().getRawQuery())
                + (body.startsWith("{") ? "" : "&" + body);
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                in.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return in;
    }

    private static JSONObject reply(Object... keysAndValues) {
        JSONObject o = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                o.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return o;
    }

    private static DatabaseReference ref(String path) {
        return FirebaseDatabase.getInstance().getReference(path);
    }

    private static Map<String, Object> toMap(JSONObject o) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (Iterator<String> it = o.keys(); it.hasNext(); ) {
            String k = it.next();
            map.put(k, o.optString(k));
        }
        return map;
    }

    private static String base() {
        return "http://127.0.0.1:" + port + "/";
    }

    private static String imageUrl(String name) {
        return name.isEmpty() ? "" : base() + "images/" + name;
    }

    // ---- data helpers ----

    private static JSONObject vendor(String id) {
        return id == null || id.isEmpty() ? null : data.optJSONObject("vendors").optJSONObject(id);
    }

    private static List<JSONObject> list(String name) {
        List<JSONObject> out = new ArrayList<>();
        JSONArray a = data.optJSONArray(name);
        for (int i = 0; i < a.length(); i++) {
            out.add(a.optJSONObject(i));
        }
        return out;
    }

    private static List<JSONObject> listOf(String name, String vendorId) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject o : list(name)) {
            if (o.optString("vendor").equals(vendorId)) {
                out.add(o);
            }
        }
        return out;
    }

    private static void removeOf(String name, String vendorId) {
        JSONArray kept = new JSONArray();
        for (JSONObject o : list(name)) {
            if (!o.optString("vendor").equals(vendorId)) {
                kept.put(o);
            }
        }
        try {
            data.put(name, kept);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject taken(String bookingId) {
        for (JSONObject t : list("taken")) {
            if (t.optString("bookingid").equalsIgnoreCase(bookingId)) {
                return t;
            }
        }
        return null;
    }

    private static int amount(String s) {
        return s == null || s.trim().isEmpty() ? 0 : (int) Math.round(Double.parseDouble(s.trim()));
    }

    /** The fare the vendor collects: the booking's "amount", else its vendor_amount. */
    private static int collect(JSONObject t) {
        return amount(t.optString("amount").isEmpty() ? t.optString("vendor_amount") : t.optString("amount"));
    }

    private static int sum(String name, String vendorId) {
        int total = 0;
        for (JSONObject o : listOf(name, vendorId)) {
            total += amount(o.optString("amount"));
        }
        return total;
    }

    /** As Balance shows it: sum of (collect - vendor_amount) over bookings taken, - paid + penalty. */
    private static int balanceOf(String vendorId) {
        int total = 0;
        for (JSONObject t : listOf("taken", vendorId)) {
            total += collect(t) - amount(t.optString("vendor_amount"));
        }
        return total - sum("payments", vendorId) + sum("penalties", vendorId);
    }

    private static boolean authOk(JSONObject v, JSONObject in) {
        String auth = v == null ? "" : v.optString("auth");
        return !auth.isEmpty() && auth.equals(in.optString("auth"));
    }

    private static String decodeImage(String base64, String kind) {
        byte[] bytes = Base64.getMimeDecoder().decode(base64);
        if (bytes.length == 0) {
            throw new IllegalArgumentException("empty " + kind);
        }
        String name = kind + "_" + (++imageCount) + (bytes[0] == (byte) 0x89 ? ".png" : ".jpg");
        images.put(name, bytes);
        return name;
    }

    private static void writeDriverNode(JSONObject d) {
        JSONObject node = reply("driver_name", d.optString("driver_name"), "licence_number", d.optString("licence_number"),
                "driver_number", d.optString("driver_number"), "verified", d.optString("verified"));
        ref("/AddDriver/" + d.optString("vendor")).push().setValue(toMap(node));
    }

    private static void writeVehicleNode(JSONObject v) {
        JSONObject node = reply("vehicle_model_number", v.optString("vehicle_model"), "vehicle_number",
                v.optString("vehicle_number"), "verified", v.optString("verified"));
        ref("/AddVehicle/" + v.optString("vendor")).push().setValue(toMap(node));
    }

    // ---- endpoints ----

    /** {username, password, token} -> {status:"1"|"0", auth, verified:int}. */
    private static JSONObject login(JSONObject in) throws Exception {
        JSONObject v = vendor(in.optString("username"));
        if (v == null || !v.optString("password").equals(in.optString("password"))) {
            return reply("status", "0", "auth", "", "verified", 0);
        }
        String auth = UUID.randomUUID().toString();
        v.put("auth", auth);
        v.put("token", in.optString("token"));
        return reply("status", v.optString("status"), "auth", auth, "verified", v.optInt("verified"));
    }

    /** {mobileno, email} -> {status:"1", password} when both match a vendor, else {status:"0", password:""}. */
    private static JSONObject forgot(JSONObject in) {
        JSONObject v = vendor(in.optString("mobileno"));
        if (v == null || !v.optString("email").equalsIgnoreCase(in.optString("email").trim())) {
            return reply("status", "0", "password", "");
        }
        return reply("status", "1", "password", v.optString("password"));
    }

    /** {name, mobileno, email, registered_name, aadhar_number, pan_number, password} -> {status: 1 | 2 taken | 0}. */
    private static JSONObject signupVendor(JSONObject in) throws Exception {
        String id = in.optString("mobileno");
        if (vendor(id) != null) {
            return reply("status", 2);
        }
        if (id.isEmpty() || in.optString("password").isEmpty()) {
            return reply("status", 0);
        }
        data.getJSONObject("vendors").put(id, reply("password", in.optString("password"), "name", in.optString("name"),
                "email", in.optString("email"), "registered", in.optString("registered_name"),
                "aadhar", in.optString("aadhar_number"), "pan", in.optString("pan_number"), "category", "Vendor",
                "verified", 0, "status", "1", "bank_name", "", "account_no", "", "ifsc_code", "", "branch_name", "",
                "account_holder", "", "city", "", "states", new JSONArray()));
        return reply("status", 1);
    }

    /** {username} -> {status:1, url of this server's payment page} (the page says unpaid). */
    private static JSONObject paymentUrl(JSONObject in) throws Exception {
        String id = in.optString("username");
        if (vendor(id) == null) {
            return reply("status", 0);
        }
        return reply("status", 1, "url", base() + "pay?username=" + URLEncoder.encode(id, "UTF-8"));
    }

    /** {username, auth, amount} -> {status:1, url of the payment page} (unpaid); a wrong auth gives status 0. */
    private static JSONObject addAmount(JSONObject in) throws Exception {
        String id = in.optString("username");
        if (!authOk(vendor(id), in)) {
            return reply("status", 0);
        }
        return reply("status", 1, "url", base() + "pay?username=" + URLEncoder.encode(id, "UTF-8")
                + "&amount=" + URLEncoder.encode(in.optString("amount"), "UTF-8"));
    }

    private static String payPage(JSONObject in) {
        String who = in.optString("username").replaceAll("[^0-9A-Za-z]", "");
        String amount = in.optString("amount").replaceAll("[^0-9.]", "");
        return "<html><head><title>Payment</title></head><body><h2>Payment</h2><p>Vendor: " + who + "</p>"
                + (amount.isEmpty() ? "" : "<p>Amount: Rs " + amount + "</p>")
                + "<p>Status: unpaid</p><p>No payment service is connected here; nothing has been charged.</p></body></html>";
    }

    /** {phone_no} -> {status:1, name, phone, email, registered, aadhar, pan, category, bank fields}. */
    private static JSONObject profile(JSONObject in) {
        String id = in.optString("phone_no");
        JSONObject v = vendor(id);
        if (v == null) {
            return reply("status", 0);
        }
        JSONObject out = reply("status", 1, "phone", id);
        for (String k : new String[]{"name", "email", "registered", "aadhar", "pan", "category", "bank_name",
                "account_no", "ifsc_code", "branch_name", "account_holder"}) {
            try {
                out.put(k, v.optString(k));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return out;
    }

    /** {phone_no, bank_name, account_no, ifsc_code, branch_name, account_holder} -> {status:1}. */
    private static JSONObject bankDetails(JSONObject in) throws Exception {
        JSONObject v = vendor(in.optString("phone_no"));
        if (v == null) {
            return reply("status", 0);
        }
        for (String k : new String[]{"bank_name", "account_no", "ifsc_code", "branch_name", "account_holder"}) {
            v.put(k, in.optString(k));
        }
        return reply("status", 1);
    }

    /**
     * Accept a live booking. {username, bookingid, token} -> {status:1, vendorname} taken now; 2 (otheruser)
     * taken before; 4 dailyLimit bookings taken today already; 5 token differs from login's; 6/7 (balanceLimit)
     * balance above +limit / below -limit.
     */
    private static JSONObject vendorName(JSONObject in) throws Exception {
        String id = in.optString("username");
        String bookingId = in.optString("bookingid");
        JSONObject v = vendor(id);
        if (v == null || bookingId.isEmpty()) {
            return reply("status", 0);
        }
        if (!v.optString("token").equals(in.optString("token"))) {
            return reply("status", 5);
        }
        JSONObject t = taken(bookingId);
        if (t != null) {
            return t.optString("vendor").equals(id) ? reply("status", 2)
                    : reply("status", 2, "otheruser", t.optString("vendor"));
        }
        DataSnapshot booking = null;
        for (DataSnapshot c : ref("/Bookings").get().getResult().getChildren()) {
            if (bookingId.equalsIgnoreCase(c.child("unique_id").getValue(String.class))) {
                booking = c;
            }
        }
        if (booking == null) {
            return reply("status", 0);
        }
        String today = LocalDate.now().toString();
        int takenToday = 0;
        for (JSONObject mine : listOf("taken", id)) {
            takenToday += today.equals(mine.optString("taken_on")) ? 1 : 0;
        }
        if (takenToday >= data.optInt("dailyLimit", 3)) {
            return reply("status", 4);
        }
        int limit = data.optInt("balanceLimit", 500);
        int balance = balanceOf(id);
        if (balance > limit || balance < -limit) {
            return reply("status", balance > limit ? 6 : 7, "balanceLimit", String.valueOf(limit));
        }
        JSONObject record = reply("bookingid", booking.child("unique_id").getValue(String.class), "vendor", id,
                "driver_name", "NA", "driver_phone", "", "vehicle_number", "NA", "model_number", "NA",
                "taken_on", today);
        for (String k : new String[]{"fromcity", "tocity", "starting_date", "returning_date", "starting_time",
                "returning_time", "car_type", "type", "vendor_amount", "amount", "comment"}) {
            String value = booking.child(k).getValue(String.class);
            record.put(k, value == null ? "" : value);
        }
        data.getJSONArray("taken").put(record);
        return reply("status", 1, "vendorname", v.optString("name"));
    }

    /** {username} -> {status:1, bookings:[{fromCity, toCity, startDate, ..., driverName, vehicleNumber, modelNumber}]}. */
    private static JSONObject personalBooking(JSONObject in) throws Exception {
        String id = in.optString("username");
        if (vendor(id) == null) {
            return reply("status", 0);
        }
        JSONArray out = new JSONArray();
        List<JSONObject> mine = listOf("taken", id);
        for (int i = mine.size() - 1; i >= 0; i--) {
            JSONObject t = mine.get(i);
            out.put(reply("fromCity", t.optString("fromcity"), "toCity", t.optString("tocity"),
                    "startDate", t.optString("starting_date"), "returnDate", t.optString("returning_date"),
                    "startTime", t.optString("starting_time"), "returnTime", t.optString("returning_time"),
                    "amount", t.optString("vendor_amount"), "bookingId", t.optString("bookingid"),
                    "type", t.optString("type"), "carType", t.optString("car_type"),
                    "driverName", t.optString("driver_name"), "vehicleNumber", t.optString("vehicle_number"),
                    "modelNumber", t.optString("model_number"), "comment", t.optString("comment")));
        }
        return reply("status", 1, "bookings", out);
    }

    /** {username, password[, old_password]} -> {status: 1 | 0}. */
    private static JSONObject updatePassword(JSONObject in) throws Exception {
        JSONObject v = vendor(in.optString("username"));
        if (v == null || in.optString("password").isEmpty()
                || (in.has("old_password") && !v.optString("password").equals(in.optString("old_password")))) {
            return reply("status", 0);
        }
        v.put("password", in.optString("password"));
        return reply("status", 1);
    }

    /**
     * {mobileno, auth} -> {status:{status:"1"}, bookings:[{from, to, starting_date, returning_date, car_type,
     * bookingid, vendor_amount, collect, balance}], amount_paid:{amount_paid}, amount_penalty:{amount_penalty},
     * penalty_details:[{amount, date, remark}], paid_details:[...]}; a wrong auth gives {status:{status:"0"}}.
     */
    private static JSONObject balance(JSONObject in) {
        String id = in.optString("mobileno");
        JSONObject v = vendor(id);
        if (!authOk(v, in)) {
            return reply("status", reply("status", "0"));
        }
        JSONArray bookings = new JSONArray();
        for (JSONObject t : listOf("taken", id)) {
            int vendorAmount = amount(t.optString("vendor_amount"));
            bookings.put(reply("from", t.optString("fromcity"), "to", t.optString("tocity"),
                    "starting_date", t.optString("starting_date"), "returning_date", t.optString("returning_date"),
                    "car_type", t.optString("car_type"), "bookingid", t.optString("bookingid"),
                    "vendor_amount", String.valueOf(vendorAmount), "collect", String.valueOf(collect(t)),
                    "balance", String.valueOf(collect(t) - vendorAmount)));
        }
        return reply("status", reply("status", "1"), "bookings", bookings,
                "amount_paid", reply("amount_paid", String.valueOf(sum("payments", id))),
                "amount_penalty", reply("amount_penalty", String.valueOf(sum("penalties", id))),
                "penalty_details", details("penalties", id), "paid_details", details("payments", id));
    }

    private static JSONArray details(String name, String vendorId) {
        JSONArray out = new JSONArray();
        for (JSONObject o : listOf(name, vendorId)) {
            out.put(reply("amount", o.optString("amount"), "date", o.optString("date"), "remark", o.optString("remark")));
        }
        return out;
    }

    /** {mobileno} -> {status:1}, the session (auth) cleared. */
    private static JSONObject logout(JSONObject in) {
        JSONObject v = vendor(in.optString("mobileno"));
        if (v == null) {
            return reply("status", 0);
        }
        v.remove("auth");
        return reply("status", 1);
    }

    /** {mobileno} -> {status:1}, the vendor, its drivers, vehicles and their Database nodes removed. */
    private static JSONObject deleteAccount(JSONObject in) {
        String id = in.optString("mobileno");
        if (vendor(id) == null) {
            return reply("status", 0);
        }
        data.optJSONObject("vendors").remove(id);
        removeOf("drivers", id);
        removeOf("vehicles", id);
        ref("/AddDriver/" + id).setValue(null);
        ref("/AddVehicle/" + id).setValue(null);
        return reply("status", 1);
    }

    /** {vehicle_model, vehicle_number, bookingid} -> {status:1}, the vehicle set on that taken booking. */
    private static JSONObject vehicleUpdate(JSONObject in) throws Exception {
        JSONObject t = taken(in.optString("bookingid"));
        if (t == null) {
            return reply("status", 0);
        }
        t.put("vehicle_number", in.optString("vehicle_number"));
        t.put("model_number", in.optString("vehicle_model"));
        return reply("status", 1);
    }

    /** {driver_name, driver_phone, bookingid} -> {status:1}, the driver set on that taken booking. */
    private static JSONObject driverName(JSONObject in) throws Exception {
        JSONObject t = taken(in.optString("bookingid"));
        if (t == null) {
            return reply("status", 0);
        }
        t.put("driver_name", in.optString("driver_name"));
        t.put("driver_phone", in.optString("driver_phone"));
        return reply("status", 1);
    }

    /** {phone_no} -> {status:1, states:[{state_name}]}. */
    private static JSONObject getStates(JSONObject in) throws Exception {
        JSONObject v = vendor(in.optString("phone_no"));
        if (v == null) {
            return reply("status", 0);
        }
        JSONArray out = new JSONArray();
        JSONArray states = v.getJSONArray("states");
        for (int i = 0; i < states.length(); i++) {
            out.put(reply("state_name", states.getString(i)));
        }
        return reply("status", 1, "states", out);
    }

    /** {phone_no, states:[{state_name}]} -> {status:1}, the list replaced. */
    private static JSONObject updateStates(JSONObject in) throws Exception {
        JSONObject v = vendor(in.optString("phone_no"));
        if (v == null) {
            return reply("status", 0);
        }
        Object posted = in.opt("states");
        JSONArray states = posted instanceof JSONArray ? (JSONArray) posted
                : new JSONArray(posted == null ? "[]" : posted.toString());
        JSONArray names = new JSONArray();
        for (int i = 0; i < states.length(); i++) {
            names.put(states.getJSONObject(i).optString("state_name"));
        }
        v.put("states", names);
        return reply("status", 1);
    }

    /** {phone_no} -> {status:1, city:[{city_name}]} (empty when none is set). */
    private static JSONObject getHomeCity(JSONObject in) {
        JSONObject v = vendor(in.optString("phone_no"));
        if (v == null) {
            return reply("status", 0);
        }
        JSONArray city = new JSONArray();
        if (!v.optString("city").isEmpty()) {
            city.put(reply("city_name", v.optString("city")));
        }
        return reply("status", 1, "city", city);
    }

    /** {phone_no, city} -> {status:1}. */
    private static JSONObject updateCity(JSONObject in) throws Exception {
        JSONObject v = vendor(in.optString("phone_no"));
        if (v == null) {
            return reply("status", 0);
        }
        v.put("city", in.optString("city"));
        return reply("status", 1);
    }

    /** Form: username, driver_name, driver_number, licence_number, aadhar_number, licence_image, aadhar_image (Base64). */
    private static JSONObject addDriver(JSONObject in) throws Exception {
        String id = in.optString("username");
        if (vendor(id) == null) {
            return reply("status", "0", "message", "Unknown vendor");
        }
        JSONObject d = reply("vendor", id, "driver_name", in.optString("driver_name"),
                "driver_number", in.optString("driver_number"), "licence_number", in.optString("licence_number"),
                "aadhar_number", in.optString("aadhar_number"), "verified", "0",
                "licence_image", decodeImage(in.optString("licence_image"), "licence"),
                "aadhar_image", decodeImage(in.optString("aadhar_image"), "aadhar"));
        data.getJSONArray("drivers").put(d);
        writeDriverNode(d);
        return reply("status", "1", "message", "Driver added, verification pending");
    }

    /** Form: username, vehicle_number, vehicle_model, car_image, rc_image, permit_image, insurance_image (Base64). */
    private static JSONObject addVehicle(JSONObject in) throws Exception {
        String id = in.optString("username");
        if (vendor(id) == null) {
            return reply("status", "0", "message", "Unknown vendor");
        }
        JSONObject v = reply("vendor", id, "vehicle_number", in.optString("vehicle_number"),
                "vehicle_model", in.optString("vehicle_model"), "verified", "0",
                "car_image", decodeImage(in.optString("car_image"), "car"),
                "rc_image", decodeImage(in.optString("rc_image"), "rc"),
                "permit_image", decodeImage(in.optString("permit_image"), "permit"),
                "insurance_image", decodeImage(in.optString("insurance_image"), "insurance"));
        data.getJSONArray("vehicles").put(v);
        writeVehicleNode(v);
        return reply("status", "1", "message", "Vehicle added, verification pending");
    }

    /** {username} -> {status:"1", driverList:[{driverName, driverNumber, licenseNumber, aadharNumber, licenceImage, aadharImage, verified}]}. */
    private static JSONObject driverList(JSONObject in) {
        String id = in.optString("username");
        if (vendor(id) == null) {
            return reply("status", "0");
        }
        JSONArray out = new JSONArray();
        for (JSONObject d : listOf("drivers", id)) {
            out.put(reply("driverName", d.optString("driver_name"), "driverNumber", d.optString("driver_number"),
                    "licenseNumber", d.optString("licence_number"), "aadharNumber", d.optString("aadhar_number"),
                    "licenceImage", imageUrl(d.optString("licence_image")),
                    "aadharImage", imageUrl(d.optString("aadhar_image")), "verified", d.optString("verified")));
        }
        return reply("status", "1", "driverList", out);
    }

    /** {username} -> {status:"1", vehicleList:[{vehicleNumber, vehicleModel, rcImage, permitImage, insuranceImage, carImage, verified}]}. */
    private static JSONObject vehicleList(JSONObject in) {
        String id = in.optString("username");
        if (vendor(id) == null) {
            return reply("status", "0");
        }
        JSONArray out = new JSONArray();
        for (JSONObject v : listOf("vehicles", id)) {
            out.put(reply("vehicleNumber", v.optString("vehicle_number"), "vehicleModel", v.optString("vehicle_model"),
                    "rcImage", imageUrl(v.optString("rc_image")), "permitImage", imageUrl(v.optString("permit_image")),
                    "insuranceImage", imageUrl(v.optString("insurance_image")),
                    "carImage", imageUrl(v.optString("car_image")), "verified", v.optString("verified")));
        }
        return reply("status", "1", "vehicleList", out);
    }
}
