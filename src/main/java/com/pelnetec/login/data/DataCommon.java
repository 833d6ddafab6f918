package com.pelnetec.login.data;

import org.json.JSONObject;

/**
 * Data shared by the login service's calls.
 */
public class DataCommon {
	/**
	 * The login service's reply: a code (0 is success), a message, and the result, which is an
	 * object or a text depending on the call.
	 */
	public static class ReturnResult {
		public int code = -1;
		public String message;
		public JSONObject result;
		public String resultString;

		private void loadHeader(JSONObject json) {
			code = json.optInt("code", -1);
			message = json.optString("message", null);
		}

		/** A reply whose result is an object. */
		public void LoadFromJson(JSONObject json) {
			loadHeader(json);
			result = json.optJSONObject("result");
		}

		/** A reply whose result is an array: only its code and message are read. */
		public void LoadFromJsonArray(JSONObject json) {
			loadHeader(json);
		}

		/** A reply whose result is a text. */
		public void LoadFromJsonString(JSONObject json) {
			loadHeader(json);
			resultString = json.isNull("result") ? null : json.optString("result", null);
		}
	}
}
