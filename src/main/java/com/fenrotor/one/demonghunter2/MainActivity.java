/*
 * Connects a Unity game to Android services. Unity code calls the public methods on this activity,
 * and replies go back through UnityPlayer.UnitySendMessage to objects named AndroidManager or
 * BillingManager, so most results arrive later as messages rather than as return values. onCreate
 * builds a hidden WebView overlay, plays a startup sound, builds the Play Games client and turns
 * on immersive mode. Billing keeps shared state across methods: the SKU lists filled by
 * InitBilling, the purchase list refreshed by inventory queries, and the transaction id stored by
 * doPurchase, which purchase verification later compares against. Other methods cover permission
 * prompts, device and network queries, image sharing, package launching, environment checks, score
 * submission with retry, and login data kept in a private preference file.
 */
package com.fenrotor.one.demonghunter2;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.Player;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.fenrotor.billing.IabException;
import com.fenrotor.billing.IabHelper;
import com.fenrotor.billing.IabResult;
import com.fenrotor.billing.Inventory;
import com.fenrotor.billing.Purchase;
import com.fenrotor.common.CDefine;
import com.rak24.androidimmersivemode.Main;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.SynchronousQueue;

import jp.co.adways.planetarcade.sdk.OnScoreCallback;
import jp.co.adways.planetarcade.sdk.OnValidateCallback;
import jp.co.adways.planetarcade.sdk.PlanetArcadeSDKHelper;

