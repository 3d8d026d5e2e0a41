package com.ubdata.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.iflytek.cloud.SpeechRecognizer;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.player.PlayerFactory;
import com.shuyu.gsyvideoplayer.player.SystemPlayerManager;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.tencent.mmkv.MMKV;
import com.ubdata.backend.Backend;
import com.weltevel.baselib.api.Networks;
import com.weltevel.tv.R;
import com.weltevel.tv.dialog.CommChannelDialog;
import com.weltevel.tv.dialog.DialogUtils;
import com.weltevel.tv.dns.DNSVpnServiceUtils;
import com.weltevel.tv.iflytek.IflytekUtils;
import com.weltevel.tv.main.BaseMainActivity;
import com.weltevel.tv.splash.SplashActivity;
import com.weltevel.tv.utils.UpdateUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;

import io.reactivex.disposables.Disposable;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.BindException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

/**
 * Stand-in for the TV box that hosts the app, inside Robolectric: it runs the backend stand-in on
 * a fresh copy of stubs/data, launches the app as the launcher does, grants its permissions as a
 * user would, runs the activities and services the app starts, presses remote-control keys and
 * tells what the screen shows.
 */
public class Tv implements AutoCloseable {

    private static Backend backend;
    public final Path data;
    public final Application app = RuntimeEnvironment.getApplication();
    /** Started intents without a component of the app (installs, system screens). */
    public final List<Intent> otherIntents = new ArrayList<>();
    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();

