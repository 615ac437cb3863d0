// Stand-in for the LED program server (a device-controlling server that can't be had here).
// Serves create / update / publish on 127.0.0.1 with an ephemeral port: it keeps the programs it is
// sent under new ids, applies updates to them and records publish assignments, answering
// {"rc":0,"ret":{"id":N}} or {"rc":1,"err":...}.
package com.valdanix.tool.stub.led;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LedProgramServerStub implements AutoCloseable {
    private static final Pattern PROGRAM_ID = Pattern.compile("programId=(\\d+)");

    private final HttpServer server;
    private final Map<Integer, JSONObject> programs = new ConcurrentHashMap<>();
    private final Map<Integer, JSONObject> assignments = new ConcurrentHashMap<>();
    private final AtomicInteger ids = new AtomicInteger();

    public LedProgramServerStub() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Address of one of the paths /create, /update, /publish. */
    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** The program as kept: its fields, and "items" holding each items entry it was sent. */
    public JSONObject program(int id) {
        return programs.get(id);
    }

    public int programCount() {
        return programs.size();
    }

    /** The last publish body received for the program. */
    public JSONObject assignment(int id) {
        return assignments.get(id);
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        JSONObject body = JSON.parseObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String query = exchange.getRequestURI().getQuery();
        Matcher m = PROGRAM_ID.matcher(query == null ? "" : query);
        Integer id = m.find() ? Integer.valueOf(m.group(1)) : null;
        JSONObject answer;
        if (path.endsWith("/create")) {
            id = ids.incrementAndGet();
            programs.put(id, apply(new JSONObject(), body));
            answer = ok(id);
        } else if (id == null || !programs.containsKey(id)) {
            answer = error("unknown program id " + id);
        } else if (path.endsWith("/update")) {
            apply(programs.get(id), body);
            answer = ok(id);
        } else if (path.endsWith("/publish") && "assign_program_to_terminal_group".equals(body.getString("what"))) {
            assignments.put(id, body);
            answer = ok(id);
        } else {
            answer = error("unknown request " + path);
        }
        byte[] out = answer.toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(200, out.length);
        exchange.getResponseBody().write(out);
        exchange.close();
    }

    /** Sets the body's fields on the program; its items entry is added to the program's items. */
    private static JSONObject apply(JSONObject program, JSONObject body) {
        Object item = body.remove("itemsParams");
        program.putAll(body);
        if (item != null) {
            JSONArray items = program.getJSONArray("items");
            if (items == null) {
                program.put("items", items = new JSONArray());
            }
            items.add(item);
        }
        return program;
    }

    private static JSONObject ok(Integer id) {
        JSONObject ret = new JSONObject();
        ret.put("id", id);
        JSONObject answer = new JSONObject();
        answer.put("rc", 0);
        answer.put("ret", ret);
        return answer;
    }

    private static JSONObject error(String err) {
        JSONObject answer = new JSONObject();
        answer.put("rc", 1);
        answer.put("err", err);
        return answer;
    }
}
