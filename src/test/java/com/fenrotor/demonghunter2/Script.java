package com.fenrotor.demonghunter2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.StandInBillingService;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.unity3d.player.UnityPlayer;

import jp.co.adways.planetarcade.sdk.PlanetArcadeSDKHelper;

import org.robolectric.Robolectric;
import standin.StandInServer;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Plays the game's part for a run: each line is what Unity (or the person at the device) does,
 * and everything the app shows or sends back is printed. One command a line, words split on
 * blanks, "double" or 'single' quotes keep blanks; $STORE_KEY stands for the stand-in store's public key.
 */
public class Script {
    final PrintStream out;
    public final Application app = RuntimeEnvironment.getApplication();
    public ActivityController<? extends Activity> controller;
    public Activity activity;
    Class<? extends Activity> activityClass = MainActivity.class;
    File pngDir;
    int screens;
    int toastsSeen;
    int soundsSeen = ShadowBellSoundPool.played.size();
    AlertDialog dialogSeen;
    ShadowActivity.IntentSenderRequest lastStoreScreen;
    long vibrationSeen;
    final List<String> processes = new ArrayList<String>();
    final List<ShadowActivity.IntentForResult> pending = new ArrayList<ShadowActivity.IntentForResult>();
    /** Store purchase screens not yet answered, oldest first. */
    final List<ShadowActivity.IntentSenderRequest> storeScreens = new ArrayList<ShadowActivity.IntentSenderRequest>();
    static final String PERMISSION_ACTION = "android.content.pm.action.REQUEST_PERMISSIONS";
    static final String PERMISSION_NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
    static final String PERMISSION_RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS";

