/*
 * Turns a parsed JSON reply into a DataCommon.ReturnResult, with one factory for each loading
 * style: plain, array and string. Each returns null for null JSON, which the Api classes pass when
 * a request or parse failed, so callers must check for null.
 */
package com.pelnetec.login.api;

import com.pelnetec.login.data.DataCommon;

import org.json.JSONObject;

public class ApiCommon {

	public static DataCommon.ReturnResult CreateReturnResult(JSONObject jsonData)
	{
		DataCommon.ReturnResult result = null;

		if (jsonData == null)
		{
			// nothing
		}
		else
		{
			result = new DataCommon.ReturnResult();
			result.LoadFromJson(jsonData);

		}

		return result;
	}

	public static DataCommon.ReturnResult CreateReturnResultArray(JSONObject jsonData)
	{
		DataCommon.ReturnResult result = null;

		if (jsonData == null)
		{
			// nothing
		}
		else
		{
			result = new DataCommon.ReturnResult();
			result.LoadFromJsonArray(jsonData);

		}

		return result;
	}

	public static DataCommon.ReturnResult CreateReturnResultString(JSONObject jsonData)
	{
		DataCommon.ReturnResult result = null;

		if (jsonData == null)
		{
			// nothing
		}
		else
		{
			result = new DataCommon.ReturnResult();
			result.LoadFromJsonString(jsonData);

		}

		return result;
	}
}
