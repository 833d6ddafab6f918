/*
 * Shows a platform management web page in a WebView inside a login-flow activity. startActivity
 * takes the page URL from the intent or builds a sign-on URL from encrypted user data, then sets
 * up the WebView and loads it. The page calls the ZepePlatForm bridge: fileUpload opens an image
 * picker, and onActivityResult passes the picked Uri to FileUploadAsyncTask, which posts the file
 * and hands the server's reply to the page's set_filename_android function. setMessage stores a
 * page function that the back key calls. mHandler shows or hides the loading view as WebView
 * callbacks report progress or errors.
 */
package com.pelnetec.login.view;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.net.http.AndroidHttpClient;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.f.a.SeedCrypto;
import com.pelnetec.login.core.CoreUtil;

import java.io.File;
import java.nio.charset.Charset;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.util.EntityUtils;

public class Platform extends LoginBase {
	/**
	 * 플랫폼 관리 웹 URL
	 */
	String sUrl;
	String sMsgLoading;

	/**
	 * 플랫폼 관리 콘텐츠를 표시하는 WebView
	 */
	WebView wvContents;

	/**
	 * 팝업 종료를 알리는 javascript 함수명
	 */
	String sPopupCloseFunctionName;

	/**
	 * Callback for request code 1000; onActivityResult hands it the picked Uri, or null on cancel,
	 * then clears it so it receives at most one value.
	 */
	private ValueCallback<Uri> mUploadMessage;
	/**
	 * Set on the upload task's background thread from the saved preference and sent as the
	 * "dirname" form part.
	 */
	String sFileUploadDirName;

