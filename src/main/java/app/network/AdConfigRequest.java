package app.network;

import com.syrerix.videobilibiliplayer.model.ADConfigBean;

public class AdConfigRequest {
    /**
     * Sends the five values to the config endpoint, and the result arrives through callback as
     * ADConfigBean. Values are passed on unchecked.
     */
    public static void requestAdConfig(String deviceId, String action, String position, String channel, String appname, GsonCallback<ADConfigBean> callback) {
        i.h.a.j.b.b postRequest = new i.h.a.j.a<>("https://api.service.example/v2/config");

        postRequest.d("device_id", deviceId);
        postRequest.d("action", action);
        postRequest.d("position", position);
        postRequest.d("channel", channel);
        postRequest.d("appname", appname);

        postRequest.a(callback);
    }

}
