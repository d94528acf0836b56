// Stand-in for the app's backend (see StubServer): the route table and the JSON answer shapes.
package stubserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Exact path → handler. Params come from the query string and the form body (UTF-8); answers are JSON. A multipart
 * body gives its text fields as params, and each file part is kept in the Store: its param is the stored name.
 */
public final class Router implements HttpHandler {

    /** A call: its params in, its JSON answer (HTTP 200) out; other statuses by throwing HttpError. */
    public interface Handler {
        String handle(Map<String, String> params) throws HttpError;
    }

    /** An answer that ends the call from anywhere in its handler, with its HTTP status (200 for a business error). */
    public static final class HttpError extends Exception {
        private static final long serialVersionUID = 1L;
        final int status;
        final String body;

        public HttpError(int status, String body) {
            super(status + " " + body);
            this.status = status;
            this.body = body;
        }
    }

    private final Map<String, Handler> routes = new ConcurrentHashMap<>();
    private final boolean verbose;
    private final Store store;

    Router(boolean verbose, Store store) {
        this.verbose = verbose;
        this.store = store;
    }

    public void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    /**
     * A business error, answered with HTTP 200 as the app expects: {"error":{"code":"..","message":".."}}. The app's
     * JsonParser turns it into a DataParseError whose message is this text; ErrorMessageParser shows "message".
     */
    public static String error(int code, String message) {
        return error(code, message, null);
    }

    /** The same with "extra": a JSON object as a string (sign-in reads authFlg, authInfo, tmpToken, phonePayUrl). */
    public static String error(int code, String message, JsonObject extra) {
        JsonObject error = new JsonObject();
        error.addProperty("code", String.valueOf(code));
        error.addProperty("message", message);
        if (extra != null) {
            error.addProperty("extra", extra.toString());
        }
        JsonObject answer = new JsonObject();
        answer.add("error", error);
        return answer.toString();
    }

    /** The CodeMessage answer: {"code":"..","message":".."}, code "1" for success. */
    public static String codeMessage(String code, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("message", message);
        return answer.toString();
    }

    /** The other business error shape: {"error_code":n,"error_msg":".."} (the card platform, maps). */
    public static String errorCode(int code, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("error_code", code);
        answer.addProperty("error_msg", message);
        return answer.toString();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = new LinkedHashMap<>();
        int status = 200;
        String body;
        try {
            parseForm(exchange.getRequestURI().getRawQuery(), params);
            byte[] bodyBytes = exchange.getRequestBody().readAllBytes();
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data") && type.contains("boundary=")) {
                parseMultipart(bodyBytes, type.substring(type.indexOf("boundary=") + 9), params);
            } else {
                parseForm(new String(bodyBytes, StandardCharsets.UTF_8), params);
            }
            Handler handler = routes.get(path);
            if (handler == null) {
                throw new HttpError(404, error(404, "no such call: " + path));
            }
            body = handler.handle(params);
        } catch (HttpError e) {
            status = e.status;
            body = e.body;
        } catch (RuntimeException e) {
            status = 500;
            body = error(500, String.valueOf(e));
        }
        if (verbose) {
            System.out.println(exchange.getRequestMethod() + " " + path + " " + params.keySet() + " -> " + status);
        }
        byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void parseForm(String form, Map<String, String> params) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    /** multipart/form-data: text parts → params; file parts → Store, the param being the stored name. */
    private void parseMultipart(byte[] body, String boundary, Map<String, String> params) {
        String text = new String(body, StandardCharsets.ISO_8859_1); // one char per byte
        for (String part : text.split("--" + Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String head = part.substring(0, split);
            String content = part.substring(split + 4, Math.max(split + 4, part.length() - 2)); // drop the closing CRLF
            Matcher name = Pattern.compile("[;\\s]name=\"([^\"]*)\"").matcher(head);
            if (!name.find()) {
                continue;
            }
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            params.put(name.group(1), file.find() ? store.putFile(file.group(1), bytes)
                    : new String(bytes, StandardCharsets.UTF_8));
        }
    }
}
