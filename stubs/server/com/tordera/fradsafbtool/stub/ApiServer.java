// Stand-in for the social network's friends and messages API, which can't be reached here: a small
// HTTP server on this machine. GET serves stubs/friends.json in pages of three, each with a paging
// object whose next link leads on (none on the last page). POST prints the message, keeps it in
// received and answers "1"; for a friend it does not know it answers "1998".
package com.tordera.fradsafbtool.stub;

import com.sun.net.httpserver.HttpServer;

import java.net.*;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.*;

public class ApiServer {

    public final List<String> received = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    public ApiServer(int port) throws Exception {
        JSONArray friends = new JSONArray(new String(Files.readAllBytes(Paths.get("stubs/friends.json")), "UTF-8"));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            String query = exchange.getRequestURI().getQuery(), answer = "";
            try {
                if (exchange.getRequestMethod().equals("GET")) {
                    int from = query == null ? 0 : Integer.parseInt(query.substring(6));
                    JSONArray page = new JSONArray();
                    for (int i = from; i < Math.min(from + 3, friends.length()); i++) page.put(friends.get(i));
                    JSONObject paging = new JSONObject();
                    if (from + 3 < friends.length()) paging.put("next", url() + "/friends?after=" + (from + 3));
                    answer = new JSONObject().put("data", page).put("paging", paging).toString();
                } else {
                    Map<String, String> form = new HashMap<>();
                    for (String pair : new String(exchange.getRequestBody().readAllBytes(), "UTF-8").split("&")) {
                        form.put(pair.split("=")[0], URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), "UTF-8"));
                    }
                    String id = form.get("id"), text = new String(Base64.getDecoder().decode(form.get("sentence")), "UTF-8");
                    answer = friends.toString().contains("\"id\":\"" + id + "\"") ? "1" : "1998";
                    System.out.println("API stand-in: message " + form.get("num") + " to " + id + ": " + text + " (answer " + answer + ")");
                    if (answer.equals("1")) received.add(id + ": " + text);
                }
            } catch (Exception e) {
                answer = "";
            }
            byte[] body = answer.getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    public String url() {
        return "http://localhost:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }
}
