/*
 * Handles the reply to a registration request for SplashActivity. A body is read as an
 * UnEncodeModel envelope, its data decrypted with RSAUtils, rewrapped and parsed as a
 * RegisterModel, and that model's data is saved through AppPreferences. Network failure, a parse
 * or decrypt error and a non-zero code all reach the same check on the activity's attempt count,
 * while code 0 always ends in navigateToMain.
 */
package com.syrerix.videobilibiliplayer.ui;

import android.util.Log;

import app.download.AppPreferences;
import app.util.AppUtils;

import com.google.gson.Gson;
import com.syrerix.videobilibiliplayer.model.RegisterModel;
import com.syrerix.videobilibiliplayer.model.UnEncodeModel;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;
import com.syrerix.videobilibiliplayer.utils.RSAUtils;

/**
 * Every outcome either calls register again or calls navigateToMain. navigateToMain is reached
 * when code is 0 or after more than 3 attempts.
 */
public final class RegisterCallback implements Callback {

  public final SplashActivity activity;
  /**
   * Passed unchanged to every retry, so each attempt registers the same id.
   */
  public final String deviceId;

  @Override
  public void onFailure(Call call, IOException exception) {
      // Network failure follows the same retry rule as a non-zero code.
      if (activity.getRegisterAttempts() > 3) {
          // For example, getRegisterAttempts() returning 4 stops here, while 3 sends one more
          // register call.
          activity.navigateToMain();
      } else {
          activity.register(this.deviceId);
      }
  }



  @Override
  public void onResponse(Call call, Response response) throws IOException {
    ResponseBody body = response.body();
    // A null body gives a null string, Gson then yields null and getData() throws into the catch;
    // an IOException from reading the body is thrown out of onResponse instead, since it is
    // outside the try.
    String bodyString = body != null ? body.string() : null;
    Gson gson = new Gson();
    // Any exception while parsing or decrypting falls to the catch, which applies the same retry
    // rule.
    try {
        UnEncodeModel unEncodeModel = gson.fromJson(bodyString, UnEncodeModel.class);
        // The decrypted session is wrapped as {data:...} so that it parses into RegisterModel's
        // data field.
        String decodeJson = "{data:" + RSAUtils.decryptByPublicKey(unEncodeModel.getData(),
                RSAUtils.PUBLIC_KEY)
                + "}";
        RegisterModel registerModel = gson.fromJson(decodeJson, RegisterModel.class);
        Log.e("1111111111111111", "decodeJson = " + decodeJson);
        AppPreferences preferences = AppPreferences.getInstance();
        // Data is saved before the code check, so it is stored even when a retry follows.
        preferences.save(registerModel.getData());
        if (unEncodeModel.getCode() != 0) {
            if (activity.getRegisterAttempts() > 3) {
                activity.navigateToMain();
            } else {
                activity.register(this.deviceId);
            }
        } else {
            activity.navigateToMain();
        }
    } catch (Exception ex)  {
        if (activity.getRegisterAttempts() > 3) {
            activity.navigateToMain();
        } else {
            activity.register(this.deviceId);
        }
    }
  }

  public RegisterCallback(SplashActivity activity, String deviceId) {
    this.activity = activity;
    this.deviceId = deviceId;
  }
}
