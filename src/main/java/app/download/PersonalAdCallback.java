/*
 * Receives the reply to the personal-ad request made by VideoListViewModel.loadPersonalAd and
 * posts the result to that view model's personalAdLiveData. A code of 201 posts an empty bean. Any
 * other code has its data decrypted, wrapped as an object and mapped onto PersonalAdModel. A
 * network failure or a decoding error is only logged, so observers keep whatever value they last
 * had.
 */
package app.download;

import android.util.Log;

import com.google.gson.Gson;
import com.syrerix.videobilibiliplayer.model.PersonalAdDataBean;
import com.syrerix.videobilibiliplayer.model.PersonalAdModel;
import com.syrerix.videobilibiliplayer.model.UnEncodeModel;

import java.io.IOException;

import app.util.AppUtils;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import com.syrerix.videobilibiliplayer.utils.RSAUtils;

public class PersonalAdCallback implements Callback {
    public final VideoListViewModel viewModel;

    public PersonalAdCallback(VideoListViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        Log.d("VideoListData", "onFailure: ");
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        Gson gson = new Gson();
        String data = response.body().string();
        try {
            UnEncodeModel unEncodeModel = gson.fromJson(data, UnEncodeModel.class);
            // For 201, observers get a bean built from null rather than null itself, so they still
            // receive an object.
            if (unEncodeModel.getCode() == 201) {
                viewModel.personalAdLiveData.postValue(new PersonalAdDataBean(null));
            } else {
                String json = "{data:" +
                        RSAUtils.decryptByPublicKey(unEncodeModel.getData(), RSAUtils.PUBLIC_KEY)
                        + "}";
                PersonalAdModel personalAdModel = gson.fromJson(json, PersonalAdModel.class);
                viewModel.personalAdLiveData.postValue(personalAdModel.getData());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