import org.json.JSONException;
import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.P)
public class MainActivity extends UnityPlayerActivity implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    public static String apiKey;
    public static String gameObjectName;
    public static String registrationId;
    public static String sendID;

    private static final byte[] SALT = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This must run first, because updateWebView, pollWebViewMessage and
        // makeTransparentWebViewBackground use mWebView and mJSInterface without null checks.
        InitWebView();
        // LogoSound reads the SetFX preference, so a value stored earlier through requestSetFX can
        // silence this sound.
        LogoSound();

        // This only builds the client and does not connect it. The connection starts in
        // SetGoogleApiClientLogin or after a sign-in resolution. Many methods use mGoogleApiClient
        // without a null check, so it has to exist before Unity calls them.
        InitGoogleApiClient();

        EnableImmersiveMode();

    }

    void InitGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Games.API).addScope(Games.SCOPE_GAMES)
                .build();
    }

    /**
     * The work is posted to the UI thread because window decor changes must happen there and
     * callers may be on another thread. The window comes from UnityPlayer.currentActivity, not
     * from this.
     */
    public void EnableImmersiveMode() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Main.ImmersiveMode(UnityPlayer.currentActivity.getWindow().getDecorView());
            }
        });
    }

    /**
     * These request codes tell onRequestPermissionsResult which prompt is answering. ALL serves
     * every step of the checkPermission chain; MOVIE, ACCOUNT and CLOUD each reply to Unity under
     * their own message name.
     */
    private final int MY_PERMISSION_REQUEST_ALL = 100;
    private final int MY_PERMISSION_REQUEST_MOVIE = 101;
    private final int MY_PERMISSION_REQUEST_ACCOUNT = 102;
    private final int MY_PERMISSION_REQUEST_CLOUD = 103;

    /**
     * Each flag is one-shot: it turns true the first time its step runs. This lets checkPermission
     * move forward one step per call and never repeat a step within this activity instance.
     */
    boolean bInitCheckPermission = false;
    boolean bExternalStorage = false;
    boolean bGetAccounts = false;
    boolean bReadPhoneState = false;

    /**
     * These two counters are shown as "count/total" at the top of each permission toast.
     */
    int iCheckPermissionCount = 0;
    int iCheckPermissionTotalCount = 0;

    /**
     * Walks a three-step chain (storage, accounts, phone state) and requests at most one group per
     * call. onRequestPermissionsResult with MY_PERMISSION_REQUEST_ALL calls it again to move to
     * the next step, and a step already granted recurses straight on. Below API 23 it does
     * nothing, because permissions are then granted at install time.
     */
    private void checkPermission() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            // On the first call only, this counts the groups still missing so the toasts can show
            // progress. Example: storage and phone state missing, accounts granted gives a total
            // of 2; the storage toast shows "1/2" and the phone-state toast "2/2".
            if (bInitCheckPermission == false) {
                bInitCheckPermission = true;

                boolean bCheck1 = true;
                boolean bCheck2 = true;
                boolean bCheck3 = true;
                // Storage counts as granted only when both read and write are granted, the same
                // rule the request on 164 uses.
                if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                        checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    bCheck1 = false;
                }
                if (checkSelfPermission(Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED)
                    bCheck2 = false;
                if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)
                    bCheck3 = false;

                if (bCheck1) iCheckPermissionTotalCount++;
                if (bCheck2) iCheckPermissionTotalCount++;
                if (bCheck3) iCheckPermissionTotalCount++;
            }

            if (bExternalStorage == false) {
                bExternalStorage = true;

                if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                        checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    // bExternalStorage is already true, so this recursion goes into the else
                    // branch and reaches the accounts step.
                    checkPermission();
                } else {
                    iCheckPermissionCount++;
                    // The message text is looked up by resource name at runtime. If no string with
                    // that name exists, getIdentifier returns 0 and getString throws.
                    String strPermissions = (iCheckPermissionCount) + "/" + (iCheckPermissionTotalCount) + "\n" + getResources().getString(getResources().getIdentifier("txt_check_permission_storage", "string", getPackageName()));
                    Toast.makeText(this, strPermissions, Toast.LENGTH_LONG).show();
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSION_REQUEST_ALL);
                }
            } else {
                if (bGetAccounts == false) {
                    bGetAccounts = true;
                    if (checkSelfPermission(Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
                        iCheckPermissionCount++;
                        String strPermissions = (iCheckPermissionCount) + "/" + (iCheckPermissionTotalCount) + "\n" + getResources().getString(getResources().getIdentifier("txt_check_permission_account", "string", getPackageName()));
                        Toast.makeText(this, strPermissions, Toast.LENGTH_LONG).show();
                        requestPermissions(new String[]{Manifest.permission.GET_ACCOUNTS}, MY_PERMISSION_REQUEST_ALL);
                    } else {
                        checkPermission();
                    }
                } else if (bReadPhoneState == false) {
                    bReadPhoneState = true;
                    if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                        iCheckPermissionCount++;
                        String strPermissions = (iCheckPermissionCount) + "/" + (iCheckPermissionTotalCount) + "\n" + getResources().getString(getResources().getIdentifier("txt_check_permission_phone_state", "string", getPackageName()));
                        Toast.makeText(this, strPermissions, Toast.LENGTH_LONG).show();
                        requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, MY_PERMISSION_REQUEST_ALL);
                    } else {
                        checkPermission();
                    }
                }
            }
        }
    }

    /**
     * If the permission is granted, or the API level is below 23, this replies "YES" at once.
     * Otherwise it shows a toast and asks, and the answer reaches Unity later through the
     * MY_PERMISSION_REQUEST_ACCOUNT case.
     */
    public void checkPermissionAccount() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
                String strPermissions = getResources().getString(getResources().getIdentifier("txt_check_permission_account", "string", getPackageName()));
                showMessage(strPermissions);
                requestPermissions(new String[]{Manifest.permission.GET_ACCOUNTS}, MY_PERMISSION_REQUEST_ACCOUNT);
            } else {
                UnityPlayer.UnitySendMessage("AndroidManager", "onCheckPermissionAccount", "YES");
            }
        } else {
            UnityPlayer.UnitySendMessage("AndroidManager", "onCheckPermissionAccount", "YES");
        }
    }

    /**
     * Follows the same pattern as checkPermissionAccount, but a granted result replies with the
     * current Games account name instead of "YES".
     */
    public void checkPermissionCloud() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
                String strPermissions = getResources().getString(getResources().getIdentifier("txt_check_permission_cloud", "string", getPackageName()));
                showMessage(strPermissions);
                requestPermissions(new String[]{Manifest.permission.GET_ACCOUNTS}, MY_PERMISSION_REQUEST_CLOUD);
            } else {
                UnityPlayer.UnitySendMessage("AndroidManager", "onCheckPermissionCloud", Games.getCurrentAccountName(mGoogleApiClient));
            }
        } else {
            UnityPlayer.UnitySendMessage("AndroidManager", "onCheckPermissionCloud", Games.getCurrentAccountName(mGoogleApiClient));
        }
    }

    public void checkPermissionMovie() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            // Storage is missing if either read or write is not granted, so the prompt appears
            // unless both are granted.
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                    checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                String strPermissions = getResources().getString(getResources().getIdentifier("txt_check_permission_storage_movie", "string", getPackageName()));
                showMessage(strPermissions);
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSION_REQUEST_MOVIE);

            } else {
                UnityPlayer.UnitySendMessage("AndroidManager", "onCheckPermissionMovie", "YES");
            }
        } else {
            UnityPlayer.UnitySendMessage("AndroidManager", "onCheckPermissionMovie", "YES");
        }
    }

    /**
     * Each branch counts as granted only when the result array is non-empty and every entry is
     * PERMISSION_GRANTED. An empty array, as returned when the request is interrupted, therefore
     * counts as a denial.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSION_REQUEST_ALL:
                // The chain moves forward before this step is reported, so the next prompt may
                // already be requested when Unity receives this result.
                checkPermission();

                boolean bGranted = grantResults.length > 0;
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        bGranted = false;
                        break;
                    }
                }

                if (bGranted) {
                    // All three chain steps share one request code. Unity therefore gets
                    // YES_STORAGE or NO after each step without learning which group it was.
                    UnityPlayer.UnitySendMessage("AndroidManager", "onCheckPermissionAll", "YES_STORAGE");
                } else {
                    UnityPlayer.UnitySendMessage("AndroidManager", "onCheckPermissionAll", "NO");
                }
                break;
            case MY_PERMISSION_REQUEST_MOVIE:
                boolean bGranted2 = grantResults.length > 0;
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        bGranted2 = false;
                        break;
                    }
                }

                if (bGranted2) {
                    // A prompt that is granted replies YES_STORAGE, while the already-granted path
                    // in checkPermissionMovie replies YES. That lets Unity tell whether the user
                    // was asked.
                    UnityPlayer.UnitySendMessage("AndroidManager", "onCheckPermissionMovie", "YES_STORAGE");
                } else {
                    UnityPlayer.UnitySendMessage("AndroidManager", "onCheckPermissionMovie", "NO");
                }
                break;
            case MY_PERMISSION_REQUEST_ACCOUNT: {
                boolean bGranted3 = grantResults.length > 0;
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        bGranted3 = false;
                        break;
                    }
                }

                if (bGranted3) {
                    UnityPlayer.UnitySendMessage("AndroidManager", "onCheckPermissionAccount", "YES");
                } else {
                    UnityPlayer.UnitySendMessage("AndroidManager", "onCheckPermissionAccount", "NO");
                }
            }
            break;
            case MY_PERMISSION_REQUEST_CLOUD: {
                boolean bGranted3 = grantResults.length > 0;
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        bGranted3 = false;
                        break;
                    }
                }

                if (bGranted3) {
                    // This reply carries the account name, the same as the already-granted path in
                    // checkPermissionCloud.
                    UnityPlayer.UnitySendMessage("AndroidManager", "onCheckPermissionCloud", Games.getCurrentAccountName(mGoogleApiClient));
                } else {
                    UnityPlayer.UnitySendMessage("AndroidManager", "onCheckPermissionCloud", "NO");
                }
            }
            break;
        }
    }

    void InitEarPhoneManager() {

    }

    void InitRingerManager() {

    }

    void InitTelephonyManager() {

    }

    /**
     * The same key is used by requestSetFX to write and by IsSoundOn to read, in the default
     * preferences.
     */
    public static final String SetFX = "SetFX";

    /**
     * Stores strValue exactly as given. commit writes synchronously before returning.
     */
    public void requestSetFX(String strValue) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor edit = pref.edit();
        String value = pref.getString(SetFX, null);
        if (value != null) edit.remove(SetFX);
        edit.putString(SetFX, strValue);
        edit.commit();
    }

    /**
     * A missing key defaults to "true", and the test is a substring match. Examples: "true" gives
     * on, "false" gives off, and no stored value gives on.
     */
    boolean IsSoundOn() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        String value = pref.getString(SetFX, "true");
        return value.contains("true");
    }

    // The logo sound's pool, released when the activity is destroyed.
    SoundPool soundpool;

    /**
     * Returns before creating the pool when sound is off, which leaves soundpool null; onDestroy
     * checks for that. The pool allows up to 5 streams on the music stream. A missing asset only
     * prints the IOException, and nothing plays.
     */
    void LogoSound() {
        if (IsSoundOn() == false) return;
        soundpool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
        try {
            soundpool.load(this.getAssets().openFd("fenrotor_bell.wav"), 1);
        } catch (IOException e) {
            e.printStackTrace();
        }

        soundpool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int i, int i1) {
                // Plays the loaded sample i once (loop 0) at normal rate 1f, as soon as loading
                // completes.
                soundPool.play(i, 100, 100, 1, 0, 1f);
            }
        });
    }

    public void requestDefaultLanguage() {
        // Sends the two-letter language code of the current configuration locale, for example
        // "en".
        UnityPlayer.UnitySendMessage("AndroidManager", "onDefaultLanguage", getResources().getConfiguration().locale.getLanguage());
    }

    /**
     * Mobile is checked first, so when mobile and Wi-Fi are both connected the reply is
     * TYPE_MOBILE. The message name gets strOption as a suffix: strOption "A" replies to
     * "onCheckNetworkStateA". With nothing connected, it replies TYPE_NONE.
     */
    public void requestCheckNetworkState(String strOption) {
        String strResult = "TYPE_NONE";
        ConnectivityManager connManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo mMobile = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mLte = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);
        if (mMobile != null && mMobile.isConnected()) {
            strResult = "TYPE_MOBILE";
        } else if (mWifi != null && mWifi.isConnected()) {
            strResult = "TYPE_WIFI";
        } else if (mLte != null && mLte.isConnected()) {
            strResult = "TYPE_WIMAX";
        }
        UnityPlayer.UnitySendMessage("AndroidManager", "onCheckNetworkState" + strOption, strResult);
    }

    /**
     * A synchronous form of requestCheckNetworkState: it returns true if any of the three network
     * types is connected.
     */
    public boolean requestDirectCheckNetworkState() {
        boolean bResult = false;
        ConnectivityManager connManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo mMobile = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mLte = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);
        bResult = false;
        if (mMobile != null && mMobile.isConnected()) {
            bResult = true;
        } else if (mWifi != null && mWifi.isConnected()) {
            bResult = true;
        } else if (mLte != null && mLte.isConnected()) {
            bResult = true;
        }
        return bResult;
    }

    /**
     * Returns true only when the Wi-Fi network exists and is connected; mobile data is ignored.
     */
    public boolean requestDirectCheckNetworkWifiState() {
        boolean bResult = false;
        ConnectivityManager connManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        bResult = false;
        if (mWifi != null && mWifi.isConnected()) {
            bResult = true;
        }
        return bResult;
    }

    /**
     * Holds the details string from the most recent inventory batch, which is also sent to Unity.
     */
    String m_strAllSkuDetails = "";
    /**
     * SKUs that are reported without being consumed, so the user keeps owning them. The purchase
     * and check paths both consult this list.
     */
    ArrayList<String> m_lstNoneConsumeSkus = new ArrayList<String>();

    /**
     * Both SKU arguments are pipe-separated. split takes a regex, so the bar is escaped: "a|b|c"
     * gives three entries. An empty string splits into one empty entry, which matches no real SKU.
     */
    public void InitBilling(String base64EncodedPublicKey, String strSkus, String strNoneConsumeSkus) {
        m_lstNoneConsumeSkus.clear();
        String[] strNoneConsumeSkusArray = strNoneConsumeSkus.split("\\|");
        for (int iSkus = 0; iSkus < strNoneConsumeSkusArray.length; iSkus++) {
            m_lstNoneConsumeSkus.add(strNoneConsumeSkusArray[iSkus]);
        }

        mHelper = new IabHelper(this, base64EncodedPublicKey);
        String[] strSkusArray = strSkus.split("\\|");
        for (int iSkus = 0; iSkus < strSkusArray.length; iSkus++) {
            // Appends to m_lstTotalSkus without clearing it, unlike the non-consumable list
            // cleared on 407.
            m_lstTotalSkus.add(strSkusArray[iSkus]);
        }

        mHelper.enableDebugLogging(true);

        // Setup runs asynchronously. Only on success does it start the batched inventory queries;
        // on failure it returns quietly, and Unity never receives InitializeCallback.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess()) {
                    return;
                }

                // mHelper is null after onDestroy, so a setup that finishes late stops here.
                if (mHelper == null) return;
                queryInventoryAsync();
            }
        });
    }

    /**
     * Queue of SKUs still waiting to be queried. queryInventoryAsync takes them from the front.
     */
    ArrayList<String> m_lstTotalSkus = new ArrayList<String>();

    // Queries the pending SKUs in batches of at most ten; the listener requests the next batch.
    void queryInventoryAsync() {
        if (m_lstTotalSkus.size() > 0) {
            ArrayList<String> moreSkus = new ArrayList<String>();
            int istart = 0;
            // istart ends each pass at 0, so every pass takes and removes the head of the queue.
            // Example: 23 SKUs are queried as batches of 10, 10 and 3, and then the empty queue
            // ends the chain.
            while (m_lstTotalSkus.size() > 0 && moreSkus.size() < 10) {
                moreSkus.add(m_lstTotalSkus.get(istart));
                m_lstTotalSkus.remove(istart);
                istart--;
                istart++;
            }

            // The first argument true asks for SKU details along with the owned purchases.
            mHelper.queryInventoryAsync(true, moreSkus, mGotInventoryListener);
        }
    }

    /**
     * Each finished batch overwrites mlstPurchases and m_strAllSkuDetails, so Unity gets one
     * InitializeCallback per batch, each with that batch's details string. It then asks for the
     * next batch. A failed batch ends the chain and leaves the remaining SKUs queued.
     */
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener
            = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            if (mHelper == null) return;

            if (result.isFailure()) {
                return;
            }

            mlstPurchases = inventory.getAllPurchases();
            m_strAllSkuDetails = inventory.getAllSkuDetails();

            UnityPlayer.UnitySendMessage("BillingManager", "InitializeCallback", m_strAllSkuDetails);

            queryInventoryAsync();
        }
    };

    /**
     * Routes results three ways: Play Games sign-in resolution, the achievements and leaderboard
     * screens, and everything else to the billing helper. When mHelper is null, those other
     * results are dropped and super is not called.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_GOOGLE_SIGN_IN_REQUIRED) {
            // Both flags are cleared so that a later connection failure may start a resolution
            // again.
            mSignInClickedForPlayGames = false;
            mResolvingConnectionFailure = false;
            if (resultCode == RESULT_OK) {
                // The client reconnects only when the user completed the resolution. A cancel
                // leaves it disconnected, and nothing is sent to Unity from here.
                mGoogleApiClient.connect();
            }
        } else if (requestCode == REQUEST_CODE_GOOGLE_SIGN_ACHIEVEMENT || requestCode == REQUEST_CODE_GOOGLE_SIGN_LEADERBOARD) {
            if (resultCode != RESULT_CANCELED) {
                // When the Games screen returns RESULT_RECONNECT_REQUIRED, the client is signed
                // out here and Unity is told to treat the user as logged out.
                if (resultCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED) {
                    SetGoogleApiClientLogout();
                    UnityPlayer.UnitySendMessage("AndroidManager", "onGoogleLogout", "");
                }
            }
        } else {
            if (mHelper != null) {
                // handleActivityResult returns false for results it does not own; only those go on
                // to the framework.
                if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
                    super.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    public void showMessage(final String message) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Shown from the UI thread with the application context, so callers on any thread
                // may use showMessage.
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    static final String TAG = "demonghunter";

    /**
     * The payload must equal the TID stored by the most recent doPurchase. Only one id is held at
     * a time, so a second doPurchase replaces the first one's id.
     */
    boolean verifyDeveloperPayload(Purchase p) {
        String payload = p.getDeveloperPayload();
        return payload.equals(TID);
    }

    void setWaitScreen(boolean set) {

    }

    void updateUi() {

    }

    void saveData() {

    }

    void complain(String message) {
        alert(message);
    }

    /**
     * Builds a dialog tied to this activity with a single OK button. Like any dialog, it has to be
     * shown from the UI thread.
     */
    void alert(String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);

        bld.create().show();
    }

    /**
     * Shared purchase cache: filled by the inventory listener and by doCheckPurchase, and trimmed
     * by the consume listener.
     */
    List<Purchase> mlstPurchases = null;

    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener
            = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            if (mHelper == null) return;

            // ITEM_ALREADY_OWNED is tested before isFailure so that it takes the doCheckPurchase
            // path instead of getting a "failed" reply.
            if (result.getResponse() == IabHelper.BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED) {
                // An empty argument excludes no non-consumable SKU, so an owned non-consumable is
                // reported to Unity again.
                doCheckPurchase("");
            } else if (result.isFailure()) {
                UnityPlayer.UnitySendMessage("BillingManager", "PurchaseCallback_Google", "failed");
                setWaitScreen(false);
                return;
            } else if (!verifyDeveloperPayload(purchase)) {
                UnityPlayer.UnitySendMessage("BillingManager", "PurchaseCallback_Google", "failed");
                setWaitScreen(false);
                return;
            } else {

                boolean bNoneConsume = false;
                for (String strSkus : m_lstNoneConsumeSkus) {
                    if (purchase.getSku().equals(strSkus)) {
                        bNoneConsume = true;
                        break;
                    }
                }

                if (bNoneConsume) {
                    // The reply is purchase.toString() + "|" + signature. The consume listener and
                    // doCheckPurchase use the same format, so Unity parses only one shape.
                    UnityPlayer.UnitySendMessage("BillingManager", "PurchaseCallback_Google", purchase.toString() + "|" + purchase.getSignature() );
                } else {
                    // A consumable purchase is not reported here. Unity hears about it only when
                    // mConsumeFinishedListener runs.
                    mHelper.consumeAsync(purchase, mConsumeFinishedListener);
                }
                return;
            }
        }
    };

    /**
     * Removes the consumed purchase from the cache so that doCheckPurchase will not process it
     * again; List.remove matches by equals. saveData runs only on success, before the success
     * reply.
     */
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener =
            new IabHelper.OnConsumeFinishedListener() {
                public void onConsumeFinished(Purchase purchase, IabResult result) {
                    if (mHelper == null) return;

                    if (mlstPurchases != null && mlstPurchases.size() > 0) mlstPurchases.remove(purchase);

                    if (result.isSuccess()) {
                        saveData();
                        UnityPlayer.UnitySendMessage("BillingManager", "PurchaseCallback_Google", purchase.toString() + "|" + purchase.getSignature() );
                    } else {
                        UnityPlayer.UnitySendMessage("BillingManager", "PurchaseCallback_Google", "failed");
                    }
                    updateUi();
                    setWaitScreen(false);
                }
            };

    private String
            TID;

    /**
     * ItemID becomes the request code for the purchase flow, so the result reaches the billing
     * branch of onActivityResult. It must not equal any of the three Games request codes. TID is
     * stored for verifyDeveloperPayload and also sent as the developer payload.
     */
    public void doPurchase(int ItemID, String ProductID, String TID) {
        this.TID = TID;
        mHelper.launchPurchaseFlow(this, ProductID, ItemID,
                mPurchaseFinishedListener, TID);
    }

    /**
     * Refreshes the cache with a synchronous inventory query without SKU details; after an
     * IabException the previous cache is kept. It then posts the processing to the main looper
     * with no delay and handles at most one purchase per call, so Unity has to call again for each
     * further pending purchase.
     */
    public void doCheckPurchase(String strNoneConsumeSkus) {
        try {
            Inventory inv = mHelper.queryInventory(false, null);
            if (inv != null) mlstPurchases = inv.getAllPurchases();
        } catch (IabException e) {
            e.printStackTrace();
        }

        final ArrayList<String> lstNoneConsumeSkus = new ArrayList<String>();
        // An empty string means nothing is excluded. "x|y" skips already-known non-consumables x
        // and y during processing below.
        if (strNoneConsumeSkus.length() != 0) {
            String[] strNoneConsumeSkusArray = strNoneConsumeSkus.split("\\|");
            for (int iSkus = 0; iSkus < strNoneConsumeSkusArray.length; iSkus++) {
                lstNoneConsumeSkus.add(strNoneConsumeSkusArray[iSkus]);
            }
        }

        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                boolean bTryProcess = false;
                if (mlstPurchases != null && mlstPurchases.size() > 0) {
                    for (Purchase purchase : mlstPurchases) {
                        if (purchase == null) continue;

                        boolean bNoneConsume = false;
                        // The non-consumable test uses the list from InitBilling, while the skip
                        // test on 633 uses this call's argument.
                        for (String strSkus : m_lstNoneConsumeSkus) {
                            if (purchase.getSku().equals(strSkus)) {
                                bNoneConsume = true;
                                break;
                            }
                        }

                        if (bNoneConsume) {
                            boolean bExist = false;
                            for (String strSkus : lstNoneConsumeSkus) {
                                if (purchase.getSku().equals(strSkus)) {
                                    bExist = true;
                                    break;
                                }
                            }

                            // A non-consumable the caller already knows about is skipped, and the
                            // loop moves on to the next purchase.
                            if (bExist) continue;

                            bTryProcess = true;
                            UnityPlayer.UnitySendMessage("BillingManager", "PurchaseCallback_Google", purchase.toString() + "|" + purchase.getSignature() );
                            break;
                        } else {
                            bTryProcess = true;
                            mHelper.consumeAsync(purchase, mConsumeFinishedListener);
                            break;
                        }
                    }
                }

                // When no purchase was reported or sent to consume, Unity receives "empty" so it
                // can stop waiting.
                if (bTryProcess == false)
                    UnityPlayer.UnitySendMessage("BillingManager", "PurchaseCallback_Google", "empty");
            }
        }, 0);
    }

    /**
     * The reply holds six pipe-separated fields: package name, versionName, versionCode, locale
     * country, installed APK size in bytes, and ANDROID_ID. If the package lookup fails, nothing
     * is sent.
     */
    public void requestCheckVersion() {
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            File ApplicationFile = new File(pInfo.applicationInfo.publicSourceDir);
            String androidID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            UnityPlayer.UnitySendMessage("AndroidManager", "onCheckVersion", pInfo.packageName + "|" + pInfo.versionName + "|" + pInfo.versionCode + "|" + getResources().getConfiguration().locale.getCountry() + "|" + ApplicationFile.length() + "|" + androidID);
        } catch (PackageManager.NameNotFoundException e) {

        }
    }

    /**
     * Sends one onCheckSign message per signing certificate. Each holds the Base64 of the
     * certificate's "SHA" digest, which the JCA names SHA-1. Base64.DEFAULT adds a trailing
     * newline to each value.
     */
    public void requestCheckSign() {
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature sig : pInfo.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(sig.toByteArray());
                UnityPlayer.UnitySendMessage("AndroidManager", "onCheckSign", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {

        } catch (NoSuchAlgorithmException e) {
        }
    }

    public void requestCheckLVL(String base64EncodedPublicKey) {
    }

    public void requestShare(String strSubject, String strTitle, String strText, String strFile, String strBarname) {

        // Keeps only the text after the last '/', so "/a/b/shot.png" becomes "shot.png". A path
        // without '/' is kept whole, because lastIndexOf returns -1.
        String filename = strFile.substring(strFile.lastIndexOf('/') + 1, strFile.length());
        File filelocation = new File(getApplicationContext().getFilesDir(), filename);

        // File.length returns 0 for a missing file, so five directories are tried in order and the
        // first non-empty match wins. If all are empty, the external cache candidate is used
        // anyway.
        if (filelocation.length() == 0) {
            filelocation = new File(getApplicationContext().getCacheDir(), filename);
            if (filelocation.length() == 0) {
                filelocation = new File(Environment.getExternalStorageDirectory(), filename);
                if (filelocation.length() == 0) {
                    filelocation = new File(getApplicationContext().getExternalFilesDir(null), filename);
                    if (filelocation.length() == 0) {
                        filelocation = new File(getApplicationContext().getExternalCacheDir(), filename);
                    }
                }
            }
        }

        // The FileProvider authority is the package name, so the manifest provider must declare
        // that exact authority or getUriForFile throws.
        Uri path = FileProvider.getUriForFile(this, getPackageName(), filelocation);
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("image/png");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, strSubject);
        shareIntent.putExtra(Intent.EXTRA_TITLE, strTitle);
        shareIntent.putExtra(Intent.EXTRA_TEXT, strText);
        shareIntent.putExtra(Intent.EXTRA_STREAM, path);
        shareIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // FLAG_GRANT_READ_URI_PERMISSION lets the chosen app open the content URI; NEW_TASK starts
        // the chooser in its own task.
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(shareIntent, strBarname));
    }

    /**
     * Finds the file the same way as requestShare, then sends directly to the first activity whose
     * package name contains strPackage as a substring, with no chooser. Unity gets strPackage plus
     * "Success" or "Fail".
     */
    public void requestScreenShot(String strSubject, String strTitle, String strText, String strFile, String strPackage) {
        String filename = strFile.substring(strFile.lastIndexOf('/') + 1, strFile.length());
        File filelocation = new File(getApplicationContext().getFilesDir(), filename);

        if (filelocation.length() == 0) {
            filelocation = new File(getApplicationContext().getCacheDir(), filename);
            if (filelocation.length() == 0) {
                filelocation = new File(Environment.getExternalStorageDirectory(), filename);
                if (filelocation.length() == 0) {
                    filelocation = new File(getApplicationContext().getExternalFilesDir(null), filename);
                    if (filelocation.length() == 0) {
                        filelocation = new File(getApplicationContext().getExternalCacheDir(), filename);
                    }
                }
            }
        }

        Uri path = FileProvider.getUriForFile(this, getPackageName(), filelocation);
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("image/png");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, strSubject);
        shareIntent.putExtra(Intent.EXTRA_TITLE, strTitle);
        shareIntent.putExtra(Intent.EXTRA_TEXT, strText);
        shareIntent.putExtra(Intent.EXTRA_STREAM, path);
        shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        boolean bSend = false;
        // This query runs while the intent still has no component or launcher category, so it
        // lists every app that accepts an ACTION_SEND image.
        final List<ResolveInfo> activityList = getApplicationContext().getPackageManager().queryIntentActivities(shareIntent, 0);
        for (final ResolveInfo app : activityList) {
            if ((app.activityInfo.applicationInfo.packageName).contains(strPackage)) {
                final ActivityInfo activity = app.activityInfo;
                final ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);
                shareIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                // setFlags replaces the flags set on 741, so the read grant is repeated here next
                // to the task flags.
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.setComponent(name);
                bSend = true;
                startActivity(shareIntent);
                break;
            }
        }

        if (bSend) {
            UnityPlayer.UnitySendMessage("AndroidManager", "onRequestScreenShot", strPackage + "Success");
        } else {
            UnityPlayer.UnitySendMessage("AndroidManager", "onRequestScreenShot", strPackage + "Fail");
        }
    }

    /**
     * Unity is told whether a launch intent exists before anything starts. The app is started only
     * when strRun is exactly "Run" (case-sensitive). setFlags(0) clears the flags the launch
     * intent came with.
     */
    public void requestLaunchForPackage(String strPackage, String strRun) {
        Intent intent = getPackageManager().getLaunchIntentForPackage(strPackage);
        if (intent == null) {
            UnityPlayer.UnitySendMessage("AndroidManager", "onLaunchForPackage", strPackage + "|" + strRun + "|" + "none");
        } else {
            UnityPlayer.UnitySendMessage("AndroidManager", "onLaunchForPackage", strPackage + "|" + strRun + "|" + "valid");
            if (strRun.equals("Run")) {
                intent.setFlags(0);
                startActivity(intent);
            }
        }
    }

    /**
     * Same as requestLaunchForPackage, except that the launch intent keeps the flags
     * PackageManager gave it.
     */
    public void requestLaunchForPackageAdd(String strPackage, String strRun) {
        Intent intent = getPackageManager().getLaunchIntentForPackage(strPackage);
        if (intent == null) {
            UnityPlayer.UnitySendMessage("AndroidManager", "onLaunchForPackage", strPackage + "|" + strRun + "|" + "none");
        } else {
            UnityPlayer.UnitySendMessage("AndroidManager", "onLaunchForPackage", strPackage + "|" + strRun + "|" + "valid");
            if (strRun.equals("Run")) {
                startActivity(intent);
            }
        }
    }

    /**
     * Replies with the SDK level and the java.vm.version property joined by "|". The VM version
     * lets Unity tell the Dalvik runtime from ART.
     */
    public void requestCheckRuntimeMode() {
        int strSDKVersion = Build.VERSION.SDK_INT;
        String strVersion = System.getProperty("java.vm.version");

        UnityPlayer.UnitySendMessage("AndroidManager", "onCheckRuntimeMode", strSDKVersion + "|" + strVersion);
    }

    /**
     * mHelper is disposed and set to null, so billing listeners that fire later see null and
     * return at once.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mHelper != null) {
            mHelper.dispose();
            mHelper = null;
        }

        if (mPlanetArcadeSDKHelper != null) {
            mPlanetArcadeSDKHelper.destroy();
        }

        if (soundpool != null) {
            soundpool.release();
        }
    }

    public void requestAd() {

    }

    public void requestAd2() {

    }

    public void requestAd3() {

    }

    public void requestAlarm(String strPackge, String strTitle, String strMessage, boolean bOnAlarm) {

    }

    public void requestAlarmCancel() {

    }

    /**
     * Vibrates for lTime milliseconds only in normal or vibrate ringer mode. Silent mode, or any
     * other mode value, leaves bState false.
     */
    public void requestVibrate(long lTime) {
        AudioManager audiomanager = null;
        Vibrator vibrator = null;
        int ringermode = 0;
        boolean bState = false;
        audiomanager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        ringermode = audiomanager.getRingerMode();
        switch (ringermode) {
            case AudioManager.RINGER_MODE_NORMAL:
                bState = true;
                break;
            case AudioManager.RINGER_MODE_SILENT:
                bState = false;
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                bState = true;
                break;
        }
        if (bState) {
            vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(lTime);
        }
    }

    private WebView mWebView;
    private ProgressBar mProgress;

    private JSInterface mJSInterface;

    /**
     * mInitialLoad records that a URL was loaded once. The four margins are cached so
     * updateWebView relayouts only when one of them changes.
     */
    private boolean mInitialLoad;
    private int mLeftMargin;
    private int mTopMargin;
    private int mRightMargin;
    private int mBottomMargin;

    /**
     * Bridge object exposed to page scripts. SynchronousQueue has no capacity, so put blocks the
     * script's calling thread until pollWebViewMessage takes the message. An interrupt drops the
     * message without notice.
     */
    private class JSInterface {
        public SynchronousQueue<String> mMessageQueue = new SynchronousQueue<String>();

        JSInterface() {
        }

        @JavascriptInterface
        public void pushMessage(String message) {
            try {
                mMessageQueue.put(message);
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * A full-screen FrameLayout is added over the Unity content, holding the WebView and a 5-pixel
     * progress bar at the top. Both stay hidden until updateWebView asks for visibility.
     */
    private void InitWebView() {
        mWebView = new WebView(this);
        FrameLayout layout = new FrameLayout(this);
        this.addContentView(layout, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        layout.addView(mWebView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT,
                Gravity.NO_GRAVITY));

        WebSettings webSettings = mWebView.getSettings();
        webSettings.setSupportZoom(false);
        webSettings.setJavaScriptEnabled(true);
        // An empty WebViewClient keeps link navigation inside this WebView instead of handing it
        // to another app.
        mWebView.setWebViewClient(new WebViewClient() {
        });

        mProgress = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        layout.addView(mProgress, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, 5));
        mProgress.setMax(100);
        mProgress.setVisibility(View.GONE);
        mWebView.setWebChromeClient(new WebChromeClient() {
            // The bar is shown while progress is below 100 and hidden once the page reports 100.
            public void onProgressChanged(WebView view, int progress) {
                if (progress < 100) {
                    mProgress.setVisibility(View.VISIBLE);
                    mProgress.setProgress(progress);
                } else {
                    mProgress.setVisibility(View.GONE);
                }
            }
        });

        mJSInterface = new JSInterface();
        // Page scripts reach the bridge as window.UnityInterface. On API 17 and up, only methods
        // annotated @JavascriptInterface are callable.
        mWebView.addJavascriptInterface(mJSInterface, "UnityInterface");

        mWebView.setVisibility(View.GONE);
    }

    /**
     * Fields are updated on the caller's thread, while view work is posted to the UI thread. A URL
     * loads on the first non-null call, or whenever bLoadRequestedUrl is true. Margins and
     * visibility are posted only when they change.
     */
    public void updateWebView(
        final String lastRequestedUrl,
        boolean bLoadRequestedUrl,
        final boolean visibility,
        int leftMargin,
        int topMargin,
        int rightMargin,
        int bottomMargin) {
        // Example: the first call with a URL loads it. A later call with bLoadRequestedUrl false
        // does not reload, even with a different URL.
        if (lastRequestedUrl != null && (bLoadRequestedUrl || !mInitialLoad)) {
            runOnUiThread(new Runnable() {
                public void run() {
                    mWebView.loadUrl(lastRequestedUrl);
                }
            });
            // Set at once, before the posted load runs, so a second call right away does not queue
            // another load.
            mInitialLoad = true;
        }

        if (leftMargin != mLeftMargin
            || topMargin != mTopMargin
            || rightMargin != mRightMargin
            || bottomMargin != mBottomMargin) {
            mLeftMargin = leftMargin;
            mTopMargin = topMargin;
            mRightMargin = rightMargin;
            mBottomMargin = bottomMargin;

            runOnUiThread(new Runnable() {
                public void run() {
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            Gravity.NO_GRAVITY);

                    // The runnable reads the fields when it runs, so if another call changes them
                    // first, the newest margins are applied.
                    params.setMargins(mLeftMargin, mTopMargin, mRightMargin, mBottomMargin);
                    mWebView.setLayoutParams(params);
                }
            });
        }

        // Compared against the view's actual state rather than a cached flag, so a toggle that is
        // posted but has not yet run can be posted a second time.
        final boolean currentlyVisible = mWebView.getVisibility() == View.VISIBLE;
        if (visibility != currentlyVisible)
        {
            runOnUiThread(new Runnable() {
                public void run() {
                    if (visibility){
                        mWebView.setVisibility(View.VISIBLE);
                        // Focus moves to the page so key input goes to it rather than to the game.
                        mWebView.requestFocus();
                    }
                    else {
                        mWebView.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    public String pollWebViewMessage() {
        // Non-blocking: returns null unless a pushMessage call is waiting in put at that moment.
        return mJSInterface.mMessageQueue.poll();
    }

    public void makeTransparentWebViewBackground() {
        // 0 is the fully transparent ARGB color, which lets the game show behind the page.
        mWebView.setBackgroundColor(0);
    }

    /**
     * Scans running processes for names containing any entry of CDefine.app_list and stops at the
     * first match. It then checks whether two fixed package names are installed, and falls back to
     * a file check when neither step found anything. Unity gets "process|label|language" only on a
     * positive result. Any exception aborts the check without a reply.
     */
    public void requestCheckApp() {
        try {
            ActivityManager mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> mRunningProcess = mActivityManager.getRunningAppProcesses();

            String strProcessName = "";
            String strAppName = "";
            boolean bCheck = false;
            for (ActivityManager.RunningAppProcessInfo rapi : mRunningProcess) {

                for (String strApp : CDefine.app_list) {
                    if (rapi.processName.contains(strApp)) {
                        strProcessName = rapi.processName;

                        // The label is taken from the installed application whose processName
                        // equals the running one. Without such a match, strAppName stays "".
                        List<ApplicationInfo> packages = getPackageManager().getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES | PackageManager.GET_DISABLED_COMPONENTS);
                        for (ApplicationInfo packageInfo : packages) {
                            if (rapi.processName.equals(packageInfo.processName)) {
                                strAppName = packageInfo.loadLabel(getPackageManager()).toString();
                                break;
                            }
                        }

                        bCheck = true;
                    }

                    // Together with the outer break on 1015, this ends both loops at the first
                    // matching process.
                    if (bCheck) break;
                }
                if (bCheck) break;
            }

            try {
                getPackageManager().getPackageInfo("com.forpda.lp", 1);
                // An installed package found here overwrites any process name recorded above, and
                // the later probe on 1027 overwrites this one.
                strProcessName = "com.forpda.lp";
                bCheck = true;
            } catch (PackageManager.NameNotFoundException e) {
            }

            try {
                getPackageManager().getPackageInfo("com.android.vending.billing.InAppBillingService.LUCK", 1);
                strProcessName = "com.android.vending.billing.InAppBillingService.LUCK";
                bCheck = true;
            } catch (PackageManager.NameNotFoundException e) {
            }

            if (bCheck == false) {
                // The file check runs only when neither the process scan nor the package probes
                // found anything. Its hit sends an empty process name and label.
                bCheck = checkRootingDevice();
            }

            if (bCheck) {
                UnityPlayer.UnitySendMessage("AndroidManager", "onCheckApp", strProcessName + "|" + strAppName + "|" + getResources().getConfiguration().locale.getLanguage());
            }

        } catch (Exception e) {

        }
    }

    public final static String ROOTING_PATH_1 = "/system/bin/su";
    public final static String ROOTING_PATH_2 = "/system/xbin/su";
    public final static String ROOTING_PATH_3 = "/system/app/SuperUser.apk";
    public final static String ROOTING_PATH_4 = "/data/data/com.noshufou.android.su";

    public final static String ROOT_PATH = "";
    public static String[] RootFilesPath = new String[]{
            ROOT_PATH + ROOTING_PATH_1,
            ROOT_PATH + ROOTING_PATH_2,
            ROOT_PATH + ROOTING_PATH_3,
            ROOT_PATH + ROOTING_PATH_4
    };

    private static boolean checkRootingDevice() {
        boolean isRootingFlag = false;
        if (!isRootingFlag) {
            isRootingFlag = checkRootingFiles(RootFilesPath);
        }
        return isRootingFlag;
    }

    /**
     * Returns true at the first path that exists and is a regular file. Directories do not count,
     * and when no path matches, the result is false.
     */
    private static boolean checkRootingFiles(String[] filePaths) {
        boolean result = false;
        for (String path : filePaths) {
            File file = new File(path);
            if (file == null) {
                result = false;
            } else if (file.exists() && file.isFile()) {
                result = true;
                break;
            } else {
                result = false;
            }
        }
        return result;
    }

    GoogleApiClient mGoogleApiClient;

    /**
     * A null-safe test; unlike the SetGoogleApiClient methods, it can be called before
     * InitGoogleApiClient.
     */
    boolean IsConnectedGoogleApiClient() {
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) return true;
        return false;
    }

    /**
     * While a resolution screen is showing, this stays true so that a further failure is answered
     * with "failed" instead of opening a second screen.
     */
    boolean mResolvingConnectionFailure = false;
    boolean mAutoStartSignInFlow = true;
    boolean mSignInClickedForPlayGames = false;
    /**
     * These codes must differ from every billing ItemID, since onActivityResult checks them before
     * handing results to the billing helper.
     */
    private int REQUEST_CODE_GOOGLE_SIGN_IN_REQUIRED = 173177;
    private int REQUEST_CODE_GOOGLE_SIGN_ACHIEVEMENT = 173178;
    private int REQUEST_CODE_GOOGLE_SIGN_LEADERBOARD = 173179;

    /**
     * Clears the resolving flag so that a failure from this attempt may open the resolution
     * screen. The result arrives through onConnected or onConnectionFailed.
     */
    void SetGoogleApiClientLogin() {
        mResolvingConnectionFailure = false;
        if (!mGoogleApiClient.isConnected()) {
            mGoogleApiClient.connect();
        }
    }

    void SetGoogleApiClientLogout() {
        if (mGoogleApiClient.isConnected()) {
            // Errors from signOut are swallowed so that disconnect still runs.
            try {
                Games.signOut(mGoogleApiClient);
            } catch (Exception e) {
            }
            mGoogleApiClient.disconnect();
        }
    }

    /**
     * Unlocks and, on 1119, score submissions are dropped silently while the client is not
     * connected.
     */
    void SetGoogleApiClientAchievements(String strAchievementsID) {
        if (mGoogleApiClient.isConnected()) {
            Games.Achievements.unlock(mGoogleApiClient, strAchievementsID);
        }
    }

    void SetGoogleApiClientLeaderboards(String strLeaderboardID, long lScore) {
        if (mGoogleApiClient.isConnected()) {
            Games.Leaderboards.submitScore(mGoogleApiClient, strLeaderboardID, lScore);
        }
    }

    void SetGoogleApiClientShowAchievements() {
        if (mGoogleApiClient.isConnected()) {
            Intent intent = Games.Achievements.getAchievementsIntent(mGoogleApiClient);
            // The result comes back through onActivityResult, which handles a reconnect-required
            // result from these screens.
            startActivityForResult(intent, REQUEST_CODE_GOOGLE_SIGN_ACHIEVEMENT);
        }
    }

    void SetGoogleApiClientShowLeaderboards() {
        if (mGoogleApiClient.isConnected()) {
            Intent intent = Games.Leaderboards.getAllLeaderboardsIntent(mGoogleApiClient);
            startActivityForResult(intent, REQUEST_CODE_GOOGLE_SIGN_LEADERBOARD);
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        UnityPlayer.UnitySendMessage("AndroidManager", "ResultSetGoogleApiClientLogin", "success");

    }

    @Override
    public void onConnectionSuspended(int i) {
        // A suspended connection is reconnected right away, without telling Unity.
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // A failure during a resolution already in progress is reported as "failed" without
        // opening another screen.
        if (mResolvingConnectionFailure) {
            UnityPlayer.UnitySendMessage("AndroidManager", "ResultSetGoogleApiClientLogin", "failed");
            return;
        }

        if (connectionResult.hasResolution()) {
            try {
                connectionResult.startResolutionForResult(this, REQUEST_CODE_GOOGLE_SIGN_IN_REQUIRED);
                // The flag is set after the resolution starts, so it is set only when a screen
                // really opened. onActivityResult clears it.
                mResolvingConnectionFailure = true;
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
                // If the resolution intent cannot be sent, the client retries connecting directly.
                mGoogleApiClient.connect();
                mResolvingConnectionFailure = false;
            }
        } else {
            mResolvingConnectionFailure = false;
            UnityPlayer.UnitySendMessage("AndroidManager", "ResultSetGoogleApiClientLogin", "failed");
        }
    }

    IabHelper mHelper;
    private PlanetArcadeSDKHelper mPlanetArcadeSDKHelper;
    private LicenseChecker mChecker;
    private LicenseCheckerCallback mLicenseCheckerCallback;

    /**
     * Remembered so that every re-validation after a failure uses the same debug mode as the first
     * init.
     */
    boolean m_bPlanetTest = false;
    // Set when a failed score has started a re-validation; a success clears it.
    boolean m_bPlanetRetried = false;

    /**
     * Destroys any earlier helper, creates a new one and validates it. Validation success submits
     * the one stashed score, if there is one. A validation failure does nothing, and the stash
     * stays for the next attempt.
     */
    void PlanetArcade_Init(boolean bTest) {
        m_bPlanetTest = bTest;
        if (mPlanetArcadeSDKHelper != null) {
            mPlanetArcadeSDKHelper.destroy();
        }
        mPlanetArcadeSDKHelper = new PlanetArcadeSDKHelper(this);
        PlanetArcadeSDKHelper.setDebugMode(bTest);
        mPlanetArcadeSDKHelper.validate(new OnValidateCallback() {
            @Override
            public void onSuccess() {
                // A main score of 0 means nothing is pending, so a stashed score of 0 is never
                // resubmitted.
                if (m_mainScore > 0) {
                    if (m_entryLevel > 0) {
                        // A stashed entry level above 0 selects the level variant of submission.
                        PlanetArcade_SubmitScoreWithEntryLevel(m_clientId, m_mainScore, m_subScore, m_entryLevel);
                    } else {
                        PlanetArcade_SubmitScore(m_clientId, m_mainScore, m_subScore);
                    }

                    // The stash is cleared after the submit call starts. If that submit fails, its
                    // failure callback stashes the score again.
                    m_clientId = "";
                    m_mainScore = 0;
                    m_subScore = 0;
                    m_entryLevel = 0;
                }
            }

            @Override
            public void onFailure(int code, String message) {
            }
        });
    }

    String m_clientId = "";
    int m_mainScore = 0;
    int m_subScore = 0;
    int m_entryLevel = 0;

    /**
     * Without validation, the score is stashed and PlanetArcade_Init is started; validation
     * success then resubmits it. Only one score is kept, so a newer stash replaces an older one.
     */
    void PlanetArcade_SubmitScore(final String clientId, final int mainScore, final int subScore) {
        if (!mPlanetArcadeSDKHelper.isValidated()) {
            m_clientId = clientId;
            m_mainScore = mainScore;
            m_subScore = subScore;
            PlanetArcade_Init(m_bPlanetTest);
        } else {
            mPlanetArcadeSDKHelper.submitScore(clientId, mainScore, subScore, new OnScoreCallback() {
                @Override
                public void onSuccess() {
                    // Success clears the retry flag so that a later failure may trigger one more
                    // re-validation.
                    m_bPlanetRetried = false;
                }

                @Override
                public void onFailure(int code, String message) {
                    m_clientId = clientId;
                    m_mainScore = mainScore;
                    m_subScore = subScore;
                    // Allows at most one re-validation per failure streak. Example: submit fails,
                    // re-init resubmits, that also fails; the score stays stashed, but no further
                    // init starts until some submission succeeds.
                    if (!m_bPlanetRetried) {
                        m_bPlanetRetried = true;
                        PlanetArcade_Init(m_bPlanetTest);
                    }
                }
            });
        }
    }

    /**
     * Same flow as PlanetArcade_SubmitScore, with the entry level also stashed and replayed
     * through the level variant.
     */
    void PlanetArcade_SubmitScoreWithEntryLevel(final String clientId, final int mainScore, final int subScore, final int entryLevel) {
        if (!mPlanetArcadeSDKHelper.isValidated()) {
            m_clientId = clientId;
            m_mainScore = mainScore;
            m_subScore = subScore;
            m_entryLevel = entryLevel;
            PlanetArcade_Init(m_bPlanetTest);
        } else {
            mPlanetArcadeSDKHelper.submitScoreWithLevel(clientId, mainScore, subScore, entryLevel, new OnScoreCallback() {
                @Override
                public void onSuccess() {
                    m_bPlanetRetried = false;
                }

                @Override
                public void onFailure(int code, String message) {
                    m_clientId = clientId;
                    m_mainScore = mainScore;
                    m_subScore = subScore;
                    m_entryLevel = entryLevel;
                    if (!m_bPlanetRetried) {
                        m_bPlanetRetried = true;
                        PlanetArcade_Init(m_bPlanetTest);
                    }
                }
            });
        }
    }

    /**
     * Returns JSON with uid and email. JSONObject.put with a null value removes the key, so a
     * missing player or account name leaves that key out.
     */
    String LoginSocialGooglePlus() {
        JSONObject json = new JSONObject();

        String uid = null;
        String email = null;

        Player player = Games.Players.getCurrentPlayer(mGoogleApiClient);
        if (player != null) {
            uid = player.getPlayerId();
        }

        try {
            email = Games.getCurrentAccountName(mGoogleApiClient);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            json.put("uid", uid);
            json.put("email", email);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json.toString();
    }

    /**
     * token is never assigned, so the "token" key never appears. The nick and photo keys are
     * present only when a current player exists.
     */
    String JoinSocialGooglePlus() {
        JSONObject json = new JSONObject();

        String uid = null;
        String email = null;
        String nick = null;
        String photo = null;
        String token = null;

        Player player = Games.Players.getCurrentPlayer(mGoogleApiClient);
        if (player != null) {
            uid = player.getPlayerId();
            nick = player.getDisplayName();
            photo = player.getHiResImageUrl();
        }

        try {
            email = Games.getCurrentAccountName(mGoogleApiClient);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            json.put("uid", uid);
            json.put("email", email);
            json.put("token", token);
            json.put("nick", nick);
            json.put("photo", photo);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json.toString();
    }

    /**
     * phonenumber is never assigned and is therefore left out of the JSON. oscode is always "1",
     * and versionapp is missing when the package lookup fails.
     */
    String SetUserDeviceInfo() {
        JSONObject json = new JSONObject();

        String device = null;
        String phonenumber = null;
        String oscode = null;
        String versionos = null;
        String versionapp = null;

        device = Build.DEVICE;
        oscode = Integer.toString(1);
        versionos = Build.VERSION.RELEASE;
        try {
            PackageManager manager = getPackageManager();
            PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
            versionapp = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        try {
            json.put("device", device);
            json.put("phonenumber", phonenumber);
            json.put("oscode", oscode);
            json.put("versionos", versionos);
            json.put("versionapp", versionapp);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json.toString();
    }

    String SetUserBasicInfo() {
        JSONObject json = new JSONObject();

        String countrycode = null;
        String languagecode = null;

        // The country code is uppercased, while the language code is kept as the locale returns
        // it.
        countrycode = getResources().getConfiguration().locale.getCountry().toUpperCase();
        languagecode = getResources().getConfiguration().locale.getLanguage();

        try {
            json.put("countrycode", countrycode);
            json.put("languagecode", languagecode);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json.toString();
    }

    /**
     * getPref returns "" for keys that were never set, so all seven keys are always present, even
     * if empty.
     */
    String userAccount() {
        JSONObject json = new JSONObject();

        String accessKey = null;
        String uid = null;
        String id = null;
        String userAccountType = null;
        String storeLoginFacebookWhether = null;
        String lastAccountType = null;
        String lastAccountID = null;

        accessKey = getPref("PrefKeyUserAccessKey");
        uid = getPref("PrefKeyUserUID");
        id = getPref("PrefKeyUserID");
        userAccountType = getPref("PrefKeyUserAccountType");
        storeLoginFacebookWhether = getPref("PrefKeyStoreLoginFacebookWhether");
        lastAccountType = getPref("PrefKeyLatelyLoginAccountType");
        lastAccountID = getPref("PrefKeyLatelyLoginAccountID");

        try {
            json.put("accessKey", accessKey);
            json.put("uid", uid);
            json.put("id", id);
            json.put("userAccountType", userAccountType);
            json.put("storeLoginFacebookWhether", storeLoginFacebookWhether);
            json.put("lastAccountType", lastAccountType);
            json.put("lastAccountID", lastAccountID);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json.toString();
    }

    String dataAccount() {

        // Returns the stored string exactly as saved, or "" if it was never set.
        return getPref("PrefKeyUserIDList");
    }

    /**
     * All login values live in the private "LOGIN" file. commit writes synchronously, so a
     * following getPref sees the new value.
     */
    void setPref(String pKey, String pValue) {
        SharedPreferences cSetting = getSharedPreferences("LOGIN", MODE_PRIVATE);
        SharedPreferences.Editor editor = cSetting.edit();
        editor.putString(pKey, pValue);
        editor.commit();
    }

    String getPref(String pKey) {
        SharedPreferences cSetting = getSharedPreferences("LOGIN", MODE_PRIVATE);
        return cSetting.getString(pKey, "");
    }

    /**
     * Clears five keys to "". The last-login account type, last-login ID and ID list are kept, so
     * userAccount still reports them after logout.
     */
    void setPrefLogout() {
        SharedPreferences cSetting = getSharedPreferences("LOGIN", MODE_PRIVATE);
        SharedPreferences.Editor editor = cSetting.edit();
        editor.putString("PrefKeyUserAccessKey", "");
        editor.putString("PrefKeyUserUID", "");
        editor.putString("PrefKeyUserID", "");
        editor.putString("PrefKeyUserAccountType", "");
        editor.putString("PrefKeyStoreLoginFacebookWhether", "");
        editor.commit();
    }
}
