/*
 * Routes requests on the JDK HTTP server: a Router strips its prefix and any trailing slash from
 * the path, tries each Route's regex in the order added, fills the {name} parameters URL-decoded
 * and calls the first handler whose method also matches. A path that matches only under another
 * method gives 405 and an unmatched path gives 404. A NumberFormatException thrown while handling
 * gives 400 and any other exception gives 500, each with a JSON errors body.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Small helpers over the JDK HTTP server: a router with {name} path parameters, request parsing
 * (query, form and JSON bodies) and JSON answers.
 */
final class Http {

    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private Http() {
    }

    /** One incoming request, parsed. */
    static final class Request {
        final String method;
        final String path;
        final Map<String, String> query;
        final Map<String, String> params = new HashMap<>();
        final String body;
        final String contentType;
        private final HttpExchange exchange;

        Request(HttpExchange exchange) throws IOException {
            this.exchange = exchange;
            this.method = exchange.getRequestMethod().toUpperCase();
            this.path = exchange.getRequestURI().getPath();
            this.query = parseUrlEncoded(exchange.getRequestURI().getRawQuery());
            try (InputStream in = exchange.getRequestBody()) {
                this.body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            this.contentType = type == null ? "" : type.toLowerCase();
        }

        String header(String name) {
            String value = exchange.getRequestHeaders().getFirst(name);
            return value == null || value.isEmpty() ? null : value;
        }

        String param(String name) {
            return params.get(name);
        }

        int intParam(String name) {
            return Integer.parseInt(params.get(name));
        }

        /** Form fields, or the top-level members of a JSON object body, as strings. */
        Map<String, String> fields() {
            if (contentType.contains("x-www-form-urlencoded")) {
                return parseUrlEncoded(body);
            }
            Map<String, String> fields = new HashMap<>();
            JsonElement json = json();
            if (json != null && json.isJsonObject()) {
                for (Map.Entry<String, JsonElement> e : json.getAsJsonObject().entrySet()) {
                    fields.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
                }
            }
            return fields;
        }

        JsonElement json() {
            if (body == null || body.isBlank()) {
                return null;
            }
            return JsonParser.parseString(body);
        }

        JsonObject jsonObject() {
            JsonElement json = json();
            return json != null && json.isJsonObject() ? json.getAsJsonObject() : new JsonObject();
        }
    }

    /** An answer with a status, a content type and a body. */
    static final class Response {
        final int status;
        final String contentType;
        final byte[] body;

        Response(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        static Response json(Object value) {
            return json(200, value);
        }

        static Response json(int status, Object value) {
            String text = value instanceof JsonElement ? GSON.toJson((JsonElement) value) : GSON.toJson(value);
            return new Response(status, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        static Response text(int status, String contentType, String text) {
            return new Response(status, contentType, text.getBytes(StandardCharsets.UTF_8));
        }
    }

    interface Handler {
        Response handle(Request request) throws Exception;
    }

    /** Maps "METHOD /path/{param}" to handlers; paths are matched below a fixed prefix. */
    static final class Router implements HttpHandler {
        private final String prefix;
        private final List<Route> routes = new ArrayList<>();

        Router(String prefix) {
            this.prefix = prefix;
        }

        Router add(String method, String pattern, Handler handler) {
            routes.add(new Route(method, pattern, handler));
            return this;
        }

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            Response response;
            try {
                Request request = new Request(exchange);
                String path = request.path;
                if (path.startsWith(prefix)) {
                    path = path.substring(prefix.length());
                }
                if (!path.startsWith("/")) {
                    path = "/" + path;
                }
                if (path.length() > 1 && path.endsWith("/")) {
                    path = path.substring(0, path.length() - 1);
                }
                response = null;
                boolean pathKnown = false;
                for (Route route : routes) {
                    Matcher m = route.regex.matcher(path);
                    if (!m.matches()) {
                        continue;
                    }
                    pathKnown = true;
                    if (!route.method.equals(request.method)) {
                        continue;
                    }
                    for (int i = 0; i < route.names.size(); i++) {
                        request.params.put(route.names.get(i), URLDecoder.decode(m.group(i + 1), StandardCharsets.UTF_8));
                    }
                    response = route.handler.handle(request);
                    break;
                }
                if (response == null) {
                    response = pathKnown ? Response.json(405, error(405, "Method not allowed"))
                            : Response.json(404, error(404, "No such endpoint: " + request.method + " " + request.path));
                }
            } catch (NumberFormatException e) {
                response = Response.json(400, error(400, "Bad number: " + e.getMessage()));
            } catch (Exception e) {
                e.printStackTrace();
                response = Response.json(500, error(500, String.valueOf(e)));
            }
            send(exchange, response);
        }
    }

    static void send(HttpExchange exchange, Response response) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", response.contentType);
        exchange.sendResponseHeaders(response.status, response.body.length == 0 ? -1 : response.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(response.body);
        }
    }

    private static final class Route {
        final String method;
        final Pattern regex;
        final List<String> names = new ArrayList<>();
        final Handler handler;

        Route(String method, String pattern, Handler handler) {
            this.method = method;
            this.handler = handler;
            StringBuilder regex = new StringBuilder();
            Matcher m = Pattern.compile("\\{([a-zA-Z]+)}").matcher(pattern);
            int last = 0;
            while (m.find()) {
                regex.append(Pattern.quote(pattern.substring(last, m.start())));
                regex.append("([^/]+)");
                names.add(m.group(1));
                last = m.end();
            }
            regex.append(Pattern.quote(pattern.substring(last)));
            this.regex = Pattern.compile(regex.toString());
        }
    }

    /** A body holding one error, in the DTO shape: {"errors":[{"code":..,"message":..}]}. */
    static JsonObject error(int code, String message) {
        JsonObject dto = new JsonObject();
        dto.add("errors", errors(code, message));
        return dto;
    }

    static com.google.gson.JsonArray errors(int code, String message) {
        com.google.gson.JsonArray errors = new com.google.gson.JsonArray();
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("message", message);
        errors.add(error);
        return errors;
    }

    static Map<String, String> parseUrlEncoded(String text) {
        Map<String, String> map = new HashMap<>();
        if (text == null || text.isEmpty()) {
            return map;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }
}
