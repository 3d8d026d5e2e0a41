/*
 * Runs app startup: it shows the version label and requests the initial permissions. Once they are
 * granted, it initializes MMKV and shows an optional splash ad with a countdown before fetching
 * the login configuration. The config chooses the video player and leads either to an update check
 * or to a channel-list fetch. A successful channel-list fetch opens MainActivity and finishes this
 * screen. Failures go through onShowError, whose dialog retries the failing step or closes the
 * screen. An EventBus event of type 4097 re-runs the config fetch after a delay.
 */
package com.weltevel.tv.splash

import android.os.Bundle
import android.os.Handler
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.weltevel.baselib.abs.AbsFragmentActivity
import com.weltevel.baselib.abs.AbsThreadListener
import com.weltevel.baselib.api.AppException
import com.weltevel.baselib.com.MessageEvent
import com.weltevel.baselib.glide.GlideApp
import com.weltevel.tv.AppContext
import com.weltevel.tv.R
import com.weltevel.tv.api.ChannelDataListApiUtils
import com.weltevel.tv.api.LoginApiUtils
import com.weltevel.tv.dialog.DialogUtils
import com.weltevel.tv.main.MainActivity
import com.weltevel.tv.main.bean.ChanelListBean
import com.weltevel.tv.main.bean.LoginInfoBean
import com.weltevel.tv.main.response.AdResponse
import com.weltevel.tv.main.utils.FileUtils
import com.weltevel.tv.main.utils.PermsUtils
import com.weltevel.tv.utils.GetOssUrlsUtils
import com.weltevel.tv.utils.MMKVUtil
import com.weltevel.tv.utils.OnSplashAdListener
import com.weltevel.tv.utils.PackageUtils
import com.weltevel.tv.utils.SplashAdUtils
import com.weltevel.tv.utils.SplashExitAdUtils
import com.weltevel.tv.utils.UpdateUtils
import com.shuyu.gsyvideoplayer.player.PlayerFactory
import com.shuyu.gsyvideoplayer.player.SystemPlayerManager
import com.tencent.mmkv.MMKV

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers

import java.util.concurrent.TimeUnit

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import tv.danmaku.ijk.media.exo2.Exo2PlayerManager

/**
 * 应用启动页
 */
class SplashActivity : AbsFragmentActivity() {

    /**
     * Countdown length in seconds; intervalRange emits 0 to count-1, so the label shows 3, 2, 1.
     */
    private val count = 3L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        // A failure building the version label is only toasted; startup still continues.
        try {
            val version: String = PackageUtils.getSelfVersionName()
            findViewById<TextView>(R.id.tv_version).text = String.format("%s(V%s)", getString(R.string.app_name), version)
        } catch (e: Throwable) {
            e.printStackTrace()
            Toast.makeText(this@SplashActivity, e.toString(), Toast.LENGTH_SHORT).show()

        }

        // Marks the initial request so onHasPermissionsdDo runs startup; it is reset to 0 there so
        // later grants fall through to the superclass.
        permsType = 1

