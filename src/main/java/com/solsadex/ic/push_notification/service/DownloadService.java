/*
 * Registers the device's push token with a remote service from an IntentService worker thread.
 * onHandleIntent first loads the creation logic from the FCM_SHAREDPREF preferences into the
 * creationLogic field. sendTokenToServer then builds the request from that value, the Android ID,
 * the current Firebase token, the global MDN and the push setting. Each value is encrypted on its
 * own. The whole JSON is encrypted again and placed in the URL path, and a second JSON body with
 * lowercase keys is POSTed over the same connection.
 */
package com.solsadex.ic.push_notification.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.solsadex.ic.ui.AppSettingsFragment;
import com.solsadex.ic.ui.SplashScreenActivity;
import com.solsadex.ic.util.AppGlobals;
import com.solsadex.ic.util.CryptoUtil;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;

import org.json.JSONObject;

public class DownloadService extends IntentService
{
	private int dataReceivedStatusCode = 0;
	/**
	 * Written by onHandleIntent just before each sendTokenToServer call, which sends it encrypted
	 * as CreationLogic.
	 */
	String creationLogic = "";

	public DownloadService()
	{
		super("DownloadService");
	}
	
	private boolean sendTokenToServer()
	{
		String androidID = SplashScreenActivity.androidId;		
		
		String regId ="";
		try
		{
			// If the token lookup fails, regId stays empty and the registration is still sent.
			regId = FirebaseInstanceId.getInstance().getToken();		
		}
		catch(Exception ex)
		{
			Log.i("Tag","Val"+ex);
			regId = "";
		}
		
		String tokenMDN = "";
		try
		{
			tokenMDN = AppGlobals.mdn;		
		}
		catch(Exception ex)
		{
		}
		
		
		// The status is the inverse of the push setting: "0" when push is enabled and "1" when it
		// is off.
		String tokenStatus = "1";
		if(AppSettingsFragment.pushEnabled)
		{
			tokenStatus = "0";
		}
		else
		{
			tokenStatus = "1";
		}
		
		
		
		HttpURLConnection urlConnection = null;
		try
		{
			JSONObject requestObject = new JSONObject();
			requestObject.put("DeviceID", CryptoUtil.encrypt(androidID));
			requestObject.put("TokenID", CryptoUtil.encrypt(regId));
			requestObject.put("DeviceMdn", CryptoUtil .encrypt(tokenMDN));
			requestObject.put("CreationLogic", CryptoUtil.encrypt(creationLogic));
			requestObject.put("Status", CryptoUtil.encrypt(tokenStatus));
			requestObject.put("DeviceType", CryptoUtil.encrypt("A"));
			
			// The encrypted request JSON becomes part of the URL path, so the server receives the
			// data both in the path and in the POST body below.
			String requestData = CryptoUtil.encrypt(requestObject.toString());
			
			URL urlObject = new URL("https://api.example/appservice/service/pushnotification/updateToken/android/"+requestData);
			urlConnection = (HttpURLConnection) urlObject.openConnection();
			
			urlConnection.setDoOutput(true);
			urlConnection.setRequestProperty("Content-Type", "application/json");
			urlConnection.setRequestMethod("POST");
			
			 JSONObject jsonParam = new JSONObject();
		        jsonParam.put("deviceID", CryptoUtil.encrypt(androidID));
		        jsonParam.put("tokenID", CryptoUtil.encrypt(regId));
		        jsonParam.put("deviceMdn",CryptoUtil.encrypt(tokenMDN));
		        jsonParam.put("creationLogic",CryptoUtil.encrypt(creationLogic));		        
		        jsonParam.put("status", CryptoUtil.encrypt(tokenStatus));
		        jsonParam.put("deviceType", CryptoUtil.encrypt("A"));


		        OutputStream os = urlConnection.getOutputStream();
		        os.write(jsonParam.toString().getBytes());
		        os.flush();
		        os.close();
			
			// Opening and closing the response stream completes the request; an HTTP error status
			// surfaces here as an IOException.
			new BufferedInputStream(urlConnection.getInputStream()).close();
			
		}
		catch (SocketTimeoutException exception)
		{
		}
		catch (EOFException exception)
		{
			exception.printStackTrace();
			return false;
			
		}
		catch (MalformedURLException exception)
		{
			exception.printStackTrace();
			
		}
		catch (IOException exception)
		{
			exception.printStackTrace();
			return false;
			
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			
		}
		finally
		{
			// Runs on every exit path, including the early false returns, so the connection is
			// always released.
			if (urlConnection != null)
				urlConnection.disconnect();
		}
		
		// Reached on success and after a timeout, malformed URL or non-IO exception; EOF and other
		// IOExceptions return false above, because their subclasses are caught first.
		return true;
	}


	@Override
	protected void onHandleIntent(Intent intent)
	{
		SharedPreferences pref = this.getSharedPreferences("FCM_SHAREDPREF", Context.MODE_PRIVATE);
		if (pref.contains("LOGIC"))
		{
			// LOGIC is written by MyFirebaseInstanceIDService on token refresh; if it was never
			// written, the request goes out as INITIAL.
			creationLogic = pref.getString("LOGIC", "INITIAL");
		}
		else
		{
			creationLogic = "INITIAL";
		}
		
		sendTokenToServer();
	}

}
