package app.download;

import android.util.Log;

import com.google.gson.Gson;
import com.syrerix.videobilibiliplayer.model.UnEncodeModel;
import com.syrerix.videobilibiliplayer.model.UserInfo;

import java.io.IOException;

import app.util.AppUtils;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Callback that posts to viewModel.userInfoLiveData. Only code 0 is decrypted and posted. Any
 * other code or an exception posts null. A network failure posts nothing, so observers keep the
 * last value.
 */
public class UserInfoCallback implements Callback {
    public final VideoListViewModel viewModel;

    public UserInfoCallback(VideoListViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        Log.d("VideoListData", "onFailure: ");
    }

    @Override
    public void onResponse(Call call, Response response) {
        Gson gson = new Gson();
        try {
            UnEncodeModel unEncodeModel = gson.fromJson(response.body().string(), UnEncodeModel.class);
            if (unEncodeModel.getCode() == 0) {
                String json = "{data:" +
                        AppUtils.decrypt(unEncodeModel.getData(), "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCyJn4YYj+Ng/xjOPvGrt3MVLZ+xk3yjqBUu5U5tO1xC1Q/Wae8gWpIC3ipS9UVMCNUOKm2GHdQFI1EXaAu0bRQhBb4aE5IdXrT9Xoo4Zeuv/ut9UvKEpjBB7Geiy6OvAoA0ROBRLA9/j9W8jZraWiirXRAxI7ZyqgZSr5lHgJWdwIDAQAB")
                        + "}";
                UserInfo referrerModel = gson.fromJson(json, UserInfo.class);
                viewModel.userInfoLiveData.postValue(referrerModel.getData());
            } else {
                viewModel.userInfoLiveData.postValue(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            viewModel.userInfoLiveData.postValue(null);
        }
    }
}
