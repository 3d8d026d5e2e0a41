/*
 * Wraps the iFlytek speech SDK for dictation. initIflytek registers the SDK with the application
 * context, and a shared instance keeps a weak reference to the latest caller's context.
 * onIflytekRecognize lazily creates one static recognizer, applies its settings, shows a volume
 * layout, and forwards SDK callbacks to that layout and to the caller's listener. The recognizer
 * keeps the context it was created with until onIflytekDestroy clears it, after which the next
 * recognize call builds a new one. The chosen language index and an enable flag are persisted
 * through MMKVUtil.
 */
package com.weltevel.tv.iflytek;

import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.weltevel.tv.AppContext;
import com.weltevel.tv.utils.MMKVUtil;
import com.weltevel.tv.view.IflytekRecognizerVolumeLayout;

import java.lang.ref.WeakReference;

/**
 * 语音识别工具
 */
public class IflytekUtils {
    /**
     * MMKV key for the language index that setLanguage(int) maps to a language and accent.
     */
    public static final String IFLYTE_LANGUAGE = "iflyte_language";
    /**
     * Static, so all instances and the static setLanguage methods act on the same recognizer; it
     * is null before onIflytekCreate and again after onIflytekDestroy.
     */
    private static SpeechRecognizer mIat;
    private RecognizerDialog mIatDialog;
    private final boolean isShowDialog = false;
    /**
     * Replaced on every instance(Context) call; once the context is cleared, onIflytekCreate
     * creates nothing and the init listener shows no toast.
     */
    private WeakReference<Context> mWeakReference;
    /**
     * Toasts the failure code only while the referenced context is still alive.
     */
    private InitListener mInitListener = new InitListener() {
        @Override
        public void onInit(int code) {
            if (code != ErrorCode.SUCCESS && mWeakReference != null && mWeakReference.get() != null) {
                Toast.makeText(mWeakReference.get(), "初始化失败，错误码：" + code + ",请点击网址https://www.xfyun.cn/document/error-code查询解决方案", Toast.LENGTH_SHORT).show();
            }
        }
    };

    private static IflytekUtils instance;

