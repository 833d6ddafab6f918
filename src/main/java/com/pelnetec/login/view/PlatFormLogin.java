/*
 * Runs the account login screen: a user either types an ID and password or picks an account saved
 * earlier in preferences, and the screen then drives a chain of background API calls until it
 * returns the user's UID and access key to its caller through setResult. Views are bound in
 * startActivity, the saved-account list is loaded from the "PrefKeyUserIDList" JSON preference
 * into mDataAccountList and shown through LoginIdAdapter, and validLogin picks the route. Each
 * step is a Thread subclass that posts integer codes to mHandler, which on the main looper starts
 * the next thread, shows or dismisses the progress dialog, or re-enables the buttons. A typed
 * login runs 100, 106, 108; a saved account runs 113, 114 or 115 by its type and then 112. Fields
 * such as sLoginType, sLoginSocialUID, sLoginAccessKey and sLoginPlatFormID are shared between the
 * UI listeners and those threads.
 */
package com.pelnetec.login.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnetec.login.api.ApiLogin;
import com.pelnetec.login.core.CoreUtil;
import com.pelnetec.login.data.DataAccount;
import com.pelnetec.login.data.DataCommon;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds on LoginBase, which supplies cLoginView for resource IDs, strings, layouts and intents
 * looked up by name, coreLogic for preferences, app code, app key and the develop-mode flag, and
 * pdLoading for the progress dialog.
 */
public class PlatFormLogin extends LoginBase {
    LinearLayout llLoginSelectIdWrap, llLoginInputWrap, llLoginIdListWrap;
    ImageButton ibLoginSelectId;
    ImageView ivLoginType;
    EditText etLoginId, etLoginPassword;
    LinearLayout llLoginSubmitWrap, llJoinWrap;
    ListView lvLoginIdList;

    /**
     * True while the ID and password fields hold a saved account instead of typed input;
     * validLogin then routes by sLoginType, and idAndPwdOnFocusChangeListener clears it once the
     * user focuses the ID field.
     */
    boolean isSelectStoreId;
    /**
     * Values copied from the chosen saved account and read by the worker threads: sLoginType ("1",
     * "2" or "3") picks the check thread, sLoginSocialUID feeds the social login calls, and
     * sLoginAccessKey and sLoginPlatFormID may be refreshed by a check thread before
     * ThreadStoreLogin reads them. Each thread sets sMsgLoading just before posting 1, so the
     * dialog shows that text.
     */
    String sLoginType, sLoginSocialUID, sLoginAccessKey, sLoginPlatFormID, sLoginAccountType, sMsgLoading;

