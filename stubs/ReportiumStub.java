/*
 * Routes requests by path prefix to three handlers. The SSO handler stores each issued token with
 * the tenant from the path. The reporting handler accepts only a Bearer token whose tenant equals
 * the TENANTID header, so sign-in must come first. Every reply is also printed to standard output.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in, on one loopback port, for the three servers the library talks to: the SSO server (a
 * plain sign-in stand-in that accepts one API key), the reporting server (a small working
 * replacement that keeps executions, steps and results in memory) and the remote end of a WebDriver
 * session (a plain stand-in for the device cloud that records each command). It prints each call.
 * Run: java stubs/ReportiumStub.java PORT API_KEY
 */
public class ReportiumStub {

    private static final String TESTS = "/test-execution-management-webapp/rest/v1/test-execution-management/";
    private static final Pattern TOKEN_PATH = Pattern.compile("/auth/realms/([^/]+)/protocol/openid-connect/token");

    /** Issued access token to its tenant. */
    public final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** Test id to the JSON bodies the client sent. */
    public final Map<String, String> executions = new ConcurrentHashMap<>();
    public final Map<String, List<String>> steps = new ConcurrentHashMap<>();
    public final Map<String, String> results = new ConcurrentHashMap<>();
    /** Each WebDriver command as its JSON body, script and args. */
    public final List<String> commands = new CopyOnWriteArrayList<>();
    private final Set<String> sessions = ConcurrentHashMap.newKeySet();
    private final String apiKey;
    private final HttpServer server;
    private int nextId = 1;

    public ReportiumStub(int port, String apiKey) throws IOException {
        this.apiKey = apiKey;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/auth/realms/", this::sso);
        server.createContext(TESTS, this::reporting);
        server.createContext("/session", this::webDriver);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        System.out.println("Listening on " + new ReportiumStub(Integer.parseInt(args[0]), args[1]).url());
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void sso(HttpExchange exchange) throws IOException {
        String body = body(exchange);
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            String[] nameValue = pair.split("=", 2);
            form.put(nameValue[0], URLDecoder.decode(nameValue[nameValue.length - 1], StandardCharsets.UTF_8));
        }
        Matcher path = TOKEN_PATH.matcher(exchange.getRequestURI().getPath());
        if (!path.matches()) {
            reply(exchange, body, 404, "{}");
        } else if ("refresh_token".equals(form.get("grant_type")) && "reportium".equals(form.get("client_id"))
                && apiKey.equals(form.get("refresh_token"))) {
            String token = UUID.randomUUID().toString();
            tokens.put(token, path.group(1));
            // The token response holds only access_token, while an OAuth 2.0 token endpoint also
            // returns token_type.
            reply(exchange, body, 200, "{\"access_token\":\"" + token + "\"}");
        } else {
            reply(exchange, body, 401, "{\"error_description\":\"Invalid API key\"}");
        }
    }

    private void reporting(HttpExchange exchange) throws IOException {
        String body = body(exchange);
        String method = exchange.getRequestMethod();
        String authorization = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
        String tenant = tokens.get(authorization.replaceFirst("^Bearer ", ""));
        String rest = exchange.getRequestURI().getPath().substring(TESTS.length());
        String id = rest.replaceFirst("/steps/$", "");
        boolean step = !id.equals(rest);
        if (tenant == null || !tenant.equals(exchange.getRequestHeaders().getFirst("TENANTID"))) {
            reply(exchange, body, 401, "{}");
        } else if (method.equals("POST") && rest.isEmpty()) {
            id = String.valueOf(nextId++);
            executions.put(id, body);
            steps.put(id, new CopyOnWriteArrayList<>());
            reply(exchange, body, 200, "{\"id\":" + id + "}");
        } else if (!executions.containsKey(id)) {
            reply(exchange, body, 404, "{}");
        } else if (method.equals("POST") && step) {
            steps.get(id).add(body);
            reply(exchange, body, 200, "{}");
        } else if (method.equals("PUT") && !step) {
            results.put(id, body);
            reply(exchange, body, 200, "{}");
        } else {
            reply(exchange, body, 404, "{}");
        }
    }

    private void webDriver(HttpExchange exchange) throws IOException {
        String body = body(exchange);
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        String[] parts = path.split("/");
        if (method.equals("POST") && parts.length == 2) {
            String session = UUID.randomUUID().toString();
            sessions.add(session);
            // A WebDriver server starts a browser to match the requested capabilities; this stub
            // ignores them and answers with empty capabilities.
            reply(exchange, body, 200, "{\"value\":{\"sessionId\":\"" + session + "\",\"capabilities\":{}}}");
        } else if (parts.length < 3 || !sessions.contains(parts[2])) {
            reply(exchange, body, 404, "{\"value\":{\"error\":\"invalid session id\",\"message\":\"" + path + "\"}}");
        } else if (method.equals("DELETE") && parts.length == 3) {
            sessions.remove(parts[2]);
            reply(exchange, body, 200, "{\"value\":null}");
        } else if (method.equals("POST") && path.endsWith("/execute/sync")) {
            commands.add(body);
            boolean reportUrl = body.contains("\"reportium:getReportUrl\"");
            // A WebDriver server runs the script in the browser and returns its result. This stub
            // never runs it: it answers null, or for reportium:getReportUrl, a URL built from its
            // own address and the session id.
            reply(exchange, body, 200, "{\"value\":" + (reportUrl ? "\"" + url() + "/report/" + parts[2] + "\"" : "null") + "}");
        } else {
            reply(exchange, body, 404, "{\"value\":{\"error\":\"unknown command\",\"message\":\"" + path + "\"}}");
        }
    }

    private static String body(HttpExchange exchange) throws IOException {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static void reply(HttpExchange exchange, String requestBody, int status, String response) throws IOException {
        System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + requestBody
                + " -> " + status + " " + response);
        byte[] bytes = response.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
