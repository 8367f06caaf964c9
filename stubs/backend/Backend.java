/*
 * Replaces the app's web backend, which can't be had: a small HTTP server on this machine that keeps
 * the users of users.tsv in memory and really reads and changes them. Start it from the project
 * folder with `java stubs/backend/Backend.java [port]` (8765 by default, as the app's strings say).
 * Each request is named by the last part of its path (consulta.php, update.php, ...); the app sends
 * its arguments as the form fields p1 ... pn.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Backend {

    /** The columns of users.tsv, in the order the app's consulta reply reads them, then the rest. */
    static final int ID = 0, USERNAME = 1, REFERIDO = 5, FECHA_INICIO = 7, ANDROID = 10, XAPO = 11,
            COINBASE = 12, CONFIRMADO = 13, ULTIMO_ACTIVO = 14, RETIROS = 15;

    static final Map<String, String[]> users = new LinkedHashMap<>();

    public static void main(String[] args) throws IOException {
        for (String line : Files.readAllLines(Paths.get("stubs/backend/users.tsv"))) {
            String[] user = line.split("\t", -1);
            if (!user[ID].equals("ID")) {
                users.put(user[USERNAME], user);
            }
        }
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", Backend::handle);
        server.start();
        System.out.println("Backend on http://localhost:" + port + "/ with " + users.size() + " users");
    }

    static synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1).replace(".php", "");
        String query = exchange.getRequestURI().getRawQuery();
        Map<String, String> p = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)
                + "&" + (query == null ? "" : query));
        String[] user = users.get(p.getOrDefault("p1", ""));
        String reply;
        int status = 200;
        switch (name) {
            case "consulta":
                reply = user == null ? "[]" : json(List.of(user).subList(0, COINBASE + 1));
                break;
            case "update":
                reply = update(user, p);
                break;
            case "consultarreferidos":
                reply = referidos(user, p.get("p1"), p.get("p2"));
                break;
            case "faq":
            case "privacy":
            case "terms":
                reply = "<html><body><h1>Satoshi Maker " + name + "</h1></body></html>";
                exchange.getResponseHeaders().add("Content-Type", "text/html; charset=utf-8");
                break;
            default:
                reply = "Not found";
                status = 404;
        }
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Mode 8 saves p4 as the Coinbase address, mode 7 saves p3 as the Xapo one; p7 is the device. */
    static String update(String[] user, Map<String, String> p) {
        if (user == null) {
            return "User not found";
        }
        String mode = p.getOrDefault("p11", ""), processor;
        if (mode.equals("8")) {
            user[COINBASE] = p.getOrDefault("p4", "");
            processor = "Coinbase";
        } else if (mode.equals("7")) {
            user[XAPO] = p.getOrDefault("p3", "");
            processor = "Xapo";
        } else {
            return "Nothing to update";
        }
        user[ANDROID] = p.getOrDefault("p7", "");
        return processor + " address saved";
    }

    /** Mode 1: the users that user referred; mode 2: the withdrawals of user. */
    static String referidos(String[] user, String username, String mode) {
        if ("2".equals(mode)) {
            return user == null ? "[]" : json(List.of(user[RETIROS]));
        }
        if (!"1".equals(mode)) {
            return "[]";
        }
        List<String> rows = new ArrayList<>();
        for (String[] referido : users.values()) {
            if (referido[REFERIDO].equals(username)) {
                rows.add("{\"Username\":" + quote(referido[USERNAME]) + ",\"Confirmado\":" + quote(referido[CONFIRMADO])
                        + ",\"Registro\":" + quote(referido[FECHA_INICIO]) + ",\"UltimoActivo\":"
                        + quote(referido[ULTIMO_ACTIVO]) + "}");
            }
        }
        return "[" + String.join(",", rows) + "]";
    }

    static Map<String, String> form(String encoded) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    static String json(List<String> values) {
        List<String> quoted = new ArrayList<>();
        for (String value : values) {
            quoted.add(quote(value));
        }
        return "[" + String.join(",", quoted) + "]";
    }

    static String quote(String value) {
        return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