    public Script(PrintStream out) throws Exception {
        this.out = out;
        dalvik.system.CloseGuard.setEnabled(false);
        ComponentName store = new ComponentName(StandInBillingService.PACKAGE, StandInBillingService.class.getName());
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(store);
        shadowOf(app.getPackageManager()).addIntentFilterForService(store, new IntentFilter(StandInBillingService.ACTION));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(StandInBillingService.ACTION).setPackage(StandInBillingService.PACKAGE), store,
                Robolectric.setupService(StandInBillingService.class).onBind(null));
        network("wifi");
        StandInServer.start();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature("demonghunter2 release certificate".getBytes(StandardCharsets.UTF_8))};
    }

    public void run(File file) throws Exception {
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty() || line.trim().startsWith("#")) continue;
            out.println("> " + line.trim());
            run(line);
        }
    }

    static List<String> words(String line) {
        List<String> words = new ArrayList<String>();
        Matcher m = Pattern.compile("\"([^\"]*)\"|'([^']*)'|(\\S+)").matcher(line);
        while (m.find()) words.add(m.group(1) != null ? m.group(1) : m.group(2) != null ? m.group(2) : m.group(3).replace("$STORE_KEY", StandInBillingService.publicKey()));
        return words;
    }

    /** Runs one command, lets the app settle and prints what it showed or sent. Returns what a call returned. */
    public Object run(String line) throws Exception {
        List<String> w = words(line);
        String cmd = w.get(0);
        List<String> a = w.subList(1, w.size());
        Object result = null;
        switch (cmd) {
            case "launch": {
                if (!a.isEmpty()) activityClass = Class.forName(a.get(0)).asSubclass(Activity.class);
                Intent intent = new Intent(app, activityClass);
                for (String extra : a.subList(Math.min(1, a.size()), a.size())) {
                    String[] kv = extra.split("=", 2);
                    if (kv[1].matches("-?\\d+")) intent.putExtra(kv[0], Integer.parseInt(kv[1]));
                    else intent.putExtra(kv[0], kv[1]);
                }
                launch(intent);
                break;
            }
            case "recreate":
                controller.recreate();
                activity = controller.get();
                settle();
                screen();
                break;
            case "static": {
                result = call(Class.forName(a.get(0)), a.get(1), a.subList(2, a.size()));
                if (result != null) out.println("returned: " + result);
                break;
            }
            case "touch-outside":
                activity.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, -10, -10, 0));
                break;
            case "relaunch":
                controller.pause().stop().destroy();
                launch(new Intent(app, activityClass));
                break;
            case "call":
                result = call(activity, a.get(0), a.subList(1, a.size()));
                if (result != null || returnsSomething(activity, a.get(0))) out.println("returned: " + result);
                break;
            case "grant":
                shadowOf(app).grantPermissions(a.toArray(new String[0]));
                break;
            case "answer": {
                ShadowActivity.IntentForResult request = pending(true);
                String[] names = request.intent.getStringArrayExtra(PERMISSION_NAMES);
                int[] results = new int[names.length];
                if (a.get(0).equals("grant")) shadowOf(app).grantPermissions(names);
                else Arrays.fill(results, PackageManager.PERMISSION_DENIED);
                out.println("answering the permission screen for " + Arrays.toString(names) + ": " + a.get(0));
                shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK,
                        new Intent().putExtra(PERMISSION_NAMES, names).putExtra(PERMISSION_RESULTS, results));
                break;
            }
            case "revoke":
                shadowOf(app).denyPermissions(a.toArray(new String[0]));
                break;
            case "network":
                network(a.get(0));
                break;
            case "ringer":
                ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(
                        a.get(0).equals("silent") ? AudioManager.RINGER_MODE_SILENT
                                : a.get(0).equals("vibrate") ? AudioManager.RINGER_MODE_VIBRATE : AudioManager.RINGER_MODE_NORMAL);
                break;
            case "signin":
                Games.signIn(a.get(0), new Player(a.get(1), a.get(2), "https://example.com/" + a.get(1) + ".png"));
                break;
            case "signout":
                Games.signIn(null, null);
                break;
            case "install":
                install(a.get(0), a.size() > 1 ? a.get(1) : a.get(0));
                break;
            case "uninstall":
                shadowOf(app.getPackageManager()).removePackage(a.get(0));
                break;
            case "process":
                processes.add(a.get(0));
                List<ActivityManager.RunningAppProcessInfo> infos = new ArrayList<ActivityManager.RunningAppProcessInfo>();
                for (String p : processes) infos.add(new ActivityManager.RunningAppProcessInfo(p, 1000 + infos.size(), null));
                shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(infos);
                break;
            case "file": {
                Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
                try (FileOutputStream f = new FileOutputStream(new File(app.getFilesDir(), a.get(0)))) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, f);
                    f.write(new byte[]{0});
                }
                break;
            }
            case "product":
                StandInBillingService.addProduct(a.get(0), a.get(1), a.get(2));
                break;
            case "store": {
                ShadowActivity.IntentSenderRequest request = storeScreens.remove(0);
                request.send();
                Intent screen = shadowOf(app).getNextStartedActivity();
                out.println("store screen answers " + screen.getExtras());
                shadowOf(activity).callOnActivityResult(request.requestCode,
                        screen.getIntExtra("RESPONSE_CODE", 1) == 0 ? Activity.RESULT_OK : Activity.RESULT_CANCELED, screen);
                break;
            }
            case "result": {
                ShadowActivity.IntentForResult request = pending(false);
                out.println("answering " + request.intent.getAction() + " (request " + request.requestCode + ") with " + a.get(0));
                shadowOf(activity).receiveResult(request.intent, Integer.parseInt(a.get(0)), null);
                break;
            }
            case "js": {
                final Object bridge = shadowOf(find(activity.getWindow().getDecorView(), WebView.class)).getJavascriptInterface("UnityInterface");
                final String message = a.get(0);
                Thread page = new Thread(new Runnable() {
                    public void run() {
                        try {
                            Method push = bridge.getClass().getMethod("pushMessage", String.class);
                            push.setAccessible(true);
                            push.invoke(bridge, message);
                        } catch (Exception e) {
                            throw new IllegalStateException(e);
                        }
                    }
                });
                page.setDaemon(true);
                page.start();
                Thread.sleep(300);
                break;
            }
            case "planet":
                PlanetArcadeSDKHelper.offline = a.get(0).equals("offline");
                break;
            case "screen":
                screen();
                break;
            case "back":
                activity.onBackPressed();
                break;
            default:
                throw new IllegalArgumentException("unknown command: " + cmd);
        }
        settle();
        report();
        return result;
    }

    /** The latest screen started for a result and not yet answered: the permission screen or another. */
    ShadowActivity.IntentForResult pending(boolean permissions) {
        for (int i = pending.size() - 1; i >= 0; i--) {
            if (PERMISSION_ACTION.equals(pending.get(i).intent.getAction()) == permissions) return pending.remove(i);
        }
        throw new IllegalStateException("no screen is waiting for an answer");
    }

    void launch(Intent intent) throws InterruptedException {
        controller = Robolectric.buildActivity(activityClass, intent).setup();
        activity = controller.get();
        settle();
        screen();
    }

    /** Lets the main looper run until it has stayed quiet a moment, so answers from background work land too. */
    void settle() throws InterruptedException {
        for (int quiet = 0, round = 0; quiet < 3 && round < 200; round++) {
            quiet = shadowOf(Looper.getMainLooper()).isIdle() ? quiet + 1 : 0;
            shadowOf(Looper.getMainLooper()).idle();
            if (quiet > 0) Thread.sleep(20);
        }
    }

    void network(String type) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                type.equals("wifi") ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, type.equals("wifi")));
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                type.equals("mobile") ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, type.equals("mobile")));
    }

    void install(String pkg, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.processName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".MainActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
        try {
            IntentFilter share = new IntentFilter(Intent.ACTION_SEND, "image/*");
            share.addCategory(Intent.CATEGORY_DEFAULT);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, share);
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new IllegalStateException(e);
        }
    }

    static boolean returnsSomething(Object target, String name) {
        for (Method m : methods(target.getClass())) if (m.getName().equals(name)) return m.getReturnType() != void.class;
        return false;
    }

    static List<Method> methods(Class<?> c) {
        List<Method> all = new ArrayList<Method>();
        for (; c != null; c = c.getSuperclass()) all.addAll(Arrays.asList(c.getDeclaredMethods()));
        return all;
    }

    /** Calls a method by name as Unity does, converting each argument to the parameter's type; a class is called statically. */
    static Object call(Object target, String name, List<String> args) throws Exception {
        Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
        if (target instanceof Class) target = null;
        for (Method m : methods(type)) {
            if (!m.getName().equals(name) || m.getParameterTypes().length != args.size()) continue;
            Object[] values = new Object[args.size()];
            Class<?>[] types = m.getParameterTypes();
            for (int i = 0; i < values.length; i++) {
                String v = args.get(i);
                values[i] = types[i] == int.class ? Integer.valueOf(v) : types[i] == long.class ? Long.valueOf(v)
                        : types[i] == boolean.class ? Boolean.valueOf(v) : types[i] == float.class ? Float.valueOf(v) : v;
            }
            m.setAccessible(true);
            return m.invoke(target, values);
        }
        throw new NoSuchMethodException(name + " with " + args.size() + " arguments");
    }

    /** Prints what happened since the last command. */
    void report() throws Exception {
        List<Toast> toasts = shadowOf(app).getShownToasts();
        for (; toastsSeen < toasts.size(); toastsSeen++) {
            Field text = ShadowToast.class.getDeclaredField("text");
            text.setAccessible(true);
            out.println("toast: " + text.get(shadowOf(toasts.get(toastsSeen))));
        }
        AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog != dialogSeen && dialog.isShowing()) {
            dialogSeen = dialog;
            out.println("dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage());
        }
        Intent started;
        while ((started = shadowOf(app).getNextStartedActivity()) != null) {
            if (PERMISSION_ACTION.equals(started.getAction())) out.println("permission screen: " + Arrays.toString(started.getStringArrayExtra(PERMISSION_NAMES)));
            else out.println("started: " + describe(started));
        }
        ShadowActivity.IntentForResult forResult;
        while (activity != null && (forResult = shadowOf(activity).getNextStartedActivityForResult()) != null) pending.add(forResult);
        ShadowActivity.IntentSenderRequest storeScreen = activity == null ? null : shadowOf(activity).getLastIntentSenderRequest();
        if (storeScreen != null && storeScreen != lastStoreScreen) {
            storeScreens.add(storeScreen);
            out.println("store purchase screen opened (request " + storeScreen.requestCode + ")");
        }
        lastStoreScreen = storeScreen;
        for (; soundsSeen < ShadowBellSoundPool.played.size(); soundsSeen++) out.println("sound played: " + ShadowBellSoundPool.played.get(soundsSeen));
        long vibrated = shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds();
        if (vibrated != vibrationSeen) out.println("vibrated: " + vibrated + " ms");
        vibrationSeen = vibrated;
        if (activity != null && activity.isFinishing()) {
            out.println("finished with result " + shadowOf(activity).getResultCode() + " " + describe(shadowOf(activity).getResultIntent()));
        }
    }

    static String describe(Intent intent) {
        if (intent == null) return "(no data)";
        StringBuilder s = new StringBuilder(intent.toString());
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                s.append("\n    ").append(key).append(" = ").append(value instanceof Intent ? describe((Intent) value) : value);
            }
        }
        return s.toString();
    }

    public static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Prints the visible views of the screen with their id names and texts, and saves it as a PNG. */
    void screen() {
        View root = activity.getWindow().getDecorView();
        out.println("screen of " + activity.getClass().getName() + ":");
        dump(root, "  ");
        if (pngDir != null && root.getWidth() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File(pngDir, "screen-" + (++screens) + ".png");
            try (FileOutputStream f = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, f);
                out.println("  saved " + png);
            } catch (IOException e) {
                out.println("  could not save " + png + ": " + e);
            }
        }
    }

    void dump(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) return;
        StringBuilder s = new StringBuilder(indent).append(v.getClass().getSimpleName());
        if (v.getId() != View.NO_ID && (v.getId() >>> 24) == 0) {
            s.append(" #").append(v.getId());
        } else if (v.getId() != View.NO_ID) {
            try {
                s.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
            } catch (RuntimeException e) {
                s.append(" #").append(v.getId());
            }
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) s.append(" \"").append(((TextView) v).getText()).append('"');
        if (v instanceof WebView) s.append(" url=").append(shadowOf((WebView) v).getLastLoadedUrl());
        out.println(s);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), indent + "  ");
        }
    }
}
