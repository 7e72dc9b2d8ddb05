// Stand-in for the VPN gateway that the app registers this device at, which can't be had here.
// A small HTTPS server on this machine only, serving the paths, cookies and codes of the
// gateway protocol (../shared/GUIDE.md): sessions, an_login.js, client security's setup.xml,
// registration of a user's secret (sm, Base32) and the gateway's clock.
// Settings as key=value arguments: port=0 users=alice:pw1,bob:pw2 method=otp interval=30
// register=false favorite=<name> (client security on) skew=0 (seconds).
// The key pair comes from javax.net.ssl.keyStore / javax.net.ssl.keyStorePassword.
package gateway;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.SSLContext;

public class Gateway {
    static final String PREFIX = "/prx/000/http/localhost/";
    static final String BASE32 = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567";

    /** The recorded secret of each bound user. */
    public final Map<String, byte[]> secrets = new ConcurrentHashMap<>();

    final Map<String, String> users = new HashMap<>();
    final Set<String> sessions = ConcurrentHashMap.newKeySet();
    final Set<String> tokens = ConcurrentHashMap.newKeySet();
    final SecureRandom random = new SecureRandom();
    String method = "otp";
    int interval = 30;
    boolean register = false;
    String favorite = null;
    long skew = 0;
    HttpsServer server;

    public static Gateway start(String... args) throws Exception {
        Gateway gateway = new Gateway();
        int port = 0;
        for (String arg : args) {
            int eq = arg.indexOf('=');
            if (eq < 0) {
                throw new IllegalArgumentException("not key=value: " + arg);
            }
            String key = arg.substring(0, eq), value = arg.substring(eq + 1);
            switch (key) {
                case "port": port = Integer.parseInt(value); break;
                case "method": gateway.method = value; break;
                case "interval": gateway.interval = Integer.parseInt(value); break;
                case "register": gateway.register = Boolean.parseBoolean(value); break;
                case "favorite": gateway.favorite = value.isEmpty() ? null : value; break;
                case "skew": gateway.skew = Long.parseLong(value); break;
                case "users":
                    for (String user : value.split(",")) {
                        int colon = user.indexOf(':');
                        if (colon > 0) {
                            gateway.users.put(user.substring(0, colon), user.substring(colon + 1));
                        }
                    }
                    break;
                default: throw new IllegalArgumentException("unknown setting: " + key);
            }
        }
        gateway.server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        gateway.server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        gateway.server.createContext("/", gateway::handle);
        gateway.server.start();
        return gateway;
    }

