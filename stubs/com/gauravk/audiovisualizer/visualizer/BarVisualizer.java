package com.gauravk.audiovisualizer.visualizer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Plain stand-in for the audio visualizer's BarVisualizer, a renderer that is not rebuilt: an
 * empty view that accepts the audio session it is given and draws nothing.
 */
public class BarVisualizer extends View {
    public BarVisualizer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Ignores the session, so no android.media.Visualizer is created and no audio permission is
     * needed.
     */
    public void setAudioSessionId(int audioSessionId) {
    }
}
