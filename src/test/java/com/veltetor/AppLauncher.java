package com.veltetor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veltetor.homepages.NavScreenshotManager;
import com.veltetor.utils.PreferenceHelper;
import com.veltetor.webframe.BrowserSettings;
import com.veltetor.webframe.Tab;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.server.StandInServer;

/**
 * The start command (scripts/start.sh [URL]): starts the app under Robolectric the way Android
 * does. The Application class comes from the manifest, the launcher StartBrowserActivity gets
 * the MAIN intent, or a VIEW intent with the URL as another app would send it, and hands on to
 * BrowserActivity. The local stand-in servers run as the JVM's HTTP proxy. It prints the texts on
 * the screen and the current tab's URL, and writes a screenshot.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    public static void main(String[] args) {
        if (args.length > 0 && !args[0].isEmpty()) {
            System.setProperty("start.url", args[0]);
        }
        Result result = JUnitCore.runClasses(AppLauncher.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Before the Application is created, so that nothing it starts reaches out of this machine. */
    @BeforeClass
    public static void startServers() {
        StandInServer.start();
    }

    @Test
    public void start() throws Exception {
        BrowserActivity browser = launch(System.getProperty("start.url"));
        runStartedServices(new HashMap<>(), () -> false); // the first seconds
        View screen = browser.getWindow().getDecorView();
        System.out.println("== Screen");
        printTexts(screen);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== Dialog");
            printTexts(dialog.getWindow().getDecorView());
        }
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (started != null) {
            System.out.println("== Started: " + started);
        }
        Tab tab = browser.getController().getCurrentTab();
        System.out.println("== Current tab: " + (tab == null ? "none" : tab.getUrl()));
        String path = System.getProperty("start.screenshot", "target/screenshot.png");
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== Screenshot: " + path);
    }

    /**
     * Hands the intents the app sends to its services on to them, as Android does, one service
     * object per class (kept in services), until done: at most 100 rounds of 100 ms.
     */
    public static void runStartedServices(Map<String, ServiceController<? extends Service>> services,
            BooleanSupplier done) throws Exception {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Intent intent;
            while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                String name = intent.getComponent().getClassName();
                if (!services.containsKey(name)) {
                    services.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create());
                }
                services.get(name).withIntent(intent).startCommand(0, i + 1);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /**
     * Statics outlive the Application of an earlier test in this JVM, where Android would start a
     * new process: forget those that hold the old Application's objects.
     */
    public static void freshProcess() {
        NavScreenshotManager.clearInstance();
        forget(PreferenceHelper.class, "prefs");
        forget(BrowserSettings.class, "instance");
        BrowserSettings.initialize(RuntimeEnvironment.getApplication());
    }

    private static void forget(Class<?> type, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Launches the app from its launcher activity and returns the browser it hands on to. */
    public static BrowserActivity launch(String url) {
        BrowserActivity browser = open(url);
        // The deferred start-up and the answers of the stand-in servers.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return browser;
    }

    /** The same, up to the browser's first frame: its deferred start-up has not run yet. */
    public static BrowserActivity open(String url) {
        // A phone's shared storage: mounted, with room on it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        Intent intent = url == null || url.isEmpty()
                ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                : new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setComponent(new ComponentName(RuntimeEnvironment.getApplication(), StartBrowserActivity.class));
        StartBrowserActivity launcher = Robolectric.buildActivity(StartBrowserActivity.class, intent).setup().get();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        return Robolectric.buildActivity(BrowserActivity.class, next).setup().get();
    }

    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                System.out.println(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
