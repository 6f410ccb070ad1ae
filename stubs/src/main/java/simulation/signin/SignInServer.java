/*
 * STAND-IN for the sign-in service (the dealer and non-dealer login pages the program's login
 * popup reaches through the ADFS_FDSP_LOCATION, ADFS_AUTH_URL and FORD_FDSP_LOCATION settings).
 * The real service can't be had, so this plain local HTTP server answers in its place: any GET
 * answers 200 (the popup's reachability check); a form POST (user, password) to a path ending in
 * /DealerLogin or /NonDealerLogin signs the account in when the accounts file written by a tester
 * (see stubs/server-data/signin-accounts.properties: <user>.password, <user>.subscriptionExpiry,
 * <user>.offlineExpiry as yyyy-MM-dd, <user>.tokenHours) holds it with that password, and answers the line the login program prints:
 * "ADFS-Token=<token>; username=<user>" (dealers) or "Session-Cookie=<token>; username=<user>"
 * (non-dealers). The token is a JSON web token whose claims carry the user, its expiry
 * (tokenHours, default 10) and the account's subscription dates; it is not signed. Anything else
 * is refused with 401. The program's own code checks and keeps the token.
 * Start: java simulation.signin.SignInServer <port> <accounts file> [<ProgramFiles folder>]; the
 * third argument also installs the login program there (see LoginProgram).
 */
package simulation.signin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * A local HTTP server signing in the accounts of its data file (plain JDK, so it runs from the
 * build's classes alone).
 */
public class SignInServer {

    private final Properties accounts = new Properties();

    private final HttpServer server;

    /** Serves the accounts file on the port of this machine; port 0 takes a free one. */
    public SignInServer(File accountsFile, int port) throws IOException {
        try (InputStream in = Files.newInputStream(accountsFile.toPath())) {
            accounts.load(in);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        SignInServer signIn = new SignInServer(new File(args[1]), Integer.parseInt(args[0]));
        signIn.start();
        System.out.println("Sign-in stand-in at " + signIn.getLocation());
        if (args.length > 2) {
            LoginProgram.install(new File(args[2]).getAbsolutePath());
            System.out.println("Login program installed: start the program with ProgramFiles="
                    + new File(args[2]).getAbsolutePath());
        }
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The address of this server, e.g. for ADFS_FDSP_LOCATION with "/fdsp" added. */
    public String getLocation() {
        return "http://localhost:" + server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int status = 200;
        String answer = "{}";
        if ("POST".equals(exchange.getRequestMethod())) {
            boolean dealer = path.endsWith("/DealerLogin");
            Map<String, String> form;
            try (InputStream in = exchange.getRequestBody()) {
                form = parseForm(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
            String user = form.getOrDefault("user", "");
            String password = accounts.getProperty(user + ".password");
            if ((dealer || path.endsWith("/NonDealerLogin")) && password != null && password.equals(form.get("password"))) {
                answer = (dealer ? "ADFS-Token=" : "Session-Cookie=") + token(user) + "; username=" + user;
            } else {
                status = 401;
                answer = "sign-in refused";
            }
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String token(String user) throws IOException {
        long now = System.currentTimeMillis() / 1000L;
        String claims = "{\"sub\":\"" + user + "\",\"iat\":" + now + ",\"exp\":"
                + (now + Long.parseLong(accounts.getProperty(user + ".tokenHours", "10")) * 3600L)
                + ",\"subscriptionExpiry\":" + epochSeconds(accounts.getProperty(user + ".subscriptionExpiry", ""))
                + ",\"offlineExpiry\":" + epochSeconds(accounts.getProperty(user + ".offlineExpiry", "")) + "}";
        Base64.Encoder encoder = Base64.getUrlEncoder().withoutPadding();
        String content = encoder.encodeToString("{\"alg\":\"none\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8))
                + "." + encoder.encodeToString(claims.getBytes(StandardCharsets.UTF_8));
        try {
            return content + "." + encoder.encodeToString(
                    MessageDigest.getInstance("SHA-256").digest(content.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    private static long epochSeconds(String date) {
        return date.isEmpty() ? 0 : LocalDate.parse(date).atStartOfDay().toEpochSecond(ZoneOffset.UTC);
    }

    private static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String field : body.split("&")) {
            int equals = field.indexOf('=');
            if (equals > 0) {
                form.put(URLDecoder.decode(field.substring(0, equals), "UTF-8"),
                        URLDecoder.decode(field.substring(equals + 1), "UTF-8"));
            }
        }
        return form;
    }
}
