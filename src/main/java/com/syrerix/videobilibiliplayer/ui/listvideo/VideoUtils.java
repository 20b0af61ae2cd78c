/*
 * Aspect-ratio fitting, used to size a video's texture.
 */
package com.syrerix.videobilibiliplayer.ui.listvideo;

import android.util.Pair;

public class VideoUtils {

    /** The largest size of the media's aspect ratio that fits into bounds (width, height). */
    public static Pair<Integer, Integer> fitSize(Pair<Integer, Integer> bounds, Pair<Integer, Integer> media) {
        if (media.first <= 0 || media.second <= 0) {
            return bounds;
        }
        // The side that limits the scale decides; the other side follows the media's ratio.
        if ((long) bounds.first * media.second <= (long) bounds.second * media.first) {
            // Here the width is the limit. For example, bounds 1080x1920 and media 1920x1080 give
            // 1080*1080 <= 1920*1920, so the result is 1080 by 1080*1080/1920 = 607; longs keep
            // these products within range.
            return new Pair<>(bounds.first, (int) ((long) bounds.first * media.second / media.first));
        }
        return new Pair<>((int) ((long) bounds.second * media.first / media.second), bounds.second);
    }
}
