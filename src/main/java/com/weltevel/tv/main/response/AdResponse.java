package com.weltevel.tv.main.response;

import com.weltevel.tv.AppContext;
import com.weltevel.tv.main.utils.FileUtils;

import java.io.File;

/**
 * An ad image; its file is named after its URL in the ad folder.
 */
public class AdResponse {
    public String url;
    /** 1: an image. */
    public int type;
    public int sort;

    public String getSplashAdFilePath() {
        return new File(FileUtils.getSplashAdFolder(AppContext.getInstance()), FileUtils.getFileNameNoFormat(url)).getAbsolutePath();
    }

    public String getSplashExitAdFilePath() {
        return new File(FileUtils.getSplashExitAdFolder(AppContext.getInstance()), FileUtils.getFileNameNoFormat(url)).getAbsolutePath();
    }
}
