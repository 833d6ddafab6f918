/*
 * Drives the login SDK's activities through a Script device that runs text commands such as start,
 * type, click, follow, wait, pref and call, and prints what happens into the printed buffer. Each
 * test then checks that output, the LOGIN shared preferences and the account JSON the SDK reports.
 * setUp clears the static Google and Facebook sign-ins, launches the game, picks a fresh ID and
 * runs the validity-check screen, so every test begins back in the game. The helpers build on each
 * other: start runs a screen and requires a return to MainActivity, join and logIn chain start
 * calls, and printedSince lets an assertion see only the output after a mark taken with
 * printed.size().
 */
package com.pelnetec.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;

import com.facebook.FacebookSdk;
import com.fenrotor.demonghunter2.MainActivity;
import com.fenrotor.demonghunter2.Script;
import com.google.android.gms.games.Games;
import com.pelnetec.login.core.CoreUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The login SDK's screens, started as the game starts them, against the stand-in login service. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * Starts with a space because it is appended directly after the screen name and any extras in
     * every start command, which gives each screen the same app code and keys.
     */
    static final String APP = " PARAM_APP_CODE=DH2 PARAM_APP_KEY=dh2-app-key-7f3a PARAM_SECURITY_KEY=dh2securekey2016";
    /**
     * Static, so it keeps counting across the fresh instance JUnit creates for each test; adding
     * it to the ID keeps two setUps with the same nanoTime remainder from picking the same ID.
     */
    static int users;
    /**
     * Holds everything the Script prints for the whole test. Assertions either search all of it or
     * take a slice from a size() mark.
     */
    final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    Script device;
    String id;

    @Before
    public void setUp() throws Exception {
        // Both calls change static state, so a sign-in made in one test would otherwise still be
        // there in the next; setting them to null first stops that.
        Games.signIn(null, null);
        FacebookSdk.setUser(null, null);
        // Autoflush is on, so each printed line is already in the buffer when a test reads
        // printed.size() or toString().
        device = new Script(new PrintStream(printed, true));
        device.run("launch");
        // nanoTime % 100000000 leaves at most eight digits, then the counter is appended: 12345678
        // with users 3 gives "u123456783". Joining needs a new ID each time, because a taken ID
        // gets "The ID is already in use."
        id = "u" + (System.nanoTime() % 100000000L) + (++users);
        // This first check runs with no access key, and it produces "no data" (see
        // validCheckAnswersByTheStoredKey), so any "PARAM_LOGIN_VALID_CHECK" line in the buffer
        // comes from the test itself.
        start("ActLoginValidCheck");
    }

    /**
     * A missing key reads as "", so assertEquals("", pref(...)) passes whether the value was
     * blanked or never written.
     */
    String pref(String key) {
        return device.app.getSharedPreferences("LOGIN", Context.MODE_PRIVATE).getString(key, "");
    }

    /** Starts a login screen from the game and runs the lines; the result the game got is kept. */
    void start(String screen, String... lines) throws Exception {
        // The screen argument may carry its own extras, as "ActLoginUtil PARAM_LOGIN_UTIL_TYPE=1",
        // because APP is appended after it.
        device.run("start com.pelnetec.login.unity.lib." + screen + APP);
        for (String line : lines) device.run(line);
        // Every call of start must end with the SDK screens closed. Tests that need to stay on a
        // screen call device.run("start ...") directly instead.
        assertTrue("back in the game", device.activity instanceof MainActivity);
    }

    void join(String user, String password) throws Exception {
        // The same password goes into both fields so the form's match check passes. The trailing
        // wait runs before start checks that the game is back in front.
        start("ActPlatFormJoin", "type zepe_et_join_id " + user, "type zepe_et_join_password " + password,
                "type zepe_et_join_password_confirm " + password, "click zepe_ll_join_submit_wrap", "wait 2500");
    }

    /** The login screens' worker threads alive now that were not in before. */
    static List<Thread> newLoginThreads(Set<Thread> before) {
        List<Thread> alive = new ArrayList<Thread>();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // Matches on the thread's class name, so only Thread subclasses declared under
            // com.pelnetec.login count. A plain java.lang.Thread running a Runnable is not
            // counted.
            if (!before.contains(t) && t.getClass().getName().startsWith("com.pelnetec.login.")) alive.add(t);
        }
        return alive;
    }

    String printedSince(int from) {
        // from is a byte count taken from printed.size(), while substring counts chars of the
        // decoded text. The slice lines up only while everything printed before it is one byte per
        // char.
        return printed.toString().substring(from);
    }

    /** Joins with a new ID and logs in with it on the platform login screen. */
    void logIn() throws Exception {
        // Leaves the new account's access key stored, which the tests starting with logIn() rely
        // on.
        join(id, "secret99");
        start("ActPlatFormLogin", "type zepe_et_login_id " + id, "type zepe_et_login_password secret99", "click zepe_ll_login_submit_wrap");
    }

    @Test
    public void loginMainWithoutKeyShowsLoginAndPassesItsResultOn() throws Exception {
        join(id, "secret99");
        // The mark excludes the join's output, so the MEMBER and UID checks below see only this
        // login.
        int from = printed.size();
        start("ActLoginMain", "follow", "click zepe_cb_join_term_agree", "click zepe_ll_join_by_zepe_wrap", "follow",
                "type zepe_et_login_id " + id, "type zepe_et_login_password secret99", "click zepe_ll_login_submit_wrap");
        String run = printedSince(from);
        assertTrue(run.contains("back to com.pelnetec.login.unity.lib.ActLoginMain"));
        assertTrue(run.contains("PARAM_LOGIN_TYPE = MEMBER"));
        // "call userAccount" returns the signed-in account as JSON. Its uid must be the one the
        // game was handed, which the next check confirms.
        JSONObject account = new JSONObject((String) device.run("call userAccount"));
        assertEquals(id, account.getString("id"));
        assertTrue(run.contains("PARAM_USER_UID = " + account.getString("uid")));
    }

    @Test
    public void loginMainWithAValidKeyLogsInAtOnce() throws Exception {
        logIn();
        int from = printed.size();
        // No commands follow the start, so the MEMBER result shows the stored key alone was
        // enough, without the form.
        start("ActLoginMain");
        assertTrue(printedSince(from).contains("PARAM_LOGIN_TYPE = MEMBER"));
    }

    @Test
    public void validCheckAnswersByTheStoredKey() throws Exception {
        logIn();
        start("ActLoginValidCheck");
        // The whole buffer can be searched here because the only earlier check, in setUp, gave no
        // result.
        assertTrue(printed.toString().contains("PARAM_LOGIN_VALID_CHECK = true"));
        device.run("pref PrefKeyUserAccessKey revoked");
        start("ActLoginValidCheck");
        // Searching the whole buffer still works: the earlier output holds only "true" and "no
        // data" for this key, never "false".
        assertTrue(printed.toString().contains("PARAM_LOGIN_VALID_CHECK = false"));
        // The quotes pass an empty value, so the key exists but is blank.
        device.run("pref PrefKeyUserAccessKey ''");
        int from = printed.size();
        start("ActLoginValidCheck");
        assertTrue("no key: no result", printedSince(from).contains("finished with result 0 (no data)"));
    }

    @Test
    public void loginMainWithARejectedKeyLogsOutThenOffersTheLogin() throws Exception {
        device.run("pref PrefKeyUserAccessKey revoked");
        int from = printed.size();
        // The first follow goes through the logout, the second reaches the login screen, and the
        // guest button finishes it without an account.
        start("ActLoginMain", "follow", "follow", "click zepe_ll_join_by_guest_wrap");
        String rejected = printedSince(from);
        // The trailing space in "ActLogin " keeps ActLoginMain and ActLoginValidCheck from
        // matching.
        assertTrue("logout first", rejected.indexOf("ActLogout") < rejected.indexOf("ActLogin "));
        assertTrue(rejected.contains("PARAM_LOGIN_TYPE = GUEST"));
        // The logout blanked the rejected key instead of keeping it.
        assertEquals("", pref("PrefKeyUserAccessKey"));
    }

    @Test
    public void loginScreenNeedsTheTermsAndOpensThem() throws Exception {
        // Run directly rather than through start, because the screen must stay open after the
        // refused click.
        device.run("start com.pelnetec.login.unity.lib.ActLogin" + APP);
        device.run("click zepe_ll_join_by_zepe_wrap");
        assertTrue(printed.toString().contains("dialog:  / Please agree to the terms first."));
        // The terms box was never ticked, so the platform login screen was not opened.
        assertFalse(printed.toString().contains("ActPlatFormLogin"));
        device.run("click zepe_tv_join_term");
        device.run("follow");
        assertTrue(printed.toString().contains("TextView #zepe_tv_web_term \"Terms of service"));
    }

    @Test
    public void googleAndPlayGamesJoinThenLogInWithTheDeviceAccount() throws Exception {
        // The arguments are the email, the account's social UID and the display name. That UID
        // shows up again as accountSocialUID and provider_uid below.
        device.run("signin " + id + "@example.com g-" + id + " Hunter");
        start("ActLogin", "click zepe_cb_join_term_agree", "click zepe_ll_join_by_google_plus_wrap");
        assertTrue(printed.toString().contains("PARAM_USER_ACCOUNT_TYPE = 2"));
        assertEquals("2", pref("PrefKeyUserAccountType"));
        int from = printed.size();
        // The terms box is not ticked again; this account is already a member and goes straight
        // in.
        start("ActLogin", "click zepe_ll_join_by_google_play_games_wrap");
        assertTrue("already a member: straight in", printedSince(from).contains("PARAM_LOGIN_TYPE = MEMBER"));
        JSONArray ids = new JSONArray(pref("PrefKeyUserIDList"));
        assertEquals("the same account is updated, not added again", 1, ids.length());
        // The single stored entry keeps the Google UID, so the Play Games login matched the
        // existing account.
        assertEquals("g-" + id, ids.getJSONObject(0).getString("accountSocialUID"));
        // Utility type 1 prints the account detail as JSON, which is where provider_uid appears.
        start("ActLoginUtil PARAM_LOGIN_UTIL_TYPE=1");
        assertTrue(printed.toString().contains("\"provider_uid\":\"g-" + id + "\""));
    }

    @Test
    public void facebookWithoutUserCancelsWithUserJoinsAndLogsIn() throws Exception {
        device.run("start com.pelnetec.login.unity.lib.ActLogin" + APP);
        device.run("click zepe_cb_join_term_agree");
        device.run("click zepe_ll_join_by_facebook_wrap");
        // setUp left no Facebook user, so the click stays on ActLogin with nothing joined.
        assertTrue(device.activity.getClass().getSimpleName().equals("ActLogin"));
        // The last argument lists friends as id:name. "2:Zed" comes back as
        // {"id":"2","name":"Zed"} in the friend list below.
        device.run("facebook f" + id + " Mika mika" + id + "@example.com 2:Zed");
        device.run("click zepe_ll_join_by_facebook_wrap");
        assertTrue(printed.toString().contains("PARAM_USER_ACCOUNT_TYPE = 3"));
        assertEquals("false", pref("PrefKeyStoreLoginFacebookWhether"));
        start("ActSocialUtil PARAM_SOCIAL_UTIL_TYPE=1", "wait 700");
        assertTrue(printed.toString().contains("PARAM_SOCIAL_FACEBOOK_FRIEND_LIST = [{\"id\":\"2\",\"name\":\"Zed\"}]"));
        assertTrue(printed.toString().contains("PARAM_SOCIAL_FACEBOOK_USER_ID = f" + id));
        start("ActLoginUtil PARAM_LOGIN_UTIL_TYPE=1");
        // The slashes are escaped because Android's org.json writes "/" as "\/" in JSON strings.
        assertTrue("the picture from the graph lookup", printed.toString().contains("graph.facebook.com\\/f" + id + "\\/picture.jpg"));
    }

    @Test
    public void platformLoginChecksItsFieldsAndTheServiceAnswer() throws Exception {
        join(id, "secret99");
        device.run("start com.pelnetec.login.unity.lib.ActPlatFormLogin" + APP);
        // No account has logged in yet, so the form shows no picker for stored IDs.
        assertFalse("no stored account: no list to pick from", printed.toString().contains("#zepe_ll_login_id_select_wrap"));
        device.run("click zepe_ll_login_submit_wrap");
        assertTrue(printed.toString().contains("dialog:  / Enter your ID."));
        device.run("type zepe_et_login_id " + id);
        device.run("click zepe_ll_login_submit_wrap");
        assertTrue(printed.toString().contains("dialog:  / Enter your password."));
        // The snapshot is taken just before the wrong-password submit, so only threads started by
        // that submit can be reported.
        Set<Thread> before = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
        device.run("type zepe_et_login_password wrong000");
        device.run("click zepe_ll_login_submit_wrap");
        assertTrue(printed.toString().contains("dialog:  / The password is wrong."));
        device.run("wait 2500");
        // An empty ArrayList equals List.of() because List.equals compares elements, not classes.
        assertEquals("the login thread ends once its message has closed", List.of(), newLoginThreads(before));
    }

    @Test
    public void unreachableServiceEndsTheScreensWithNoResult() throws Exception {
        logIn();
        // System properties are JVM-wide, so the finally must clear it even when an assertion
        // fails, or later tests would find these hosts failing too.
        System.setProperty("standin.down", "auth.loginservice.example api.loginservice.example");
        try {
            for (String screen : new String[]{"ActLoginMain", "ActLoginValidCheck", "ActLoginUtil PARAM_LOGIN_UTIL_TYPE=1"}) {
                // A fresh mark per screen, so one screen's "no data" cannot satisfy the next
                // screen's check.
                int from = printed.size();
                start(screen);
                assertTrue(screen, printedSince(from).contains("finished with result 0 (no data)"));
            }
        } finally {
            System.clearProperty("standin.down");
        }
    }

    @Test
    public void storedAccountsPrefillTheFormAndTheListPicksAnother() throws Exception {
        join(id + "a", "secret99");
        join(id + "b", "secret88");
        // ID a logs in first and b second, so b is the last used account that prefills the form
        // below.
        for (String[] user : new String[][]{{id + "a", "secret99"}, {id + "b", "secret88"}}) {
            start("ActPlatFormLogin", "type zepe_et_login_id " + user[0], "type zepe_et_login_password " + user[1], "click zepe_ll_login_submit_wrap");
        }
        device.run("start com.pelnetec.login.unity.lib.ActPlatFormLogin" + APP);
        // The IDs are looked up in the game's package, because the SDK's layouts are built into
        // the game's resources.
        EditText login = (EditText) device.activity.findViewById(device.activity.getResources().getIdentifier("zepe_et_login_id", "id", "com.fenrotor.demonghunter2"));
        assertEquals("the last used", id + "b", login.getText().toString());
        device.run("click zepe_ib_login_id_select");
        device.run("click " + id + "a");
        assertEquals(id + "a", login.getText().toString());
        // No password is typed; the submit uses the one stored with the picked account.
        device.run("click zepe_ll_login_submit_wrap");
        assertEquals(id + "a", new JSONObject((String) device.run("call userAccount")).getString("id"));
        // Two entries after three logins, so picking a again updated its entry instead of adding a
        // new one.
        assertEquals(2, new JSONArray((String) device.run("call dataAccount")).length());
    }

    @Test
    public void suspendedStoredAccountGetsTheSessionExpiredMessage() throws Exception {
        join("banned01", "secret11");
        // The stored account has a password and an empty access key, so the submit runs without
        // typing anything.
        device.run("pref PrefKeyUserIDList '[{\"accountType\":\"1\",\"accountID\":\"banned01\",\"accountPwd\":\"secret11\",\"accountSocialUID\":\"0\",\"accountAccessKey\":\"\",\"accountPlatFormID\":\"banned01\"}]'");
        device.run("start com.pelnetec.login.unity.lib.ActPlatFormLogin" + APP);
        device.run("click zepe_ll_login_submit_wrap");
        assertTrue(printed.toString().contains("toast: Your session has expired. Log in with your ID again."));
        EditText login = (EditText) device.activity.findViewById(device.activity.getResources().getIdentifier("zepe_et_login_id", "id", "com.fenrotor.demonghunter2"));
        assertTrue(login.hasFocus());
        assertEquals("the stored ID is cleared", "", login.getText().toString());
    }

    @Test
    public void joinFormDropsOtherCharactersAndChecksItsFields() throws Exception {
        device.run("start com.pelnetec.login.unity.lib.ActPlatFormJoin" + APP);
        // Letters and digits are kept and the space and "!" dropped: "ab c!d" becomes "abcd".
        device.run("type zepe_et_join_id \"ab c!d\"");
        EditText joinId = (EditText) device.activity.findViewById(device.activity.getResources().getIdentifier("zepe_et_join_id", "id", "com.fenrotor.demonghunter2"));
        assertEquals("abcd", joinId.getText().toString());
        device.run("type zepe_et_join_password secret1");
        device.run("type zepe_et_join_password_confirm secr");
        device.run("click zepe_ll_join_submit_wrap");
        assertFalse("confirm too short: submit does nothing", printed.toString().contains("dialog:"));
        // type appends to the field, so "secr" plus "et2" gives "secret2", which differs from
        // "secret1" and brings up the mismatch dialog.
        device.run("type zepe_et_join_password_confirm et2");
        device.run("click zepe_ll_join_submit_wrap");
        assertTrue(printed.toString().contains("dialog:  / The two passwords differ."));
        // Clearing first is needed because type appends to what the field already holds.
        device.run("clear zepe_et_join_id");
        device.run("type zepe_et_join_id hunter01xyz");
        device.run("clear zepe_et_join_password_confirm");
        device.run("type zepe_et_join_password_confirm secret1");
        // Leaves the form without submitting, so the join below starts from the game as start
        // requires.
        device.run("back");
        join(id, "secret77");
        device.run("start com.pelnetec.login.unity.lib.ActPlatFormJoin" + APP);
        device.run("type zepe_et_join_id " + id);
        device.run("type zepe_et_join_password secret77");
        device.run("type zepe_et_join_password_confirm secret77");
        device.run("click zepe_ll_join_submit_wrap");
        assertTrue(printed.toString().contains("dialog:  / The ID is already in use."));
    }

    @Test
    public void logoutBlanksTheKeysAndSignsOutEverywhere() throws Exception {
        device.run("signin out@example.com g-out Out");
        device.run("facebook fb-out Out out@example.com");
        device.run("pref PrefKeyUserAccessKey k");
        device.run("pref PrefKeyUserIDList [1]");
        // Logs in through the Facebook LoginManager so an access token exists for the logout to
        // clear.
        com.facebook.login.LoginManager.getInstance().logInWithReadPermissions(device.activity, java.util.List.of("email"));
        device.settle();
        start("ActLogout");
        assertEquals("", pref("PrefKeyUserAccessKey"));
        // The stored ID list is kept; only the access key is blanked.
        assertEquals("[1]", pref("PrefKeyUserIDList"));
        assertNull(com.facebook.AccessToken.getCurrentAccessToken());
        assertNull(Games.getSignedInAccount());
        // -1 is Activity.RESULT_OK.
        assertTrue(printed.toString().contains("finished with result -1"));
        int from = printed.size();
        // The second logout runs with nothing signed in.
        start("ActLogout");
        assertTrue("also when the connection fails", printedSince(from).contains("finished with result -1"));
    }

    @Test
    public void loginUtilitiesSendAndFetchTheProfile() throws Exception {
        logIn();
        start("ActLoginUtil PARAM_LOGIN_UTIL_TYPE=2");
        // Types 2 and 3 run first so the detail fetched by type 1 carries the device and country
        // values checked below.
        start("ActLoginUtil PARAM_LOGIN_UTIL_TYPE=3");
        int from = printed.size();
        start("ActLoginUtil PARAM_LOGIN_UTIL_TYPE=1");
        String detail = printedSince(from);
        assertTrue(detail.contains("\"device\":\"robolectric\""));
        assertTrue(detail.contains("\"countrycode\":\"US\""));
        from = printed.size();
        start("ActLoginUtil PARAM_LOGIN_UTIL_TYPE=7");
        // An unknown utility type ends with RESULT_CANCELED (0) and no data.
        assertTrue(printedSince(from).contains("finished with result 0 (no data)"));
    }

    @Test
    public void portalSignsOnUploadsAndOpensStoreLinks() throws Exception {
        logIn();
        device.run("start com.pelnetec.login.unity.lib.ActPlatform" + APP);
        // Returns the first WebView found under the window's decor view.
        WebView web = Script.find(device.activity.getWindow().getDecorView(), WebView.class);
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
        device.run("page");
        assertTrue(printed.toString().contains("page 200: Service portal Signed in: " + id));
        // Calls the page's JavaScript bridge as a page script would; the file picked next is
        // uploaded under the "shots" folder.
        device.run("js ZepePlatForm fileUpload shots");
        device.run("pick boss.png");
        device.run("screen");
        // The uploaded file's URL is passed back to the page through a javascript: URL loaded into
        // the WebView.
        assertTrue(printed.toString().contains("url=javascript:set_filename_android('https://service-portal.example/upload/shots/boss.png')"));
        System.setProperty("standin.down", "service-portal.example");
        try {
            device.run("js ZepePlatForm fileUpload shots");
            device.run("pick lost.png");
        } finally {
            System.clearProperty("standin.down");
        }
        assertTrue("a failed upload is told", printed.toString().contains("toast: Something went wrong. Please try again."));
        device.run("js ZepePlatForm setMessage closeLayer");
        device.run("back");
        device.run("screen");
        // After setMessage, back runs the stored JavaScript function in the page instead of
        // closing the screen, as isFinishing confirms.
        assertTrue(printed.toString().contains("url=javascript:closeLayer()"));
        assertFalse(device.activity.isFinishing());
        device.run("link https://play.google.com/store/apps/details?id=com.example.castle");
        assertTrue(printed.toString().contains("dat=market://details/"));
        device.run("click zepe_ll_platform_close");
        // No APP extras here: develop mode with PARAM_WEB_URL loads the given URL directly.
        device.run("start com.pelnetec.login.unity.lib.ActPlatform PARAM_DEVELOP_MODE=true PARAM_WEB_URL=https://example.com/x");
        device.run("screen");
        assertTrue(printed.toString().contains("url=https://example.com/x"));
    }

    @Test
    public void gamesUtilitiesReachTheGamesService() throws Exception {
        device.run("signin g@example.com g-1 G");
        start("ActSocialUtil PARAM_SOCIAL_UTIL_TYPE=2 PARAM_SOCIAL_GOOGLE_PLAY_GAMES_ACHIEVEMENTS_ID=ach_x PARAM_SOCIAL_GOOGLE_PLAY_GAMES_ACHIEVEMENTS_INCREMENT_VALUE=2");
        start("ActSocialUtil PARAM_SOCIAL_UTIL_TYPE=3 PARAM_SOCIAL_GOOGLE_PLAY_GAMES_LEADERBOARD_ID=lb_x PARAM_SOCIAL_GOOGLE_PLAY_GAMES_LEADERBOARD_SCORE=7");
        // The Games object records an achievement as "id+increment" and a score as "id=score".
        assertTrue(Games.unlocked.contains("ach_x+2") && Games.scores.contains("lb_x=7"));
        // "result -1" answers the leaderboard screen the utility started, with request code 2000,
        // so the utility can finish.
        start("ActSocialUtil PARAM_SOCIAL_UTIL_TYPE=5 PARAM_SOCIAL_GOOGLE_PLAY_GAMES_LEADERBOARD_ID=lb_x", "result -1");
        assertTrue(printed.toString().contains("answering com.google.android.gms.games.VIEW_LEADERBOARD_SCORES (request 2000)"));
        int from = printed.size();
        start("ActSocialUtil PARAM_SOCIAL_UTIL_TYPE=4", "result -1");
        // The utility's own result echoes the type it was started with as an extra.
        assertTrue("the screen's result", printedSince(from).contains("finished with result -1 Intent { (has extras) }\n    PARAM_SOCIAL_UTIL_TYPE = 4"));
        from = printed.size();
        // Type 0 is not a utility, so the screen cancels with no data.
        start("ActSocialUtil PARAM_SOCIAL_UTIL_TYPE=0");
        assertTrue(printedSince(from).contains("finished with result 0 (no data)"));
    }

    @Test
    public void emptyNullAndBlankTextCountAsNothing() {
        assertTrue(CoreUtil.isNull(null));
        assertTrue(CoreUtil.isNull("  "));
        // Surrounding spaces are trimmed and the word "null" is matched in any case; "nul" is not.
        assertTrue(CoreUtil.isNull(" NuLL "));
        assertFalse(CoreUtil.isNull("nul"));
        assertTrue(CoreUtil.checkPassword("abcXYZ019"));
        assertFalse(CoreUtil.checkPassword("abc_1"));
        // Under the InputFilter contract, an empty return replaces the whole inserted range, so "a
        // b" is refused entirely rather than cut to "ab".
        assertEquals("", CoreUtil.filterAlphaNum.filter("a b", 0, 3, null, 0, 0));
    }
}
