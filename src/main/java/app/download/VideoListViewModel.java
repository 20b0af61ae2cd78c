/*
 * Every request method stamps its call with the current time, signs a string with GenerateToken
 * and enqueues the call on a new OkHttpClient, so replies are handled on OkHttp threads and any
 * results go out through postValue. Once any reply arrives, loadConfig hands on to loadVideoPage
 * for page 1. loadVideoPage falls back to loadVideos on page 1 with isFastClick true when every
 * video on its page is filtered out. The video loaders change loadedVideos only inside tasks
 * posted to mainHandler. loadVideos and loadVideoPage clear the list first when isFastClick is
 * true; otherwise they append, and loadMasterVideos always appends. toggleFollow and
 * toggleVideoLike send JSON POSTs and drop the replies.
 */
package app.download;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.google.gson.Gson;
import com.syrerix.videobilibiliplayer.model.ADConfigBean;
import com.syrerix.videobilibiliplayer.model.FollowDataBean;
import com.syrerix.videobilibiliplayer.model.FollowModel;
import com.syrerix.videobilibiliplayer.model.LookVideoModel;
import com.syrerix.videobilibiliplayer.model.LookVideoModelResults;
import com.syrerix.videobilibiliplayer.model.PersonCommentDataBean;
import com.syrerix.videobilibiliplayer.model.PersonCommentModel;
import com.syrerix.videobilibiliplayer.model.PersonalAdDataBean;
import com.syrerix.videobilibiliplayer.model.UnEncodeModel;
import com.syrerix.videobilibiliplayer.model.UserInfoDataBean;
import com.syrerix.videobilibiliplayer.model.VideoModel;
import com.syrerix.videobilibiliplayer.model.VideoModelResult;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.util.AppUtils;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import com.syrerix.videobilibiliplayer.utils.GenerateToken;
import com.syrerix.videobilibiliplayer.utils.RSAUtils;

/**
 * Fetches lists and config with OkHttp and publishes them through LiveData. Each request signs a
 * query-style string with GenerateToken.getToken and sends it as the "token" header. That string is built
 * apart from the URL, with its own parameter order, so a parameter changed in one must be changed
 * in the other. Encoded "data" fields go through RSAUtils.decryptByPublicKey and are wrapped as "{data:...}"
 * before Gson maps them onto a model.
 */
public class VideoListViewModel extends AndroidViewModel {

    /**
     * On success the video loaders post loadedVideos here, but loadMasterVideos posts a fresh
     * empty list when its reply cannot be decoded.
     */
    public MutableLiveData<List<VideoModel.DataBean>> videoLiveData = new MutableLiveData<>();
    /** The screens read the video list under this name. */
    public final MutableLiveData<List<VideoModel.DataBean>> videoModels = videoLiveData;
    /**
     * Set only by loadComments, which replaces the whole value with each page rather than
     * appending.
     */
    public MutableLiveData<List<PersonCommentDataBean>> commentLiveData = new MutableLiveData<>();
    public MutableLiveData<List<FollowDataBean>> followLiveData = new MutableLiveData<>();
    public MutableLiveData<PersonalAdDataBean> personalAdLiveData = new MutableLiveData<>();
    /**
     * Set by loadConfig: an empty ADConfigBean for code 201, the decoded bean for other codes, and
     * null when decoding throws. A network failure leaves it untouched.
     */
    public MutableLiveData<ADConfigBean> adConfigLiveData = new MutableLiveData<>();
    public MutableLiveData<ADConfigBean> secondAdConfigLiveData = new MutableLiveData<>();
    public MutableLiveData<UserInfoDataBean> userInfoLiveData = new MutableLiveData<>();

    /**
     * Every video loader posts this same instance, so observers always receive one list object
     * that grows or is cleared in place. OkHttp callbacks hand each change to the main thread, where observers read it.
     */
    public List<VideoModel.DataBean> loadedVideos = new ArrayList<>();
    /** Where the loaders change loadedVideos. */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public VideoListViewModel(Application application) {
        super(application);
    }




