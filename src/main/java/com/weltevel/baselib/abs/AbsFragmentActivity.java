/*
 * Base activity that subclasses extend for background tasks, permission requests and language
 * setup. In onSchedulersTask, a listener's run executes on a new or IO thread after an optional
 * delay, and its value or thrown error comes back through onSucceed or onError. The onRxLife
 * variants also store each subscription in mDisposables, which onDestroy clears. Permission
 * requests go through EasyPermissions and report to an optional AbsPermissionsdListenner. EventBus
 * and the network receiver are registered and released only when a subclass turns on the matching
 * hook.
 */
package com.weltevel.baselib.abs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.weltevel.baselib.AppManager;
import com.weltevel.baselib.api.SchedulerUtils;
import com.weltevel.baselib.languagelib.LanguageType;
import com.weltevel.baselib.languagelib.MultiLanguageUtil;
import com.weltevel.baselib.receiver.NetworkConnectChangedReceiver;
import com.weltevel.tv.main.NetProxyErrorActivity;
import com.weltevel.tv.utils.MMKVUtil;
import com.ubdata.hdtv.R;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class AbsFragmentActivity extends FragmentActivity implements EasyPermissions.PermissionCallbacks {

    /**
     * Holds the subscriptions tied to this activity's life; calling clear in onDestroy disposes
     * them while leaving the container usable.
     */
    protected CompositeDisposable mDisposables = new CompositeDisposable();

    public static final int REQUEST_PERMISSION_CODE = 321;

    /**
     * Set by requiresPermission and read each time methodRequiresPermission runs, including the
     * rerun after a grant.
     */
    String[] perms;
    protected int permsType;
    private AbsPermissionsdListenner mPermissionsdListenner;

    /**
     * Stays null unless registerNetworkReceiver ran.
     */
    private NetworkConnectChangedReceiver mNetworkReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (supportEventBus()) {
            EventBus.getDefault().register(this);
        }

        try {
            // A launcher start that lands on a task already holding activities is finished, and
            // the return skips network receiver setup. The EventBus registration above stays, and
            // onDestroy still runs both unregister steps.
            if (!isTaskRoot()) {
                //判断该Activity是不是任务空间的源Activity
                //“非”也就是说第二次启动会执行的代码部分
                final Intent intent = getIntent();
                if(intent != null) {
                    final String intentAction = intent.getAction();
                    if(intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(intentAction)) {
                        finish();
                        return;
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (supportNetworkReceiver()) {
            registerNetworkReceiver();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Requiring the receiver means the call happens only once registration has created one,
        // and it repeats on every resume.
        if (supportNetworkReceiver() && mNetworkReceiver != null) {
            NetworkConnectChangedReceiver.sendNetworkReceiver(this);
        }
    }

    /**
     * 生命周期使用
     */
    public <T> void onRxLifeNewThreadTask(final long time, AbsThreadListener<T> listener) {
        // A null listener schedules nothing. Otherwise the task is added to mDisposables, so
        // onDestroy cancels it, including a run still waiting on its delay.
        if (listener == null) {
            return;
        }
        onRxLifeCycle(onNewThreadTask(time, listener));
    }

    public <T> void onRxLifeNewThreadTask(AbsThreadListener<T> listener) {
        if (listener == null) {
            return;
        }
        onRxLifeCycle(onNewThreadTask(listener));
    }

    public <T> void onRxLifeIOTask(final long time, AbsThreadListener<T> listener) {
        if (listener == null) {
            return;
        }
        onRxLifeCycle(onIOTask(time, listener));
    }

    public <T> void onRxLifeIOTask(AbsThreadListener<T> listener) {
        if (listener == null) {
            return;
        }
        onRxLifeCycle(onIOTask(listener));
    }

    /**
     * 1.开启异步子线程
     *
     * @param listener 异步返回结果，子线程执行
     * @param <T>      异步任务的泛型
     */
    public <T> Disposable onNewThreadTask(AbsThreadListener<T> listener) {
        return onNewThreadTask(0, listener);
    }

    public <T> Disposable onNewThreadTask(final long time, AbsThreadListener<T> listener) {
        return onSchedulersTask(time, listener, 0);
    }

    /**
     * 2.开启异步IO线程
     *
     * @param listener 异步返回结果，子线程执行
     * @param <T>      异步任务的泛型
     */
    public <T> Disposable onIOTask(AbsThreadListener<T> listener) {
        return onIOTask(0, listener);
    }

    public <T> Disposable onIOTask(final long time, AbsThreadListener<T> listener) {
        // Selector 1 picks the IO scheduler. The returned Disposable is not tracked, so the caller
        // owns it.
        return onSchedulersTask(time, listener, 1);
    }

    /**
     * @param time      延时毫秒数，大于0时延时执行
     * @param listener  异步任务及结果回调
     * @param whichTask 1：使用IO线程调度
     *                  0：使用新线程调度
     * @param <T>       泛型
     */

    public <T> Disposable onSchedulersTask(final long time, final AbsThreadListener<T> listener, int whichTask) {
        if (listener != null) {
            // 创建一个上游 Observable：
            Observable<AbsThreadListener<T>> observable;
            // A time of 0 or below adds no delay operator, so the listener is emitted at
            // subscription.
            if (time > 0) {
                // 直接设置延时时间
                observable = Observable.just(listener)
                        .delay(time, TimeUnit.MILLISECONDS);
            } else {
                observable = Observable.just(listener);
            }
            Observable<AbsThreadResultBean> results = observable
                    .map(new Function<AbsThreadListener<T>, AbsThreadResultBean>() {
                        @Override
                        public AbsThreadResultBean apply(AbsThreadListener<T> absThreadListener) throws Exception {
                            AbsThreadResultBean<T> absThreadResultBean;
                            try {
                                // Wrapping lets a null from run pass, since RxJava 2 rejects null
                                // items, and turns a throw into a value that the subscriber routes
                                // to onError.
                                absThreadResultBean = new AbsThreadResultBean<>(absThreadListener.run(), absThreadListener);
                            } catch (Throwable throwable) {
                                absThreadResultBean = new AbsThreadResultBean<>(throwable, absThreadListener);
                            }
                            return absThreadResultBean;
                        }
                    });
            // Any whichTask other than 0 falls to the IO branch, so 2 behaves like 1.
            if (whichTask == 0) {
                results = results.compose(SchedulerUtils.applyNewThreadSchedulers());
            } else {
                results = results.compose(SchedulerUtils.applyIoSchedulers());
            }
            // Under RxJava 2, an exception thrown inside accept, such as one from onSucceed, goes
            // to the listener::onError handler. Unless the caller disposes the result or passes it
            // to onRxLifeCycle, the task outlives the activity.
            return results
                    .subscribe(new Consumer<AbsThreadResultBean>() {
                        @Override
                        public void accept(AbsThreadResultBean absThreadResultBean) throws Exception {
                            // Because of the instanceof test, a run that returns a Throwable as
                            // its value is also sent to onError.
                            if (absThreadResultBean.mResult instanceof Throwable) {
                                absThreadResultBean.mListener.onError((Throwable) absThreadResultBean.mResult);
                            } else {
                                absThreadResultBean.mListener.onSucceed((T) absThreadResultBean.mResult);
                            }
                        }
                    }, listener::onError);
        }
        // Reached only for a null listener, and onRxLifeCycle ignores a null entry.
        return null;
    }

    /**
     * 生命周期任务添加
     */
    public void onRxLifeCycle(Disposable... disposables) {
        // A null array and null entries, such as the null from onSchedulersTask, are skipped, so
        // onRxLifeCycle(null, d) adds only d.
        if (disposables != null) {
            for (Disposable disposable : disposables) {
                if (disposable != null) {
                    mDisposables.add(disposable);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mDisposables.clear();

        if (supportEventBus()) {
            EventBus.getDefault().unregister(this);
        }

        if (supportNetworkReceiver()) {
            unregisterNetworkReceiver();
        }
    }

    /**
     * Both hooks are read in onCreate and again in onDestroy, so an override must give the same
     * answer each time for register and unregister to pair up. Both default to off.
     */
    protected boolean supportEventBus() {
        return false;
    }

    protected boolean supportNetworkReceiver() {
        return false;
    }

    /**
     * requiresPermission
     */
    public void onHasPermissionsdDo(String... perms) {
        // Without a listener, a request for permissions already held has no visible effect.
        if (mPermissionsdListenner != null){
            mPermissionsdListenner.onHasPermissionsdDo(perms);
        }
    }

    /**
     * The list is stored first because methodRequiresPermission takes no arguments and reads the
     * field.
     */
    public void requiresPermission(String[] perms) {
        this.perms = perms;
        // 申请权限
        methodRequiresPermission();
    }

    @AfterPermissionGranted(REQUEST_PERMISSION_CODE)
    private void methodRequiresPermission() {
        // Permissions already held go straight to onHasPermissionsdDo. Otherwise the system prompt
        // opens with the rationale string, and after a full grant EasyPermissions calls this
        // method again, which then takes the held branch.
        if (!EasyPermissions.hasPermissions(this, perms)) {
            WeakReference<AbsFragmentActivity> weakReference = new WeakReference<>(this);
            if (weakReference.get() != null) {
                // Do not have permissions, request them now
                EasyPermissions.requestPermissions(weakReference.get(), getString(R.string.rationale_ask),
                        REQUEST_PERMISSION_CODE, perms);
            }
        } else {
            onHasPermissionsdDo(perms);
        }
    }

    /**
     * Left empty because the annotated rerun of methodRequiresPermission handles the granted path.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Runs for any denial under any request code and opens a dialog that leads to app
        // settings.
        WeakReference<AbsFragmentActivity> weakReference = new WeakReference<>(this);
        if (weakReference.get() != null) {
            // This will display a dialog directing them to enable the permission in app settings.
            new AppSettingsDialog.Builder(weakReference.get()).build().show();
        }
    }

    /**
     * 权限回调部分代码
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes every result on to the listener when one is set, including the return from the
        // settings dialog.
        if (mPermissionsdListenner != null){
            mPermissionsdListenner.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // EasyPermissions then calls onPermissionsGranted or onPermissionsDenied and any matching
        // @AfterPermissionGranted method.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forward results to EasyPermissions
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    public void setAbsPermissionsdListenner(AbsPermissionsdListenner listenner) {
        this.mPermissionsdListenner = listenner;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Runs before onCreate, so the stored setting has to be readable this early. Following the
        // system keeps the given context; any other choice wraps it.
        int language = MMKVUtil.getValue(MultiLanguageUtil.SAVE_LANGUAGE, LanguageType.LANGUAGE_FOLLOW_SYSTEM);
        // With nothing stored, the default selects following the system.
        if (language == LanguageType.LANGUAGE_FOLLOW_SYSTEM){
            super.attachBaseContext(newBase);
        } else {
            super.attachBaseContext(MultiLanguageUtil.attachBaseContext(newBase));
        }
    }


    public void registerNetworkReceiver() {
        try {
            // Listens for the receiver's own action as well as system connectivity changes. A
            // failure is logged, and the activity runs without the receiver.
            IntentFilter filter = new IntentFilter();
            filter.addAction(NetworkConnectChangedReceiver.NETWORK_RECEIVER);
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            mNetworkReceiver = new NetworkConnectChangedReceiver();
            registerReceiver(mNetworkReceiver, filter);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void unregisterNetworkReceiver() {
        try {
            // A receiver that was never registered, as after the early finish in onCreate, makes
            // unregisterReceiver throw; the error is logged and ignored.
            unregisterReceiver(mNetworkReceiver);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void openNetProxyErrorActivity(Activity activity) {
        // 传入页面不在栈中或错误页已打开时，不跳转
        boolean isActivityInStack = AppManager.getManager().isExistActivity(activity.getClass());
        boolean isErrorPageClosed = !AppManager.getManager().isExistActivity(NetProxyErrorActivity.class);
        if (isActivityInStack && isErrorPageClosed) {
            // Acts on the given activity rather than this one: the error page starts and the given
            // activity finishes, so the error page takes its place.
            activity.startActivity(new Intent(activity, NetProxyErrorActivity.class));
            activity.finish();
        }
    }
}
