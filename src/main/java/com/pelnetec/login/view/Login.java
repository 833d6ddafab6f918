/*
 * Runs a sign-in screen that signs a user in through Google Plus, Google Play Games, Facebook or a
 * separate Zepe account screen, or as a guest, and hands the outcome back to the caller as an
 * activity result. A click must pass valid(), which hides the join wrap, and then the chosen
 * provider connects. The provider's callback posts a message to mHandler, which starts one worker
 * thread per server step. Each worker posts the next step's message on success, 300 to restore the
 * join wrap on failure and 2 to hide the loading dialog, so the steps run one after another.
 * sLoginAccountType, the Facebook user fields and the preferences written through coreLogic carry
 * data between steps until a step calls setResult and finish.
 */
package com.pelnetec.login.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.app.ProgressDialog;
import android.content.IntentSender;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.pelnetec.login.api.ApiHelper;
import com.pelnetec.login.api.ApiJoin;
import com.pelnetec.login.api.ApiLogin;
import com.pelnetec.login.core.CoreUtil;
import com.pelnetec.login.data.DataAccount;
import com.pelnetec.login.data.DataCommon.ReturnResult;
import com.pelnetec.login.util.BaseGameUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Login extends LoginBase {

	/** data **/
	ArrayList<DataAccount> mDataAccountList = new ArrayList<DataAccount>();
	/**
	 * Set from the PARAM_IS_GUEST extra in startActivity; when true, the guest entry is hidden.
	 */
	boolean isGuest = false;
	/**
	 * Text for the loading dialog. Each worker thread writes it just before posting message 1, and
	 * the handler reads it on its own thread when that message arrives.
	 */
	String sMsgLoading;

	/** view **/
	LinearLayout llJoinRootWrap;
	/**
	 * Gates every provider click except guest, because valid() refuses while it is unchecked.
	 * startActivity checks it in advance when an account list is already stored.
	 */
	CheckBox cbTerm;
	LinearLayout llJoinByGooglePlusWrap;
	LinearLayout llJoinByGooglePlayGamesWrap;
	LinearLayout llJoinByFacebookWrap;
	LinearLayout llJoinByZepeWrap;
	LinearLayout llJoinByGuestWrap;

	/** api **/
	// google plus
	GoogleApiClient mGoogleApiClient;
	// facebook
	CallbackManager callbackManager;
	/**
	 * Created in code rather than looked up in the layout. The Facebook wrap's click calls
	 * performClick on it, and the login result reaches facebookCallback through callbackManager.
	 */
	LoginButton btnFacebookLogin;

	// facebook
	JSONObject facebookUserJsonObj;
	/**
	 * Filled by the Graph request callback together with facebookUserJsonObj, then read by the
	 * Facebook join and provider-info threads. startActivity resets both to null.
	 */
	String facebookAccessToken;
	
	// google plus api request code
	private static final int RC_SIGN_IN = 1;
	/**
	 * Request code for the Zepe account screen; onActivityResult copies that screen's result
	 * extras into this activity's own result.
	 */
	private static final int RC_PLUS_ACCOUNTS = 5;
	/**
	 * Request code used when a Play Games connection failure is being resolved.
	 */
	private static final int RC_PLUS_GAMES = 7;
	
	// google player games
	GoogleApiClient mGoogleApiClientForPlayGames;
	
	// google plus 
	boolean mIntentInProgress = false;
	/**
	 * Set when the user asks for Google Plus sign-in. onConnectionFailed starts a resolution only
	 * while this is true, and onConnected clears it.
	 */
	boolean mSignInClicked = false;
	
	// google player games
	boolean mResolvingConnectionFailure = false;
	/**
	 * Starts true, so the first Play Games connection failure is resolved even without a click.
	 * onConnectionFailed clears it, and after that a failure is resolved only after a click has
	 * set mSignInClickedForPlayGames.
	 */
	boolean mAutoStartSignInFlow = true;
	boolean mSignInClickedForPlayGames = false;
	
	/**
	 * Records which entry started the current sign-in: the Google Plus click sets "2", Facebook
	 * "3" and Play Games "4". The Google threads read it to choose between mGoogleApiClient and
	 * mGoogleApiClientForPlayGames.
	 */
	String sLoginAccountType;
	
	/** action **/
	private View.OnClickListener viewJoinTermOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Starts the activity that cLoginView.getIntent(7) supplies as a plain start, so no
			// result comes back here.
			Intent intent = cLoginView.getIntent(7);
			startActivity(intent);
		}
	};

	private View.OnClickListener joinByGooglePlusOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// valid() both checks the term box and disables the join entries, so every path past
			// it has to end in enabledJoinWrap or finish. An idle client connects at once. A
			// connected client first clears its default account and disconnects, so the next
			// connect asks for an account again. A client still connecting passes neither check,
			// and the click then only hides the wrap.
			if (valid()) {
				if (!mGoogleApiClient.isConnecting() && !mGoogleApiClient.isConnected()) {
					sLoginAccountType = "2";
					mSignInClicked = true;
					mGoogleApiClient.connect();
				} else {
					if (mGoogleApiClient.isConnected()) {
						Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
						mGoogleApiClient.disconnect();
					}

					if (!mGoogleApiClient.isConnecting()
							&& !mGoogleApiClient.isConnected()) {
						sLoginAccountType = "2";
						mSignInClicked = true;
						mGoogleApiClient.connect();
					}
				}
			}
		}
	};
	
	private View.OnClickListener joinByGooglePlayGamesOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (valid()) {
				// The result of verifySampleSetup only decides whether a console warning is
				// printed; sign-in goes ahead either way.
				boolean verifySuc = BaseGameUtils.verifySampleSetup(
						Login.this, cLoginView.getRString("zepe_google_game_app_id"));
				if (!verifySuc) {
					System.out.println("*** Warning: setup problems detected. Sign in may not work!");
				}
				
				if (!mGoogleApiClientForPlayGames.isConnecting() && !mGoogleApiClientForPlayGames.isConnected()) {
					sLoginAccountType = "4";
					mSignInClickedForPlayGames = true;
					mGoogleApiClientForPlayGames.connect();
				} else {
					// Same reconnect pattern as the Google Plus listener, but it signs out of
					// Games. The click flag is cleared before the sign-out and set again before
					// the new connect, so onConnectionFailed treats the new attempt as
					// user-started.
					if (mGoogleApiClientForPlayGames.isConnected()) {
						mSignInClickedForPlayGames = false;

						Games.signOut(mGoogleApiClientForPlayGames);
						mGoogleApiClientForPlayGames.disconnect();
					}

					if (!mGoogleApiClientForPlayGames.isConnecting()
							&& !mGoogleApiClientForPlayGames.isConnected()) {
						sLoginAccountType = "4";
						mSignInClickedForPlayGames = true;
						mGoogleApiClientForPlayGames.connect();
					}
				}
			}
		}
	};

	private View.OnClickListener joinByFacebookOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (valid()) {
				sLoginAccountType = "3";
				// The LoginButton runs the Facebook login; the outcome arrives later in
				// facebookCallback.
				btnFacebookLogin.performClick();
			}
		}
	};

	private View.OnClickListener joinByZepeOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (valid()) {
				// Opens the Zepe account screen under RC_PLUS_ACCOUNTS. The join wrap stays hidden
				// until onActivityResult either finishes or shows it again.
				Intent intent = cLoginView.getIntent(6);
				startActivityForResult(intent, RC_PLUS_ACCOUNTS);
				llJoinRootWrap.setVisibility(View.GONE);
			}
		}
	};

	private View.OnClickListener joinByGuestOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// return value
			Intent intent = new Intent();
			// Guest needs neither valid() nor a server call. The caller receives RESULT_OK with
			// login type GUEST and no user data.
			intent.putExtra("PARAM_LOGIN_TYPE", "GUEST");
			setResult(RESULT_OK, intent);
			finish();
		}
	};

	/** handler **/
	final static int THREAD_LOGIN_SOCIAL_FACEBOOK = 103;
	/**
	 * Message codes for mHandler. The switch also uses 1 (show loading), 2 (hide loading) and 300
	 * (enabledJoinWrap) as bare numbers, so new codes must not reuse those values.
	 */
	final static int THREAD_JOIN_SOCIAL_FACEBOOK = 105;
	final static int THREAD_GET_FACEBOOK_USER_UID = 107;

	final static int THREAD_SET_SOCIAL_FACEBOOK_BASIC_INFO = 110;

	final static int THREAD_LOGIN_SOCIAL_GOOGLE_PLUS = 102;
	final static int THREAD_JOIN_SOCIAL_GOOGLE_PLUS = 104;
	final static int THREAD_GET_USER_UID = 106;

	final static int THREAD_SET_USER_BASIC_INFO = 108;
	final static int THREAD_SET_SOCIAL_USER_BASIC_INFO = 109;

	/**
	 * Created on the thread that builds the activity, so handleMessage runs there. The worker
	 * threads use it to touch the dialog and the join views and to start the next worker, so each
	 * THREAD_ code starts one new thread.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// show loading dialog
			case 1:
				pdLoading = ProgressDialog.show(Login.this, null,
						sMsgLoading, true);
				break;
			// hide loading dialog
			case 2:
				// A worker's finally posts 2 right after its next-stage message. The old dialog is
				// therefore dismissed before the newly started worker can post its own 1.
				if (pdLoading != null) {
					pdLoading.dismiss();
				}
				break;
			// start thread for login social google plus.
			case THREAD_LOGIN_SOCIAL_GOOGLE_PLUS:
				new ThreadLoginSocialGooglePlus().start();
				break;
			// start thread for login social facebook
			case THREAD_LOGIN_SOCIAL_FACEBOOK:
				new ThreadLoginSocialFacebook().start();
				break;
			// start thread for join social google plus.
			case THREAD_JOIN_SOCIAL_GOOGLE_PLUS:
				new ThreadJoinSocialGooglePlus().start();
				break;
			// start thread for join social facebook
			case THREAD_JOIN_SOCIAL_FACEBOOK:
				new ThreadJoinSocialFacebook().start();
				break;
			// start thread for get google plus user uid
			case THREAD_GET_USER_UID:
				new ThreadGetUserUID().start();
				break;
			// start thread for get facebook user uid
			case THREAD_GET_FACEBOOK_USER_UID:
				new ThreadGetFacebookUserUID().start();
				break;
			// start thread for set user basic info
			case THREAD_SET_USER_BASIC_INFO:
				new ThreadSetUserBasicInfo().start();
				break;
			// start thread for set social user basic info
			case THREAD_SET_SOCIAL_USER_BASIC_INFO:
				new ThreadSetSocialUserBasicInfo().start();
				break;
			// start thread for set facebook social user basic info
			case THREAD_SET_SOCIAL_FACEBOOK_BASIC_INFO:
				new ThreadSetSocialFacebookUserBasicInfo().start();
				break;
			// enabled join wrap
			case 300:
				enabledJoinWrap();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void startActivity() {
		// Every view lookup and client build sits in one try. Any exception shows the set-data
		// error toast and finishes the activity, so the listeners never see fields that were only
		// partly set up.
		super.startActivity();
		
		try {
			// bundle
			Bundle bundle = getIntent().getExtras();
			if (bundle != null) {
				// getBoolean yields false when the extra is absent, so the guest entry stays
				// visible by default.
				isGuest = bundle.getBoolean("PARAM_IS_GUEST");
			}
			
			llJoinRootWrap = (LinearLayout) findViewById(cLoginView.getRID("zepe_ll_join_root_wrap"));
			cbTerm = (CheckBox) findViewById(cLoginView.getRID("zepe_cb_join_term_agree"));
			// storeAccountInfo runs only in a login thread that follows a passed valid() check. A
			// stored list therefore implies the box was checked in an earlier sign-in.
			if(!CoreUtil.isNull(coreLogic.getPref("PrefKeyUserIDList"))){
				cbTerm.setChecked(true);
			}
			TextView tvTerm = (TextView) findViewById(cLoginView.getRID("zepe_tv_join_term"));

			llJoinByGooglePlusWrap = (LinearLayout) findViewById(cLoginView.getRID("zepe_ll_join_by_google_plus_wrap"));
			llJoinByGooglePlayGamesWrap = (LinearLayout) findViewById(cLoginView.getRID("zepe_ll_join_by_google_play_games_wrap"));
			llJoinByFacebookWrap = (LinearLayout) findViewById(cLoginView.getRID("zepe_ll_join_by_facebook_wrap"));
			llJoinByZepeWrap = (LinearLayout) findViewById(cLoginView.getRID("zepe_ll_join_by_zepe_wrap"));
			llJoinByGuestWrap = (LinearLayout) findViewById(cLoginView.getRID("zepe_ll_join_by_guest_wrap"));
			
			// view visible setting
			if (isGuest) {
				// hide guest login
				llJoinByGuestWrap.setVisibility(View.GONE);
			}

			// click action
			tvTerm.setOnClickListener(viewJoinTermOnClickListener);
			llJoinByGooglePlusWrap.setOnClickListener(joinByGooglePlusOnClickListener);
			llJoinByGooglePlayGamesWrap.setOnClickListener(joinByGooglePlayGamesOnClickListener);
			llJoinByFacebookWrap.setOnClickListener(joinByFacebookOnClickListener);
			llJoinByZepeWrap.setOnClickListener(joinByZepeOnClickListener);
			llJoinByGuestWrap.setOnClickListener(joinByGuestOnClickListener);

			// api
			// google plus, google play games
			mGoogleApiClient = buildGoogleApiClient();
			mGoogleApiClientForPlayGames = buildGoogleApiClientForPlayGames();
			
			// facebook
			facebookUserJsonObj = null;
			facebookAccessToken = null;

			List<String> permissions = new ArrayList<String>();
			permissions.add("public_profile");
			permissions.add("email");
			permissions.add("user_friends");

			// The button is not added to any layout here. It holds the read permissions and the
			// callback registration that performClick relies on.
			btnFacebookLogin = new LoginButton(this);
			callbackManager = CallbackManager.Factory.create();

			btnFacebookLogin.setReadPermissions(permissions);
			btnFacebookLogin.registerCallback(callbackManager, facebookCallback);
		} catch (Exception e) {
			e.printStackTrace();

			Toast.makeText(Login.this,
					cLoginView.getRString("zepe_msg_error_set_data"),
					Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	/**
	 * Build a {@link GoogleApiClient} that handles sign-in.
	 * 
	 * @return A new API client for sign-in.
	 */
	private GoogleApiClient buildGoogleApiClient() {
		// Uses the Plus API and requests its scope.
		GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this)
				.addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
					@Override
					public void onConnected(Bundle bundle) {
						// Once connected, the click is consumed, so a later failure without a new
						// click no longer starts a resolution.
						mSignInClicked = false;
						
						mHandler.sendEmptyMessage(THREAD_LOGIN_SOCIAL_GOOGLE_PLUS);
					}

					@Override
					public void onConnectionSuspended(int i) {
						// A suspended connection is reconnected; the sign-in flags are left as
						// they were.
						mGoogleApiClient.connect();
					}
				}).addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
					@Override
					public void onConnectionFailed(ConnectionResult connectionResult) {
						// At most one resolution intent is open at a time, because
						// mIntentInProgress stays true until onActivityResult receives RC_SIGN_IN.
						// Failures while no click is pending are ignored and leave the join wrap
						// as it is.
						if (!mIntentInProgress) {
							if (mSignInClicked) {
								if (connectionResult.hasResolution()) {
									try {
										connectionResult.startResolutionForResult(Login.this,
				                                RC_SIGN_IN);
										mIntentInProgress = true;
									} catch (IntentSender.SendIntentException e) {
										// If the resolution intent cannot be sent, the flag is
										// reset and connect is tried again, which can lead back
										// into this callback.
										mIntentInProgress = false;
										mGoogleApiClient.connect();
									}
								} else {
									// With no resolution available, the platform error dialog is
									// shown under request code 2 and the entries are enabled again
									// so the user can choose another way.
									GoogleApiAvailability.getInstance().showErrorDialogFragment(Login.this,
											connectionResult.getErrorCode(),
											2);
									
									enabledJoinWrap();
								}
							}
						}
					}
				});

		// The Plus API with its login scope is what the Plus.PeopleApi and Plus.AccountApi calls
		// in the worker threads run against.
		builder.addApi(Plus.API,
				Plus.PlusOptions.builder()
						.build()).addScope(Plus.SCOPE_PLUS_LOGIN);
		
		return builder.build();
	}
	
	private GoogleApiClient buildGoogleApiClientForPlayGames() {
		GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this)
		.addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
			@Override
			public void onConnected(Bundle bundle) {
				// Play Games sign-in continues through the same Google Plus login thread.
				// sLoginAccountType "4" makes that thread read the person from this client.
				mHandler.sendEmptyMessage(THREAD_LOGIN_SOCIAL_GOOGLE_PLUS);
			}

			@Override
			public void onConnectionSuspended(int i) {
				mGoogleApiClientForPlayGames.connect();
			}
		}).addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
			@Override
			public void onConnectionFailed(ConnectionResult connectionResult) {
				// Ignores failures while a resolution is already open. Once the automatic first
				// attempt has been used, it also ignores failures that arrive without a click.
				if (mResolvingConnectionFailure) {
					return;
				} else if (!mSignInClickedForPlayGames && !mAutoStartSignInFlow) {
					return;
				}
				
				// Both triggers are consumed before resolving, so one click yields at most one
				// resolution attempt.
				mAutoStartSignInFlow = false;
				mSignInClickedForPlayGames = false;
				mResolvingConnectionFailure = true;

				if (connectionResult.hasResolution()) {
					try {
						connectionResult.startResolutionForResult(Login.this,
								RC_PLUS_GAMES);
						mResolvingConnectionFailure = true;
					} catch (IntentSender.SendIntentException e) {
						e.printStackTrace();
						// Sending the resolution failed, so the client reconnects. Both triggers
						// are already cleared, so a further failure from this connect returns
						// early at the check above until the next click.
						mGoogleApiClientForPlayGames.connect();
						mResolvingConnectionFailure = false;
					}
				} else {
					mResolvingConnectionFailure = false;
					
					GoogleApiAvailability.getInstance().showErrorDialogFragment(Login.this,
							connectionResult.getErrorCode(),
							2);
					
					enabledJoinWrap();
				}
			}
		});

		// Games is added on top of Plus, so the person lookup and account-name calls in the shared
		// threads also work with this client.
		builder.addApi(Plus.API,
				Plus.PlusOptions.builder()
						.build()).addScope(Plus.SCOPE_PLUS_LOGIN).addApi(Games.API, Games.GamesOptions.builder().build()).addScope(Games.SCOPE_GAMES);
		
		// Games popups are anchored to the activity's content view.
		builder.setViewForPopups(findViewById(android.R.id.content));
		
		return builder.build();
	}
	
	/**
	 * The Facebook Login Callback
	 */
	FacebookCallback<LoginResult> facebookCallback = new FacebookCallback<LoginResult>() {
		@Override
		public void onSuccess(final LoginResult result) {
			// Request user data and show the results
			GraphRequest request = GraphRequest.newMeRequest(result.getAccessToken(),
					new GraphRequest.GraphJSONObjectCallback() {
						@Override
						public void onCompleted(JSONObject object,
								GraphResponse response) {
							try {
								// Both fields are set before the message is posted because the
								// Facebook threads read them later from another thread. If the
								// request failed and object is null, the login thread skips its
								// server call.
								facebookUserJsonObj = object;
								facebookAccessToken = result.getAccessToken().getToken();
								
								mHandler.sendEmptyMessage(THREAD_LOGIN_SOCIAL_FACEBOOK);
							} catch (Exception e) {
								enabledJoinWrap();
								
								e.printStackTrace();
							}
						}
					});

			Bundle parameters = new Bundle();
			parameters.putString("fields", "id,name,email");
			request.setParameters(parameters);
			request.executeAsync();
		}

		@Override
		public void onCancel() {
			// Cancel and error both restore the join entries; only a console or log line records
			// them.
			enabledJoinWrap();
			
			System.out.println("onCancel");
		}

		@Override
		public void onError(FacebookException exception) {
			enabledJoinWrap();
			
			Log.d("Login", exception.getMessage());
		}
	};

	/** method **/
	private void disabledJoinWrap() {
		// Disables the Google Plus, Facebook, Zepe and guest entries and hides the whole wrap.
		// enabledJoinWrap reverses exactly these steps.
		llJoinByGooglePlusWrap.setEnabled(false);
		llJoinByFacebookWrap.setEnabled(false);
		llJoinByZepeWrap.setEnabled(false);
		llJoinByGuestWrap.setEnabled(false);
		
		llJoinRootWrap.setVisibility(View.GONE);
	}
	
	final void enabledJoinWrap() {
		// Runs on the main thread whenever a step fails or is cancelled, either directly from a
		// callback or through handler message 300.
		llJoinByGooglePlusWrap.setEnabled(true);
		llJoinByFacebookWrap.setEnabled(true);
		llJoinByZepeWrap.setEnabled(true);
		llJoinByGuestWrap.setEnabled(true);
		
		llJoinRootWrap.setVisibility(View.VISIBLE);
	}
	
	final void storeAccountInfo(DataAccount dataAccount) {
		// Keeps PrefKeyUserIDList as a JSON array with one entry per pair of account type and
		// account ID, compared without regard to case. The latest type and ID are written to their
		// own keys before any parsing, so they stay saved even if the stored list fails to parse.
		// A null dataAccount changes nothing.
		if (dataAccount != null) {
			boolean exist = false;
			
			// get preference string
			String sUserIDList = coreLogic
					.getPref("PrefKeyUserIDList");
			
			// store to preference
			coreLogic.setPref("PrefKeyLatelyLoginAccountType",
					dataAccount.getAccountType());
			coreLogic.setPref("PrefKeyLatelyLoginAccountID",
					dataAccount.getAccountID());

			try {
				if (!CoreUtil.isNull(sUserIDList)) {
					JSONArray jsonArray = new JSONArray(sUserIDList);
					
					// exist check
					int existIndex = 0;
					// The loop does not stop at a match, so with duplicate entries existIndex ends
					// on the last one. Example: with stored [{"3","a@x"},{"2","a@x"}], a login
					// with type "2" and ID "A@X" matches index 1, while type "4" with ID "a@x"
					// matches nothing and is appended.
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject accountInfoIten = (JSONObject) jsonArray
								.get(i);
						String itemAccountType = accountInfoIten.get(
								"accountType").toString();
						String itemAccountID = accountInfoIten.get(
								"accountID").toString();
						if (itemAccountType.equalsIgnoreCase(dataAccount
								.getAccountType())
								&& itemAccountID.equalsIgnoreCase(dataAccount
										.getAccountID())) {
							exist = true;
							existIndex = i;
						}
					}
					
					if (!exist) {
						// insert item to json array
						JSONObject accountInfoObj = new JSONObject();
						accountInfoObj.put("accountType",
								dataAccount.getAccountType());
						accountInfoObj.put("accountID",
								dataAccount.getAccountID());
						// A null password or social UID is stored as the literal "000000"; the
						// same rule is repeated in the replace and first-entry branches below.
						if (CoreUtil.isNull(dataAccount.getAccountPwd())) {
							accountInfoObj.put("accountPwd",
									"000000");	
						} else {
							accountInfoObj.put("accountPwd",
									dataAccount.getAccountPwd());	
						}
						if (CoreUtil.isNull(dataAccount.getAccountSocialUID())) {
							accountInfoObj.put("accountSocialUID",
									"000000");	
						} else {
							accountInfoObj.put("accountSocialUID",
									dataAccount.getAccountSocialUID());		
						}
						accountInfoObj.put("accountAccessKey",
								dataAccount.getAccountAccessKey());
						accountInfoObj.put("accountPlatFormID",
								dataAccount.getAccountPlatFormID());

						jsonArray.put(accountInfoObj);
					} else {
						// modify item to json array
						JSONObject accountInfoObj = new JSONObject();
						accountInfoObj.put("accountType",
								dataAccount.getAccountType());
						accountInfoObj.put("accountID",
								dataAccount.getAccountID());
						if (CoreUtil.isNull(dataAccount.getAccountPwd())) {
							accountInfoObj.put("accountPwd",
									"000000");	
						} else {
							accountInfoObj.put("accountPwd",
									dataAccount.getAccountPwd());	
						}
						if (CoreUtil.isNull(dataAccount.getAccountSocialUID())) {
							accountInfoObj.put("accountSocialUID",
									"000000");	
						} else {
							accountInfoObj.put("accountSocialUID",
									dataAccount.getAccountSocialUID());		
						}
						accountInfoObj.put("accountAccessKey",
								dataAccount.getAccountAccessKey());
						accountInfoObj.put("accountPlatFormID",
								dataAccount.getAccountPlatFormID());

						// copy array copy jsonArray -> newJsonArray
						JSONArray newJsonArray = new JSONArray();
						for (int i = 0; i < jsonArray.length(); i++) {
							if (i != existIndex) {
								newJsonArray.put(jsonArray.get(i));
							} else {
								newJsonArray.put(accountInfoObj);
							}
						}

						jsonArray = newJsonArray;
					}
					
					// replace
					coreLogic.setPref("PrefKeyUserIDList",
							jsonArray.toString());
				} else {
					// insert item to json array
					JSONObject accountInfoObj = new JSONObject();
					accountInfoObj.put("accountType",
							dataAccount.getAccountType());
					accountInfoObj.put("accountID",
							dataAccount.getAccountID());
					if (CoreUtil.isNull(dataAccount.getAccountPwd())) {
						accountInfoObj.put("accountPwd",
								"000000");	
					} else {
						accountInfoObj.put("accountPwd",
								dataAccount.getAccountPwd());	
					}
					if (CoreUtil.isNull(dataAccount.getAccountSocialUID())) {
						accountInfoObj.put("accountSocialUID",
								"000000");	
					} else {
						accountInfoObj.put("accountSocialUID",
								dataAccount.getAccountSocialUID());		
					}
					accountInfoObj.put("accountAccessKey",
							dataAccount.getAccountAccessKey());
					accountInfoObj.put("accountPlatFormID",
							dataAccount.getAccountPlatFormID());

					JSONArray jsonArray = new JSONArray();
					jsonArray.put(accountInfoObj);
					
					coreLogic.setPref("PrefKeyUserIDList",
							jsonArray.toString());
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	final boolean valid() {
		// Returns true when the term box is checked, which leaves msgID at 0. On success it
		// disables and hides the join wrap. On refusal it re-enables the wrap and shows the term
		// message, so a caller that gets true must restore the wrap itself if its sign-in later
		// fails.
		boolean valid = false;

		int msgID = 0;
		if (!cbTerm.isChecked()) {
			msgID = cLoginView
					.getRString("zepe_msg_term_not_agree");
		} 

		if (msgID == 0) {
			disabledJoinWrap();
			
			valid = true;
		} else {
			enabledJoinWrap();
			
			CoreUtil.showMessageDialog(this, getResources().getString(msgID));
		}

		return valid;
	}
	
	/** override method **/

	@Override
	protected void onActivityResult(int requestCode, int responseCode,
			Intent intent) {
		// Every result goes to callbackManager first, so Facebook login results are handled
		// whatever the request code; the Google and Zepe codes are matched after that.
		super.onActivityResult(requestCode, responseCode, intent);

		// facebook
		callbackManager.onActivityResult(requestCode, responseCode, intent);

		// google plus
		if (requestCode == RC_SIGN_IN) {
			// Clearing mIntentInProgress lets onConnectionFailed start another resolution. On
			// success the client reconnects unless it is already connected; on cancel the entries
			// come back.
			mIntentInProgress = false;
			
			if (responseCode == RESULT_OK) {
				// If the error resolution was successful we should continue
				// processing errors.
				if (!mGoogleApiClient.isConnected()) {
					mGoogleApiClient.reconnect();
				}
			} else {
				enabledJoinWrap();
			}
		} else if (requestCode == RC_PLUS_GAMES) {
			// Both Play Games flags are reset whatever the outcome, so the next failure is
			// resolved only after a new click.
			mSignInClickedForPlayGames = false;
			mResolvingConnectionFailure = false;
			
			if (responseCode == RESULT_OK) {
				mGoogleApiClientForPlayGames.connect();
			} else {
				// On a non-OK result, the other-error string is passed to showActivityResultError
				// together with RC_PLUS_GAMES and the response code.
				BaseGameUtils.showActivityResultError(this, requestCode, responseCode, cLoginView.getRString("zepe_signin_other_error"));
				
				enabledJoinWrap();
			}
		} else if (requestCode == RC_PLUS_ACCOUNTS) {
			// On RESULT_OK, the Zepe screen's four extras are copied unchanged into this
			// activity's result.
			mSignInClicked = false;
			
			// result
			if (responseCode == RESULT_OK) {
				// return value
				Intent returnIntent = new Intent();
				returnIntent.putExtra("PARAM_LOGIN_TYPE", intent.getStringExtra("PARAM_LOGIN_TYPE"));
				returnIntent.putExtra("PARAM_USER_UID", intent.getStringExtra("PARAM_USER_UID"));
				returnIntent.putExtra("PARAM_USER_ACCESS_KEY", intent.getStringExtra("PARAM_USER_ACCESS_KEY"));
				returnIntent.putExtra("PARAM_USER_ACCOUNT_TYPE", intent.getStringExtra("PARAM_USER_ACCOUNT_TYPE"));
				setResult(RESULT_OK, returnIntent);
				finish();
			} else {
				enabledJoinWrap();
				llJoinRootWrap.setVisibility(View.VISIBLE);
			}
		} else {
			// Any other request code, including the Facebook one, only clears mSignInClicked.
			mSignInClicked = false;
		}
	}

	@Override
	protected void onDestroy() {
		// A worker may leave pdLoading showing if the activity goes away mid-step; dismissing it
		// here keeps its window from outliving the activity.
		if (pdLoading != null) {
			pdLoading.dismiss();
		}

		super.onDestroy();
	}
	
	@Override
	protected void onStop() {
		// google play games
		mGoogleApiClientForPlayGames.disconnect();

		// The Play Games client is disconnected every time and the Plus client only when
		// connected. A resolution screen in front of this activity can stop it, and on a
		// successful return onActivityResult connects again.
		super.onStop();
		
		if (mGoogleApiClient != null) {
			if (mGoogleApiClient.isConnected()) {
				mGoogleApiClient.disconnect();
			}
		}
	}

	/** inner class **/
	class ThreadLoginSocialGooglePlus extends Thread {

		public ThreadLoginSocialGooglePlus() {
			super();
		}

		@Override
		public void run() {
			// Each worker prepares its own Looper so CoreUtil.showMessageDialog can be called from
			// it. Looper.prepare would throw on a second call on the same thread, but every
			// handler message starts a new Thread.
			Looper.prepare();
			super.run();
			sMsgLoading = cLoginView
					.getRStringValue("zepe_msg_loading_login");
			mHandler.sendEmptyMessage(1);

			try {
				// google plus user info
				Person currentPerson = null;

				// The person comes from whichever client sLoginAccountType names. For any other
				// value currentPerson stays null, and the thread only shows and then hides the
				// loading dialog.
				if (!CoreUtil.isNull(sLoginAccountType)) {
					if (sLoginAccountType
							.equalsIgnoreCase("2")) {
						currentPerson = Plus.PeopleApi.getCurrentPerson(mGoogleApiClient);
					} else if (sLoginAccountType
							.equalsIgnoreCase("4")) {
						currentPerson = Plus.PeopleApi.getCurrentPerson(mGoogleApiClientForPlayGames);
					}
				}

				if (currentPerson != null) {
					// google plus user id
					String token = currentPerson.getId();
					
					// get return result.
					ReturnResult returnResult = ApiLogin.SocialLogin(
							coreLogic.getsAppCode(), coreLogic.getsAppKey(),
							"2", token,
							CoreUtil.getLanguageCode(getApplicationContext()),
							coreLogic.isbDevelopMode());

					// The server is called with type "2" for both Google clients, with the
					// person's ID as the token. Code 0 with data stores keys and the account, then
					// moves to GetUID; -9 moves to the join thread; any other code shows the
					// server message and sends 300. A null result, or code 0 without a result
					// object, sends only the finally's 2.
					if (returnResult != null) {
						if (returnResult.code == 0) {
							JSONObject dataJSONObject = returnResult.result;
							if (dataJSONObject != null) {
								// Get data
								String accessKey = dataJSONObject
										.getString("access_key");
								String email = dataJSONObject
										.getString("email");
								String accessToken = dataJSONObject
										.getString("access_token");
								String ukey = dataJSONObject
										.getString("id");

								// store User Data
								if (!CoreUtil.isNull(accessKey)) {
									// The access key is saved only when present, so an earlier key
									// stays otherwise; ThreadGetUserUID reads it back from this
									// preference.
									coreLogic.setPref(
											"PrefKeyUserAccessKey",
											accessKey);
								}
								coreLogic
										.setPref(
												"PrefKeyUserAccountType",
												"2");
								coreLogic.setPref("PrefKeyUserID",
										ukey);

								// insert to list
								DataAccount dataAccount = new DataAccount();
								dataAccount
										.setAccountType("2");
								// The email returned by the server, not the Google account name,
								// becomes the account ID in the stored list.
								dataAccount.setAccountID(email);
								dataAccount.setAccountSocialUID(token);
								dataAccount.setAccountAccessKey(accessKey);
								dataAccount.setAccountPlatFormID(ukey);
								storeAccountInfo(dataAccount);

								// start get user uid
								mHandler.sendEmptyMessage(THREAD_GET_USER_UID);
								return;
							}
						} else if (returnResult.code 
								== -9) {
							// not a member yet: join first
							mHandler.sendEmptyMessage(THREAD_JOIN_SOCIAL_GOOGLE_PLUS);
							return;
						} else {
							CoreUtil.showMessageDialog(Login.this,
									returnResult.message);
							mHandler.sendEmptyMessage(300);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(300);
			} finally {
				// finally runs even after the returns above, so message 2 is queued directly
				// behind the next stage's message.
				mHandler.sendEmptyMessage(2);
			}

			// Only paths that did not return above get here. Looper.loop blocks this thread until
			// its looper is quit, so it must stay the last call in run.
			CoreUtil.quitLooperAfterDialogs();
			Looper.loop();
		}
	}

	class ThreadLoginSocialFacebook extends Thread {

		public ThreadLoginSocialFacebook() {
			super();
		}

		@Override
		public void run() {
			// Follows the Google Plus login flow with type "3", the Facebook id as the token and
			// the Facebook versions of the later steps.
			Looper.prepare();
			super.run();
			sMsgLoading = cLoginView
					.getRStringValue("zepe_msg_loading_login");
			mHandler.sendEmptyMessage(1);

			try {
				if (facebookUserJsonObj != null) {
					// facebook user id
					String token = facebookUserJsonObj.getString("id");
					
					// get return result.
					ReturnResult returnResult = ApiLogin.SocialLogin(
							coreLogic.getsAppCode(), coreLogic.getsAppKey(),
							"3", token,
							CoreUtil.getLanguageCode(getApplicationContext()),
							coreLogic.isbDevelopMode());

					if (returnResult != null) {
						if (returnResult.code == 0) {
							JSONObject dataJSONObject = returnResult.result;
							if (dataJSONObject != null) {
								// Get data
								String accessKey = dataJSONObject
										.getString("access_key");
								String email = dataJSONObject
										.getString("email");
								String accessToken = dataJSONObject
										.getString("access_token");
								String ukey = dataJSONObject
										.getString("id");

								// store User Data
								if (!CoreUtil.isNull(accessKey)) {
									coreLogic.setPref(
											"PrefKeyUserAccessKey",
											accessKey);
								}
								coreLogic
										.setPref(
												"PrefKeyUserAccountType",
												"3");
								coreLogic.setPref("PrefKeyUserID",
										ukey);
								// Only this Facebook success path writes "false" to
								// PrefKeyStoreLoginFacebookWhether.
								coreLogic
										.setPref(
												"PrefKeyStoreLoginFacebookWhether",
												"false");

								// insert to list
								DataAccount dataAccount = new DataAccount();
								dataAccount
										.setAccountType("3");
								dataAccount.setAccountID(email);
								dataAccount.setAccountSocialUID(token);
								dataAccount.setAccountAccessKey(accessKey);
								dataAccount.setAccountPlatFormID(ukey);
								storeAccountInfo(dataAccount);

								// start get facebook user uid
								mHandler.sendEmptyMessage(THREAD_GET_FACEBOOK_USER_UID);
								return;
							}
						} else if (returnResult.code 
								== -9) {
							// not a member yet: join first
							mHandler.sendEmptyMessage(THREAD_JOIN_SOCIAL_FACEBOOK);
							return;
						} else {
							CoreUtil.showMessageDialog(Login.this,
									returnResult.message);
							mHandler.sendEmptyMessage(300);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(300);
			} finally {
				mHandler.sendEmptyMessage(2);
			}

			CoreUtil.quitLooperAfterDialogs();
			Looper.loop();
		}
	}

	class ThreadJoinSocialGooglePlus extends Thread {

		public ThreadJoinSocialGooglePlus() {
			super();
		}

		@Override
		public void run() {
			// Registers the signed-in Google user with the server. On code 0 it starts the login
			// thread again, which then repeats SocialLogin for the same person.
			Looper.prepare();
			super.run();
			sMsgLoading = cLoginView
					.getRStringValue("zepe_msg_loading_join");
			mHandler.sendEmptyMessage(1);

			try {
				GoogleApiClient apiClient = null;

				if (!CoreUtil.isNull(sLoginAccountType)) {
					if (sLoginAccountType
							.equalsIgnoreCase("2")) {
						apiClient = mGoogleApiClient;
					} else if (sLoginAccountType
							.equalsIgnoreCase("4")) {
						apiClient = mGoogleApiClientForPlayGames;
					}
				}

				// google plus user info
				String token = com.google.android.gms.auth.GoogleAuthUtil.getToken(Login.this,
						Plus.AccountApi.getAccountName(apiClient),
						"oauth2:https://www.googleapis.com/auth/plus.login");
				// GoogleAuthUtil.getToken blocks and must not run on the main thread, so it runs
				// here on the worker. The account name is also what is sent as the email.
				Person currentPerson = Plus.PeopleApi.getCurrentPerson(apiClient);

				String name = null;
				String email = null;
				String pictureUrl = null;
				String accountID = null;

				// If the person is null, all four profile values stay null and are still sent to
				// SocialJoin.
				if (currentPerson != null) {
					name = currentPerson != null ? currentPerson.getDisplayName()
							: cLoginView
									.getRStringValue("zepe_field_google_plus_unknown_person");
					email = Plus.AccountApi.getAccountName(apiClient);
					pictureUrl = currentPerson.getImage().getUrl();
					accountID = currentPerson.getId();
				}

				// get return result.
				ReturnResult returnResult = ApiJoin.SocialJoin(
						coreLogic.getsAppCode(), coreLogic.getsAppKey(),
						"2", accountID, email,
						token, name, pictureUrl,
						CoreUtil.getLanguageCode(getApplicationContext()),
						coreLogic.isbDevelopMode());

				// A null result sends no 300, so only the finally's message 2 follows.
				if (returnResult != null) {
					if (returnResult.code == 0) {
						// login with the joined account
						mHandler.sendEmptyMessage(THREAD_LOGIN_SOCIAL_GOOGLE_PLUS);
						return;
					} else {
						CoreUtil.showMessageDialog(Login.this,
								returnResult.message);
						mHandler.sendEmptyMessage(300);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(300);
			} finally {
				mHandler.sendEmptyMessage(2);
			}

			CoreUtil.quitLooperAfterDialogs();
			Looper.loop();
		}
	}

	class ThreadJoinSocialFacebook extends Thread {

		public ThreadJoinSocialFacebook() {
			super();
		}

		@Override
		public void run() {
			// Joins with the Facebook user fetched by the Graph request; a null
			// facebookUserJsonObj skips everything except showing and hiding the loading dialog.
			Looper.prepare();
			super.run();
			sMsgLoading = cLoginView
					.getRStringValue("zepe_msg_loading_join");
			mHandler.sendEmptyMessage(1);

			try {
				if (facebookUserJsonObj != null) {
					String pictureUrl = null;
					// The picture request asks for JSON instead of a redirect, and the URL is read
					// from data.url. A response that CoreUtil.isNull rejects leaves pictureUrl
					// null.
					String pictureResponse = ApiHelper.getUrlData("http://graph.facebook.com/"
			                + facebookUserJsonObj.getString("id")
			                + "/picture?type=normal&redirect=false");
					if (!CoreUtil.isNull(pictureResponse)) {
						JSONObject pictureObject = new JSONObject(pictureResponse);
						pictureUrl = new JSONObject(pictureObject.getJSONObject("data").toString()).getString("url");
					}
					
					String name = null;
					// optString does not throw for an absent key, but getString on email does. A
					// Facebook user without an email therefore ends in the catch and message 300.
					// The username is used when present, otherwise the name.
					String username = facebookUserJsonObj.optString("username");
					if (CoreUtil.isNull(username)) {
						name = facebookUserJsonObj.optString("name");
					} else {
						name = username;
					}
					String email = facebookUserJsonObj.getString("email");
					String accountID = facebookUserJsonObj.getString("id");
					// The join sends facebookAccessToken as its token, while the login thread
					// sends the Facebook id.
					String accessToken = facebookAccessToken;
					
					// get return result.
					ReturnResult returnResult = ApiJoin.SocialJoin(
							coreLogic.getsAppCode(), coreLogic.getsAppKey(),
							"3", accountID, email,
							accessToken, name, pictureUrl,
							CoreUtil.getLanguageCode(getApplicationContext()),
							coreLogic.isbDevelopMode());

					if (returnResult != null) {
						if (returnResult.code == 0) {
							// login with the joined account
							mHandler.sendEmptyMessage(THREAD_LOGIN_SOCIAL_FACEBOOK);
							return;
						} else {
							CoreUtil.showMessageDialog(Login.this,
									returnResult.message);
							mHandler.sendEmptyMessage(300);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(300);
			} finally {
				mHandler.sendEmptyMessage(2);
			}

			CoreUtil.quitLooperAfterDialogs();
			Looper.loop();
		}
	}

	class ThreadGetUserUID extends Thread {

		public ThreadGetUserUID() {
			super();
		}

		@Override
		public void run() {
			// Asks the server for the UID behind the access key saved by the login thread. Code 0
			// stores a uid that CoreUtil.isNull accepts and always moves on to the Google
			// provider-info step, even when the result object is null.
			Looper.prepare();
			super.run();
			sMsgLoading = cLoginView
					.getRStringValue("zepe_msg_loading_login");
			mHandler.sendEmptyMessage(1);

			try {
				// user info
				String accessKey = coreLogic
						.getPref("PrefKeyUserAccessKey");
				
				// get return result.
				ReturnResult returnResult = ApiLogin.GetUID(
						coreLogic.getsAppCode(), coreLogic.getsAppKey(),
						accessKey,
						CoreUtil.getLanguageCode(getApplicationContext()),
						coreLogic.isbDevelopMode());

				if (returnResult != null) {
					if (returnResult.code == 0) {
						JSONObject dataJSONObject = returnResult.result;
						if (dataJSONObject != null) {
							String uid = dataJSONObject.getString("uid");
							
							if (!CoreUtil.isNull(uid)) {
								coreLogic.setPref("PrefKeyUserUID", uid);
							}
						}
						
						// start set user basic info
						mHandler.sendEmptyMessage(THREAD_SET_SOCIAL_USER_BASIC_INFO);
						return;
					} else {
						CoreUtil.showMessageDialog(Login.this,
								returnResult.message);
						mHandler.sendEmptyMessage(300);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(300);
			} finally {
				mHandler.sendEmptyMessage(2);
			}

			CoreUtil.quitLooperAfterDialogs();
			Looper.loop();
		}
	}

	class ThreadGetFacebookUserUID extends Thread {

		public ThreadGetFacebookUserUID() {
			super();
		}

		@Override
		public void run() {
			// Same steps as ThreadGetUserUID, except that success continues with the Facebook
			// provider-info step.
			Looper.prepare();
			super.run();
			sMsgLoading = cLoginView
					.getRStringValue("zepe_msg_loading_login");
			mHandler.sendEmptyMessage(1);

			try {				
				// user info
				String accessKey = coreLogic
						.getPref("PrefKeyUserAccessKey");
				
				// get return result.
				ReturnResult returnResult = ApiLogin.GetUID(
						coreLogic.getsAppCode(), coreLogic.getsAppKey(),
						accessKey,
						CoreUtil.getLanguageCode(getApplicationContext()),
						coreLogic.isbDevelopMode());

				if (returnResult != null) {
					if (returnResult.code == 0) {
						JSONObject dataJSONObject = returnResult.result;
						if (dataJSONObject != null) {
							String uid = dataJSONObject.getString("uid");
							
							if (!CoreUtil.isNull(uid)) {
								coreLogic.setPref("PrefKeyUserUID", uid);
							}
						}
						
						// start set user basic info
						mHandler.sendEmptyMessage(THREAD_SET_SOCIAL_FACEBOOK_BASIC_INFO);
						return;
					} else {
						CoreUtil.showMessageDialog(Login.this,
								returnResult.message);
						mHandler.sendEmptyMessage(300);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(300);
			} finally {
				mHandler.sendEmptyMessage(2);
			}

			CoreUtil.quitLooperAfterDialogs();
			Looper.loop();
		}
	}

	class ThreadSetUserBasicInfo extends Thread {

		public ThreadSetUserBasicInfo() {
			super();
		}

		@Override
		public void run() {
			// Final step for both providers: sends the country and language codes under the stored
			// access key, then returns MEMBER with the stored UID, access key and account type.
			Looper.prepare();
			super.run();
			sMsgLoading = cLoginView
					.getRStringValue("zepe_msg_loading_login");
			mHandler.sendEmptyMessage(1);

			try {
				// user info
				String accessKey = coreLogic
						.getPref("PrefKeyUserAccessKey");
				// These come from preferences written earlier in the chain. If GetUID stored
				// nothing, whatever uid was saved before is returned.
				String uid = coreLogic
						.getPref("PrefKeyUserUID");
				String accountType = coreLogic
						.getPref("PrefKeyUserAccountType");
				
				// get return result.
				ReturnResult returnResult = ApiLogin
						.SetBasicProfile(coreLogic.getsAppCode(), coreLogic
								.getsAppKey(), accessKey,
								CoreUtil.getCountryCode(getApplicationContext()),
								CoreUtil.getLanguageCode(getApplicationContext()),
								coreLogic.isbDevelopMode());

				if (returnResult != null) {
					if (returnResult.code == 0) {
						// return value
						Intent intent = new Intent();
						intent.putExtra("PARAM_LOGIN_TYPE", "MEMBER");
						intent.putExtra("PARAM_USER_UID", uid);
						intent.putExtra("PARAM_USER_ACCESS_KEY", accessKey);
						intent.putExtra("PARAM_USER_ACCOUNT_TYPE", accountType);
						// The success path has no return, so after finish the finally still posts
						// 2 and the thread goes on to Looper.loop like the failure paths.
						setResult(RESULT_OK, intent);
						finish();
					} else {
						CoreUtil.showMessageDialog(Login.this,
								returnResult.message);
						mHandler.sendEmptyMessage(300);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(300);
			} finally {
				mHandler.sendEmptyMessage(2);
			}

			CoreUtil.quitLooperAfterDialogs();
			Looper.loop();
		}
	}

	class ThreadSetSocialUserBasicInfo extends Thread {

		public ThreadSetSocialUserBasicInfo() {
			super();
		}

		@Override
		public void run() {
			// Sends the Google profile (ID, account name, OAuth token, display name and picture
			// URL) to SetProviderInfo under the stored access key, choosing the client by
			// sLoginAccountType as the join thread does.
			Looper.prepare();
			super.run();
			sMsgLoading = cLoginView
					.getRStringValue("zepe_msg_loading_login");
			mHandler.sendEmptyMessage(1);

			try {
				// user info
				String accessKey = coreLogic
						.getPref("PrefKeyUserAccessKey");
				String uid = coreLogic
						.getPref("PrefKeyUserUID");
				
				GoogleApiClient apiClient = null;

				String pictureUrl = null;
				String name = null;
				String email = null;
				String accountID = null;

				if (!CoreUtil.isNull(sLoginAccountType)) {
					if (sLoginAccountType
							.equalsIgnoreCase("2")) {
						apiClient = mGoogleApiClient;
					} else if (sLoginAccountType
							.equalsIgnoreCase("4")) {
						apiClient = mGoogleApiClientForPlayGames;
					}
				}
				
				// google plus user info
				String token = com.google.android.gms.auth.GoogleAuthUtil.getToken(Login.this,
						Plus.AccountApi.getAccountName(apiClient),
						"oauth2:https://www.googleapis.com/auth/plus.login");
				Person currentPerson = Plus.PeopleApi.getCurrentPerson(apiClient);

				if (currentPerson != null) {
					name = currentPerson != null ? currentPerson.getDisplayName()
							: cLoginView
									.getRStringValue("zepe_field_google_plus_unknown_person");
					email = Plus.AccountApi.getAccountName(apiClient);
					pictureUrl = currentPerson.getImage().getUrl();
					accountID = currentPerson.getId();
				}
				
				// get return result.
				ReturnResult returnResult = ApiLogin
						.SetProviderInfo(coreLogic.getsAppCode(), coreLogic
								.getsAppKey(), accessKey,
								"2",
								accountID,
								email,
								token, name, pictureUrl,
								coreLogic.isbDevelopMode());

				if (returnResult != null) {
					if (returnResult.code == 0) {
						mHandler.sendEmptyMessage(THREAD_SET_USER_BASIC_INFO);
						return;
					} else {
						CoreUtil.showMessageDialog(Login.this,
								returnResult.message);
						mHandler.sendEmptyMessage(300);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(300);
			} finally {
				mHandler.sendEmptyMessage(2);
			}

			CoreUtil.quitLooperAfterDialogs();
			Looper.loop();
		}
	}

	class ThreadSetSocialFacebookUserBasicInfo extends Thread {

		public ThreadSetSocialFacebookUserBasicInfo() {
			super();
		}

		@Override
		public void run() {
			// Facebook counterpart of the provider-info step: it builds the same fields as the
			// Facebook join thread and sends them to SetProviderInfo.
			Looper.prepare();
			super.run();
			sMsgLoading = cLoginView
					.getRStringValue("zepe_msg_loading_login");
			mHandler.sendEmptyMessage(1);

			try {

				// user info
				String accessKey = coreLogic
						.getPref("PrefKeyUserAccessKey");
				String uid = coreLogic
						.getPref("PrefKeyUserUID");

				String pictureUrl = null;
				// facebookUserJsonObj is used here without a null check; if it is null, the
				// exception lands in the catch, which posts 300.
				String pictureResponse = ApiHelper.getUrlData("http://graph.facebook.com/"
		                + facebookUserJsonObj.getString("id")
		                + "/picture?type=normal&redirect=false");
				if (!CoreUtil.isNull(pictureResponse)) {
					JSONObject pictureObject = new JSONObject(pictureResponse);
					pictureUrl = new JSONObject(pictureObject.getJSONObject("data").toString()).getString("url");
				}
				
				String name = null;
				String username = facebookUserJsonObj.optString("username");
				if (CoreUtil.isNull(username)) {
					name = facebookUserJsonObj.optString("name");
				} else {
					name = username;
				}
				// A missing email throws JSONException, which is handled the same way as in the
				// join thread.
				String email = facebookUserJsonObj.getString("email");
				String accountID = facebookUserJsonObj.getString("id");
				String accessToken = facebookAccessToken;
				
				// get return result.
				ReturnResult returnResult = ApiLogin.SetProviderInfo(
						coreLogic.getsAppCode(), coreLogic.getsAppKey(),
						accessKey, "3",
						accountID, email, accessToken, name, pictureUrl,
						coreLogic.isbDevelopMode());

				if (returnResult != null) {
					if (returnResult.code == 0) {
						// Both provider-info threads continue with ThreadSetUserBasicInfo on code
						// 0.
						mHandler.sendEmptyMessage(THREAD_SET_USER_BASIC_INFO);
						return;
					} else {
						CoreUtil.showMessageDialog(Login.this,
								returnResult.message);
						mHandler.sendEmptyMessage(300);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(300);
			} finally {
				mHandler.sendEmptyMessage(2);
			}

			CoreUtil.quitLooperAfterDialogs();
			Looper.loop();
		}
	}

}