        //请求初始权限
        requiresPermission(PermsUtils.getInitPerms())
    }

    override fun onHasPermissionsdDo(vararg perms: String) {
        when (permsType) {
            1 -> {
                //初始化MMKV
                permsType = 0
                // MMKV is set up only after permissions are granted, with its directory from
                // FileUtils, and before any ad or config step runs.
                MMKV.initialize(FileUtils.getMMKVDirPath())
                //显示广告
                showSplashAd()
            }
            else -> {
                super.onHasPermissionsdDo(*perms)
            }
        }

    }

    private fun showSplashAd() {
        // The countdown label stays hidden unless an ad is actually shown.
        findViewById<TextView>(R.id.tv_interval).visibility = View.GONE
        SplashAdUtils.showSplashAd(object : OnSplashAdListener {
            override fun openMain() {
                onInitData(false)
            }

            override fun openMainLoadAd(mAdResponse: AdResponse) {

                findViewById<TextView>(R.id.tv_interval).visibility = View.VISIBLE
                // Only type 1 ads load an image into the background; any other type still runs the
                // countdown over the default layout.
                if (mAdResponse.type == 1) {
                    GlideApp.with(AppContext.getInstance())
                        .load(mAdResponse.splashAdFilePath)
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .into(findViewById<ImageView>(R.id.iv_bg))
                }

                // Emits 0, 1, 2 at 0 s, 1 s and 2 s, so the label reads "跳過 3", "跳過 2", "跳過 1";
                // completion then starts the config fetch.
                onRxLifeCycle(Flowable.intervalRange(0, count, 0, 1, TimeUnit.SECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnNext {
                            findViewById<TextView>(R.id.tv_interval).text = String.format("跳過  %s", (count - it))
                        }
                        .doOnComplete {
                            onInitData(false)
                        }
                        .subscribe())
            }
        })
    }

    private fun onInitData(isGetOss: Boolean) {

        //拉取配置信息
        onRxLifeIOTask(object : AbsThreadListener<LoginInfoBean>() {
            override fun run(): LoginInfoBean {
                return LoginApiUtils.getLoginConfigInfoBean()
            }

            override fun onSucceed(value: LoginInfoBean) {

                // Any value other than 2 selects Exo; PlayerType is stored as 1 for Exo and 0 for
                // the system player.
                if (value.return_player != 2 ) {
                    //使用Exo播放器
                    PlayerFactory.setPlayManager(Exo2PlayerManager::class.java);
                    MMKVUtil.setValue("PlayerType" , 1)
                } else {
                    //使用系统播放器
                    PlayerFactory.setPlayManager(SystemPlayerManager::class.java);
                    MMKVUtil.setValue("PlayerType" , 0)
                }

                try {
                    // When a newer version code exists, only the update check runs and the channel
                    // list is not fetched on this path. An exception here shows a toast and an
                    // error dialog that retries the whole config fetch.
                    if (PackageUtils.getSelfVersionCode() < value.return_updata.version_code) {
                        //新版本
                        UpdateUtils.instance(this@SplashActivity).chkUpdate(value.return_updata)
                    } else {
                        getChannelList(value.return_cacheChanneltime)
                    }
                } catch (e: Throwable) {
                    e.printStackTrace()
                    Toast.makeText(this@SplashActivity, e.toString(), Toast.LENGTH_SHORT).show()
                    onShowError(e, View.OnClickListener { onInitData(false) })
                }

                //开机广告
                try {
                    SplashAdUtils.onDownloadSplashAdData(value.return_advert_list)
                } catch (e: Throwable) {
                    e.printStackTrace()
                }

                //退出广告
                try {
                    SplashExitAdUtils.onDownloadAdData(value.return_advert_exit_list)
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
            }

            override fun onError(entity: Throwable) {
                if (entity is AppException) {
                    // Code -10403 on a normal attempt fetches alternate URLs, then retries once
                    // with isGetOss true, where any error shows the dialog. The dialog's retry
                    // passes false again.
                    if (isGetOss || entity.code != -10403) {
                        onShowError(entity, View.OnClickListener { onInitData(false) })
                    } else {
                        onGetOssAppUrls()
                    }
                } else {
                    onShowError(entity, View.OnClickListener { onInitData(false) })
                }
            }
        })
    }

    private fun onGetOssAppUrls() {
        onRxLifeNewThreadTask(object : AbsThreadListener<Boolean>() {
            // onInitData(true) runs whatever boolean the URL fetch returns; no onError is
            // overridden here.
            override fun onSucceed(value: Boolean) {
                onInitData(true)
            }

            override fun run(): Boolean {
                return GetOssUrlsUtils.getGetOssUrlList()
            }
        })
    }

    fun getChannelList(return_cacheChanneltime: Int) {

        // Uses the cache time from the config. On success the bean is ignored and the main screen
        // opens. On error, the retry repeats only this step.
        onRxLifeIOTask(object : AbsThreadListener<ChanelListBean>() {
            override fun run(): ChanelListBean {
                return ChannelDataListApiUtils.requstChanelListData(return_cacheChanneltime)
            }

            override fun onSucceed(value: ChanelListBean) {
                openMain()
            }

            override fun onError(entity: Throwable) {
                onShowError(entity, View.OnClickListener { getChannelList(return_cacheChanneltime) })
            }
        })

    }

    fun openMain() {
        // finish() drops the splash screen so Back does not return to it.
        startActivity(Intent(this@SplashActivity, MainActivity::class.java))
        finish()
    }

    fun onShowError(entity: Throwable, mReListener: View.OnClickListener) {
        var eMsg: String
        // A non-AppException keeps code 0 and actionType 0; the dialog's second listener closes
        // this screen.
        var errorCode = 0
        var actionType = 0
        if (entity is AppException) {
            eMsg = String.format("%s(%s)", entity.message, entity.code)
            errorCode = entity.code
            actionType = entity.actionType
        } else {
            eMsg = entity.toString()
        }
        DialogUtils.showErrorDialog(this@SplashActivity, actionType, errorCode, eMsg, mReListener, View.OnClickListener { finish() })
    }

    /**
     * 收到刷新事件后延迟重新拉取配置
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefreshTaskData(event: MessageEvent) {
        // Only type 4097 is handled, by re-fetching config after 3000 ms; other event types are
        // ignored.
        when (event.eventType) {
            4097 -> {
                //EventBus 通知刷新
                Handler().postDelayed(object : Runnable {
                    override fun run() {
                        onInitData(false)
                    }
                }, 3000)
            }

            else -> {
            }
        }
    }

    /**
     * Returning true opts this activity into EventBus so onRefreshTaskData can receive events.
     */
    override fun supportEventBus(): Boolean {
        return true
    }
}
