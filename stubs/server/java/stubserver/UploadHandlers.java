// Stand-in for the app's backend (see StubServer): the upload service (multipart files) and the files it serves.
package stubserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpHandler;

import java.io.OutputStream;

/** MultipartUploader (field "filename"): /upload/file (web and record popups), /upload/voice (HWApi.uploadVoice). */
final class UploadHandlers {

    private UploadHandlers() {
    }

    static void register(Router router, Store store) {
        // filename (file part) → UploadResultParser's {"issuc":1,"filename":<URL of the stored file>,"msg"}
        router.route("/upload/file", p -> {
            JsonObject answer = new JsonObject();
            String stored = p.get("filename");
            answer.addProperty("issuc", store.file(stored) == null ? 0 : 1);
            answer.addProperty("filename", store.file(stored) == null ? "" : store.baseUrl() + "/files/" + stored);
            answer.addProperty("msg", store.file(stored) == null ? "没有上传的文件" : "ok");
            return answer.toString();
        });
        // user_name, filename (file part) → the stored file's path relative to the upload service, as text
        router.route("/upload/voice", p -> {
            if (store.file(p.get("filename")) == null || store.account(p.get("user_name")) == null) {
                throw new Router.HttpError(400, Router.error(400, "没有上传的文件"));
            }
            return "/files/" + p.get("filename");
        });
    }

    /** GET /files/<stored name>, and /cache/<stored name>: the file's bytes (uploads and data/files), 404 when none. */
    static HttpHandler files(Store store) {
        return exchange -> {
            byte[] bytes = store.file(exchange.getRequestURI().getPath()
                    .substring(exchange.getHttpContext().getPath().length()));
            exchange.sendResponseHeaders(bytes == null ? 404 : 200, bytes == null ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                if (bytes != null) {
                    out.write(bytes);
                }
            }
        };
    }
}
