/*
 * Runs MainActivity through Script command lines the way Unity calls it. unity() returns what the
 * activity sent back through UnityPlayer.sentMessages as "method=message" strings. Tests also
 * check what Script printed and the static state of Games, PlanetArcadeSDKHelper, Store and
 * ShadowBellSoundPool. setUp resets purchases, the paid flag, the Games sign-in and the
 * PlanetArcade flags, because those are static and would carry over between tests. The @Config
 * shadow puts each launch bell into ShadowBellSoundPool.played, so tests can count bells.
 */
package com.fenrotor.demonghunter2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.android.vending.billing.Store;
import com.google.android.gms.games.Games;
import com.unity3d.player.UnityPlayer;

import jp.co.adways.planetarcade.sdk.PlanetArcadeSDKHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

/** The game activity, called as Unity calls it through the start's Script. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowBellSoundPool.class)
public class MainActivityTest {
    final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    Script device;
    int sentBefore;

    @Before
    public void setUp() throws Exception {
        // Clears the paid flag and every owned purchase kept in the billing service's static map.
        Store.reset();
        // Called with nulls so tests start without a signed-in player; the login test expects a
        // failure before its "signin" line.
        Games.signIn(null, null);
        // Static flags that the PlanetArcade test changes; they are put back for every test.
        PlanetArcadeSDKHelper.offline = false;
        PlanetArcadeSDKHelper.rejecting = false;
        device = new Script(new PrintStream(printed, true));
    }

    /** Runs the lines and returns what the game received meanwhile, as "method=message". */
    List<String> unity(String... lines) throws Exception {
        sentBefore = UnityPlayer.sentMessages.size();
        for (String line : lines) device.run(line);
        List<String> got = new ArrayList<String>();
        // m[1] is the method name and m[2] the message, giving strings such as
        // "onDefaultLanguage=en".
        for (String[] m : UnityPlayer.sentMessages.subList(sentBefore, UnityPlayer.sentMessages.size())) got.add(m[1] + "=" + m[2]);
        return got;
    }

    String printed() {
        return printed.toString();
    }

    MainActivity game() {
        // Only valid after a launch that opened MainActivity.
        return (MainActivity) device.activity;
    }

    @Test
    public void launchPlaysBellShowsGameViewHidesOverlayAndGoesImmersive() throws Exception {
        device.run("launch");
        assertTrue(printed().contains("sound played"));
        View decor = game().getWindow().getDecorView();
        assertEquals(View.GONE, Script.find(decor, WebView.class).getVisibility());
        assertTrue(Script.find(decor, UnityPlayer.class).isShown());
        assertTrue((decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0);
        // The Google API client is built at launch but not connected until sign-in.
        assertTrue(game().mGoogleApiClient != null && !game().mGoogleApiClient.isConnected());
    }

    @Test
    public void soundSettingDecidesTheBellOfTheNextLaunch() throws Exception {
        device.run("launch");
        int bells = ShadowBellSoundPool.played.size();
        // The setting is kept, so the next relaunch plays no bell; setting it to true brings the
        // bell back.
        device.run("call requestSetFX false");
        device.run("relaunch");
        assertEquals(bells, ShadowBellSoundPool.played.size());
        device.run("call requestSetFX true");
        device.run("relaunch");
        assertEquals(bells + 1, ShadowBellSoundPool.played.size());
    }

    @Test
    public void permissionWalkAsksOnlyMissingGroupsOneAtATime() throws Exception {
        device.run("grant android.permission.GET_ACCOUNTS");
        device.run("launch");
        // GET_ACCOUNTS is already granted, so the walk asks two groups: storage as 1/2, then phone
        // state as 2/2. The call itself sends nothing until an answer comes.
        assertEquals(List.of(), unity("call checkPermission"));
        assertTrue(printed().contains("toast: 1/2\nStorage access"));
        assertFalse(printed().contains("2/2"));
        assertEquals(List.of("onCheckPermissionAll=YES_STORAGE"), unity("answer grant"));
        assertTrue(printed().contains("toast: 2/2\nPhone state access"));
        assertEquals(List.of("onCheckPermissionAll=NO"), unity("answer deny"));
        // After the denial, a new check sends nothing at once; it asks again.
        assertEquals(List.of(), unity("call checkPermission"));
    }

    @Test
    public void singlePermissionChecksAnswerGrantedAndDenied() throws Exception {
        device.run("launch");
        assertEquals(List.of("onCheckPermissionMovie=YES_STORAGE"), unity("call checkPermissionMovie", "answer grant"));
        // Once storage is granted, the movie check replies YES without asking.
        assertEquals(List.of("onCheckPermissionMovie=YES"), unity("call checkPermissionMovie"));
        assertEquals(List.of("onCheckPermissionAccount=NO"), unity("call checkPermissionAccount", "answer deny"));
        assertEquals(List.of("onCheckPermissionCloud=NO"), unity("call checkPermissionCloud", "answer deny"));
        device.run("signin a@example.com p-1 Ann");
        // After sign-in, the cloud check replies with the player's email instead of a grant word.
        assertEquals(List.of("ResultSetGoogleApiClientLogin=success", "onCheckPermissionCloud=a@example.com", "onCheckPermissionAccount=YES"),
                unity("call SetGoogleApiClientLogin", "call checkPermissionCloud", "answer grant", "call checkPermissionAccount"));
    }

    @Test
    public void languageAndNetworkState() throws Exception {
        device.run("launch");
        assertEquals(List.of("onDefaultLanguage=en"), unity("call requestDefaultLanguage"));
        // The reply method is "onCheckNetworkState" plus the tag passed in, for example "Login".
        assertEquals(List.of("onCheckNetworkStateLogin=TYPE_WIFI"), unity("call requestCheckNetworkState Login"));
        // The direct checks return booleans: the Wi-Fi one is true only on Wi-Fi, and the general
        // one is false with no network.
        assertTrue(game().requestDirectCheckNetworkWifiState());
        device.run("network mobile");
        assertEquals(List.of("onCheckNetworkStateShop=TYPE_MOBILE"), unity("call requestCheckNetworkState Shop"));
        assertTrue(game().requestDirectCheckNetworkState());
        assertFalse(game().requestDirectCheckNetworkWifiState());
        device.run("network none");
        assertEquals(List.of("onCheckNetworkStateLogin=TYPE_NONE"), unity("call requestCheckNetworkState Login"));
        assertFalse(game().requestDirectCheckNetworkState());
    }

    /**
     * Registers count products "sku_i" priced "$i.99", launches, then calls InitBilling with the
     * ids joined by "|". For example, 3 gives "sku_1|sku_2|sku_3". The non-consumables are quoted
     * so that an empty list stays one argument.
     */
    List<String> initBilling(int count, String nonConsumables) throws Exception {
        StringBuilder skus = new StringBuilder();
        for (int i = 1; i <= count; i++) {
            device.run("product sku_" + i + " $" + i + ".99 \"Item " + i + "\"");
            skus.append(i > 1 ? "|" : "").append("sku_").append(i);
        }
        device.run("launch");
        return unity("call InitBilling $STORE_KEY " + skus + " \"" + nonConsumables + "\"");
    }

    @Test
    public void billingInitReportsTheStoreDetailsInBatchesOfTen() throws Exception {
        List<String> sent = new ArrayList<String>();
        // 23 products come back as three InitializeCallback messages of 10, 10 and 3 entries.
        for (String m : initBilling(23, "sku_2")) sent.add(m.substring("InitializeCallback=".length()));
        assertEquals(3, sent.size());
        assertEquals(10, new JSONArray(sent.get(0)).length());
        assertEquals("sku_11", new JSONArray(sent.get(1)).getJSONObject(0).getString("productId"));
        // Entry 2 of the third batch is the 23rd product, priced "$23.99".
        assertEquals("$23.99", new JSONArray(sent.get(2)).getJSONObject(2).getString("price"));
        assertEquals(3, new JSONArray(sent.get(2)).length());
    }

    @Test
    public void unpaidPurchaseFailsAndLeavesNothingOwned() throws Exception {
        initBilling(2, "");
        // The "store" line finishes the purchase screen; unpaid, it fails, and the check finds
        // nothing owned.
        assertEquals(List.of("PurchaseCallback_Google=failed"), unity("call doPurchase 7001 sku_1 T-1", "store"));
        assertEquals(List.of("PurchaseCallback_Google=empty"), unity("call doCheckPurchase \"\""));
    }

    @Test
    public void paidPurchasesAreConsumedOrKeptByKind() throws Exception {
        initBilling(3, "sku_2");
        Store.paid(true);
        List<String> consumable = unity("call doPurchase 7001 sku_1 T-1", "store");
        assertEquals(1, consumable.size());
        // The reply is split on "|", and the first part is the purchase JSON.
        String[] reported = consumable.get(0).substring("PurchaseCallback_Google=".length()).split("\\|");
        assertEquals("T-1", new JSONObject(reported[0]).getString("developerPayload"));
        assertEquals("sku_1", new JSONObject(reported[0]).getString("productId"));
        assertEquals("consumed, nothing left", List.of("PurchaseCallback_Google=empty"), unity("call doCheckPurchase \"\""));
        // sku_2 is non-consumable, so it stays owned and the empty check reports it.
        List<String> kept = unity("call doPurchase 7002 sku_2 T-2", "store");
        assertTrue(kept.get(0).contains("\"productId\":\"sku_2\""));
        assertTrue(unity("call doCheckPurchase \"\"").get(0).contains("\"productId\":\"sku_2\""));
        // Naming sku_2 in the check leaves it out of the reply.
        assertEquals(List.of("PurchaseCallback_Google=empty"), unity("call doCheckPurchase sku_2"));
        // Buying an owned item replies straight away, without a "store" step.
        assertTrue("already owned", unity("call doPurchase 7003 sku_2 T-3").get(0).contains("\"productId\":\"sku_2\""));
        assertTrue(printed().contains("store purchase screen opened (request 7002)"));
    }

    @Test
    public void purchaseWithAnotherDeveloperPayloadFails() throws Exception {
        initBilling(3, "");
        Store.paid(true);
        device.run("call doPurchase 7001 sku_1 T-1");
        // The second purchase reuses request code 7001 with payload T-2, so the store's answer
        // does not match it.
        device.run("call doPurchase 7001 sku_3 T-2");
        assertEquals(List.of("PurchaseCallback_Google=failed"), unity("store"));
        // The paid T-1 purchase is still owned and shows up in the next check.
        assertTrue("the paid item is consumed later", unity("call doCheckPurchase \"\"").get(0).contains("\"developerPayload\":\"T-1\""));
    }

    @Test
    public void purchaseSignedWithAnotherKeyThanTheAppWasGivenFails() throws Exception {
        device.run("product sku_1 $1.99 Gem");
        device.run("launch");
        java.security.KeyPairGenerator generator = java.security.KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        // A freshly generated 1024-bit RSA public key, Base64 without line wraps; the store's
        // purchases do not verify against it.
        String otherKey = Base64.encodeToString(generator.generateKeyPair().getPublic().getEncoded(), Base64.NO_WRAP);
        device.run("call InitBilling " + otherKey + " sku_1 \"\"");
        Store.paid(true);
        assertEquals(List.of("PurchaseCallback_Google=failed"), unity("call doPurchase 7001 sku_1 T-1", "store"));
    }

    @Test
    public void purchaseCheckBeforeBillingIsSetUpFindsNothing() throws Exception {
        device.run("product sku_1 $1.99 Gem");
        device.run("launch");
        // Called directly with the store's own key, and the check follows at once; it still finds
        // nothing.
        game().InitBilling(com.android.vending.billing.StandInBillingService.publicKey(), "sku_1", "");
        assertTrue(unity("call doCheckPurchase \"\"").contains("PurchaseCallback_Google=empty"));
    }

    @Test
    public void versionAndSigningCertificate() throws Exception {
        device.run("launch");
        // Split on the first "=" to take the message, then on "|": six fields, the first the
        // package name and the sixth a fixed expected value.
        String[] version = unity("call requestCheckVersion").get(0).split("=", 2)[1].split("\\|");
        assertEquals("com.fenrotor.demonghunter2", version[0]);
        assertEquals(6, version.length);
        assertEquals("9774d56d682e549c", version[5]);
        byte[] sha1 = MessageDigest.getInstance("SHA-1").digest("demonghunter2 release certificate".getBytes(StandardCharsets.UTF_8));
        // Expected: the SHA-1 digest of this text's UTF-8 bytes, Base64 with DEFAULT flags, which
        // end in a line break.
        assertEquals(List.of("onCheckSign=" + Base64.encodeToString(sha1, Base64.DEFAULT)), unity("call requestCheckSign"));
        // Reply is "35|" followed by the JVM's java.vm.version property.
        assertEquals(List.of("onCheckRuntimeMode=35|" + System.getProperty("java.vm.version")), unity("call requestCheckRuntimeMode"));
    }

    @Test
    public void shareAndScreenshotHandOnAContentUri() throws Exception {
        device.run("launch");
        device.run("file shot.png");
        device.run("call requestShare S T X /sdcard/shot.png Bar");
        assertTrue(printed().contains("act=android.intent.action.CHOOSER"));
        // The share passes the file as a content URI under "files", not as the /sdcard path given.
        assertTrue(printed().contains("android.intent.extra.STREAM = content://com.fenrotor.demonghunter2/files/shot.png"));
        device.run("install com.example.chat Chat");
        assertEquals(List.of("onRequestScreenShot=chatSuccess"), unity("call requestScreenShot S T X shot.png chat"));
        assertTrue(printed().contains("cmp=com.example.chat/.MainActivity"));
        // The target name picks the reply prefix; "mail" fails where the installed chat app
        // succeeds.
        assertEquals(List.of("onRequestScreenShot=mailFail"), unity("call requestScreenShot S T X shot.png mail"));
    }

    @Test
    public void launchForPackageStartsOnlyInstalledOnes() throws Exception {
        device.run("launch");
        device.run("install com.example.chat Chat");
        assertEquals(List.of("onLaunchForPackage=com.example.chat|Run|valid"), unity("call requestLaunchForPackage com.example.chat Run"));
        assertTrue(printed().contains("started: Intent { act=android.intent.action.MAIN"));
        // The Add variant with "Check" still replies "valid" for an installed package; for one not
        // installed it replies "none".
        assertEquals(List.of("onLaunchForPackage=com.example.chat|Check|valid"), unity("call requestLaunchForPackageAdd com.example.chat Check"));
        assertEquals(List.of("onLaunchForPackage=com.example.none|Run|none"), unity("call requestLaunchForPackageAdd com.example.none Run"));
        device.run("uninstall com.example.chat");
        assertEquals(List.of("onLaunchForPackage=com.example.chat|Run|none"), unity("call requestLaunchForPackage com.example.chat Run"));
    }

    @Test
    public void vibratesExceptInSilentMode() throws Exception {
        device.run("launch");
        device.run("ringer silent");
        device.run("call requestVibrate 400");
        // In silent mode nothing vibrates; in vibrate mode the given milliseconds are used.
        assertFalse(printed().contains("vibrated"));
        device.run("ringer vibrate");
        device.run("call requestVibrate 250");
        assertTrue(printed().contains("vibrated: 250 ms"));
    }

    @Test
    public void webOverlayLoadsOnceAndPassesPageMessages() throws Exception {
        device.run("launch");
        // The arguments are the URL, two flags and four numbers; the second number becomes the top
        // margin, 6.
        device.run("call updateWebView https://a.example/1 false true 5 6 7 8");
        WebView web = Script.find(game().getWindow().getDecorView(), WebView.class);
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(6, ((ViewGroup.MarginLayoutParams) web.getLayoutParams()).topMargin);
        device.run("call updateWebView https://a.example/2 false true 5 6 7 8");
        // Same flags again: the view does not reload, and the last URL stays /1.
        assertEquals("https://a.example/1", shadowOf(web).getLastLoadedUrl());
        device.run("call updateWebView https://a.example/3 true false 5 6 7 8");
        assertEquals("https://a.example/3", shadowOf(web).getLastLoadedUrl());
        // With the flags reversed, /3 loads and the view is hidden.
        assertEquals(View.GONE, web.getVisibility());
        device.run("js hello");
        assertEquals("hello", game().pollWebViewMessage());
        // Each page message is returned once, then null.
        assertEquals(null, game().pollWebViewMessage());
        device.run("call makeTransparentWebViewBackground");
        assertEquals(Color.TRANSPARENT, shadowOf(web).getBackgroundColor());
    }

    @Test
    public void checkAppReportsCheatToolsPackagesAndRootFiles() throws Exception {
        device.run("launch");
        // Nothing found means no reply; a running tool package fills the first field, then an
        // empty field and the language.
        assertEquals(List.of(), unity("call requestCheckApp"));
        device.run("process org.sbtools.gamehack");
        assertEquals(List.of("onCheckApp=org.sbtools.gamehack||en"), unity("call requestCheckApp"));
    }

    @Test
    public void checkAppReportsInstalledCrackerAndRootFile() throws Exception {
        device.run("launch");
        device.run("install com.forpda.lp");
        assertEquals(List.of("onCheckApp=com.forpda.lp||en"), unity("call requestCheckApp"));
        device.run("uninstall com.forpda.lp");
        assertEquals("looked up from the system root", "/system/bin/su", MainActivity.RootFilesPath[0]);
        // This machine's /system is not the device's: the check is pointed at a file made here.
        File su = File.createTempFile("su-", null);
        // RootFilesPath is a static array, so the test points its first entry at a temp file and
        // restores it in finally for later tests.
        MainActivity.RootFilesPath[0] = su.getPath();
        try {
            assertEquals(List.of("onCheckApp=||en"), unity("call requestCheckApp"));
        } finally {
            MainActivity.RootFilesPath[0] = "/system/bin/su";
            su.delete();
        }
    }

    @Test
    public void gamesSignInAchievementsScoresAndReconnectRequired() throws Exception {
        device.run("launch");
        assertEquals(List.of("ResultSetGoogleApiClientLogin=failed"), unity("call SetGoogleApiClientLogin"));
        device.run("signin a@example.com p-7 Ann");
        assertEquals(List.of("ResultSetGoogleApiClientLogin=success"), unity("call SetGoogleApiClientLogin"));
        device.run("call SetGoogleApiClientAchievements ach_1");
        device.run("call SetGoogleApiClientLeaderboards lb_1 77");
        assertTrue(Games.unlocked.contains("ach_1") && Games.scores.contains("lb_1=77"));
        device.run("call SetGoogleApiClientShowAchievements");
        assertTrue(printed().contains("VIEW_ACHIEVEMENTS"));
        // Result -1 after the achievements screen keeps the connection.
        assertEquals(List.of(), unity("result -1"));
        assertTrue(game().IsConnectedGoogleApiClient());
        device.run("call SetGoogleApiClientShowLeaderboards");
        // Result 10001 after the leaderboards screen sends onGoogleLogout and disconnects.
        assertEquals(List.of("onGoogleLogout="), unity("result 10001"));
        assertFalse(game().IsConnectedGoogleApiClient());
        JSONObject joined = new JSONObject(game().JoinSocialGooglePlus());
        // While disconnected, the join data has no uid, and login fails until a new sign-in.
        assertFalse(joined.has("uid"));
        assertEquals(List.of("ResultSetGoogleApiClientLogin=failed"), unity("call SetGoogleApiClientLogin"));
        device.run("signin a@example.com p-7 Ann");
        device.run("call SetGoogleApiClientLogin");
        joined = new JSONObject(game().JoinSocialGooglePlus());
        assertEquals("p-7", joined.getString("uid"));
        assertEquals("Ann", joined.getString("nick"));
        assertEquals("a@example.com", new JSONObject(game().LoginSocialGooglePlus()).getString("email"));
    }

    @Test
    public void scoreFailedWhileOfflineIsKeptAndSentAfterValidation() throws Exception {
        device.run("launch");
        int before = PlanetArcadeSDKHelper.submitted.size();
        device.run("call PlanetArcade_Init true");
        device.run("call PlanetArcade_SubmitScore c-1 10 1");
        assertEquals(List.of("c-1|10|1"), PlanetArcadeSDKHelper.submitted.subList(before, PlanetArcadeSDKHelper.submitted.size()));
        device.run("planet offline");
        device.run("call PlanetArcade_SubmitScoreWithEntryLevel c-1 20 2 3");
        // While offline the score is not sent, so the count stays at one.
        assertEquals(before + 1, PlanetArcadeSDKHelper.submitted.size());
        device.run("planet online");
        device.run("call PlanetArcade_Init false");
        // Going back online and validating again sends the kept score, with its entry level as
        // "level 3".
        assertEquals("c-1|20|2|level 3", PlanetArcadeSDKHelper.submitted.get(before + 1));
        device.run("call PlanetArcade_Init false");
        // A second validation sends nothing more, so the kept score has been removed.
        assertEquals(before + 2, PlanetArcadeSDKHelper.submitted.size());
        PlanetArcadeSDKHelper.rejecting = true;
        game().PlanetArcade_SubmitScore("c-1", 30, 3);
        assertEquals("rejected after a fresh validation: no endless retry", before + 2, PlanetArcadeSDKHelper.submitted.size());
    }

    @Test
    public void accountDataAndLogoutKeepTheIdList() throws Exception {
        device.run("launch");
        for (String key : new String[]{"PrefKeyUserAccessKey", "PrefKeyUserUID", "PrefKeyLatelyLoginAccountID", "PrefKeyUserIDList"}) {
            // Stores the value "v-" plus the key under each of the four preference keys.
            device.run("call setPref " + key + " v-" + key);
        }
        JSONObject account = new JSONObject(game().userAccount());
        assertEquals("v-PrefKeyUserUID", account.getString("uid"));
        // The uid comes from PrefKeyUserUID, while "id" stays empty.
        assertEquals("", account.getString("id"));
        device.run("call setPrefLogout");
        account = new JSONObject(game().userAccount());
        assertEquals("", account.getString("accessKey"));
        // Logout clears the access key but keeps the last account id and, through dataAccount, the
        // id list.
        assertEquals("v-PrefKeyLatelyLoginAccountID", account.getString("lastAccountID"));
        assertEquals("v-PrefKeyUserIDList", game().dataAccount());
        assertEquals("1", new JSONObject(game().SetUserDeviceInfo()).getString("oscode"));
        assertEquals("US", new JSONObject(game().SetUserBasicInfo()).getString("countrycode"));
    }

    @Test
    public void messageToastAndAlertDialog() throws Exception {
        device.run("launch");
        device.run("call showMessage Hi");
        device.run("call alert Oops");
        assertTrue(printed().contains("toast: Hi"));
        // The alert has no title; either a null or an empty title is accepted.
        assertTrue(printed().contains("dialog: null / Oops") || printed().contains("dialog:  / Oops"));
    }

    @Test
    public void secondGameActivityLaunches() throws Exception {
        device.run("launch com.fenrotor.one.demonghunter2.MainActivity");
        assertTrue(printed().contains("screen of com.fenrotor.one.demonghunter2.MainActivity"));
        // The second activity class plays the same launch bell.
        assertTrue(printed().contains("sound played"));
    }
}
