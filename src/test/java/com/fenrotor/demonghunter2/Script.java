/*
 * Drives the app under Robolectric from a text script, taking the part of the game engine and of
 * the person at the device. run(File) reads the script line by line, words() splits each line, and
 * run(String) carries out one command: it launches or follows screens, calls methods by
 * reflection, feeds in touches, typing, permission answers, store and gallery results, and changes
 * the device's network, ringer, packages and processes. After each command, settle() runs the main
 * looper until the app and its background threads go quiet, and report() prints only what is new
 * since the last report. The current controller and activity, the stack of paused screens, the
 * pending result requests and the counters of what has been seen carry over from one command to
 * the next. The constructor prepares the device, and a screen must be launched before any command
 * that uses the activity.
 */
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
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.StandInBillingService;
import com.elbelor.sdk.ElbeLor;
import com.elbelor.sdk.VPPurchase;
import com.elbelor.sdk.VPReward;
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
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Plays the game's part for a run: each line is what Unity (or the person at the device) does,
 * and everything the app shows or sends back is printed. One command a line, words split on
 * blanks, "double" or 'single' quotes keep blanks; $STORE_KEY stands for the stand-in store's public key.
 */
public class Script {
    /**
     * Where every line of the run's output goes: echoed commands, screens, returned values and
     * reported events.
     */
    final PrintStream out;
    /**
     * The Robolectric application that every system service, shadow and package change in this
     * class goes through.
     */
    public final Application app = RuntimeEnvironment.getApplication();
    /**
     * Controller of the screen in front; follow pushes it onto the stack, and report() pops the
     * one below when it finishes.
     */
    public ActivityController<? extends Activity> controller;
    /**
     * The activity of controller, read again after each launch, recreate or pop so commands act on
     * the screen in front.
     */
    public Activity activity;
    /**
     * Class that relaunch builds again; launch with a class name and follow both set it.
     */
    Class<? extends Activity> activityClass = MainActivity.class;
    /**
     * Folder for PNG snapshots; while it is null, screen() prints the view tree but saves nothing.
     */
    File pngDir;
    /**
     * Count of PNGs saved so far; the first snapshot is screen-1.png.
     */
    int screens;
    /**
     * Index of the next toast to print in the application's list of shown toasts, so each toast is
     * printed once.
     */
    int toastsSeen;
    /**
     * Starts at the sounds already played, so sounds from before this run are not reported as new.
     */
    int soundsSeen = ShadowBellSoundPool.played.size();
    /**
     * Index of the next dialog to print in the list of dialogs shown so far.
     */
    int dialogsSeen;
    /**
     * Store request seen by the last report, compared by identity so the same request is not
     * queued twice.
     */
    ShadowActivity.IntentSenderRequest lastStoreScreen;
    /**
     * Last screen of this app's own package that was started and not yet followed; follow consumes
     * it.
     */
    Intent lastStarted;
    /**
     * Media-store provider, registered on the first pick and reused after that.
     */
    Gallery gallery;
    /**
     * Thread that stands for the web view's JavaScript bridge, created on the first js command and
     * kept for the rest of the run.
     */
    HandlerThread javaBridge;
    /**
     * Notifications already printed, matched by identity, since the notification manager returns
     * all of them each time.
     */
    final java.util.Set<android.app.Notification> notificationsSeen = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<android.app.Notification, Boolean>());
    /**
     * Controllers of the paused screens under the current one, with the most recent last;
     * resultRequests runs in step with it.
     */
    final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
    /** For each screen on the stack, the request of the screen above it when that was started for a result. */
    final List<ShadowActivity.IntentForResult> resultRequests = new ArrayList<ShadowActivity.IntentForResult>();
    /**
     * Total vibration time last reported, so only a change gets printed.
     */
    long vibrationSeen;
    /**
     * Each name given to process, in order and with duplicates kept, from which the
     * running-process list is rebuilt.
     */
    final List<String> processes = new ArrayList<String>();
    /**
     * Requests the current activity started for a result and that have not been answered, oldest
     * first; answer, result, pick and follow take from it.
     */
    final List<ShadowActivity.IntentForResult> pending = new ArrayList<ShadowActivity.IntentForResult>();
    /** Store purchase screens not yet answered, oldest first. */
    final List<ShadowActivity.IntentSenderRequest> storeScreens = new ArrayList<ShadowActivity.IntentSenderRequest>();
    /**
     * The action and the two extras Android puts on the intent that requestPermissions starts;
     * report() recognises the permission screen by the action, and answer builds the reply with
     * the extras.
     */
    static final String PERMISSION_ACTION = "android.content.pm.action.REQUEST_PERMISSIONS";
    static final String PERMISSION_NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
    static final String PERMISSION_RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS";

    public Script(PrintStream out) throws Exception {
        this.out = out;
        // Turns off CloseGuard's reporting of resources that were left unclosed.
        dalvik.system.CloseGuard.setEnabled(false);
        // A phone: the screen is touched, so no field takes the focus until it is tapped.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        // The billing service is registered in the package manager under its package and class,
        // with a filter for its action, so that queries for the action find it.
        ComponentName store = new ComponentName(StandInBillingService.PACKAGE, StandInBillingService.class.getName());
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(store);
        shadowOf(app.getPackageManager()).addIntentFilterForService(store, new IntentFilter(StandInBillingService.ACTION));
        // A bindService for the billing action and package receives the binder of one service,
        // which is set up here once for the whole run.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(StandInBillingService.ACTION).setPackage(StandInBillingService.PACKAGE), store,
                Robolectric.setupService(StandInBillingService.class).onBind(null));
        // The device starts on Wi-Fi, with mobile data disconnected.
        network("wifi");
        // Started before any screen is launched, so it is already running when the first screen
        // comes up.
        StandInServer.start();
        // A fixed ANDROID_ID, so the device id the app reads is the same on every run.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        // Replaces the package's signatures with one certificate made from the UTF-8 bytes of a
        // fixed text, so code that reads the app's own signature sees the same bytes on every run.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature("demonghunter2 release certificate".getBytes(StandardCharsets.UTF_8))};
    }

    /**
     * Runs a script file one command at a time; a command that throws ends the run at that line.
     */
    public void run(File file) throws Exception {
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            // Blank lines and lines beginning with # are skipped without being echoed.
            if (line.trim().isEmpty() || line.trim().startsWith("#")) continue;
            // Each command is echoed with "> " in front, so the output shows which command caused
            // each report below it.
            out.println("> " + line.trim());
            run(line);
        }
    }

    /**
     * Splits one line into words: a quoted run counts as one word without its quotes, and any
     * other run of non-blanks is one word.
     */
    static List<String> words(String line) {
        List<String> words = new ArrayList<String>();
        // Example: call setName "Ann Lee" 'a b' $STORE_KEY gives call, setName, Ann Lee, a b and
        // the store key; the key is substituted only in unquoted words.
        Matcher m = Pattern.compile("\"([^\"]*)\"|'([^']*)'|(\\S+)").matcher(line);
        while (m.find()) words.add(m.group(1) != null ? m.group(1) : m.group(2) != null ? m.group(2) : m.group(3).replace("$STORE_KEY", StandInBillingService.publicKey()));
        return words;
    }

    /** Runs one command, lets the app settle and prints what it showed or sent. Returns what a call returned. */
    public Object run(String line) throws Exception {
        // The first word is the command, and the rest are its arguments; a line with no words
        // would fail here, but run(File) skips those.
        List<String> w = words(line);
        String cmd = w.get(0);
        List<String> a = w.subList(1, w.size());
        Object result = null;
        // Commands that throw, such as an unknown name or too few arguments, stop before settle()
        // and report(), so nothing after the failure is printed.
        switch (cmd) {
            case "launch":
            case "start": {
                // With no arguments the target is MainActivity; otherwise the first word must name
                // an Activity class, and only the words after it become extras.
                Class<? extends Activity> target = a.isEmpty() ? MainActivity.class : Class.forName(a.get(0)).asSubclass(Activity.class);
                Intent intent = new Intent(app, target);
                // Math.min keeps the sublist start at 0 when there are no arguments, so the loop
                // simply runs zero times.
                for (String extra : a.subList(Math.min(1, a.size()), a.size())) {
                    // Each extra is name=value with the split on the first '=', e.g. level=3
                    // becomes an int 3, sound=false a boolean and title=a=b the string a=b.
                    String[] kv = extra.split("=", 2);
                    if (kv[1].matches("-?\\d+")) intent.putExtra(kv[0], Integer.parseInt(kv[1]));
                    else if (kv[1].equals("true") || kv[1].equals("false")) intent.putExtra(kv[0], Boolean.parseBoolean(kv[1]));
                    else intent.putExtra(kv[0], kv[1]);
                }
                // start needs a screen already shown, since the current activity makes the request
                // with request code 1000.
                if (cmd.equals("start")) {
                    // The game starts the screen for a result, as Unity's code does, and Android shows it.
                    activity.startActivityForResult(intent, 1000);
                    // report() records the started intent as lastStarted and the request as
                    // pending, and follow then needs both.
                    report();
                    run("follow");
                } else {
                    // launch replaces the current screen without pausing it or pushing it, and
                    // resets which class relaunch builds.
                    activityClass = target;
                    launch(intent);
                }
                break;
            }
            // Shows the last screen this app started, on top of the current one, the way Android
            // would.
            case "follow": {
                if (lastStarted == null) throw new IllegalStateException("no screen was started");
                Intent intent = lastStarted;
                lastStarted = null;
                ShadowActivity.IntentForResult forResult = null;
                // Requests are matched with filterEquals, which compares action, data, type, class
                // and categories but not extras; the last match wins, and with no match null is
                // stored as the request.
                for (ShadowActivity.IntentForResult p : pending) if (p.intent.filterEquals(intent)) forResult = p;
                pending.remove(forResult);
                // The covered screen goes onto the stack together with its request, so report()
                // can hand the result back to it when the new screen finishes.
                stack.add(controller);
                resultRequests.add(forResult);
                controller.pause().stop();
                // The followed screen must be a class on this test's class path, because its name
                // is loaded with Class.forName.
                activityClass = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                launch(intent);
                break;
            }
            case "recreate":
                // recreate gives a new activity instance, so activity is read again from the
                // controller.
                controller.recreate();
                activity = controller.get();
                settle();
                screen();
                break;
            case "static": {
                // The stand-in store and its test switches are not the game's to call: the start's store stays unpaid.
                if (a.get(0).startsWith(StandInBillingService.class.getPackage().getName() + ".")) throw new IllegalArgumentException("not the game's to call: " + a.get(0));
                // Takes a class name, a method name and the method's written arguments; unlike
                // call, a null result prints nothing.
                result = call(Class.forName(a.get(0)), a.get(1), a.subList(2, a.size()));
                if (result != null) out.println("returned: " + result);
                break;
            }
            case "touch-outside":
                // An ACTION_OUTSIDE event at (-10, -10), given straight to the activity's
                // onTouchEvent.
                activity.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, -10, -10, 0));
                break;
            case "relaunch":
                // The screen is destroyed and a new one of the same class is built from an intent
                // that has no extras.
                controller.pause().stop().destroy();
                launch(new Intent(app, activityClass));
                break;
            // The four commands differ only in their target: the current activity, the Unity
            // binder's static gInstance, the offer-wall SDK singleton, or that singleton's
            // getConf() result.
            case "call":
            case "binder":
            case "offerwall":
            case "conf": {
                // The SDK singleton is fetched on every command of these four, even when call is
                // aimed at the activity.
                Object sdk = Class.forName("com.elbelor.sdk.offerwall.innoclick.InnovalueSDK").getMethod("getInstance").invoke(null);
                Object target = cmd.equals("call") ? activity : cmd.equals("binder")
                        ? Class.forName("com.elbelor.sdk.unity.android.VPUnityBinder").getField("gInstance").get(null)
                        : cmd.equals("offerwall") ? sdk : sdk.getClass().getMethod("getConf").invoke(sdk);
                result = call(target, a.get(0), a.subList(1, a.size()));
                // A View that comes back is put on screen in place of the activity's content, then
                // printed, so a script can click in it.
                if (result instanceof View) {
                    FrameLayout host = new FrameLayout(activity);
                    host.addView((View) result);
                    activity.setContentView(host);
                    settle();
                    screen();
                } else if (result != null || returnsSomething(target, a.get(0))) {
                    out.println("returned: " + result);
                }
                break;
            }
            case "ad":
                // The first argument is the placement, and the rest set the ad's fields.
                setAd(a);
                break;
            case "click":
                click(a.get(0));
                break;
            case "grant":
                // Grants the named permissions at once, with no permission screen shown.
                shadowOf(app).grantPermissions(a.toArray(new String[0]));
                break;
            // Answers the newest permission screen: grant gives every requested permission, and
            // any other word denies them all.
            case "answer": {
                ShadowActivity.IntentForResult request = pending(true);
                String[] names = request.intent.getStringArrayExtra(PERMISSION_NAMES);
                // The array starts filled with zeros, which is PERMISSION_GRANTED, so only the
                // deny branch needs to fill it.
                int[] results = new int[names.length];
                // For grant the permissions are also granted in the application, so later
                // checkSelfPermission calls agree with the answer.
                if (a.get(0).equals("grant")) shadowOf(app).grantPermissions(names);
                else Arrays.fill(results, PackageManager.PERMISSION_DENIED);
                out.println("answering the permission screen for " + Arrays.toString(names) + ": " + a.get(0));
                // The reply carries the names and the per-name results in the two extras Android
                // uses, and arrives with RESULT_OK.
                shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK,
                        new Intent().putExtra(PERMISSION_NAMES, names).putExtra(PERMISSION_RESULTS, results));
                break;
            }
            case "revoke":
                // Denies the named permissions from now on.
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
                // Signs in with the first argument and a player built from the second and third,
                // with an image URL made from the second.
                Games.signIn(a.get(0), new Player(a.get(1), a.get(2), "https://example.com/" + a.get(1) + ".png"));
                break;
            case "install":
                // With only a package name given, the package name also serves as the label.
                install(a.get(0), a.size() > 1 ? a.get(1) : a.get(0));
                break;
            case "uninstall":
                // Removes the launcher activity that install registered, named pkg.MainActivity,
                // before removing the package itself.
                shadowOf(app.getPackageManager()).removeActivity(new ComponentName(a.get(0), a.get(0) + ".MainActivity"));
                shadowOf(app.getPackageManager()).removePackage(a.get(0));
                break;
            case "process":
                // Each call adds one name and then rebuilds the whole list, giving pids by
                // position: the first name gets 1000, the second 1001, and so on.
                processes.add(a.get(0));
                List<ActivityManager.RunningAppProcessInfo> infos = new ArrayList<ActivityManager.RunningAppProcessInfo>();
                for (String p : processes) infos.add(new ActivityManager.RunningAppProcessInfo(p, 1000 + infos.size(), null));
                shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(infos);
                break;
            case "file": {
                // Writes an 8x8 PNG into the app's files folder, followed by one zero byte after
                // the PNG's end.
                Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
                try (FileOutputStream f = new FileOutputStream(new File(app.getFilesDir(), a.get(0)))) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, f);
                    f.write(new byte[]{0});
                }
                break;
            }
            case "product":
                // Adds a product to the billing service from three words, passed in the order they
                // are written.
                StandInBillingService.addProduct(a.get(0), a.get(1), a.get(2));
                break;
            case "store": {
                // Answers the oldest open store screen; with none open, remove(0) throws.
                ShadowActivity.IntentSenderRequest request = storeScreens.remove(0);
                // Sending the request starts the store's screen, which is then taken as the next
                // started activity and its extras are the answer.
                request.send();
                Intent screen = shadowOf(app).getNextStartedActivity();
                out.println("store screen answers " + screen.getExtras());
                // A RESPONSE_CODE of 0 counts as RESULT_OK, while any other code, or a missing one
                // (read as 1), counts as RESULT_CANCELED; the store's intent is passed back as the
                // data.
                shadowOf(activity).callOnActivityResult(request.requestCode,
                        screen.getIntExtra("RESPONSE_CODE", 1) == 0 ? Activity.RESULT_OK : Activity.RESULT_CANCELED, screen);
                break;
            }
            case "result": {
                // Answers the newest request that is not a permission screen with the given result
                // code and no data, e.g. result 0 cancels it.
                ShadowActivity.IntentForResult request = pending(false);
                out.println("answering " + request.intent.getAction() + " (request " + request.requestCode + ") with " + a.get(0));
                shadowOf(activity).receiveResult(request.intent, Integer.parseInt(a.get(0)), null);
                break;
            }
            case "js": {
                // A page's script calls the app's JavaScript interface, on the web view's own bridge thread.
                final Object bridge = shadowOf(find(activity.getWindow().getDecorView(), WebView.class))
                        .getJavascriptInterface(a.size() == 1 ? "UnityInterface" : a.get(0));
                final String method = a.size() == 1 ? "pushMessage" : a.get(1);
                // The last word is always the string passed in, so with one argument it is also
                // the message.
                final String argument = a.get(a.size() - 1);
                if (javaBridge == null) {
                    javaBridge = new HandlerThread("JavaBridge");
                    javaBridge.start();
                }
                // The call runs on the bridge thread rather than the main thread, as it would when
                // a page calls in, and whatever the method posts to the main looper is run by
                // settle().
                new Handler(javaBridge.getLooper()).post(new Runnable() {
                    public void run() {
                        try {
                            // Only a public method that takes a single String is found, since
                            // getMethod looks at public members.
                            Method m = bridge.getClass().getMethod(method, String.class);
                            // Since API 17 a page reaches only the methods marked @JavascriptInterface.
                            if (!m.isAnnotationPresent(android.webkit.JavascriptInterface.class)) {
                                out.println("js: " + method + " is not exposed to the page");
                                return;
                            }
                            m.setAccessible(true);
                            m.invoke(bridge, argument);
                        } catch (Exception e) {
                            // An exception here is thrown on the bridge thread, not on the thread
                            // running the script.
                            throw new IllegalStateException(e);
                        }
                    }
                });
                // Gives the bridge thread time to run the call before settle() starts checking for
                // quiet.
                Thread.sleep(300);
                break;
            }
            case "page": {
                // What the web view would show: its page fetched as a browser would, as text.
                String url = shadowOf(find(activity.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl();
                java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
                // For codes of 400 and above, the error body is read instead, so error pages are
                // printed as well.
                java.io.InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
                // Tags are replaced by blanks and runs of white space are squeezed, e.g.
                // <p>Hi</p>\n<b>you</b> prints as Hi you.
                out.println("page " + c.getResponseCode() + ": " + new String(in.readAllBytes(), StandardCharsets.UTF_8).replaceAll("<[^>]+>", " ").replaceAll("\\s+", " ").trim());
                break;
            }
            case "link": {
                // The person taps a link in the page: the web view asks its client before loading it.
                WebView web = find(activity.getWindow().getDecorView(), WebView.class);
                // When the client returns true it has taken the link itself, and the web view does
                // not load it.
                if (!shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, a.get(0))) web.loadUrl(a.get(0));
                break;
            }
            case "facebook":
                // facebook none signs out; otherwise the words are id, name, email, and then
                // friends written as id:name.
                if (a.get(0).equals("none")) {
                    com.facebook.FacebookSdk.setUser(null, null);
                } else {
                    org.json.JSONArray friends = new org.json.JSONArray();
                    // Each friend word is split on ':', e.g. 42:Ann becomes
                    // {"id":"42","name":"Ann"}.
                    for (String friend : a.subList(3, a.size())) friends.put(new org.json.JSONObject().put("id", friend.split(":")[0]).put("name", friend.split(":")[1]));
                    com.facebook.FacebookSdk.setUser(new org.json.JSONObject().put("id", a.get(0)).put("name", a.get(1)).put("email", a.get(2)), friends);
                }
                break;
            case "pref":
                // Writes into the LOGIN preferences, with an empty value when none is given;
                // commit() writes synchronously, so the app reads the new value at once.
                app.getSharedPreferences("LOGIN", Context.MODE_PRIVATE).edit().putString(a.get(0), a.size() > 1 ? a.get(1) : "").commit();
                break;
            case "type": {
                // Typing into a field: it takes the focus, then each character goes in as its own key press.
                TextView field = (TextView) findShown(activity.getWindow().getDecorView(), a.get(0));
                field.requestFocus();
                // Appending one character at a time lets a TextWatcher see each character arrive
                // separately.
                for (char c : a.get(1).toCharArray()) ((android.widget.EditText) field).append(String.valueOf(c));
                break;
            }
            case "clear":
                ((TextView) findShown(activity.getWindow().getDecorView(), a.get(0))).setText("");
                break;
            case "wait":
                // Time passes, on the main looper's clock and for the app's other threads alike.
                for (long until = System.currentTimeMillis() + Long.parseLong(a.get(0)); System.currentTimeMillis() < until; ) {
                    shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
                    Thread.sleep(100);
                }
                break;
            case "pick": {
                // The gallery the app opened answers with a picture: a file on the device, found through the media store.
                File picture = new File(app.getExternalFilesDir(null), a.get(0));
                try (FileOutputStream f = new FileOutputStream(picture)) {
                    Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, f);
                }
                // The content URI ends in the absolute value of the name's hash, so the same name
                // gives the same URI every time.
                android.net.Uri uri = android.net.Uri.parse("content://media/external/images/media/" + Math.abs(a.get(0).hashCode()));
                Gallery.pictures.put(uri.toString(), picture.getAbsolutePath());
                if (gallery == null) gallery = Robolectric.setupContentProvider(Gallery.class, "media");
                ShadowActivity.IntentForResult request = pending(false);
                out.println("answering " + request.intent.getAction() + " (request " + request.requestCode + ") with " + uri);
                // The newest non-permission request is answered with RESULT_OK and the picture's
                // URI as the data.
                shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(uri));
                break;
            }
            case "planet":
                // offline for the first argument turns the flag on, and any other word turns it
                // off.
                PlanetArcadeSDKHelper.offline = a.get(0).equals("offline");
                break;
            case "screen":
                screen();
                break;
            case "back":
                // The back key, pressed and released.
                activity.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
                activity.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
                break;
            default:
                throw new IllegalArgumentException("unknown command: " + cmd);
        }
        // Every command that completes lets the app settle and then reports, so output follows
        // each command even when the command printed nothing itself.
        settle();
        report();
        return result;
    }

    /** The device's media store, as far as the pictures a run picks. */
    public static class Gallery extends android.content.ContentProvider {
        /**
         * Shared by every Gallery instance and kept across runs in the same JVM; keys are full URI
         * strings and values are file paths.
         */
        static final Map<String, String> pictures = new java.util.HashMap<String, String>();

        public boolean onCreate() {
            return true;
        }

        /**
         * Ignores the projection and the selection: a known URI gets one row in the DATA column
         * holding its file path, and an unknown one gets an empty cursor.
         */
        public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order) {
            android.database.MatrixCursor cursor = new android.database.MatrixCursor(new String[]{android.provider.MediaStore.Images.Media.DATA});
            if (pictures.containsKey(uri.toString())) cursor.addRow(new Object[]{pictures.get(uri.toString())});
            return cursor;
        }

        public String getType(android.net.Uri uri) {
            // Every URI is reported as image/png, whether or not a picture was picked for it.
            return "image/png";
        }

        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            // Inserts are not stored and return null.
            return null;
        }

        public int delete(android.net.Uri uri, String selection, String[] args) {
            // Deletes remove nothing and report zero rows.
            return 0;
        }

        public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) {
            // Updates change nothing and report zero rows.
            return 0;
        }
    }

    /** The latest screen started for a result and not yet answered: the permission screen or another. */
    ShadowActivity.IntentForResult pending(boolean permissions) {
        // Searches from the newest request: with true it takes the newest permission screen, with
        // false the newest of any other kind, and removes it from the pending list.
        for (int i = pending.size() - 1; i >= 0; i--) {
            if (PERMISSION_ACTION.equals(pending.get(i).intent.getAction()) == permissions) return pending.remove(i);
        }
        throw new IllegalStateException("no screen is waiting for an answer");
    }

    void launch(Intent intent) throws InterruptedException {
        // setup() runs the activity through create, start, post-create, resume and becoming
        // visible before the looper is settled.
        controller = Robolectric.buildActivity(activityClass, intent).setup();
        activity = controller.get();
        settle();
        screen();
    }

    /** Lets the main looper run until it and the app's background work have stayed quiet a moment. */
    public void settle() throws InterruptedException {
        // Ends after two quiet rounds in a row, or after 1000 rounds, so a busy app stops the loop
        // after at least ten seconds of sleeps instead of hanging the run.
        for (int quiet = 0, round = 0; quiet < 2 && round < 1000; round++) {
            // Idleness is checked before the looper runs, so a round counts as quiet only if
            // nothing was waiting at its start.
            boolean idle = shadowOf(Looper.getMainLooper()).isIdle() && !backgroundBusy();
            shadowOf(Looper.getMainLooper()).idle();
            // Any busy round resets the count, e.g. quiet, busy, quiet, quiet ends only on the
            // fourth round.
            quiet = idle ? quiet + 1 : 0;
            Thread.sleep(10);
        }
    }

    /** The threads earlier checks saw: one seen for the first time with no frames has just been started. */
    static final java.util.Set<Thread> threadsSeen = java.util.Collections.newSetFromMap(new java.util.WeakHashMap<Thread, Boolean>());

    /**
     * Whether a task handed to AsyncTask's executors is queued or running (the serial executor
     * hands its tasks on to the thread pool one at a time), a thread has just been started and
     * runs nothing yet, or another thread is running the app's code or an HTTP exchange.
     */
    static boolean backgroundBusy() {
        // AsyncTask's pool is a ThreadPoolExecutor, so active tasks and queued tasks can both be
        // counted.
        java.util.concurrent.ThreadPoolExecutor pool = (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
        if (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) return true;
        for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
            // The thread running the script is skipped, because it is always running the app's
            // code while it checks.
            if (t.getKey() == Thread.currentThread()) continue;
            // A thread seen for the first time with no frames yet is taken as just started; the
            // weak set drops threads once they are collected.
            if (threadsSeen.add(t.getKey()) && t.getValue().length == 0) return true;
            boolean waiting = false;
            // A thread parked in Looper.loop is waiting for messages, so it does not count as busy
            // even when the app's code is lower in its stack.
            for (StackTraceElement frame : t.getValue()) waiting |= frame.getClassName().equals("android.os.Looper") && frame.getMethodName().startsWith("loop");
            if (waiting) continue;
            for (StackTraceElement frame : t.getValue()) {
                String c = frame.getClassName();
                // Busy means a frame from one of the listed package prefixes, any class with
                // HttpURLConnection in its name, or a doInBackground method.
                if (c.startsWith("com.elbelor") || c.startsWith("com.norratia") || c.startsWith("com.pelnetec")
                        || c.startsWith("com.fenrotor") || c.contains("HttpURLConnection") || frame.getMethodName().equals("doInBackground")) {
                    return true;
                }
            }
        }
        return false;
    }

    void network(String type) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Wi-Fi is connected only for wifi, and mobile only for mobile, so any other word such as
        // none leaves both disconnected.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                type.equals("wifi") ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, type.equals("wifi")));
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                type.equals("mobile") ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, type.equals("mobile")));
    }

    void install(String pkg, String label) {
        // The process name is the package name, the same as Android's default.
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.processName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
        // The launcher activity is named pkg.MainActivity, and uninstall removes the same name.
        ComponentName main = new ComponentName(pkg, pkg + ".MainActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        // A MAIN/LAUNCHER filter lets queries for launchable apps find the package.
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
        // The first method of that name found decides, looking at the class before its
        // superclasses; among overloads in one class the reflection order decides.
        for (Method m : methods(target.getClass())) if (m.getName().equals(name)) return m.getReturnType() != void.class;
        return false;
    }

    static List<Method> methods(Class<?> c) {
        List<Method> all = new ArrayList<Method>();
        // Collects every declared method, private ones included, of the class and each of its
        // superclasses, but not methods declared only in interfaces.
        for (; c != null; c = c.getSuperclass()) all.addAll(Arrays.asList(c.getDeclaredMethods()));
        return all;
    }

    /** Whether a parameter is supplied by the run: a context (the screen shown) or a listener (one that prints what it hears). */
    static boolean supplied(Class<?> type) {
        // CharSequence is left out of the interfaces so that a text parameter is read from the
        // script and not handed a listener.
        return Context.class.isAssignableFrom(type) || (type.isInterface() && type != CharSequence.class);
    }

    /**
     * Calls a method by name as Unity does, converting each argument to the parameter's type; a
     * class is called statically. Contexts and listeners are supplied, not written in the script;
     * of the forms that fit, the one with the most parameters is called.
     */
    Object call(Object target, String name, List<String> args) throws Exception {
        // A Class target means a static call: its methods are searched, and invoke receives null
        // as the object.
        Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
        if (target instanceof Class) target = null;
        Method best = null;
        for (Method m : methods(type)) {
            // Example: foo(Context, String, Callback) has one written parameter, so it fits call
            // foo x; of the fitting forms, the one with the most parameters wins, and on a tie the
            // first found is kept.
            int written = 0;
            for (Class<?> t : m.getParameterTypes()) if (!supplied(t)) written++;
            if (m.getName().equals(name) && written == args.size()
                    && (best == null || m.getParameterTypes().length > best.getParameterTypes().length)) best = m;
        }
        if (best != null) {
            Class<?>[] types = best.getParameterTypes();
            Object[] values = new Object[types.length];
            // arg advances only for written parameters, so the script's words fill them in order
            // while supplied parameters are skipped.
            for (int i = 0, arg = 0; i < values.length; i++) {
                // Any Context parameter receives the current activity.
                if (Context.class.isAssignableFrom(types[i])) values[i] = activity;
                else if (supplied(types[i])) values[i] = listener(types[i]);
                else values[i] = convert(types[i], args.get(arg++));
            }
            // Lets private and package-private methods be called as well.
            best.setAccessible(true);
            return best.invoke(target, values);
        }
        // The message gives the name and the count of written arguments, because the count is what
        // decides which forms fit.
        throw new NoSuchMethodException(name + " with " + args.size() + " arguments");
    }

    /**
     * Primitive types are parsed, and any other type, boxed types and String included, receives
     * the word as it stands.
     */
    static Object convert(Class<?> type, String v) {
        if (type == int.class) return Integer.valueOf(v);
        if (type == long.class) return Long.valueOf(v);
        if (type == double.class) return Double.valueOf(v);
        if (type == float.class) return Float.valueOf(v);
        if (type == boolean.class) return Boolean.valueOf(v);
        if (type == Bundle.class) {
            Bundle bundle = new Bundle();
            // A Bundle is written key=value;key=value with string values, e.g. a=1;b=x=y gives
            // a="1" and b="x=y".
            for (String pair : v.split(";")) bundle.putString(pair.split("=", 2)[0], pair.split("=", 2)[1]);
            return bundle;
        }
        if (type == long[].class) {
            // A long[] is written with commas, e.g. 0,200,100 gives three values.
            String[] parts = v.split(",");
            long[] longs = new long[parts.length];
            for (int i = 0; i < parts.length; i++) longs[i] = Long.parseLong(parts[i]);
            return longs;
        }
        return v;
    }

    /** A listener that prints each call it hears. */
    Object listener(final Class<?> type) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, new InvocationHandler() {
            public Object invoke(Object proxy, Method method, Object[] args) {
                // Object's own methods print nothing, and toString gives the interface's simple
                // name.
                if (method.getDeclaringClass() == Object.class) return method.getName().equals("toString") ? type.getSimpleName() : null;
                // Prints Interface.method followed by its arguments, or () for a call with none,
                // and returns null for every method it prints.
                out.println(type.getSimpleName() + "." + method.getName() + (args == null ? "()" : Arrays.toString(args)));
                return null;
            }
        });
    }

    /** ad placement reward=name:qty,... | purchase=name:productId:qty:campaign:content | url=... | conversion */
    void setAd(List<String> a) throws Exception {
        ArrayList<VPReward> rewards = null;
        VPPurchase purchase = null;
        String url = null;
        boolean conversion = false;
        // The first word is the placement; later words set one field each, and a repeated key
        // replaces the earlier value.
        for (String part : a.subList(1, a.size())) {
            String[] kv = part.split("=", 2);
            if (kv[0].equals("reward")) {
                rewards = new ArrayList<VPReward>();
                // Example: reward=gold:10,gem:2 gives two rewards, gold 10 and gem 2.
                for (String r : kv[1].split(",")) rewards.add(new VPReward(r.split(":")[0], Integer.parseInt(r.split(":")[1])));
            } else if (kv[0].equals("purchase")) {
                String[] f = kv[1].split(":");
                // The five fields are name, product id, quantity, campaign and content, in that
                // order.
                purchase = new VPPurchase(f[0], f[1], Integer.parseInt(f[2]), f[3], f[4]);
            } else if (kv[0].equals("url")) {
                url = kv[1];
            } else if (kv[0].equals("conversion")) {
                conversion = true;
            }
        }
        // Fields that were not given stay null, or false for conversion.
        ElbeLor.setAd(a.get(0), new ElbeLor.Ad(rewards, purchase, url, conversion));
    }

    /** Clicks the visible view with that id name, or else with that text. */
    void click(String what) {
        // Looks for the first match in depth-first order among the views shown, by id name before
        // text within each view.
        View found = findShown(activity.getWindow().getDecorView(), what);
        if (found == null) throw new IllegalArgumentException("nothing to click: " + what);
        // A row inside an AdapterView is clicked through performItemClick, so the list's
        // OnItemClickListener receives the position and id.
        if (found.getParent() instanceof android.widget.AdapterView) {
            android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) found.getParent();
            int position = list.getPositionForView(found);
            list.performItemClick(found, position, list.getItemIdAtPosition(position));
        } else {
            found.performClick();
        }
    }

    View findShown(View v, String what) {
        // Views that are not shown, with their whole subtree, are skipped.
        if (!v.isShown()) return null;
        boolean byId = false;
        try {
            // An id whose top byte is zero is not a resource id, so no name is looked up for it; a
            // name lookup that fails counts as no match.
            byId = v.getId() != View.NO_ID && (v.getId() >>> 24) != 0 && v.getResources().getResourceEntryName(v.getId()).equals(what);
        } catch (RuntimeException e) {
            byId = false;
        }
        if (byId || (v instanceof TextView && ((TextView) v).getText().toString().equals(what))) {
            View row = v;
            // From the match it climbs to the first clickable view, but stops below an
            // AdapterView, e.g. a text inside a clickable layout returns the layout.
            while (row.getParent() instanceof View && !(row.getParent() instanceof android.widget.AdapterView)) {
                if (row.isClickable()) return row;
                row = (View) row.getParent();
            }
            // With no clickable view on the way up, a list row is returned if the climb reached
            // one, and otherwise the matched view itself.
            return row.getParent() instanceof android.widget.AdapterView ? row : v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findShown(((ViewGroup) v).getChildAt(i), what);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Prints what happened since the last command. */
    void report() throws Exception {
        // Toasts are counted by index, so only those added since the last report are printed.
        List<Toast> toasts = shadowOf(app).getShownToasts();
        for (; toastsSeen < toasts.size(); toastsSeen++) {
            // The text is read from ShadowToast's private text field by reflection.
            Field text = ShadowToast.class.getDeclaredField("text");
            text.setAccessible(true);
            out.println("toast: " + text.get(shadowOf(toasts.get(toastsSeen))));
        }
        List<android.app.Dialog> dialogs = org.robolectric.shadows.ShadowDialog.getShownDialogs();
        for (; dialogsSeen < dialogs.size(); dialogsSeen++) {
            android.app.Dialog dialog = dialogs.get(dialogsSeen);
            // An AlertDialog prints its title and message, and any other dialog prints its class
            // name.
            if (dialog instanceof AlertDialog) out.println("dialog: " + shadowOf((AlertDialog) dialog).getTitle() + " / " + shadowOf((AlertDialog) dialog).getMessage());
            else out.println("dialog: " + dialog.getClass().getName());
        }
        Intent started;
        // Drains the queue of started intents; a permission request prints its permission names
        // rather than the intent.
        while ((started = shadowOf(app).getNextStartedActivity()) != null) {
            if (PERMISSION_ACTION.equals(started.getAction())) out.println("permission screen: " + Arrays.toString(started.getStringArrayExtra(PERMISSION_NAMES)));
            else out.println("started: " + describe(started));
            // Only a screen of this package can be followed, so that one is kept as lastStarted.
            if (started.getComponent() != null && started.getComponent().getPackageName().equals(app.getPackageName())) lastStarted = started;
        }
        ShadowActivity.IntentForResult forResult;
        while (activity != null && (forResult = shadowOf(activity).getNextStartedActivityForResult()) != null) pending.add(forResult);
        // Only the latest store request can be seen, so a request that is new by identity is
        // queued once.
        ShadowActivity.IntentSenderRequest storeScreen = activity == null ? null : shadowOf(activity).getLastIntentSenderRequest();
        if (storeScreen != null && storeScreen != lastStoreScreen) {
            storeScreens.add(storeScreen);
            out.println("store purchase screen opened (request " + storeScreen.requestCode + ")");
        }
        lastStoreScreen = storeScreen;
        // Sound names are printed in the order they were played, starting after the last one
        // reported.
        for (; soundsSeen < ShadowBellSoundPool.played.size(); soundsSeen++) out.println("sound played: " + ShadowBellSoundPool.played.get(soundsSeen));
        // Vibration is reported as the running total of milliseconds, printed only when it
        // changes.
        long vibrated = shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds();
        if (vibrated != vibrationSeen) out.println("vibrated: " + vibrated + " ms");
        vibrationSeen = vibrated;
        for (android.app.Notification n : shadowOf((android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            if (!notificationsSeen.add(n)) continue;
            out.println("notification: " + n.extras.getCharSequence(android.app.Notification.EXTRA_TITLE) + " / "
                    + n.extras.getCharSequence(android.app.Notification.EXTRA_TEXT) + (n.vibrate != null ? " vibrate " + Arrays.toString(n.vibrate) : ""));
        }
        // A finishing screen reports its result; if screens lie under it, the top one is brought
        // back.
        if (activity != null && activity.isFinishing()) {
            out.println("finished with result " + shadowOf(activity).getResultCode() + " " + describe(shadowOf(activity).getResultIntent()));
            if (!stack.isEmpty()) {
                // The result is read before the controller destroys the activity.
                int resultCode = shadowOf(activity).getResultCode();
                Intent resultData = shadowOf(activity).getResultIntent();
                controller.pause().stop().destroy();
                controller = stack.remove(stack.size() - 1);
                // The request popped with the controller is the one the finished screen answers; a
                // null request means it was not started for a result, so none is delivered.
                ShadowActivity.IntentForResult request = resultRequests.remove(resultRequests.size() - 1);
                activity = controller.get();
                if (request != null) shadowOf(activity).receiveResult(request.intent, resultCode, resultData);
                // The screen comes back through restart and resume, as it would after the one
                // above it finishes.
                controller.restart().resume();
                settle();
                out.println("back to " + activity.getClass().getName());
                // Reports what the uncovered screen did on resuming, which may finish it as well
                // and pop the next screen in turn.
                report();
            }
        }
    }

    static String describe(Intent intent) {
        if (intent == null) return "(no data)";
        // Starts from the intent's own text and adds one indented line for each extra, expanding
        // nested intents the same way.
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
        // Depth-first: the view itself counts, then children in order, and the first one found of
        // that type is returned, or null.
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
        // Nothing is saved while pngDir is null or before the window has been laid out with a
        // width.
        if (pngDir != null && root.getWidth() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // Numbers run on across the whole run, e.g. the third snapshot is screen-3.png.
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
        // Views that are not VISIBLE, GONE and INVISIBLE alike, are left out together with their
        // children.
        if (v.getVisibility() != View.VISIBLE) return;
        StringBuilder s = new StringBuilder(indent).append(v.getClass().getSimpleName());
        // An id whose top byte is zero is not a resource id, so it prints as a number; a resource
        // id prints its entry name, or the number if the lookup fails.
        if (v.getId() != View.NO_ID && (v.getId() >>> 24) == 0) {
            s.append(" #").append(v.getId());
        } else if (v.getId() != View.NO_ID) {
            try {
                s.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
            } catch (RuntimeException e) {
                s.append(" #").append(v.getId());
            }
        }
        // Only non-empty texts are shown, in quotes; a web view shows the URL it last loaded
        // instead.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) s.append(" \"").append(((TextView) v).getText()).append('"');
        if (v instanceof WebView) s.append(" url=").append(shadowOf((WebView) v).getLastLoadedUrl());
        out.println(s);
        if (v instanceof ViewGroup) {
            // Each level of children is indented two more spaces than its parent.
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), indent + "  ");
        }
    }
}
