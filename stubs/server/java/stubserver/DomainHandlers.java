// Stand-in for the app's backend (see StubServer): the domain service (an area's service addresses).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/** RequestApi.getDomain / getDomainList. Every URL in a Domain is this server's base URL. */
final class DomainHandlers {

    private DomainHandlers() {
    }

    static void register(Router router, Store store) {
        // area_id → Domain {areaCode, areaName, api_url, sso_url, tms_url, ...}
        router.route("/domain/get", p -> {
            JsonObject domain = store.area(p.get("area_id"));
            return domain == null ? Router.error(2001, "区域不存在") : domain.toString();
        });
        // → [Domain, ...]
        router.route("/domain/list", p -> {
            JsonArray list = new JsonArray();
            for (JsonObject domain : store.areas()) {
                list.add(domain);
            }
            return list.toString();
        });
    }
}
