/*
 * Takes requests from the Unity game and reports results back through UnitySendMessage, mostly to
 * the "AndroidManager" and "BillingManager" objects, with a method name and one string argument.
 * In-app billing runs through IabHelper. InitBilling sets it up, owned items are queried in
 * batches of up to ten SKUs, and purchases pass through verify, consume and report steps in three
 * listener objects. Those listeners share mHelper, mlstPurchases and the non-consumable SKU list.
 * Other parts cover runtime permission prompts, a Play Games client, an overlaid WebView whose
 * page posts messages into a one-slot queue, score submission with one re-validation retry, device
 * and app checks, image sharing and a small "LOGIN" preferences store. onCreate must run first,
 * because it creates the WebView and the Games client that later calls dereference.
 */
package com.fenrotor.demonghunter2;

import static com.unity3d.player.UnityPlayer.UnitySendMessage;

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
import android.graphics.Color;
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

/**
 * Unity player activity that is also the Play Games client's connection listener; onConnected,
 * onConnectionSuspended and onConnectionFailed further down are those callbacks.
 */
@TargetApi(Build.VERSION_CODES.P)
public class MainActivity extends UnityPlayerActivity
        implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {
    private final static byte[] SALT = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    public static String apiKey;
    public static String sendID;
    public static String registrationId;
    public static String gameObjectName;

    /**
     * Created hidden by InitWebView during onCreate; updateWebView, pollWebViewMessage and
     * makeTransparentWebViewBackground dereference it without a null check, so they rely on
     * onCreate having run.
     */
    private WebView mWebView;
    /**
     * Set to true once the first URL load has been posted; after that, updateWebView loads a URL
     * only when forceReload is true.
     */
    private boolean mInitialLoad;
    /**
     * Last margins applied to the WebView, all zero at first; updateWebView compares new values
     * against these four so that unchanged margins cause no layout pass.
     */
    private int mLeftMargin;
    private int mTopMargin;
    private int mRightMargin;
    private int mBottomMargin;
    /**
     * Horizontal bar five pixels high across the top of the WebView layer, visible only while a
     * page reports progress below 100.
     */
    private ProgressBar mProgress;
    /**
     * Bridge object registered with the page as "UnityInterface"; pollWebViewMessage reads from
     * its queue.
     */
    private JSInterface mJSInterface;

    private LicenseChecker mChecker;
    private LicenseCheckerCallback mLicenseCheckerCallback;

    // for permission
    private final int MY_PERMISSION_REQUEST_ALL = 100;
    /**
     * Request codes that route onRequestPermissionsResult. MY_PERMISSION_REQUEST_ALL drives the
     * stepped checkPermission sequence, and each of these three answers one single-permission
     * check method with its own Unity callback name.
     */
    private final int MY_PERMISSION_REQUEST_MOVIE = 101;
    private final int MY_PERMISSION_REQUEST_ACCOUNT = 102;
    private final int MY_PERMISSION_REQUEST_CLOUD = 103;

    // Definitions
    public static final String SetFX = "SetFX"; // if the SoundKey is on or Off

    /**
     * checkRootingFiles treats the device as rooted when any one of these paths exists as a
     * regular file.
     */
    public static final String ROOTING_PATH_1 = "/system/bin/su";
    public static final String ROOTING_PATH_2 = "/system/xbin/su";
    public static final String ROOTING_PATH_3 = "/system/app/SuperUser.apk";
    public static final String ROOTING_PATH_4 = "/data/data/com.noshufou.android.su";

    public static final String ROOT_PATH = "";
    /**
     * Each entry is ROOT_PATH followed by the listed path. ROOT_PATH is the system root, so the
     * first entry is "/system/bin/su".
     */
    public static String[] RootFilesPath = new String[]{ROOT_PATH + ROOTING_PATH_1, ROOT_PATH+ROOTING_PATH_2, ROOT_PATH+ROOTING_PATH_3, ROOT_PATH+ROOTING_PATH_4};

    // for in-app
    static final String TAG = "demonghunter";
    /**
     * Null until InitBilling runs and set back to null in onDestroy after dispose; every billing
     * listener returns early on null so late callbacks after teardown do nothing.
     */
    IabHelper mHelper;
    /**
     * Owned purchases from the latest inventory query; consumed items are removed from it, and
     * doCheckPurchase walks it to find one pending item to process.
     */
    List<Purchase> mlstPurchases = null; // bills list
    /**
     * SKU details string from the most recent inventory batch, passed unchanged to
     * BillingManager.InitializeCallback.
     */
    String m_strAllSkuDetails = "";
    /**
     * SKUs that are reported to Unity but never consumed; rebuilt from scratch on each InitBilling
     * call.
     */
    ArrayList<String> m_lstNoneConsumeSkus = new ArrayList<String>();
    /**
     * State of the stepped checkPermission flow: the first flag guards the one-time count, the
     * next three mark which permission group has already had its turn, and the two counters give
     * the "n/total" prefix shown in each prompt.
     */
    boolean bInitCheckPermission = false;
    boolean bExternalStorage = false;
    boolean bGetAccounts = false;
    boolean bReadPhoneState = false;
    int iCheckPermissionCount = 0;
    int iCheckPermissionTotalCount = 0;
    /**
     * Developer payload of the purchase started last by doPurchase; verifyDeveloperPayload accepts
     * a purchase only when its payload equals this value.
     */
    private String TID;
    /**
     * SKUs still waiting to be queried; queryInventoryAsync removes them from the front in
     * batches, so the list shrinks to empty as the batches run.
     */
    ArrayList<String> m_lstTotalSkus = new ArrayList<String>(); // bills total ArrayList
    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        // Handles one inventory batch: stores what it returned, reports it to Unity, then calls
        // queryInventoryAsync for the next batch, which chains the batches until m_lstTotalSkus is
        // empty. A failed batch returns here and ends the chain, leaving the remaining SKUs
        // unqueried.
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            // We have the data we requested, it's safe to run code that needs it
            // check for errors
            if (mHelper == null) {
                return;
            }
            if (result.isFailure()) {
                return;
            }
            // check for purchases we own. This list should contain the products which were purchased.
            mlstPurchases = inventory.getAllPurchases();
            // Each batch overwrites mlstPurchases and m_strAllSkuDetails, so Unity receives one
            // InitializeCallback per batch, each carrying only the details that batch's inventory
            // returned.
            m_strAllSkuDetails = inventory.getAllSkuDetails();
            UnitySendMessage("BillingManager", "InitializeCallback", m_strAllSkuDetails);
            queryInventoryAsync();
        }
    };
    // Callback when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        // Outcome of a purchase started by doPurchase. A response of 7 re-reads owned items
        // through doCheckPurchase, other failures and payload mismatches report "failed",
        // non-consumable SKUs are reported at once, and consumables are consumed first.
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            // if we were disposed of in the meantime, quit.
            if (mHelper == null) {
                return;
            }
            // This branch runs before the isFailure test, so response 7 is never reported as
            // "failed"; doCheckPurchase with an empty exclusion list then reports or consumes the
            // first owned item it finds.
            if(result.getResponse()==7) {
                // non consume product check
                doCheckPurchase("");
            }else if (result.isFailure()) {
                UnitySendMessage("BillingManager", "PurchaseCallback_Google", "failed");
                setWaitScreen(false);
                return;
            }else{
                // The payload must match the TID stored by doPurchase; a purchase from an earlier
                // or different request is rejected with "failed".
                if (!verifyDeveloperPayload(purchase)) {
                    UnitySendMessage("BillingManager", "PurchaseCallback_Google", "failed");
                    setWaitScreen(false);
                    return;
                }
                //check Consume or not Consume
                boolean bNoneConsume = false;
                // Exact, case-sensitive SKU match against the list from InitBilling; an empty
                // entry there never matches a real SKU.
                for(String strSkus : m_lstNoneConsumeSkus){
                    if(purchase.getSku().equals(strSkus)){
                        bNoneConsume = true;
                        break;
                    }
                }
                if(bNoneConsume){
                    // The reported string is the purchase's toString, then "|", then its
                    // signature, the same format used after a successful consume. The wait screen
                    // is not cleared on this path.
                    UnitySendMessage("BillingManager", "PurchaseCallback_Google", purchase.toString() + "|" + purchase.getSignature());
                    return;
                }
                // The result reaches Unity only from mConsumeFinishedListener, once the consume
                // call completes.
                mHelper.consumeAsync(purchase, mConsumeFinishedListener);
            }
        }
    };
    // Called when consumption is complete
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        // Runs after consumeAsync from either the purchase flow or doCheckPurchase. It drops the
        // purchase from the cached list whether consumption worked or not, and reports success
        // with the purchase string and signature, or "failed" otherwise.
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            // if we were disposed of in the meantime, quit.
            if (mHelper == null) {
                return;
            }
            if(mlstPurchases!=null && mlstPurchases.size()>0){
                // Removal goes through List.remove(Object), so it takes out an entry only if that
                // entry equals the consumed purchase object.
                mlstPurchases.remove(purchase);
            }
            if (result.isSuccess()) {
                saveData();
                UnitySendMessage("BillingManager", "PurchaseCallback_Google", purchase.toString() + "|" + purchase.getSignature());
            }
            else {
                UnitySendMessage("BillingManager", "PurchaseCallback_Google", "failed");
            }
            updateUi();
            setWaitScreen(false);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: the WebView layer is added on top of Unity's content first, then the logo
        // sound starts loading, and the Games client is built so later login calls find it
        // non-null. The client is not connected here; SetGoogleApiClientLogin does that.
        super.onCreate(savedInstanceState);
        InitWebView();
        LogoSound();
        InitGoogleApiClient();
        EnableImmersiveMode();
    }

    public void EnableImmersiveMode() {
        // Posted to the UI thread because window decor changes must happen there, and this may be
        // called from Unity's thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Main.ImmersiveMode(UnityPlayer.currentActivity.getWindow().getDecorView());
            }
        });
    }

    /**
     * Asks for storage, accounts and phone-state permissions one group at a time. The first call
     * counts how many groups are missing, and each later call moves to the next group that has not
     * had its turn. A granted group recurses straight to the next one, and a missing group shows
     * "n/total" and requests it. The request's answer calls this method again through
     * onRequestPermissionsResult. Example: storage and phone state missing and accounts granted
     * gives a total of 2, prompt "1/2" for storage, then accounts is skipped and phone state shows
     * "2/2". Once all three flags are set, further calls do nothing.
     */
    private void checkPermission(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The missing count is taken only once, so the total in the prompts does not change as
            // permissions get granted along the way.
            if(!bInitCheckPermission){
                bInitCheckPermission = true;
                boolean bCheck_1 = false;
                boolean bCheck_2 = false;
                boolean bCheck_3 = false;

                if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    bCheck_1 = true;
                }
                if (checkSelfPermission(Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
                    bCheck_2 = true;
                }
                if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    bCheck_3 = true;
                }
                if(bCheck_1) iCheckPermissionTotalCount = iCheckPermissionTotalCount + 1;
                if(bCheck_2) iCheckPermissionTotalCount = iCheckPermissionTotalCount + 1;
                if(bCheck_3) iCheckPermissionTotalCount = iCheckPermissionTotalCount + 1;
            }
            // Each flag is set before its group is checked, so a denied group is not asked again
            // in this sequence; the chain simply moves on when the next result arrives.
            if(!bExternalStorage){
                bExternalStorage = true;
                if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                        || checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    iCheckPermissionCount = iCheckPermissionCount + 1;
                    // The prompt text is looked up by resource name at runtime, so a missing
                    // string resource would throw here rather than fail at build time.
                    String strPermissions = iCheckPermissionCount+"/"+iCheckPermissionTotalCount+"\n"+getResources().getString(getResources().getIdentifier("txt_check_permission_storage", "string", getPackageName()));
                    Toast.makeText(this, strPermissions, Toast.LENGTH_LONG).show();
                    // Uses MY_PERMISSION_REQUEST_ALL so the answer re-enters checkPermission and
                    // advances to the next group.
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSION_REQUEST_ALL);
                }else{
                    checkPermission();
                }
            }else if(!bGetAccounts){
                bGetAccounts = true;
                if (checkSelfPermission(Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
                    iCheckPermissionCount = iCheckPermissionCount + 1;
                    String strPermissions = iCheckPermissionCount+"/"+iCheckPermissionTotalCount+"\n"+getResources().getString(getResources().getIdentifier("txt_check_permission_account", "string", getPackageName()));
                    Toast.makeText(this, strPermissions, Toast.LENGTH_LONG).show();
                    requestPermissions(new String[]{Manifest.permission.GET_ACCOUNTS}, MY_PERMISSION_REQUEST_ALL);
                }else{
                    checkPermission();
                }
            }else if(!bReadPhoneState){
                bReadPhoneState = true;
                if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    iCheckPermissionCount = iCheckPermissionCount + 1;
                    String strPermissions = iCheckPermissionCount+"/"+iCheckPermissionTotalCount+"\n"+getResources().getString(getResources().getIdentifier("txt_check_permission_phone_state", "string", getPackageName()));
                    Toast.makeText(this, strPermissions, Toast.LENGTH_LONG).show();
                    requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, MY_PERMISSION_REQUEST_ALL);
                }else{
                    checkPermission();
                }
            }
        }
    }

    /**
     * Reports "YES" at once when the accounts permission is already held or the system is older
     * than Android 6 (no runtime prompts). Otherwise it shows a short toast and requests the
     * permission; the answer comes back through onRequestPermissionsResult as "YES" or "NO".
     */
    public void checkPermissionAccount() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
                String strPermissions = getResources().getString(getResources().getIdentifier("txt_check_permission_account", "string", getPackageName()));
                showMessage(strPermissions);
                requestPermissions(new String[]{Manifest.permission.GET_ACCOUNTS},
                        MY_PERMISSION_REQUEST_ACCOUNT);
            } else {
                UnitySendMessage("AndroidManager", "onCheckPermissionAccount", "YES");
            }
        } else {
            UnitySendMessage("AndroidManager", "onCheckPermissionAccount", "YES");
        }
    }

    /**
     * Same flow as checkPermissionAccount, but the positive reply carries the signed-in Games
     * account name instead of "YES". That call needs mGoogleApiClient to be connected.
     */
    public void checkPermissionCloud() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
                String strPermissions = getResources().getString(getResources().getIdentifier("txt_check_permission_cloud", "string", getPackageName()));
                showMessage(strPermissions);
                requestPermissions(new String[]{Manifest.permission.GET_ACCOUNTS},
                        MY_PERMISSION_REQUEST_CLOUD);
            } else {
                UnitySendMessage("AndroidManager", "onCheckPermissionCloud", Games.getCurrentAccountName(mGoogleApiClient));
            }
        } else {
            UnitySendMessage("AndroidManager", "onCheckPermissionCloud", Games.getCurrentAccountName(mGoogleApiClient));
        }
    }

    /**
     * Storage variant of the single checks. The immediate positive reply is "YES", but the reply
     * after a granted prompt is "YES_STORAGE", so Unity has to accept both.
     */
    public void checkPermissionMovie() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
            || checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                String strPermissions = getResources().getString(getResources().getIdentifier("txt_check_permission_storage_movie", "string", getPackageName()));
                showMessage(strPermissions);
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        MY_PERMISSION_REQUEST_MOVIE);
            } else {
                UnitySendMessage("AndroidManager", "onCheckPermissionMovie", "YES");
            }
        } else {
            UnitySendMessage("AndroidManager", "onCheckPermissionMovie", "YES");
        }
    }

    /**
     * Every branch counts an empty grantResults as not granted, and each request code reports to
     * its own Unity method.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSION_REQUEST_ALL: {
                // The next group is requested before this result is reported, so the stepped
                // sequence keeps going whatever Unity does with the reply. Unity gets one
                // onCheckPermissionAll message per prompted group, with "YES_STORAGE" for any
                // granted group, not only storage.
                checkPermission();
                // An empty grantResults array, which Android delivers when a request is
                // interrupted, counts as not granted.
                boolean bAll = grantResults.length > 0;
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        bAll = false;
                        break;
                    }
                }
                if (bAll) {
                    UnitySendMessage("AndroidManager", "onCheckPermissionAll", "YES_STORAGE");
                } else {
                    UnitySendMessage("AndroidManager", "onCheckPermissionAll", "NO");
                }
            }
            break;
            case MY_PERMISSION_REQUEST_ACCOUNT: {
                boolean bAll = grantResults.length > 0;
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        bAll = false;
                        break;
                    }
                }
                if (bAll) {
                    UnitySendMessage("AndroidManager", "onCheckPermissionAccount", "YES");
                } else {
                    UnitySendMessage("AndroidManager", "onCheckPermissionAccount", "NO");
                }
            }
            break;
            case MY_PERMISSION_REQUEST_CLOUD: {
                boolean bAll = grantResults.length > 0;
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        bAll = false;
                        break;
                    }
                }
                if (bAll) {
                    // On a grant the reply is the account name, fetched only now that the
                    // permission exists.
                    UnitySendMessage("AndroidManager", "onCheckPermissionCloud", Games.getCurrentAccountName(mGoogleApiClient));
                } else {
                    UnitySendMessage("AndroidManager", "onCheckPermissionCloud", "NO");
                }
            }
            break;
            case MY_PERMISSION_REQUEST_MOVIE: {
                boolean bAll = grantResults.length > 0;
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        bAll = false;
                        break;
                    }
                }
                if (bAll) {
                    UnitySendMessage("AndroidManager", "onCheckPermissionMovie", "YES_STORAGE");
                } else {
                    UnitySendMessage("AndroidManager", "onCheckPermissionMovie", "NO");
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
     * Stores the sound setting as a string under the "SetFX" key of the default preferences;
     * IsSoundOn and LogoSound read it back.
     */
    public void requestSetFX(String strValue) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = preferences.edit();
        if (preferences.getString(SetFX, null) != null) {
            editor.remove(SetFX);
        }
        editor.putString(SetFX, strValue);
        editor.commit();
    }


    boolean IsSoundOn() {
        // A missing setting counts as on. Any stored value that contains the lowercase text "true"
        // also counts as on, so "false" turns sound off and "TRUE" does too.
        return PreferenceManager.getDefaultSharedPreferences(this).getString(SetFX, "true").contains("true");
    }


    // The logo sound's pool, released when the activity is destroyed.
    SoundPool soundpool;

    /**
     * Plays the bundled bell sound once at startup when sound is on. Loading is asynchronous, and
     * playback starts from the load-complete listener rather than right after load returns. A
     * failed open only prints the stack trace, and the pool stays created with nothing to play.
     */
    void LogoSound() {
        if (IsSoundOn()) {
            // The pool is kept in a field so onDestroy can release it; it stays null when sound is
            // off, and onDestroy checks for that.
            soundpool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
            try {
                soundpool.load(getAssets().openFd("fenrotor_bell.wav"), 1);
            } catch (IOException e) {
                e.printStackTrace();
            }
            soundpool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int soundId, int status) {
                    // Plays the loaded sample once (loop count 0) at normal rate; soundId is the
                    // id the load produced, so no stored id is needed.
                    soundPool.play(soundId, 100, 100, 1, 0, 1f);
                }
            });
        }
    }

    public void requestDefaultLanguage() {
        // Sends only the language part of the current locale, for example "en" for an English-US
        // device.
        UnitySendMessage("AndroidManager", "onDefaultLanguage", getResources().getConfiguration().locale.getLanguage());
    }


    /**
     * Reports the first connected network type in a fixed order: mobile, then Wi-Fi, then WiMAX,
     * else "TYPE_NONE". strOption is appended to the Unity method name, so strOption "2" calls
     * "onCheckNetworkState2", which lets separate callers get separate replies.
     */
    public void requestCheckNetworkState(String strOption) {
        String strResult = "TYPE_NONE";
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo lte_4g = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);
        if (mobile != null && mobile.isConnected()) {
            strResult = "TYPE_MOBILE";
        } else if (wifi != null && wifi.isConnected()) {
            strResult = "TYPE_WIFI";
        } else if (lte_4g != null && lte_4g.isConnected()) {
            strResult = "TYPE_WIMAX";
        }
        UnitySendMessage("AndroidManager", "onCheckNetworkState" + strOption, strResult);
    }

    /**
     * Same three network types as requestCheckNetworkState, but the answer is returned directly as
     * true when any one of them is connected, with no Unity message.
     */
    public boolean requestDirectCheckNetworkState() {
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo lte_4g = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);
        if ((mobile != null && mobile.isConnected())
                || (wifi != null && wifi.isConnected())
                || (lte_4g != null && lte_4g.isConnected())) {
            return true;
        }
        return false;
    }

    /**
     * Returns true only for a connected Wi-Fi network; a device with no Wi-Fi info at all returns
     * false.
     */
    public boolean requestDirectCheckNetworkWifiState() {
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifi != null) {
            return wifi.isConnected();
        }
        return false;
    }

    /**
     * Sets up billing from '|'-separated SKU strings and starts the first inventory batch once
     * setup succeeds. The non-consumable list is cleared and rebuilt, but total SKUs are appended,
     * so a second call also queues the first call's remaining SKUs again.
     */
    public void InitBilling(String base64EncodedPublicKey, String strSkus, String	strNoneConsumeSkus) {
        m_lstNoneConsumeSkus.clear();
        // The pipe is escaped because split takes a regular expression. "a|b" gives two entries,
        // and an empty string gives one empty entry.
        String[] strNoneConsumeSkusArray = strNoneConsumeSkus.split("\\|");
        for(int iSkus=0;iSkus<strNoneConsumeSkusArray.length;iSkus++){
            m_lstNoneConsumeSkus.add(strNoneConsumeSkusArray[iSkus]);
        }
        mHelper = new IabHelper(this, base64EncodedPublicKey);
        String[] strSkusArray = strSkus.split("\\|");
        for(int iSkus=0;iSkus<strSkusArray.length;iSkus++){
            m_lstTotalSkus.add(strSkusArray[iSkus]);
        }
        mHelper.enableDebugLogging(true);
        // Setup is asynchronous; a failed setup returns silently and sends nothing to Unity, so
        // Unity never receives InitializeCallback.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {

                if (!result.isSuccess()) {
                    return;
                }
                // Have we been disposed of in the meantime? If so, quit.
                if (mHelper == null) {
                    return;
                }
                // IAB is fully set up. Now, let's get an inventory of stuff we own.
                queryInventoryAsync();
            }
        });
    }

    /**
     * Takes up to ten SKUs from the front of m_lstTotalSkus, removes them, and queries them with
     * details; mGotInventoryListener calls back here for the next batch. Example: 23 SKUs are
     * queried as 10, 10 and 3, and a fourth call with an empty list does nothing.
     */
    void queryInventoryAsync() {
        if (m_lstTotalSkus.size() > 0) {
            ArrayList<String> moreSkus = new ArrayList<String>();
            int iOffset = 0;
            // The decrement and increment cancel out, so each pass takes and removes index 0, and
            // the loop stops at ten items or an empty list.
            while (m_lstTotalSkus.size() > 0 && moreSkus.size() < 10) {
                moreSkus.add(m_lstTotalSkus.get(iOffset));
                m_lstTotalSkus.remove(iOffset);
                iOffset--;
                iOffset++;
            }
            mHelper.queryInventoryAsync(true, moreSkus, mGotInventoryListener);
        }
    }

    void setWaitScreen(boolean set) {
    }

    void updateUi() {
    }

    /**
     * Matches the purchase's developer payload against the TID from the last doPurchase call.
     * Before any doPurchase, TID is null and the comparison is false.
     */
    boolean verifyDeveloperPayload(Purchase p) {
        String payload = p.getDeveloperPayload();
        if (payload.equals(TID)) {
            return true;
        }
        return false;
    }

    void saveData() {
    }

    /**
     * Routes results by request code. Sign-in resolution clears the resolving flags and reconnects
     * on success. The achievements and leaderboards screens sign out only on reconnect-required.
     * Every other code goes to the billing helper first and reaches the base class only when the
     * helper does not claim it, or skips both when mHelper is null.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_GOOGLE_SIGN_IN_REQUIRED) {
            mSignInClickedForPlayGames = false;
            mResolvingConnectionFailure = false;
            if(resultCode == RESULT_OK) {
                // Reconnecting after the user resolved the problem leads to onConnected or
                // onConnectionFailed again; mResolvingConnectionFailure is false by then, so a new
                // failure can start another resolution.
                mGoogleApiClient.connect();
            }
        } else if(requestCode == REQUEST_CODE_GOOGLE_SIGN_ACHIEVEMENT ||
                requestCode == REQUEST_CODE_GOOGLE_SIGN_LEADERBOARD) {
            if (resultCode == RESULT_OK) {
            }
            else if (resultCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED) {
                SetGoogleApiClientLogout();
                UnitySendMessage("AndroidManager", "onGoogleLogout", "");
            }
        } else {
            // Pass on the activity result to the helper for handling
            if (mHelper != null && !mHelper.handleActivityResult(requestCode, resultCode, data)) {
                // not handled, so handle it ourselves (here's where you'd
                // perform any handling of activity results not related to in-app billing...
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Posts the toast to the UI thread, so this can be called from any thread.
     */
    public void showMessage(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    //--------- event -----------//
    void complain(String message) {
        alert(message);
    }

    /**
     * Builds and shows a modal dialog with one OK button that only closes it; it touches views
     * directly, so it must run on the UI thread.
     */
    void alert(String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        bld.create().show();
    }

    public void doPurchase(int ItemID, String ProductID , String TID) {

        // The TID is stored before the flow starts so mPurchaseFinishedListener can check the
        // returned payload against it.
        this.TID = TID;
        // ItemID is used as the flow's request code, and the result returns through
        // onActivityResult to mHelper.handleActivityResult.
        mHelper.launchPurchaseFlow(this, ProductID, ItemID, mPurchaseFinishedListener, TID);
    }

    /**
     * Handles at most one pending owned item per call. strNoneConsumeSkus lists non-consumable
     * SKUs that Unity already knows about. For the first non-null purchase it meets, a consumable
     * is consumed and a non-consumable not in that list is reported, and either ends the scan;
     * listed ones are skipped. "empty" is sent when nothing was handled. Example: owned [A
     * non-consumable, B consumable] with argument "A" skips A and consumes B.
     */
    public void doCheckPurchase(String strNoneConsumeSkus){

        try {
            // This query runs synchronously on the calling thread. On an exception or a null
            // inventory, the previously cached purchases are used instead.
            Inventory _inventory = mHelper.queryInventory(false, null);
            if(_inventory!=null)
                mlstPurchases = _inventory.getAllPurchases();
        } catch (IabException e) {
            e.printStackTrace();
        }
        final ArrayList<String> lstNoneConsumeSkus = new ArrayList<String>();
        // The length test avoids turning an empty argument into one empty entry, which keeps the
        // exclusion list truly empty.
        if(strNoneConsumeSkus.length()!=0){
            String[] strNoneConsumeSkusArray = strNoneConsumeSkus.split("\\|");
            for(int iSkus=0;iSkus<strNoneConsumeSkusArray.length;iSkus++){
                lstNoneConsumeSkus.add(strNoneConsumeSkusArray[iSkus]);
            }
        }
        // The scan runs on the main thread after the query, with no delay beyond the queue, so the
        // purchase callbacks start from the main looper.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                boolean bTryProcess = false;
                // check for purchases we own. This list should contain the products which were purchased.
                if(mlstPurchases!=null && mlstPurchases.size()>0) {
                    boolean bNoneConsume = false;
                    for (Purchase purchase : mlstPurchases) {
                        if (purchase != null) {
                            bNoneConsume = false;
                            // Non-consumable status comes from the InitBilling list, while the
                            // argument list only decides which of those are already known.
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
                                if (!bExist) {
                                    bTryProcess = true;
                                    // The report uses the same purchase-and-signature format as a
                                    // new purchase. The wait screen is not touched here.
                                    UnitySendMessage("BillingManager", "PurchaseCallback_Google", purchase.toString() + "|" + purchase.getSignature());
                                    break;
                                }
                            } else {
                                bTryProcess = true;
                                mHelper.consumeAsync(purchase, mConsumeFinishedListener);
                                break;
                            }
                        }
                    }
                }
                // Set only when a consume was started or a purchase was reported; no owned items,
                // or only already-known non-consumables, give "empty".
                if(!bTryProcess){
                    UnitySendMessage("BillingManager", "PurchaseCallback_Google", "empty");
                }
            }
        }, 0);
    }
    //--------- event -----------//

    public void requestCheckVersion() {
        // Sends package name, version name, version code, locale country, installed APK size in
        // bytes and the device's ANDROID_ID, joined by '|'. For example a 4 MB APK contributes
        // "4194304" as its fifth field. If the package lookup fails, nothing is sent.
        PackageInfo i = null;
        try {
            i = getPackageManager().getPackageInfo(getPackageName(), 0);
            File f = new File(i.applicationInfo.publicSourceDir);
            String strSS = Settings.Secure.getString(getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            UnitySendMessage("AndroidManager", "onCheckVersion", i.packageName + "|" + i.versionName + "|" + i.versionCode + "|" + getResources().getConfiguration().locale.getCountry() + "|" + f.length() + "|" + strSS);
        } catch (PackageManager.NameNotFoundException e) {
            return;
        }
    }

    /**
     * Sends one Base64 SHA digest per signing certificate, so a package with two signatures
     * produces two onCheckSign messages. Lookup or digest failures send nothing.
     */
    public void requestCheckSign() {
        try {
            PackageInfo i = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : i.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                // Base64.DEFAULT wraps output and ends it with a newline, so the receiver may need
                // to trim the value before comparing.
                UnitySendMessage("AndroidManager", "onCheckSign", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        }
        catch(PackageManager.NameNotFoundException e){
        }
        catch(NoSuchAlgorithmException e){
        }

    }


    public  void	requestCheckLVL(String base64EncodedPublicKey)
    {
    }

    /**
     * Shares a PNG through the system chooser with the given subject, title and text. Only the
     * file name after the last '/' of strFile is used; the file is looked for in several app and
     * storage folders.
     */
    public void requestShare(String strSubject, String strTitle, String strText, String strFile, String strBarname) {
        String strFileName = strFile.substring(strFile.lastIndexOf('/')+1,strFile.length() );

        // A missing file has length 0, so each step moves on when the file is absent or empty. The
        // order is internal files, internal cache, external storage root, app external files, then
        // app external cache, and the last candidate is used even if it is missing.
        File f = new File(getApplicationContext().getFilesDir(), strFileName);
        if (f.length() == 0) {
            f = new File(getApplicationContext().getCacheDir(), strFileName);
            if (f.length() == 0) {
                f = new File(Environment.getExternalStorageDirectory(), strFileName);
                if (f.length() == 0) {
                    f = new File(getApplicationContext().getExternalFilesDir(null), strFileName);
                    if (f.length() == 0) {
                        f = new File(getApplicationContext().getExternalCacheDir(), strFileName);
                    }
                }
            }
        }

        // The FileProvider authority is the package name, so the manifest provider must use that
        // authority and cover whichever folder the file was found in.
        Uri uri = FileProvider.getUriForFile(MainActivity.this, MainActivity.this.getPackageName(), f);

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/png");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, strSubject);
        shareIntent.putExtra(Intent.EXTRA_TITLE, strTitle);
        shareIntent.putExtra(Intent.EXTRA_TEXT, strText);
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // The read-URI grant lets the receiving app open the content URI; the new-task flag is
        // there because the chooser is started with these flags.
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        startActivity(Intent.createChooser(shareIntent, strBarname));
    }

    /**
     * Sends the same PNG share as requestShare straight to the first app whose package name
     * contains strPackage, skipping the chooser. Unity receives strPackage plus "Success" or
     * "Fail", for example "abcSuccess" for strPackage "abc".
     */
    public void requestScreenShot(String strSubject, String strTitle, String strText, String strFile, String strPackage)
    {
        String strFileName = strFile.substring(strFile.lastIndexOf('/')+1,strFile.length() );

        boolean blsSend = false;
        File f = new File(getApplicationContext().getFilesDir(), strFileName);
        if (f.length() == 0) {
            f = new File(getApplicationContext().getCacheDir(), strFileName);
            if (f.length() == 0) {
                f = new File(Environment.getExternalStorageDirectory(), strFileName);
                if (f.length() == 0) {
                    f = new File(getApplicationContext().getExternalFilesDir(null), strFileName);
                    if (f.length() == 0) {
                        f = new File(getApplicationContext().getExternalCacheDir(), strFileName);
                    }
                }
            }
        }

        Uri uri = FileProvider.getUriForFile(MainActivity.this, MainActivity.this.getPackageName(), f);

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/png");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, strSubject);
        shareIntent.putExtra(Intent.EXTRA_TITLE, strTitle);
        shareIntent.putExtra(Intent.EXTRA_TEXT, strText);
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);

        shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // Lists every activity that can take this send intent; the intent must be complete before
        // this query so the match reflects the stream and type.
        List<ResolveInfo> resInfos = getApplicationContext().getPackageManager().queryIntentActivities(shareIntent, 0);
        for (ResolveInfo info : resInfos) {
            // A substring test, so "abc" also matches a package named "abc.lite"; the first match
            // in the returned order wins.
            if (info.activityInfo.applicationInfo.packageName.contains(strPackage)) {
                ActivityInfo activity = info.activityInfo;
                ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);
                shareIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                shareIntent.setComponent(name);
                startActivity(shareIntent);
                blsSend = true;
                break;
            }
        }
        // "Fail" also covers no matching app. This method never lets Unity know about the file
        // lookup, which proceeds as in requestShare.
        if( blsSend )
            UnitySendMessage("AndroidManager", "onRequestScreenShot", strPackage + "Success");
        else
            UnitySendMessage("AndroidManager", "onRequestScreenShot", strPackage + "Fail");
    }

    /**
     * Reports whether strPackage has a launch intent ("valid" or "none") and starts it only when
     * strRun is exactly "Run". The intent's flags are cleared before starting.
     */
    public void requestLaunchForPackage(String strPackage, String strRun) {
        Intent intent = getPackageManager().getLaunchIntentForPackage(strPackage);
        if (intent == null) {
            UnitySendMessage("AndroidManager", "onLaunchForPackage", strPackage + "|" + strRun + "|" + "none");
        } else {
            UnitySendMessage("AndroidManager", "onLaunchForPackage", strPackage + "|" + strRun + "|" + "valid");
            if (strRun.equals("Run")) {
                intent.setFlags(0);
                startActivity(intent);
            }
        }
    }

    /**
     * Same reply as requestLaunchForPackage under the same Unity method name, but the launch
     * intent keeps the flags the package manager gave it.
     */
    public void requestLaunchForPackageAdd(String strPackage, String strRun) {
        Intent intent = getPackageManager().getLaunchIntentForPackage(strPackage);
        if(intent == null) {
            UnitySendMessage("AndroidManager", "onLaunchForPackage", strPackage+"|"+strRun+"|"+"none");
        }
        else
        {
            UnitySendMessage("AndroidManager", "onLaunchForPackage", strPackage+"|"+strRun+"|"+"valid");
            if( strRun.equals("Run") ) {
                startActivity(intent);
            }
        }
    }

    public void requestCheckRuntimeMode() {
        // Sends the SDK level and the VM version property joined by '|', for example "28|"
        // followed by the VM version string.
        int strSDKVersion = Build.VERSION.SDK_INT;
        String strVersion = System.getProperty("java.vm.version");
        UnitySendMessage("AndroidManager", "onCheckRuntimeMode", strSDKVersion+"|"+strVersion);
    }

    /**
     * Releases billing, the arcade helper and the sound pool. mHelper is set to null so listener
     * callbacks that arrive afterwards return early.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mHelper != null)
        {
            mHelper.dispose();
            mHelper = null;
        }

        if( mPlanetArcadeSDKHelper != null )
        {
            mPlanetArcadeSDKHelper.destroy();
        }

        if( soundpool != null )
        {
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
     * Vibrates for lTime milliseconds only in vibrate or normal ringer mode; silent mode, or any
     * other value, does nothing.
     */
    public void	requestVibrate(long lTime)
    {
        AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        boolean blsOn = false;
        switch( audio.getRingerMode() )
        {
            case AudioManager.RINGER_MODE_SILENT:
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                blsOn = true;
                break;
            case AudioManager.RINGER_MODE_NORMAL:
                blsOn = true;
                break;
        }

        if( blsOn )
        {
            Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            v.vibrate(lTime);
        }
    }

    /**
     * Receives strings pushed by page script. The queue is a SynchronousQueue with no storage, so
     * pushMessage blocks the WebView's bridge thread until pollWebViewMessage takes the message.
     */
    private class JSInterface {
        public SynchronousQueue<String> mMessageQueue = new SynchronousQueue<String>();
        @JavascriptInterface
        public void pushMessage(String message) {
            try {
                // An interrupt while waiting drops the message without telling the page.
                mMessageQueue.put(message);
            } catch (InterruptedException e) {
                // Ignore
            }
        }
    }

    /**
     * Adds a full-screen layer over the Unity view holding the WebView and a thin progress bar.
     * The WebView has JavaScript enabled, the "UnityInterface" bridge and a plain WebViewClient so
     * links load inside it. It starts hidden; updateWebView shows it.
     */
    private void InitWebView() {
        mWebView = new WebView(this);
        FrameLayout vLayout = new FrameLayout(this);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // addContentView adds the layer above the existing content instead of replacing it, so
        // Unity keeps drawing underneath.
        addContentView(vLayout, params);
        vLayout.addView(mWebView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                Gravity.NO_GRAVITY));
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setSupportZoom(false);
        webSettings.setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
        });
        mProgress = new ProgressBar(this, null,android.R.attr.progressBarStyleHorizontal);
        // Added after the WebView, so the bar draws on top of the page at the top edge.
        vLayout.addView(mProgress, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                5));
        mProgress.setMax(100);
        mProgress.setVisibility(View.GONE);
        // Shows and updates the bar while progress is below 100 and hides it at 100, so a finished
        // load leaves no bar.
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                if (progress < 100) {
                    mProgress.setVisibility(View.VISIBLE);
                    mProgress.setProgress(progress);
                }
                else {
                    mProgress.setVisibility(View.GONE);
                }
            }
        });
        mJSInterface = new JSInterface();
        // Page script reaches the bridge as window.UnityInterface.pushMessage(...); only methods
        // marked @JavascriptInterface are exposed.
        mWebView.addJavascriptInterface(mJSInterface, "UnityInterface");
        mWebView.setVisibility(View.GONE);
    }

    /**
     * Applies up to three changes, each only when needed: a URL load, new margins and a visibility
     * switch. The view work is posted to the UI thread, so the changes take effect after this
     * returns.
     */
    public void updateWebView(final String lastRequestedUrl, boolean forceReload, final boolean visibility, int leftMargin, int topMargin, int rightMargin, int bottomMargin)
    {
        // Handle loading a new url maybe?
        if (lastRequestedUrl != null && (forceReload || !mInitialLoad)) {
            // The URL is captured as final for the posted task; mInitialLoad is set right away,
            // before the load actually runs.
            runOnUiThread(new Runnable() {
                public void run() {
                    mWebView.loadUrl(lastRequestedUrl);
                }
            });
            mInitialLoad = true;
        }
        // Handle margins maybe?
        if (leftMargin != mLeftMargin || topMargin != mTopMargin || rightMargin != mRightMargin || bottomMargin != mBottomMargin) {
            // The cached margins are updated on the calling thread, and the posted task reads them
            // later, so two quick calls apply the latest values.
            mLeftMargin = leftMargin;
            mTopMargin = topMargin;
            mRightMargin = rightMargin;
            mBottomMargin = bottomMargin;
            runOnUiThread(new Runnable() {
                public void run() {
                    FrameLayout.LayoutParams params =
                            new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    Gravity.NO_GRAVITY);
                    params.setMargins(mLeftMargin, mTopMargin, mRightMargin, mBottomMargin);
                    mWebView.setLayoutParams(params);
                }
            });
        }
        // Handle interactions maybe?
        boolean currentlyVisible = (mWebView.getVisibility() == View.VISIBLE);
        // Showing the view also requests focus so it receives key and touch input; hiding uses
        // GONE, which removes it from layout.
        if (visibility != currentlyVisible) {
            runOnUiThread(new Runnable() {
                public void run() {
                    if (visibility) {
                        mWebView.setVisibility(View.VISIBLE);
                        mWebView.requestFocus();
                    }
                    else {
                        mWebView.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    /**
     * Returns the message a page is currently blocked pushing, or null when none is waiting; it
     * never blocks the caller.
     */
    public String pollWebViewMessage() {
        return mJSInterface.mMessageQueue.poll();
    }

    /**
     * Lets the game show through areas the page leaves unpainted.
     */
    public void makeTransparentWebViewBackground() {
        mWebView.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Looks for marker apps and root. It matches running process names against CDefine.app_list by
     * substring, checks for two fixed installed package names, and falls back to the root-file
     * test. When any check hits, Unity gets process name, app label and language joined by '|'.
     * Any exception cancels the whole check silently, and a clean device sends nothing.
     */
    public void requestCheckApp() {
        try {
            ActivityManager am = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> lstAppInfo = am.getRunningAppProcesses();
            boolean bCheck = false;
            String strProcessName = "";
            String strAppName = "";
            // Stops at the first running process that contains any listed name, and looks up that
            // process's app label from the installed applications list.
            for (ActivityManager.RunningAppProcessInfo rapi : lstAppInfo) {
                for(String strApp : CDefine.app_list){
                    if(rapi.processName.contains(strApp)){
                        strProcessName = rapi.processName;
                        List<ApplicationInfo> installedApplications = getPackageManager().getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES | PackageManager.GET_DISABLED_COMPONENTS);
                        for(ApplicationInfo app : installedApplications){
                            if(rapi.processName.equals(app.processName)){
                                strAppName = app.loadLabel(getPackageManager()).toString();
                                break;
                            }
                        }
                        bCheck = true;
                        break;
                    }
                }
                if( bCheck )
                    break;
            }
            // The two package checks run even after a process hit, and each success overwrites
            // strProcessName, so the last one found is the one reported.
            try {
                PackageInfo pkgInfo = getPackageManager().getPackageInfo("com.forpda.lp", PackageManager.GET_ACTIVITIES);
                strProcessName = "com.forpda.lp";
                bCheck = true;
            } catch (PackageManager.NameNotFoundException e) {
            }
            try {
                PackageInfo pkgInfo = getPackageManager().getPackageInfo("com.android.vending.billing.InAppBillingService.LUCK", PackageManager.GET_ACTIVITIES);
                strProcessName = "com.android.vending.billing.InAppBillingService.LUCK";
                bCheck = true;
            } catch (PackageManager.NameNotFoundException e) {
            }
            // The root test runs only when nothing else matched; a root hit leaves both name
            // fields empty, so the message is "||" plus the language.
            if(!bCheck) {
                bCheck = checkRootingDevice();
            }
            if ( bCheck ) {
                UnitySendMessage("AndroidManager", "onCheckApp", strProcessName + "|" + strAppName+ "|" + getResources().getConfiguration().locale.getLanguage());
            }
        }catch(Exception e){
        }
    }

    /**
     * Reduces to checkRootingFiles over RootFilesPath; the flag starts false, so the inner test
     * always runs.
     */
    private static boolean checkRootingDevice() {

        boolean isRootingFlag = false;
        if (!isRootingFlag) {
            isRootingFlag = checkRootingFiles(RootFilesPath);
        }
        return isRootingFlag;
    }

    /**
     * Returns true as soon as one path exists as a regular file. A null array, or paths that are
     * missing or are directories, give false.
     */
    private static boolean checkRootingFiles(String[] filePaths) {
        boolean result = false;
        File file = null;
        if (filePaths != null) {
            for ( String path : filePaths)
            {
                file = new File(path);
                if (file != null && file.exists() && file.isFile())
                {
                    result = true;
                    break;
                }else {
                    result = false;
                }
            }
        }
        return result;
    }
    /////////////----- googleplus ------///////////////
    GoogleApiClient mGoogleApiClient;
    /**
     * Request codes for the sign-in resolution and the two Games screens, kept apart from billing
     * codes so onActivityResult can route them.
     */
    private int REQUEST_CODE_GOOGLE_SIGN_IN_REQUIRED = 173177;
    private int REQUEST_CODE_GOOGLE_SIGN_ACHIEVEMENT = 173178;
    private int REQUEST_CODE_GOOGLE_SIGN_LEADERBOARD = 173179;
    /**
     * True while a sign-in resolution screen is open; onConnectionFailed reports a plain failure
     * instead of starting another resolution during that time.
     */
    boolean mResolvingConnectionFailure = false;
    boolean mAutoStartSignInFlow = true;
    boolean mSignInClickedForPlayGames = false;
    /**
     * Builds the client with this activity as both listeners and the Games API and scope; the
     * client is not connected here.
     */
    void InitGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
            .addConnectionCallbacks(this)
            .addOnConnectionFailedListener(this)
            .addApi(Games.API).addScope(Games.SCOPE_GAMES)
            .build();
    }
    boolean IsConnectedGoogleApiClient()
    {
        // Null-safe check that reports false when the client has not been built yet.
        return mGoogleApiClient!=null?mGoogleApiClient.isConnected():false;
    }
    void SetGoogleApiClientLogin()
    {
        // Clears the resolving flag so that a failure on this new attempt may start a resolution
        // again; a client that is already connected is left alone.
        mResolvingConnectionFailure = false;
        if (!mGoogleApiClient.isConnected()) {
            mGoogleApiClient.connect();
        }
    }
    void SetGoogleApiClientLogout()
    {
        // Sign-out errors are ignored so the disconnect still happens; a client that is not
        // connected is left as is.
        if (mGoogleApiClient.isConnected()) {
            try{Games.signOut(mGoogleApiClient);}catch(Exception e){};
            mGoogleApiClient.disconnect();
        }
    }
    void SetGoogleApiClientAchievements(String strAchievementsID)
    {
        if (mGoogleApiClient.isConnected()) {
            // Unlock and score submission are silently skipped while disconnected, and nothing is
            // queued for later.
            Games.Achievements.unlock(mGoogleApiClient, strAchievementsID);
        }
    }
    void SetGoogleApiClientLeaderboards(String strLeaderboardID, long lScore)
    {
        if (mGoogleApiClient.isConnected()) {
            Games.Leaderboards.submitScore(mGoogleApiClient, strLeaderboardID, lScore);
        }
    }
    void SetGoogleApiClientShowAchievements()
    {
        if (mGoogleApiClient.isConnected()) {
            // The screen's result comes back to onActivityResult under this code, where a
            // reconnect-required result signs out and tells Unity.
            startActivityForResult(Games.Achievements.getAchievementsIntent(mGoogleApiClient),
                    REQUEST_CODE_GOOGLE_SIGN_ACHIEVEMENT);
        }
    }
    void SetGoogleApiClientShowLeaderboards()
    {
        if (mGoogleApiClient.isConnected()) {
            startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(mGoogleApiClient),
                        REQUEST_CODE_GOOGLE_SIGN_LEADERBOARD);
        }
    }
    @Override
    public void onConnected(Bundle bundle) {
        // Connection success is reported by the same Unity method that reports failure, with
        // "success".
        UnitySendMessage("AndroidManager", "ResultSetGoogleApiClientLogin", "success");
    }
    @Override
    public void onConnectionSuspended(int i) {
        // Reconnects right away after any suspension, without telling Unity.
        mGoogleApiClient.connect();
    }
    /**
     * Failure during a resolution reports "failed". A resolvable failure opens the system
     * resolution screen and marks it open. If that screen cannot start, it reconnects with the
     * flag cleared, and an unresolvable failure reports "failed".
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        if (mResolvingConnectionFailure) {
            UnitySendMessage("AndroidManager", "ResultSetGoogleApiClientLogin", "failed");
        }else if (connectionResult.hasResolution()) {
            try {
                connectionResult.startResolutionForResult(
                        this,
                        REQUEST_CODE_GOOGLE_SIGN_IN_REQUIRED);
                // Set only after the screen actually started; onActivityResult clears it again
                // when the screen returns.
                mResolvingConnectionFailure = true;
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
                mGoogleApiClient.connect();
                mResolvingConnectionFailure = false;
            }
        } else {
            mResolvingConnectionFailure = false;
            UnitySendMessage("AndroidManager", "ResultSetGoogleApiClientLogin", "failed");
        }
    }
    /////////////----- googleplus ------///////////////
    //////planet arcade sdk/////
    private PlanetArcadeSDKHelper mPlanetArcadeSDKHelper;
    boolean m_bPlanetTest = false;
    // Set when a failed score has started a re-validation; a success clears it.
    boolean m_bPlanetRetried = false;
    /**
     * Creates a new helper, destroying the old one, and validates it on every call. The submit
     * methods call this again after a failure, once until a score goes through.
     */
    void PlanetArcade_Init(boolean bTest)
    {
        // Stored so the submit methods can re-initialize in the same test mode.
        m_bPlanetTest = bTest;
        if (mPlanetArcadeSDKHelper != null) {
            mPlanetArcadeSDKHelper.destroy();
        }
        mPlanetArcadeSDKHelper = new PlanetArcadeSDKHelper(this);
        PlanetArcadeSDKHelper.setDebugMode(bTest);
        // Validation is asynchronous. Success flushes the pending score, and failure does nothing,
        // so the pending score waits for a later init.
        mPlanetArcadeSDKHelper.validate(new OnValidateCallback() {
            @Override
            public void onSuccess() {

                // A pending score exists only when m_mainScore is above 0; a positive entry level
                // picks the level variant. Example: pending 500, 20 and level 3 resubmit with
                // level 3.
                if(m_mainScore > 0) {
                    if(m_entryLevel > 0) {
                        PlanetArcade_SubmitScoreWithEntryLevel(m_clientId, m_mainScore, m_subScore, m_entryLevel);
                    }
                    else {
                        PlanetArcade_SubmitScore(m_clientId, m_mainScore, m_subScore);
                    }
                    // Cleared right after the resubmit call returns; a failure callback that
                    // arrives later stores the score again.
                    m_clientId = "";
                    m_mainScore = 0;
                    m_subScore = 0;
                    m_entryLevel = 0;
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {

            }
        });
    }

    /**
     * Score waiting to be sent after validation, filled by the submit methods when validation is
     * missing or a submit failed. A main score of 0 means nothing is pending.
     */
    String m_clientId = "";
    int m_mainScore = 0;
    int m_subScore = 0;
    int m_entryLevel = 0;

    /**
     * Submits at once when the helper is validated; otherwise stores the score as pending and
     * re-initializes so validation success resubmits it. Example: 500 fails, m_bPlanetRetried goes
     * true, and re-init resends 500. If that fails too, 500 stays pending without another init,
     * and the next success clears the flag. The helper must already exist, so PlanetArcade_Init
     * has to have run once.
     */
    void PlanetArcade_SubmitScore(final String clientId, final int mainScore, final int subScore)
    {
        if(mPlanetArcadeSDKHelper.isValidated())
        {

            mPlanetArcadeSDKHelper.submitScore(clientId, mainScore, subScore, new OnScoreCallback() {
                @Override
                public void onSuccess() {
                    // A success re-arms the single retry for the next failure.
                    m_bPlanetRetried = false;
                }

                @Override
                public void onFailure(int errorCode, String errorMessage) {
                    // Keeps the failed score and re-validates once. Success resubmits it; a score
                    // that fails again waits for the next init.
                    m_clientId = clientId;
                    m_mainScore = mainScore;
                    m_subScore = subScore;
                    if (!m_bPlanetRetried) {
                        m_bPlanetRetried = true;
                        PlanetArcade_Init(m_bPlanetTest);
                    }
                }
            });
        }
        else
        {
            // This path re-initializes with no retry limit, and it leaves any earlier pending
            // entry level in place.
            m_clientId = clientId;
            m_mainScore = mainScore;
            m_subScore = subScore;
            PlanetArcade_Init(m_bPlanetTest);
        }
    }

    /**
     * Same flow as PlanetArcade_SubmitScore, but it also stores and resends the entry level, so
     * the resubmit after validation uses the level variant.
     */
    void PlanetArcade_SubmitScoreWithEntryLevel(final String clientId, final int mainScore, final int subScore, final int entryLevel)
    {
        if(mPlanetArcadeSDKHelper.isValidated())
        {
            mPlanetArcadeSDKHelper.submitScoreWithLevel(clientId, mainScore, subScore, entryLevel, new OnScoreCallback() {
                @Override
                public void onSuccess() {
                    m_bPlanetRetried = false;
                }

                @Override
                public void onFailure(int errorCode, String errorMessage) {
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
        else
        {
            m_clientId = clientId;
            m_mainScore = mainScore;
            m_subScore = subScore;
            m_entryLevel = entryLevel;
            PlanetArcade_Init(m_bPlanetTest);
        }
    }
    //////planet arcade sdk /////
    String LoginSocialGooglePlus()
    {
        // Returns the current Games player's id and account email as JSON. JSONObject.put with a
        // null value removes the key, so a missing player or email leaves that key out instead of
        // writing null.
        JSONObject json = new JSONObject();

        String uid = null;
        String email = null;

        // Needs a connected client; the account name call is wrapped because it can throw, while
        // this player lookup is not.
        Player player = Games.Players.getCurrentPlayer(mGoogleApiClient);
        if (player != null) {
            uid = player.getPlayerId();
        }
        try {
            email = Games.getCurrentAccountName(mGoogleApiClient);
        }
        catch(Exception e)
        {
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


    String JoinSocialGooglePlus()
    {
        // Like LoginSocialGooglePlus, plus the player's display name and hi-res image URL. Keys
        // whose value is null are left out of the output.
        JSONObject json = new JSONObject();

        String uid = null;
        String email = null;
        String token = null;
        String nick = null;
        String photo = null;

        Player player = Games.Players.getCurrentPlayer(mGoogleApiClient);
        if (player != null) {
            uid = player.getPlayerId();
            nick = player.getDisplayName();
            photo = player.getHiResImageUrl();
        }
        try {
            email = Games.getCurrentAccountName(mGoogleApiClient);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        try {
            json.put("uid", uid);
            json.put("email", email);
            // token is always null, so the output never contains a "token" key.
            json.put("token", token);
            json.put("nick", nick);
            json.put("photo", photo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    String SetUserDeviceInfo()
    {
        // Returns device name, OS release, app version name and an OS code of "1" as JSON.
        // phonenumber is always null, so that key never appears, and a failed version lookup drops
        // "versionapp" too.
        JSONObject json = new JSONObject();

        String device = null;
        String phonenumber = null;
        String oscode = null;
        String versionos = null;
        String versionapp = null;
        oscode = Integer.toString(1);
        device = Build.DEVICE;
        versionos = Build.VERSION.RELEASE;
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionapp = pInfo.versionName;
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

    String SetUserBasicInfo()
    {
        JSONObject json = new JSONObject();

        String countrycode = null;
        String languagecode = null;
        // The country is upper-cased while the language is left as the locale gives it, for
        // example "US" and "en".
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

    String userAccount()
    {
        // Returns the saved login fields as JSON. getPref returns "" for missing keys, so every
        // key is always present, with an empty string when unset.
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

    String dataAccount()
    {
        String userIDList = null;
        // Returns the stored list string exactly as saved, or "" when it was never saved.
        userIDList = getPref("PrefKeyUserIDList");

        return userIDList;
    }

    void setPref(String pKey, String pValue) {
        // All login values live in the private "LOGIN" preferences file, separate from the default
        // preferences used for the sound setting.
        SharedPreferences cSetting = getSharedPreferences("LOGIN", MODE_PRIVATE);
        SharedPreferences.Editor editor = cSetting.edit();

        editor.putString(pKey, pValue);
        // commit writes synchronously on the calling thread, so the value is on disk before this
        // returns.
        editor.commit();
    }

    String getPref(String pKey) {
        SharedPreferences prefs = getSharedPreferences("LOGIN", MODE_PRIVATE);
        // A missing key gives "", never null.
        return prefs.getString(pKey, "");
    }

    /**
     * Blanks five login keys with empty strings rather than removing them. The latest-login type
     * and ID and the user ID list are kept.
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
