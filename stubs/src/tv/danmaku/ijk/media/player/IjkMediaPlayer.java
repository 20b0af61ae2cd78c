// Stand-in for ijkplayer's IjkMediaPlayer: decodes and draws nothing; on the main looper it goes
// through prepared, started, paused and completed as if playing an 8 s, 720x1280 video.
package tv.danmaku.ijk.media.player;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;

import java.io.IOException;

public class IjkMediaPlayer extends AbstractMediaPlayer {
    public static final int OPT_CATEGORY_PLAYER = 4;

    private static final long DURATION_MS = 8000;
    private static final int VIDEO_WIDTH = 720;
    private static final int VIDEO_HEIGHT = 1280;

    private enum State { IDLE, INITIALIZED, PREPARING, PREPARED, STARTED, PAUSED, COMPLETED, STOPPED }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mCompletion = this::complete;
    private State mState = State.IDLE;
    private String mPath;
    private boolean mStartOnPrepared;
    private long mPosition;
    private long mStartedAt;

    @Override
    public void setDataSource(String path) throws IOException {
        mPath = path;
        mState = State.INITIALIZED;
    }

    // Options (such as "mediacodec" for hardware decoding) change nothing here.
    public void setOption(int category, String name, long value) {
    }

    @Override
    public void setSurface(Surface surface) {
        // Nothing is drawn.
    }

    // Reports prepared (after the video size) on the looper; a missing path is reported as an error.
    @Override
    public void prepareAsync() {
        // Only a null or empty path fails, while the library opens the source and reports an error
        // when it cannot be read.
        if (mPath == null || mPath.isEmpty()) {
            mHandler.post(() -> notifyOnError(MEDIA_ERROR_UNKNOWN, 0));
            return;
        }
        mState = State.PREPARING;
        mHandler.post(() -> {
            mState = State.PREPARED;
            mPosition = 0;
            notifyOnVideoSizeChanged(VIDEO_WIDTH, VIDEO_HEIGHT, 1, 1);
            notifyOnPrepared();
            if (mStartOnPrepared) {
                mStartOnPrepared = false;
                start();
            }
        });
    }

    // Plays from the current position; a start while preparing waits for prepared. A start from
    // prepared or completed reports rendering start; completion follows when the time is played.
    @Override
    public void start() {
        if (mState == State.PREPARING) {
            mStartOnPrepared = true;
            return;
        }
        if (mState != State.PREPARED && mState != State.PAUSED && mState != State.COMPLETED) {
            return;
        }
        if (mState != State.PAUSED) {
            mHandler.post(() -> notifyOnInfo(MEDIA_INFO_VIDEO_RENDERING_START, 0));
        }
        if (mPosition >= DURATION_MS) {
            mPosition = 0;
        }
        mState = State.STARTED;
        mStartedAt = SystemClock.uptimeMillis();
        mHandler.postDelayed(mCompletion, DURATION_MS - mPosition);
    }

    private void complete() {
        mState = State.COMPLETED;
        mPosition = DURATION_MS;
        notifyOnCompletion();
    }

    @Override
    public void pause() {
        if (mState == State.STARTED) {
            mPosition = getCurrentPosition();
            mHandler.removeCallbacks(mCompletion);
            mState = State.PAUSED;
        }
    }

    @Override
    public void stop() {
        mHandler.removeCallbacksAndMessages(null);
        mStartOnPrepared = false;
        mPosition = 0;
        mState = State.STOPPED;
    }

    @Override
    public void reset() {
        stop();
        mPath = null;
        mState = State.IDLE;
    }

    @Override
    public void release() {
        reset();
        resetListeners();
    }

    @Override
    public boolean isPlaying() {
        return mState == State.STARTED;
    }

    private boolean hasVideo() {
        return mState == State.PREPARED || mState == State.STARTED || mState == State.PAUSED
                || mState == State.COMPLETED;
    }

    @Override
    public int getVideoWidth() {
        return hasVideo() ? VIDEO_WIDTH : 0;
    }

    @Override
    public int getVideoHeight() {
        return hasVideo() ? VIDEO_HEIGHT : 0;
    }

    @Override
    public long getCurrentPosition() {
        if (mState == State.STARTED) {
            return Math.min(DURATION_MS, mPosition + SystemClock.uptimeMillis() - mStartedAt);
        }
        return mPosition;
    }

    @Override
    public long getDuration() {
        return hasVideo() ? DURATION_MS : 0;
    }

    @Override
    public void seekTo(long msec) {
        if (!hasVideo()) {
            return;
        }
        // The seek takes effect at once and no seek-complete event follows, unlike the library,
        // which seeks asynchronously and notifies an OnSeekCompleteListener.
        mPosition = Math.max(0, Math.min(DURATION_MS, msec));
        if (mState == State.STARTED) {
            mStartedAt = SystemClock.uptimeMillis();
            mHandler.removeCallbacks(mCompletion);
            mHandler.postDelayed(mCompletion, DURATION_MS - mPosition);
        }
    }
}
