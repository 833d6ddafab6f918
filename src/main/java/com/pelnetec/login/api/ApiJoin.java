/*
 * Two sign-up calls that POST form fields to the join endpoints: one for an id-and-password
 * account and one for an account from an outside identity provider. onlyTestEnv selects the
 * development host instead of the live one. Values are joined into the body as given, without URL
 * encoding, so callers must pass values that are safe in a form body. A null or non-JSON reply
 * makes the JSONObject constructor throw, the catch leaves jsonResult null, and CreateReturnResult
 * then returns null.
 */
package com.pelnetec.login.api;

import com.pelnetec.login.data.DataCommon;

import org.json.JSONObject;

public class ApiJoin {

	//  회원가입 1 : 플랫폼 일반으로 가입할때
	public static DataCommon.ReturnResult PlatFormJoin(String appcode, String appkey, String id, String pass, String languagecode, boolean onlyTestEnv)
	{
		JSONObject jsonResult = null;

		try
		{
			String urlAddress;
			if( onlyTestEnv ) {

				urlAddress = "https://authdev.loginservice.example/apis/join_request";

			} else {

				urlAddress = "https://auth.loginservice.example/apis/join_request";

			}

			// The password goes in the field passwd, so id "a" and pass "b" give
			// "appcode=…&appkey=…&id=a&passwd=b&languagecode=…".
			String urlParam = "appcode=" + appcode +
					"&appkey=" + appkey +
					"&id=" + id +
					"&passwd=" + pass +
					"&languagecode=" + languagecode ;

			String jsonData = ApiHelper.getJSONFromUrl(urlAddress, urlParam, "POST");
			jsonResult = new JSONObject(jsonData);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return ApiCommon.CreateReturnResult(jsonResult);
	}

	//  회원가입 2 : 소셜 아이디로 가입할때
	public static DataCommon.ReturnResult SocialJoin(String appcode, String appkey, String provider_code, String provider_uid, String email, String token, String nick, String photo, String languagecode, boolean onlyTestEnv)
	{
		JSONObject jsonResult = null;

		try
		{

			String urlAddress;
			String urlParam;

			if( onlyTestEnv ) {

				urlAddress = "https://authdev.loginservice.example/apis/provider_join_request";

			} else {

				urlAddress = "https://auth.loginservice.example/apis/provider_join_request";

			}

			urlParam = "appcode=" + appcode +
					"&appkey=" + appkey +
					"&provider_code=" + provider_code +
					"&provider_uid=" + provider_uid +
					"&email=" + email +
					"&token=" + token +
					"&nick=" + nick +
					"&photo=" + photo +
					"&languagecode=" + languagecode ;

			String jsonData = ApiHelper.getJSONFromUrl(urlAddress, urlParam, "POST");
			jsonResult = new JSONObject(jsonData);

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return ApiCommon.CreateReturnResult(jsonResult);
	}

}
