/*
 * Drives the ad SDK's Unity bridge (VPUnityBinder) and the offerwall through a Script that runs
 * command lines on a Robolectric device. Tests check three outputs: the messages UnityPlayer
 * recorded, entries in ElbeLor.events and userInfo, and the text Script printed. setUp replaces
 * the binder singleton, clears the offerwall instance and stops any session, so each test starts
 * from nothing. A new user id per test keeps offerwall point balances apart. events() notes the
 * size of UnityPlayer.sentMessages before running its lines, so a test sees only what those lines
 * caused.
 */
package com.elbelor.sdk.unity.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elbelor.sdk.ElbeLor;
import com.elbelor.sdk.offerwall.innoclick.InnovalueSDK;
import com.elbelor.sdk.util.vphttpclient.Request;
import com.elbelor.sdk.util.vphttpclient.Response;
import com.elbelor.sdk.util.vphttpclient.VPHttpClientAsyncTask;
import com.fenrotor.demonghunter2.Script;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The ad SDK's Unity bridge and the offerwall, called as Unity calls them, against the stand-in service. */
@RunWith(RobolectricTestRunner.class)
public class ElbeLorTest {
    /**
     * Static, so it keeps counting across tests; together with nanoTime it makes each user id
     * unique, for example "user-3-" followed by the clock value.
     */
    static int users;
    /**
     * Receives Script's output; the PrintStream is autoflushing, so assertions see each printed
     * line.
     */
    final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    Script device;
    String user;
    /**
     * Where in UnityPlayer.sentMessages the current events() call started.
     */
    int sent;

    @Before
    public void setUp() throws Exception {
        Constructor<VPUnityBinder> fresh = VPUnityBinder.class.getDeclaredConstructor();
        fresh.setAccessible(true);
        // A new binder built through its declared no-argument constructor replaces gInstance, so
        // no registration or session ownership carries over from the last test.
        VPUnityBinder.gInstance = fresh.newInstance();
        InnovalueSDK.getInstance().clearInstance();
        // Stops a session left running by an earlier test, so session event checks start clean.
        ElbeLor.getInstance().stopSessionNow();
        device = new Script(new PrintStream(printed, true));
        user = "user-" + (++users) + "-" + System.nanoTime();
    }

    /** Runs the lines and returns the events Unity's ElbeLorManager got meanwhile. */
    List<JSONObject> events(String... lines) throws Exception {
        sent = UnityPlayer.sentMessages.size();
        for (String line : lines) device.run(line);
        List<JSONObject> got = new ArrayList<JSONObject>();
        // Only messages after the saved index are used; the third field of each is parsed as JSON,
        // so a message that is not JSON makes the test throw.
        for (String[] m : UnityPlayer.sentMessages.subList(sent, UnityPlayer.sentMessages.size())) got.add(new JSONObject(m[2]));
        return got;
    }

    static List<String> keys(List<JSONObject> events) {
        List<String> keys = new ArrayList<String>();
        // An event without a handlerKey adds "".
        for (JSONObject e : events) keys.add(e.optString("handlerKey"));
        return keys;
    }

    /**
     * The activity launch must come before init; the last init argument becomes
     * ElbeLor.SDK_VERSION.
     */
    void start() throws Exception {
        device.run("launch com.elbelor.sdk.unity.android.VPUnityActivity");
        device.run("binder init demonghunter2-app secret-1 Unity 5.4.2");
    }

    @Test
    public void theSideThatReportsFirstOwnsTheSession() throws Exception {
        int from = ElbeLor.events.size();
        device.run("launch com.elbelor.sdk.unity.android.VPUnityActivity");
        device.run("binder unityOnStop");
        // The activity launch starts the session, and the binder's unityOnStop does not end it.
        assertEquals(List.of("session started"), ElbeLor.events.subList(from, ElbeLor.events.size()));
        device.run("binder destroy");
        assertEquals("session stopped", ElbeLor.events.get(ElbeLor.events.size() - 1));

        Constructor<VPUnityBinder> fresh = VPUnityBinder.class.getDeclaredConstructor();
        fresh.setAccessible(true);
        // A fresh binder again, so the second half starts without the first half's owner.
        VPUnityBinder.gInstance = fresh.newInstance();
        from = ElbeLor.events.size();
        device.run("binder unityOnStart");
        device.run("binder onStop");
        device.run("binder unityOnStop");
        // This time Unity reported first: the activity's onStop does nothing and unityOnStop stops
        // the session.
        assertEquals(List.of("session started", "session stopped"), ElbeLor.events.subList(from, ElbeLor.events.size()));
    }

