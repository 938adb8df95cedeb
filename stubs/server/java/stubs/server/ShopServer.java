/*
 * Stand-in for the FreshList shop's server, and for the SMS and e-mail it sends (written to the
 * log as "[shop] " lines). It serves every shop host name of the app over HTTPS on 127.0.0.1:443,
 * routes on the .php file name and the posted "action", keeps users, carts, orders, notifications
 * and enquiries in memory, and reads its catalogue from catalogue.json.
 * Any GET answers placeholder.png.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.Security;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static java.nio.charset.StandardCharsets.UTF_8;

public final class ShopServer {
    private static final String[] PRODUCT_KEYS = {"item_id", "item_name", "item_image", "label_rate", "old_price", "new_price", "stock_status"};
    /** Products on the home screen's first page (limit_food_product_list.php AllProduct). */
    private static final int HOME_PAGE = 6;
    private static ShopServer running;

    private final byte[] png;
    private final JSONObject catalogue;
    private final List<JSONObject> categories, products, banners;
    /** The newest app version; a test may raise it to see the update dialog. */
    public volatile int latestVersion;
    /** A .php file whose next request fails with status 500; a test sets it to see the app's error path. */
    public volatile String failNext;

    private final Map<Integer, JSONObject> users = new LinkedHashMap<>();
    private final Map<Integer, List<JSONObject>> carts = new HashMap<>();
    private final List<JSONObject> orders = new ArrayList<>();
    private final Map<Integer, List<JSONObject>> notifications = new HashMap<>();
    private final Set<String> enquiries = new HashSet<>();
    private int nextUserId = 1, nextLineId = 1, nextOrderId = 1, nextOrderItemId = 1, nextNoteId = 1;

    /** Starts the server once (keystore: system property stub.keystore) and returns it. */
    public static synchronized ShopServer start() {
        if (running == null) {
            try {
                running = new ShopServer();
            } catch (Exception e) {
                throw new IllegalStateException("The shop stand-in could not start", e);
            }
        }
        return running;
    }

    public static void main(String[] args) {
        start();
        System.out.println("[shop] The stand-in shop server listens on https://127.0.0.1:443");
    }

    private ShopServer() throws Exception {
        Path file = Paths.get("stubs/server/catalogue.json");
        catalogue = new JSONObject(new String(Files.readAllBytes(file), UTF_8));
        png = Files.readAllBytes(file.resolveSibling("placeholder.png"));
        categories = list(catalogue.getJSONArray("categories"));
        products = list(catalogue.getJSONArray("products"));
        banners = list(catalogue.getJSONArray("banners"));
        latestVersion = catalogue.getInt("latest_version");
        for (JSONObject u : list(catalogue.optJSONArray("users"))) {
            users.put(u.getInt("id"), u);
            nextUserId = Math.max(nextUserId, u.getInt("id") + 1);
        }

        char[] pw = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("stub.keystore", "target/stub-tls.p12"))) {
            ks.load(in, pw);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(ks, pw);
        // Robolectric puts Conscrypt first among the security providers, and the JDK's SunJSSE
        // then fails to start its TLS; so serve TLS with Conscrypt when it is installed.
        String provider = Security.getProvider("Conscrypt") != null ? "Conscrypt" : "SunJSSE";
        SSLContext ctx = SSLContext.getInstance("TLS", provider);
        ctx.init(kmf.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ctx));
        server.createContext("/", this::handle);
        server.start();
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            if (!"POST".equals(ex.getRequestMethod())) {
                send(ex, 200, "image/png", png);
                return;
            }
            Map<String, String> f = form(new String(ex.getRequestBody().readAllBytes(), UTF_8));
            String path = ex.getRequestURI().getPath();
            String file = path.substring(path.lastIndexOf('/') + 1);
            if (file.equals(failNext)) {
                failNext = null;
                send(ex, 500, "text/plain; charset=UTF-8", "Internal Server Error".getBytes(UTF_8));
                return;
            }
            Object answer = answer(file, f.getOrDefault("action", ""), f);
            String type = answer instanceof String ? "text/plain" : "application/json";
            send(ex, 200, type + "; charset=UTF-8", answer.toString().getBytes(UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes(UTF_8));
        }
    }

    private Object answer(String file, String action, Map<String, String> f) throws JSONException {
        JSONObject user = users.get(num(f.get("user_id"), -1));
        switch (file + " " + action) {
            case "action.php CheckVersion":
                if (num(f.get("app_version"), latestVersion) < latestVersion) {
                    return obj("status", "need_update", "message", "A newer version is available", "data",
                            obj("title_update", catalogue.getString("title_update"), "feature_update", catalogue.getString("feature_update")));
                }
                return obj("status", "latest", "message", "You have the latest version");
            case "action.php AboutUs":
                return obj("status", "success", "message", "About us", "data", new JSONArray().put(catalogue.getJSONObject("about")));

            case "app_user_login_register.php Login":
                JSONObject u = byMobile(f.get("mobile"));
                if (u == null || !u.getString("password").equals(f.get("password"))) {
                    return obj("status", "failed", "message", "Invalid Mobile Number or Password");
                }
                return obj("status", "success", "message", "Login Successful", "data", obj("id", u.getInt("id"),
                        "full_name", u.getString("full_name"), "email", u.getString("email"), "mobile", u.getString("mobile"), "address", u.getString("address")));
            case "app_user_login_register.php Register":
                String mobile = f.getOrDefault("mobile", "");
                if (byMobile(mobile) != null) {
                    return obj("status", "exist", "message", "This Mobile Is Already Registered");
                }
                if (blank(f, "full_name", "mobile", "password")) {
                    return obj("status", "failed", "message", "Full name, mobile and password are required");
                }
                int id = nextUserId++;
                users.put(id, obj("id", id, "full_name", f.get("full_name"), "mobile", mobile, "email", f.getOrDefault("email", ""),
                        "password", f.get("password"), "address", "", "device_token", f.getOrDefault("device_token", "-")));
                notify(id, "Welcome to FreshList", "Hello " + f.get("full_name") + ", your account is ready. Happy shopping!");
                return obj("status", "success", "message", "Registration Successful", "data", obj("user_id", id));
            case "app_user_login_register.php RecoverPassword":
                String key = f.getOrDefault("mobile_email", "").trim();
                for (JSONObject r : users.values()) {
                    boolean byPhone = r.getString("mobile").equals(key);
                    if (byPhone || (!key.isEmpty() && r.getString("email").equalsIgnoreCase(key))) {
                        System.out.println("[shop] " + (byPhone ? "SMS to " : "E-mail to ") + key + ": Your FreshList password is " + r.getString("password"));
                        return obj("status", "success", "message", "Your password has been sent to " + key);
                    }
                }
                return obj("status", "failed", "message", "No account found for " + key);
            case "app_user_login_register.php UpdateAddress":
            case "app_user_login_register.php UpdateProfile":
                if (user == null) {
                    return obj("status", "failed", "message", "User not found");
                }
                user.put("address", f.getOrDefault("address", ""));
                if (action.equals("UpdateAddress")) {
                    return obj("status", "success", "message", "Address Updated Successfully");
                }
                for (String k : new String[] {"full_name", "email", "device_token"}) {
                    user.put(k, f.getOrDefault(k, ""));
                }
                return obj("status", "success", "message", "Profile Updated Successfully");

            case "otp_verification_for_mobile.php OTPVerifying":
                if (blank(f, "mobile", "otp_value")) {
                    return "Mobile number and OTP are required";
                }
                if (byMobile(f.get("mobile")) != null) {
                    return "exist";
                }
                System.out.println("[shop] SMS to " + f.get("mobile") + ": " + f.get("otp_value") + " is your FreshList verification code");
                return "verify";

            case "apps_contact_enquiry.php ":
                if (blank(f, "name", "mobile", "message")) {
                    return "Name, mobile and message are required";
                }
                if (!enquiries.add((f.get("name") + "|" + f.get("mobile") + "|" + f.get("email") + "|" + f.get("message")).toLowerCase(Locale.ROOT))) {
                    return "exist";
                }
                System.out.println("[shop] E-mail to " + catalogue.getJSONObject("about").getString("app_email") + ": enquiry of " + f.get("date")
                        + " from " + f.get("name") + " (" + f.get("mobile") + ", " + f.get("email") + "): " + f.get("message"));
                return "success";

            case "limit_food_product_list.php AllProduct":
                return products(products.subList(0, Math.min(HOME_PAGE, products.size())), "");
            case "limit_food_product_list.php NewLaunches":
                return products(filter(p -> p.optBoolean("new_launch")), "");
            case "slider_banner_list.php Banner":
                return banners.isEmpty() ? "" : new JSONArray(banners);
            case "food_product_category_list.php AllProduct":
                int start = num(f.get("start"), 0), limit = num(f.get("limit"), 10);
                if (start < 0 || limit <= 0 || start >= products.size()) {
                    return "no_value";
                }
                return products(products.subList(start, Math.min(products.size(), start + limit)), "no_value");
            case "food_product_category_list.php SearchProduct":
                return products(products, "");
            case "food_product_category_list.php LatestOffer":
                return products(filter(p -> p.optBoolean("offer")), "no_data");
            case "food_product_category_list.php CategoryList":
                return products(filter(p -> p.optString("cat_id").equals(f.get("cat_id"))), "no_data");
            case "food_product_category_list.php AllCategory":
                return new JSONArray(categories);

            case "sort_by_product_list.php DEFAULT":
            case "sort_by_product_list.php A_TO_Z":
            case "sort_by_product_list.php Z_TO_A":
            case "sort_by_product_list.php LOW_TO_HIGH":
            case "sort_by_product_list.php HIGH_TO_LOW":
                return products(sorted(action, f.getOrDefault("category", "")), "");

            case "product_more_detail.php ":
                JSONObject detail = product(f.get("product_id"));
                if (detail == null) {
                    return "";
                }
                return new JSONArray().put(copy(detail, PRODUCT_KEYS).put("item_feature", detail.getString("item_feature")));
            case "wishlist_check_food.php FoodAvailability":
                JSONObject food = product(f.get("food_id"));
                if (food == null) {
                    return "This product is no longer available";
                }
                return inStock(food) ? "available" : food.getString("item_name") + " is out of stock";

            case "add_product_my_cart.php ":
                return addToCart(user, product(f.get("product_id")), f);
            case "my_cart_list.php ":
                List<JSONObject> cart = cart(user);
                return cart.isEmpty() ? "no_data" : new JSONArray(cart);
            case "update_product_my_cart.php PlusProduct":
            case "update_product_my_cart.php MinusProduct":
            case "update_product_my_cart.php UpdateProduct":
            case "update_product_my_cart.php RemoveProduct":
                JSONObject line = line(cart(user), f.get("product_id"));
                int kg = num(f.get("item_quantity"), -1), gm = num(f.get("item_quantity_gm"), -1);
                if (line == null || (!action.equals("RemoveProduct") && (kg < 0 || gm < 0))) {
                    return "error";
                }
                if (action.equals("RemoveProduct") || kg + gm == 0) {
                    cart(user).remove(line);
                } else {
                    setQuantity(line, kg, gm);
                }
                return "success";

            case "order_product.php ":
                return placeOrder(user, f);
            case "my_order_list.php OrderList":
                JSONArray mine = new JSONArray();
                for (int i = orders.size() - 1; i >= 0; i--) {
                    if (user != null && orders.get(i).getInt("user_id") == user.getInt("id")) {
                        mine.put(copy(orders.get(i), "order_id", "order_date", "date_order_placed", "order_payment"));
                    }
                }
                return mine.length() == 0 ? "no_data" : mine;
            case "my_order_list.php OrderItemList":
                for (JSONObject o : orders) {
                    if (String.valueOf(o.getInt("order_id")).equals(f.get("order_id"))) {
                        return o.getJSONArray("items");
                    }
                }
                return "";
            case "my_notification_list.php NotificationList":
                List<JSONObject> notes = new ArrayList<>(notifications.getOrDefault(user == null ? -1 : user.getInt("id"), List.of()));
                Collections.reverse(notes);
                if (notes.isEmpty()) {
                    return obj("status", "failed", "message", "No Notification Found");
                }
                return obj("status", "success", "message", "Notifications", "data", new JSONArray(notes));
            default:
                return "Unknown request: " + file + " " + action;
        }
    }

    private Object addToCart(JSONObject user, JSONObject p, Map<String, String> f) throws JSONException {
        int kg = num(f.get("item_quantity"), -1), gm = num(f.get("quantity_gm"), -1);
        if (user == null || p == null || kg < 0 || gm < 0 || kg + gm == 0) {
            return "error";
        }
        if (!inStock(p)) {
            return p.getString("item_name") + " is out of stock";
        }
        List<JSONObject> cart = cart(user);
        JSONObject line = line(cart, f.get("product_id"));
        String answer = line == null ? "insert" : "update";
        if (line == null) {
            line = obj("id", nextLineId++, "user_id", user.getInt("id"), "product_id", p.getInt("item_id"));
            cart.add(line);
        }
        line.put("item_name", f.getOrDefault("item_name", p.getString("item_name")))
                .put("item_image", f.getOrDefault("item_image", p.getString("item_image")))
                .put("label_rate", f.getOrDefault("label_rate", p.getString("label_rate")))
                .put("unit_price", num(f.get("item_price"), p.getInt("new_price")));
        setQuantity(line, kg, gm);
        return answer;
    }

    /** The line's price is its unit price times "kg.gm" read as a number, as the app reckons it. */
    private static void setQuantity(JSONObject line, int kg, int gm) throws JSONException {
        line.put("item_quantity", kg).put("item_quantity_gm", gm)
                .put("item_price", (int) (Float.parseFloat(kg + "." + gm) * line.getInt("unit_price")));
    }

    private JSONObject placeOrder(JSONObject user, Map<String, String> f) throws JSONException {
        List<JSONObject> cart = cart(user);
        if (user == null || cart.isEmpty()) {
            return obj("status", "failed", "message", user == null ? "User not found" : "Your cart is empty");
        }
        JSONArray items = new JSONArray();
        int sum = 0;
        for (JSONObject l : cart) {
            int kg = l.getInt("item_quantity"), gm = l.getInt("item_quantity_gm");
            items.put(obj("order_item_id", nextOrderItemId++, "item_name", l.getString("item_name"), "item_image", l.getString("item_image"),
                    "label_rate", l.getString("label_rate"), "item_quantity", gm == 0 ? String.valueOf(kg) : kg + "." + gm, "item_price", l.getInt("item_price")));
            sum += l.getInt("item_price");
        }
        int id = nextOrderId++, payment = num(f.get("order_payment"), sum);
        orders.add(obj("order_id", id, "user_id", user.getInt("id"), "order_date", new SimpleDateFormat("dd-MM-yyyy", Locale.ROOT).format(new Date()),
                "date_order_placed", "null", "order_payment", payment, "payment_method", f.getOrDefault("payment_method", ""),
                "payment_id", f.getOrDefault("payment_id", ""), "delivery_charge", f.getOrDefault("delivery_charge", ""), "items", items));
        cart.clear();
        notify(user.getInt("id"), "Order Placed", "Your order #" + id + " of Rs. " + payment + " (" + f.getOrDefault("payment_method", "") + ") is being processed.");
        return obj("status", "success", "message", "Your order #" + id + " has been placed");
    }

    private List<JSONObject> sorted(String action, String category) throws JSONException {
        List<JSONObject> list = "offer".equals(category) ? filter(p -> p.optBoolean("offer")) : filter(p -> {
            for (JSONObject c : categories) {
                if (c.optString("cat_id").equals(p.optString("cat_id"))
                        && (c.optString("cat_name").equalsIgnoreCase(category) || c.optString("cat_id").equals(category))) {
                    return true;
                }
            }
            return false;
        });
        Comparator<JSONObject> byName = Comparator.comparing(p -> p.optString("item_name").toLowerCase(Locale.ROOT));
        Comparator<JSONObject> byPrice = Comparator.comparingInt(p -> p.optInt("new_price"));
        switch (action) {
            case "A_TO_Z": list.sort(byName); break;
            case "Z_TO_A": list.sort(byName.reversed()); break;
            case "LOW_TO_HIGH": list.sort(byPrice); break;
            case "HIGH_TO_LOW": list.sort(byPrice.reversed()); break;
            default: break;
        }
        return list;
    }

    private void notify(int userId, String title, String message) throws JSONException {
        notifications.computeIfAbsent(userId, k -> new ArrayList<>()).add(obj("id", nextNoteId++,
                "date_send", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date()), "title", title, "message", message));
    }

    private List<JSONObject> cart(JSONObject user) throws JSONException {
        return user == null ? new ArrayList<>() : carts.computeIfAbsent(user.optInt("id"), k -> new ArrayList<>());
    }

    private static JSONObject line(List<JSONObject> cart, String productId) {
        for (JSONObject l : cart) {
            if (String.valueOf(l.optInt("product_id")).equals(productId)) {
                return l;
            }
        }
        return null;
    }

    private JSONObject byMobile(String mobile) throws JSONException {
        for (JSONObject u : users.values()) {
            if (u.getString("mobile").equals(mobile)) {
                return u;
            }
        }
        return null;
    }

    private JSONObject product(String id) {
        List<JSONObject> found = filter(p -> String.valueOf(p.optInt("item_id")).equals(id));
        return found.isEmpty() ? null : found.get(0);
    }

    private List<JSONObject> filter(Predicate<JSONObject> test) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject p : products) {
            if (test.test(p)) {
                out.add(p);
            }
        }
        return out;
    }

    private static boolean inStock(JSONObject p) {
        return "in_stock".equals(p.optString("stock_status"));
    }

    /** The products' seven list fields as a JSON array, or the given text when there are none. */
    private static Object products(List<JSONObject> list, String none) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject p : list) {
            out.put(copy(p, PRODUCT_KEYS));
        }
        return list.isEmpty() ? none : out;
    }

    private static JSONObject copy(JSONObject from, String... keys) throws JSONException {
        JSONObject to = new JSONObject();
        for (String k : keys) {
            to.put(k, from.get(k));
        }
        return to;
    }

    private static JSONObject obj(Object... kv) throws JSONException {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) {
            o.put((String) kv[i], kv[i + 1]);
        }
        return o;
    }

    private static List<JSONObject> list(JSONArray a) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) {
            out.add(a.getJSONObject(i));
        }
        return out;
    }

    private static boolean blank(Map<String, String> f, String... keys) {
        for (String k : keys) {
            if (f.getOrDefault(k, "").trim().isEmpty()) {
                return true;
            }
        }
        return false;
    }

    private static int num(String s, int otherwise) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return otherwise;
        }
    }

    private static Map<String, String> form(String body) {
        Map<String, String> m = new HashMap<>();
        for (String kv : body.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) {
                m.put(URLDecoder.decode(kv.substring(0, i), UTF_8), URLDecoder.decode(kv.substring(i + 1), UTF_8));
            }
        }
        return m;
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