    /**
     * Same list instance that mAdapter wraps, so entries appended by setIDList appear in the list
     * view once notifyDataSetChanged is called.
     */
    ArrayList<DataAccount> mDataAccountList = new ArrayList<DataAccount>();
    LoginIdAdapter mAdapter;

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Reacts only to focus gained while a saved account is shown. Focusing the password field
     * clears just the password and keeps the saved-account route, so the user can retype it;
     * focusing the ID field clears both fields, puts back the plain ID icon and leaves
     * saved-account mode, so the next submit runs the typed login (message 100).
     */
    private View.OnFocusChangeListener idAndPwdOnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                if (isSelectStoreId) {
                    if (etLoginPassword.getId() == v.getId()) {
                        etLoginPassword.setText("");
                    } else {
                        etLoginId.setText("");
                        etLoginPassword.setText("");
                        ivLoginType.setBackgroundResource(cLoginView.getRDrawable("zepe_ic_id"));
                        isSelectStoreId = false;
                    }
                }
            }
        }
    };

    /**
     * Shared by the select wrapper, its image button and the list's own button: swaps which of the
     * input panel and the saved-ID list is visible. If neither is VISIBLE, or either view is null,
     * nothing changes.
     */
    private View.OnClickListener viewIdListOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (llLoginInputWrap != null && llLoginIdListWrap != null) {
                if (llLoginInputWrap.getVisibility() == View.VISIBLE) {
                    llLoginInputWrap.setVisibility(View.GONE);
                    llLoginIdListWrap.setVisibility(View.VISIBLE);
                } else if (llLoginIdListWrap.getVisibility() == View.VISIBLE) {
                    llLoginInputWrap.setVisibility(View.VISIBLE);
                    llLoginIdListWrap.setVisibility(View.GONE);
                }
            }
        }
    };

    /**
     * Loads the tapped saved account into the form: fills ID and password, sets the type icon,
     * copies type, social UID, access key and platform ID into the shared fields and sets
     * isSelectStoreId, so a submit goes through the saved-account check for that type.
     */
    private AdapterView.OnItemClickListener selectIdListOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            if (etLoginId != null) {
                // The position comes from the list view over mDataAccountList, so getItem returns
                // the entry that row was drawn from.
                DataAccount mItemData = (DataAccount) mAdapter.getItem(position);
                if (mItemData != null) {
                    isSelectStoreId = true;

                    String sAccountID = mItemData.getAccountID();
                    etLoginId.setText(sAccountID);
                    etLoginPassword.setText(mItemData.getAccountPwd());

                    String sAccountType = mItemData.getAccountType();
                    int iResDrawableType = 0;
                    // Types "1", "2" and "3" each have an icon; any other type leaves
                    // iResDrawableType at 0, so the icon stays as it was while sLoginType still
                    // takes that value below.
                    if (sAccountType.equalsIgnoreCase("1")) {
                        iResDrawableType = cLoginView.getRDrawable("zepe_ic_user_type_zepe");
                    } else if (sAccountType.equalsIgnoreCase("2")) {
                        iResDrawableType = cLoginView.getRDrawable("zepe_ic_user_type_google_plus");
                    } else if (sAccountType.equalsIgnoreCase("3")) {
                        iResDrawableType = cLoginView.getRDrawable("zepe_ic_user_type_facebook");
                    }

                    if (iResDrawableType != 0) {
                        ivLoginType.setBackgroundResource(iResDrawableType);
                    }

                    sLoginType = sAccountType;
                    sLoginSocialUID = mItemData.getAccountSocialUID();
                    sLoginAccessKey = mItemData.getAccountAccessKey();
                    sLoginPlatFormID = mItemData.getAccountPlatFormID();

                    // Switches back only if the list panel is the one showing, so the form becomes
                    // visible with the loaded values.
                    if (llLoginInputWrap != null && llLoginIdListWrap != null) {
                        if (llLoginIdListWrap.getVisibility() == View.VISIBLE) {
                            llLoginIdListWrap.setVisibility(View.GONE);
                            llLoginInputWrap.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        }
    };

    /**
     * Submit always marks the account type as "1" before validation; the route actually taken
     * depends on isSelectStoreId and sLoginType inside validLogin.
     */
    private View.OnClickListener loginSubmitOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            sLoginAccountType = "1";
            validLogin();
        }
    };

    /**
     * Buttons are disabled before the join screen opens and come back through onActivityResult
     * only when that screen returns without RESULT_OK; request code 4 is the one onActivityResult
     * matches.
     */
    private View.OnClickListener joinOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            disabledButton();
            startActivityForResult(cLoginView.getIntent(5), 4);
        }
    };

    /**
     * Keeps a second tap from starting another login chain while one is running; enabledButton
     * undoes it, through message 300 or a cancelled join.
     */
    final void disabledButton() {
        llLoginSubmitWrap.setEnabled(false);
        llJoinWrap.setEnabled(false);
    }

    final void enabledButton() {
        llLoginSubmitWrap.setEnabled(true);
        llJoinWrap.setEnabled(true);
    }

    /**
     * Binds views by resource name, wires listeners and loads saved accounts. Any exception here,
     * such as findViewById returning null and the result then being dereferenced, shows an error
     * toast and finishes the activity, so the screen does not stay up half bound.
     */
    @Override
    protected void startActivity() {
        super.startActivity();

        try {
            getIntent().getExtras();

            lvLoginIdList = (ListView) findViewById(cLoginView.getRID("zepe_lv_login_id_list"));
            llLoginInputWrap = (LinearLayout) findViewById(cLoginView.getRID("zepe_ll_login_input_wrap"));
            llLoginIdListWrap = (LinearLayout) findViewById(cLoginView.getRID("zepe_ll_login_id_list_wrap"));
            llLoginSelectIdWrap = (LinearLayout) findViewById(cLoginView.getRID("zepe_ll_login_id_select_wrap"));
            ibLoginSelectId = (ImageButton) findViewById(cLoginView.getRID("zepe_ib_login_id_select"));

            ivLoginType = (ImageView) findViewById(cLoginView.getRID("zepe_iv_login_type"));
            etLoginId = (EditText) findViewById(cLoginView.getRID("zepe_et_login_id"));
            etLoginPassword = (EditText) findViewById(cLoginView.getRID("zepe_et_login_password"));

            llLoginSubmitWrap = (LinearLayout) findViewById(cLoginView.getRID("zepe_ll_login_submit_wrap"));
            llJoinWrap = (LinearLayout) findViewById(cLoginView.getRID("zepe_ll_join_wrap"));

            ImageButton mIbIdList = (ImageButton) findViewById(cLoginView.getRID("zepe_ib_login_id_list_select"));

            llLoginSelectIdWrap.setOnClickListener(viewIdListOnClickListener);
            ibLoginSelectId.setOnClickListener(viewIdListOnClickListener);
            mIbIdList.setOnClickListener(viewIdListOnClickListener);

            llJoinWrap.setOnClickListener(joinOnClickListener);

            // Password input passes through the CoreUtil.filterAlphaNum input filter.
            etLoginPassword.setFilters(new InputFilter[]{CoreUtil.filterAlphaNum});

            etLoginId.setOnFocusChangeListener(idAndPwdOnFocusChangeListener);
            etLoginPassword.setOnFocusChangeListener(idAndPwdOnFocusChangeListener);

            // The adapter must exist before setIDList runs, because setIDList calls
            // mAdapter.notifyDataSetChanged after filling the list.
            mAdapter = new LoginIdAdapter(this, mDataAccountList);
            lvLoginIdList.setAdapter(mAdapter);

            setIDList();

            lvLoginIdList.setOnItemClickListener(selectIdListOnItemClickListener);

            llLoginSubmitWrap.setOnClickListener(loginSubmitOnClickListener);
        } catch (Exception ex) {
            ex.printStackTrace();
            Toast.makeText(this, cLoginView.getRString("zepe_msg_error_set_data"), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Handles only request code 4 from the join screen. On RESULT_OK the login type, user UID and
     * access key extras it returned are passed straight through as this activity's result and the
     * activity finishes; any other result code just re-enables the buttons disabled by
     * joinOnClickListener.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 4) {
            if (resultCode == RESULT_OK) {
                Intent intent = new Intent();
                intent.putExtra("PARAM_LOGIN_TYPE", data.getStringExtra("PARAM_LOGIN_TYPE"));
                intent.putExtra("PARAM_USER_UID", data.getStringExtra("PARAM_USER_UID"));
                intent.putExtra("PARAM_USER_ACCESS_KEY", data.getStringExtra("PARAM_USER_ACCESS_KEY"));

                setResult(RESULT_OK, intent);
                finish();
            } else {
                enabledButton();
            }
        }

        // Called for every request code, including 4, after the handling above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Dismisses a progress dialog that a worker thread's message 1 may have left showing, before
     * the activity's window goes away.
     */
    @Override
    protected void onDestroy() {
        if (pdLoading != null) {
            pdLoading.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Reads the saved-account list from the "PrefKeyUserIDList" preference, a JSON array of
     * objects written by storeAccountInfo, appends one DataAccount per entry and preselects an
     * account. A preference that CoreUtil.isNull reports leaves the list empty and the form blank;
     * a malformed array or an entry lacking one of the six keys throws JSONException, which is
     * printed and skips the remaining entries and the notifyDataSetChanged call.
     */
    private void setIDList() {
        try {
            String sPrefKeyIDList = coreLogic.getPref("PrefKeyUserIDList");

            if (!CoreUtil.isNull(sPrefKeyIDList)) {
                JSONArray mJsonArrayIDList = new JSONArray(sPrefKeyIDList);
                // With exactly one saved account the selector is hidden because there is nothing
                // to choose; with two or more it is shown. Example: one entry of type "1" hides
                // both selector views and prefills that account; three entries show them and
                // prefill at most one.
                if (mJsonArrayIDList.length() == 1) {
                    llLoginSelectIdWrap.setVisibility(View.GONE);
                    ibLoginSelectId.setVisibility(View.GONE);
                } else {
                    llLoginSelectIdWrap.setVisibility(View.VISIBLE);
                    ibLoginSelectId.setVisibility(View.VISIBLE);
                }

                for (int i = 0; i < mJsonArrayIDList.length(); i++) {
                    JSONObject mJsonObjectData = (JSONObject) mJsonArrayIDList.get(i);
                    // get(...).toString() turns every stored value into a string, so a JSON null
                    // comes back as the text "null" rather than a Java null.
                    String sAccountType = mJsonObjectData.get("accountType").toString();
                    String sAccountID = mJsonObjectData.get("accountID").toString();
                    String sAccountPwd = mJsonObjectData.get("accountPwd").toString();
                    String sAccountSocialUID = mJsonObjectData.get("accountSocialUID").toString();
                    String sAccountAccessKey = mJsonObjectData.get("accountAccessKey").toString();
                    String sAccountPlatFormID = mJsonObjectData.get("accountPlatFormID").toString();

                    DataAccount mDataAccount = new DataAccount();
                    mDataAccount.setAccountType(sAccountType);
                    mDataAccount.setAccountID(sAccountID);
                    mDataAccount.setAccountPwd(sAccountPwd);
                    mDataAccount.setAccountSocialUID(sAccountSocialUID);
                    mDataAccount.setAccountAccessKey(sAccountAccessKey);
                    mDataAccount.setAccountPlatFormID(sAccountPlatFormID);

                    mDataAccountList.add(mDataAccount);

                    // Single-entry case: that entry is loaded into the form, icon and shared
                    // fields just as a tap on it in the list would do, without the panel switch.
                    if (mJsonArrayIDList.length() == 1) {
                        isSelectStoreId = true;

                        etLoginId.setText(sAccountID);
                        etLoginPassword.setText(sAccountPwd);

                        int iResDrawableType = 0;
                        if (sAccountType.equalsIgnoreCase("1")) {
                            iResDrawableType = cLoginView.getRDrawable("zepe_ic_user_type_zepe");
                        } else if (sAccountType.equalsIgnoreCase("2")) {
                            iResDrawableType = cLoginView.getRDrawable("zepe_ic_user_type_google_plus");
                        } else if (sAccountType.equalsIgnoreCase("3")) {
                            iResDrawableType = cLoginView.getRDrawable("zepe_ic_user_type_facebook");
                        }
                        if (iResDrawableType != 0) {
                            ivLoginType.setBackgroundResource(iResDrawableType);
                        }

                        sLoginType = sAccountType;
                        sLoginSocialUID = sAccountSocialUID;
                        sLoginAccessKey = sAccountAccessKey;
                        sLoginPlatFormID = sAccountPlatFormID;
                    } else {
                        // Multi-entry case: isSelectStoreId is set on every entry, but only the
                        // entry whose type and ID both match, case-insensitively, the last login
                        // recorded by storeAccountInfo fills the form. If none matches, the fields
                        // stay empty while isSelectStoreId is still true.
                        isSelectStoreId = true;

                        String sPrefKeyLastAccountType = coreLogic.getPref("PrefKeyLatelyLoginAccountType");
                        String sPrefKeyLastAccountID = coreLogic.getPref("PrefKeyLatelyLoginAccountID");

                        if (sPrefKeyLastAccountType.equalsIgnoreCase(sAccountType) && sPrefKeyLastAccountID.equalsIgnoreCase(sAccountID)) {
                            etLoginId.setText(sAccountID);
                            etLoginPassword.setText(sAccountPwd);

                            int iResDrawableType = 0;
                            if (sAccountType.equalsIgnoreCase("1")) {
                                iResDrawableType = cLoginView.getRDrawable("zepe_ic_user_type_zepe");
                            } else if (sAccountType.equalsIgnoreCase("2")) {
                                iResDrawableType = cLoginView.getRDrawable("zepe_ic_user_type_google_plus");
                            } else if (sAccountType.equalsIgnoreCase("3")) {
                                iResDrawableType = cLoginView.getRDrawable("zepe_ic_user_type_facebook");
                            }
                            if (iResDrawableType != 0) {
                                ivLoginType.setBackgroundResource(iResDrawableType);
                            }

                            sLoginType = sAccountType;
                            sLoginSocialUID = sAccountSocialUID;
                            sLoginAccessKey = sAccountAccessKey;
                            sLoginPlatFormID = sAccountPlatFormID;
                        }
                    }
                }

                // Reached only when the preference held a list and parsing got through every
                // entry.
                mAdapter.notifyDataSetChanged();
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Records a successful login: writes the lately-used type and ID preferences, then adds or
     * replaces this account in the "PrefKeyUserIDList" JSON array. An account is identified by
     * type plus ID, compared case-insensitively. A null argument does nothing. Called from the
     * worker threads right after a successful login response.
     */
    final void storeAccountInfo(DataAccount mDataAccount) {
        if (mDataAccount != null) {
            String sPrefKeyIDList = coreLogic.getPref("PrefKeyUserIDList");

            // These two preferences are what setIDList compares against to preselect an account;
            // they are written before the JSON work, so they change even if the list update later
            // throws JSONException.
            coreLogic.setPref("PrefKeyLatelyLoginAccountType", mDataAccount.getAccountType());
            coreLogic.setPref("PrefKeyLatelyLoginAccountID", mDataAccount.getAccountID());

            try {
                if (!CoreUtil.isNull(sPrefKeyIDList)) {
                    JSONArray mJsonArrayIDList = new JSONArray(sPrefKeyIDList);

                    int iNullIndex = 0;
                    boolean bIsNewAccount = true;
                    // Scans the whole array and keeps the index of the last entry whose type and
                    // ID match. Example: stored [("1","kim"), ("3","a@b")] and incoming
                    // ("1","KIM") give iNullIndex 0 and bIsNewAccount false; incoming ("2","kim")
                    // matches nothing, so bIsNewAccount stays true.
                    for (int i = 0; i < mJsonArrayIDList.length(); i++) {
                        JSONObject mJsonObjectData = (JSONObject) mJsonArrayIDList.get(i);

                        String sAccountType = mJsonObjectData.get("accountType").toString();
                        String sAccountID = mJsonObjectData.get("accountID").toString();

                        if (sAccountType.equalsIgnoreCase(mDataAccount.getAccountType())) {
                            if (sAccountID.equalsIgnoreCase(mDataAccount.getAccountID())) {
                                iNullIndex = i;
                                bIsNewAccount = false;
                            }
                        }
                    }

                    JSONArray mJsonSaveArray;
                    // A new account is appended to the parsed array, so it ends last; in the
                    // example above, ("2","kim") makes the list three long.
                    if (bIsNewAccount) {
                        JSONObject mJsonObjectSaveData = new JSONObject();
                        mJsonObjectSaveData.put("accountType", mDataAccount.getAccountType());
                        mJsonObjectSaveData.put("accountID", mDataAccount.getAccountID());
                        // A password or social UID that CoreUtil.isNull reports is stored as the
                        // literal "000000", so the key is present for setIDList, which reads every
                        // key. Social logins never set a password and the typed logins never set a
                        // social UID, so for them this branch decides what that key holds.
                        if (CoreUtil.isNull(mDataAccount.getAccountPwd())) {
                            mJsonObjectSaveData.put("accountPwd", "000000");
                        } else {
                            mJsonObjectSaveData.put("accountPwd", mDataAccount.getAccountPwd());
                        }
                        if (CoreUtil.isNull(mDataAccount.getAccountSocialUID())) {
                            mJsonObjectSaveData.put("accountSocialUID", "000000");
                        } else {
                            mJsonObjectSaveData.put("accountSocialUID", mDataAccount.getAccountSocialUID());
                        }
                        mJsonObjectSaveData.put("accountAccessKey", mDataAccount.getAccountAccessKey());
                        mJsonObjectSaveData.put("accountPlatFormID", mDataAccount.getAccountPlatFormID());

                        mJsonArrayIDList.put(mJsonObjectSaveData);

                        mJsonSaveArray = mJsonArrayIDList;
                    } else {
                        JSONObject mJsonObjectSaveData = new JSONObject();
                        mJsonObjectSaveData.put("accountType", mDataAccount.getAccountType());
                        mJsonObjectSaveData.put("accountID", mDataAccount.getAccountID());
                        if (CoreUtil.isNull(mDataAccount.getAccountPwd())) {
                            mJsonObjectSaveData.put("accountPwd", "000000");
                        } else {
                            mJsonObjectSaveData.put("accountPwd", mDataAccount.getAccountPwd());
                        }
                        if (CoreUtil.isNull(mDataAccount.getAccountSocialUID())) {
                            mJsonObjectSaveData.put("accountSocialUID", "000000");
                        } else {
                            mJsonObjectSaveData.put("accountSocialUID", mDataAccount.getAccountSocialUID());
                        }
                        mJsonObjectSaveData.put("accountAccessKey", mDataAccount.getAccountAccessKey());
                        mJsonObjectSaveData.put("accountPlatFormID", mDataAccount.getAccountPlatFormID());

                        mJsonSaveArray = new JSONArray();
                        for (int i = 0; i < mJsonArrayIDList.length(); i++) {
                            if (i != iNullIndex) {
                                mJsonSaveArray.put(mJsonArrayIDList.get(i));
                            } else {
                                mJsonSaveArray.put(mJsonObjectSaveData);
                            }
                        }
                    }

                    coreLogic.setPref("PrefKeyUserIDList", mJsonSaveArray.toString());
                } else {
                    JSONObject mJsonObjectData = new JSONObject();
                    mJsonObjectData.put("accountType", mDataAccount.getAccountType());
                    mJsonObjectData.put("accountID", mDataAccount.getAccountID());
                    if (CoreUtil.isNull(mDataAccount.getAccountPwd())) {
                        mJsonObjectData.put("accountPwd", "000000");
                    } else {
                        mJsonObjectData.put("accountPwd", mDataAccount.getAccountPwd());
                    }
                    if (CoreUtil.isNull(mDataAccount.getAccountSocialUID())) {
                        mJsonObjectData.put("accountSocialUID", "000000");
                    } else {
                        mJsonObjectData.put("accountSocialUID", mDataAccount.getAccountSocialUID());
                    }
                    mJsonObjectData.put("accountAccessKey", mDataAccount.getAccountAccessKey());
                    mJsonObjectData.put("accountPlatFormID", mDataAccount.getAccountPlatFormID());

                    JSONArray mJsonArrayIDList = new JSONArray();
                    mJsonArrayIDList.put(mJsonObjectData);

                    coreLogic.setPref("PrefKeyUserIDList", mJsonArrayIDList.toString());
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Checks the ID first, then the password, so an empty ID is reported even when the password is
     * also empty; a resource ID of 0 means both passed. On success the buttons are disabled and a
     * start code is posted to mHandler, so the first worker thread is started from the UI thread.
     */
    final void validLogin() {
        String sTmpLoginId = etLoginId.getText().toString();
        String sTmpLoginPassword = etLoginPassword.getText().toString();

        int iValidMessageResId = 0;

        if (CoreUtil.isNull(sTmpLoginId)) {
            iValidMessageResId = cLoginView.getRString("zepe_msg_valid_empty_id");
        } else if (CoreUtil.isNull(sTmpLoginPassword)) {
            iValidMessageResId = cLoginView.getRString("zepe_msg_valid_empty_password");
        }

        if (iValidMessageResId == 0) {
            disabledButton();

            // Saved-account route by type: "1" posts 113, "2" posts 114, "3" posts 115, and each
            // of those threads posts 112 on success. Any other type posts nothing, so no thread
            // starts and the buttons stay disabled.
            if (isSelectStoreId) {
                if (sLoginType.equalsIgnoreCase("1")) {
                    mHandler.sendEmptyMessage(113);
                } else if (sLoginType.equalsIgnoreCase("2")) {
                    mHandler.sendEmptyMessage(114);
                } else if (sLoginType.equalsIgnoreCase("3")) {
                    mHandler.sendEmptyMessage(115);
                }
            } else {
                // Typed input: 100 starts ThreadLogin, which continues through 106 and 108.
                mHandler.sendEmptyMessage(100);
            }
        } else {
            // Validation failure keeps the buttons usable and shows the message in a dialog; no
            // thread starts.
            enabledButton();
            CoreUtil.showMessageDialog(this, getResources().getString(iValidMessageResId));
        }
    }

    /**
     * Built in a field initializer with the no-argument Handler constructor, so it is tied to the
     * looper of the thread constructing the activity, the main thread, and every case below runs
     * on the UI thread. Codes: 1 shows and 2 dismisses the progress dialog, 300 re-enables the
     * buttons, and each other code starts one worker thread, which is how one login step hands off
     * to the next.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // pdLoading is replaced on each 1, so it refers to the most recent dialog, and
                    // a 2 dismisses only that one.
                    pdLoading = ProgressDialog.show(PlatFormLogin.this, null, sMsgLoading, true);
                    break;
                case 2:
                    if (pdLoading != null) {
                        pdLoading.dismiss();
                    }
                    break;

                // Typed login chain: 100 ThreadLogin gets the access key, 106 ThreadGetUserUID
                // gets the UID, 108 ThreadSetUserBasicInfo sends the profile and returns the
                // result.
                case 100:
                    ThreadLogin mThreadLogin = new ThreadLogin();
                    mThreadLogin.start();
                    break;
                case 106:
                    ThreadGetUserUID mThreadGetUserUID = new ThreadGetUserUID();
                    mThreadGetUserUID.start();
                    break;
                case 108:
                    ThreadSetUserBasicInfo mThreadSetUserBasicInfo = new ThreadSetUserBasicInfo();
                    mThreadSetUserBasicInfo.start();
                    break;

                // Saved-account chain: 113, 114 or 115 revalidates the account for its type, then
                // 112 ThreadStoreLogin fetches the UID with the refreshed key and returns the
                // result.
                case 112:
                    ThreadStoreLogin mThreadStoreLogin = new ThreadStoreLogin();
                    mThreadStoreLogin.start();
                    break;
                case 113:
                    ThreadStoreZepeLoginCheck mThreadStoreZepeLoginCheck = new ThreadStoreZepeLoginCheck();
                    mThreadStoreZepeLoginCheck.start();
                    break;
                case 114:
                    ThreadStoreGooglePlusLoginCheck mThreadStoreGooglePlusLoginCheck = new ThreadStoreGooglePlusLoginCheck();
                    mThreadStoreGooglePlusLoginCheck.start();
                    break;
                case 115:
                    ThreadStoreFacebookLoginCheck mThreadStoreFacebookLoginCheck = new ThreadStoreFacebookLoginCheck();
                    mThreadStoreFacebookLoginCheck.start();
                    break;

                // Posted by the threads on an error response or exception, so the user can try
                // again.
                case 300:
                    enabledButton();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * List adapter over the saved accounts; each row shows a type icon and the account ID.
     */
    public class LoginIdAdapter extends BaseAdapter {
        private Activity mActivity;
        private LayoutInflater inflater;
        private List<DataAccount> mDataList;

        /**
         * Keeps the caller's list by reference, so later appends to mDataAccountList are visible
         * after notifyDataSetChanged. The raw List parameter is assigned to List<DataAccount>
         * without a check.
         */
        public LoginIdAdapter(Activity activity, List dataList) {
            this.mActivity = activity;
            this.mDataList = dataList;
        }

        @Override
        public int getCount() {
            return mDataList.size();
        }

        @Override
        public Object getItem(int i) {
            return mDataList.get(i);
        }

        /**
         * Row IDs are just positions, so they are not stable across list changes.
         */
        @Override
        public long getItemId(int i) {
            return i;
        }

        class ViewHolder {
            ImageView ivRowAccountType;
            TextView tvRowAccountID;
        }

        /**
         * Inflates a row only when no recycled view is given and caches its two child views in a
         * ViewHolder tag, so scrolling reuses rows without repeated findViewById calls. The
         * inflater is fetched on the first call.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (inflater == null) {
                inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            }

            ViewHolder mHolder;
            if (convertView == null) {
                convertView = inflater.inflate(PlatFormLogin.this.cLoginView.getRLayout("zepe_view_login_id_list"), parent, false);

                mHolder = new ViewHolder();
                mHolder.ivRowAccountType = (ImageView) convertView.findViewById(PlatFormLogin.this.cLoginView.getRID("zepe_iv_row_login_user_type"));
                mHolder.tvRowAccountID = (TextView) convertView.findViewById(PlatFormLogin.this.cLoginView.getRID("zepe_tv_row_login_id"));

                convertView.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) convertView.getTag();
            }

            DataAccount mDataAccount = mDataList.get(position);

            // Types "1", "2" and "3" set the icon; other types leave the icon view's current
            // background in place.
            if (mDataAccount != null) {
                String sAccountType = mDataAccount.getAccountType();

                if (sAccountType.equalsIgnoreCase("1")) {
                    mHolder.ivRowAccountType.setBackgroundResource(PlatFormLogin.this.cLoginView.getRDrawable("zepe_ic_user_type_zepe"));
                } else if (sAccountType.equalsIgnoreCase("2")) {
                    mHolder.ivRowAccountType.setBackgroundResource(PlatFormLogin.this.cLoginView.getRDrawable("zepe_ic_user_type_google_plus"));
                } else if (sAccountType.equalsIgnoreCase("3")) {
                    mHolder.ivRowAccountType.setBackgroundResource(PlatFormLogin.this.cLoginView.getRDrawable("zepe_ic_user_type_facebook"));
                }

                mHolder.tvRowAccountID.setText(mDataAccount.getAccountID());
            }

            return convertView;
        }
    }

    /**
     * Second step of the typed login, started by 106: calls GetUID with the access key ThreadLogin
     * saved under "PrefKeyUserAccessKey", stores a non-empty "uid" as "PrefKeyUserUID" and posts
     * 108. An error code shows the server's message and posts 300.
     */
    class ThreadGetUserUID extends Thread {
        public ThreadGetUserUID() {
        }

        @Override
        public void run() {
            // Looper.prepare gives this worker thread its own message queue, which Toast and
            // dialogs created from it need; super.run does nothing, since the thread was built
            // without a Runnable.
            Looper.prepare();
            super.run();

            PlatFormLogin.this.sMsgLoading = PlatFormLogin.this.cLoginView.getRStringValue("zepe_msg_loading_login");
            PlatFormLogin.this.mHandler.sendEmptyMessage(1);

            try {
                String sLoginAccessKey = PlatFormLogin.this.coreLogic.getPref("PrefKeyUserAccessKey");
                DataCommon.ReturnResult mResultGetUID = ApiLogin.GetUID(PlatFormLogin.this.coreLogic.getsAppCode(), PlatFormLogin.this.coreLogic.getsAppKey(), sLoginAccessKey, CoreUtil.getLanguageCode(PlatFormLogin.this.getApplicationContext()), PlatFormLogin.this.coreLogic.isbDevelopMode());

                if (mResultGetUID != null) {
                    if (mResultGetUID.code == 0) {
                        JSONObject mJsonObjectResult = mResultGetUID.result;

                        if (mJsonObjectResult != null) {
                            String sUserUID = mJsonObjectResult.getString("uid");

                            if (!CoreUtil.isNull(sUserUID)) {
                                PlatFormLogin.this.coreLogic.setPref("PrefKeyUserUID", sUserUID);
                            }
                        }

                        // The finally block still runs after this return and posts 2 behind 108,
                        // so this step's dialog is dismissed while the next thread posts its own
                        // 1.
                        PlatFormLogin.this.mHandler.sendEmptyMessage(108);
                        // the looper only runs when the request did not succeed
                        return;
                    } else {
                        CoreUtil.showMessageDialog(PlatFormLogin.this, mResultGetUID.message);
                        PlatFormLogin.this.mHandler.sendEmptyMessage(300);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                PlatFormLogin.this.mHandler.sendEmptyMessage(300);
            } finally {
                // Posted on every path, success and exceptions included.
                PlatFormLogin.this.mHandler.sendEmptyMessage(2);
            }

            // Reached on failure paths and on a null result; Looper.loop blocks this thread until
            // its looper is quit, and CoreUtil.quitLooperAfterDialogs is called just before it.
            CoreUtil.quitLooperAfterDialogs();
            Looper.loop();
        }
    }

    /**
     * First step of the typed login, started by 100: sends the typed ID and password to
     * ApiLogin.PlatFormLogin. On success it stores the access key, account type "1" and ID in
     * preferences, saves the account through storeAccountInfo, and posts 106.
     */
    class ThreadLogin extends Thread {
        public ThreadLogin() {
        }

        @Override
        public void run() {
            Looper.prepare();
            super.run();

            PlatFormLogin.this.sMsgLoading = PlatFormLogin.this.cLoginView.getRStringValue("zepe_msg_loading_login");
            PlatFormLogin.this.mHandler.sendEmptyMessage(1);

            try {
                // Reads the EditText contents from this worker thread; validLogin already checked
                // both non-empty before 100 was posted.
                String sLoginId = PlatFormLogin.this.etLoginId.getText().toString();
                String sLoginPassword = PlatFormLogin.this.etLoginPassword.getText().toString();

                DataCommon.ReturnResult mResultPlatFormLogin = ApiLogin.PlatFormLogin(PlatFormLogin.this.coreLogic.getsAppCode(), PlatFormLogin.this.coreLogic.getsAppKey(), sLoginId, sLoginPassword, CoreUtil.getLanguageCode(PlatFormLogin.this.getApplicationContext()), PlatFormLogin.this.coreLogic.isbDevelopMode());

                if (mResultPlatFormLogin != null) {
                    if (mResultPlatFormLogin.code == 0) {
                        JSONObject mJsonObjectResult = mResultPlatFormLogin.result;

                        if (mJsonObjectResult != null) {
                            // JSONObject.getString throws when "access_key" is absent, so such a
                            // response ends in the catch block and posts 300 instead of
                            // continuing.
                            String sLoginAccessKey = mJsonObjectResult.getString("access_key");

                            if (!CoreUtil.isNull(sLoginAccessKey)) {
                                PlatFormLogin.this.coreLogic.setPref("PrefKeyUserAccessKey", sLoginAccessKey);
                            }

                            // Account type and ID are written even when the access key came back
                            // empty and the key preference was left unchanged.
                            PlatFormLogin.this.coreLogic.setPref("PrefKeyUserAccountType", "1");
                            PlatFormLogin.this.coreLogic.setPref("PrefKeyUserID", sLoginId);

                            DataAccount mDataAccount = new DataAccount();
                            mDataAccount.setAccountType("1");
                            mDataAccount.setAccountID(sLoginId);
                            mDataAccount.setAccountPwd(sLoginPassword);
                            mDataAccount.setAccountAccessKey(sLoginAccessKey);
                            mDataAccount.setAccountPlatFormID(sLoginId);
                            // The saved entry uses the login ID as both its ID and its platform
                            // ID, with the typed password, so the next startActivity can offer and
                            // prefill it.
                            PlatFormLogin.this.storeAccountInfo(mDataAccount);

                            PlatFormLogin.this.mHandler.sendEmptyMessage(106);
                            // the looper only runs when the request did not succeed
                            return;
                        }
                    } else {
                        CoreUtil.showMessageDialog(PlatFormLogin.this, mResultPlatFormLogin.message);
                        PlatFormLogin.this.mHandler.sendEmptyMessage(300);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                PlatFormLogin.this.mHandler.sendEmptyMessage(300);
            } finally {
                PlatFormLogin.this.mHandler.sendEmptyMessage(2);
            }

            CoreUtil.quitLooperAfterDialogs();
            Looper.loop();
        }
    }

    /**
     * Last step of the typed login, started by 108: calls SetBasicProfile with the stored access
     * key plus the device's country and language codes. On success it returns login type "MEMBER",
     * the stored UID, access key and account type to the caller and finishes; an error code shows
     * the message and posts 300.
     */
    class ThreadSetUserBasicInfo extends Thread {
        public ThreadSetUserBasicInfo() {
        }

        @Override
        public void run() {
            Looper.prepare();
            super.run();

            PlatFormLogin.this.sMsgLoading = PlatFormLogin.this.cLoginView.getRStringValue("zepe_msg_loading_login");
            PlatFormLogin.this.mHandler.sendEmptyMessage(1);

            try {
                // All three values come from preferences written by the previous two steps.
                String sLoginAccessKey = PlatFormLogin.this.coreLogic.getPref("PrefKeyUserAccessKey");
                String sLoginUserUID = PlatFormLogin.this.coreLogic.getPref("PrefKeyUserUID");
                String sLoginUserType = PlatFormLogin.this.coreLogic.getPref("PrefKeyUserAccountType");

                DataCommon.ReturnResult mResultSetBasicProfile = ApiLogin.SetBasicProfile(PlatFormLogin.this.coreLogic.getsAppCode(), PlatFormLogin.this.coreLogic.getsAppKey(), sLoginAccessKey, CoreUtil.getCountryCode(PlatFormLogin.this.getApplicationContext()), CoreUtil.getLanguageCode(PlatFormLogin.this.getApplicationContext()), PlatFormLogin.this.coreLogic.isbDevelopMode());

                if (mResultSetBasicProfile != null) {
                    if (mResultSetBasicProfile.code == 0) {
                        /**
                         * Set return data - Login.
                         */
                        Intent intent = new Intent();
                        intent.putExtra("PARAM_LOGIN_TYPE", "MEMBER");
                        intent.putExtra("PARAM_USER_UID", sLoginUserUID);
                        intent.putExtra("PARAM_USER_ACCESS_KEY", sLoginAccessKey);
                        intent.putExtra("PARAM_USER_ACCOUNT_TYPE", sLoginUserType);

                        // Unlike the other steps there is no return here, so after success this
                        // thread also reaches the looper lines below.
                        PlatFormLogin.this.setResult(RESULT_OK, intent);
                        PlatFormLogin.this.finish();
                    } else {
                        CoreUtil.showMessageDialog(PlatFormLogin.this, mResultSetBasicProfile.message);
                        PlatFormLogin.this.mHandler.sendEmptyMessage(300);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                PlatFormLogin.this.mHandler.sendEmptyMessage(300);
            } finally {
                PlatFormLogin.this.mHandler.sendEmptyMessage(2);
            }
            CoreUtil.quitLooperAfterDialogs();
            Looper.loop();
        }
    }

    /**
     * Saved-account check for type "3", started by 115: calls ApiLogin.SocialLogin with type "3"
     * and the saved social UID. On success it refreshes the access key and platform ID, stores
     * preferences, re-saves the account with the returned email as its ID, and posts 112 so
     * ThreadStoreLogin finishes the login.
     */
    class ThreadStoreFacebookLoginCheck extends Thread {
        public ThreadStoreFacebookLoginCheck() {
        }

        @Override
        public void run() {
            Looper.prepare();
            super.run();

            PlatFormLogin.this.sMsgLoading = PlatFormLogin.this.cLoginView.getRStringValue("zepe_msg_loading_login");
            PlatFormLogin.this.mHandler.sendEmptyMessage(1);

            try {
                DataCommon.ReturnResult mResultSocialLogin = ApiLogin.SocialLogin(PlatFormLogin.this.coreLogic.getsAppCode(), PlatFormLogin.this.coreLogic.getsAppKey(), "3", PlatFormLogin.this.sLoginSocialUID, CoreUtil.getLanguageCode(PlatFormLogin.this.getApplicationContext()), PlatFormLogin.this.coreLogic.isbDevelopMode());

                if (mResultSocialLogin != null) {
                    if (mResultSocialLogin.code == 0) {
                        JSONObject mJsonObjectResult = mResultSocialLogin.result;

                        if (mJsonObjectResult != null) {
                            String sLoginAccessKey = mJsonObjectResult.getString("access_key");
                            String sLoginEmail = mJsonObjectResult.getString("email");
                            // The returned value is discarded, but getString still throws if
                            // "access_token" is missing, so the response must carry it, like
                            // "access_key", "email" and "id", for this step to succeed.
                            mJsonObjectResult.getString("access_token");
                            String sLoginPlatFormID = mJsonObjectResult.getString("id");

                            // The shared fields change only when a non-empty key came back;
                            // otherwise ThreadStoreLogin uses the key and platform ID loaded from
                            // the saved entry.
                            if (!CoreUtil.isNull(sLoginAccessKey)) {
                                PlatFormLogin.this.coreLogic.setPref("PrefKeyUserAccessKey", sLoginAccessKey);

                                PlatFormLogin.this.sLoginAccessKey = sLoginAccessKey;
                                PlatFormLogin.this.sLoginPlatFormID = sLoginPlatFormID;
                            }

                            PlatFormLogin.this.coreLogic.setPref("PrefKeyUserAccountType", "3");
                            // The user ID preference takes the returned "id", not the email that
                            // becomes the saved account ID.
                            PlatFormLogin.this.coreLogic.setPref("PrefKeyUserID", sLoginPlatFormID);
                            // Of the threads here, only this type "3" check writes this flag
                            // preference.
                            PlatFormLogin.this.coreLogic.setPref("PrefKeyStoreLoginFacebookWhether", "true");

                            DataAccount mDataAccount = new DataAccount();
                            mDataAccount.setAccountType("3");
                            // The email becomes the saved account ID, so the next storeAccountInfo
                            // match for this account is by type "3" and that email.
                            mDataAccount.setAccountID(sLoginEmail);
                            mDataAccount.setAccountSocialUID(PlatFormLogin.this.sLoginSocialUID);
                            mDataAccount.setAccountAccessKey(sLoginAccessKey);
                            mDataAccount.setAccountPlatFormID(sLoginPlatFormID);
                            PlatFormLogin.this.storeAccountInfo(mDataAccount);

                            PlatFormLogin.this.mHandler.sendEmptyMessage(112);
                            // the looper only runs when the request did not succeed
                            return;
                        }
                    } else {
                        CoreUtil.showMessageDialog(PlatFormLogin.this, mResultSocialLogin.message);
                        PlatFormLogin.this.mHandler.sendEmptyMessage(300);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                PlatFormLogin.this.mHandler.sendEmptyMessage(300);
            } finally {
                PlatFormLogin.this.mHandler.sendEmptyMessage(2);
            }

            CoreUtil.quitLooperAfterDialogs();
            Looper.loop();
        }
    }

    /**
     * Saved-account check for type "2", started by 114: the same steps as
     * ThreadStoreFacebookLoginCheck but with type "2" in the request and the preferences, and
     * without the extra flag preference.
     */
    class ThreadStoreGooglePlusLoginCheck extends Thread {
        public ThreadStoreGooglePlusLoginCheck() {
        }

        @Override
        public void run() {
            Looper.prepare();
            super.run();

            PlatFormLogin.this.sMsgLoading = PlatFormLogin.this.cLoginView.getRStringValue("zepe_msg_loading_login");
            PlatFormLogin.this.mHandler.sendEmptyMessage(1);

            try {
                DataCommon.ReturnResult mResultSocialLogin = ApiLogin.SocialLogin(PlatFormLogin.this.coreLogic.getsAppCode(), PlatFormLogin.this.coreLogic.getsAppKey(), "2", PlatFormLogin.this.sLoginSocialUID, CoreUtil.getLanguageCode(PlatFormLogin.this.getApplicationContext()), PlatFormLogin.this.coreLogic.isbDevelopMode());

                if (mResultSocialLogin != null) {
                    if (mResultSocialLogin.code == 0) {
                        JSONObject mJsonObjectResult = mResultSocialLogin.result;

                        if (mJsonObjectResult != null) {
                            String sLoginAccessKey = mJsonObjectResult.getString("access_key");
                            String sLoginEmail = mJsonObjectResult.getString("email");
                            mJsonObjectResult.getString("access_token");
                            String sLoginPlatFormID = mJsonObjectResult.getString("id");

                            if (!CoreUtil.isNull(sLoginAccessKey)) {
                                PlatFormLogin.this.coreLogic.setPref("PrefKeyUserAccessKey", sLoginAccessKey);

                                PlatFormLogin.this.sLoginAccessKey = sLoginAccessKey;
                                PlatFormLogin.this.sLoginPlatFormID = sLoginPlatFormID;
                            }

                            PlatFormLogin.this.coreLogic.setPref("PrefKeyUserAccountType", "2");
                            PlatFormLogin.this.coreLogic.setPref("PrefKeyUserID", sLoginPlatFormID);

                            DataAccount mDataAccount = new DataAccount();
                            mDataAccount.setAccountType("2");
                            mDataAccount.setAccountID(sLoginEmail);
                            mDataAccount.setAccountSocialUID(PlatFormLogin.this.sLoginSocialUID);
                            mDataAccount.setAccountAccessKey(sLoginAccessKey);
                            mDataAccount.setAccountPlatFormID(sLoginPlatFormID);
                            PlatFormLogin.this.storeAccountInfo(mDataAccount);

                            PlatFormLogin.this.mHandler.sendEmptyMessage(112);
                            // the looper only runs when the request did not succeed
                            return;
                        }
                    } else {
                        CoreUtil.showMessageDialog(PlatFormLogin.this, mResultSocialLogin.message);
                        PlatFormLogin.this.mHandler.sendEmptyMessage(300);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                PlatFormLogin.this.mHandler.sendEmptyMessage(300);
            } finally {
                PlatFormLogin.this.mHandler.sendEmptyMessage(2);
            }

            CoreUtil.quitLooperAfterDialogs();
            Looper.loop();
        }
    }

    /**
     * Final step of every saved-account login, started by 112: calls GetUID with the in-memory
     * sLoginAccessKey, which the check thread may just have refreshed. On success it stores UID,
     * platform ID and key, returns them with login type "MEMBER" and the stored account type, and
     * finishes.
     */
    class ThreadStoreLogin extends Thread {
        public ThreadStoreLogin() {
        }

        @Override
        public void run() {
            Looper.prepare();
            super.run();

            PlatFormLogin.this.sMsgLoading = PlatFormLogin.this.cLoginView.getRStringValue("zepe_msg_loading_login");
            PlatFormLogin.this.mHandler.sendEmptyMessage(1);

            try {
                DataCommon.ReturnResult mResultGetUID = ApiLogin.GetUID(PlatFormLogin.this.coreLogic.getsAppCode(), PlatFormLogin.this.coreLogic.getsAppKey(), PlatFormLogin.this.sLoginAccessKey, CoreUtil.getLanguageCode(PlatFormLogin.this.getApplicationContext()), PlatFormLogin.this.coreLogic.isbDevelopMode());

                if (mResultGetUID != null) {
                    if (mResultGetUID.code == 0) {
                        JSONObject mJsonObjectResult = mResultGetUID.result;

                        if (mJsonObjectResult != null) {
                            String sUserUID = mJsonObjectResult.getString("uid");

                            if (!CoreUtil.isNull(sUserUID)) {
                                PlatFormLogin.this.coreLogic.setPref("PrefKeyUserUID", sUserUID);
                            }

                            // The platform ID, not the displayed account ID, becomes
                            // "PrefKeyUserID": for a type "3" or "2" account that is the returned
                            // "id" rather than the email.
                            PlatFormLogin.this.coreLogic.setPref("PrefKeyUserID", PlatFormLogin.this.sLoginPlatFormID);
                            PlatFormLogin.this.coreLogic.setPref("PrefKeyUserAccessKey", PlatFormLogin.this.sLoginAccessKey);

                            String sLoginUserType = PlatFormLogin.this.coreLogic.getPref("PrefKeyUserAccountType");

                            /**
                             * Set return data - Login.
                             */
                            Intent intent = new Intent();
                            intent.putExtra("PARAM_LOGIN_TYPE", "MEMBER");
                            intent.putExtra("PARAM_USER_UID", sUserUID);
                            intent.putExtra("PARAM_USER_ACCESS_KEY", PlatFormLogin.this.sLoginAccessKey);
                            intent.putExtra("PARAM_USER_ACCOUNT_TYPE", sLoginUserType);
                            PlatFormLogin.this.setResult(RESULT_OK, intent);
                            PlatFormLogin.this.finish();
                        }
                    } else {
                        // An error code is treated as an expired session: a toast for the account
                        // type, then type "1" sends focus to the ID field on the UI thread and
                        // other types finish the activity.
                        int iMessageResId = 0;
                        if (PlatFormLogin.this.sLoginType.equalsIgnoreCase("1")) {
                            iMessageResId = PlatFormLogin.this.cLoginView.getRString("zepe_msg_error_session_expired_zepe");
                        } else if (PlatFormLogin.this.sLoginType.equalsIgnoreCase("2")) {
                            iMessageResId = PlatFormLogin.this.cLoginView.getRString("zepe_msg_error_session_expired_google_plus");
                        } else if (PlatFormLogin.this.sLoginType.equalsIgnoreCase("3")) {
                            iMessageResId = PlatFormLogin.this.cLoginView.getRString("zepe_msg_error_session_expired_facebook");
                        }

                        // The Toast is created on this worker thread, which works because
                        // Looper.prepare ran at the start of run.
                        Toast.makeText(PlatFormLogin.this, iMessageResId, Toast.LENGTH_SHORT).show();

                        // When focus actually moves to the ID field, idAndPwdOnFocusChangeListener
                        // runs with isSelectStoreId still true, clearing both fields and switching
                        // to typed login so the user re-enters credentials.
                        if (PlatFormLogin.this.sLoginType.equalsIgnoreCase("1")) {
                            PlatFormLogin.this.runOnUiThread(new Runnable() {
                                public void run() {
                                    PlatFormLogin.this.etLoginId.requestFocus();
                                }
                            });
                        } else {
                            // For types other than "1" the activity ends without this thread
                            // setting a result.
                            PlatFormLogin.this.finish();
                        }
                        PlatFormLogin.this.mHandler.sendEmptyMessage(300);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                PlatFormLogin.this.mHandler.sendEmptyMessage(300);
            } finally {
                PlatFormLogin.this.mHandler.sendEmptyMessage(2);
            }

            CoreUtil.quitLooperAfterDialogs();
            Looper.loop();
        }
    }

    /**
     * Saved-account check for type "1", started by 113: the same request as ThreadLogin with the
     * form's ID and password, but on success it also updates sLoginAccessKey and sLoginPlatFormID
     * and posts 112, so ThreadStoreLogin rather than ThreadGetUserUID completes the login.
     */
    class ThreadStoreZepeLoginCheck extends Thread {
        public ThreadStoreZepeLoginCheck() {
        }

        @Override
        public void run() {
            Looper.prepare();
            super.run();

            PlatFormLogin.this.sMsgLoading = PlatFormLogin.this.cLoginView.getRStringValue("zepe_msg_loading_login");
            PlatFormLogin.this.mHandler.sendEmptyMessage(1);

            try {
                // The password may be the saved one or a retyped one; focusing the password field
                // in saved-account mode clears it without leaving that mode.
                String sLoginId = PlatFormLogin.this.etLoginId.getText().toString();
                String sLoginPassword = PlatFormLogin.this.etLoginPassword.getText().toString();

                DataCommon.ReturnResult mResultPlatFormLogin = ApiLogin.PlatFormLogin(PlatFormLogin.this.coreLogic.getsAppCode(), PlatFormLogin.this.coreLogic.getsAppKey(), sLoginId, sLoginPassword, CoreUtil.getLanguageCode(PlatFormLogin.this.getApplicationContext()), PlatFormLogin.this.coreLogic.isbDevelopMode());

                if (mResultPlatFormLogin != null) {
                    if (mResultPlatFormLogin.code == 0) {
                        JSONObject mJsonObjectResult = mResultPlatFormLogin.result;

                        if (mJsonObjectResult != null) {
                            String sLoginAccessKey = mJsonObjectResult.getString("access_key");

                            if (!CoreUtil.isNull(sLoginAccessKey)) {
                                PlatFormLogin.this.coreLogic.setPref("PrefKeyUserAccessKey", sLoginAccessKey);

                                // ThreadStoreLogin reads these fields, not the preferences, so
                                // they are set before 112 is posted below.
                                PlatFormLogin.this.sLoginAccessKey = sLoginAccessKey;
                                PlatFormLogin.this.sLoginPlatFormID = sLoginId;
                            }

                            PlatFormLogin.this.coreLogic.setPref("PrefKeyUserAccountType", "1");
                            PlatFormLogin.this.coreLogic.setPref("PrefKeyUserID", sLoginId);

                            DataAccount mDataAccount = new DataAccount();
                            mDataAccount.setAccountType("1");
                            mDataAccount.setAccountID(sLoginId);
                            mDataAccount.setAccountPwd(sLoginPassword);
                            mDataAccount.setAccountAccessKey(sLoginAccessKey);
                            mDataAccount.setAccountPlatFormID(sLoginId);
                            PlatFormLogin.this.storeAccountInfo(mDataAccount);

                            PlatFormLogin.this.mHandler.sendEmptyMessage(112);
                            // the looper only runs when the request did not succeed
                            return;
                        }
                    } else {
                        CoreUtil.showMessageDialog(PlatFormLogin.this, mResultPlatFormLogin.message);
                        PlatFormLogin.this.mHandler.sendEmptyMessage(300);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                PlatFormLogin.this.mHandler.sendEmptyMessage(300);
            } finally {
                PlatFormLogin.this.mHandler.sendEmptyMessage(2);
            }

            CoreUtil.quitLooperAfterDialogs();
            Looper.loop();
        }
    }
}
