/*
 * Gives all five callbacks of okdownload's DownloadListener1 empty bodies, so a caller can
 * subclass it and override only the events it needs, such as progress or taskEnd.
 */
package com.weltevel.tv.utils;

import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.cause.ResumeFailedCause;
import com.liulishuo.okdownload.core.listener.DownloadListener1;
import com.liulishuo.okdownload.core.listener.assist.Listener1Assist;

/**
 * DownloadListener1 with empty callbacks; override the ones needed.
 */
public class OnDownloadListener extends DownloadListener1 {

    @Override
    public void taskStart(DownloadTask task, Listener1Assist.Listener1Model model) {
    }

    @Override
    public void retry(DownloadTask task, ResumeFailedCause cause) {
    }

    @Override
    public void connected(DownloadTask task, int blockCount, long currentOffset, long totalLength) {
    }

    @Override
    public void progress(DownloadTask task, long currentOffset, long totalLength) {
    }

    /**
     * A subclass that needs completion overrides this: cause tells how the task ended and
     * realCause carries the exception, if there is one.
     */
    @Override
    public void taskEnd(DownloadTask task, EndCause cause, Exception realCause, Listener1Assist.Listener1Model model) {
    }
}
