package com.solsadex.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.SSLSocket;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * STAND-IN for the operator's servers (sign-in, billing, CRM, live chat): not the real back end.
 * Plain HTTP on 127.0.0.1:80 and HTTPS on 127.0.0.1:443 (the app's URLs use default ports); the
 * app's host names reach it through -Djdk.net.hosts.file=stubs/backend/hosts.
 *
 * <p>It speaks the app's wire format: the request path ends in a payload that is a JSON object,
 * encrypted (AES/ECB/PKCS5Padding, lowercase hex) or encoded (URL-safe Base64), whose values are
 * themselves encrypted or encoded. The operation is the path segment before "/android/" (any
 * case), else the last named segment. The answer comes from the data file
 * (stubs/backend/data.json, or -Dstandin.data): per operation a list of cases, the first whose
 * "when" fields equal the decrypted request fields answers with its status_code, status_desc and
 * response, each encrypted (or encoded, as the request was) the way the app decrypts them; a
 * case with "raw" answers that JSON as it is (the live-chat server's CometD answers).
 * What an answered request changes for later ones is kept per subscriber (the request's "mdn",
 * else its chat "clientId"), seeded from the data file's "state": a case's "set", "add", "update"
 * and "remove" change it, {@code {{name}}} in a case stands for a remembered or asked value, and
 * "hold" keeps a long poll open until the named list has something (see the README).
 * {@code GET http://127.0.0.1/__standin/requests} lists what each request asked and over which
 * scheme (the field "scheme": http or https), for the tests
 * (each Robolectric sandbox loads its own copy of this class, so they read it over HTTP).
 */
public final class StandInServer {
  public static final int HTTP_PORT = Integer.getInteger("standin.httpPort", 80);
  public static final int HTTPS_PORT = Integer.getInteger("standin.httpsPort", 443);
  private static final String MARK = "instacare-standin";
  /** The key the app's CryptoUtil uses. */
  private static final byte[] KEY = "Sl5dX1cApPk3y2O1".getBytes(StandardCharsets.UTF_8);

  /** What each request asked, as "operation fields", newest last; /__standin/requests reads it. */
  private static final java.util.List<String> LOG = new java.util.ArrayList<>();
  private static boolean started;
  /** What answered requests changed, per subscriber; /__standin/reset clears it and the LOG. */
  private static final Map<String, JSONObject> STATE = new HashMap<>();
  private static final Pattern NAME = Pattern.compile("\\{\\{(\\w+)\\}\\}");
  /** How long a held poll waits for something to hand out (the app reads for 30 s). */
  private static final long HOLD_MS = 20_000;
  private static int seq;

  private StandInServer() {}

  /** Starts both listeners once per JVM; if the ports are taken by a running stand-in, uses it. */
  public static synchronized void ensureStarted() throws Exception {
    if (started) return;
    InetAddress lo = InetAddress.getLoopbackAddress(); // 127.0.0.1, no name lookup
    ExecutorService pool = Executors.newCachedThreadPool(r -> {
      Thread t = new Thread(r, "standin-worker");
      t.setDaemon(true);
      return t;
    });
    try {
      HttpServer http = HttpServer.create(new InetSocketAddress(lo, HTTP_PORT), 50);
      http.createContext("/", ex -> handle(ex));
      http.setExecutor(pool);

      HttpsServer https = HttpsServer.create(new InetSocketAddress(lo, HTTPS_PORT), 50);
      https.setHttpsConfigurator(new HttpsConfigurator(serverSslContext()));
      https.createContext("/", ex -> handle(ex));
      https.setExecutor(pool);

      http.start();
      https.start();
      Runtime.getRuntime().addShutdownHook(new Thread(() -> { http.stop(0); https.stop(0); }));
    } catch (BindException e) {
      // Already listening (another sandbox/class loader of this JVM, or a separate process)?
      if (!isStandInRunning()) {
        throw new IllegalStateException("port " + HTTP_PORT + "/" + HTTPS_PORT
            + " taken by something that is not the stand-in", e);
      }
    }
    warmUpSunJsse(); // in this JVM, whoever serves
    started = true;
  }

  /** Server side TLS, pinned to the JDK's own providers so Robolectric's Conscrypt is not involved. */
  private static SSLContext serverSslContext() throws Exception {
    char[] pass = System.getProperty("standin.storepass", "changeit").toCharArray();
    String file = System.getProperty("standin.keystore", "stubs/backend/server.p12");
    KeyStore ks = KeyStore.getInstance("PKCS12", "SUN");
    try (InputStream in = new FileInputStream(file)) {
      ks.load(in, pass);
    }
    KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
    kmf.init(ks, pass);
    SSLContext ctx = SSLContext.getInstance("TLS", "SunJSSE");
    ctx.init(kmf.getKeyManagers(), null, null);
    return ctx;
  }

  /**
   * Robolectric (ConscryptMode ON, the default) inserts Conscrypt as security provider #1. SunJSSE
   * (used by the stand-in's HttpsServer, and by any client on a JDK SSLContext) breaks for the rest
   * of the JVM if it does its one-time set-up while Conscrypt is first:
   * (1) NamedGroup's static init fails, "unhandled field class java.security.spec.ECFieldF2m"
   *     (google/conscrypt#835), then "NoClassDefFoundError: Could not initialize class
   *     sun.security.ssl.SSLSessionImpl" on every SunJSSE handshake;
   * (2) SunJSSE's default context caches Conscrypt's TrustManagerImpl, which then fails on a JDK
   *     session: "Unable to make ... SSLSessionImpl.getStatusResponses() accessible".
   * So do one SunJSSE handshake ("Default" context, i.e. -Djavax.net.ssl.trustStore) against our
   * own port 443 with Conscrypt briefly taken out (no-op if it is not installed yet). This does
   * not touch the JVM-wide default SSLSocketFactory that app code gets.
   */
  private static void warmUpSunJsse() throws Exception {
    Provider[] providers = Security.getProviders();
    int position = -1;
    for (int i = 0; i < providers.length; i++) {
      if (providers[i].getName().equals("Conscrypt")) position = i + 1;
    }
    Provider conscrypt = position > 0 ? providers[position - 1] : null;
    if (conscrypt != null) Security.removeProvider("Conscrypt");
    try {
      SSLContext client = SSLContext.getInstance("Default", "SunJSSE");
      try (SSLSocket s = (SSLSocket) client.getSocketFactory()
          .createSocket(InetAddress.getLoopbackAddress(), HTTPS_PORT)) {
        s.setSoTimeout(10_000);
        s.startHandshake();
        s.getOutputStream().write(("GET /__standin/ping HTTP/1.1\r\nHost: api.example\r\n"
            + "Connection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        s.getOutputStream().flush();
        s.getInputStream().readAllBytes();
      }
    } finally {
      if (conscrypt != null) Security.insertProviderAt(conscrypt, position);
    }
  }

  private static boolean isStandInRunning() {
    try {
      HttpURLConnection c = (HttpURLConnection)
          new URL("http://127.0.0.1:" + HTTP_PORT + "/__standin/ping").openConnection(Proxy.NO_PROXY);
      c.setConnectTimeout(2000);
      c.setReadTimeout(2000);
      try (InputStream in = c.getInputStream()) {
        return new String(in.readAllBytes(), StandardCharsets.UTF_8).contains(MARK);
      }
    } catch (IOException e) {
      return false;
    }
  }

  private static void handle(HttpExchange ex) throws IOException {
    try {
      String path = ex.getRequestURI().getRawPath();
      String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
      String json;
      if (path.equals("/__standin/ping")) {
        json = "{\"server\":\"" + MARK + "\"}";
      } else if (path.equals("/__standin/reset")) {
        synchronized (STATE) {
          STATE.clear();
          STATE.notifyAll();
        }
        synchronized (LOG) {
          LOG.clear(); // each test reads only what it asked
        }
        json = "{}";
      } else if (path.equals("/__standin/requests")) {
        synchronized (LOG) {
          json = new JSONArray(LOG).toString();
        }
      } else {
        json = answer(path, body, ex instanceof HttpsExchange ? "https" : "http");
      }
      byte[] out = json.getBytes(StandardCharsets.UTF_8);
      ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
      ex.sendResponseHeaders(200, out.length);
      try (OutputStream os = ex.getResponseBody()) {
        os.write(out);
      }
    } catch (Exception e) {
      e.printStackTrace();
      ex.sendResponseHeaders(500, -1);
    } finally {
      ex.close();
    }
  }

  /** The answer to one request (its scheme is kept as the field "scheme"): the first case of its operation whose "when" matches. */
  static String answer(String path, String body, String scheme) throws Exception {
    String[] seg = path.split("/");
    String op = "";
    String payload = "";
    for (int i = 1; i < seg.length; i++) {
      if (seg[i].equalsIgnoreCase("android")) {
        op = seg[i - 1];
        payload = i + 1 < seg.length ? seg[i + 1] : "";
        break;
      }
    }
    if (op.isEmpty()) {
      for (int i = seg.length - 1; i > 0 && op.isEmpty(); i--) {
        if (seg[i].matches("[A-Za-z_]+")) op = seg[i];
      }
      payload = seg.length > 0 ? seg[seg.length - 1] : "";
    }
    boolean encrypted = !payload.startsWith("eyJ"); // Base64 of a JSON object begins so
    JSONObject fields = new JSONObject();
    try {
      read(reveal(payload, encrypted), fields, encrypted);
    } catch (Exception e) {
      // a path that carries no payload
    }
    read(body, fields, encrypted);
    fields.put("scheme", scheme);
    synchronized (LOG) {
      LOG.add(op + " " + fields);
    }

    JSONObject data = new JSONObject(new String(Files.readAllBytes(
        new File(System.getProperty("standin.data", "stubs/backend/data.json")).toPath()),
        StandardCharsets.UTF_8));
    JSONArray cases = null;
    for (Iterator<String> it = data.keys(); it.hasNext(); ) {
      String name = it.next();
      if (name.equalsIgnoreCase(op)) cases = data.getJSONArray(name);
    }
    JSONObject reply = new JSONObject();
    synchronized (STATE) {
      fields.put("seq", String.valueOf(++seq));
      String who = fields.optString("mdn", fields.optString("clientId", ""));
      if (!STATE.containsKey(who)) {
        JSONObject seed = data.optJSONObject("state");
        seed = seed == null ? null : seed.optJSONObject(who);
        STATE.put(who, seed == null ? new JSONObject() : new JSONObject(seed.toString()));
      }
      JSONObject state = STATE.get(who);
      long until = System.currentTimeMillis() + HOLD_MS;
      for (int i = 0; cases != null && i < cases.length(); i++) {
        JSONObject c = cases.getJSONObject(i);
        JSONObject when = (JSONObject) fill(c.optJSONObject("when"), state, new JSONObject()); // kept values only
        if (!matches(when, fields, state)) continue;
        long left = until - System.currentTimeMillis();
        JSONArray held = state.optJSONArray(c.optString("hold", "-"));
        if (c.has("hold") && (held == null || held.length() == 0) && left > 0) {
          STATE.wait(left); // a long poll: wait for a change, then match again
          i = -1;
          continue;
        }
        String out;
        if (c.has("raw")) {
          out = String.valueOf(fill(c.get("raw"), state, fields)); // the live-chat server answers plain JSON
        } else {
          reply.put("status_code", hide(c.getString("status_code"), encrypted));
          reply.put("status_desc", hide(String.valueOf(fill(c.optString("status_desc", ""), state, fields)), encrypted));
          reply.put("response", hide(String.valueOf(fill(c.opt("response"), state, fields)), encrypted));
          out = reply.toString();
        }
        change(c, state, fields);
        STATE.notifyAll();
        return out;
      }
    }
    reply.put("status_code", hide("99", encrypted));
    reply.put("status_desc", hide("No answer for " + op, encrypted));
    reply.put("response", hide("No answer for " + op, encrypted));
    return reply.toString();
  }

  /**
   * A case's value with each {{name}} filled from the subscriber's state, else the request's
   * fields ("" if neither has it); a whole "{{name}}" keeps the value's JSON type, and an array's
   * element that is a whole "{{list}}" is replaced by the list's items.
   */
  private static Object fill(Object value, JSONObject state, JSONObject fields) throws Exception {
    if (value instanceof JSONObject) {
      JSONObject in = (JSONObject) value;
      JSONObject out = new JSONObject();
      for (Iterator<String> it = in.keys(); it.hasNext(); ) {
        String name = it.next();
        out.put(name, fill(in.get(name), state, fields));
      }
      return out;
    }
    if (value instanceof JSONArray) {
      JSONArray in = (JSONArray) value;
      JSONArray out = new JSONArray();
      for (int i = 0; i < in.length(); i++) {
        Object item = fill(in.get(i), state, fields);
        boolean whole = in.get(i) instanceof String && ((String) in.get(i)).matches("\\{\\{\\w+\\}\\}");
        if (whole && item instanceof JSONArray) {
          for (int j = 0; j < ((JSONArray) item).length(); j++) out.put(((JSONArray) item).get(j));
        } else {
          out.put(item);
        }
      }
      return out;
    }
    if (!(value instanceof String)) return value;
    Matcher m = NAME.matcher((String) value);
    if (m.matches()) {
      Object known = known(m.group(1), state, fields);
      return known instanceof String ? known : new JSONTokener(known.toString()).nextValue(); // a copy
    }
    StringBuffer out = new StringBuffer();
    while (m.find()) {
      m.appendReplacement(out, Matcher.quoteReplacement(known(m.group(1), state, fields).toString()));
    }
    return m.appendTail(out).toString();
  }

  private static Object known(String name, JSONObject state, JSONObject fields) throws Exception {
    Object value = state.has(name) ? state.get(name) : fields.opt(name);
    return value == null ? "" : value;
  }

  /** What an answered case changes for the subscriber's later requests. */
  private static void change(JSONObject c, JSONObject state, JSONObject fields) throws Exception {
    JSONObject set = (JSONObject) fill(c.optJSONObject("set"), state, fields);
    JSONObject add = (JSONObject) fill(c.optJSONObject("add"), state, fields);
    JSONObject update = (JSONObject) fill(c.optJSONObject("update"), state, fields);
    JSONObject remove = (JSONObject) fill(c.optJSONObject("remove"), state, fields);
    for (Iterator<String> it = set == null ? null : set.keys(); it != null && it.hasNext(); ) {
      String name = it.next();
      state.put(name, set.get(name));
    }
    for (Iterator<String> it = add == null ? null : add.keys(); it != null && it.hasNext(); ) {
      String list = it.next();
      JSONArray items = state.optJSONArray(list) == null ? new JSONArray() : state.getJSONArray(list);
      for (int i = 0; i < add.getJSONArray(list).length(); i++) items.put(add.getJSONArray(list).get(i));
      state.put(list, items);
    }
    for (Iterator<String> it = update == null ? null : update.keys(); it != null && it.hasNext(); ) {
      String list = it.next();
      JSONArray items = state.optJSONArray(list);
      JSONObject how = update.getJSONObject(list);
      for (int i = 0; items != null && i < items.length(); i++) {
        JSONObject item = items.getJSONObject(i);
        if (!matches(how.getJSONObject("where"), item, item)) continue;
        for (Iterator<String> f = how.getJSONObject("set").keys(); f.hasNext(); ) {
          String name = f.next();
          item.put(name, how.getJSONObject("set").get(name));
        }
      }
    }
    for (Iterator<String> it = remove == null ? null : remove.keys(); it != null && it.hasNext(); ) {
      String list = it.next();
      JSONArray items = state.optJSONArray(list);
      for (int i = items == null ? -1 : items.length() - 1; i >= 0; i--) {
        if (matches(remove.getJSONObject(list), items.getJSONObject(i), items.getJSONObject(i))) items.remove(i);
      }
    }
  }

  /** Adds the fields of a JSON object text, each value decrypted or decoded where it is one. */
  private static void read(String text, JSONObject into, boolean encrypted) throws Exception {
    if (!text.trim().startsWith("{")) return;
    JSONObject in = new JSONObject(text);
    for (Iterator<String> it = in.keys(); it.hasNext(); ) {
      String name = it.next();
      String value = in.optString(name);
      if (in.opt(name) instanceof JSONObject) read(value, into, encrypted); // a chat command's data
      try {
        into.put(name, reveal(value, encrypted));
      } catch (Exception e) {
        into.put(name, value);
      }
    }
  }

  /** Whether each "when" value equals the request's field, or the remembered one it lacks. */
  private static boolean matches(JSONObject when, JSONObject fields, JSONObject state) {
    if (when == null) return true;
    for (Iterator<String> it = when.keys(); it.hasNext(); ) {
      String name = it.next();
      String seen = fields.has(name) ? fields.optString(name) : state.optString(name, null);
      if (!when.optString(name).equals(seen)) return false;
    }
    return true;
  }

  /** The server's side of the app's CryptoUtil: decrypt (hex) or decode (Base64). */
  static String reveal(String text, boolean encrypted) throws Exception {
    if (text.isEmpty()) return text;
    if (!encrypted) return new String(Base64.getUrlDecoder().decode(text), StandardCharsets.UTF_8);
    byte[] in = new byte[text.length() / 2];
    for (int i = 0; i < in.length; i++) {
      in[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
    }
    return new String(cipher(Cipher.DECRYPT_MODE).doFinal(in), StandardCharsets.UTF_8);
  }

  static String hide(String text, boolean encrypted) throws Exception {
    byte[] plain = text.getBytes(StandardCharsets.UTF_8);
    if (!encrypted) return Base64.getUrlEncoder().withoutPadding().encodeToString(plain);
    StringBuilder hex = new StringBuilder();
    for (byte b : cipher(Cipher.ENCRYPT_MODE).doFinal(plain)) hex.append(String.format("%02x", b));
    return hex.toString();
  }

  private static Cipher cipher(int mode) throws Exception {
    Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding", "SunJCE");
    c.init(mode, new SecretKeySpec(KEY, "AES"));
    return c;
  }
}
