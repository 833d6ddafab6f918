/*
 * Account calls to the login service: checking an access key, logging in with id and password or
 * with an outside provider, and updating basic profile and provider details. Each method builds a
 * form body by string concatenation, picks the development or live host by onlyTestEnv, POSTs
 * through ApiHelper and parses the reply as JSON. Calls made for a signed-in user pass access_key
 * to the four-argument getJSONFromUrl, which sends it as the Access-Key header rather than in the
 * body. Any failure ends as a null jsonResult and so a null return.
 */
package com.pelnetec.login.api;

import com.pelnetec.login.data.DataCommon;

import org.json.JSONObject;

public class ApiLogin {

	/**
	 * The access key travels only in the Access-Key header; the body holds just appcode, appkey
	 * and languagecode. The reply is loaded with CreateReturnResult.
	 */
	public static DataCommon.ReturnResult GetUID(String appcode, String appkey, String access_key, String languagecode,boolean onlyTestEnv)
	{
		JSONObject jsonResult = null;

		try
		{

			String urlAddress;
			if( onlyTestEnv ) {

				urlAddress = "https://authdev.loginservice.example/apis/check_access_key";

			} else {

				urlAddress = "https://auth.loginservice.example/apis/check_access_key";

			}

			String urlParam = "appcode=" + appcode +
					"&appkey=" + appkey +
					"&languagecode=" + languagecode;

			String jsonData = ApiHelper.getJSONFromUrl ( urlAddress, urlParam, "POST",access_key);

			jsonResult = new JSONObject(jsonData);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return ApiCommon.CreateReturnResult(jsonResult);
	}

	/**
	 * No access key is sent; id and pass travel in the body as id and passwd, and the reply is
	 * loaded with CreateReturnResult.
	 */
	public static DataCommon.ReturnResult PlatFormLogin(String appcode, String appkey, String id, String pass, String languagecode, boolean onlyTestEnv)
	{
		JSONObject jsonResult = null;

		try
		{

			String urlAddress;
			String urlParam;

			if( onlyTestEnv ) {

				urlAddress = "https://authdev.loginservice.example/apis/auth_request";

			} else {

				urlAddress = "https://auth.loginservice.example/apis/auth_request";

			}

			urlParam = "appcode=" + appcode +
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

	/**
	 * The user is identified only by provider_code and provider_uid. Unlike SocialJoin and
	 * SetProviderInfo, no token, email, nick or photo is sent.
	 */
	public static DataCommon.ReturnResult SocialLogin(String appcode, String appkey, String provider_code, String provider_uid, String languagecode, boolean onlyTestEnv)
	{
		JSONObject jsonResult = null;

		try
		{
			String urlAddress;
			String urlParam;

			if( onlyTestEnv ) {

				urlAddress = "https://authdev.loginservice.example/apis/provider_auth_request";

			} else {

				urlAddress = "https://auth.loginservice.example/apis/provider_auth_request";

			}

			urlParam = "appcode=" + appcode +
					"&appkey=" + appkey +
					"&provider_code=" + provider_code +
					"&provider_uid=" + provider_uid +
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

	/**
	 * Unlike the auth calls, this uses the api host and loads the reply with
	 * CreateReturnResultArray. ApiUtil.SetUserBasicProfile sends the same fields to the same
	 * endpoint.
	 */
	public static DataCommon.ReturnResult SetBasicProfile(String appcode, String appkey, String access_key, String countrycode, String languagecode, boolean onlyTestEnv)
	{
		JSONObject jsonResult = null;

		try
		{
			String urlAddress;
			String urlParam;

			if( onlyTestEnv ) {

				urlAddress = "https://apidev.loginservice.example/account/setbasicprofile";

			} else {

				urlAddress = "https://api.loginservice.example/account/setbasicprofile";

			}

			urlParam = "appcode=" + appcode +
					"&appkey=" + appkey +
					"&countrycode=" + countrycode +
					"&languagecode=" + languagecode ;
			String jsonData = ApiHelper.getJSONFromUrl(urlAddress, urlParam, "POST",access_key);
			jsonResult = new JSONObject(jsonData);

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return ApiCommon.CreateReturnResultArray(jsonResult);
	}

	/**
	 * Sends the same provider fields as SocialJoin but no languagecode, and is authorised by the
	 * Access-Key header. The reply is loaded with CreateReturnResultArray.
	 */
	public static DataCommon.ReturnResult SetProviderInfo(String appcode, String appkey, String access_key, String provider_code, String provider_uid, String email, String token, String nick,String photo, boolean onlyTestEnv)
	{
		JSONObject jsonResult = null;

		try
		{
			String urlAddress;
			String urlParam;

			if( onlyTestEnv ) {

				urlAddress = "https://apidev.loginservice.example/account/setproviderinfo";

			} else {

				urlAddress = "https://api.loginservice.example/account/setproviderinfo";

			}

			urlParam = "appcode=" + appcode +
					"&appkey=" + appkey +
					"&provider_code=" + provider_code +
					"&provider_uid=" + provider_uid +
					"&email=" + email +
					"&token=" + token +
					"&nick=" + nick +
					"&photo=" + photo ;

			String jsonData = ApiHelper.getJSONFromUrl(urlAddress, urlParam, "POST",access_key);
			jsonResult = new JSONObject(jsonData);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return ApiCommon.CreateReturnResultArray(jsonResult);
	}

}
