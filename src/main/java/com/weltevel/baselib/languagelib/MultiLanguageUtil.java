/*
 * Saves the chosen language as an int code from LanguageType under SAVE_LANGUAGE in MMKV and
 * applies it to Android resources. Every reader falls back to a code derived from the system
 * locale when nothing is saved. getLanguageLocale maps the code to a Locale. attachBaseContext
 * applies that locale when a base context is attached: on API 24+ it builds a new configuration
 * context, and on older releases it updates the existing resources in place. updateLanguage saves
 * a new code and then updates the given context's resources.
 */
package com.weltevel.baselib.languagelib;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.weltevel.tv.AppContext;
import com.weltevel.tv.utils.MMKVUtil;
import com.ubdata.hdtv.R;

import java.util.Locale;

/**
 * <p>Description  :多语言切换.</p>
 */

public class MultiLanguageUtil {

    /**
     * MMKV key whose int value is one of the LanguageType codes.
     */
    public static final String SAVE_LANGUAGE = "save_language";

    /**
     * 设置语言
     */
    private static void setConfiguration(Context context) {
        // The current Configuration is changed in place and then passed to updateConfiguration
        // with the display metrics, so the resources resolve strings for the new locale.
        Locale targetLocale = getLanguageLocale();
        Configuration config = context.getResources().getConfiguration();
        // setLocale exists only from API 17; older releases set the public locale field instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            config.setLocale(targetLocale);
        } else {
            config.locale = targetLocale;
        }
        Resources resources = context.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        resources.updateConfiguration(config, dm);
    }

    private static Locale getLanguageLocale() {
        // The default is the system-derived code. For example, with nothing saved and an English
        // system, this gives 1 and then Locale.ENGLISH; for a French system it gives 0 and then
        // the system locale.
        int saveLanguage = MMKVUtil.getValue(SAVE_LANGUAGE, getLanguageSysType());
        Locale local;
        switch (saveLanguage) {
            case LanguageType.LANGUAGE_EN:
                local = Locale.ENGLISH;
                break;
            case LanguageType.LANGUAGE_CHINESE_SIMPLIFIED:
                local = Locale.SIMPLIFIED_CHINESE;
                break;
            case LanguageType.LANGUAGE_CHINESE_TRADITIONAL:
                local = Locale.TRADITIONAL_CHINESE;
                break;
            case LanguageType.LANGUAGE_JA:
                local = Locale.JAPANESE;
                break;
            case LanguageType.LANGUAGE_KO:
                local = Locale.KOREAN;
                break;
            case LanguageType.LANGUAGE_RU:
                // Russian and Spanish have no Locale constant, so they are built from the bare
                // language code.
                local = new Locale("ru");
                break;
            case LanguageType.LANGUAGE_DE:
                local = Locale.GERMAN;
                break;
            case LanguageType.LANGUAGE_ES:
                local = new Locale("es");
                break;
            case LanguageType.LANGUAGE_FOLLOW_SYSTEM:
            // An unknown saved code also falls back to the system locale.
            default:
                local = getSysLocale();
                break;
        }

        return local;
    }

    private static int getLanguageSysType() {
        try {
            Locale locale = getSysLocale();
            // Only the language code is compared; region is ignored. en-US and en-GB both give
            // LANGUAGE_EN. The two Chinese locales share one code, so their region tells them apart.
            if (TextUtils.equals(Locale.ENGLISH.getLanguage(), locale.getLanguage())) {
                return LanguageType.LANGUAGE_EN;
            } else if (TextUtils.equals(Locale.SIMPLIFIED_CHINESE.getLanguage(), locale.getLanguage())
                    && TextUtils.equals(Locale.SIMPLIFIED_CHINESE.getCountry(), locale.getCountry())) {
                return LanguageType.LANGUAGE_CHINESE_SIMPLIFIED;
            } else if (TextUtils.equals(Locale.TRADITIONAL_CHINESE.getLanguage(), locale.getLanguage())
                    && TextUtils.equals(Locale.TRADITIONAL_CHINESE.getCountry(), locale.getCountry())) {
                return LanguageType.LANGUAGE_CHINESE_TRADITIONAL;
            } else if (TextUtils.equals(Locale.JAPANESE.getLanguage(), locale.getLanguage())) {
                return LanguageType.LANGUAGE_JA;
            } else if (TextUtils.equals(Locale.KOREAN.getLanguage(), locale.getLanguage())) {
                return LanguageType.LANGUAGE_KO;
            } else if (TextUtils.equals("ru", locale.getLanguage())) {
                return LanguageType.LANGUAGE_RU;
            } else if (TextUtils.equals(Locale.GERMAN.getLanguage(), locale.getLanguage())) {
                return LanguageType.LANGUAGE_DE;
            } else if (TextUtils.equals("es", locale.getLanguage())) {
                return LanguageType.LANGUAGE_ES;
            }
        }catch (Throwable th){
            th.printStackTrace();
        }
        // Reached for any unmatched language such as fr, for Chinese with another region such as
        // zh-HK, and after any exception.
        return LanguageType.LANGUAGE_FOLLOW_SYSTEM;
    }

    private static Locale getSysLocale() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // On API 24+ this takes the first entry of the default LocaleList; earlier releases
            // have only Locale.getDefault.
            return LocaleList.getDefault().get(0);
        } else {
            return Locale.getDefault();
        }
    }

    /**
     * 更新语言
     *
     * @param context  上下文环境
     * @param language 新语言
     */
    public static void updateLanguage(Context context, int language) {
        // The code is saved first because setConfiguration reads it back from MMKV through
        // getLanguageLocale.
        MMKVUtil.setValue(SAVE_LANGUAGE, language);
        // Only the given context's resources change here; contexts built later through
        // attachBaseContext read the newly saved code.
        setConfiguration(context);
    }

    /**
     * 获取 语言名称
     */
    public String getLanguageName() {
        String languageName;
        // Uses the same lookup as getLanguageType; an unknown code shows the follow-system label,
        // and all labels come from the application context's resources.
        int saveLanguage = MMKVUtil.getValue(SAVE_LANGUAGE, getLanguageSysType());
        switch (saveLanguage) {
            case LanguageType.LANGUAGE_EN:
                languageName = AppContext.getInstance().getString(R.string.language_english);
                break;
            case LanguageType.LANGUAGE_CHINESE_SIMPLIFIED:
                languageName = AppContext.getInstance().getString(R.string.language_zh_s);
                break;
            case LanguageType.LANGUAGE_CHINESE_TRADITIONAL:
                languageName = AppContext.getInstance().getString(R.string.language_zh_t);
                break;
            case LanguageType.LANGUAGE_JA:
                languageName = AppContext.getInstance().getString(R.string.language_ja);
                break;
            case LanguageType.LANGUAGE_KO:
                languageName = AppContext.getInstance().getString(R.string.language_ko);
                break;
            case LanguageType.LANGUAGE_RU:
                languageName = AppContext.getInstance().getString(R.string.language_ru);
                break;
            case LanguageType.LANGUAGE_DE:
                languageName = AppContext.getInstance().getString(R.string.language_de);
                break;
            case LanguageType.LANGUAGE_ES:
                languageName = AppContext.getInstance().getString(R.string.language_es);
                break;
            case LanguageType.LANGUAGE_FOLLOW_SYSTEM:
            default:
                languageName = AppContext.getInstance().getString(R.string.language_sys);
                break;
        }

        return languageName;
    }

    /**
     * 获取 当前语言类型
     *
     * @return 语言Type
     */
    public static int getLanguageType() {
        // With nothing saved, this returns the system-derived code, so an English system reports
        // LANGUAGE_EN rather than LANGUAGE_FOLLOW_SYSTEM.
        return MMKVUtil.getValue(SAVE_LANGUAGE, getLanguageSysType());
    }

    /**
     * 应用内多语言实现，基类绑定
     */
    public static Context attachBaseContext(Context context) {
        // On API 24+ the caller must use the returned context, because the locale is applied only
        // to it; below that, the passed context is updated in place and returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return createConfigurationResources(context);
        } else {
            setConfiguration(context);
            return context;
        }

    }

    @TargetApi(Build.VERSION_CODES.N)
    private static Context createConfigurationResources(Context context) {
        Resources resources = context.getResources();
        Locale locale = getLanguageLocale();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);

        // Builds a new context whose resources use the configuration carrying the chosen locale.
        return context.createConfigurationContext(configuration);
    }


}
