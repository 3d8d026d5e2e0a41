/*
 * Shows an update dialog for a VersionResponse, downloads the new APK with OkDownload once the
 * hosting AbsFragmentActivity reports storage permissions granted, checks that the downloaded
 * archive's package name matches the running app, and then opens the system installer. One shared
 * instance holds weak references to the context and the visible dialog, plus the current download
 * task. instance(context) must be called before the other methods, because every path lookup,
 * toast and dialog reads that stored context. The dialog's views are captured by the click and
 * download lambdas, which switch them between the update, downloading, install and retry states.
 */
package com.weltevel.tv.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.content.FileProvider;

import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.listener.assist.Listener1Assist;
import com.weltevel.baselib.abs.AbsFragmentActivity;
import com.weltevel.baselib.abs.AbsPermissionsdListenner;
import com.weltevel.baselib.api.SchedulerUtils;
import com.weltevel.tv.R;
import com.weltevel.tv.dialog.DialogUtils;
import com.weltevel.tv.dialog.UpateDialog;
import com.weltevel.tv.main.response.VersionResponse;
import com.weltevel.tv.main.utils.FileUtils;

import io.reactivex.Observable;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Single shared helper; each call to instance() replaces the stored context, so later dialogs and
 * installs use the most recently passed context.
 */
public class UpdateUtils {
    /**
     * Held weakly so the shared instance does not keep an activity alive; entry points return
     * early when it has been cleared, while openApk and the path helpers dereference it directly.
     */
    WeakReference<Context> mWeakReference;
    private static UpdateUtils instance;
    /**
     * Points at the dialog currently shown, used only so the next showCustomDialog call can cancel
     * it first.
     */
    private WeakReference<UpateDialog> mCustomDialogWeakReference;
    /**
     * Request code for the unknown-sources settings screen, matched again in the listener's
     * onActivityResult.
     */
    public static final int INSTALL_PERMISS_CODE = 65281;
    /**
     * Only one download is tracked; showing a new dialog or pressing update again cancels the
     * previous task before replacing it.
     */
    DownloadTask mDownloadTask;
    /**
     * Passed to every APK path lookup, so the download target, the package check and the installer
     * all refer to the same file.
     */
    boolean isForceUpdate;

    /**
     * Creates the instance on first use, then overwrites its context on every call, including
     * later ones.
     */
    public static UpdateUtils instance(Context context) {
        if (instance == null) {
            instance = new UpdateUtils();
        }

        instance.mWeakReference = new WeakReference<Context>(context);
        return instance;
    }

    /**
     * Without a live context nothing is shown and the call is a silent no-op.
     */
    public void chkUpdate(VersionResponse data) {
        if (mWeakReference == null || mWeakReference.get() == null) {
            return;
        }

        showCustomDialog(data);
    }

