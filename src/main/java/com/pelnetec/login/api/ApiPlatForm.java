/*
 * Fetches terms text for a term type, country and language from the board endpoint by POST,
 * without an access key, and loads the reply with CreateReturnResultString. term_type is joined as
 * a decimal int, so 2 gives "term_type=2"; any failure returns null.
 */
package com.pelnetec.login.api;

import com.pelnetec.login.data.DataCommon;

import org.json.JSONObject;

public class ApiPlatForm {

	public static DataCommon.ReturnResult GetPlatFormTerm(int term_type,String countrycode, String languagecode, boolean onlyTestEnv)
	{
		JSONObject jsonResult = null;

		try
		{
			String urlAddress;
			String urlParam;

			if( onlyTestEnv ) {

				urlAddress = "https://apidev.loginservice.example/board/getterm";

			} else {

				urlAddress = "https://api.loginservice.example/board/getterm";

			}

			urlParam = "term_type=" + term_type +
			"&countrycode=" + countrycode +
					"&languagecode=" + languagecode;

			String jsonData = ApiHelper.getJSONFromUrl(urlAddress, urlParam, "POST");

			jsonResult = new JSONObject(jsonData);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return ApiCommon.CreateReturnResultString(jsonResult);
	}

}
