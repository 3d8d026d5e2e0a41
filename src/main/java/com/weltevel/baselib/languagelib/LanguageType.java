package com.weltevel.baselib.languagelib;

/**
 * <p>Description  :语言类型</p>
 */

public class LanguageType {

    /**
     * 跟随系统
     */
    public static final int LANGUAGE_FOLLOW_SYSTEM = 0;
    /**
     * 英语
     */
    public static final int LANGUAGE_EN = 1;
    /**
     * 中文简体
     */
    public static final int LANGUAGE_CHINESE_SIMPLIFIED = 2;
    /**
     * 中文繁体
     */
    public static final int LANGUAGE_CHINESE_TRADITIONAL = 3;
    /**
     * 日文
     */
    public static final int LANGUAGE_JA = 4;
    /**
     * 韩语
     */
    public static final int LANGUAGE_KO = 5;
    /**
     * 俄语
     */
    public static final int LANGUAGE_RU = 6;
    /**
     * 德语
     */
    public static final int LANGUAGE_DE = 7;
    /**
     * 西班牙语
     */
    public static final int LANGUAGE_ES = 8;

}
