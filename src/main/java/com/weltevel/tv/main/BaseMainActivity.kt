/*
 * Runs the full-screen live TV screen. At start it loads the channel list and playback settings on
 * an IO task. For each channel it resolves a stream address on a background task, sets the request
 * headers and starts live_video, and it retries after the stream ends or fails. Remote-control
 * keys go through handleKeyDown to the channel panel, number entry, channel stepping, favorites
 * and dialogs. currChannelItemResponse and oldChannelItemResponse hold the shared play state, and
 * channel changes in this class go through playChannel(item, rePlay). Pending lookups and delayed
 * key actions are kept as disposables, and each is cancelled before a new one of its kind is
 * started.
 */
package com.weltevel.tv.main

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import android.widget.Toast

import com.galvilor.sdk.P2pEngine
import com.iflytek.cloud.RecognizerResult
import com.iflytek.cloud.SpeechError
import com.weltevel.baselib.abs.AbsFragmentActivity
import com.weltevel.baselib.abs.AbsThreadListener
import com.weltevel.baselib.api.AppException
import com.weltevel.baselib.api.UBEDCryUtils
import com.weltevel.baselib.com.MessageEvent
import com.weltevel.baselib.gsyvideo.OnVideoAllCallBack
import com.weltevel.baselib.json.JSON
import com.weltevel.baselib.view.MarqueeView
import com.weltevel.tv.R
import com.weltevel.tv.api.UBPlayUrlApiUtils
import com.weltevel.tv.dialog.CommChannelDialog
import com.weltevel.tv.dialog.CommDialog
import com.weltevel.tv.dialog.DialogUtils
import com.weltevel.tv.dialog.ExitDialog
import com.weltevel.tv.dialog.SwitchP2PDialog
import com.weltevel.tv.dns.DNSVpnServiceUtils
import com.weltevel.tv.iflytek.IflytekUtils
import com.weltevel.tv.iflytek.JsonParser
import com.weltevel.tv.iflytek.OnRecognizerListener
import com.weltevel.tv.main.bean.ChanelListBean
import com.weltevel.tv.main.bean.LoginInfoBean
import com.weltevel.tv.main.bean.ResultBean
import com.weltevel.tv.main.response.ChannelItemResponse
import com.weltevel.tv.main.service.TVLiveService
import com.weltevel.tv.main.utils.OnKeyUtils
import com.weltevel.tv.main.utils.PermsUtils
import com.weltevel.tv.main.view.OnItemClickChanneListener
import com.weltevel.tv.utils.AppUtils
import com.weltevel.tv.utils.MMKVUtil
import com.weltevel.tv.utils.SystemPropertiesProxy
import com.weltevel.tv.utils.ViewFocusableUtils
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder
import com.shuyu.gsyvideoplayer.utils.GSYVideoType

import io.reactivex.disposables.Disposable

import java.util.ArrayList
import java.util.HashMap

import kotlinx.android.synthetic.main.activity_main.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Open for subclasses. It receives the channel list's item click and long-press callbacks, and
 * click and long-click on the video view.
 */
open class BaseMainActivity : AbsFragmentActivity(), OnItemClickChanneListener, View.OnClickListener, View.OnLongClickListener {

    /**
     * A new dialog is created on each DPAD_LEFT press while the channel panel is hidden, and this
     * field keeps the last one shown.
     */
    var mCommChannelDialog: CommChannelDialog? = null
    /**
     * Pending up/down channel step. It is disposed before each new step, so key repeats closer
     * than 100 ms replace one another.
     */
    private var mPreNextChannelDisposable: Disposable? = null
    var mMarqueeView: MarqueeView<Any>? = null
    /**
     * The previously played channel. It is only updated when playChannel receives an item
     * different from the current one.
     */
    var oldChannelItemResponse: ChannelItemResponse? = null
    /**
     * The channel last passed to playChannel(item, rePlay). Replays, favorites and the
     * same-channel check all read it.
     */
    var currChannelItemResponse: ChannelItemResponse? = null

    /**
     * Address lookup in flight. onCdnTvPlay disposes it before starting another, so a superseded
     * lookup is cancelled.
     */
    var mGetCDNUrlDisposable: Disposable? = null

