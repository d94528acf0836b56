// Stand-in for the app's backend (see StubServer): the child-safety (平安通) location service.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * LocationSender.sendLocation, AreaRequestService.request / requestTracks / submit / requestAreas. Seed:
 * data/lbs.json. Every call carries the common params (signed as in ContactsHandlers) and may only touch the signed
 * user's own cards. Errors are answered {"error_code":..,"error_msg":..}, the shape these calls use (the app's
 * ErrorBean).
 */
final class LbsHandlers {

    private LbsHandlers() {
    }

    static void register(Router router, Store store) {
        // mobile → the card is asked to report now (nothing to change here: its last location is answered) → {"code":"1"}
        router.route("/lbs/card/locate", p -> {
            String denied = check(store, p, store.lbsCardByMobile(p.get("mobile")));
            return denied != null ? denied : "{\"code\":\"1\"}";
        });
        // cardId → LocInfoBean {"cardId","lat","lon","dataType","time"}
        router.route("/lbs/card/location", p -> {
            JsonObject card = store.lbsCard(p.get("cardId"));
            String denied = check(store, p, card);
            if (denied != null) {
                return denied;
            }
            synchronized (store) {
                if (!card.has("location")) {
                    return Router.errorCode(4002, "该卡还没有上报位置");
                }
                JsonObject answer = card.getAsJsonObject("location").deepCopy();
                answer.addProperty("cardId", card.get("cardId").getAsString());
                return answer.toString();
            }
        });
        // cardId, date (yyyy-MM-dd) → TracksBean {"list":[LocInfoBean..]} (empty on a day without points)
        router.route("/lbs/card/tracks", p -> {
            JsonObject card = store.lbsCard(p.get("cardId"));
            String denied = check(store, p, card);
            if (denied != null) {
                return denied;
            }
            synchronized (store) {
                JsonElement day = card.getAsJsonObject("tracks").get(p.getOrDefault("date", ""));
                JsonObject answer = new JsonObject();
                answer.add("list", day == null ? new JsonArray() : day.deepCopy());
                return answer.toString();
            }
        });
        // cardId, postionName, postionDesc, lat, lon (degrees), radius (metres) → the area is kept → {"areaId"}
        router.route("/lbs/area/add", p -> {
            JsonObject card = store.lbsCard(p.get("cardId"));
            String denied = check(store, p, card);
            if (denied != null) {
                return denied;
            }
            String name = p.getOrDefault("postionName", "").trim();
            if (name.isEmpty()) {
                return Router.errorCode(4003, "请输入区域名称");
            }
            JsonObject area = new JsonObject();
            try {
                area.addProperty("name", name);
                area.addProperty("desc", p.getOrDefault("postionDesc", ""));
                area.addProperty("lat", Double.parseDouble(p.get("lat")));
                area.addProperty("lon", Double.parseDouble(p.get("lon")));
                area.addProperty("radius", Integer.parseInt(p.get("radius")));
            } catch (RuntimeException e) {
                return Router.errorCode(4004, "区域的位置或半径不对");
            }
            synchronized (store) {
                JsonArray areas = card.getAsJsonArray("areas");
                area.addProperty("areaId", card.get("cardId").getAsString() + "-" + (areas.size() + 1));
                areas.add(area);
            }
            JsonObject answer = new JsonObject();
            answer.add("areaId", area.get("areaId"));
            return answer.toString();
        });
        // cardId → the card's safe areas as kept: [{"areaId","name","desc","lat","lon","radius"}..]
        router.route("/lbs/area/list", p -> {
            JsonObject card = store.lbsCard(p.get("cardId"));
            String denied = check(store, p, card);
            if (denied != null) {
                return denied;
            }
            synchronized (store) {
                return card.getAsJsonArray("areas").toString();
            }
        });
    }

    /** null when the signed user owns the card; else the error answer. */
    private static String check(Store store, Map<String, String> p, JsonObject card) {
        Account user = ContactsHandlers.signedUser(store, p);
        if (user == null) {
            return Router.errorCode(1002, "身份验证失败，请重新登录");
        }
        if (card == null || !user.registerName.equals(card.get("owner").getAsString())) {
            return Router.errorCode(4001, "没有这张卡");
        }
        return null;
    }
}