    /**
     * Closes any earlier dialog and download, builds a new dialog and wires its buttons: update
     * asks for permissions, deletes the old APK, then downloads; completion or the install button
     * leads to onApkDownSuccess.
     */
    public void showCustomDialog(VersionResponse data) {
        try {
            // Any dialog still on screen is cancelled first so only one update dialog exists;
            // exceptions are printed and ignored so a stale dialog cannot block the new one.
            if (mCustomDialogWeakReference != null && mCustomDialogWeakReference.get() != null && mCustomDialogWeakReference.get().isShowing()) {
                mCustomDialogWeakReference.get().cancel();
                mCustomDialogWeakReference.clear();
                mCustomDialogWeakReference = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (mWeakReference == null || mWeakReference.get() == null) {
            return;
        }

        try {
            // Stops an earlier download so its listener no longer drives views belonging to the
            // previous dialog.
            if (mDownloadTask != null) {
                mDownloadTask.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Inflated without a parent because the view becomes the dialog's whole content.
        final View dialog_view = LayoutInflater.from(mWeakReference.get()).inflate(R.layout.dialog_update_version, null);
        TextView tv_title = dialog_view.findViewById(R.id.tv_title);
        TextView tv_update = dialog_view.findViewById(R.id.tv_update);
        final TextView tv_install = dialog_view.findViewById(R.id.tv_install);
        TextView tv_content = dialog_view.findViewById(R.id.tv_content);
        final TextView tv_progressBar = dialog_view.findViewById(R.id.tv_progressBar);
        final ProgressBar progressBarH = dialog_view.findViewById(R.id.rectProgressBar);
        final TextView tv_startApp = dialog_view.findViewById(R.id.tv_startApp);
        final TextView tv_cancel = dialog_view.findViewById(R.id.tv_cancel);
        // Progress is stored as a percentage, matching the 0–100 value computed in progress().
        progressBarH.setMax(100);
        tv_title.setText(data.title);

        // The server text gets a fixed suffix telling the user to update from the app market if
        // this fails.
        String content = String.format("%s（如果更新失败请到应用市场下载更新）", data.text);
        tv_content.setText(content);

        final UpateDialog customDialog = new UpateDialog(mWeakReference.get());
        customDialog.setContentView(dialog_view);
        customDialog.show();
        // Recorded only after show(), so a later call finds and cancels it.
        mCustomDialogWeakReference = new WeakReference<UpateDialog>(customDialog);
        // Starting state: update button and description visible, install button and progress views
        // hidden until a download runs.
        tv_install.setVisibility(View.GONE);
        tv_content.setVisibility(View.VISIBLE);
        tv_update.setVisibility(View.VISIBLE);
        progressBarH.setVisibility(View.GONE);
        tv_progressBar.setVisibility(View.GONE);

        // Only force == 1 locks the dialog; any other value keeps it cancelable by touch, back and
        // the cancel button.
        if (data.force == 1) {
            customDialog.setCanceledOnTouchOutside(false);
            customDialog.setCancelable(false);
            tv_cancel.setVisibility(View.GONE);
        }

        // Both package checks run independently, so if both apps are installed both are started,
        // in this order; any failure is printed and swallowed.
        tv_startApp.setOnClickListener((v) -> {
            try {
                if (PackageUtils.isInstallAPK(mWeakReference.get(), "xu.two.tv.app")) {
                    PackageUtils.startApp(mWeakReference.get(), "xu.two.tv.app");
                }

                if (PackageUtils.isInstallAPK(mWeakReference.get(), "tvmarket.app")) {
                    PackageUtils.startApp(mWeakReference.get(), "tvmarket.app");
                }

            } catch (Throwable e) {
                e.printStackTrace();
            }
        });
        // Dismissing also cancels a running download through the dismiss listener attached when
        // the download starts.
        tv_cancel.setOnClickListener((v) -> {
            customDialog.dismiss();
        });


        // Reruns the move, check and install step by hand, for example after the user left the
        // installer.
        tv_install.setOnClickListener((v) -> {
            onApkDownSuccess(tv_update, tv_install, tv_content, progressBarH);
        });

        // Permissions are requested through AbsFragmentActivity's listener, so any other context
        // only gets a toast and no download.
        tv_update.setOnClickListener((v) -> {
            if (mWeakReference == null || mWeakReference.get() == null) {
                return;
            }
            if (mWeakReference.get() instanceof AbsFragmentActivity) {

                AbsFragmentActivity activity = (AbsFragmentActivity) (mWeakReference.get());
                activity.setAbsPermissionsdListenner(new AbsPermissionsdListenner() {
                    @Override
                    public void onHasPermissionsdDo(String... permissions) {

                        // A loading dialog covers the background deletion of the previous APK.
                        DialogUtils.getInstance().showLoadingDailog(mWeakReference.get());

                        // The map step deletes the old download file off the caller's thread;
                        // errors are printed and the step still emits, so the download starts even
                        // when deletion fails.
                        Observable.just("").map((String str) -> {
                            try {
                                File destFile = new File(FileUtils.getDownloadApkPath(mWeakReference.get()));
                                FileUtils.delFileOrDirectory(destFile);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return "";
                        }).compose(SchedulerUtils.applyNewThreadSchedulers())
                                .subscribe((String str) -> {
                                    // Runs after deletion finishes and switches the dialog into
                                    // its downloading state.
                                    DialogUtils.getInstance().dismissLoadingDailog();

                                    try {
                                        if (mDownloadTask != null) {
                                            mDownloadTask.cancel();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    progressBarH.setVisibility(View.VISIBLE);
                                    progressBarH.setProgress(0);
                                    tv_update.setVisibility(View.INVISIBLE);
                                    tv_startApp.setVisibility(View.INVISIBLE);
                                    tv_progressBar.setVisibility(View.VISIBLE);
                                    tv_progressBar.setText("正在下载中...");
                                    // Downloads straight to the update APK path for the current
                                    // isForceUpdate value, the same path getApkPath returns.
                                    mDownloadTask = new DownloadTask.Builder(data.url, new File(FileUtils.getUpdateApkPath(mWeakReference.get(), isForceUpdate))).build();
                                    mDownloadTask.enqueue(new OnDownloadListener() {
                                        @Override
                                        public void taskEnd(DownloadTask task, EndCause cause, @Nullable Exception realCause, Listener1Assist.Listener1Model model) {
                                            // Only COMPLETED counts as success; any other end
                                            // cause hides the bar and turns the update button into
                                            // a retry prompt.
                                            if (cause == EndCause.COMPLETED) {
                                                tv_install.setVisibility(View.VISIBLE);
                                                tv_update.setVisibility(View.GONE);
                                                progressBarH.setVisibility(View.GONE);
                                                // Verification and install start automatically, so
                                                // the user does not need to press install.
                                                onApkDownSuccess(tv_update, tv_install, tv_content, progressBarH);
                                            } else {
                                                progressBarH.setVisibility(View.GONE);
                                                progressBarH.setProgress(0);
                                                tv_update.setVisibility(View.VISIBLE);
                                                tv_update.setText("下载失败，请重新点击升级");
                                            }

                                            // On every outcome the start-app button returns and
                                            // the progress text is hidden.
                                            tv_startApp.setVisibility(View.VISIBLE);

                                            tv_progressBar.setVisibility(View.GONE);
                                        }

                                        @Override
                                        public void progress(DownloadTask task, long sofarIndex, long totalBytes) {
                                            // Both values become floats so the division keeps
                                            // fractions: 512 of 2048 bytes gives 51200 / 2048 =
                                            // 25, and 1 of 3 gives 33.33, rounded to 33.
                                            float sofarIndexF = sofarIndex;
                                            float totalBytesF = totalBytes;
                                            int progress = Math.round((sofarIndexF * 100 / totalBytesF));
                                            progressBarH.setProgress(progress);
                                            tv_progressBar.setText(String.format("下载进度：%s / %s",
                                                    FileUtils.formatFileSize(sofarIndex),
                                                    FileUtils.formatFileSize(totalBytes)
                                            ));
                                        }
                                    });

                                    // Set for each download, so dismissing the dialog mid-download
                                    // cancels the task in mDownloadTask.
                                    customDialog.setOnDismissListener(di -> {
                                        mDownloadTask.cancel();
                                    });
                                }, throwable -> {
                                    // On an error in the deletion chain only the loading dialog
                                    // closes and no download is started.
                                    DialogUtils.getInstance().dismissLoadingDailog();
                                });
                    }

                    // Handles the return from the unknown-sources settings screen; only RESULT_OK
                    // with INSTALL_PERMISS_CODE, and an archive that parses, lead to install.
                    @Override
                    public void onActivityResult(int requestCode, int resultCode, Intent data) {
                        //允许安装未知来源应用
                        if (resultCode == Activity.RESULT_OK && requestCode == UpdateUtils.INSTALL_PERMISS_CODE) {
                            PackageManager pm = mWeakReference.get().getPackageManager();
                            PackageInfo info = pm.getPackageArchiveInfo(getApkPath(isForceUpdate), PackageManager.GET_ACTIVITIES);

                            if (info != null) {
                                String packageName = info.packageName;
                                install(packageName);
                            }
                        }

                    }
                });
                // Starts the permission request; the listener's onHasPermissionsdDo above runs
                // once they are granted.
                activity.requiresPermission(getWriteReadRPerms());
            } else {
                Toast.makeText(mWeakReference.get(), "Context isn't  AbsFragmentActivity,can't get permissions", Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * WRITE_EXTERNAL_STORAGE is always included, and READ_EXTERNAL_STORAGE is added from API 16,
     * giving one or two entries in that order.
     */
    public static String[] getWriteReadRPerms() {
        List<String> rPerms = new ArrayList<>();
        rPerms.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            rPerms.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }

        return rPerms.toArray(new String[rPerms.size()]);
    }

    /**
     * Moves the cached file to the APK path and reads its package info; it installs only when the
     * package name equals the running app's (ignoring case), otherwise deletes the file and shows
     * a retry or error state.
     */
    final void onApkDownSuccess(TextView tv_update, TextView tv_install, TextView tv_content, ProgressBar progressBarH) {
        if (mWeakReference == null || mWeakReference.get() == null) {
            return;
        }
        if (mWeakReference.get() instanceof AbsFragmentActivity) {
            // The move happens before parsing so getPackageArchiveInfo reads the file at its final
            // path.
            FileUtils.moveFile(getCachePath(), getApkPath(isForceUpdate));
            //移动完毕
            PackageManager pm = mWeakReference.get().getPackageManager();
            PackageInfo apkinfo = pm.getPackageArchiveInfo(getApkPath(isForceUpdate), PackageManager.GET_ACTIVITIES);

            if (apkinfo != null) {
                String local_packageName = apkinfo.packageName;

                if (local_packageName.equalsIgnoreCase(mWeakReference.get().getPackageName())) {
                    install(local_packageName);
                } else {
                    File destFile = new File(getApkPath(isForceUpdate));
                    // The isFile check keeps a directory at that path from being deleted.
                    if (destFile.isFile() && destFile.exists()) {
                        try {
                            destFile.delete();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    Toast.makeText(mWeakReference.get(), "包名不一致，更新失败！", Toast.LENGTH_SHORT).show();

                    tv_install.setVisibility(View.GONE);
                    tv_update.setVisibility(View.VISIBLE);
                    tv_update.setText("包名不一致，更新失败！");
                }
            } else {
                File destFile = new File(getApkPath(isForceUpdate));
                if (destFile.isFile() && destFile.exists()) {
                    try {
                        destFile.delete();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                Toast.makeText(mWeakReference.get(), "无法获取安装包信息，可能不是安卓安装文件或者文件已损坏，更新失败！", Toast.LENGTH_SHORT).show();
                // Unlike the mismatch case, this branch also hides the description and shows the
                // progress bar.
                tv_install.setVisibility(View.GONE);
                tv_content.setVisibility(View.GONE);
                tv_update.setVisibility(View.VISIBLE);
                progressBarH.setVisibility(View.VISIBLE);
            }
        } else {
            Toast.makeText(mWeakReference.get(), "Context isn't  AbsFragmentActivity,can't get permissions", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The parameter shadows the field of the same name; callers pass the field.
     */
    final String getApkPath(boolean isForceUpdate) {
        return FileUtils.getUpdateApkPath(this.mWeakReference.get(), isForceUpdate);
    }


    private String getCachePath() {
        return FileUtils.getUpdateCachePath(this.mWeakReference.get());
    }

    /**
     * Deletes only when the cache path names an existing regular file.
     */
    private void cleanUpdateCache() {
        String downloadTempPath = FileUtils.getUpdateCachePath(mWeakReference.get());

        File destFile = new File(downloadTempPath);
        if (destFile.isFile() && destFile.exists()) {
            FileUtils.deleteFile(downloadTempPath);
        }
    }

    /**
     * The package name argument is not used; the APK at getApkPath is opened directly.
     */
    final void install(String localPackageName) {
        openApk();
    }

    /**
     * 跳转到授权页
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void toInstallPermissionSettingIntent(String packageName) {
        //设置intent的Action属性
        AbsFragmentActivity activity = ((AbsFragmentActivity) mWeakReference.get());

        // The package: URI opens the unknown-sources setting for that app, and the result comes
        // back with INSTALL_PERMISS_CODE; needs API 26.
        Uri uri = Uri.parse("package:" + packageName);
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, uri);
        activity.startActivityForResult(intent, UpdateUtils.INSTALL_PERMISS_CODE);
    }


    public void openApk() {
        // The cast requires an AbsFragmentActivity context; callers in this class reach here only
        // after onApkDownSuccess has checked this.
        AbsFragmentActivity activity = ((AbsFragmentActivity) mWeakReference.get());

        String downloadFileName = getApkPath(isForceUpdate);
        File apkFile = new File(downloadFileName);//判断文件是否存在
        if (apkFile.exists()) {

            // FLAG_ACTIVITY_NEW_TASK lets the installer start in its own task.
            Intent install = new Intent(Intent.ACTION_VIEW);
            install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // 设置intent的数据类型。是应用程序的apk
            //判断版本大于等于7.0
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                //如果SDK版本>=24，使用FileProvider
                String authority = String.format("%s.%s", "com.ubdata.hdtv", "fileProvider");
                // From API 24, file URIs cannot be shared with other apps, so a FileProvider
                // content URI is used; the authority must match a provider declared in the
                // manifest.
                Uri apkUri = FileProvider.getUriForFile(activity, authority, apkFile);
                install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//添加这一句表示对目标应用临时授权该Uri所代表的文件
                install.setDataAndType(apkUri, "application/vnd.android.package-archive");
            } else {
                // Below API 24 the installer reads the file through a plain file URI.
                install.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
            }
            activity.startActivity(install);

        } else {
            // If the APK is missing, a toast asks the user to install by hand.
            Toast.makeText(activity, "未找到下载的AP文件,请手动安装", Toast.LENGTH_SHORT).show();
        }
    }
}
