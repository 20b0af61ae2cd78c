package app.player;

/**
 * Playback commands; seekTo receives the target point through its parameter named duration.
 */
public interface PlayerControl {
    //事件播放
    void play();
    //拖动播放
    void seekTo(double duration);
    //暂停
    void pause();
    //停止
    void stop();
}