    /**
     * SDK 初始化
     */
    public static void initIflytek() {
        try {
            StringBuffer param = new StringBuffer();
            //初始化
            param.append("appid=YOUR_IFLYTEK_APP_ID").append(",").append("engine_mode=msc");
            // Uses the application context rather than a screen's, so the registration is not tied
            // to any single activity.
            SpeechUtility.createUtility(AppContext.getInstance(), param.toString());
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public IflytekUtils() {
    }

    public static IflytekUtils instance(Context context) {
        // One shared instance; each call only swaps in the caller's context, which later toasts
        // and recognizer creation then use.
        if (instance == null) {
            instance = new IflytekUtils();
        }
        //不会有内存泄漏
        instance.mWeakReference = new WeakReference<>(context);
        return instance;
    }

    /**
     * 语音识别活动创建
     */
    private void onIflytekCreate() {
        try {
            // If the context is gone, nothing is created and mIat stays null.
            if (mWeakReference != null && mWeakReference.get() != null) {
                mIat = SpeechRecognizer.createRecognizer(mWeakReference.get(), mInitListener);
                // Parameters are applied only here, right after creation, and a reused recognizer
                // keeps them.
                setParam();
            }
        } catch (Throwable r) {
            r.printStackTrace();
        }
    }

    /**
     * 语音识别转换
     *
     * @param ifly_re_layout              音频
     * @param mRecognizerDialogListener 结果识别
     */
    public void onIflytekRecognize(IflytekRecognizerVolumeLayout ifly_re_layout, OnRecognizerListener mRecognizerDialogListener) {
        try {
            // Creates the recognizer on first use and again after onIflytekDestroy has cleared it.
            if (mIat == null) onIflytekCreate();
            // Layout visibility serves as the busy flag: while it is shown, further calls return
            // without starting another session.
            if (ifly_re_layout.getVisibility() == View.VISIBLE) return;
            ifly_re_layout.setVisibility(View.VISIBLE);
            // Listening starts without requesting Android audio focus.
            mIat.setParameter(SpeechConstant.REQUEST_AUDIO_FOCUS, "false");
            // The wrapper drives the volume layout first, then passes results and errors to the
            // caller's listener; volume and speech start or end events are not forwarded.
            mIat.startListening(new OnRecognizerListener() {
                @Override
                public void onVolumeChanged(int volume, byte[] data) {
                    ifly_re_layout.setVolumeLevel(volume);
                }

                @Override
                public void onBeginOfSpeech() {
                    ifly_re_layout.onBeginOfSpeech();
                }

                @Override
                public void onEndOfSpeech() {
                    ifly_re_layout.onEndOfSpeech();
                }

                @Override
                public void onResult(RecognizerResult recognizerResult, boolean b) {
                    ifly_re_layout.onSpeechResult();
                    mRecognizerDialogListener.onResult(recognizerResult, b);
                }

                @Override
                public void onError(SpeechError speechError) {
                    ifly_re_layout.setVisibility(View.GONE);
                    mRecognizerDialogListener.onError(speechError);
                }
            });
        } catch (Throwable r) {
            r.printStackTrace();
        }
    }

    /**
     * 参数设置
     */
    private void setParam() {
        // 清空参数
        mIat.setParameter(SpeechConstant.PARAMS, null);
        // 设置听写引擎
        mIat.setParameter(SpeechConstant.ENGINE_TYPE, SpeechConstant.TYPE_CLOUD);
        // 设置返回结果格式
        mIat.setParameter(SpeechConstant.RESULT_TYPE, "json");

        // The language comes from the stored index at creation time; a later stored change takes
        // effect only through setLanguage(int) or a new recognizer.
        setLanguage(getIflyteLanguageType());
        // 设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理
        mIat.setParameter(SpeechConstant.VAD_BOS, "4000");
        // 设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入， 自动停止录音
        mIat.setParameter(SpeechConstant.VAD_EOS, "2000");
        // 设置标点符号
        mIat.setParameter(SpeechConstant.ASR_PTT, "0");
        // 设置音频保存格式和路径
        mIat.setParameter(SpeechConstant.AUDIO_FORMAT, "wav");
        // Every session uses this one fixed path under external storage.
        mIat.setParameter(SpeechConstant.ASR_AUDIO_PATH, Environment.getExternalStorageDirectory() + "/msc/iat.wav");
    }

    /**
     * 设置语言
     *
     * @param language index
     */
    public static void setLanguage(int language) {
        // Index 0 gives zh_cn with no accent, 1 zh_cn with minnanese, 2 zh_cn with cn_cantonese, 3
        // en_us, and 4 ja_jp; any other index, such as 7, matches no case and sets nothing.
        switch (language) {
            case 0:
                setLanguage("zh_cn", null);
                break;
            case 1: {
                setLanguage("zh_cn", "minnanese");
                break;
            }
            case 2: {
                setLanguage("zh_cn", "cn_cantonese");
                break;
            }
            case 3: {
                setLanguage("en_us", null);
                break;
            }
            case 4: {
                setLanguage("ja_jp", null);
                break;
            }
        }
    }

    /**
     * 设置语言
     *
     * @param language
     * @param accent
     */
    public static void setLanguage(String language, String accent) {
        try {
            // Acts on the static recognizer; if none exists yet, the exception is caught and
            // printed and the call has no effect.
            mIat.setParameter(SpeechConstant.LANGUAGE, language);
            mIat.setParameter(SpeechConstant.ACCENT, accent);
        } catch (Throwable r) {
            r.printStackTrace();
        }

    }

    /**
     * 语音识别销毁
     */
    public void onIflytekDestroy() {
        try {
            if (mIat != null) {
                //取消识别
                mIat.cancel();
                //销毁对象
                mIat.destroy();
                // A destroyed recognizer cannot listen again: the next screen creates a new one.
                mIat = null;
            }
        } catch (Throwable r) {
            r.printStackTrace();
        }

    }

    //获取语言类型
    public static int getIflyteLanguageType() {
        // Falls back to 0 (zh_cn, no accent) both when nothing is stored and when the read throws.
        int iflyte_language = 0;
        try {
            iflyte_language = MMKVUtil.getValue(IFLYTE_LANGUAGE, 0);
        } catch (Throwable r) {
            r.printStackTrace();
        }
        return iflyte_language;
    }

    //设置语言类型
    public static void setIflyteLanguageType(int iflyte_language) {
        try {
            // Only persists the index; the live recognizer keeps its language until
            // setLanguage(int) runs or a new recognizer is created.
            MMKVUtil.setValue(IFLYTE_LANGUAGE, iflyte_language);
        } catch (Throwable r) {
            r.printStackTrace();
        }
    }


    /**
     * Cached enable flag: 0 means not read yet, 1 means enabled, and any other value means
     * disabled.
     */
    private static int iflytek;

    /**
     * 判断是否可进行语音识别
     */
    public static boolean isIflytekEnable() {
        try {
            // Reads IFLYTEK_KEY with a default of 1 (enabled); a stored 0 is read again on every
            // call, because 0 also marks the unread state.
            if (iflytek == 0) iflytek = MMKVUtil.getValue("IFLYTEK_KEY", 1);
        } catch (Throwable r) {
            r.printStackTrace();
        }
        return iflytek == 1;
    }

}
