// Stand-in for the app's own backend, which can't be had here: a small working server of exactly the
// REST calls in data/source/Api.kt, keeping everything in memory (expenses and reports: Ledger.java). A sign-up confirmation code is printed
// here, as if it were emailed. Start it with `mvn test-compile exec:exec@server` (port 8080, or
// -Dstub.port=N); tests start it in-process with StubServer.start(0).
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Serves the app's calls under /api/v1/ on the loopback address; the longer /api/v1/attachments/
 * context takes the attachment downloads. Each other call becomes a Request and is routed while
 * holding the server's lock: auth, users and devices here, the rest through Ledger.route, whose
 * null means 404. A POST answer marked created goes out as 201 with the marker removed; an
 * ApiError becomes its status with message and field errors, any other runtime exception a 500.
 * Sign-in and confirmation hand out a random bearer token mapped to the user, and calls needing a
 * user find it through the Authorization header.
 */
public class StubServer {
  static final Gson GSON = new Gson();

  /** An error answered to the app: a status and {"message": ..., "errors": {field: [..]}}. */
  static class ApiError extends RuntimeException {
    final int status;
    final Map<String, List<String>> errors = new LinkedHashMap<>();

    ApiError(int status, String message) {
      super(message);
      this.status = status;
    }

    ApiError field(String name, String error) {
      errors.computeIfAbsent(name, k -> new ArrayList<>()).add(error);
      return this;
    }
  }

  static class User {
    long id;
    String email;
    String name;
    String lastName;
    String password;
    boolean confirmed;
    String code;
    final Map<String, JsonObject> devices = new LinkedHashMap<>();
  }

  private final HttpServer http;
  private final SecureRandom random = new SecureRandom();
  final Map<String, User> usersByEmail = new LinkedHashMap<>();
  final Map<String, User> usersByToken = new LinkedHashMap<>();
  public final Ledger ledger = new Ledger(this);
  private long nextUserId = 1;

  private StubServer(int port) throws IOException {
    http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    http.createContext("/api/v1/", this::handle);
    http.createContext("/api/v1/attachments/", this::attachment);
  }

  public static StubServer start(int port) throws IOException {
    StubServer server = new StubServer(port);
    server.http.start();
    return server;
  }

  public static void main(String[] args) throws IOException {
    StubServer server = start(Integer.getInteger("stub.port", 8080));
    System.out.println("Stub server: " + server.baseUrl());
  }

  public String baseUrl() {
    return "http://127.0.0.1:" + http.getAddress().getPort() + "/api/v1/";
  }

  public void stop() {
    http.stop(0);
  }

  /** The last confirmation code sent to this email, as the user reads it from the mail. */
  public synchronized String confirmationCode(String email) {
    User user = usersByEmail.get(email);
    return user == null ? null : user.code;
  }

  /** The devices registered for pushes by the user of this email. */
  public synchronized List<JsonObject> devices(String email) {
    return new ArrayList<>(usersByEmail.get(email).devices.values());
  }

