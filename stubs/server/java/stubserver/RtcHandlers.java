// Stand-in for the app's backend (see StubServer): video calls. HTTP: the RTC credentials, a school's call-time limit and
// the call history; the signalling websocket is RtcSignalling.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.List;

/** RTCApi.getRTCSDKAndSign / getVideoDuration and CallListApi.getCallList; starts the signalling websocket. */
final class RtcHandlers {
    /** Calls answered per page of the call history. */
    static final int PAGE = 10;

    private RtcHandlers() {
    }

    /** Registers the HTTP calls and starts the signalling websocket on the port (0: a free one). */
    static RtcSignalling register(Router router, Store store, int signallingPort) throws IOException {
        // school_id, login_name → {code, msg, data:{sig, sdkappid, secretkey}}
        router.route("/rtc/sign", p -> {
            String login = p.get("login_name");
            if (login == null || login.isEmpty()) {
                return answer(1, "账号为空", null).toString();
            }
            JsonObject data = new JsonObject();
            data.addProperty("sig", Store.md5(store.rtcAppId() + ":" + login + ":" + store.rtcSecretKey()));
            data.addProperty("sdkappid", store.rtcAppId());
            data.addProperty("secretkey", store.rtcSecretKey());
            JsonObject answer = answer(0, "", null);
            answer.add("data", data);
            return answer.toString();
        });
        // school_id → {code, msg, data:"<minutes>"}
        router.route("/rtc/duration", p ->
                answer(0, "", String.valueOf(store.callMinutes(p.get("school_id")))).toString());
        // login_name, offset → {code, total, msg, data:[{name, calling_number, day, if_accept, calling_int, calling_at}]}
        router.route("/rtc/callList", p -> {
            List<JsonObject> calls = store.calls(p.get("login_name"));
            int offset = 0;
            try {
                offset = Math.max(0, Integer.parseInt(p.getOrDefault("offset", "0")));
            } catch (NumberFormatException e) {
                return answer(1, "offset 不对", null).toString();
            }
            JsonArray page = new JsonArray();
            for (int i = offset; i < Math.min(calls.size(), offset + PAGE); i++) {
                JsonObject call = calls.get(i);
                call.remove("called");
                page.add(call);
            }
            JsonObject answer = answer(0, "", null);
            answer.addProperty("total", calls.size());
            answer.add("data", page);
            return answer.toString();
        });
        return RtcSignalling.start(signallingPort, store);
    }

    private static JsonObject answer(int code, String msg, String data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("msg", msg);
        if (data != null) {
            answer.addProperty("data", data);
        }
        return answer;
    }
}
