/*
 * Receives the reply to the author-info request made by VideoListViewModel.loadUserInfo and posts
 * the decoded user data to userInfoLiveData. Only code 0 is decrypted and mapped onto UserInfo.
 * Any other code posts null, and so does an exception while reading, decrypting or parsing. A
 * network failure is only logged and leaves the previous value in place.
 */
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
import com.syrerix.videobilibiliplayer.utils.RSAUtils;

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
            // The success test here is code 0, while PersonalAdCallback treats only 201 as a
            // special case.
            if (unEncodeModel.getCode() == 0) {
                String json = "{data:" +
                        RSAUtils.decryptByPublicKey(unEncodeModel.getData(), RSAUtils.PUBLIC_KEY)
                        + "}";
                UserInfo referrerModel = gson.fromJson(json, UserInfo.class);
                viewModel.userInfoLiveData.postValue(referrerModel.getData());
            } else {
                viewModel.userInfoLiveData.postValue(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // An exception also posts null, so observers handle a failed decode the same way as a
            // rejected code.
            viewModel.userInfoLiveData.postValue(null);
        }
    }
}
