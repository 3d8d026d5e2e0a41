@file:Suppress("unused")

package kotlinx.android.synthetic.main.activity_main

import android.app.Activity
import android.widget.TextView
import com.weltevel.baselib.gsyvideo.LiveControlVideo
import com.weltevel.baselib.view.MarqueeView
import com.weltevel.tv.R
import com.weltevel.tv.main.view.ChanneListLayout
import com.weltevel.tv.view.IflytekRecognizerVolumeLayout

/**
 * Written by hand in place of the Gradle plugin that generated these: the views of activity_main
 * that BaseMainActivity uses.
 */
val Activity.channel_layout: ChanneListLayout
    get() = findViewById(R.id.channel_layout)

val Activity.live_video: LiveControlVideo
    get() = findViewById(R.id.live_video)

val Activity.tv_p2p_info: TextView
    get() = findViewById(R.id.tv_p2p_info)

val Activity.ifly_re_layout: IflytekRecognizerVolumeLayout
    get() = findViewById(R.id.ifly_re_layout)

val Activity.marqueeView: MarqueeView<Any>
    get() = findViewById(R.id.marqueeView)
