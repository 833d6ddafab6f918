/*
 * Calls for a signed-in user: reading the profile, setting country and language, and recording
 * device details. Each one POSTs a form body to the development or live api host chosen by
 * onlyTestEnv, sends access_key as the Access-Key header through ApiHelper, and parses the reply
 * as JSON. A failed request or unparsable reply leaves jsonResult null, and the ApiCommon factory
 * then returns null.
 */
package com.pelnetec.login.api;

import com.pelnetec.login.data.DataCommon;

import org.json.JSONObject;

public class ApiUtil {

	/**
	 * The body holds only appcode and appkey, and the user is known from the access key. The reply
	 * is loaded with CreateReturnResult.
	 */
	public static DataCommon.ReturnResult GetUserDetailInfo(String appcode, String appkey, String access_key, boolean onlyTestEnv)
	{
		JSONObject jsonResult = null;

		try
		{
			String urlAddress;

			if( onlyTestEnv ) {

				urlAddress = "https://apidev.loginservice.example/account/getprofile";

			} else {

				urlAddress = "https://api.loginservice.example/account/getprofile";

			}

			String urlParam = "appcode=" + appcode +
					            "&appkey=" + appkey;

			String jsonData = ApiHelper.getJSONFromUrl(urlAddress, urlParam, "POST",access_key);
			jsonResult = new JSONObject(jsonData);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return ApiCommon.CreateReturnResult(jsonResult);
	}


	/**
	 * Same endpoint, fields, header and loader as ApiLogin.SetBasicProfile, so the two are
	 * interchangeable.
	 */
	public static DataCommon.ReturnResult SetUserBasicProfile(String appcode, String appkey, String access_key, String countrycode, String languagecode,boolean onlyTestEnv)
	{
		JSONObject jsonResult = null;

		try
		{
			String urlAddress;
			String urlParam ;

			if( onlyTestEnv ){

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
	 * phoneNumber is sent under the lower-case field name phonenumber, and oscode is joined as a
	 * decimal int, so 1 gives "&oscode=1". The reply is loaded with CreateReturnResultArray.
	 */
	public static DataCommon.ReturnResult SetUserDeviceInfo(String appcode, String appkey, String access_key, String device, String phoneNumber,int oscode, String versionos, String versionapp, boolean onlyTestEnv)
	{
		JSONObject jsonResult = null;

		try
		{
			String urlAddress;

			if( onlyTestEnv ) {

				urlAddress = "https://apidev.loginservice.example/account/setappdevice";

			} else {

				urlAddress = "https://api.loginservice.example/account/setappdevice";

			}

			String urlParam = "appcode=" + appcode +
					            "&appkey=" + appkey +
					            "&device=" + device +
					            "&phonenumber=" + phoneNumber +
					            "&oscode=" + oscode +
					            "&versionos=" + versionos +
					            "&versionapp=" + versionapp ;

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
