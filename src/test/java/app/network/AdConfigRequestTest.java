/*
 * Requests the ad config for two positions through AdConfigRequest and checks what reaches the
 * Gson callback.
 */
package app.network;

import static org.junit.Assert.assertEquals;

import com.lzy.okgo.model.Response;
import com.syrerix.videobilibiliplayer.model.ADConfigBean;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import host.Backend;

/** The splash ad's config through OkGo: a plain JSON answer, code 400 for no ad. */
@RunWith(RobolectricTestRunner.class)
public class AdConfigRequestTest {

    @BeforeClass
    public static void backend() {
        Backend.start();
    }

    private static ADConfigBean request(String position) {
        // Holds the body delivered to the callback so the test thread can wait for it and read it.
        // Only onSuccess is overridden.
        AtomicReference<ADConfigBean> result = new AtomicReference<>();
        AdConfigRequest.requestAdConfig("device1", "", position, "official", "app", new GsonCallback<ADConfigBean>() {
            @Override
            public void onSuccess(Response<ADConfigBean> response) {
                result.set(response.body());
            }
        });
        Backend.await(() -> result.get() != null);
        return result.get();
    }

    @Test
    public void theSplashPositionHasItsAdAndAnotherNone() {
        // Position 2 has an ad, with code 0 and target_type 1, while position 9 answers with code
        // 400.
        ADConfigBean config = request("2");
        assertEquals(0, config.code);
        assertEquals("1", config.data.app.target_type);
        assertEquals(400, request("9").code);
    }
}