    /**
     * Requests the ad config for a position and, once any reply arrives, starts page 1 of the
     * tag's video list with the caller's isFastClick. A network failure starts no video load.
     */
    public void loadConfig(String deviceId, String channel, String appName, String position, String tag, boolean isFastClick) {
        long nowTime = System.currentTimeMillis();
        String url = "https://api.videoservice.example/v2/" + "config?device_id=" + deviceId + "&action=" + "" + "&position=" + position + "&channel=" + channel + "&appname=" + appName + "&t=" + nowTime;
        // The signed string lists the same six parameters as the URL, but in alphabetical order.
        // Both use the single nowTime, so the server can rebuild the exact string that was signed.
        String s = "action=" + "" + "&appname=" + appName + "&channel=" + channel + "&device_id=" + deviceId + "&position=" + position + "&t=" + nowTime;
        // This is paired with clearChannel in onResponse. onFailure does not call clearChannel.
        AppUtils.saveChannel(position);
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(url)
                .header("token", GenerateToken.getToken(s))
                .get()
                .build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // No loadVideoPage call is made on this path, so a failed config request leaves
                // the video list unloaded.
                Log.e("VideoListData", "onFailure: ");
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                AppUtils.clearChannel(position);
                Gson gson = new Gson();
                String data = response.body().string();
                try {
                    UnEncodeModel unEncodeModel = gson.fromJson(data, UnEncodeModel.class);
                    // Code 201 means there is no config: observers get an empty bean rather than
                    // null, and the video load still follows.
                    if (unEncodeModel.getCode() == 201) {
                        adConfigLiveData.postValue(new ADConfigBean());
                        loadVideoPage(tag, deviceId, isFastClick, 1);
                    } else {
                        // The decrypted text is wrapped as {data:...} so that Gson can map it onto
                        // the model's data field. Gson's fromJson reads leniently, which is what
                        // lets it accept the unquoted key.
                        String json = "{data:" +
                                RSAUtils.decryptByPublicKey(unEncodeModel.getData(), RSAUtils.PUBLIC_KEY)
                                + "}";
                        ADConfigBean adConfigModel = gson.fromJson(json, ADConfigBean.class);
                        adConfigLiveData.postValue(adConfigModel);
                        loadVideoPage(tag, deviceId, isFastClick, 1);
                    }
                } catch (Exception e) {
                    adConfigLiveData.postValue(null);
                    e.printStackTrace();
                    // Each of the three outcomes starts page 1, so the list loads even when the
                    // config cannot be decoded.
                    loadVideoPage(tag, deviceId, isFastClick, 1);
                }
            }
        });
    }

    /**
     * A user's header (follow, fan and like counts, whether this device follows them), posted to
     * userInfoLiveData by UserInfoCallback.
     */
    public void loadUserInfo(String masterId, String deviceId) {
        long nowTime = System.currentTimeMillis();
        // The URL query is this signed string itself, so the sent parameters and the signed ones
        // cannot drift apart.
        String s = "device_id=" + deviceId + "&master_id=" + masterId + "&t=" + nowTime;
        Request request = new Request.Builder()
                .url("https://api.videoservice.example/v2/author/info?" + s)
                .header("token", GenerateToken.getToken(s))
                .get()
                .build();
        new OkHttpClient().newCall(request).enqueue(new UserInfoCallback(this));
    }

    /**
     * The personal page's banner images, posted to personalAdLiveData by PersonalAdCallback.
     */
    public void loadPersonalAd(String deviceId) {
        long nowTime = System.currentTimeMillis();
        // As in loadUserInfo, the signed string doubles as the URL query.
        String s = "device_id=" + deviceId + "&t=" + nowTime;
        Request request = new Request.Builder()
                .url("https://api.videoservice.example/v2/author/ad?" + s)
                .header("token", GenerateToken.getToken(s))
                .get()
                .build();
        new OkHttpClient().newCall(request).enqueue(new PersonalAdCallback(this));
    }

    /**
     * A network failure, a code other than 0, or any exception, posts null.
     */
    public void loadFollows(String action, String masterId, int page, String deviceId) {
        long nowTime = System.currentTimeMillis();
        // When action equals the escaped string literal, the author/fan endpoint is used; any
        // other value uses author/follow. action must not be null, because equals is called on it.
        String url = "https://api.videoservice.example/v2/" + (action.equals("\u7c89\u4e1d") ? "author/fan?" : "author/follow?");
        String s = "device_id=" + deviceId + "&master_id=" + masterId + "&page=" + page + "&t=" + nowTime;
        // The query is the signed string s, so page and master_id are sent exactly as signed.
        String fullUrl = url + s;
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(fullUrl)
                .header("token", GenerateToken.getToken(s))
                .get()
                .build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                followLiveData.postValue(null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String data = response.body().string();
                Gson gson = new Gson();
                try {
                    UnEncodeModel unEncodeModel = gson.fromJson(data, UnEncodeModel.class);
                    if (unEncodeModel.getCode() == 0) {
                        String json = "{data:" +
                                RSAUtils.decryptByPublicKey(unEncodeModel.getData(), RSAUtils.PUBLIC_KEY)
                                + "}";
                        FollowModel followModel = gson.fromJson(json, FollowModel.class);
                        followLiveData.postValue(followModel.getData());
                    } else {
                        followLiveData.postValue(null);
                    }
                } catch (Exception e) {
                    followLiveData.postValue(null);
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Adds one page of an author's posted videos (action "post") or liked videos (any other
     * action) to loadedVideos. It never clears the list, so each page lands after whatever the
     * list already holds, including videos from loadVideos. No "LocalVideo" filtering is applied
     * here.
     */
    public void loadMasterVideos(String action, String masterId, int page, String deviceId) {
        long nowTime = System.currentTimeMillis();
        // The URL puts master_id first and device_id last, while the signed string on the next
        // line is alphabetical. Both must carry the same nowTime.
        String url = "https://api.videoservice.example/v2/" + (action.equals("post") ? "author/video?" : "author/like?") + "master_id=" + masterId + "&page=" + page + "&t=" + nowTime + "&device_id=" + deviceId;
        String s = "device_id=" + deviceId + "&master_id=" + masterId + "&page=" + page + "&t=" + nowTime;
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(url)
                .header("token", GenerateToken.getToken(s))
                .get()
                .build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("VideoListData", "onFailure: ");
            }

            @Override
            public void onResponse(Call call, Response response) {
                Gson gson = new Gson();
                // These are declared outside the try so that the code after the catch can use them
                // once decoding has succeeded.
                UnEncodeModel unEncodeModel;
                VideoModelResult videoModelResult;
                try {
                    // The reply code is not checked here; any reply is decrypted, and a data field
                    // that will not decrypt or parse lands in the catch.
                    unEncodeModel = gson.fromJson(response.body().string(), UnEncodeModel.class);
                    String json = "{data:" +
                            RSAUtils.decryptByPublicKey(unEncodeModel.getData(), RSAUtils.PUBLIC_KEY)
                            + "}";
                    Log.e("11111111111111111", "decodeJson = " + json);
                    videoModelResult = gson.fromJson(json, VideoModelResult.class);
                } catch (Exception e) {
                    e.printStackTrace();
                    // The catch posts a new empty list rather than loadedVideos, so observers see
                    // nothing while loadedVideos keeps its earlier items.
                    videoLiveData.postValue(new ArrayList<>());
                    return;
                }
                VideoModel videoModel = new VideoModel();
                videoModel.setCode(unEncodeModel.getCode());
                videoModel.setMsg(unEncodeModel.getMsg());
                videoModel.setData(videoModelResult.getData());
                if (!videoModel.getData().isEmpty()) {
                    Log.d("VideoListData", "onResponse: " + videoModel.getData().get(0).getVideoUrl());
                }
                // The append is posted to the main thread. postValue then hands the same list
                // instance to observers.
                mainHandler.post(() -> {
                loadedVideos.addAll(videoModel.getData());
                videoLiveData.postValue(loadedVideos);
                });
            }
        });
    }

    /**
     * Posts one page of an author's comments, replacing the previous page. A decoding error posts
     * an empty list, and a network failure posts nothing.
     */
    public void loadComments(String masterId, int page) {
        long nowTime = System.currentTimeMillis();
        String url = "https://api.videoservice.example/v2/" + "/author/comment?master_id=" + masterId + "&page=" + page + "&t=" + nowTime;
        // Unlike the other loaders, neither this signed string nor the URL carries device_id; only
        // master_id, page and t are signed.
        String s = "master_id=" + masterId + "&page=" + page + "&t=" + nowTime;
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(url)
                .header("token", GenerateToken.getToken(s))
                .get()
                .build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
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
                    // The reply code is not checked, so any reply whose data field fails to
                    // decrypt or parse falls through to the empty list.
                    String json = "{data:" +
                            RSAUtils.decryptByPublicKey(unEncodeModel.getData(), RSAUtils.PUBLIC_KEY)
                            + "}";
                    PersonCommentModel personCommentModel = gson.fromJson(json, PersonCommentModel.class);
                    commentLiveData.postValue(personCommentModel.getData());
                } catch (Exception e) {
                    commentLiveData.postValue(new ArrayList<>());
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends a follow (isFollow true) or an unfollow as a JSON POST. No LiveData is updated and
     * failures are ignored, so callers get no result back.
     */
    public void toggleFollow(boolean isFollow, String deviceId, String masterId) {
        long nowTime = System.currentTimeMillis();
        String url = "https://api.videoservice.example/v2/" + (isFollow ? "author/do_follow" : "author/no_follow");
        // The signed string orders its fields as device_id, t, master_id. The JSON body carries
        // the same three values, with t sent as a JSON string of the same nowTime.
        String s = "device_id=" + deviceId + "&t=" + nowTime + "&master_id=" + masterId;
        String jsonBody = "{\"device_id\":\"" + deviceId + "\",\"master_id\":\"" + masterId + "\",\"t\":\"" + nowTime + "\"}";
        OkHttpClient client = new OkHttpClient();
        MediaType MEDIATYPE_JSON = MediaType.Companion.parse("application/json; charset=utf-8");
        RequestBody requestBody = RequestBody.create(MEDIATYPE_JSON, jsonBody);
        Request request = new Request.Builder()
                .url(url)
                .header("token", GenerateToken.getToken(s))
                .post(requestBody)
                .build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() reads the body to its end and closes it. The text is discarded.
                response.body().string();
            }
        });

    }

    /**
     * Works like toggleFollow but for a video: the value passed as masterId is sent and signed as
     * video_id.
     */
    public void toggleVideoLike(boolean isLove, String deviceId, String masterId) {
        long nowTime = System.currentTimeMillis();
        String url = "https://api.videoservice.example/v2/" + (isLove ? "author/do_like" : "author/no_like");
        String s = "device_id=" + deviceId + "&t=" + nowTime + "&video_id=" + masterId;
        String jsonBody = "{\"device_id\":\"" + deviceId + "\",\"video_id\":\"" + masterId + "\",\"t\":\"" + nowTime + "\"}";
        OkHttpClient client = new OkHttpClient();
        MediaType MEDIATYPE_JSON = MediaType.Companion.parse("application/json; charset=utf-8");
        RequestBody requestBody = RequestBody.create(MEDIATYPE_JSON, jsonBody);
        Request request = new Request.Builder()
                .url(url)
                .header("token", GenerateToken.getToken(s))
                .post(requestBody)
                .build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                response.body().string();
            }
        });
    }

    /**
     * Always requests page 1 of a tag. It removes videos whose URL appears in the stored
     * "LocalVideo" list, then replaces loadedVideos when isFastClick is true or appends to it
     * otherwise. A network failure or a decoding error posts nothing.
     */
    public void loadVideos(String tag, String deviceId, boolean isFastClick) {
        long nowTime = System.currentTimeMillis();
        String url = "https://api.videoservice.example/v2/" + "video?page=1" + "&tag=" + tag + "&device_id=" + deviceId + "&t=" + nowTime;
        // The signed string is alphabetical (device_id, page, t, tag), while the URL starts with
        // page. Both use the same nowTime.
        String s = "device_id=" + deviceId + "&page=1" + "&t=" + nowTime + "&tag=" + tag;
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(url)
                .header("token", GenerateToken.getToken(s))
                .get()
                .build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("VideoListData", "onFailure: ");
            }

            @Override
            public void onResponse(Call call, Response response) {
                Gson gson = new Gson();
                UnEncodeModel unEncodeModel;
                VideoModelResult videoModelResult;
                try {
                    String data = response.body().string();
                    Log.e("11111111111111111", "data = " + data);
                    unEncodeModel = gson.fromJson(data, UnEncodeModel.class);
                    String json = "{data:" +
                            RSAUtils.decryptByPublicKey(unEncodeModel.getData(), RSAUtils.PUBLIC_KEY)
                            + "}";
                    Log.e("11111111111111111", "decodeJson = " + json);
                    videoModelResult = gson.fromJson(json, VideoModelResult.class);
                } catch (Exception e) {
                    e.printStackTrace();
                    // A decoding error returns here without touching loadedVideos or posting
                    // anything.
                    return;
                }
                VideoModel videoModel = new VideoModel();
                videoModel.setCode(unEncodeModel.getCode());
                videoModel.setMsg(unEncodeModel.getMsg());
                videoModel.setData(videoModelResult.getData());

                //过滤视频
                String videoData = AppPreferences.getInstance().sharedPreferences.getString("LocalVideo", "");
                if (!TextUtils.isEmpty(videoData)) {
                    LookVideoModelResults resultModel = gson.fromJson(videoData, LookVideoModelResults.class);
                    List<LookVideoModel> videoModels = resultModel.getList();
                    // For each stored video, every entry with the same URL is removed. After a
                    // removal, j-- makes the loop recheck the index that the next item has shifted
                    // into. Example: with data [A,B,A] and stored A, index 0 is removed to give
                    // [B,A], j returns to 0 and B is kept, then A at index 1 is removed, leaving
                    // [B].
                    for (int i = 0; i < videoModels.size(); i++) {
                        for (int j = 0; j < videoModel.getData().size(); j++) {
                            if (videoModels.get(i).getVideoUrl().equals(videoModel.getData().get(j).getVideoUrl())) {
                                videoModel.getData().remove(j);
                                j--;
                            }
                        }
                    }
                }

                // When filtering leaves nothing, page 1 is requested again with isFastClick true.
                // That call clears loadedVideos before adding its results.
                // When that call is itself filtered to nothing, it stops there and posts nothing.
                if (videoModel.getData().size() <= 0 && isFastClick) {
                    return;
                }
                if (videoModel.getData().size() <= 0) {
                    loadVideos(tag, deviceId, true);
                    return;
                }

                Log.d("VideoListData", "onResponse: " + videoModel.getData().get(0).getVideoUrl());
                // The clear and the append run in one posted task, so no other main-thread code
                // can see loadedVideos emptied between them.
                mainHandler.post(() -> {
                if (isFastClick) loadedVideos.clear();
                loadedVideos.addAll(videoModel.getData());
                videoLiveData.postValue(loadedVideos);
                });
            }
        });
    }

    /**
     * Loads the given page of a tag and applies the same "LocalVideo" filter as loadVideos. All of
     * the handling sits in one try, so an exception while decoding or filtering is only logged and
     * nothing is posted. A network failure is likewise only logged.
     */
    public void loadVideoPage(String tag, String deviceId, boolean isFastClick, int page) {
        long nowTime = System.currentTimeMillis();
        String url = "https://api.videoservice.example/v2/" + "video?tag=" + tag + "&device_id=" + deviceId + "&page=" + page + "&t=" + nowTime;
        String s = "device_id=" + deviceId + "&page=" + page + "&t=" + nowTime + "&tag=" + tag;
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(url)
                .header("token", GenerateToken.getToken(s))
                .get()
                .build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("VideoListData", "onFailure: ");
            }

            @Override
            public void onResponse(Call call, Response response) {
                Gson gson = new Gson();
                try {
                    UnEncodeModel unEncodeModel = gson.fromJson(response.body().string(), UnEncodeModel.class);
                    String json = "{data:" +
                            RSAUtils.decryptByPublicKey(unEncodeModel.getData(), RSAUtils.PUBLIC_KEY)
                            + "}";
                    VideoModelResult videoModelResult = gson.fromJson(json, VideoModelResult.class);
                    VideoModel videoModel = new VideoModel();
                    videoModel.setCode(unEncodeModel.getCode());
                    videoModel.setMsg(unEncodeModel.getMsg());
                    videoModel.setData(videoModelResult.getData());

                    //过滤视频
                    String videoData = AppPreferences.getInstance().sharedPreferences.getString("LocalVideo", "");
                    if (!TextUtils.isEmpty(videoData)) {
                        LookVideoModelResults resultModel = gson.fromJson(videoData, LookVideoModelResults.class);
                        List<LookVideoModel> videoModels = resultModel.getList();
                        for (int i = 0; i < videoModels.size(); i++) {
                            for (int j = 0; j < videoModel.getData().size(); j++) {
                                if (videoModels.get(i).getVideoUrl().equals(videoModel.getData().get(j).getVideoUrl())) {
                                    videoModel.getData().remove(j);
                                    j--;
                                }
                            }
                        }
                    }

                    // Even a later page that filters down to nothing restarts at page 1 and
                    // replaces the list. Example: page 3 with every video already stored calls
                    // loadVideos(tag, deviceId, true), which clears loadedVideos before adding
                    // page 1.
                    if (videoModel.getData().size() <= 0) {
                        loadVideos(tag, deviceId, true);
                        return;
                    }

                    Log.d("VideoListData", "onResponse: " + videoModel.getData().get(0).getVideoUrl());
                    // When isFastClick is false, this page is appended after the earlier pages, in
                    // arrival order.
                    mainHandler.post(() -> {
                    if (isFastClick) loadedVideos.clear();
                    loadedVideos.addAll(videoModel.getData());
                    videoLiveData.postValue(loadedVideos);
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

}
