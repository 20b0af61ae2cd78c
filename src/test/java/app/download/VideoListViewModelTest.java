/*
 * Runs VideoListViewModel and its helpers against the backend, which is started once per class,
 * and waits on LiveData values with Backend.await. It covers the feed and ad config, paging,
 * follows, uploads and comments, likes, the retry for a fully watched feed, parcelling, sign-in
 * and a refused token. A fresh model is built before each test, and the per-instance device id
 * keeps backend state such as follows and likes apart between tests.
 */
package app.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.os.Parcel;

import com.google.gson.Gson;
import com.syrerix.videobilibiliplayer.model.LookVideoModel;
import com.syrerix.videobilibiliplayer.model.LookVideoModelResults;
import com.syrerix.videobilibiliplayer.model.VideoBean;
import com.syrerix.videobilibiliplayer.model.FollowDataBean;
import com.syrerix.videobilibiliplayer.model.RegisterModel;
import com.syrerix.videobilibiliplayer.model.UnEncodeModel;
import com.syrerix.videobilibiliplayer.model.UserInfoDataBean;
import com.syrerix.videobilibiliplayer.model.VideoModel;
import com.syrerix.videobilibiliplayer.utils.GenerateToken;
import com.syrerix.videobilibiliplayer.utils.RSAUtils;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import host.Backend;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** The data layer against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class VideoListViewModelTest {

    /**
     * System.nanoTime makes each test's device new to the backend, so counts start from what the
     * backend holds and not from an earlier run.
     */
    private final String device = "device" + System.nanoTime();
    private VideoListViewModel model;

    @BeforeClass
    public static void backend() {
        Backend.start();
    }

    @Before
    public void setUp() {
        model = new VideoListViewModel(RuntimeEnvironment.getApplication());
    }

    /**
     * Waits until the list has at least atLeast entries, then returns it. A null value keeps the
     * wait going.
     */
    private List<VideoModel.DataBean> awaitVideos(int atLeast) {
        Backend.await(() -> model.videoModels.getValue() != null && model.videoModels.getValue().size() >= atLeast);
        return model.videoModels.getValue();
    }

    @Test
    public void feedConfigThenPagesOfTheTag() {
        model.loadConfig(device, "official", "app", "4", "颜值", true);
        List<VideoModel.DataBean> videos = awaitVideos(1);
        // Position 4 has an ad, and the config must carry that ad's id.
        assertEquals("ad-4001", model.adConfigLiveData.getValue().data.app.adid);
        int first = videos.size();
        // Page 2 without refresh adds to the list, so its size must grow past the first page.
        model.loadVideoPage("颜值", device, false, 2);
        assertTrue(awaitVideos(first + 1).size() > first);
    }

    @Test
    public void noAdStillLoadsTheVideos() {
        model.loadConfig(device, "official", "app", "9", "搞笑", true);
        awaitVideos(1);
        // Position 9 has no ad: the config arrives with null data, yet the videos still load.
        assertNull(model.adConfigLiveData.getValue().data);
    }

    private List<FollowDataBean> follows(String action, String masterId) {
        // Cleared first so that the wait below sees this request's answer and not the previous
        // one.
        model.followLiveData.setValue(null);
        model.loadFollows(action, masterId, 1, device);
        Backend.await(() -> model.followLiveData.getValue() != null);
        return model.followLiveData.getValue();
    }

    @Test
    public void followsAndFansFollowTheToggles() {
        // Counts the first list for master 10006 before toggling. Each later check calls follows
        // again, so every evaluation of the condition issues a new request.
        int fans = follows("粉丝", "10006").size();
        assertTrue(follows("关注", "10006").size() > 0);
        model.toggleFollow(true, device, "10006");
        Backend.await(() -> follows("粉丝", "10006").size() == fans + 1);
        model.toggleFollow(false, device, "10006");
        Backend.await(() -> follows("粉丝", "10006").size() == fans);
    }

    @Test
    public void aUsersUploadsLikesAndComments() {
        // the uploads are added to the list on the main thread, where the screens read it
        List<Thread> addedOn = new CopyOnWriteArrayList<>();
        // The recording subclass shows which thread ran addAll, and the assert below also demands
        // that it ran exactly once.
        model.loadedVideos = new ArrayList<VideoModel.DataBean>() {
            @Override
            public boolean addAll(Collection<? extends VideoModel.DataBean> videos) {
                addedOn.add(Thread.currentThread());
                return super.addAll(videos);
            }
        };
        model.loadMasterVideos("post", "10001", 1, device);
        List<VideoModel.DataBean> posts = awaitVideos(1);
        assertEquals(List.of(Looper.getMainLooper().getThread()), addedOn);
        assertTrue(posts.stream().allMatch(v -> "10001".equals(v.getUserinfo().getMasterId())));
        model.loadComments("10001", 1);
        Backend.await(() -> model.commentLiveData.getValue() != null);
        // The user's comments come with the video each belongs to.
        assertNotNull(model.commentLiveData.getValue().get(0).getVideoinfo().getTitle());
    }

    @Test
    public void aVideoLikeShowsOnTheNextLoad() {
        model.loadVideoPage("新奇", device, true, 1);
        VideoModel.DataBean video = awaitVideos(1).get(0);
        int likes = video.getLikes();
        model.toggleVideoLike(true, device, video.getId());
        Backend.await(() -> {
            // Nulling the value before each reload makes awaitVideos wait for the new answer
            // instead of the list already held.
            model.videoModels.setValue(null);
            model.loadVideoPage("新奇", device, true, 1);
            VideoModel.DataBean again = awaitVideos(1).get(0);
            return again.getIsLike() == 1 && again.getLikes() == likes + 1;
        });
    }

    @Test
    public void aFeedWhoseVideosWereAllWatchedIsAskedForOnceMoreThenLeft() throws Exception {
        // the watched list holds every video of the tag
        VideoListViewModel probe = new VideoListViewModel(RuntimeEnvironment.getApplication());
        for (int page = 1; page <= 3; page++) {
            // Only page 1 refreshes and later pages add to it, so pages 1 to 3 need at least 10,
            // 20 and 30 videos.
            probe.loadVideoPage("影视", "probe" + device, page == 1, page);
            int atLeast = page * 10;
            Backend.await(() -> probe.videoModels.getValue() != null && probe.videoModels.getValue().size() >= atLeast);
        }
        List<LookVideoModel> watched = new ArrayList<>();
        for (VideoModel.DataBean video : probe.videoModels.getValue()) {
            watched.add(new LookVideoModel(video.getVideoUrl()));
        }
        // commit writes synchronously, so the watched list is stored before loadVideos reads it.
        AppPreferences.getInstance().sharedPreferences.edit().putString("LocalVideo", new Gson().toJson(new LookVideoModelResults(watched))).commit();
        // each request to the feed's host (a new client each) passes the default proxy selector
        AtomicInteger asked = new AtomicInteger();
        ProxySelector system = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                if ("https".equals(uri.getScheme()) && "api.videoservice.example".equals(uri.getHost())) {
                    asked.incrementAndGet();
                }
                // NO_PROXY keeps the connection direct, so the selector only counts requests.
                return List.of(Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        try {
            model.loadVideos("影视", device, false);
            // The wait covers the first request plus one more. The 1.5-second sleep leaves room
            // for a third request, which must not come, and no list may ever be posted.
            Backend.await(() -> asked.get() >= 2);
            Thread.sleep(1500);
            assertEquals(2, asked.get());
            assertNull(model.videoModels.getValue());
        } finally {
            // Restored in finally so that a failure here cannot leave the counting selector or the
            // watched list behind for other tests.
            ProxySelector.setDefault(system);
            AppPreferences.getInstance().sharedPreferences.edit().remove("LocalVideo").commit();
        }
    }

    @Test
    public void aVideoListGoesThroughAParcel() {
        VideoModel.DataBean video = new Gson().fromJson("{\"id\":\"1003\",\"userinfo\":{\"nickname\":\"n\"}}", VideoModel.DataBean.class);
        VideoBean bean = new VideoBean();
        bean.list = new ArrayList<>(List.of(video));
        Parcel parcel = Parcel.obtain();
        bean.writeToParcel(parcel, 0);
        // The parcel must be rewound before reading, or createFromParcel would start at the end of
        // what was written.
        parcel.setDataPosition(0);
        VideoBean back = VideoBean.CREATOR.createFromParcel(parcel);
        assertEquals("1003", back.list.get(0).getId());
        assertEquals("n", back.list.get(0).getUserinfo().getNickname());
    }

    @Test
    public void signInDataIsStoredAsTheProfile() throws Exception {
        long t = System.currentTimeMillis();
        // The token is the MD5 of the parameters as key=value pairs joined with & in key order.
        // The same t also goes into the JSON body as a string.
        String s = "device_id=" + device + "&t=" + t;
        Response response = new OkHttpClient().newCall(new Request.Builder()
                .url("https://api.signin-service.example/v2/signin").header("token", GenerateToken.getToken(s))
                .post(RequestBody.create("{\"device_id\":\"" + device + "\",\"t\":\"" + t + "\"}", MediaType.get("application/json; charset=utf-8")))
                .build()).execute();
        Gson gson = new Gson();
        UnEncodeModel envelope = gson.fromJson(response.body().string(), UnEncodeModel.class);
        // The decrypted text is wrapped as a data field so Gson can bind it to RegisterModel. The
        // unquoted key relies on Gson's lenient parsing, as the other JSON literals here do.
        RegisterModel profile = gson.fromJson("{data:" + RSAUtils.decryptByPublicKey(envelope.getData(), RSAUtils.PUBLIC_KEY) + "}", RegisterModel.class);
        AppPreferences.getInstance().save(profile.getData());
        // save must store masterId under selfMasterId and a nickname under selfNickName.
        assertEquals(profile.getData().getMasterId(), AppPreferences.getInstance().sharedPreferences.getString("selfMasterId", null));
        assertNotNull(AppPreferences.getInstance().sharedPreferences.getString("selfNickName", null));
    }

    @Test
    public void aWrongTokenIsRefusedAndTheCallerFails() throws Exception {
        // A non-null starting value lets the wait detect that the callback replaced it with null.
        model.userInfoLiveData.setValue(new Gson().fromJson("{}", UserInfoDataBean.class));
        new OkHttpClient().newCall(new Request.Builder()
                .url("https://api.videoservice.example/v2/author/info?device_id=" + device + "&master_id=10001&t=1")
                .header("token", "wrong").build()).enqueue(new UserInfoCallback(model));
        Backend.await(() -> model.userInfoLiveData.getValue() == null);
    }
}