	/**
	 * 비동기 메세지
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message 1 shows llLoading and 2 hides it; other codes are ignored. WebView callbacks
			// post here instead of changing the view themselves.
			switch (msg.what) {
			case 1:
				//로딩 활성화
				llLoading.setVisibility(View.VISIBLE);
				break;
			case 2:
				//로딩 비활성화
				llLoading.setVisibility(View.INVISIBLE);
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * <pre>
	 * Notice
	 * uri->file 경로
	 * </pre>
	 * 
	 * @param uri
	 * @return
	 */
	final File uriToFile(Uri uri) {
		// Looks up the media DATA column for the Uri; returns null when the query gives no cursor,
		// no row or a null path.
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
		File file = null;
		if (cursor != null) {
			try {
				int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				String filePath = cursor.moveToFirst() ? cursor.getString(column_index) : null;
				if (filePath != null) {
					file = new File(filePath);
				}
			} finally {
				// Runs in finally so the cursor is closed even when getColumnIndexOrThrow throws.
				cursor.close();
			}
		}
		return file;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1000) {
			if (null != mUploadMessage) {
				Uri result = null;
				if (null != data && resultCode == RESULT_OK) {
					result = data.getData();
				}
				mUploadMessage.onReceiveValue(result);
				mUploadMessage = null;
			}
		} else if (requestCode == 1001) {
			// Request 1001 comes from AndroidBridge.fileUpload; a cancelled pick or one with no
			// data starts no upload.
			if (resultCode == RESULT_OK) {
				Uri result = null;
				if (null != data && resultCode == RESULT_OK) {
					result = data.getData();
				}
				if (null != data) {
					FileUploadAsyncTask fileTask = new FileUploadAsyncTask();
					fileTask.execute(result);
				}
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		if (null != wvContents) {
			wvContents.destroy();
			wvContents = null;
		}
		super.onDestroy();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bDownCheck = false;
		// With a popup function stored, back runs it in the page instead of leaving, then clears
		// the name so the next press reaches super. Example: after setMessage("closePop"), one
		// back press runs javascript:closePop() and a second one goes to super.
		if (keyCode == KeyEvent.KEYCODE_BACK && !CoreUtil.isNull(sPopupCloseFunctionName)) {
			wvContents.loadUrl("javascript:" + sPopupCloseFunctionName + "()");
			sPopupCloseFunctionName = "";
			bDownCheck = true;
		} else {
			bDownCheck = super.onKeyDown(keyCode, event);
		}
		return bDownCheck;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.pelnetec.login.view.LoginBase#startActivity()
	 */
	@Override
	protected void startActivity() {
		super.startActivity();
		try {
			if (getIntent() != null) {
				Bundle bundle = getIntent().getExtras();
				if (bundle != null) {
					// An explicit URL in the extras wins; the sign-on URL below is built only when
					// this is missing or empty.
					sUrl = bundle.getString("PARAM_WEB_URL");
				}
			}

			if (CoreUtil.isNull(sUrl)) {
				SeedCrypto seedCrypto = new SeedCrypto();
				seedCrypto.setKey(coreLogic.getsSecurityKey());

				String sPlatUserUID = coreLogic.getPref("PrefKeyUserUID");
				String sPlatUserId = coreLogic.getPref("PrefKeyUserID");
				String sPlatCountryCode = CoreUtil.getCountryCode(getApplicationContext());
				String sPlatLangCode = CoreUtil.getLanguageCode(getApplicationContext());
				String sAccountType = coreLogic.getPref("PrefKeyUserAccountType");

				// Joins UID, user ID, country, language and account type with "|" in that order,
				// encrypts the string with the security key, and appends it as encvalue next to
				// the app code and key; develop mode picks the host.
				String sData = sPlatUserUID + "|" + sPlatUserId + "|" + sPlatCountryCode + "|"
						+ sPlatLangCode + "|" + sAccountType;
				String sResult = seedCrypto.encrypt(sData);

				if (coreLogic.isbDevelopMode()) {
					sUrl = "https://dev.service-portal.example/main/sso_process?appcode="
							+ coreLogic.getsAppCode() + "&appkey=" + coreLogic.getsAppKey()
							+ "&encvalue=" + sResult;
				} else {
					sUrl = "https://service-portal.example/main/sso_process?appcode="
							+ coreLogic.getsAppCode() + "&appkey=" + coreLogic.getsAppKey()
							+ "&encvalue=" + sResult;
				}

			}

			// View ids are looked up by name through cLoginView.getRID.
			wvContents = (WebView) findViewById(cLoginView.getRID("zepe_wv_platform_browser"));
			LinearLayout llContentClose = (LinearLayout) findViewById(cLoginView
					.getRID("zepe_ll_platform_close"));

			llContentClose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});

			wvContents.getSettings().setJavaScriptEnabled(true);
			wvContents.addJavascriptInterface(new AndroidBridge(), "ZepePlatForm");
			wvContents.getSettings().setBuiltInZoomControls(false);
			

			// History and cache are cleared before the load so no earlier page is served from
			// cache.
			wvContents.clearHistory();
			wvContents.clearCache(true);

			// These WebView and cookie settings exist only from Lollipop on; older devices keep
			// their defaults.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
				wvContents.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
				CookieManager cookieManager = CookieManager.getInstance();
				cookieManager.setAcceptCookie(true);
				cookieManager.setAcceptThirdPartyCookies(wvContents, true);
			}

			wvContents.setWebViewClient(new WebViewClient() {
				@Override
				public void onReceivedError(WebView view, int errorCode, String description,
						String failingUrl) {
					mHandler.sendEmptyMessage(2);
				}

				@Override
				public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
					handler.cancel(); // 인증서 오류 시 로딩 중단
				}

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					boolean bOver = true;
					// Play store web links open through the market scheme using all text after the
					// first "id=", so ".../details?id=a.b&hl=en" yields id "a.b&hl=en"; returning
					// true stops the WebView loading them. Other URLs use the default handling.
					if (url.indexOf("https://play.google.com/store/apps/details") > -1) {
						String id = url.substring(url.indexOf("id=") + ("id=").length());

						Intent intent = new Intent(Intent.ACTION_VIEW,
								Uri.parse("market://details?id=" + id));
						startActivity(intent);
					} else if(url.startsWith("market:"))
					{
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						startActivity(intent);
					} else {
						bOver = super.shouldOverrideUrlLoading(view, url);
					}
					return bOver;
				}
			});

			wvContents.setWebChromeClient(new WebChromeClient() {
				@Override
				public void onProgressChanged(WebView view, int newProgress) {
					// At 100 the loading view is hidden; below that, a show message is sent only
					// while it is hidden, so repeated progress updates do not queue duplicate
					// messages.
					if (newProgress == 100) {
						mHandler.sendEmptyMessage(2);
					} else if (llLoading.getVisibility() == View.INVISIBLE) {
						mHandler.sendEmptyMessage(1);
					}
				}
			});

			wvContents.loadUrl(sUrl);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, cLoginView.getRString("zepe_msg_error_set_data"), Toast.LENGTH_SHORT)
					.show();
			finish();
		}
	}

	/**
	 * 
	 * <pre>
	 * BBS Connect
	 * </pre>
	 */
	class FileUploadAsyncTask extends AsyncTask<Uri, Void, String> {
		/**
		 * Stays null when the request fails or returns no entity, so onPostExecute shows the error
		 * toast.
		 */
		String response;

		@Override
		protected String doInBackground(Uri... arg0) {
			HttpClient httpClient = null;

			try {
				// The picked Uri becomes a file path through uriToFile.
				File file = uriToFile(arg0[0]);

				MultipartEntityBuilder builder = MultipartEntityBuilder.create();
				builder.setCharset(Charset.forName("UTF-8"));
				builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);

				FileBody fileBody = new FileBody(file);
				builder.addPart("upload_file", fileBody);
				// Reads the directory name that fileUpload saved before opening the picker.
				sFileUploadDirName = coreLogic.getPref("PrefKeyPlatFormFileUploadFolder");
				StringBody stringBody = new StringBody(sFileUploadDirName);
				builder.addPart("dirname", stringBody);

				httpClient = AndroidHttpClient.newInstance("Android");

				String sUploadUrl = "";
				if (coreLogic.isbDevelopMode()) {
					sUploadUrl = "https://dev.service-portal.example/board/uploadfile/upfromwebview";
				} else {
					sUploadUrl = "https://service-portal.example/board/uploadfile/upfromwebview";
				}

				final HttpPost httppost = new HttpPost(sUploadUrl);
				httppost.setEntity(builder.build());
				final HttpResponse response = httpClient.execute(httppost);
				final HttpEntity entity = response.getEntity();
				if (null != entity) {
					this.response = EntityUtils.toString(entity);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				try {
					// Closes the client even after a failed request; errors from close are
					// ignored.
					if (httpClient != null && httpClient instanceof AndroidHttpClient) {
						((AndroidHttpClient) httpClient).close();
					}
				} catch (Exception ignore) {
				}
			}

			return response;
		}

		protected void onPostExecute(String strURL) {
			super.onPostExecute(strURL);
			// The screen was closed while the upload ran.
			if (null == wvContents) {
				return;
			}
			// A non-empty reply other than "no file" in any case is passed to the page.
			// Backslashes are escaped before quotes so the added backslashes are not doubled; a'b
			// becomes a\'b.
			if (!CoreUtil.isNull(strURL) && !strURL.equalsIgnoreCase("no file")) {
				// javascript 문자열 리터럴로 안전하게 전달
				String sEscaped = strURL.replace("\\", "\\\\").replace("'", "\\'");
				wvContents.loadUrl("javascript:set_filename_android('" + sEscaped + "')");
			} else {
				Toast.makeText(Platform.this, cLoginView.getRString("zepe_msg_error_set_data"), Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * <pre>
	 * Notice
	 * js interface class
	 * </pre>
	 */
	class AndroidBridge {
		/**
		 * <pre>
		 * Notice
		 * 업로드할 이미지를 갤러리에서 선택
		 * </pre>
		 * 
		 * @param dirName
		 */
		@JavascriptInterface
		public void fileUpload(final String dirName) {
			// Bridge methods are called off the UI thread, so the preference write and the picker
			// launch are posted to it.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Saved as a preference because the upload task reads it only after the picker
					// returns through onActivityResult.
					coreLogic.setPref("PrefKeyPlatFormFileUploadFolder", dirName);
					Intent i = new Intent(Intent.ACTION_PICK);
					i.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					i.setType("image/*");
					Intent chooser = Intent.createChooser(i, "File Chooser");
					startActivityForResult(chooser, 1001);
				}
			});

		}

		@JavascriptInterface
		public void setMessage(final String arg) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Set on the UI thread, where onKeyDown reads it.
					sPopupCloseFunctionName = arg;
				}
			});
		}
	}
}
