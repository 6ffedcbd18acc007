/*
 * Stand-in process for the platform's remote hosts, all on 127.0.0.1:18090 under one path prefix a
 * host (/iam, /ptm, /eoc, ...: the athena.env.*Uri settings). Each host is a RemoteHosts.Host with an
 * in-memory store seeded from stubs/data/<prefix>.json; it answers from the request and that store.
 * A host is added by writing its Host class and listing it in hosts().
 */
package com.drarenor.athena.stubs;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public final class RemoteHosts {

    public static final int PORT = Integer.getInteger("stubs.hostsPort", 18090);

    static final ObjectMapper JSON = new ObjectMapper();

    /** One remote host: its path prefix and how it answers a call under that prefix. */
    interface Host {
        String prefix();

        Reply handle(Call call) throws IOException;
    }

    /** A host that answers only a signed-in caller: the user and tenant its token header stands for in IAM; others get 401. */
    interface SignedInHost extends Host {
        Reply handle(Call call, ObjectNode caller) throws IOException;

        @Override
        default Reply handle(Call call) throws IOException {
            ObjectNode caller = IamStub.signedIn(call);
            return caller == null ? Reply.error(401, "invalid token") : handle(call, caller);
        }
    }

    /** A request: method, path below the host's prefix, headers and body. */
    record Call(String method, String path, HttpExchange exchange, String body) {
        String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        /** The decoded value of a query parameter, or null. */
        String param(String name) {
            String query = exchange.getRequestURI().getRawQuery();
            for (String pair : query == null ? new String[0] : query.split("&")) {
                String[] keyValue = pair.split("=", 2);
                if (name.equals(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8))) {
                    return keyValue.length < 2 ? "" : URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8);
                }
            }
            return null;
        }

        /** The JSON body of the request. */
        JsonNode json() throws IOException {
            return JSON.readTree(body.isEmpty() ? "{}" : body);
        }
    }

    /** An answer: HTTP status and a body written as JSON. */
    record Reply(int status, Object body) {
        static Reply ok(Object body) {
            return new Reply(200, body);
        }

        /** A 200 answer in the platform's envelope {"code":200,"data":...}; data may be null. */
        static Reply data(Object data) {
            ObjectNode envelope = JSON.createObjectNode().put("code", 200);
            envelope.set("data", JSON.valueToTree(data));
            return ok(envelope);
        }

        static Reply error(int status, String message) {
            return new Reply(status, Map.of("status", status, "message", message));
        }
    }

    private RemoteHosts() {
    }

    static List<Host> hosts() {
        return List.of(
                new IamStub(seed("iam")),
                new EocStub(seed("eoc")),
                new CacStub(seed("cac")),
                new AudcStub(seed("audc")),
                new AbtStub(),
                new ImStub(seed("im")),
                new EmcStub(seed("emc")),
                new DapStub(seed("dap")),
                new XiaohuiStub(seed("xiaohui")),
                new PtmStub(seed("ptm")),
                new ThemeMapStub(seed("thememap")),
                new AimStub(seed("aim")),
                new AtdmStub(seed("atdm")),
                new SmartDataStub(seed("smartdata")),
                new AglieStub(seed("aglie")),
                new BpmStub(seed("bpm")),
                new TaskEngineStub(seed("taskengine")),
                new AsaStub(seed("asa")));
    }

    static void start() {
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
            for (Host host : hosts()) {
                String prefix = "/" + host.prefix();
                server.createContext(prefix, exchange -> serve(host, prefix, exchange));
            }
            server.setExecutor(Executors.newCachedThreadPool(task -> {
                Thread thread = new Thread(task, "remote-hosts");
                thread.setDaemon(true);
                return thread;
            }));
            server.start();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void serve(Host host, String prefix, HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String path = exchange.getRequestURI().getPath().substring(prefix.length());
            reply = host.handle(new Call(exchange.getRequestMethod(), path, exchange, body));
        } catch (RuntimeException e) {
            reply = Reply.error(500, String.valueOf(e));
        }
        byte[] bytes = JSON.writeValueAsBytes(reply.body());
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(reply.status(), bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The seed data of a host: stubs/data/<name>.json below the project folder. */
    static JsonNode seed(String name) {
        Path file = Path.of(System.getProperty("user.dir"), "stubs", "data", name + ".json");
        try {
            return JSON.readTree(file.toFile());
        } catch (IOException e) {
            throw new UncheckedIOException("can't read seed " + file, e);
        }
    }
}