    public static void main(String[] args) throws Exception {
        Gateway gateway = start(args);
        System.out.println("gateway on https://localhost:" + gateway.port());
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String verb = ex.getRequestMethod();
            if ("POST".equals(verb) && (path.equals(PREFIX + "login") || path.equals(PREFIX + "register"))) {
                // The path that the settings don't take answers as an unknown method.
                boolean taken = path.equals(PREFIX + (register ? "register" : "login"));
                Map<String, String> form = parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                registerUser(ex, taken ? form.get("method") : null, form);
            } else if (!"GET".equals(verb)) {
                send(ex, 404, "");
            } else if (!path.startsWith("/prx/")) {
                // GET /<alias> opens a session.
                redirect(ex, PREFIX + "login", "ANsession=" + newSession());
            } else if (path.equals(PREFIX + "logout")) {
                String session = cookie(ex, "ANsession");
                if (session != null) {
                    sessions.remove(session);
                }
                send(ex, 200, "");
            } else if (path.equals(PREFIX + "an_login.js")) {
                StringBuilder js = new StringBuilder();
                js.append("var _AN_clientsecurity_on = ").append(favorite != null).append(";\n");
                if (favorite != null) {
                    js.append("var _AN_favorite_name = \"").append(favorite).append("\";\n");
                }
                js.append(methodLine());
                js.append("var _AN_syrotro_interval = ").append(interval).append(";\n");
                if (register) {
                    js.append("var _AN_aaa_otp_version = 1;\n");
                }
                send(ex, 200, js.toString());
            } else if (path.equals(PREFIX + "register")) {
                send(ex, 200, "<html><head><script>\n" + methodLine() + "</script></head><body></body></html>");
            } else if (favorite != null && path.equals(PREFIX + "client_sec/" + favorite + "/setup.xml")) {
                String token = randomHex();
                tokens.add(token);
                send(ex, 200, "<ArrayConfig><Device Name=\"Default\" SuccessURL=\"" + PREFIX
                        + "welcome?data=" + token + "\"/></ArrayConfig>");
            } else if (path.equals(PREFIX + "system-time")) {
                send(ex, 200, "<time>" + (System.currentTimeMillis() + skew * 1000) + "</time>");
            } else {
                send(ex, 404, "");
            }
        } catch (IllegalArgumentException e) {
            // A form that isn't URL-encoded.
            send(ex, 400, "");
        } finally {
            ex.close();
        }
    }

    void registerUser(HttpExchange ex, String formMethod, Map<String, String> form) throws IOException {
        String user = form.get("uname");
        if (!method.equals(formMethod)) {
            send(ex, 200, "_AN_msg_id = \"10002\"");
        } else if (user == null || !users.containsKey(user)) {
            redirect(ex, PREFIX + "login", "AN_msg_id=203");
        } else if (!users.get(user).equals(form.get("pwd"))) {
            redirect(ex, PREFIX + "login", "AN_msg_id=202");
        } else if (favorite != null && !tokens.contains(String.valueOf(cookie(ex, "NSCOOKIE%3Blocalhost%3B%2F%3BAN_CLIENTSEC")))) {
            redirect(ex, PREFIX + "login", "AN_msg_id=214");
        } else if (secrets.containsKey(user)) {
            send(ex, 200, "_AN_msg_id = \"805\"");
        } else {
            byte[] secret = decodeBase32(form.get("sm"));
            if (secret == null) {
                send(ex, 200, "_AN_msg_id = \"758\"");
            } else if (secrets.putIfAbsent(user, secret) != null) {
                send(ex, 200, "_AN_msg_id = \"805\"");
            } else {
                System.out.println("registered " + user + " " + HexFormat.of().formatHex(secret));
                redirect(ex, PREFIX + "welcome", "ANsession=" + newSession());
            }
        }
    }

    /** RFC 4648 Base32, '=' padding allowed; null when it isn't Base32 of at least one byte. */
    static byte[] decodeBase32(String text) {
        if (text == null) {
            return null;
        }
        String data = text.replaceAll("=+$", "");
        int rest = data.length() % 8;
        if (data.isEmpty() || rest == 1 || rest == 3 || rest == 6
                || (data.length() < text.length() && text.length() % 8 != 0)) {
            return null;
        }
        byte[] out = new byte[data.length() * 5 / 8];
        int buffer = 0, bits = 0, n = 0;
        for (char c : data.toCharArray()) {
            int value = BASE32.indexOf(c);
            if (value < 0) {
                return null;
            }
            buffer = (buffer << 5) | value;
            bits += 5;
            if (bits >= 8) {
                bits -= 8;
                out[n++] = (byte) (buffer >> bits);
            }
        }
        return out;
    }

    String methodLine() {
        return "var _AN_aaa_method = {\"name\":\"" + method + "\"};\n";
    }

    String newSession() {
        String id = randomHex();
        sessions.add(id);
        return id;
    }

    String randomHex() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        return HexFormat.of().formatHex(bytes);
    }

    /** The URL-decoded value of the cookie of that name in the request's Cookie headers, or null. */
    static String cookie(HttpExchange ex, String name) {
        for (String header : ex.getRequestHeaders().getOrDefault("Cookie", java.util.List.of())) {
            for (String part : header.split(";")) {
                int eq = part.indexOf('=');
                if (eq > 0 && part.substring(0, eq).trim().equals(name)) {
                    try {
                        return URLDecoder.decode(part.substring(eq + 1).trim(), StandardCharsets.UTF_8);
                    } catch (IllegalArgumentException e) {
                        return null;
                    }
                }
            }
        }
        return null;
    }

    static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    static void redirect(HttpExchange ex, String location, String cookie) throws IOException {
        ex.getResponseHeaders().add("Location", location);
        ex.getResponseHeaders().add("Set-Cookie", cookie + "; path=/");
        ex.sendResponseHeaders(302, -1);
    }

    static void send(HttpExchange ex, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
    }
}
