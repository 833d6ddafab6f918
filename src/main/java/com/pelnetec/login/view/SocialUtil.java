/*
 * Runs one social task picked by the integer extra "PARAM_SOCIAL_UTIL_TYPE", then returns a result
 * Intent and finishes. Mode 1 reads the Facebook friends list, logging in first if the token is
 * missing or lacks "user_friends". Modes 2 to 5 connect a Google Play Games client and then unlock
 * or increment an achievement, submit a leaderboard score, or show the achievements or leaderboard
 * screens. The mode is stored in socialUtilType by startActivity, which also creates the Facebook
 * callback manager and the Games client before any path uses them. Every callback later reads
 * socialUtilType again to tag its result.
 */
package com.pelnetec.login.view;

import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.plus.Plus;
import com.pelnetec.login.core.CoreUtil;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SocialUtil extends LoginBase {
    /**
     * Mode selector read in startActivity: 1 is Facebook friends, 2 an achievement, 3 a score
     * post, 4 shows achievements, 5 shows leaderboards. Any other value, including the default 0
     * when no extras arrive, finishes at once.
     */
    int socialUtilType = 0;

    /**
     * Created in startActivity. onActivityResult passes every result to it, and that is what
     * delivers the Facebook login outcome to facebookCallback.
     */
    CallbackManager callbackManager;

    //Facebook
    FacebookCallback<LoginResult> facebookCallback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult loginResult) {
            // After a successful login, the friends request uses the token just granted. The
            // activity finishes whether or not the array is null. A null array leaves no result
            // set, so the caller gets Android's default canceled result.
            GraphRequest request = GraphRequest.newMyFriendsRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONArrayCallback() {
                @Override
                public void onCompleted(JSONArray array, GraphResponse response) {
                    if (array != null) {
                        //Good
                        Intent intent = new Intent();
                        intent.putExtra("PARAM_SOCIAL_FACEBOOK_FRIEND_LIST", array.toString());
                        intent.putExtra("PARAM_SOCIAL_UTIL_TYPE", socialUtilType);
                        if (AccessToken.getCurrentAccessToken() != null)
                            intent.putExtra("PARAM_SOCIAL_FACEBOOK_USER_ID", AccessToken.getCurrentAccessToken().getUserId());

                        setResult(RESULT_OK, intent);
                    }
                    finish();
                }
            });
            Bundle bundle = new Bundle();
            // Limits each friend entry to these fields. The already-authorized path in
            // startActivity asks for the same list, so both paths return the same JSON shape.
            bundle.putString("fields", "id,name,picture,installed,gender");
            request.setParameters(bundle);
            request.executeAsync();

        }

        @Override
        public void onCancel() {
            //Cancel
            System.out.println("onCancel");
            // Cancel and error both finish without setResult, so the caller cannot tell them apart
            // from a failed friends request.
            finish();
        }

        @Override
        public void onError(FacebookException error) {
            //Error
            Log.d("Login", error.getMessage());
            finish();
        }
    };

    //Google Play Games
    String mGooglePlayGamesAchievementID;
    /**
     * A value of 0, which is the default when the extra is absent, makes onConnected unlock the
     * achievement instead of incrementing it. For example, 5 increments the achievement by 5.
     */
    int mGooglePlayGamesAchievementIncrementValue;
    /**
     * When CoreUtil.isNull reports this id as missing, mode 5 opens the list of all leaderboards
     * instead of a single one.
     */
    String mGooglePlayGamesLeaderboardID;
    int mGooglePlayGamesLeaderboardScore;
    GoogleApiClient mGoogleApiClientForPlayGames;
    /**
     * Set while a sign-in resolution screen is open, so later failures are ignored until
     * onActivityResult clears it.
     */
    boolean mResolvingConnectionFailure = false;
    /**
     * Starts true so the first connection failure may try a resolution without any click.
     */
    boolean mAutoStartSignInFlow = true;
    boolean mSignInClickedForPlayGames = false;

    private GoogleApiClient buildGoogleApiClientForPlayGames() {
        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(Bundle bundle) {
                        // Modes 2 and 3 send their write and return RESULT_OK at once, without
                        // waiting for the write to finish. Modes 4 and 5 open a Games screen under
                        // request code 2001 or 2000, and onActivityResult finishes the activity
                        // when that screen returns.
                        if (socialUtilType == 2) {
                            //Achi
                            if (mGooglePlayGamesAchievementIncrementValue != 0) {
                                //Increment
                                Games.Achievements.increment(mGoogleApiClientForPlayGames, mGooglePlayGamesAchievementID, mGooglePlayGamesAchievementIncrementValue);
                            } else {
                                //Normal
                                Games.Achievements.unlock(mGoogleApiClientForPlayGames, mGooglePlayGamesAchievementID);
                            }
                            Intent intent = new Intent();
                            intent.putExtra("PARAM_SOCIAL_UTIL_TYPE", socialUtilType);
                            setResult(RESULT_OK, intent);
                            finish();
                        } else if (socialUtilType == 3) {
                            //LB Post
                            Games.Leaderboards.submitScore(mGoogleApiClientForPlayGames, mGooglePlayGamesLeaderboardID, mGooglePlayGamesLeaderboardScore);
                            Intent intent = new Intent();
                            intent.putExtra("PARAM_SOCIAL_UTIL_TYPE", socialUtilType);
                            setResult(RESULT_OK, intent);
                            finish();
                        } else if (socialUtilType == 4) {
                            //Show All Achi
                            startActivityForResult(Games.Achievements.getAchievementsIntent(mGoogleApiClientForPlayGames), 2001);
                        } else if (socialUtilType == 5) {
                            //Show this LB
                            if (CoreUtil.isNull(mGooglePlayGamesLeaderboardID)) {
                                startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(mGoogleApiClientForPlayGames), 2000);
                            } else {
                                startActivityForResult(Games.Leaderboards.getLeaderboardIntent(mGoogleApiClientForPlayGames, mGooglePlayGamesLeaderboardID), 2000);
                            }
                        }
                    }

                    @Override
                    public void onConnectionSuspended(int i) {
                        // Reconnecting calls onConnected again, which repeats this mode's action.
                        mGoogleApiClientForPlayGames.connect();
                    }
                })
                .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(ConnectionResult connectionResult) {
                        if (!mResolvingConnectionFailure) {
                            // Resolution is tried only once per flag set. All three flags are
                            // cleared or raised before the attempt, so a repeated failure
                            // finishes instead of looping.
                            if (mSignInClickedForPlayGames || mAutoStartSignInFlow) {
                                mAutoStartSignInFlow = false;
                                mSignInClickedForPlayGames = false;
                                mResolvingConnectionFailure = true;

                                // Request code 7 is the one onActivityResult treats as the sign-in
                                // resolution. Without a resolution, the activity finishes with no
                                // result.
                                if (connectionResult.hasResolution()) {
                                    try {
                                        connectionResult.startResolutionForResult(SocialUtil.this, 7);
                                        mResolvingConnectionFailure = true;
                                    } catch (IntentSender.SendIntentException e) {
                                        // The intent was canceled before it was sent.  Return to the default
                                        // state and attempt to connect to get an updated ConnectionResult.
                                        e.printStackTrace();
                                        // Reconnecting produces a new ConnectionResult. Both
                                        // gating flags are already false, so a second failure
                                        // reaches the final finish branch.
                                        mGoogleApiClientForPlayGames.connect();
                                        mResolvingConnectionFailure = false;
                                    }
                                } else {
                                    mResolvingConnectionFailure = false;
                                    finish();
                                }
                            } else {
                                finish();
                            }
                        }
                    }
                });

        // The client asks for both the Plus and Games APIs with their scopes, so onConnected runs
        // only once sign-in covers both.
        builder.addApi(Plus.API, Plus.PlusOptions.builder().build())
                .addScope(Plus.SCOPE_PLUS_LOGIN)
                .addApi(Games.API, Games.GamesOptions.builder().build())
                .addScope(Games.SCOPE_GAMES);
        return builder.build();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The Facebook forward runs for every request code, including the Games codes handled
        // below.
        super.onActivityResult(requestCode, resultCode, data);
        //For Facebook
        callbackManager.onActivityResult(requestCode, resultCode, data);

        // On a successful resolution, connect() is called again to retry. Any other
        // result ends the activity.
        if (requestCode == 7) {
            mSignInClickedForPlayGames = false;
            mResolvingConnectionFailure = false;
            if (resultCode == RESULT_OK) {
                mGoogleApiClientForPlayGames.connect();
            } else {
                finish();
            }
        } else if (requestCode == 2001 || requestCode == 2000) {
            Intent intent = new Intent();
            intent.putExtra("PARAM_SOCIAL_UTIL_TYPE", socialUtilType);
            setResult(RESULT_OK, intent);

            finish();
        }
    }

    @Override
    protected void onStop() {
        // Disconnecting on stop means any resolution or Games screen that returns later must
        // reconnect, as the requestCode 7 branch does.
        mGoogleApiClientForPlayGames.disconnect();
        super.onStop();
    }

    @Override
    protected void startActivity() {
        super.startActivity();

        //Check Bundle
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // getInt returns 0 when the key is missing, which sends control to the final finish
            // branch.
            socialUtilType = bundle.getInt("PARAM_SOCIAL_UTIL_TYPE");
        }

        callbackManager = CallbackManager.Factory.create();
        // Built for every mode, including Facebook, because onStop disconnects it unconditionally.
        mGoogleApiClientForPlayGames = buildGoogleApiClientForPlayGames();

        //Check Mode
        if (socialUtilType == 1) {
            //Facebook friends list
            AccessToken.refreshCurrentAccessTokenAsync();
            // The token refresh runs asynchronously. The 500 ms delay gives it time before the
            // current token is read, but nothing here waits for the refresh itself to complete.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    AccessToken currentAccessToken = AccessToken.getCurrentAccessToken();
                    if (currentAccessToken != null) {
                        //Valid Access Token
                        boolean hasFriendsPermission = false;
                        // The check ignores case. A token holding only public_profile and email
                        // fails it and triggers a login that asks for user_friends alone.
                        for (String string : currentAccessToken.getPermissions()) {
                            if (string.equalsIgnoreCase("user_friends")) {
                                hasFriendsPermission = true;
                            }
                        }
                        if (!hasFriendsPermission) {
                            LoginManager.getInstance().logInWithReadPermissions(SocialUtil.this, Arrays.asList("user_friends"));
                            // The callback is registered after the login call. That works because
                            // the outcome only arrives later, through onActivityResult and
                            // callbackManager.
                            LoginManager.getInstance().registerCallback(callbackManager, facebookCallback);
                            //Callback will handle the job.
                        } else {
                            //Valid
                            GraphRequest request = GraphRequest.newMyFriendsRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONArrayCallback() {
                                @Override
                                public void onCompleted(JSONArray array, GraphResponse response) {
                                    // This mirrors the handler in facebookCallback. A null array
                                    // finishes with no result set.
                                    if (array != null) {
                                        //Good
                                        Intent intent = new Intent();
                                        intent.putExtra("PARAM_SOCIAL_FACEBOOK_FRIEND_LIST", array.toString());
                                        intent.putExtra("PARAM_SOCIAL_UTIL_TYPE", socialUtilType);
                                        if (AccessToken.getCurrentAccessToken() != null)
                                            intent.putExtra("PARAM_SOCIAL_FACEBOOK_USER_ID", AccessToken.getCurrentAccessToken().getUserId());

                                        setResult(RESULT_OK, intent);
                                    }
                                    finish();
                                }
                            });
                            Bundle bundle = new Bundle();
                            bundle.putString("fields", "id,name,picture,installed,gender");
                            request.setParameters(bundle);
                            request.executeAsync();
                        }
                    } else {
                        //Invalid
                        List<String> permissionNeeds = new ArrayList<String>();
                        permissionNeeds.add("public_profile");
                        permissionNeeds.add("email");
                        permissionNeeds.add("user_friends");

                        LoginManager.getInstance().logInWithReadPermissions(SocialUtil.this, permissionNeeds);
                        LoginManager.getInstance().registerCallback(callbackManager, facebookCallback);
                    }
                }
            }, 500);

        } else if (socialUtilType == 2
                || socialUtilType == 5
                || socialUtilType == 3
                || socialUtilType == 4) {
            //Games
            Bundle bundleGames = getIntent().getExtras();
            // Both the achievement and the leaderboard extras are read for every Games mode.
            // Absent strings stay null and absent ints become 0.
            if (bundleGames != null) {
                mGooglePlayGamesAchievementID = bundleGames.getString("PARAM_SOCIAL_GOOGLE_PLAY_GAMES_ACHIEVEMENTS_ID");
                mGooglePlayGamesAchievementIncrementValue = bundleGames.getInt("PARAM_SOCIAL_GOOGLE_PLAY_GAMES_ACHIEVEMENTS_INCREMENT_VALUE", 0);

                mGooglePlayGamesLeaderboardID = bundleGames.getString("PARAM_SOCIAL_GOOGLE_PLAY_GAMES_LEADERBOARD_ID");
                mGooglePlayGamesLeaderboardScore = bundleGames.getInt("PARAM_SOCIAL_GOOGLE_PLAY_GAMES_LEADERBOARD_SCORE", 0);
            }
            // The mode's work runs in onConnected. If connecting fails, control goes through the
            // resolution path in onConnectionFailed instead.
            mGoogleApiClientForPlayGames.connect();
        } else {
            //Terminate
            finish();
        }
    }

}