    @Test
    public void aSessionStartedBeforeInitEndsAfterIt() throws Exception {
        start();
        int from = ElbeLor.events.size();
        // The launch inside start() began the session before init, and the activity's onStop still
        // ends it.
        device.run("binder onStop");
        assertEquals(List.of("session stopped"), ElbeLor.events.subList(from, ElbeLor.events.size()));
    }

    @Test
    public void initSetsTheSdkTypeAndRegistersTheBinder() throws Exception {
        start();
        assertEquals("Android Unity", ElbeLor.SDK_TYPE);
        assertEquals("5.4.2", ElbeLor.SDK_VERSION);
        device.run("binder appExecute");
        assertTrue(ElbeLor.events.contains("appExecute demonghunter2-app"));
        // Registers an ad for "lobby" so that caching it succeeds.
        device.run("ad lobby url=https://example.com/a");
        assertEquals(List.of("OnCacheInterstitial"), keys(events("binder cacheInterstitial lobby")));
    }

    @Test
    public void interstitialEventsCarryWhatTheAdAsks() throws Exception {
        start();
        // Defines three placements: "win" with rewards gold 100 and gem 5 plus a conversion, "buy"
        // with a purchase, and "blank" with neither.
        device.run("ad win reward=gold:100,gem:5 conversion");
        device.run("ad buy purchase=Starter:starter_pack:2:camp-1:content-9");
        device.run("ad blank");
        List<JSONObject> win = events("binder cacheInterstitial win", "binder openInterstitial win");
        assertEquals(List.of("OnCacheInterstitial", "OnOpenInterstitial", "OnRequestRewards", "OnCompleteConversion", "OnCloseInterstitial"), keys(win));
        // Index 2 is OnRequestRewards, and reward 1 is the second pair, "gem:5".
        assertEquals("gem", win.get(2).getJSONArray("rewards").getJSONObject(1).getString("name"));
        assertEquals(5, win.get(2).getJSONArray("rewards").getJSONObject(1).getInt("quantity"));
        assertEquals("win", win.get(2).getString("placement"));
        // The purchase parts are colon-separated: "Starter:starter_pack:2:camp-1:content-9" gives
        // productId "starter_pack" and quantity 2.
        JSONObject buy = events("binder cacheInterstitial buy", "binder openInterstitial buy").get(2);
        assertEquals("starter_pack", buy.getString("productId"));
        assertEquals(2, buy.getInt("quantity"));
        JSONObject blank = events("binder cacheInterstitial blank", "binder openInterstitial blank").get(2);
        assertEquals("OnRequestOpenUrl", blank.getString("handlerKey"));
        assertEquals("", blank.getString("url"));
        // Opening without caching again fails, so each open needs its own cache call.
        assertEquals(List.of("OnFailToOpenInterstitial"), keys(events("binder openInterstitial blank")));
        List<JSONObject> unknown = events("binder cacheInterstitial nowhere");
        assertEquals("OnFailToCacheInterstitial", unknown.get(0).getString("handlerKey"));
        assertEquals("no ad for placement", unknown.get(0).getString("error"));
    }

    @Test
    public void offerwallThroughTheBinder() throws Exception {
        start();
        assertEquals(List.of("OnOfferwallInited"), keys(events("binder initOfferwall " + user)));
        assertEquals(0, events("binder getPoint").get(0).getInt("point"));
        // Together these raise the balance from 0 to 150.
        events("binder missionComplete", "binder joinComplete");
        assertEquals(150, events("binder getPoint").get(0).getInt("point"));
        // 151 is more than the 150 held, so it is refused; 50 then succeeds and leaves 100.
        JSONObject tooMany = events("binder usePoint 151").get(0);
        assertEquals("OnFailedToUsePoint", tooMany.getString("handlerKey"));
        assertEquals("not enough points", tooMany.getString("msg"));
        assertEquals(100, events("binder usePoint 50").get(0).getInt("point"));
        device.run("binder openOfferwall");
        device.run("follow");
        List<JSONObject> closed = events("click Close");
        assertEquals(List.of("OnOfferwallClosed"), keys(closed));
        assertEquals(1, closed.get(0).getInt("val"));
        // Initialising with another app id makes the offerwall init fail for the same user.
        device.run("binder init other-app secret-1 Unity 5.4.2");
        assertEquals(List.of("OnFailedToInitOfferwall"), keys(events("binder initOfferwall " + user)));
    }

