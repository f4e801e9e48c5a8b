/*
 * Shows a splash screen and, after three seconds, either opens the login screen or logs in with
 * credentials saved in "InstaPrefs". Each request is a PostRequestTask whose reply arrives in
 * onResult, which branches on the service name. A successful login fills the static AppGlobals
 * fields and user list and then requests the customer segment, and that handler requests the
 * postpaid flag. The flag handler requests the live-chat flag, and the live-chat handler starts
 * DownloadService and opens the main menu. The requests run one after another, and each handler
 * relies on the values that the earlier steps stored. Boolean events from EventBus either retry
 * the login or show a no-connection snackbar.
 */
package com.solsadex.ic.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import de.greenrobot.event.EventBus;
import com.solsadex.ic.model.User;
import com.solsadex.ic.push_notification.service.DownloadService;
import com.solsadex.ic.util.AppGlobals;
import com.solsadex.ic.util.CrashHandler;
import com.solsadex.ic.util.CryptoUtil;
import com.solsadex.ic.util.CustomTextView;
import com.solsadex.ic.util.NetworkUtil;
import com.solsadex.ic.util.PostRequestTask;
import com.solsadex.ic.ym.LoginNavigationDrawerActivity;
import com.solsadex.ic.ym.MenuNavigationDrawerActivity;
import com.solsadex.ic.ym.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashScreenActivity extends Activity implements
		PostRequestTask.ResultCallback {

	/**
	 * Assigned in onStart, and login and every callback use it, so they depend on onStart having
	 * run.
	 */
	Activity activity;
	private ViewGroup contentView;
	/**
	 * Also assigned in onStart; onEvent, login retries and onResult all read stored credentials
	 * and flags from it.
	 */
	SharedPreferences prefs;
	/**
	 * Once it is true, a failed follow-up request can still lead to the main menu (see the
	 * null-response branch of onResult).
	 */
	Boolean loggedIn = false;
	AlertDialog dialog;
	/**
	 * Holds only the latest request, because each fetch method replaces it.
	 */
	PostRequestTask serviceTask;
	EventBus eventBus = EventBus.getDefault();

	/**
	 * Static and refreshed on every onCreate, so other classes can read the device identifier.
	 */
	public static String androidId;

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		activity.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splashscreen);

		androidId = Settings.Secure.getString(
				getApplicationContext().getContentResolver(),
				Settings.Secure.ANDROID_ID);

		// Registered here and unregistered in onDestroy, so Boolean events reach onEvent only
		// while this activity exists.
		eventBus.register(this);

		// The first child of the content frame is the inflated layout root, which serves as the
		// snackbar anchor.
		contentView = (ViewGroup) ((ViewGroup) this
				.findViewById(android.R.id.content)).getChildAt(0);

		// Replaces the handler for uncaught exceptions on all threads, not just this activity.
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		eventBus.unregister(this);
	}

	/**
	 * A false value only shows the snackbar; a true value retries the login with the stored
	 * credentials, which default to empty strings here.
	 */
	public void onEvent(Boolean connection) {
		System.out.println("Boolean Value" + connection);
		if (!connection) {
			showNoInternetSnackbar();
		} else {
			login(prefs.getString("USER_MDN", ""),
					prefs.getString("USER_PWD", ""));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		System.out.println("********Check Connection**************"
				+ NetworkUtil.isNetworkConnected(this));
		// This only warns the user; the delayed task in onStart checks the connection again before
		// logging in.
		if (!NetworkUtil.isNetworkConnected(this))
			showNoInternetSnackbar();
	}

	@Override
	protected void onStart() {
		super.onStart();
		int width, height;
		Point size = new Point();
		WindowManager wm = getWindowManager();

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			wm.getDefaultDisplay().getSize(size);
			width = size.x;
		} else {
			width = wm.getDefaultDisplay().getWidth();
		}

		final ImageView img = (ImageView) findViewById(R.id.imglogo);
		// Shrinks the logo to 75% of the screen width and keeps it square, e.g. a width of 1080
		// gives 1080 - 270 = 810 for both sides.
		width = width - ((width * 25) / 100);
		height = width;

		LinearLayout.LayoutParams rlp = new LinearLayout.LayoutParams(width,
				height);

		img.setMinimumHeight(width);
		img.setMinimumWidth(height);

		prefs = getSharedPreferences("InstaPrefs", Context.MODE_PRIVATE);

		// The three flags are seeded as true on the first run only, and the presence of "bdayFlag"
		// marks that this has been done.
		if (!prefs.contains("bdayFlag")) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("bdayFlag", true);
			editor.putBoolean("billdateFlag", true);
			editor.putBoolean("billCounterFlag", true);
			editor.apply();
		}

		activity = this;

		new AppGlobals();

		/* After three seconds, log in with the stored credentials or open the login screen. */
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {

				// LOGIN_FLAG is written as true only after a successful login response, so a fresh
				// install always goes to the login screen.
				if (prefs.getBoolean("LOGIN_FLAG", false)) {
					if (!NetworkUtil.isNetworkConnected(SplashScreenActivity.this)) {
						showNoInternetSnackbar();
						return;
					}
					login(prefs.getString("USER_MDN", null),
							prefs.getString("USER_PWD", null));
				} else {
					Intent intent = new Intent(SplashScreenActivity.this,
							LoginNavigationDrawerActivity.class);
					// CLEAR_TOP together with finish removes the splash from the back stack.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
				}
			}
		}, 3000);
	}

	/**
	 * The indefinite length keeps the message visible until it is replaced or dismissed; its
	 * action opens the wireless settings screen.
	 */
	public void showNoInternetSnackbar() {
		Snackbar snackbar = Snackbar
				.make(contentView, "No Internet Connection",
						Snackbar.LENGTH_INDEFINITE)
				.setAction("Settings", new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						startActivity(new Intent(
								Settings.ACTION_WIRELESS_SETTINGS));

					}
				});
		snackbar.setActionTextColor(Color.GREEN);

		View sbView = snackbar.getView();
		TextView textView = (TextView) sbView
				.findViewById(R.id.snackbar_text);
		textView.setTextColor(Color.RED);

		snackbar.show();

	}

	/**
	 * The mdn, os and version values are each encrypted, and then the whole JSON text is encrypted
	 * again before it is posted. The reply comes back to onResult under the name "LOGIN_API".
	 */
	private void login(String mdn, String passwd) {
		try {
			JSONObject jsonBody = new JSONObject();
			jsonBody.put("mdn", CryptoUtil.encrypt(mdn));
			jsonBody.put("password", passwd); // kept encrypted, as it is sent
			jsonBody.put("os", CryptoUtil.encrypt("Android"));
			jsonBody.put("version",
					CryptoUtil.encrypt("2.1.7"));

			String encryptedStr = jsonBody.toString();
			serviceTask = new PostRequestTask(null, activity, "LOGIN_API",
					CryptoUtil.encrypt(encryptedStr),
					"https://api.carrier.example/instacare2/service/loginprocess/login/android/",
					false);
			serviceTask.execute(new String[0]);
		} catch (JSONException jsonError) {
			jsonError.printStackTrace();
		}
	}

	/**
	 * Only result codes 0 and 2 are handled, and any other code is ignored. With code 0, a
	 * non-null response is parsed and a null one goes to the fallback branch.
	 */
	@Override
	public void onResult(int result, String requestedServiceName, String response) {

		if (result == 0) {
			if (response != null) {
				String status = null;
				String resultData = null;
				try {
					JSONObject jsonObj = new JSONObject(response);
					// Both fields arrive encrypted. A missing key throws JSONException, which ends
					// in the generic error dialog.
					status = CryptoUtil.decrypt(jsonObj.getString("status_code"));
					resultData = CryptoUtil.decrypt(jsonObj.getString("response"));

					// The three named services are handled whatever their status. Any other
					// service, such as the login and segment requests, reaches its handler only
					// with status "00". Status "12" goes back to the login screen, and any other
					// status shows resultData in the dialog.
					if (requestedServiceName.equalsIgnoreCase("Postpaid129")) {
						if (status.equalsIgnoreCase("00")) {

							try {
								// The first array element may carry "resValue". A parse or cast
								// failure sets "N", while a missing key leaves the previous value
								// unchanged.
								JSONArray array = new JSONArray(resultData);
								JSONObject obj = array.getJSONObject(0);

								if (obj.has("resValue")) {
									AppGlobals.offersEnabled = (String) obj.get("resValue");
								}

							} catch (Exception exception) {
								AppGlobals.offersEnabled = "N";
							}
						} else {
							AppGlobals.offersEnabled = "N";
						}
						// Continues the chain with the live-chat request.
						fetchLiveChatDisplay();
					} else if (requestedServiceName
							.equalsIgnoreCase("LIVE_CHAT_DISPLAY")) {
						if (status.equalsIgnoreCase("00")) {

							try {
								JSONArray array = new JSONArray(resultData);
								JSONObject obj = array.getJSONObject(0);

								if (obj.has("resValue"))
									AppGlobals.liveChatEnabled = (String) obj
											.get("resValue");
							} catch (Exception exception) {
								AppGlobals.liveChatEnabled = "N";
							}
						} else {
							AppGlobals.liveChatEnabled = "N";
						}

						// A failure to start the service is only logged; the menu still opens.
						try {
							Intent intent = new Intent(activity,DownloadService.class);
							activity.startService(intent);

						} catch (Exception e) {
							Log.i("FCM", "Val" + e);
						}
						Intent intent = new Intent(activity,
								MenuNavigationDrawerActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						// versionInfo was set from the "version" object of the login response.
						intent.putExtra("version_upgrade", AppGlobals.versionInfo);
						startActivity(intent);
						activity.finish();
					} else if (requestedServiceName
							.equalsIgnoreCase("BANNER_DEATAIS")) {
						SharedPreferences.Editor editor = prefs.edit();

						if (status.equalsIgnoreCase("00")) {
							try {
								// Stores the raw response field, which is still encrypted, not the
								// decrypted resultData.
								editor.putString("banner",
										jsonObj.getString("response"));
							} catch (Exception exception) {
								editor.putString("banner", null);
							}
						} else {
							editor.putString("banner", null);
						}

						editor.apply();
						fetchPostpaidFlag();
					} else if (status.equalsIgnoreCase("00")) {
						// Segment reply: the color is looked up by the lower-cased segment name,
						// e.g. "Gold" looks up "gold", and an unknown name falls back to the
						// "default" entry.
						if (requestedServiceName == "customer_segment") {
							try {
								JSONArray array = new JSONArray(resultData);
								JSONObject obj = array.getJSONObject(0);
								String segName;
								String segColor;

								if (obj.has("customerSeg")) {
									segName = (String) obj.get("customerSeg");
									segColor = AppGlobals.getColorMap().get(segName.toLowerCase());
									if (segColor == null) {
										segColor = AppGlobals.getColorMap().get("default");
									}
									// Index 0 is the primary user, which the login branch adds
									// before any child profiles.
									AppGlobals.items.get(0).setSegColor(segColor);
									AppGlobals.items.get(0).setSegName(segName);
								}
							} catch (Exception exception) {
								AppGlobals.items.get(0).setSegColor(AppGlobals.getColorMap().get("default"));
								AppGlobals.items.get(0).setSegName("NA");
							}
							fetchPostpaidFlag();
						} else {
							// Login success: required keys such as "service_type", "version",
							// "profile_name", "alert_count" and "child_profile" throw
							// JSONException if absent, and that ends in the generic dialog.
							JSONObject jobj = null;

							// Set before any parsing, so even if this branch fails later,
							// follow-up failures are treated as logged in.
							loggedIn = true;
							User user;

							// The mdn comes from the stored preferences, not from the response.
							AppGlobals.mdn = AppGlobals.signedInMdn = prefs.getString(
									"USER_MDN", null);

							AppGlobals.customerCareNumber = AppGlobals.mdn;

							jobj = new JSONObject(resultData);

							String serviceType = jobj
									.getString("service_type");
							AppGlobals.customerType = serviceType;

							AppGlobals.versionInfo = jobj
									.getJSONObject("version").toString();

							SharedPreferences.Editor editor = prefs.edit();
							// Persisting LOGIN_FLAG makes the next launch log in automatically.
							editor.putBoolean("LOGIN_FLAG", true);

							if (jobj.has("banner")) {
								editor.putString("banner", jobj
										.getJSONArray("banner").toString());
							}

							editor.apply();

							// Service types other than PREPAID and POSTPAID leave the list
							// untouched, and the child profiles below are still appended to it.
							switch (serviceType) {
							case "PREPAID":
								JSONObject obj = null;
								// The "PREPAID" value is itself JSON text, so it is parsed a
								// second time.
								obj = new JSONObject(
										jobj.getString("PREPAID"));

								user = new User();

								user.setUserMdn(AppGlobals.mdn);
								AppGlobals.profileName = AppGlobals.defaultAgentName = jobj
										.getString("profile_name");

								if (jobj.has("booster_allowed_products")) {
									AppGlobals.boosterProducts = jobj
											.getString("booster_allowed_products");
								}

								user.setServiceType(jobj
										.getString("service_type"));
								if (jobj.has("product_service_type")) {
									user.setProductServiceType(jobj
											.getString("product_service_type"));
								} else {
									// Fallback label, e.g. product_type "X" and service_type
									// "PREPAID" give "NWC X PREPAID".
									user.setProductServiceType("NWC "
											+ jobj.getString("product_type")
											+ " "
											+ jobj.getString("service_type"));
								}
								user.setName(jobj
										.getString("profile_name"));
								if (obj.has("product_type")) {
									user.setProductType(obj
											.getString("product_type"));
								} else {
									user.setProductType("NA");
								}
								if (obj.has("exp_date")) {
									user.setDate(obj.getString("exp_date"));
								} else {
									user.setDate("NA");
								}
								if (obj.has("main_balance")) {
									user.setAmtDue(obj
											.getString("main_balance"));
									user.setBalance(obj
											.getString("main_balance"));
								} else {
									user.setAmtDue("NA");
									user.setBalance("NA");
								}
								user.setAlertCount(jobj
										.getString("alert_count"));

								if (jobj.has("circle_code")) {
									user.setCircle(jobj
											.getString("circle_code"));
								} else {
									user.setCircle("NA");
								}
								// Clearing before adding keeps the primary user at index 0, where
								// the segment handler expects it.
								AppGlobals.items.clear();
								AppGlobals.items.add(user);
								break;
							case "POSTPAID":
								JSONObject jsonObj2 = null;
								jsonObj2 = new JSONObject(
										jobj.getString("POSTPAID"));

								user = new User();
								user.setUserMdn(AppGlobals.mdn);
								AppGlobals.profileName = AppGlobals.defaultAgentName = jobj
										.getString("profile_name");

								if (jobj.has("booster_allowed_products")) {
									AppGlobals.boosterProducts = jobj
											.getString("booster_allowed_products");
								}
								user.setServiceType(jobj
										.getString("service_type"));

								if (jobj.has("product_service_type")) {
									user.setProductServiceType(jobj
											.getString("product_service_type"));
								} else {
									user.setProductServiceType("NWC "
											+ jobj.getString("product_type")
											+ " "
											+ jobj.getString("service_type"));
								}
								user.setName(jobj
										.getString("profile_name"));
								// Unlike the prepaid case, product_type is read from the outer
								// object and has no "NA" fallback.
								user.setProductType(jobj
										.getString("product_type"));

								if (jsonObj2.has("unbill")) {
									user.setUnBillAmt(jsonObj2
											.getString("unbill"));
								} else {
									user.setUnBillAmt("NA");
								}
								if (jsonObj2.has("credit_limit")) {
									user.setCreditLimit(jsonObj2
											.getString("credit_limit"));
								} else {
									user.setCreditLimit("NA");
								}
								if (jsonObj2.has("amt_due")) {
									user.setAmtDue(jsonObj2
											.getString("amt_due"));
								} else {
									user.setAmtDue("NA");
								}
								if (jsonObj2.has("due_date")) {
									user.setDueDate(jsonObj2
											.getString("due_date"));
								} else {
									user.setDueDate("NA");
								}

								if (jsonObj2.has("last_billed_amt")) {
									user.setLastBillAmt(jsonObj2
											.getString("last_billed_amt"));
								} else {
									user.setLastBillAmt("NA");
								}

								if (jobj.has("circle_code")) {
									user.setCircle(jobj
											.getString("circle_code"));
								} else {
									user.setCircle("NA");
								}
								user.setAlertCount(jobj
										.getString("alert_count"));
								AppGlobals.items.clear();
								AppGlobals.items.add(user);
								break;
							}

							JSONObject jObjChld = null;
							// "child_profile" holds JSON text for an array. Each entry becomes a
							// User with a name, an mdn and segment "NA", and an empty array adds
							// nothing.
							JSONArray jChldProfileArray = new JSONArray(
									jobj.getString("child_profile"));

							for (int i = 0; i < jChldProfileArray.length(); i++) {
								jObjChld = jChldProfileArray.getJSONObject(i);

								user = new User();

								user.setName(jObjChld
										.getString("profile_name"));
								user.setUserMdn(jObjChld
										.getString("child_mdn"));
								user.setSegName("NA");

								AppGlobals.items.add(user);
							}

							// Continues the chain with the segment request for the primary mdn.
							fetchCustomerSegment(AppGlobals.mdn);
						}
					} else if (status.equalsIgnoreCase("12")) {
						Toast.makeText(activity, resultData, Toast.LENGTH_LONG)
								.show();
						Intent intent = new Intent(activity, LoginNavigationDrawerActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						activity.finish();
					} else {
						showAlertDialog(resultData);
					}
				} catch (JSONException jsonError) {
					jsonError.printStackTrace();
					showAlertDialog("Unable to process your request. Please try after sometime.");
				}
			}
			else {
			   // && binds tighter than ||, so this is true when loggedIn is set and the reply
			   // belongs to any of the four follow-up services.
			   if((loggedIn) && (
						requestedServiceName.equalsIgnoreCase("customer_segment")) ||
						(loggedIn) && (
								requestedServiceName.equalsIgnoreCase("Postpaid129")) ||
						(loggedIn) && (
								requestedServiceName.equalsIgnoreCase("LIVE_CHAT_DISPLAY")) ||
						(loggedIn) && (
								requestedServiceName.equalsIgnoreCase("BANNER_DEATAIS"))) {

				   try {
						Intent intent = new Intent(activity,DownloadService.class );
						activity.startService(intent);
					} catch (Exception e) {
						Log.i("FCM", "Val" + e);
					}

						// A static selection is set before the main menu opens, the same way as in
						// the normal path.
						LoginNavigationDrawerActivity.selectedItem = 1;
						Intent intent = new Intent(activity, MenuNavigationDrawerActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						activity.finish();
						return;
					}
					// Reached when a null response comes for the login request itself, or before
					// login succeeded.
					showAlertDialog("Error connecting. Please try after sometime.");
			   }
		} else if (result == 2) {
			// Result code 2 simply closes the splash screen.
			activity.finish();
		}
	}
	/**
	 * Same double encryption as login, with only the encrypted key inside; the reply arrives as
	 * "Postpaid129", whose handler requests the live-chat flag.
	 */
	private void fetchPostpaidFlag() {
		try {

			JSONObject jsonBody = new JSONObject();

			jsonBody.put("key", CryptoUtil.encrypt("POSTPAID129"));

			String encryptedStr = jsonBody.toString();

			serviceTask = new PostRequestTask(null, activity,
					"Postpaid129", CryptoUtil.encrypt(encryptedStr),
					"http://api.carrier.example/instacare2/service/instacare/keyValue/android/",
					false);
			serviceTask.execute(new String[0]);

		} catch (JSONException e) {
			e.printStackTrace();

		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	/**
	 * The reply arrives as "customer_segment", and its handler sets the segment on the first list
	 * item and then requests the postpaid flag.
	 */
	private void fetchCustomerSegment(String mobileNo) {
		try {

			String encryptedStr;
			JSONObject jsonBody = new JSONObject();

			jsonBody.put("mdn", CryptoUtil.encrypt(mobileNo));
			encryptedStr = jsonBody.toString();

			serviceTask = new PostRequestTask(null, activity,
					"customer_segment", CryptoUtil.encrypt(encryptedStr),
					"http://api.carrier.example/instacare2/service/loginprocess/CustomerSeg/ANDROID/",
					false);
			serviceTask.execute(new String[0]);

		} catch (JSONException e) {
			e.printStackTrace();

		} catch (Exception e) {
			e.printStackTrace();

		}
	}
	/**
	 * The reply arrives as "LIVE_CHAT_DISPLAY", whose handler ends the chain by opening the main
	 * menu.
	 */
	private void fetchLiveChatDisplay() {
		try {
			JSONObject jsonObject = new JSONObject();

			jsonObject.put("key", CryptoUtil.encrypt("CHAT-ICON-DISPLAY-YN"));
			jsonObject.put("os",
					CryptoUtil.encrypt("Android"));
			jsonObject.put("version",
					CryptoUtil.encrypt("2.1.7"));

			String encryptedString = jsonObject.toString();

			serviceTask = new PostRequestTask(null, activity,
					"LIVE_CHAT_DISPLAY", CryptoUtil.encrypt(encryptedString),
					"http://api.carrier.example/instacare2/service/instacare/keyValue/android/", false);
			serviceTask.execute(new String[0]);
		} catch (JSONException jsonError) {
			jsonError.printStackTrace();
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * The non-cancellable dialog forces a choice: exit, retry the login with the stored
	 * credentials (empty by default), or go to the login screen. Each button dismisses the dialog
	 * through the dialog field, which is assigned before the dialog is shown.
	 */
	private void showAlertDialog(String msg) {

		View customeview = null;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater inflater = getLayoutInflater();
		customeview = inflater.inflate(R.layout.alert_dialog_exit_login, null);

		builder.setView(customeview);

		CustomTextView lblTitle = (CustomTextView) customeview
				.findViewById(R.id.txtAlertTitle);

		Button btnExit = (Button) customeview.findViewById(R.id.btnExit);
		Button btnRetry = (Button) customeview.findViewById(R.id.btnRetry);
		Button btnGoToLogin = (Button) customeview
				.findViewById(R.id.btnGoToLogin);

		btnExit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				activity.finish();

			}
		});
		btnRetry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();

				login(prefs.getString("USER_MDN", ""),
						prefs.getString("USER_PWD", ""));

			}
		});
		btnGoToLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();

				Intent intent = new Intent(activity,
						LoginNavigationDrawerActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				activity.finish();

			}
		});

		lblTitle.setText(msg);

		dialog = builder.create();
		dialog.setCancelable(false);
		// A transparent window background leaves only the inflated layout's own background
		// visible.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.show();
	}
}
