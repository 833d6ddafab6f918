/*
 * Drives a sign-up form with an ID, a password and a password confirmation, and hands a valid
 * entry to a background ThreadJoin. Three text watchers keep per-field length flags and attach the
 * submit click listener only while all three hold. A click runs validJoin, whose checks choose
 * between an error dialog and message 101. mHandler turns numbered messages into UI work: 1 and 2
 * show and hide the loading dialog, 101 starts the thread, and 300 re-enables the submit button.
 */
package com.pelnetec.login.view;

import android.os.Handler;
import android.os.Message;
import android.app.ProgressDialog;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnetec.login.core.CoreUtil;

public class PlatFormJoin extends LoginBase {

	String sJoinAccountType;
	EditText etJoinId;
	EditText etJoinPassword;
	EditText etJoinPasswordConfirm;
	LinearLayout llJoinSubmitWrap;
	TextView tvJoinSubmit;

	String sMsgLoading;

	/**
	 * All three flags start false, so the submit area gets no click listener until each field has
	 * been edited into its length range.
	 */
	boolean isIdLengthValid;
	boolean isPwdLengthValid;
	boolean isPwdConfirmLengthValid;

	TextWatcher idTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// The ID must be 4 to 12 characters. Typing "abc" (3) clears the flag, detaches the
			// listener and greys the label, even when both passwords are valid.
			if (s.toString().length() >= 4 && s.toString().length() <= 12) {
				isIdLengthValid = true;
				if (isIdLengthValid && isPwdLengthValid && isPwdConfirmLengthValid) {
					llJoinSubmitWrap.setOnClickListener(joinSubmitOnClickListener);
					tvJoinSubmit.setTextColor(getResources().getColor(
							cLoginView.getRColor("zepe_white")));
				}
			} else {
				isIdLengthValid = false;
				// Any field that goes out of range detaches the listener at once. It is reattached
				// only by a watcher whose own field lands in range while the other two flags are
				// already true.
				llJoinSubmitWrap.setOnClickListener(null);
				tvJoinSubmit.setTextColor(getResources().getColor(
						cLoginView.getRColor("zepe_btn_disabled")));
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	TextWatcher pwdTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// The password and its confirmation share the 6 to 25 range. Each length is checked on
			// its own; whether the two match is left to validJoin.
			if (s.toString().length() >= 6 && s.toString().length() <= 25) {
				isPwdLengthValid = true;
				if (isIdLengthValid && isPwdLengthValid && isPwdConfirmLengthValid) {
					llJoinSubmitWrap.setOnClickListener(joinSubmitOnClickListener);
					tvJoinSubmit.setTextColor(getResources().getColor(
							cLoginView.getRColor("zepe_white")));
				}
			} else {
				isPwdLengthValid = false;
				llJoinSubmitWrap.setOnClickListener(null);
				tvJoinSubmit.setTextColor(getResources().getColor(
						cLoginView.getRColor("zepe_btn_disabled")));
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	TextWatcher pwdConfirmTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (s.toString().length() >= 6 && s.toString().length() <= 25) {
				isPwdConfirmLengthValid = true;
				if (isIdLengthValid && isPwdLengthValid && isPwdConfirmLengthValid) {
					llJoinSubmitWrap.setOnClickListener(joinSubmitOnClickListener);
					tvJoinSubmit.setTextColor(getResources().getColor(
							cLoginView.getRColor("zepe_white")));
				}
			} else {
				isPwdConfirmLengthValid = false;
				llJoinSubmitWrap.setOnClickListener(null);
				tvJoinSubmit.setTextColor(getResources().getColor(
						cLoginView.getRColor("zepe_btn_disabled")));
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	View.OnClickListener joinSubmitOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			validJoin();
		}
	};

	private void disabledButton() {
		llJoinSubmitWrap.setEnabled(false);
		tvJoinSubmit.setEnabled(false);
	}

	final void enabledButton() {
		llJoinSubmitWrap.setEnabled(true);
		tvJoinSubmit.setEnabled(true);
	}

	final void validJoin() {
		// 0 means every check passed. Otherwise it holds the resource ID of the first check that
		// failed, so only one error is shown.
		int messageId = 0;

		if (CoreUtil.isNull(etJoinId.getText().toString())) {
			messageId = cLoginView.getRString("zepe_msg_valid_empty_join_id");
		} else if (CoreUtil.isNull(etJoinPassword.getText().toString())) {
			messageId = cLoginView.getRString("zepe_msg_valid_empty_join_password");
		} else if (CoreUtil.isNull(etJoinPasswordConfirm.getText().toString())) {
			messageId = cLoginView.getRString("zepe_msg_valid_empty_join_password");
		} else if (!etJoinPassword.getText().toString()
				.equals(etJoinPasswordConfirm.getText().toString())) {
			messageId = cLoginView.getRString("zepe_msg_valid_check_join_password_confirm");
		}

		if (messageId == 0) {
			// Disabling first blocks a second submit while the request runs; the button comes back
			// through message 300.
			disabledButton();
			mHandler.sendEmptyMessage(101);
		} else {
			enabledButton();
			CoreUtil.showMessageDialog(this, this.getResources().getString(messageId));
		}
	}

	/**
	 * It is created in a field initializer, so it is bound to the main thread's looper, and its
	 * cases run on the UI thread even when ThreadJoin sends them.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: // show dialog loading
				// Shows sMsgLoading, which ThreadJoin sets just before sending this message.
				pdLoading = ProgressDialog.show(PlatFormJoin.this, null, sMsgLoading, true);
				break;

			case 2: // dismiss dialog loading
				if (pdLoading != null) {
					pdLoading.dismiss();
				}
				break;

			case 101: // request api join
				new ThreadJoin(PlatFormJoin.this).start();
				break;

			case 300: // enabled button
				enabledButton();
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		if (pdLoading != null) {
			pdLoading.dismiss();
		}
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void startActivity() {
		super.startActivity();
		try {
			// set data
			sJoinAccountType = "1";
			// Views are looked up by resource name through cLoginView. A missing view or a failed
			// lookup falls into the catch, which shows an error toast and closes the screen.
			etJoinId = (EditText) findViewById(cLoginView.getRID("zepe_et_join_id"));
			etJoinPassword = (EditText) findViewById(cLoginView.getRID("zepe_et_join_password"));
			etJoinPasswordConfirm = (EditText) findViewById(cLoginView
					.getRID("zepe_et_join_password_confirm"));
			llJoinSubmitWrap = (LinearLayout) findViewById(cLoginView
					.getRID("zepe_ll_join_submit_wrap"));
			tvJoinSubmit = (TextView) findViewById(cLoginView.getRID("zepe_tv_join_submit"));
			// add event listener
			etJoinId.addTextChangedListener(idTextWatcher);
			etJoinPassword.addTextChangedListener(pwdTextWatcher);
			etJoinPasswordConfirm.addTextChangedListener(pwdConfirmTextWatcher);
			// set input filter
			etJoinId.setFilters(new InputFilter[] { CoreUtil.filterAlphaNum });
			etJoinPassword.setFilters(new InputFilter[] { CoreUtil.filterAlphaNum });
			etJoinPasswordConfirm.setFilters(new InputFilter[] { CoreUtil.filterAlphaNum });
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, cLoginView.getRString("zepe_msg_error_set_data"),
					Toast.LENGTH_SHORT).show();
			finish();
		}
	}
}