    @Test
    public void trackingAndUserInfo() throws Exception {
        start();
        device.run("binder trackEventDouble stage 2.5");
        device.run("binder trackPurchaseEvent buy Starter starter 0.99 USD c1 k1 bundle u1");
        assertTrue(ElbeLor.events.contains("trackEvent stage 2.5"));
        // The purchase arguments appear as a list that begins with name, id, price and currency.
        assertTrue(ElbeLor.events.get(ElbeLor.events.size() - 1).startsWith("trackPurchaseEvent buy [Starter, starter, 0.99, USD"));
        device.run("binder setUserInfo '{\"guild\":\"Owls\"}'");
        assertEquals("Owls", ElbeLor.userInfo.get("guild"));
        int before = ElbeLor.events.size();
        device.run("binder setUserInfo '{\"guild\":7}'");
        device.run("binder setUserInfo plain");
        // A non-text value and a non-JSON argument both add no event.
        assertEquals(before, ElbeLor.events.size());
        device.run("binder setUserLevel 12");
        // The level is stored as "12.0", so it goes through a double.
        assertEquals("12.0", ElbeLor.userInfo.get("level"));
    }

    @Test
    public void eventWithADictionaryCarriesItsTextPairsOnly() throws Exception {
        start();
        device.run("binder trackEventDict clear '{\"stage\":\"3\"}'");
        assertEquals("trackEvent clear {stage=3}", ElbeLor.events.get(ElbeLor.events.size() - 1));
        device.run("binder trackEventDict clear '{\"stage\":3}'");
        assertEquals("a number is no text: no pairs", "trackEvent clear {}", ElbeLor.events.get(ElbeLor.events.size() - 1));
    }

    ListView list() {
        // The first ListView in the current activity's window.
        return Script.find(device.activity.getWindow().getDecorView(), ListView.class);
    }

    @Test
    public void listLeavesOutUninstalledAppsShowsTheEmptyImageAndTriesTappedAds() throws Exception {
        device.run("launch");
        device.run("offerwall setUserName demonghunter2-app " + user);
        device.run("offerwall createOfferwallListView");
        assertEquals(2, list().getAdapter().getCount());
        device.run("install com.example.puzzle");
        device.run("offerwall refreshOfferwallListView");
        // Installing the app raises the count from 2 to 3, so the listing depends on which apps
        // are installed.
        assertEquals(3, list().getAdapter().getCount());
        device.run("click \"Like our page\"");
        // Tapping an ad starts a VIEW intent for its page and reports onTry to the listener.
        assertTrue(printed.toString().contains("started: Intent { act=android.intent.action.VIEW dat=https://example.com/..."));
        assertTrue(printed.toString().contains("AdListListener.onTry"));
        device.run("offerwall refreshOfferwallListView");
        assertEquals("the tried ad is left out", 2, list().getAdapter().getCount());

        InnovalueSDK.getInstance().clearInstance();
        device.run("offerwall createOfferwallListView");
        // With no user set after clearInstance, the list has no rows, or no adapter at all.
        assertEquals(0, list().getAdapter() == null ? 0 : list().getAdapter().getCount());
        ImageView empty = Script.find(device.activity.getWindow().getDecorView(), ImageView.class);
        assertTrue(empty.isShown());
        assertNotNull(empty.getDrawable());
    }