  /** Serves an expense's uploaded attachment at its attachment_url. */
  private void attachment(HttpExchange exchange) throws IOException {
    String[] path = exchange.getRequestURI().getPath().split("/");
    byte[] body;
    int status = 200;
    String type = "application/octet-stream";
    synchronized (this) {
      try {
        Ledger.Expense expense = ledger.attachment(Long.parseLong(path[4]));
        body = expense.attachment;
        if (expense.attachmentType != null) type = expense.attachmentType;
      } catch (RuntimeException e) {
        status = 404;
        body = new byte[0];
      }
    }
    exchange.getResponseHeaders().set("Content-Type", type);
    exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(body);
    }
  }

  private void handle(HttpExchange exchange) throws IOException {
    int status = 200;
    JsonObject answer;
    try {
      Request request = new Request(exchange);
      synchronized (this) {
        answer = route(request);
      }
      if (request.method.equals("POST") && answer.has("created")) {
        answer.remove("created");
        status = 201;
      }
    } catch (ApiError e) {
      status = e.status;
      answer = new JsonObject();
      answer.addProperty("message", e.getMessage());
      if (!e.errors.isEmpty()) {
        answer.add("errors", GSON.toJsonTree(e.errors));
      }
    } catch (RuntimeException e) {
      status = 500;
      answer = new JsonObject();
      answer.addProperty("message", "Server error: " + e);
    }
    byte[] body = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", "application/json");
    exchange.sendResponseHeaders(status, body.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(body);
    }
  }

  JsonObject route(Request r) {
    String call = r.method + " " + r.path;
    switch (call) {
      case "POST auth/token": return token(r.json());
      case "POST auth/register": return register(r.json());
      case "POST auth/confirm-account": return confirmAccount(r.json());
      case "POST auth/reset-password": return resetPassword(r.json());
      case "POST auth/resend-confirmation-code": return resendCode(r.json());
      case "GET users/me": return data(userJson(user(r)));
      case "POST devices": return registerDevice(user(r), r.json());
      default:
        if (r.method.equals("DELETE") && r.path.startsWith("devices/")) {
          return deleteDevice(user(r), r.path.substring("devices/".length()));
        }
        JsonObject answer = ledger.route(r);
        if (answer == null) throw new ApiError(404, "Not found: " + call);
        return answer;
    }
  }

  /* ############################## Auth ############################## */

  private JsonObject token(JsonObject body) {
    User user = usersByEmail.get(string(body, "email"));
    if (user == null || !user.password.equals(string(body, "password"))) {
      throw new ApiError(401, "These credentials do not match our records.");
    }
    if (!user.confirmed) {
      throw new ApiError(403, "Please confirm your email address first.");
    }
    return data(tokenJson(user, newToken(user)));
  }

  private JsonObject register(JsonObject body) {
    String email = string(body, "email");
    String password = string(body, "password");
    ApiError invalid = new ApiError(422, "The given data was invalid.");
    if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) invalid.field("email", "The email must be a valid email address.");
    else if (usersByEmail.containsKey(email)) invalid.field("email", "The email has already been taken.");
    if (string(body, "name").isEmpty()) invalid.field("name", "The name field is required.");
    if (password.length() < 8) invalid.field("password", "The password must be at least 8 characters.");
    else if (!password.equals(string(body, "password_confirmation"))) invalid.field("password", "The password confirmation does not match.");
    if (!body.has("terms") || !body.get("terms").getAsBoolean()) invalid.field("terms", "The terms must be accepted.");
    if (!invalid.errors.isEmpty()) throw invalid;

    User user = new User();
    user.id = nextUserId++;
    user.email = email;
    user.name = string(body, "name");
    user.lastName = string(body, "last_name");
    user.password = password;
    usersByEmail.put(email, user);
    sendCode(user);
    JsonObject data = tokenJson(user, null);
    JsonObject answer = data(data);
    answer.addProperty("created", true);
    return answer;
  }

  private JsonObject confirmAccount(JsonObject body) {
    User user = usersByEmail.get(string(body, "email"));
    if (user == null) throw new ApiError(422, "The given data was invalid.").field("email", "No account uses this email.");
    if (user.code == null || !user.code.equals(string(body, "code"))) {
      throw new ApiError(422, "The given data was invalid.").field("code", "The confirmation code is invalid.");
    }
    user.confirmed = true;
    user.code = null;
    return data(tokenJson(user, newToken(user)));
  }

  private JsonObject resendCode(JsonObject body) {
    User user = usersByEmail.get(string(body, "email"));
    if (user == null) throw new ApiError(422, "The given data was invalid.").field("email", "No account uses this email.");
    if (user.confirmed) throw new ApiError(422, "The given data was invalid.").field("email", "This account is already confirmed.");
    sendCode(user);
    return data(message("A new confirmation code has been sent."));
  }

  private JsonObject resetPassword(JsonObject body) {
    User user = usersByEmail.get(string(body, "email"));
    if (user == null) throw new ApiError(422, "The given data was invalid.").field("email", "We can't find a user with that email address.");
    System.out.println("Stub server: password reset instructions sent to " + user.email);
    return data(message("We have emailed your password reset link!"));
  }

  private void sendCode(User user) {
    user.code = String.format("%06d", random.nextInt(1_000_000));
    System.out.println("Stub server: confirmation code for " + user.email + ": " + user.code);
  }

  private String newToken(User user) {
    String token = UUID.randomUUID().toString().replace("-", "");
    usersByToken.put(token, user);
    return token;
  }

  private JsonObject tokenJson(User user, String token) {
    JsonObject result = new JsonObject();
    result.addProperty("id", user.id);
    result.addProperty("email", user.email);
    result.addProperty("name", user.name);
    result.addProperty("last_name", user.lastName);
    JsonObject data = new JsonObject();
    data.addProperty("access_token", token);
    data.add("result", result);
    return data;
  }

  /* ############################## Users and devices ############################## */

  User user(Request r) {
    String header = r.header("Authorization");
    User user = header != null && header.startsWith("Bearer ") ? usersByToken.get(header.substring(7)) : null;
    if (user == null) throw new ApiError(401, "Unauthenticated.");
    return user;
  }

  JsonObject userJson(User user) {
    JsonObject json = new JsonObject();
    json.addProperty("id", user.id);
    json.addProperty("email", user.email);
    json.addProperty("name", user.name);
    json.addProperty("last_name", user.lastName);
    json.addProperty("is_staff", false);
    json.addProperty("organization_id", 1);
    json.addProperty("organization_name", "Velvetro");
    json.addProperty("base_currency", "USD");
    json.addProperty("role_id", 2);
    json.addProperty("role_slug", "employee");
    json.addProperty("role_name", "Employee");
    json.addProperty("total_expenses", ledger.expenseCount(user));
    json.addProperty("total_reports", ledger.reportCount(user));
    json.addProperty("subscription_plan", "free");
    return json;
  }

  private JsonObject registerDevice(User user, JsonObject body) {
    String deviceId = string(body, "device_id");
    if (deviceId.isEmpty()) throw new ApiError(422, "The given data was invalid.").field("device_id", "The device id field is required.");
    JsonObject device = new JsonObject();
    device.addProperty("device_id", deviceId);
    device.addProperty("device_type", string(body, "device_type"));
    device.addProperty("registration_token", string(body, "registration_token"));
    device.addProperty("active", !body.has("active") || body.get("active").getAsBoolean());
    user.devices.put(deviceId, device);
    JsonObject answer = data(device);
    answer.addProperty("created", true);
    return answer;
  }

  private JsonObject deleteDevice(User user, String deviceId) {
    if (user.devices.remove(deviceId) == null) throw new ApiError(404, "Device not found.");
    return message("Device deleted.");
  }

  /* ############################## Helpers ############################## */

  static JsonObject data(JsonElement data) {
    JsonObject answer = new JsonObject();
    answer.add("data", data);
    return answer;
  }

  static JsonObject message(String message) {
    JsonObject answer = new JsonObject();
    answer.addProperty("message", message);
    return answer;
  }

  static String string(JsonObject body, String key) {
    JsonElement value = body.get(key);
    return value == null || value.isJsonNull() ? "" : value.getAsString().trim();
  }

  /** One HTTP call: the path below /api/v1/ without trailing slash, its query and its body. */
  static class Request {
    final String method;
    final String path;
    final Map<String, String> query = new LinkedHashMap<>();
    final byte[] body;
    final String contentType;
    private final HttpExchange exchange;

    Request(HttpExchange exchange) throws IOException {
      this.exchange = exchange;
      method = exchange.getRequestMethod();
      String p = exchange.getRequestURI().getPath().substring("/api/v1/".length());
      path = p.endsWith("/") ? p.substring(0, p.length() - 1) : p;
      String rawQuery = exchange.getRequestURI().getRawQuery();
      if (rawQuery != null) {
        for (String pair : rawQuery.split("&")) {
          String[] kv = pair.split("=", 2);
          query.put(decode(kv[0]), kv.length > 1 ? decode(kv[1]) : "");
        }
      }
      body = exchange.getRequestBody().readAllBytes();
      contentType = header("Content-Type");
    }

    String header(String name) {
      return exchange.getRequestHeaders().getFirst(name);
    }

    JsonObject json() {
      if (body.length == 0) return new JsonObject();
      return JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static String decode(String s) {
      return java.net.URLDecoder.decode(s, StandardCharsets.UTF_8);
    }
  }
}
