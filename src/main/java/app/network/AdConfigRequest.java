/*
 * Posts device and placement parameters to the ad config endpoint through OkGo and hands the
 * ADConfigBean parsed from the reply to the caller's GsonCallback.
 */
package app.network;

import com.syrerix.videobilibiliplayer.model.ADConfigBean;

public class AdConfigRequest {
    public static void requestAdConfig(String deviceId, String action, String position, String channel, String appname, GsonCallback<ADConfigBean> callback) {
        com.lzy.okgo.request.base.Request postRequest = new com.lzy.okgo.request.PostRequest<>("https://api.service.example/v2/config");

        postRequest.params("device_id", deviceId);
        postRequest.params("action", action);
        postRequest.params("position", position);
        postRequest.params("channel", channel);
        postRequest.params("appname", appname);

        // OkGo's execute(callback) runs the request asynchronously, so this method returns at once
        // and the result arrives only through the callback.
        postRequest.execute(callback);
    }

}
