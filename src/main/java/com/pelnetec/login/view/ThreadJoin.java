/*
 * Runs the join request off the UI thread and reports to PlatFormJoin through its handler. It
 * sends 1 before the request, 300 on an exception or a server error code, and 2 once the request
 * block ends.
 */
package com.pelnetec.login.view;

import android.os.Looper;

import com.pelnetec.login.api.ApiJoin;
import com.pelnetec.login.core.CoreUtil;
import com.pelnetec.login.data.DataCommon;

import org.json.JSONObject;

class ThreadJoin extends Thread {
	final PlatFormJoin join;
	
	public ThreadJoin(final PlatFormJoin join) {
		super();
		this.join = join;
	}
	
	@Override
	public void run() {
		// Gives this worker thread its own message queue; Looper.loop() at the end blocks while
		// processing it until the looper is quit.
		Looper.prepare();
		super.run();
		// set message
		join.sMsgLoading = join.cLoginView.getRStringValue("zepe_msg_loading_join");
		join.mHandler.sendEmptyMessage(1);
		// request api join
		try {
			String id = join.etJoinId.getText().toString();
			String password = join.etJoinPassword.getText().toString();

			DataCommon.ReturnResult data = ApiJoin.PlatFormJoin(join.coreLogic.getsAppCode(), 
					join.coreLogic.getsAppKey(), id, password, CoreUtil.getLanguageCode(join.getApplicationContext()), join.coreLogic.isbDevelopMode());

			// A null result, or code 0 without a uid, sends no 300, so the submit button stays
			// disabled.
			if (data != null) {
				if (data.code == 0) {
					JSONObject object = data.result;
					if (object != null && !CoreUtil.isNull(object.getString("uid"))) {
						CoreUtil.showMessageDialogAndFinish(join, join.getResources().getString(join.cLoginView.getRString("zepe_msg_user_register_success")));
					}
				} else {
					CoreUtil.showMessageDialog(join, data.message);
					join.mHandler.sendEmptyMessage(300);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			join.mHandler.sendEmptyMessage(300);
		} finally {
			join.mHandler.sendEmptyMessage(2);
		}
		CoreUtil.quitLooperAfterDialogs();
		Looper.loop();
	}
}