    /**
     * Decrypted login configuration. It stays null until getChannelList's run parses it, and also
     * if parsing fails there.
     */
    var mConfigInfoBean: LoginInfoBean? = null

    //播放器守护
    var mTVLiveService: Intent? = null

    // Holds the delayed replays of event 4097, which end with the screen.
    private val mReplayHandler = Handler()

    //点击长按事件
    override fun OnItemLongClickChannel(response: ChannelItemResponse): Boolean {
        setCollectChannel(response)
        return true
    }

    /**
     * The video view gets its options and callbacks before getChannelList starts, because that
     * task's onSucceed plays the first channel into live_video.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.activity_main)
        mMarqueeView = findViewById(com.ubdata.hdtv.R.id.marqueeView)
        mMarqueeView?.visibility = View.GONE

        channel_layout.setOnItemClickChanneListener(this)
        // The panel starts hidden, so the first key and click handlers treat the screen as full
        // video.
        channel_layout.visibility = View.GONE
        // Initial header map for the player. setHttpHeaders replaces it for each channel once an
        // address is resolved.
        val map: MutableMap<String, String> = HashMap()
        map["allowCrossProtocolRedirects"] = "true"
        GSYVideoOptionBuilder()
                .setCacheWithPlay(false)
                .setMapHeadData(map)
                .setVideoAllCallBack(object : OnVideoAllCallBack() {
                    // Both end of stream and play errors go to rePlayChannel, which only retries
                    // while the replay settings allow.
                    override fun onAutoComplete(url: String?, vararg objects: Any?) {
                        rePlayChannel("onAutoComplete")
                    }

                    override fun onPlayError(url: String?, vararg objects: Any?) {
                        rePlayChannel("onPlayError")
                    }
                }).build(live_video)
        live_video.setOnClickListener(this)
        live_video.setOnLongClickListener(this)
        // Starts the IO task that loads the configuration and then plays the initial channel.
        getChannelList()

        /**
         * 语音识别
         */
        try {
            // Voice input is switched on only when the recognizer reports it is enabled. Any
            // failure is logged and startup continues.
            if (IflytekUtils.isIflytekEnable()) {
                SystemPropertiesProxy.enableUBVoice()
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }

        // The player service started here is stopped again in onDestroy.
        mTVLiveService = Intent(this, TVLiveService::class.java)
        this.startService(mTVLiveService)
        P2pEngine.getInstance().addP2pStatisticsListener(MainP2pStatisticsListener())
        // DNS setup may start another activity; its result comes back through onActivityResult
        // below.
        DNSVpnServiceUtils.initDNS(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every activity result, whatever its request code, is forwarded to the DNS helper.
        DNSVpnServiceUtils.onActivityResult(this, requestCode, resultCode)
    }

    /**
     * Defaults that getChannelList overwrites from the configuration: the retry budget per
     * channel, the delay in seconds before a retry, and whether retries are on (1) or off.
     */
    var return_replay_number = 6
    var return_replay_second = 6
    var return_replay = 1//1续播,0不续播
    /**
     * Tokens from the latest resolved address. setHttpHeaders reads these fields, so onCdnTvPlay
     * sets them first.
     */
    var return_fftoken: String = ""
    var return_playtoken: String = ""
    var return_ipc: String = ""

    /**
     * 播放完成或播放出错时续播
     */
    fun rePlayChannel(errorMsg: String) {
        // There is no retry without a current channel, or when return_replay is anything other
        // than 1.
        if (currChannelItemResponse == null || return_replay != 1)
            return
        // The counter lives on the channel item, so each channel has its own budget. Starting from
        // 0 with return_replay_number 6, the check passes at counts 0 through 6, which gives seven
        // retries. The count is raised after playChannel has scheduled the delayed lookup.
        if (currChannelItemResponse!!.repaly_number <= return_replay_number) {
            playChannel(currChannelItemResponse, 1)
            currChannelItemResponse!!.repaly_number++
        }
    }

    /**
     * p2p上传下载显示
     */
    fun setP2pInfo(str: String) {
        tv_p2p_info.text = str
    }

    //播放频道
    fun playChannel(item: ChannelItemResponse) {
        /**
         * 同一频道正在播放时不重新播放
         */
        if (currChannelItemResponse != null
                && item == currChannelItemResponse) {
            // If the same item is still playing, nothing happens, so a click on the current
            // channel does not restart it. If that item has stopped, it is played again with
            // rePlay 0.
            if (live_video.isInPlayingState)
                return
        }
        playChannel(item, 0)
    }

    //列表点击频道
    override fun OnItemClickChannel(item: ChannelItemResponse) {
        // The panel is toggled first, then the item goes through the same-channel check.
        setChannelLayoutVisibility()
        playChannel(item)
    }

    /**
     * 频道列表
     */
    private fun getChannelList() {
        // run works off the main thread. It takes the panel's channel data, then reads the stored
        // login record and decrypts it into the configuration. A parse or decrypt failure is only
        // logged, so the replay defaults stay as they are and the channel list is still returned.
        onRxLifeIOTask(object : AbsThreadListener<ChanelListBean>() {

            override fun run(): ChanelListBean {
                var chanelListBean = channel_layout.getChanelListBean()
                try {
                    // The stored JSON's sign and iv fields are handed to aesDecrypt, and the
                    // output is parsed as LoginInfoBean.
                    val value = MMKVUtil.getValue("LOGIN_INFO_DATA_KEY", "")
                    val bean = JSON.parseObject(value, ResultBean::class.java)
                    val s = UBEDCryUtils.aesDecrypt(bean.sign, bean.iv)
                    mConfigInfoBean = JSON.parseObject(s, LoginInfoBean::class.java)
                    return_replay_number = mConfigInfoBean!!.return_replay_number//断流重播次数
                    return_replay_second = mConfigInfoBean!!.return_replay_second//断流后多少秒开始重播
                    return_replay = mConfigInfoBean!!.return_replay//断流后是否开始续播,1:开始,0:不开始
                    // Each of these calls appends the full notice list again, so messages ends up
                    // holding five copies in a row.
                    messages.addAll(mConfigInfoBean!!.getNoticeBeanList())
                    messages.addAll(mConfigInfoBean!!.getNoticeBeanList())
                    messages.addAll(mConfigInfoBean!!.getNoticeBeanList())
                    messages.addAll(mConfigInfoBean!!.getNoticeBeanList())
                    messages.addAll(mConfigInfoBean!!.getNoticeBeanList())
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
                return chanelListBean
            }

            // Sets the panel's initial state and plays its initial channel with rePlay 0, then
            // starts the marquee only if any notice was loaded.
            override fun onSucceed(value: ChanelListBean) {

                channel_layout.onInitVisibility()
                playChannel(channel_layout.getInitChannel(), 0)

                try {
                    if (messages.size > 0) {
                        messages.add("")
                        mMarqueeView?.visibility = View.VISIBLE
                        mMarqueeView?.startWithList(messages)
                    }
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
            }

            override fun onError(entity: Throwable) {
                onShowError(entity)
            }
        })
    }

    /**
     * Filled inside getChannelList's run and read in its onSucceed. This class never clears it.
     */
    val messages: MutableList<Any> = ArrayList<Any>()

    /**
     * 获取视频播放Url
     */
    fun playChannel(item: ChannelItemResponse?, rePlay: Int) {
        try {
            // The old channel is recorded before the swap, which lets DPAD_RIGHT return to it; a
            // replay of the current channel keeps it. A null item throws at item!!, the exception
            // is swallowed, and only oldChannelItemResponse changes.
            if (item !== currChannelItemResponse) oldChannelItemResponse = currChannelItemResponse
            currChannelItemResponse = item!!
            // The title is set right after the lookup is scheduled, while the address is still
            // being resolved.
            onCdnTvPlay(currChannelItemResponse!!, rePlay)
            live_video.setVideoName(currChannelItemResponse!!.title)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 获取播放地址并开始播放
     */
    private fun onCdnTvPlay(entity: ChannelItemResponse, rePlay: Int) {
        try {
            // Cancels the previous lookup, so a quick run of channel changes only plays the last
            // one.
            if (mGetCDNUrlDisposable != null) {
                mGetCDNUrlDisposable?.dispose()
                mGetCDNUrlDisposable = null
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        var delayMillis: Long = 0
        // The channel's position is recorded before the lookup starts, so it is recorded even when
        // the lookup fails.
        channel_layout.recordChannelIndex(entity)
        // The dialog helper receives the same rePlay flag here that saveCommChannel receives once
        // the lookup succeeds.
        CommChannelDialog.disposableCommChannel(rePlay)
        // Only replays wait. With return_replay_second 6, delayMillis is 6 * 1000 = 6000 ms, while
        // a normal switch starts at once.
        if (rePlay == 1) {
            delayMillis = (return_replay_second * 1000).toLong()
        }
        live_video.setLoadingVisibility(View.VISIBLE)
        // run executes on a new thread after delayMillis. It saves the class index and has
        // getUbPlayUrl fill entity's return_ fields, which onSucceed then reads.
        mGetCDNUrlDisposable = onNewThreadTask(delayMillis, object : AbsThreadListener<ChannelItemResponse>() {

            override fun run(): ChannelItemResponse {
                channel_layout.saveClassChannelIndex()
                UBPlayUrlApiUtils.getUbPlayUrl(rePlay, entity)
                return entity
            }

            override fun onSucceed(entity: ChannelItemResponse) {

                /**
                 * 播放地址
                 */
                entity.playUrl = entity.return_uri
                // The direct address is used by default. When P2P is switched on and return_type
                // is not 5, the engine's parsed URL is played instead.
                if (SwitchP2PDialog.getOpenP2pAble() && entity.return_type != 5) {
                    entity.playUrl = P2pEngine.getInstance().parseStreamUrl(entity.return_uri)
                }

                live_video.setLoadingVisibility(View.GONE)
                // The tokens are stored before setHttpHeaders reads them, and the headers are set
                // before onStartPlay, so the new stream starts with them.
                return_fftoken = entity.return_fftoken
                return_playtoken = entity.return_playtoken
                setHttpHeaders(entity)
                onStartPlay(entity.playUrl!!)

                // The saved-channel task is tied to the screen's lifecycle like the lookup itself.
                onRxLifeCycle(CommChannelDialog.saveCommChannel(rePlay, entity))
            }

            override fun onError(entity: Throwable) {
                // Hides the loading view and shows the error as a toast; the player is not
                // restarted here.
                live_video.setLoadingVisibility(View.GONE)
                onShowError(entity)
            }
        })
        // The lookup is bound to the activity lifecycle in addition to being held in
        // mGetCDNUrlDisposable.
        onRxLifeCycle(mGetCDNUrlDisposable)
    }

    /**
     * 开始播放
     */
    fun onStartPlay(playUrl: String) {
        // Caching is off (false), and the title argument is empty because playChannel sets the
        // name separately.
        live_video.setUp(playUrl, false, "")
        live_video.startPlayLogic()
    }

    /**
     * 设置头部
     */
    fun setHttpHeaders(entity: ChannelItemResponse) {
        val map = HashMap<String, String>()
        // Types 3, 4 and 5 get a fixed set of browser-style headers. Every other type sends
        // fftoken, then playtoken only when it is non-empty, and then the app's user agent.
        if (!(entity.return_type == 3 || entity.return_type == 4 || entity.return_type == 5)) {
            val userAgent = AppUtils.getUserAgent()
            map["fftoken"] = return_fftoken
            if (!TextUtils.isEmpty(return_playtoken)) {
                map["playtoken"] = return_playtoken
            }
            map["User-Agent"] = userAgent
        } else {
            map["Accept"] = "*/*"
            map["Accept-Language"] = "zh-TW,zh;q=0.9,en-US;q=0.8,en;q=0.7,zh-CN;q=0.6"
            map["Connection"] = "keep-alive"
            map["User-Agent"] = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/90.0.4430.212 Safari/537.36"
        }

        // The same map goes to the player and to the engine's HLS, MP4/FLV and file setters, so
        // every path sends the same headers.
        live_video.setMapHeadData(map)

        // http/https的m3u8 HLS
        P2pEngine.getInstance().setHttpHeadersForHls(map)
        // http/https 的mp4、flv等
        P2pEngine.getInstance().setHttpHeadersForMp4(map)
        P2pEngine.getInstance().setHttpHeadersForFile(map)
    }

    override fun onHasPermissionsdDo(vararg perms: String) {
        // permsType 1 marks a voice request made by handleKeyDown. It is reset to 0 before
        // recognition starts, so any other grant is passed to the base class.
        if (1 == permsType) {
            permsType = 0
            onIflytekRecognize()
        } else {
            super.onHasPermissionsdDo(*perms)
        }
    }

    /**
     * iflytek语音识别
     */
    private fun onIflytekRecognize() {
        IflytekUtils.instance(this)
                .onIflytekRecognize(ifly_re_layout, object : OnRecognizerListener {
                    override fun onResult(recognizerResult: RecognizerResult, b: Boolean) {
                        try {
                            // Spaces are removed from the recognized text before the channel panel
                            // matches it. A parse failure is shown as a toast.
                            val text: String = JsonParser.parseIatResult(recognizerResult.getResultString())
                            channel_layout.onRecognizerResult(text.replace(" ", ""))
                        } catch (e: Throwable) {
                            e.printStackTrace()
                            Toast.makeText(this@BaseMainActivity, e.toString(), Toast.LENGTH_SHORT).show()
                        }
                    }

                    override fun onError(speechError: SpeechError) {
                        Toast.makeText(this@BaseMainActivity, speechError.getPlainDescription(true), Toast.LENGTH_SHORT).show()
                    }
                })
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // handleKeyDown returns true when it consumed the key, or a Throwable when a handler
        // failed, which is logged before the default runs. null means the key falls through to the
        // system.
        val result = handleKeyDown(keyCode)
        if (result is Throwable) {
            result.printStackTrace()
        } else if (result == true) return true
        return super.onKeyDown(keyCode, event)
    }

    /**
     * The digits typed so far. They are shown in tv_chanel_num and cleared 2 s after the last
     * digit.
     */
    var mChannelNum = ""
    private var mChannelNumDisposable: Disposable? = null
    private fun handleKeyDown(keyCode: Int): Any? {
        when (keyCode) {
            KeyEvent.KEYCODE_F11, KeyEvent.KEYCODE_VOICE_ASSIST -> {
                try {
                    // Voice keys start recognition only when IFLYTEK_KEY is 1, which is also its
                    // default. Otherwise, or on an error, the key falls through.
                    val value = MMKVUtil.getValue("IFLYTEK_KEY", 1)
                    if (1 == value) {
                        //打开语音识别
                        permsType = 1
                        // The permission result arrives in onHasPermissionsdDo, which checks
                        // permsType.
                        requiresPermission(PermsUtils.getIflytePerms())
                        return true
                    }
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
            }
            KeyEvent.KEYCODE_MENU -> {
                try {
                    channel_layout.visibility = View.GONE
                    DialogUtils.getInstance().showSetDialog(this)
                    return true
                } catch (e: Throwable) {
                    return e
                }
            }
            KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, KeyEvent.KEYCODE_DPAD_CENTER -> {
                try {
                    // Only opens the panel. When the panel is already visible, the key is still
                    // consumed and nothing changes.
                    if (channel_layout.visibility == View.GONE) {
                        setChannelLayoutVisibility()
                    }
                    return true
                } catch (e: Throwable) {
                    return e
                }
            }

            //数字键
            KeyEvent.KEYCODE_0,
            KeyEvent.KEYCODE_1,
            KeyEvent.KEYCODE_2,
            KeyEvent.KEYCODE_3,
            KeyEvent.KEYCODE_4,
            KeyEvent.KEYCODE_5,
            KeyEvent.KEYCODE_6,
            KeyEvent.KEYCODE_7,
            KeyEvent.KEYCODE_8,
            KeyEvent.KEYCODE_9 -> {
                try {
                    // Each digit cancels the pending timer, so the number is acted on 2 s after
                    // the last key. getKeyNum builds the new text from the previous text and the
                    // pressed key.
                    if (null != mChannelNumDisposable) {
                        mChannelNumDisposable?.dispose()
                        mChannelNumDisposable = null
                    }
                    mChannelNum = OnKeyUtils.getKeyNum(mChannelNum, keyCode)
                    findViewById<TextView>(R.id.tv_chanel_num).setText(mChannelNum)
                    /**
                     * 延时执行
                     */
                    mChannelNumDisposable = onNewThreadTask(2000, object : AbsThreadListener<String>() {
                        // run does no work, so the task only serves as a 2000 ms delay before
                        // onSucceed.
                        override fun run(): String {
                            return ""
                        }

                        override fun onSucceed(value: String) {
                            try {
                                channel_layout.setChanelPlay(mChannelNum)
                            } catch (e: Throwable) {
                                e.printStackTrace()
                            }
                            // The text is cleared even when setChanelPlay throws.
                            mChannelNum = ""
                            findViewById<TextView>(R.id.tv_chanel_num).setText(mChannelNum)
                        }
                    })
                    return true
                } catch (e: Throwable) {
                    return e
                }
            }
            KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_DOWN -> {
                try {
                    try {
                        // With the panel hidden, up plays the previous channel and down the next.
                        // With it visible, a panel helper may consume the key at the edge of the
                        // focused list; otherwise the key falls through to normal focus movement.
                        if (channel_layout.visibility == View.GONE) {
                            when (keyCode) {
                                KeyEvent.KEYCODE_DPAD_UP -> {
                                    onPlayPreNextChannel(0)
                                    return true
                                }
                                KeyEvent.KEYCODE_DPAD_DOWN -> {
                                    onPlayPreNextChannel(1)
                                    return true
                                }
                            }
                        } else {
                            val decorView = window.decorView
                            // If nothing has focus, reading view.id throws, the inner catch logs
                            // it, and the key falls through.
                            val view = decorView.findFocus()
                            when (view.id) {
                                com.ubdata.hdtv.R.id.rv_channel_list -> {
                                    when (keyCode) {
                                        KeyEvent.KEYCODE_DPAD_UP -> {
                                            if (channel_layout.onChannelFirst())
                                                return true
                                        }
                                        KeyEvent.KEYCODE_DPAD_DOWN -> {
                                            if (channel_layout.onChannelLast())
                                                return true
                                        }
                                    }
                                }
                                com.ubdata.hdtv.R.id.rv_class_list -> {
                                    when (keyCode) {
                                        KeyEvent.KEYCODE_DPAD_UP -> {
                                            if (channel_layout.onClassFirst())
                                                return true
                                        }
                                        KeyEvent.KEYCODE_DPAD_DOWN -> {
                                            if (channel_layout.onClassLast())
                                                return true
                                        }
                                    }
                                }
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } catch (e: Throwable) {
                    return e
                }
            }
            //左方向键
            KeyEvent.KEYCODE_DPAD_LEFT -> {
                try {
                    // With the panel hidden, a new channel dialog opens. With the channel list
                    // focused, focus moves to the class list. In any other case the key falls
                    // through.
                    if (channel_layout.visibility == View.GONE) {
                        //频道调台页面
                        mCommChannelDialog = CommChannelDialog(this)
                        mCommChannelDialog?.show()
                        return true
                    } else {
                        val decorView = window.decorView
                        if (decorView.findFocus().id == com.ubdata.hdtv.R.id.rv_channel_list) {
                            channel_layout.requestClassFocus()
                            return true
                        }
                    }
                } catch (e: Throwable) {
                    return e
                }
            }
            //右方向键
            KeyEvent.KEYCODE_DPAD_RIGHT -> {
                try {
                    if (channel_layout.visibility == View.GONE) {
                        // With the panel hidden, the previous channel is played unless its
                        // dataType is 1. Otherwise the focus checks below still run.
                        if (oldChannelItemResponse != null && oldChannelItemResponse!!.dataType != 1) {
                            playChannel(oldChannelItemResponse!!)
                            return true
                        }
                    }
                    try {
                        val decorView = window.decorView
                        val view = decorView.findFocus()
                        when (view.id) {
                            com.ubdata.hdtv.R.id.rv_class_list -> {
                                // An empty channel list, or a class item the panel handles,
                                // consumes the key so focus cannot move right.
                                if (channel_layout.isChannelEmpty()) {
                                    return true
                                }
                                if (channel_layout.OnCurrItemClass()) {
                                    return true
                                }
                            }
                            com.ubdata.hdtv.R.id.rv_channel_list -> {
                                // The page request does not consume the key, so the default
                                // handler also runs.
                                channel_layout.requestChannelPage()
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } catch (e: Throwable) {
                    return e
                }
            }
        }
        return null
    }

    /**
     * 频道切换按钮
     */
    private fun onPlayPreNextChannel(type: Int) {
        // type 0 plays setPreChannel's result and 1 plays setNextChannel's. Because the pending
        // step is cancelled first, setPreChannel and setNextChannel are only called once 100 ms
        // pass without another press.
        if (null != mPreNextChannelDisposable) {
            mPreNextChannelDisposable?.dispose()
            mPreNextChannelDisposable = null
        }
        /**
         * 延时执行
         */
        mPreNextChannelDisposable = onNewThreadTask(100, object : AbsThreadListener<String>() {
            override fun onSucceed(entity: String?) {
                when (type) {
                    0 -> {
                        playChannel(channel_layout.setPreChannel(), 0)
                    }
                    1 -> {
                        playChannel(channel_layout.setNextChannel(), 0)
                    }
                }
            }
        })
        onRxLifeCycle(mPreNextChannelDisposable)
    }

    //长按打开收藏频道
    override fun onLongClick(v: View): Boolean {
        when (v.id) {
            com.ubdata.hdtv.R.id.live_video -> {

                // null tells setCollectChannel to use the current channel.
                setCollectChannel(null)
                return true
            }
        }
        return false
    }

    override fun onClick(v: View) {
        when (v.id) {
            com.ubdata.hdtv.R.id.live_video -> {
                if (channel_layout.visibility == View.GONE) {
                    setChannelLayoutVisibility()
                }
            }
        }
    }

    fun setChanelPrivateSwitch() {
        channel_layout.setChanelPrivateSwitch()
    }

    /**
     * 频道选择页面显示与隐藏
     */
    private fun setChannelLayoutVisibility() {
        // Any other visibility, such as INVISIBLE, is left unchanged.
        when (channel_layout.visibility) {
            View.GONE -> {
                channel_layout.onChanneListLayoutVisibility()
            }
            View.VISIBLE -> {
                onChannelListHide()
            }
        }
    }

    //隐藏频道列表
    private fun onChannelListHide() {
        channel_layout.visibility = View.GONE
        // Focus goes back to the video so keys reach the player handlers again.
        ViewFocusableUtils.setViewFocusable(live_video)
    }

    //处理错误
    fun onShowError(entity: Throwable) {
        // AppException shows only its message, while other errors show their full toString text.
        if (entity is AppException) {
            Toast.makeText(this, entity.message, Toast.LENGTH_SHORT).show()
        } else {
            Toast.makeText(this, entity.toString(), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * 重新播放
     */
    fun startPlayLogic() {
        try {
            live_video.startPlayLogic()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 添加删除收藏频道
     */
    fun setCollectChannel(item: ChannelItemResponse?) {
        try {
            // A null item means the current channel. If there is none, !! throws and the outer
            // catch logs it.
            val mChannelItem = item ?: currChannelItemResponse!!
            if (mChannelItem.dataType == 1) {
                Toast.makeText(this, "隱藏頻道不能收藏！", Toast.LENGTH_SHORT).show()
                return
            }
            // run executes on a new thread. It drops null entries, looks for the item's id, and if
            // the id is absent it adds a clone with isCollect 0 and saves the whole class as JSON
            // under Collect_Data. A true result means the channel was already a favorite, which
            // leads to the delete dialog.
            onRxLifeNewThreadTask(object : AbsThreadListener<Any>() {
                override fun run(): Boolean {
                    var isExist = false
                    val collectClass = channel_layout.getCollectClass()!!
                    collectClass.channel?.removeAll { null == it }
                    for (i in 0 until collectClass.channel!!.size)
                        if (TextUtils.equals(collectClass.channel!![i].id, mChannelItem.id))
                            isExist = true
                    if (!isExist) {
                        val response = mChannelItem.clone()
                        response.isCollect = 0
                        collectClass.channel?.add(response)
                        MMKVUtil.setValue("Collect_Data", JSON.toJSONString(collectClass))
                    }
                    return isExist
                }

                // Passes the untyped result on to the Boolean overload below.
                override fun onSucceed(o: Any) {
                    onSucceed(o as Boolean)
                }

                fun onSucceed(isExist: Boolean) {
                    if (isExist)
                        delectCollectDialog(mChannelItem)
                    else {
                        Toast.makeText(this@BaseMainActivity, getString(R.string.collect_success_str), Toast.LENGTH_SHORT).show()
                        channel_layout.initCollectIndex()
                        // The item on screen is marked with 1, while the stored clone keeps 0.
                        mChannelItem.isCollect = 1
                        channel_layout.refreshChannelList()
                    }
                }

                override fun onError(entity: Throwable) {
                    onShowError(entity)
                }
            })
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * Confirm removes every entry with the same id from the favorites class, saves the class under
     * Collect_Data, sets isCollect to 0 and refreshes that channel's view. Cancel only dismisses
     * the dialog.
     */
    fun delectCollectDialog(mChannelItemResponse: ChannelItemResponse) {
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_delect_collect, null)
        val mCollectDialog = CommDialog(this)
        mCollectDialog.setContentView(view)
        view.findViewById<View>(R.id.tv_confirm).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                mCollectDialog.dismiss()
                val collectClass = channel_layout.getCollectClass()!!
                collectClass.channel!!.removeAll { TextUtils.equals(it.id, mChannelItemResponse.id) }
                MMKVUtil.setValue("Collect_Data", JSON.toJSONString(collectClass))
                mChannelItemResponse.isCollect = 0
                channel_layout.reCollectChannelView(mChannelItemResponse.id)
            }
        })
        view.findViewById<View>(R.id.tv_cancel).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                mCollectDialog.dismiss()
            }
        })
        mCollectDialog.show()
    }

    /**
     * 记录一级分类的位置
     */
    fun saveCurrClassTop() {
        channel_layout.saveCurrClassTop()
    }

    override fun onBackPressed() {
        // Back first hides the panel, and only a press with the panel hidden asks whether to exit.
        if (channel_layout.visibility == View.VISIBLE) {
            channel_layout.visibility = View.GONE
            return
        }
        ExitDialog(this).show()
    }

    override fun supportEventBus(): Boolean {
        return true
    }

    override fun supportNetworkReceiver(): Boolean {
        return true
    }

    override fun onPause() {
        super.onPause()
        GSYVideoManager.onPause()
    }

    override fun onResume() {
        super.onResume()
        GSYVideoManager.onResume(false)
    }

    override fun onStart() {
        super.onStart()
        // Hardware decoding is switched on here and off again in onDestroy.
        GSYVideoType.enableMediaCodec()
        try {
            marqueeView.startFlipping()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onStop() {
        super.onStop()
        try {
            marqueeView.stopFlipping()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        //关闭播放器守护
        if (null != mTVLiveService) this.stopService(mTVLiveService)
        // The service, codec setting, number-entry timer, player, P2P engine and voice input are
        // all released here.
        GSYVideoType.disableMediaCodec()
        mReplayHandler.removeCallbacksAndMessages(null)
        mChannelNumDisposable?.dispose()
        live_video.release()
        P2pEngine.getInstance().stopP2p()
        /**
         * iflytek 释放
         */
        if (IflytekUtils.isIflytekEnable()) {
            IflytekUtils.instance(this).onIflytekDestroy()
            SystemPropertiesProxy.disableUBVoice()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefreshTaskData(event: MessageEvent) {
        // Each event of type 4097 queues its own replay 3000 ms later, so two events within 3 s
        // give two replays. Because rePlay is 1, onCdnTvPlay waits return_replay_second more, for
        // example 3 s + 6 s = 9 s with the defaults.
        if (event.eventType == 4097) {
            mReplayHandler.postDelayed(object : Runnable {
                override fun run() {
                    playChannel(currChannelItemResponse, 1)
                }
            }, 3000)
        }
    }

}