    public Tv() throws Exception {
        data = Files.createTempDirectory("backend-data");
        Path source = Paths.get(System.getProperty("backend.data", "stubs/data")).toAbsolutePath();
        try (Stream<Path> files = Files.walk(source)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Path target = data.resolve(source.relativize(file).toString());
                if (Files.isDirectory(file)) Files.createDirectories(target);
                else Files.copy(file, target, StandardCopyOption.REPLACE_EXISTING);
            }
        }
        synchronized (Tv.class) {
            if (backend == null) {
                try {
                    backend = new Backend(data, Backend.PORT);
                } catch (BindException e) {
                    throw new IllegalStateException("port " + Backend.PORT + " is taken", e);
                }
            }
        }
        // each activity gets its own context, whose outer context is the activity, as on Android
        System.setProperty("robolectric.createActivityContexts", "true");
        // the user agreed to the app's VPN when it first asked
        ShadowVpnService.setPrepareResult(null);
        // the box's decoders: the system player plays any stream, for ten minutes
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(600_000, 200));
        backend.dataDir = data;
        backend.hits.clear();
        newProcess();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS | PackageManager.GET_PROVIDERS);
        // Every requested permission is granted before launch, where Android grants runtime
        // permissions only after the app asks and the user agrees.
        shadowOf(app).grantPermissions(info.requestedPermissions);
        // as the system does when the app's process starts (a new process: no paths cached from the last one)
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        for (ProviderInfo provider : info.providers) {
            // Providers are created here after Robolectric has already run Application.onCreate,
            // where Android installs a process's providers before onCreate runs.
            Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class)).create(provider);
        }
    }

    /**
     * A new process of the app: the static state that the app and the stand-ins set after the
     * Application's onCreate (which Robolectric has just run) starts over, what the last process
     * had running ends, and the store stays closed until the app opens it.
     */
    private static void newProcess() throws ReflectiveOperationException {
        // Only these listed statics start over, where a new Android process starts with all static
        // state fresh; other static fields are not reset here.
        Object[][] fields = {
                {DialogUtils.class, "instance", null}, {UpdateUtils.class, "instance", null},
                {Networks.class, "instance", null}, {CommChannelDialog.class, "mDisposable", null},
                {DNSVpnServiceUtils.class, "vpnRunning", false}, {IflytekUtils.class, "instance", null},
                {IflytekUtils.class, "mIat", null}, {IflytekUtils.class, "iflytek", 0},
                {MMKV.class, "defaultInstance", null}, {SpeechRecognizer.class, "recognizer", null},
                {PlayerFactory.class, "playManager", SystemPlayerManager.class}};
        for (Object[] field : fields) {
            Field f = ((Class<?>) field[0]).getDeclaredField((String) field[1]);
            f.setAccessible(true);
            if (f.get(null) instanceof Disposable) ((Disposable) f.get(null)).dispose();
            f.set(null, field[2]);
        }
        GSYVideoManager.releaseAllVideos();
    }

    public Backend backend() {
        return backend;
    }

    /** Edits a data file of the backend: its text with one replacement. */
    public void edit(String file, String from, String to) throws IOException {
        Path path = data.resolve(file);
        String text = Files.readString(path);
        if (!text.contains(from)) throw new IllegalArgumentException(from + " not in " + file);
        Files.writeString(path, text.replace(from, to));
    }

    /** What the user says to the next voice search. */
    public void say(String words) throws IOException {
        Path file = Files.createTempFile("words", ".txt");
        Files.writeString(file, words);
        System.setProperty("iflytek.words", file.toString());
    }

    /**
     * Sets the box's HTTP proxy (host:port) as a user does: the box's settings screen covers the
     * app meanwhile, and the app resumes after.
     */
    public void proxy(String hostAndPort) {
        ActivityController<? extends Activity> controller = controller(top());
        if (controller != null) controller.pause().stop();
        System.setProperty("http.proxyHost", hostAndPort.substring(0, hostAndPort.lastIndexOf(':')));
        System.setProperty("http.proxyPort", hostAndPort.substring(hostAndPort.lastIndexOf(':') + 1));
        if (controller != null) controller.restart().resume();
        step();
    }

    /** Presses the app's icon on the launcher. */
    public Tv launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, SplashActivity.class);
        activities.add(Robolectric.buildActivity(SplashActivity.class, intent).setup());
        return this;
    }

    /** Launches the app and waits for the main screen to play. */
    public Tv startMain() {
        launch();
        waitUntil("the main screen playing", 30, () -> top() instanceof BaseMainActivity && player().getUrl() != null);
        return this;
    }

    /** Lets the app run for a moment: the main thread, and the activities and services it starts or ends. */
    public void step() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(app.getPackageName())) {
                // Intents for other packages are only recorded and never shown, where Android
                // would start that activity over the app.
                otherIntents.add(intent);
                continue;
            }
            Activity top = top();
            // The old top is paused and stopped before the new activity is created, where Android
            // creates and resumes the new one first and stops the old one after.
            if (top != null) controller(top).pause().stop();
            activities.add(Robolectric.buildActivity(classOf(intent, Activity.class), intent).setup());
        }
        for (Intent intent; (intent = shadowOf(app).getNextStoppedService()) != null; ) {
            ServiceController<? extends Service> controller = services.remove(classOf(intent, Service.class));
            if (controller != null) controller.destroy();
        }
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            Class<? extends Service> cls = classOf(intent, Service.class);
            ServiceController<? extends Service> controller = services.get(cls);
            if (controller == null) {
                controller = Robolectric.buildService(cls, intent).create();
                services.put(cls, controller);
            }
            // Every start gets flags 0 and start id 1, where Android passes a new, increasing
            // start id for each start.
            controller.withIntent(intent).startCommand(0, 1);
            if (shadowOf(controller.get()).isStoppedBySelf()) {
                services.remove(cls);
                controller.destroy();
            }
        }
        List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();
        for (Class<?> cls : services.keySet()) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(app, cls);
            running.add(info);
        }
        // The list holds only the component of each service, where Android also fills in process
        // details such as the pid.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(running);
        for (ActivityController<? extends Activity> controller : new ArrayList<>(activities)) {
            if (controller.get().isFinishing()) {
                boolean wasTop = controller.get() == top();
                activities.remove(controller);
                controller.pause().stop().destroy();
                // The activity below is restarted and resumed only after the finishing one is
                // destroyed, where Android resumes it before the finishing one stops.
                if (wasTop && top() != null) controller(top()).restart().resume();
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> Class<? extends T> classOf(Intent intent, Class<T> base) {
        try {
            return (Class<? extends T>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Steps until the condition holds; fails after the given seconds. */
    public void waitUntil(String what, double seconds, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + (long) (seconds * 1000);
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what + "\n" + screen());
            step();
        }
    }

    public void waitSeconds(double seconds) {
        long end = System.currentTimeMillis() + (long) (seconds * 1000);
        while (System.currentTimeMillis() < end) step();
    }

    public Activity top() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1).get();
    }

    private ActivityController<? extends Activity> controller(Activity activity) {
        for (ActivityController<? extends Activity> controller : activities) {
            if (controller.get() == activity) return controller;
        }
        return null;
    }

    public ServiceController<? extends Service> service(Class<?> cls) {
        return services.get(cls);
    }

    /** The dialog on top, or null. */
    public Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    public StandardGSYVideoPlayer player() {
        return top() == null ? null : top().findViewById(R.id.live_video);
    }

    /** A remote key: UP DOWN LEFT RIGHT OK BACK MENU VOICE 0-9, or LONG for a long press on the video. */
    public void press(String key) {
        Activity top = top();
        if (key.equals("LONG")) {
            top.findViewById(R.id.live_video).performLongClick();
        } else {
            int code = keyCode(key);
            Dialog dialog = dialog();
            for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
                KeyEvent event = new KeyEvent(action, code);
                boolean handled = dialog != null ? dialog.dispatchKeyEvent(event) : top.dispatchKeyEvent(event);
                int direction = direction(code);
                View root = dialog != null ? dialog.getWindow().getDecorView() : top.getWindow().getDecorView();
                // as the window does with an arrow key nobody took: focus moves that way
                if (!handled && action == KeyEvent.ACTION_DOWN && direction != 0 && root.findFocus() != null) {
                    View next = root.findFocus().focusSearch(direction);
                    if (next != null) next.requestFocus(direction);
                }
            }
        }
        step();
    }

    private static int direction(int keyCode) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP: return View.FOCUS_UP;
            case KeyEvent.KEYCODE_DPAD_DOWN: return View.FOCUS_DOWN;
            case KeyEvent.KEYCODE_DPAD_LEFT: return View.FOCUS_LEFT;
            case KeyEvent.KEYCODE_DPAD_RIGHT: return View.FOCUS_RIGHT;
            default: return 0;
        }
    }

    private static int keyCode(String key) {
        switch (key) {
            case "UP": return KeyEvent.KEYCODE_DPAD_UP;
            case "DOWN": return KeyEvent.KEYCODE_DPAD_DOWN;
            case "LEFT": return KeyEvent.KEYCODE_DPAD_LEFT;
            case "RIGHT": return KeyEvent.KEYCODE_DPAD_RIGHT;
            case "OK": return KeyEvent.KEYCODE_DPAD_CENTER;
            case "BACK": return KeyEvent.KEYCODE_BACK;
            case "MENU": return KeyEvent.KEYCODE_MENU;
            case "VOICE": return KeyEvent.KEYCODE_VOICE_ASSIST;
            default:
                if (key.matches("[0-9]")) return KeyEvent.KEYCODE_0 + (key.charAt(0) - '0');
                throw new IllegalArgumentException("no such key: " + key);
        }
    }

    /** The texts shown in the window on top. */
    public List<String> texts() {
        List<String> texts = new ArrayList<>();
        Dialog dialog = dialog();
        View root = dialog != null ? dialog.getWindow().getDecorView() : top() == null ? null : top().getWindow().getDecorView();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view == null || view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    /** What the screen shows, as the start prints it. */
    public String screen() {
        StringBuilder out = new StringBuilder();
        Activity top = top();
        out.append("activity: ").append(top == null ? "-" : top.getClass().getSimpleName()).append('\n');
        Dialog dialog = dialog();
        out.append("dialog:   ").append(dialog == null ? "-" : dialog.getClass().getSimpleName()).append('\n');
        out.append("texts:    ").append(String.join(" | ", texts())).append('\n');
        out.append("toast:    ").append(ShadowToast.getTextOfLatestToast() == null ? "-" : ShadowToast.getTextOfLatestToast()).append('\n');
        StandardGSYVideoPlayer player = player();
        if (player != null && player.getUrl() != null) {
            out.append("player:   ").append(player.getUrl()).append('\n');
            out.append("headers:  ").append(player.getMapHeadData()).append('\n');
        }
        return out.toString();
    }

    @Override
    public void close() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = activities.get(i);
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        activities.clear();
        for (ServiceController<? extends Service> controller : services.values()) controller.destroy();
        services.clear();
        GSYVideoManager.releaseAllVideos();
        for (String property : new String[]{"iflytek.words", "http.proxyHost", "http.proxyPort"}) System.clearProperty(property);
    }
}