    @Test
    public void offerwallScreenFollowsTheUserDataAndTellsItsCloseFlag() throws Exception {
        device.run("launch");
        device.run("offerwall setUserName demonghunter2-app " + user);
        device.run("conf setTitle \"Free gems\"");
        device.run("conf setVisibleRightButton false");
        device.run("offerwall startInnovalueActivity");
        device.run("follow");
        // The screen opens in portrait unless conf sets another orientation; landscape later gives
        // 6, SCREEN_ORIENTATION_SENSOR_LANDSCAPE.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, device.activity.getRequestedOrientation());
        View decor = device.activity.getWindow().getDecorView();
        assertTrue(((TextView) Script.find(decor, TextView.class)).getText().toString().equals("My points"));
        ArrayList<View> found = new ArrayList<View>();
        decor.findViewsWithText(found, "Free gems", View.FIND_VIEWS_WITH_TEXT);
        assertTrue(found.get(0).isShown());
        found.clear();
        decor.findViewsWithText(found, "Close", View.FIND_VIEWS_WITH_TEXT);
        // setVisibleRightButton false leaves no view with the text "Close".
        assertTrue("the right button is hidden", found.isEmpty());
        device.run("click \"My points\"");
        assertTrue(printed.toString().contains("InnovaluePointActivity"));
        device.run("back");
        // Going back reports the close flag 1 to the close listener.
        assertTrue(printed.toString().contains("InnovalueCloseListener.onClose[1]"));
        device.run("conf setScreenOrientation landscape");
        device.run("offerwall startInnovalueActivity");
        device.run("follow");
        assertEquals(6, device.activity.getRequestedOrientation());
        device.run("click +50P");
        assertTrue(printed.toString().contains("https://example.com/..."));
    }

    @Test
    public void pointScreenShowsTheHistoryOrTheEmptyMessageInTheUsersLanguage() throws Exception {
        device.run("launch");
        device.run("conf setTitle Points");
        // Setting the locale code on conf's user to "ko" makes the labels and the empty-history
        // text Korean.
        InnovalueSDK.getInstance().getConf().getUser().setLocaleCode("ko");
        device.run("offerwall setUserName demonghunter2-app " + user);
        device.run("offerwall startInnovalueActivity");
        device.run("follow");
        device.run("click \"내 포인트\"");
        device.run("follow");
        ArrayList<View> found = new ArrayList<View>();
        device.activity.getWindow().getDecorView().findViewsWithText(found, "아직 포인트 내역이 없습니다.", View.FIND_VIEWS_WITH_TEXT);
        assertTrue(found.get(0).isShown());
        device.run("click 뒤로");
        device.run("back");
        // One join adds a single history row, shown after reopening.
        device.run("offerwall joinComplete");
        device.run("offerwall startInnovalueActivity");
        device.run("follow");
        device.run("click \"내 포인트\"");
        device.run("follow");
        assertEquals(1, list().getAdapter().getCount());
        int from = printed.size();
        device.run("launch com.elbelor.sdk.offerwall.innoclick.ui.InnovaluePointActivity mUser=unreadable");
        // An unreadable mUser extra ends the point screen with a toast and result 0.
        assertTrue(printed.toString().substring(from).contains("toast: The list could not be loaded.\nfinished with result 0 (no data)"));
    }

    @Test
    public void executeAwardsTheLaunchPoints() throws Exception {
        device.run("launch");
        device.run("offerwall setUserName demonghunter2-app " + user);
        device.run("offerwall setListener");
        device.run("offerwall execute");
        device.run("offerwall getTotalPoint");
        // execute awards 10 points, which getTotalPoint reports through the listener set just
        // before.
        assertTrue(printed.toString().contains("InnovalueListener.onPoint[10, ]"));
    }

    @Test
    public void getParametersJoinTheUrlAsItAlreadyEnds() throws Exception {
        device.run("launch");
        device.run("offerwall setUserName demonghunter2-app " + user);
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("pid", "demonghunter2-app");
        params.put("uid", user);
        String total = "https://api.offerwall.example/v1/points/total";
        // Three URL shapes: no query, a trailing "?", and an existing query. All must reach the
        // endpoint with pid and uid and get result 0.
        for (String url : new String[]{total, total + "?", total + "?x=1"}) {
            Response response = new VPHttpClientAsyncTask().processRequest(new Request("GET", url, params, null));
            assertEquals(url, 0, new JSONObject(response.body).getInt("result"));
        }
        // An unsupported method yields a null response.
        assertNull(new VPHttpClientAsyncTask().processRequest(new Request("PUT", total, params, null)));
        Response post = new VPHttpClientAsyncTask().processRequest(new Request("POST", total, params, Map.of("Content-Type", "text/plain")));
        assertEquals("POST sends a form whatever Content-Type was asked", 0, new JSONObject(post.body).getInt("result"));
    }
}
