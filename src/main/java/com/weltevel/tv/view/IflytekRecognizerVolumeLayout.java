/*
 * Inflates its layout into itself, and from then on its state text and volume bar follow the
 * recognizer: listening when speech begins, recognizing with the bar reset when speech ends, and
 * the whole view hidden once a result arrives.
 */
package com.weltevel.tv.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.weltevel.tv.R;

/**
 * Shown while the recognizer listens: what it is doing and the volume it hears.
 */
public class IflytekRecognizerVolumeLayout extends LinearLayout {

    private final TextView tv_state;
    private final ProgressBar pb_volume;

    public IflytekRecognizerVolumeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with this as the root has to come before the lookups, or findViewById would
        // find nothing.
        inflate(context, R.layout.layout_iflytek_volume, this);
        tv_state = findViewById(R.id.tv_state);
        pb_volume = findViewById(R.id.pb_volume);
    }

    /** 0 to 30, as the recognizer reports it. */
    public void setVolumeLevel(int volume) {
        pb_volume.setProgress(volume);
    }

    public void onBeginOfSpeech() {
        tv_state.setText(R.string.iflytek_listening_str);
    }

    public void onEndOfSpeech() {
        tv_state.setText(R.string.iflytek_recognizing_str);
        pb_volume.setProgress(0);
    }

    public void onSpeechResult() {
        // Nothing in this class makes the view visible again.
        setVisibility(GONE);
    }
}
