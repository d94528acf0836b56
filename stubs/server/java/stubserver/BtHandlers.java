// Stand-in for the app's backend (see StubServer): the temperature server of the Bluetooth thermometer (the
// upload_server the thermometer screen is handed).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * TemDataUploader.upload: a batch of readings, kept in the Store. The batch is all or nothing: one bad record
 * rejects it.
 */
final class BtHandlers {

    private BtHandlers() {
    }

    static void register(Router router, Store store) {
        // data = [{"username","temperature","measureTime","createUser","usertype"}..] → {"count": readings kept}
        router.route("/bt/temperature/upload", p -> {
            JsonArray records;
            try {
                records = JsonParser.parseString(p.getOrDefault("data", "")).getAsJsonArray();
                for (JsonElement e : records) {
                    JsonObject r = e.getAsJsonObject();
                    Double.parseDouble(r.get("temperature").getAsString());
                    if (!r.has("username") || r.get("measureTime").getAsLong() <= 0) {
                        throw new IllegalArgumentException();
                    }
                }
            } catch (RuntimeException e) {
                return Router.error(4001, "体温数据不对");
            }
            for (JsonElement e : records) {
                store.addTemperature(e.getAsJsonObject());
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("count", records.size());
            return answer.toString();
        });
    }
}
