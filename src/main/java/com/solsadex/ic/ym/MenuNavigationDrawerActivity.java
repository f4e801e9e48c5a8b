/*
 * Runs the main signed-in screen: a left drawer with an expandable, searchable menu, a right
 * drawer of promotions, and a custom action bar with alert, add-member and chat actions, all
 * swapping fragments into R.id.content_frame. Taps flow from the list listeners into
 * selectMenuItem or navigateToSubItem, which replace the fragment, close the drawer and record the
 * current screen in the static menuFlag that onBackPressed and the right drawer read. Requests go
 * out through PostRequestTask tagged with a method name and come back to onResult, which decrypts
 * the status envelope and drives the instant-pay and payment dialogs and the chat screen, while
 * AlertCountTask updates the alert badge. onCreate must call bindViews, setupDrawerToggle and
 * initDrawerAndAlarm in that order, since each uses views or the toggle made by the one before.
 * Much of the state is shared through AppGlobals, AlertState and static fields that onDestroy
 * resets.
 */
package com.solsadex.ic.ym;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import de.greenrobot.event.EventBus;

import com.billdesk.sdk.PaymentOptions;
import com.solsadex.ic.adapter.ContactAdapter;
import com.solsadex.ic.adapter.ExpandableMenuAdapter;
import com.solsadex.ic.adapter.SlideListAdapter;
import com.solsadex.ic.avaya.ChatActivity;
import com.solsadex.ic.model.MenuFactory;
import com.solsadex.ic.model2.RecordMap;
import com.solsadex.ic.ui.AboutUsFragment;
import com.solsadex.ic.ui.AddMembersFragment;
import com.solsadex.ic.ui.AppSettingsFragment;
import com.solsadex.ic.ui.BalanceFragment;
import com.solsadex.ic.ui.BestDealsFragment;
import com.solsadex.ic.ui.BillFragment;
import com.solsadex.ic.ui.BoosterPacksFragment;
import com.solsadex.ic.ui.Browser;
import com.solsadex.ic.ui.CallHistoryFragment;
import com.solsadex.ic.ui.ChangePasswordFragment;
import com.solsadex.ic.ui.Check4gFragment;
import com.solsadex.ic.ui.CsrRequestFragment;
import com.solsadex.ic.ui.DataUsageFragment;
import com.solsadex.ic.ui.FaqsFragment;
import com.solsadex.ic.ui.FeedbackFragment;
import com.solsadex.ic.ui.FreeUnitsFragment;
import com.solsadex.ic.ui.HomeFragment;
import com.solsadex.ic.ui.LastRechargeFragment;
import com.solsadex.ic.ui.ManageServicesFragment;
import com.solsadex.ic.ui.ManageServicesPrepaidFragment;
import com.solsadex.ic.ui.MnpConnectionFragment;
import com.solsadex.ic.ui.MyAlertsFragment;
import com.solsadex.ic.ui.MyOffersFragment;
import com.solsadex.ic.ui.MyPacksFragment;
import com.solsadex.ic.ui.MyPaymentsFragment;
import com.solsadex.ic.ui.NewConnectionFragment;
import com.solsadex.ic.ui.PlanFragment;
import com.solsadex.ic.ui.PrepaidPacksFragment;
import com.solsadex.ic.ui.ProfileFragment;
import com.solsadex.ic.ui.PromiseToPayFragment;
import com.solsadex.ic.ui.StoreLocatorFragment;
import com.solsadex.ic.ui.TopPostpaidPlansFragment;
import com.solsadex.ic.ui.TrackCsrFragment;
import com.solsadex.ic.ui.UrlFragment;
import com.solsadex.ic.ui.VasPacksFragment;
import com.solsadex.ic.util.AlertState;
import com.solsadex.ic.util.AppGlobals;
import com.solsadex.ic.util.Contact;
import com.solsadex.ic.util.CrashHandler;
import com.solsadex.ic.util.CryptoUtil;
import com.solsadex.ic.util.EmailValidator;
import com.solsadex.ic.util.ExitDialog;
import com.solsadex.ic.util.NetworkUtil;
import com.solsadex.ic.util.PaymentCallback;
import com.solsadex.ic.util.PostRequestTask;
import com.solsadex.ic.util.SessionTracker;
import com.solsadex.ic.util.StringCallback;
import com.solsadex.ic.util.json.PlanJsonParser;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements PostRequestTask.ResultCallback so every request started here reports to onResult, and
 * StringCallback so a caller can trigger onText to rebuild the menu and refresh the header.
 */
public class MenuNavigationDrawerActivity extends AppCompatActivity implements
		PostRequestTask.ResultCallback, StringCallback {
	ActionBar actionBar;
	private Activity context;
	private DrawerLayout drawerLayout;
	private ListView leftDrawerList;
	private ListView rightDrawerList;
	/**
	 * Bound to the same view id as leftDrawerList; ExpandableListView extends ListView, so both
	 * fields point at one widget, used for menu adapters through this field and for row checking
	 * through the other.
	 */
	ExpandableListView menuList;
	ExpandableMenuAdapter expandableAdapter;
	/**
	 * Filled from the keys of menuGroups; the adapter takes its order from buildMenuTitles
	 * instead, since HashMap keys carry no fixed order.
	 */
	List groupTitles;
	/**
	 * Full menu map from group title to child titles; filterMenu only reads it, so clearing the
	 * search can always rebuild the full menu from it.
	 */
	HashMap<String, List<String>> menuGroups;
	TextView alertCountView,selectedMdnView;
	private ActionBarDrawerToggle drawerToggle;
	private CharSequence title;
	ImageView addMemberIcon, alertIcon,pullIcon, chatIcon;
	RelativeLayout chatLayout;
	/**
	 * Holds the most recent request task; each new request reassigns it.
	 */
	PostRequestTask networkTask;
	LinearLayout actionItemsLayout;
	SlideListAdapter slideAdapter;
	private LinearLayout navLayout;
	private EditText searchField;
	private ViewGroup rootView;
	/**
	 * Payment-completed dialog built in onResume; its OK button dismisses it through this field.
	 */
	AlertDialog infoDialog;
	private SharedPreferences prefs;
	/**
	 * Static code for the screen last opened: the menu and drawer handlers set it, onBackPressed
	 * treats 1 as home, the right drawer compares it with position + 91, and onDestroy resets it
	 * to 0. Being static, it outlives a single instance of this activity until onDestroy runs.
	 */
	public static int menuFlag = 0;
	public static String lastAction = "";
	/**
	 * Last child item opened from the drawer; navigateToSubItem compares against it before
	 * reloading a screen.
	 */
	private String selectedChild = "";
	public static boolean initialized = true;
	private ContactAdapter suggestionAdapter;
	/**
	 * Number accepted in the instant-pay dialog; reused for the prepaid packs bundle, the payment
	 * dialog label and the payment request.
	 */
	private String selectedMdn = "";
	private ArrayList<Contact> suggestions;
	/**
	 * Process-wide default bus; bindViews registers this activity and onDestroy unregisters it,
	 * and Boolean connectivity events arrive in onEvent.
	 */
	private EventBus eventBus = EventBus.getDefault();
	/**
	 * Both dialogs are created anew in showInstantPayDialog and showPaymentDialog; onResult
	 * dismisses them through these fields, so each must have been shown before its reply arrives.
	 */
	Dialog instantPayDialog, paymentDialog;

	/**
	 * Checks each edit against the text it would produce: up to eight integer digits and up to two
	 * decimals, either part optional. Returning null keeps the edit, "" drops an insertion, and
	 * for a deletion (empty source) returning the removed range puts it back. Example: in
	 * "12345678.5" deleting the dot would give "123456785", nine digits, so the dot is restored.
	 */
	InputFilter amountFilter = new InputFilter() {
		
		final int maxDigits = 8;
		final int maxDecimals = 2;

		@Override
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {
			// Builds the would-be text by splicing the new characters into the current text over
			// the edited range.
			StringBuilder builder = new StringBuilder(dest);
			builder.replace(dstart, dend, source.subSequence(start, end)
					.toString());

			// The pattern also matches the empty string and forms such as "5." or ".5", so
			// clearing the field or starting with a dot is allowed here and must be caught on
			// submit.
			if (!builder.toString().matches("(([0-9]{1})([0-9]{0,7})?)?(\\.[0-9]{0,2})?")) {

				if (source.length() == 0) {
					return dest.subSequence(dstart, dend);
				}
				return "";
			}
			return null;
		}
	};

	/**
	 * Handles a tap on a top-level group by its title, compared in lowercase. Screen groups
	 * replace the content fragment with a slide animation, add it to the back stack, check the row
	 * and close the drawer; groups with children only set menuFlag. position is the row to check
	 * and matches the index in buildMenuTitles, so home is passed as 1.
	 */
	private void selectMenuItem(String menuTitle, int position) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction;
		Fragment fragment;
		System.out.println("My Menu Selected Flag : "+menuFlag+", Group Position : "+position);
		System.out.println("Color Code : "+AppGlobals.items.get(0).getSegColor());
		List<String> childList=menuGroups.get(menuTitle);
		// Reached when menuTitle is the same String object held in selectedChild and the group has
		// no sub-items; the drawer then closes without reloading anything.
		if(selectedChild==menuTitle && childList.size()==0) {
			drawerLayout.closeDrawer(navLayout);
		}
		else {
			// Before dispatching, the header is reset to customer type and number, colored from
			// the first account's segment color, or from the "default" entries of both color maps
			// when that color is null.
			selectedMdnView.setText(AppGlobals.customerType + " | " + AppGlobals.mdn);
			if (AppGlobals.items.get(0).getSegColor()!=null) {
				selectedMdnView.setBackgroundColor(Color.parseColor(AppGlobals.items.get(0).getSegColor()));
				selectedMdnView.setTextColor(Color.parseColor(AppGlobals.getTextColorMap().get(AppGlobals.items.get(0).getSegColor())));

			}
			else {
				selectedMdnView.setBackgroundColor(Color.parseColor(AppGlobals.getColorMap().get("default")));
				selectedMdnView.setTextColor(Color.parseColor(AppGlobals.getTextColorMap().get("default")));
			}

			// Titles are lowercased first, so titles of any case from the adapter still match; a
			// title with no case here changes only the header.
			switch (menuTitle.toLowerCase()) {
				case "home":
					fragment = new HomeFragment();
					transaction = fragmentManager.beginTransaction();
					transaction.setCustomAnimations(R.anim.slide_in_top, R.anim.slide_out_down);
					transaction.replace(R.id.content_frame, fragment);
					transaction.addToBackStack(null).commit();
					// leftDrawerList is the same widget as menuList, so this checks the tapped
					// group row.
					leftDrawerList.setItemChecked(position, true);
					drawerLayout.closeDrawer(navLayout);
					menuFlag = 1;
					break;
				case "manage services":
					// Chooses the prepaid or postpaid screen from the account at
					// AppGlobals.selectedIndex, while header colors come from item 0.
					if (AppGlobals.items.get(AppGlobals.selectedIndex).getServiceType().equalsIgnoreCase("PREPAID")) {
						fragment = new ManageServicesPrepaidFragment();
						transaction = fragmentManager.beginTransaction();
						transaction.setCustomAnimations(R.anim.slide_in_top, R.anim.slide_out_down);
						transaction.replace(R.id.content_frame, fragment);
						transaction.addToBackStack(null).commit();
						leftDrawerList.setItemChecked(position, true);
					} else {
						fragment = new ManageServicesFragment();
						transaction = fragmentManager.beginTransaction();
						transaction.setCustomAnimations(R.anim.slide_in_top, R.anim.slide_out_down);
						transaction.replace(R.id.content_frame, fragment);
						transaction.addToBackStack(null).commit();
						leftDrawerList.setItemChecked(position, true);
					}
					drawerLayout.closeDrawer(navLayout);
					menuFlag = 3;
					break;
				case "my profile":
					fragment = new ProfileFragment();
					transaction = fragmentManager.beginTransaction();
					transaction.setCustomAnimations(R.anim.slide_in_top, R.anim.slide_out_down);
					transaction.replace(R.id.content_frame, fragment);
					transaction.addToBackStack(null).commit();
					leftDrawerList.setItemChecked(position, true);
					drawerLayout.closeDrawer(navLayout);
					// Profile-type screens show the profile name instead of the customer type in
					// the header, overwriting the text set before the switch.
					selectedMdnView.setText(AppGlobals.profileName+ " | " + AppGlobals.mdn);
					if (AppGlobals.items.get(0).getSegColor()!=null) {
						selectedMdnView.setBackgroundColor(Color.parseColor(AppGlobals.items.get(0).getSegColor()));
						selectedMdnView.setTextColor(Color.parseColor(AppGlobals.getTextColorMap().get(AppGlobals.items.get(0).getSegColor())));
					}
					else {
						selectedMdnView.setBackgroundColor(Color.parseColor(AppGlobals.getColorMap().get("default")));
						selectedMdnView.setTextColor(Color.parseColor(AppGlobals.getTextColorMap().get("default")));
					}
					menuFlag = 4;
					break;
				// Groups with children only set menuFlag; onGroupClick returns false, so the list
				// still expands the group to show its items.
				case "support":
					menuFlag = 7;
					System.out.println("Click On Support "+menuFlag);
					break;
				// Opens the instant-pay dialog over the current screen; menuFlag stays as it was
				// because the content fragment does not change.
				case "pay / recharge any":
					showInstantPayDialog();
					drawerLayout.closeDrawer(navLayout);
					break;
				case "switch to reliance":
					menuFlag = 6;
					System.out.println("Click On Support "+menuFlag);
					break;
				case "my accounts":
					menuFlag = 2;
					break;
				case "logout":
					// Passes 1 as the third argument, while onBackPressed passes 0 with its exit
					// prompt.
					new ExitDialog(this, "Are you sure you want to Logout?", 1).show();
					menuFlag = 1;
					break;
				case "share":
					shareApp();
					drawerLayout.closeDrawer(navLayout);
					menuFlag = 11;
					break;
				case "feedback":
					fragment = new FeedbackFragment();
					transaction = fragmentManager.beginTransaction();
					transaction.setCustomAnimations(R.anim.slide_in_top, R.anim.slide_out_down)
					.replace(R.id.content_frame, fragment).addToBackStack(null).commit();
					leftDrawerList.setItemChecked(position, true);
					drawerLayout.closeDrawer(navLayout);
					// Saves the outgoing menuFlag in AlertState.previousMenuFlag before it is
					// replaced with 9.
					AlertState.previousMenuFlag = menuFlag;
					selectedMdnView.setText(AppGlobals.profileName+ " | " + AppGlobals.mdn);
					if (AppGlobals.items.get(0).getSegColor()!=null) {
						selectedMdnView.setBackgroundColor(Color.parseColor(AppGlobals.items.get(0).getSegColor()));
						selectedMdnView.setTextColor(Color.parseColor(AppGlobals.getTextColorMap().get(AppGlobals.items.get(0).getSegColor())));
					}
					else {
						selectedMdnView.setBackgroundColor(Color.parseColor(AppGlobals.getColorMap().get("default")));
						selectedMdnView.setTextColor(Color.parseColor(AppGlobals.getTextColorMap().get("default")));
					}
					menuFlag = 9;
					break;
				case "about us":
					fragment = new AboutUsFragment();
					transaction = fragmentManager.beginTransaction();
					transaction.setCustomAnimations(R.anim.slide_in_top, R.anim.slide_out_down)
							.replace(R.id.content_frame, fragment).addToBackStack(null).commit();
					leftDrawerList.setItemChecked(position, true);
					drawerLayout.closeDrawer(navLayout);
					AlertState.previousMenuFlag = menuFlag;
					selectedMdnView.setText(AppGlobals.profileName+ " | " + AppGlobals.mdn);
					if (AppGlobals.items.get(0).getSegColor()!=null) {
						selectedMdnView.setBackgroundColor(Color.parseColor(AppGlobals.items.get(0).getSegColor()));
						selectedMdnView.setTextColor(Color.parseColor(AppGlobals.getTextColorMap().get(AppGlobals.items.get(0).getSegColor())));
					}
					else {
						selectedMdnView.setBackgroundColor(Color.parseColor(AppGlobals.getColorMap().get("default")));
						selectedMdnView.setTextColor(Color.parseColor(AppGlobals.getTextColorMap().get("default")));
					}
					menuFlag = 13;
					break;
				case "change password":
					fragment = new ChangePasswordFragment();
					transaction = fragmentManager.beginTransaction();
					transaction.setCustomAnimations(R.anim.slide_in_top, R.anim.slide_out_down)
							.replace(R.id.content_frame, fragment).addToBackStack(null).commit();
					leftDrawerList.setItemChecked(position, true);
					drawerLayout.closeDrawer(navLayout);
					AlertState.previousMenuFlag = menuFlag;
					selectedMdnView.setText(AppGlobals.profileName+ " | " + AppGlobals.mdn);
					if (AppGlobals.items.get(0).getSegColor()!=null) {
						selectedMdnView.setBackgroundColor(Color.parseColor(AppGlobals.items.get(0).getSegColor()));
						selectedMdnView.setTextColor(Color.parseColor(AppGlobals.getTextColorMap().get(AppGlobals.items.get(0).getSegColor())));
					}
					else {
						selectedMdnView.setBackgroundColor(Color.parseColor(AppGlobals.getColorMap().get("default")));
						selectedMdnView.setTextColor(Color.parseColor(AppGlobals.getTextColorMap().get("default")));
					}
					menuFlag = 5;
					break;
				case "settings":
					fragment = new AppSettingsFragment();
					transaction = fragmentManager.beginTransaction();
					transaction.setCustomAnimations(R.anim.slide_in_top, R.anim.slide_out_down)
							.replace(R.id.content_frame, fragment).addToBackStack(null).commit();
					leftDrawerList.setItemChecked(position, true);
					drawerLayout.closeDrawer(navLayout);
					AlertState.previousMenuFlag = menuFlag;
					selectedMdnView.setText(AppGlobals.profileName + " | " + AppGlobals.mdn);
					if (AppGlobals.items.get(0).getSegColor()!=null) {
						selectedMdnView.setBackgroundColor(Color.parseColor(AppGlobals.items.get(0).getSegColor()));
						selectedMdnView.setTextColor(Color.parseColor(AppGlobals.getTextColorMap().get(AppGlobals.items.get(0).getSegColor())));
					}
					else {
						selectedMdnView.setBackgroundColor(Color.parseColor(AppGlobals.getColorMap().get("default")));
						selectedMdnView.setTextColor(Color.parseColor(AppGlobals.getTextColorMap().get("default")));
					}
					menuFlag = 14;
					break;
			}
		}
	}

	/**
	 * Replaces the action bar content with the inflated actionbar_layout. With showTitle true only
	 * the title row is shown; otherwise the action-item row is shown and its alert badge,
	 * add-member, alert and chat controls are wired. Home-as-up stays enabled so the drawer toggle
	 * can react to the home button. bindViews calls it with showTitle false.
	 */
	private void setupActionBar(String title, Boolean showTitle) {
		actionBar = getSupportActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);

		LayoutInflater inflater = (LayoutInflater) getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		View customView = inflater.inflate(R.layout.actionbar_layout, null);
		if (showTitle) {
			LinearLayout titleLayout = (LinearLayout) customView
					.findViewById(R.id.linTitle);
			titleLayout.setVisibility(View.VISIBLE);
			TextView titleText = (TextView) customView
					.findViewById(R.id.actionbarTitle);
			titleText.setText(title);
		} else {
			actionItemsLayout = (LinearLayout) customView
					.findViewById(R.id.linActionItems);
			actionItemsLayout.setVisibility(View.VISIBLE);
			alertCountView = (TextView) customView
					.findViewById(R.id.alert_count);
			// Badge rule: a null or "0" count hides the badge and any other string is shown as is;
			// AlertCountTask later updates the same view from the server.
			if (AppGlobals.items.get(0).getAlertCount() == null) {
				alertCountView.setText("0");
				alertCountView.setVisibility(View.INVISIBLE);
			}
			else {
				if (AppGlobals.items.get(0).getAlertCount().equalsIgnoreCase("0")) {
					alertCountView.setVisibility(View.INVISIBLE);
				} else {
					alertCountView.setText(AppGlobals.items.get(0)
							.getAlertCount());
				}
			}
			addMemberIcon = (ImageView) customView
					.findViewById(R.id.imgAddMember);

			addMemberIcon.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (NetworkUtil.isNetworkConnected(MenuNavigationDrawerActivity.this)) {
								// Opening the add-member screen needs both a connection and
								// NetworkUtil.canAddMember; when only the second check fails,
								// nothing happens here.
								if (NetworkUtil.canAddMember(MenuNavigationDrawerActivity.this)) {
									FragmentManager fragmentManager = getSupportFragmentManager();
									FragmentTransaction transaction = fragmentManager.beginTransaction();
									transaction.setCustomAnimations(R.anim.slide_in_top,
											R.anim.slide_out_down);
									transaction.replace(R.id.content_frame,
											new AddMembersFragment());
									transaction.addToBackStack(null);
									transaction.commit();
									selectedMdnView.setText(AppGlobals.profileName + " | " + AppGlobals.mdn);
									if (AppGlobals.items.get(0).getSegColor()!=null) {
										selectedMdnView.setBackgroundColor(Color.parseColor(AppGlobals.items.get(0).getSegColor()));
										selectedMdnView.setTextColor(Color.parseColor(AppGlobals.getTextColorMap().get(AppGlobals.items.get(0).getSegColor())));
									}
									else {
										selectedMdnView.setBackgroundColor(Color.parseColor(AppGlobals.getColorMap().get("default")));
										selectedMdnView.setTextColor(Color.parseColor(AppGlobals.getTextColorMap().get("default")));
									}
									menuFlag = 111;
									if (drawerLayout.isDrawerOpen(navLayout))
										drawerLayout.closeDrawer(navLayout);
								}
							} else {
								showNoConnectionSnackbar();
							}
						}
					});
			// The count badge and the alert icon behave the same: both open MyAlertsFragment,
			// reset the header and set menuFlag to 222.
			alertCountView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (NetworkUtil.isNetworkConnected(MenuNavigationDrawerActivity.this)) {
								FragmentManager fragmentManager = getSupportFragmentManager();
								FragmentTransaction transaction = fragmentManager.beginTransaction();
								transaction.setCustomAnimations(R.anim.slide_in_top,
										R.anim.slide_out_down);
								transaction.replace(R.id.content_frame,
										new MyAlertsFragment());
								transaction.addToBackStack(null);
								transaction.commit();
								selectedMdnView.setText(AppGlobals.customerType + " | " + AppGlobals.mdn);
								if (AppGlobals.items.get(0).getSegColor() != null) {
									selectedMdnView.setBackgroundColor(Color.parseColor(AppGlobals.items.get(0).getSegColor()));
									selectedMdnView.setTextColor(Color.parseColor(AppGlobals.getTextColorMap().get(AppGlobals.items.get(0).getSegColor())));
								} else {
									selectedMdnView.setBackgroundColor(Color.parseColor(AppGlobals.getColorMap().get("default")));
									selectedMdnView.setTextColor(Color.parseColor(AppGlobals.getTextColorMap().get("default")));
								}
								menuFlag = 222;
								if (drawerLayout.isDrawerOpen(navLayout))
									drawerLayout.closeDrawer(navLayout);
							} else {
								showNoConnectionSnackbar();
							}
						}
					});
			alertIcon = (ImageView) customView
					.findViewById(R.id.imgAlert);
			alertIcon
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (NetworkUtil.isNetworkConnected(MenuNavigationDrawerActivity.this)) {
								FragmentManager fragmentManager = getSupportFragmentManager();
								FragmentTransaction transaction = fragmentManager.beginTransaction();
								transaction.setCustomAnimations(R.anim.slide_in_top,
										R.anim.slide_out_down);
								transaction.replace(R.id.content_frame,
										new MyAlertsFragment());
								transaction.addToBackStack(null);
								transaction.commit();
								selectedMdnView.setText(AppGlobals.customerType + " | " + AppGlobals.mdn);
								if (AppGlobals.items.get(0).getSegColor() != null) {
									selectedMdnView.setBackgroundColor(Color.parseColor(AppGlobals.items.get(0).getSegColor()));
									selectedMdnView.setTextColor(Color.parseColor(AppGlobals.getTextColorMap().get(AppGlobals.items.get(0).getSegColor())));
								} else {
									selectedMdnView.setBackgroundColor(Color.parseColor(AppGlobals.getColorMap().get("default")));
									selectedMdnView.setTextColor(Color.parseColor(AppGlobals.getTextColorMap().get("default")));
								}
								menuFlag = 222;
								if (drawerLayout.isDrawerOpen(navLayout))
									drawerLayout.closeDrawer(navLayout);
							} else {
								showNoConnectionSnackbar();
							}
						}
					});
			chatIcon = (ImageView) customView
					.findViewById(R.id.imgChat);
			chatLayout = (RelativeLayout) customView
					.findViewById(R.id.relChat);
			chatLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (NetworkUtil.isNetworkConnected(MenuNavigationDrawerActivity.this)) {
								// Only starts the chat-availability request; onResult opens
								// ChatActivity when its status code is "00" and otherwise shows
								// the server text in a dialog.
								networkTask = new PostRequestTask(null, context,
										"AVAILABLE_AVAYA_CHAT","",
										"http://api.example/instacare2/service/loginprocess/availabilityAvayaChatInfo/android/", false);
								networkTask.execute();
							} else {
								showNoConnectionSnackbar();
							}
						}
					});
		}
		// Any value other than "N", in any case, shows the chat action.
		if (AppGlobals.liveChatEnabled.equalsIgnoreCase("N")) {
			chatLayout.setVisibility(View.GONE);
		} else {
			chatLayout.setVisibility(View.VISIBLE);
		}
		actionBar.setCustomView(customView);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
	}

	/**
	 * Handles a tap on a child row by group and child title, both lowercased. When the child is
	 * not treated as already open it becomes selectedChild before the switch, even if no case
	 * matches it. Each known child replaces the content fragment with a slide animation, adds it
	 * to the back stack, closes the drawer and sets its own menuFlag.
	 */
	private void navigateToSubItem(String option, String subItem) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction;
		Fragment fragment;

		if (selectedChild.toLowerCase() == subItem.toLowerCase()) {
			drawerLayout.closeDrawer(navLayout);
		} else {
			selectedChild = subItem;
			switch (option.toLowerCase()) {
			case "my accounts":
				switch (subItem.toLowerCase()) {
				case "my plan":
					fragment = new PlanFragment();
					transaction = fragmentManager.beginTransaction();
					transaction.setCustomAnimations(R.anim.slide_in_top, R.anim.slide_out_down).replace(
							R.id.content_frame, fragment);
					transaction.addToBackStack(null).commit();
					drawerLayout.closeDrawer(navLayout);
					menuFlag = 20;
					break;
				case "my payments":
				// Both titles share one case: prepaid accounts get LastRechargeFragment, all
				// others MyPaymentsFragment, and both set menuFlag 21.
				case "last recharge":

					if (AppGlobals.items.get(
							AppGlobals.selectedIndex).getServiceType()
							.equalsIgnoreCase("PREPAID")) {
						fragment = new LastRechargeFragment();
						transaction = fragmentManager.beginTransaction();
						transaction.setCustomAnimations(R.anim.slide_in_top, R.anim.slide_out_down)
								.replace(R.id.content_frame, fragment);
						transaction.addToBackStack(null).commit();
					} else {
						fragment = new MyPaymentsFragment();
						transaction = fragmentManager.beginTransaction();
						transaction.setCustomAnimations(R.anim.slide_in_top, R.anim.slide_out_down)
								.replace(R.id.content_frame, fragment);
						transaction.addToBackStack(null).commit();
					}
					drawerLayout.closeDrawer(navLayout);
					menuFlag = 21;
					break;
				case "my packs":
					fragment = new MyPacksFragment();
					transaction = fragmentManager.beginTransaction();
					transaction.setCustomAnimations(R.anim.slide_in_top, R.anim.slide_out_down)
							.replace(R.id.content_frame, fragment);
					transaction.addToBackStack(null).commit();
					drawerLayout.closeDrawer(navLayout);
					menuFlag = 22;
					break;
				// Prepaid accounts get VasPacksFragment here, the same screen as "vas packs"; all
				// others get BillFragment.
				case "my bills":
					if (AppGlobals.items.get(
							AppGlobals.selectedIndex).getServiceType()
							.equalsIgnoreCase("PREPAID")) {
						fragment = new VasPacksFragment();
						transaction = fragmentManager.beginTransaction();
						transaction.setCustomAnimations(R.anim.slide_in_top, R.anim.slide_out_down)
								.replace(R.id.content_frame, fragment);
						transaction.addToBackStack(null).commit();
					} else {
						fragment = new BillFragment();
						transaction = fragmentManager.beginTransaction();
						transaction.setCustomAnimations(R.anim.slide_in_top, R.anim.slide_out_down)
								.replace(R.id.content_frame, fragment);
						transaction.addToBackStack(null).commit();
					}
					drawerLayout.closeDrawer(navLayout);
					menuFlag = 23;
					break;
				case "my data usage":
					fragment = new DataUsageFragment();
					transaction = fragmentManager.beginTransaction();
					transaction.setCustomAnimations(R.anim.slide_in_top, R.anim.slide_out_down).replace(
							R.id.content_frame, fragment);
					transaction.addToBackStack(null).commit();
					drawerLayout.closeDrawer(navLayout);
					menuFlag = 24;
					break;
				case "call records":
					fragment = new CallHistoryFragment();
					transaction = fragmentManager.beginTransaction();
					transaction.setCustomAnimations(R.anim.slide_in_top, R.anim.slide_out_down).replace(
							R.id.content_frame, fragment);
					transaction.addToBackStack(null).commit();
					drawerLayout.closeDrawer(navLayout);
					menuFlag = 251;
					break;
				case "vas packs":
					fragment = new VasPacksFragment();
					transaction = fragmentManager.beginTransaction();
					transaction.setCustomAnimations(R.anim.slide_in_top, R.anim.slide_out_down)
							.replace(R.id.content_frame, fragment);
					transaction.addToBackStack(null).commit();
					drawerLayout.closeDrawer(navLayout);
					menuFlag = 25;
					break;
				case "free units":
					fragment = new FreeUnitsFragment();
					transaction = fragmentManager.beginTransaction();
					transaction.setCustomAnimations(R.anim.slide_in_top, R.anim.slide_out_down)
							.replace(R.id.content_frame, fragment);
					transaction.addToBackStack(null).commit();
					drawerLayout.closeDrawer(navLayout);
					menuFlag = 26;
					break;
				case "my balance":
					fragment = new BalanceFragment();
					transaction = fragmentManager.beginTransaction();
					transaction.setCustomAnimations(R.anim.slide_in_top, R.anim.slide_out_down)
							.replace(R.id.content_frame, fragment);
					transaction.addToBackStack(null).commit();
					drawerLayout.closeDrawer(navLayout);
					menuFlag = 27;
					break;
				case "my offers":
					fragment = new MyOffersFragment();
					transaction = fragmentManager.beginTransaction();
					transaction.setCustomAnimations(R.anim.slide_in_top, R.anim.slide_out_down)
							.replace(R.id.content_frame, fragment);
					transaction.addToBackStack(null).commit();
					drawerLayout.closeDrawer(navLayout);
					menuFlag = 28;
					break;
				case "data booster packs":
					fragment = new BoosterPacksFragment();
					transaction = fragmentManager.beginTransaction();
					transaction.setCustomAnimations(R.anim.slide_in_top, R.anim.slide_out_down)
							.replace(R.id.content_frame, fragment);
					transaction.addToBackStack(null).commit();
					drawerLayout.closeDrawer(navLayout);
					menuFlag = 29;
					break;
				case "promise to pay":
					fragment = new PromiseToPayFragment();
					transaction = fragmentManager.beginTransaction();
					transaction.setCustomAnimations(R.anim.slide_in_top, R.anim.slide_out_down)
							.replace(R.id.content_frame, fragment);
					transaction.addToBackStack(null).commit();
					drawerLayout.closeDrawer(navLayout);
					menuFlag = 291;
					break;
				}
				break;

			case "support":
				switch (subItem.toLowerCase()) {
				case "create request":
					fragment = new CsrRequestFragment();
					transaction = fragmentManager.beginTransaction();
					transaction.setCustomAnimations(R.anim.slide_in_top, R.anim.slide_out_down)
							.replace(R.id.content_frame, fragment).addToBackStack(null).commit();
					drawerLayout.closeDrawer(navLayout);
					// Only "create request" and "check 4g status" save the previous flag in
					// AlertState; the other support items overwrite menuFlag directly.
					AlertState.previousMenuFlag = menuFlag;
					menuFlag = 71;
					break;
				case "track request":
					fragment = new TrackCsrFragment();
					transaction = fragmentManager.beginTransaction();
					transaction.setCustomAnimations(R.anim.slide_in_top, R.anim.slide_out_down)
							.replace(R.id.content_frame, fragment).addToBackStack(null).commit();
					drawerLayout.closeDrawer(navLayout);

					menuFlag = 72;
					break;
				case "store locator":
					fragment = new StoreLocatorFragment();
					transaction = fragmentManager.beginTransaction();
					transaction.setCustomAnimations(R.anim.slide_in_top, R.anim.slide_out_down)
							.replace(R.id.content_frame, fragment).addToBackStack(null).commit();
					drawerLayout.closeDrawer(navLayout);
					menuFlag = 73;
					break;
				case "postpaid plans":
					fragment = new TopPostpaidPlansFragment();
					transaction = fragmentManager.beginTransaction();
					transaction.setCustomAnimations(R.anim.slide_in_top, R.anim.slide_out_down)
							.replace(R.id.content_frame, fragment).addToBackStack(null).commit();
					drawerLayout.closeDrawer(navLayout);
					menuFlag = 74;
					break;

				case "faqs":
					fragment = new FaqsFragment();
					transaction = fragmentManager.beginTransaction();
					transaction.setCustomAnimations(R.anim.slide_in_top, R.anim.slide_out_down)
							.replace(R.id.content_frame, fragment).addToBackStack(null).commit();
					drawerLayout.closeDrawer(navLayout);
					menuFlag = 70;
					break;

				case "check 4g status":
					fragment = new Check4gFragment();
					transaction = fragmentManager.beginTransaction();
					transaction.setCustomAnimations(R.anim.slide_in_top, R.anim.slide_out_down)
							.replace(R.id.content_frame, fragment).addToBackStack(null).commit();
					drawerLayout.closeDrawer(navLayout);
					AlertState.previousMenuFlag = menuFlag;
					menuFlag = 75;
					break;
					
				}
				break;

			// Items in this group also switch the header to the profile name, like the profile
			// screens, and save the previous flag in AlertState.
			case "switch to reliance":
				switch (subItem.toLowerCase()) {
				case "new connection":
					fragment = new NewConnectionFragment();
					transaction = fragmentManager.beginTransaction();
					transaction.setCustomAnimations(R.anim.slide_in_top, R.anim.slide_out_down)
							.replace(R.id.content_frame, fragment).addToBackStack(null).commit();
					drawerLayout.closeDrawer(navLayout);
					AlertState.previousMenuFlag = menuFlag;
					selectedMdnView.setText(AppGlobals.profileName + " | " + AppGlobals.mdn);
					if (AppGlobals.items.get(0).getSegColor()!=null) {
						selectedMdnView.setBackgroundColor(Color.parseColor(AppGlobals.items.get(0).getSegColor()));
						selectedMdnView.setTextColor(Color.parseColor(AppGlobals.getTextColorMap().get(AppGlobals.items.get(0).getSegColor())));
					}
					else {
						selectedMdnView.setBackgroundColor(Color.parseColor(AppGlobals.getColorMap().get("default")));
						selectedMdnView.setTextColor(Color.parseColor(AppGlobals.getTextColorMap().get("default")));
					}
					menuFlag = 60;
					break;
				case "mnp":
					fragment = new MnpConnectionFragment();
					transaction = fragmentManager.beginTransaction();
					transaction.setCustomAnimations(R.anim.slide_in_top, R.anim.slide_out_down)
							.replace(R.id.content_frame, fragment).addToBackStack(null).commit();
					drawerLayout.closeDrawer(navLayout);
					AlertState.previousMenuFlag = menuFlag;
					selectedMdnView.setText(AppGlobals.profileName + " | " + AppGlobals.mdn);
					if (AppGlobals.items.get(0).getSegColor()!=null) {
						selectedMdnView.setBackgroundColor(Color.parseColor(AppGlobals.items.get(0).getSegColor()));
						selectedMdnView.setTextColor(Color.parseColor(AppGlobals.getTextColorMap().get(AppGlobals.items.get(0).getSegColor())));
					}
					else {
						selectedMdnView.setBackgroundColor(Color.parseColor(AppGlobals.getColorMap().get("default")));
						selectedMdnView.setTextColor(Color.parseColor(AppGlobals.getTextColorMap().get("default")));
					}
					menuFlag = 61;
					break;
				}
				break;
			}
		}
	}

	/**
	 * Rebuilds the left menu for a service type: "POSTPAID" in any case uses
	 * MenuFactory.buildDefaultMenu, anything else buildMenuForUser. The adapter gets the fixed
	 * title order from buildMenuTitles with the child map, and listeners turn group and child taps
	 * into selectMenuItem and navigateToSubItem calls when online. onText calls it again,
	 * replacing the adapter and listeners each time.
	 */
	private void setupExpandableMenu(String customerType) {
		// Zero left and right bounds give the group indicator no width, so no expand arrow shows.
		menuList.setIndicatorBounds(0, 0);

		if (customerType.equalsIgnoreCase("POSTPAID")) {
			menuGroups = MenuFactory.buildDefaultMenu();
		} else {
			menuGroups = MenuFactory.buildMenuForUser();
		}
		groupTitles = new ArrayList<String>(menuGroups.keySet());
		expandableAdapter = new ExpandableMenuAdapter(this, buildMenuTitles(), menuGroups);
		menuList.setAdapter(expandableAdapter);
		menuList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
										int groupPosition, long id) {
				System.out.println("Group Position"+groupPosition);
				if (NetworkUtil.isNetworkConnected(MenuNavigationDrawerActivity.this)) {
					// Reads the title from the current adapter rather than buildMenuTitles, so
					// positions stay right after filterMenu swaps in a filtered adapter.
					String option = expandableAdapter.getGroupTitles().get(
							groupPosition);
					selectMenuItem(option, groupPosition);

				} else {
					showNoConnectionSnackbar();
				}
				// Returning false lets the list expand or collapse the group as usual after the
				// tap is handled.
				return false;
			}
		});
		menuList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
										int groupPosition, int childPosition, long id) {
				if (NetworkUtil.isNetworkConnected(MenuNavigationDrawerActivity.this)) {
					String option = expandableAdapter.getGroupTitles().get(
							groupPosition);
					List<String> subItems = expandableAdapter.getChildMap().get(
							option);
					String subItem = subItems.get(childPosition);
					navigateToSubItem(option, subItem);
				} else {
					showNoConnectionSnackbar();
				}
				return false;
			}
		});
		// to ensure that only one group is expanded at a time.
		menuList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			// Starts at -1 before any group opens. Example: expanding group 2 and then group 5
			// collapses 2 and records 5; expanding 5 again skips the collapse.
			int lastExpanded = -1;

			@Override
			public void onGroupExpand(int groupPosition) {
				if (groupPosition != lastExpanded) {
					menuList.collapseGroup(lastExpanded);
				}
				lastExpanded = groupPosition;
			}
		});
	}

	/**
	 * Looks up the entered number: the mdn field is encrypted, then the whole JSON text is
	 * encrypted again and sent as the parameter. The reply reaches onResult under
	 * "INSTANT_PAYMENT". If put throws, the request still goes out with an empty object.
	 */
	private void startInstantPayment(String mdn) {
		JSONObject requestBody = new JSONObject();
		try {
			requestBody.put("mdn", CryptoUtil.encrypt(mdn));

		} catch (JSONException e) {
			e.printStackTrace();
		}
		String params = CryptoUtil.encrypt(requestBody
				.toString());
		networkTask = new PostRequestTask(null, context, "INSTANT_PAYMENT",params,
				"https://api.example/instacare2/service/instacare/instancePay/ANDROID/", false);
		networkTask.execute();
	}
	/**
	 * Sends a bill-payment request for selectedMdn and the formatted amount, each field encrypted
	 * and the JSON encrypted once more. userid is added only when AppGlobals.mdn is non-null, and
	 * is "NA" when it is empty. onResult handles the reply under "MAKE_PAYMENT".
	 */
	private void startMakePayment(String amount) {

		JSONObject requestObj = new JSONObject();
		try {
			requestObj.put("mdn", CryptoUtil.encrypt(selectedMdn));
			requestObj.put("amount", CryptoUtil.encrypt(amount));
			requestObj.put("rcType",CryptoUtil.encrypt(""));
			requestObj.put("payType",CryptoUtil.encrypt("BillPayment"));
			if(AppGlobals.mdn!=null) {
				requestObj.put("userid",CryptoUtil.encrypt(!AppGlobals.mdn.equalsIgnoreCase("")?AppGlobals.mdn:"NA"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String params = CryptoUtil.encrypt(requestObj.toString());
		networkTask = new PostRequestTask(null, context,
				"MAKE_PAYMENT", params,
				"https://api.example/instacare2/service/instacare/paymentreqsdk/ANDROID/", false);
		networkTask.execute();
	}
	/**
	 * Queries the alert count for a number through AlertCountTask, which updates alertCountView
	 * when the reply arrives; the encrypted JSON is appended to the URL rather than sent as a
	 * body.
	 */
	private void fetchAlertCount(String mdn){
		System.out.println("Call Get Alert Count "+mdn);
		JSONObject requestObj;
		try {

			requestObj = new JSONObject();
			requestObj.put("mdn", CryptoUtil.encrypt(mdn));
			String params = CryptoUtil.encrypt(requestObj.toString());
			AlertCountTask alertCountTask = 
					new AlertCountTask("http://api.example/instacare2/service/instacare/myalertcount/android/", params);
			alertCountTask.execute();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * One-button dialog with the app's dialog title; onResult uses it for failed chat-availability
	 * replies.
	 */
	private void showMessageDialog(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(getString(R.string.ad_title));
		builder.setMessage(message);
		builder.setPositiveButton(getString(R.string.ad_btn_lbl),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
		builder.show();
	}

	/**
	 * Looks up views, colors the header and wires the search field; must run after setContentView
	 * and before setupDrawerToggle, which needs drawerLayout, pullIcon and rightDrawerList. It
	 * also registers this activity on the event bus.
	 */
	private void bindViews() {
		eventBus.register(this);
		// The first child of the content frame is the layout root; showNoConnectionSnackbar
		// anchors its snackbar to it.
		rootView = (ViewGroup)((ViewGroup)findViewById(android.R.id.content)).getChildAt(0);
		drawerLayout = (DrawerLayout) findViewById(R.id.menu_drawer_layout);
		menuList = (ExpandableListView) findViewById(R.id.left_drawer);
		leftDrawerList = (ListView) findViewById(R.id.left_drawer);
		navLayout = (LinearLayout) findViewById(R.id.nav_layout);
		rightDrawerList=   (ListView) findViewById(R.id.right_drawer);
		searchField = (EditText) findViewById(R.id.searchET);
		pullIcon= (ImageView)findViewById(R.id.imgPullIcon);
		selectedMdnView = (TextView) findViewById(R.id.txtSelectedMdn);
		System.out.println("Color Code USER"+AppGlobals.items.get(0).getSegColor());
		if (AppGlobals.items.get(0).getSegColor()!=null){
			selectedMdnView.setBackgroundColor(Color.parseColor(AppGlobals.items.get(0).getSegColor()));
			System.out.println("Text Color Code"+AppGlobals.getTextColorMap().get(AppGlobals.items.get(0).getSegColor()));
			selectedMdnView.setTextColor(Color.parseColor(AppGlobals.getTextColorMap().get(AppGlobals.items.get(0).getSegColor())));
		}

		else {
			selectedMdnView.setBackgroundColor(Color.parseColor(AppGlobals.getColorMap().get("default")));
			selectedMdnView.setTextColor(Color.parseColor(AppGlobals.getTextColorMap().get("default")));
		}
		// Builds the full action bar; alertCountView and chatLayout exist only after this call.
		setupActionBar("", Boolean.valueOf(false));
		searchField.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Every edit refilters the menu; an empty field restores the full menu with the
				// search icon, while any text shows the clear icon.
				filterMenu(s.toString());
				if(s.toString().length()>0)
					searchField.setCompoundDrawablesWithIntrinsicBounds( 0, 0, R.drawable.ic_cross, 0);
				else
					searchField.setCompoundDrawablesWithIntrinsicBounds( 0, 0, R.drawable.ic_search, 0);
			}
		});
		searchField.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Clearing by setText("") also runs afterTextChanged, which restores the full
				// menu.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					//The touch event's X coordinate is to the right of the EditText's rightmost side minus the compound drawable width
					if (event.getRawX() >= (searchField.getRight() - searchField.getCompoundDrawables()[2].getBounds().width())) {
						//Clear is clicked.
						searchField.setText("");
						searchField.setCompoundDrawablesWithIntrinsicBounds( 0, 0, R.drawable.ic_search, 0);
					}
				}
				// Returning false lets the EditText still handle the touch, so focus and the
				// cursor behave normally.
				return false;
			}
		});
	}

	/**
	 * Creates the toggle that links the action bar home button to the drawer, and wires the pull
	 * icon and right-drawer items. The toggle is only attached to the layout later, in
	 * initDrawerAndAlarm.
	 */
	private void setupDrawerToggle(){
		drawerToggle = new ActionBarDrawerToggle(this,drawerLayout,R.string.navigation_drawer_open,
				R.string.navigation_drawer_close){
			public void onDrawerStateChanged(int newState) {
				super.onDrawerStateChanged(newState);
				// Any drawer movement hides the soft keyboard; with no focused view a null token
				// is passed.
				InputMethodManager inputManager = (InputMethodManager)
						getSystemService(Context.INPUT_METHOD_SERVICE);

				inputManager.hideSoftInputFromWindow((null == getCurrentFocus()) ? null :
						getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

			}
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				// Makes onPrepareOptionsMenu run again after the drawer opens or closes.
				invalidateOptionsMenu();
			}
			public void onDrawerClosed(View drawerView) {
				super.onDrawerClosed(drawerView);
				invalidateOptionsMenu();
			}
		};
		pullIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				drawerLayout.openDrawer(rightDrawerList);
			}
		});
		rightDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position,
									long arg3) {
				if (NetworkUtil.isNetworkConnected(MenuNavigationDrawerActivity.this)) {
					// Only positions 0 and 3 set menuFlag here (91 and 94), so flag == position +
					// 91 means that screen is already shown and the drawer just closes; positions
					// 1 and 2 launch the browser screen and leave menuFlag unchanged.
					if (menuFlag==position+91){
						drawerLayout.closeDrawer(rightDrawerList);
					}
					else {
						FragmentManager fragmentManager = getSupportFragmentManager();
						FragmentTransaction transaction = null;
						// Positions follow the order of AppGlobals.promoTitles given to
						// slideAdapter; a position with no case does nothing.
						switch (position) {
							case 0:
								Fragment fragment = new BestDealsFragment();
								transaction = fragmentManager.beginTransaction();
								transaction.replace(R.id.content_frame, fragment);
								transaction.addToBackStack(null).commit();
								drawerLayout.closeDrawer(rightDrawerList);

								menuFlag=91;
								break;
							case 1:
								drawerLayout.closeDrawer(rightDrawerList);
								Intent browserIntent = new Intent(
										MenuNavigationDrawerActivity.this, Browser.class);
								browserIntent.putExtra("URL",
										"http://shop.example");
								startActivity(browserIntent);
								break;
							case 2:
								Intent myTuneIntent = new Intent(
										MenuNavigationDrawerActivity.this, Browser.class);
								myTuneIntent.putExtra("URL",
										"http://tunes.example");
								startActivity(myTuneIntent);
								drawerLayout.closeDrawer(rightDrawerList);
								break;
							case 3:
								fragment = new UrlFragment();
								transaction = fragmentManager.beginTransaction();
								transaction.replace(R.id.content_frame, fragment);
								transaction.addToBackStack(null).commit();
								drawerLayout.closeDrawer(rightDrawerList);
								menuFlag=94;
								break;
						}
					}
				} else {
					showNoConnectionSnackbar();
				}
			}
		});
	}
	/**
	 * Rebuilds the menu for the first account's service type and refreshes the header, then opens
	 * home for "HOME" or refetches the alert count for "ALERT" and any other name. Clearing the
	 * search field last triggers filterMenu(""), which sets a full-menu adapter once more.
	 */
	@Override
	public void onText(String name) {

		setupExpandableMenu(AppGlobals.items.get(0).getServiceType());
		selectedMdnView.setText(AppGlobals.customerType + " | " + AppGlobals.mdn);
		if (AppGlobals.items.get(0).getSegColor()!=null) {
			selectedMdnView.setBackgroundColor(Color.parseColor(AppGlobals.items.get(0).getSegColor()));
			selectedMdnView.setTextColor(Color.parseColor(AppGlobals.getTextColorMap().get(AppGlobals.items.get(0).getSegColor())));
		}
		else {
			selectedMdnView.setBackgroundColor(Color.parseColor(AppGlobals.getColorMap().get("default")));
			selectedMdnView.setTextColor(Color.parseColor(AppGlobals.getTextColorMap().get("default")));
		}
		switch (name) {
			case "HOME":
				selectMenuItem("home", 1);
				break;
			case "ALERT":
				System.out.println("Get Alert Count Call ");
				fetchAlertCount(AppGlobals.mdn);
				break;
			default:
				fetchAlertCount(AppGlobals.mdn);
				break;
		}
		searchField.setText("");

	}
	/**
	 * Attaches the toggle, builds the menu and the right drawer, opens home and schedules the
	 * daily service. Needs drawerToggle from setupDrawerToggle, so it runs after it in onCreate.
	 */
	private void initDrawerAndAlarm() {
		drawerLayout.setDrawerListener(drawerToggle);

		setupExpandableMenu(AppGlobals.items.get(0).getServiceType());
		LoginNavigationDrawerActivity.selectedItem = 1;
		slideAdapter = new SlideListAdapter(this, R.layout.slide_list_item, AppGlobals.promoTitles);
		rightDrawerList.setAdapter(slideAdapter);

		// 1 is Home's index in buildMenuTitles.
		selectMenuItem("home", 1);

		// Schedule the background service to run once a day, starting tomorrow at 7 AM.
		Intent intent = new Intent(this, InstaService.class);
		AlarmManager alarmMgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// Request code 0 and flags 0 give an equal PendingIntent on each launch, and setRepeating
		// with an equal PendingIntent replaces the earlier alarm rather than adding one.
		PendingIntent alarmIntent = PendingIntent.getService(this, 0, intent, 0);

		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MINUTE, 0);
		// HOUR is the 12-hour field, so it is paired with AM_PM to mean 07:00; milliseconds are
		// left as they were. Example: run at 21:30 or at 05:00, the first alarm is 07:00 on the
		// next day, never the same morning.
		calendar.set(Calendar.HOUR, 7);
		calendar.set(Calendar.AM_PM, Calendar.AM);
		calendar.add(Calendar.DATE, 1);
		alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, alarmIntent);

	}

	/**
	 * Fixed display order of the 14 groups; the list index is the group position passed around, so
	 * "User Profile" is 0 and "Home" is 1. Each call returns a new list.
	 */
	private List<String> buildMenuTitles() {
		List<String> groupTitles = new ArrayList<String>();
		groupTitles.add("User Profile");
		groupTitles.add("Home");
		groupTitles.add("My Accounts");
		groupTitles.add("Manage Services");
		groupTitles.add("My Profile");
		groupTitles.add("Change Password");
		groupTitles.add("Switch To Reliance");
		groupTitles.add("Support");
		groupTitles.add("Pay / Recharge Any");
		groupTitles.add("Feedback");
		groupTitles.add("Logout");
		groupTitles.add("About Us");
		groupTitles.add("Share");
		groupTitles.add("Settings");
		return groupTitles;
	}

	/**
	 * Sends a plain-text invite through the system chooser; any exception is only logged.
	 */
	private void shareApp(){
		try{
			Intent sharingIntent = new Intent(Intent.ACTION_SEND);
			sharingIntent.setType("text/plain");
			String shareBody = "Register with Contoso Care App at http://bit.ly/IC-App & manage your postpaid/prepaid accounts on the go. Get a/c details, bill payment, recharge & more.";
			sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
			sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
			startActivity(Intent.createChooser(sharingIntent, "choose one"));
		}
		catch (Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Asks for a mobile number with contact suggestions. A valid number is stored in selectedMdn
	 * and sent by startInstantPayment; the dialog stays open until onResult dismisses it on a "00"
	 * reply, so an invalid number or a failed request leaves it up for another try.
	 */
	private void showInstantPayDialog() {

		// A fresh, empty suggestion list and adapter for each dialog; the adapter's Filter runs on
		// every keystroke.
		suggestions = new ArrayList<Contact>();
		suggestionAdapter = new ContactAdapter(this, android.R.layout.simple_list_item_1,
				android.R.id.text1, suggestions);
		View dialogView = LayoutInflater.from(this).inflate(
				R.layout.alert_dialog_instantpay, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(dialogView).setCancelable(true);
		instantPayDialog = builder.create();

		Button passRetryButton = (Button) dialogView.findViewById(R.id.btnOK);
		Button cancelButton = (Button) dialogView.findViewById(R.id.btnCancel);
		final AutoCompleteTextView mobileNumber = (AutoCompleteTextView) dialogView.findViewById(R.id.edtMdn);
		mobileNumber.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				suggestionAdapter.getFilter().filter(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				suggestionAdapter.notifyDataSetChanged();
			}
		});
		final TextView contactName = (TextView) dialogView.findViewById(R.id.txtContactName);
		mobileNumber.setAdapter(suggestionAdapter);
		suggestionAdapter.notifyDataSetChanged();
		mobileNumber.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				contactName.setVisibility(View.VISIBLE);
				System.out.println("mEdtMobileNumber"+parent.getItemAtPosition(position).toString());
				Contact contact = (Contact) parent.getItemAtPosition(position);
				contactName.setText(contact.label);
				// Uses the first entry of the picked contact, formatted, and shows the contact's
				// label above the field.
				mobileNumber.setText(EmailValidator.formatNumber(contact.entries.get(0).key));
			}
		});
		passRetryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String mobileNo = mobileNumber.getText().toString();

				if (!EmailValidator.isValidMdn(mobileNo)){
					mobileNumber.setError("Please enter valid MDN");
				}
				else {
					// Stored before the request so onResult and the payment dialog use the same
					// number.
					selectedMdn = mobileNo;
					startInstantPayment(mobileNo);
				}
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				instantPayDialog.dismiss();
			}
		});

		// A transparent window background lets the inflated layout draw its own shape.
		instantPayDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		instantPayDialog.getWindow().getAttributes().windowAnimations = R.style.instantpay_dialog_animation;
		instantPayDialog.show();
	}

	/**
	 * Asks for the amount to pay for selectedMdn, which is shown as a label. amountFilter limits
	 * input while typing; the submit button normalizes and validates the value before
	 * startMakePayment, and onResult closes the dialog on success.
	 */
	private void showPaymentDialog() {

		View dialogView = LayoutInflater.from(this).inflate(
				R.layout.alert_dialog_payment, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(dialogView).setCancelable(true);
		paymentDialog = builder.create();

		Button passRetryButton = (Button) dialogView.findViewById(R.id.btnSubmit);
		Button cancelButton = (Button) dialogView.findViewById(R.id.btnCancel);
		final EditText amount = (EditText) dialogView.findViewById(R.id.edtAmtPay);
		amount.setFilters(new InputFilter[]{amountFilter});

		TextView mdnView = (TextView) dialogView.findViewById(R.id.txtMDN);
		mdnView.setText(selectedMdn);

		passRetryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String amountVal = amount.getText().toString().trim();
				// The filter lets "" and "." stay in the field, so both are rejected here before
				// parsing.
				if (amountVal.equalsIgnoreCase("") || amountVal.equals(".")){
					amount.setError("Please enter amount");
				}
				else {
					double amt = Double.parseDouble(amountVal);
					// Example: "5" becomes "5.00" and "12.5" becomes "12.50"; input already has at
					// most two decimals, so no rounding takes place.
					DecimalFormat formatter = new DecimalFormat("#0.00");
					String paymentAmount = formatter.format(amt);
					if (TextUtils.isEmpty(paymentAmount) || paymentAmount.equals(".")) {
						amount.setError("Please enter amount");
					} else {
						// Amounts under 1 are rejected, e.g. "0.5" gives 0.50 and shows the error.
						if(Double.parseDouble(paymentAmount)<1){
							amount.setError("Amount should be greater than zero");
						}
						else {
							startMakePayment(paymentAmount);
						}
					}
				}
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				paymentDialog.dismiss();
			}
		});

		paymentDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		paymentDialog.getWindow().getAttributes().windowAnimations = R.style.instantpay_dialog_animation;
		paymentDialog.show();
	}



	/**
	 * Single callback for every PostRequestTask started here, told apart by methodName. A null
	 * result means the request failed and shows a generic toast. Otherwise status_code,
	 * status_desc and response are each decrypted; "00" dispatches on methodName, and any other
	 * code shows the decrypted response, as a dialog for chat and a toast for the rest. JSON
	 * errors are only logged.
	 */
	@Override
	public void onResult(int taskId, String methodName, String result) {
		JSONObject obj;

		if (result != null) {
			try {
				obj = new JSONObject(result);
				String statusCode = CryptoUtil.decrypt(obj
						.getString("status_code"));
				String statusMessage = CryptoUtil.decrypt(obj
						.getString("status_desc"));
				String finalResponse = CryptoUtil.decrypt(obj
						.getString("response"));
				if (statusCode.equalsIgnoreCase("00")) {
					switch (methodName) {

					// A successful chat-availability reply is printed and ChatActivity opens.
					case "AVAILABLE_AVAYA_CHAT":
						System.out.print(finalResponse);
						startActivity(new Intent(this, ChatActivity.class));
						break;
						case "INSTANT_PAYMENT":
							// Closes the number dialog, then branches on service_type: POSTPAID
							// opens the amount dialog, PREPAID parses the first element of the
							// JSON array stored as a string under "PREPAID" and opens
							// PrepaidPacksFragment with it and selectedMdn. Any other type only
							// closes the dialog.
							instantPayDialog.dismiss();
							JSONObject instantObj = new JSONObject(finalResponse);
							String status = instantObj
									.getString("service_type");
							if (status.equalsIgnoreCase("POSTPAID")) {
								showPaymentDialog();
							}
							if (instantObj.getString("service_type").equalsIgnoreCase("PREPAID")) {
								JSONArray jArr = new JSONArray(instantObj.getString("PREPAID"));
								JSONObject mdnObj = jArr.getJSONObject(0);
								RecordMap map = PlanJsonParser.parse(mdnObj);
								Bundle bundle = new Bundle();
								bundle.putSerializable("RECH_MAP", map);
								bundle.putString("instantRechMdn", selectedMdn);
								Fragment packsFragment = new PrepaidPacksFragment();
								packsFragment.setArguments(bundle);
								getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, packsFragment).addToBackStack(null).commit();
								menuFlag = 999;
							}
							break;
						case "MAKE_PAYMENT":
							paymentDialog.dismiss();
							// Decrypts the response field again, giving the same text as
							// finalResponse.
							JSONObject rechargeObj = new JSONObject(
									CryptoUtil.decrypt(obj
											.getString("response")));

							String message = rechargeObj
									.getString("msg");
							String token = rechargeObj
									.getString("token_msg");
							// msg holds text;code. Example: "Proceed;0" opens the PaymentOptions
							// activity with "Proceed", token_msg and the signed-in number;
							// "Failed;1" toasts "Failed"; a msg without ';' does nothing.
							if  (message.contains(";")) {
								String[] tokens = message.split(";");
								if (tokens[1].equalsIgnoreCase("0")) {
									Intent billDeskIntent = new Intent(this, PaymentOptions.class);
									billDeskIntent.putExtra("msg", tokens[0]);
									billDeskIntent.putExtra("token", token);
									billDeskIntent.putExtra("user-mobile", AppGlobals.mdn);
									billDeskIntent.putExtra("callback", new PaymentCallback());
									startActivity(billDeskIntent);
								} else {
									Toast.makeText(context, tokens[0], Toast.LENGTH_LONG)
											.show();
								}
							}
							break;
					}
				} else {
					if (methodName.equalsIgnoreCase("AVAILABLE_AVAYA_CHAT")){
						showMessageDialog(finalResponse);
					}else
					Toast.makeText(context, finalResponse, Toast.LENGTH_LONG).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			Toast.makeText(context,
					"Error connecting. Please try after sometime.",
					Toast.LENGTH_LONG).show();
		}
	}
	/**
	 * Builds a filtered copy of the menu for the search text, ignoring case. A group whose title
	 * contains the text keeps all its children; otherwise it keeps only matching children and is
	 * dropped when none match. The "0User Profile" entry is always added, and sorting puts it
	 * first because '0' orders before letters. Empty text restores the full menu in its fixed
	 * order.
	 */
	public void filterMenu(String text) {
		// Alias of menuGroups that is only read; filtered child lists are new, so menuGroups stays
		// unchanged.
		HashMap<String, List<String>> tempMenu = menuGroups;
		HashMap<String, List<String>> tempMenuNew =new HashMap<String, List<String>>();
		text=text.toLowerCase();
		if(text.isEmpty()){
			expandableAdapter = new ExpandableMenuAdapter(this, buildMenuTitles(), menuGroups);
			menuList.setAdapter(expandableAdapter);
			menuList.invalidate();
		}
		else {
			List<String> user=new ArrayList<>();
			user.add("0User Profile");
			tempMenuNew.put("0User Profile",user);
			for (String key : tempMenu.keySet()) {
				System.out.println("Key Set Value"+key);
				// Example: with text "pay", a group titled "Pay / Recharge Any" stays whole, while
				// a group with children ["My Plan", "My Payments"] stays with ["My Payments"]
				// only.
				if (key.toLowerCase().contains(text)) {
					tempMenuNew.put(key, tempMenu.get(key));
				}
				else {
					List<String> features = tempMenu.get(key);
					if (features.size() > 0) {
						List<String> showFeatures = new ArrayList<>();
						for (String feature : features) {
							if (feature.toLowerCase().contains(text))
								showFeatures.add(feature);
						}
						if (showFeatures.size() > 0)
							tempMenuNew.put(key, showFeatures);
					}
				}

			}
			if (tempMenuNew.size()>0) {
				List titleValue = new ArrayList<String>(tempMenuNew.keySet());
				Collections.sort(titleValue);
				expandableAdapter = new ExpandableMenuAdapter(this, titleValue, tempMenuNew);
				menuList.setAdapter(expandableAdapter);
				menuList.invalidate();
			}
		}
	}
	/**
	 * Long snackbar on rootView whose Settings action opens wireless settings; bindViews must have
	 * set rootView first.
	 */
	public void showNoConnectionSnackbar() {
		Snackbar snackbar = Snackbar
				.make(rootView, "No Internet Connection", Snackbar.LENGTH_LONG)
				.setAction("Settings", new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
					}
				});
		// Changing action button text color
		snackbar.setActionTextColor(Color.GREEN);

		// Changing message text color
		View sbView = snackbar.getView();
		// Finds the snackbar's message view by the support library id so its text can be colored.
		TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
		textView.setTextColor(Color.RED);
		snackbar.show();
	}

	/**
	 * Back closes the drawers first when either is open; otherwise menuFlag 1 asks to exit and any
	 * other screen returns to home instead of popping the back stack.
	 */
	@Override
	public void onBackPressed() {
		if (drawerLayout.isDrawerOpen(Gravity.START) | drawerLayout.isDrawerOpen(Gravity.END)) {
			drawerLayout.closeDrawer(navLayout);
			drawerLayout.closeDrawer(rightDrawerList);
		}
		else {
			if(menuFlag==1){
				new ExitDialog(this, "Are you sure you want to exit?", 0).show();
			}
			else {
				selectMenuItem("home", 1);
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		drawerToggle.onConfigurationChanged(newConfig);
	}

	/**
	 * Installs CrashHandler as the default handler for uncaught exceptions on all threads, then
	 * builds the UI in order. An optional version_upgrade extra holds JSON with version, status
	 * and message: the version is saved in the InstaUpgradePrefs preferences, and status "0" shows
	 * the upgrade dialog. Malformed JSON is logged and ignored.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menu_nav_dawer);
		context = this;
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(context));
		bindViews();
		setupDrawerToggle();
		initDrawerAndAlarm();
		try {
			Intent intent=getIntent();
			String versionUpgrade = intent.getStringExtra("version_upgrade");
			if (versionUpgrade != null) {
				JSONObject verObj = new JSONObject(versionUpgrade);
				prefs = context.getSharedPreferences("InstaUpgradePrefs", Context.MODE_PRIVATE);
				SharedPreferences.Editor prefsUpdate = prefs.edit();
				prefsUpdate.putString("version", verObj.getString("version"));
				// commit writes synchronously, so the version is stored before any dialog shows.
				prefsUpdate.commit();

				if (verObj.getString("status").equals("0")) {
					SessionTracker.showUpgradeDialog(context, verObj.getString("message"));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Resets the static menuFlag and initialized and clears AppGlobals.signedInMdn, since static
	 * state outlives this instance, then unregisters from the event bus.
	 */
	@Override
	protected void onDestroy() {
		menuFlag=0;
		initialized=true;
		AppGlobals.signedInMdn="";
		super.onDestroy();
		eventBus.unregister(this);
	}
	/**
	 * EventBus delivers posted Boolean events to this method by its name; false shows the
	 * no-connection snackbar and true is ignored.
	 */
	public void onEvent(Boolean connectFlag) {
		System.out.println("Boolean Value"+connectFlag);
		if (!connectFlag) {
			showNoConnectionSnackbar();
		}
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The settings item is consumed without action; otherwise the toggle handles the home
		// button by opening or closing the drawer.
		if (item.getItemId() == R.id.action_settings || drawerToggle.onOptionsItemSelected(item)) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Syncs the drawer indicator once the drawer's state has been restored.
		drawerToggle.syncState();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		drawerLayout.isDrawerOpen(navLayout);
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Warns when offline, and when AlertState.paymentCompleted is set, opens home and shows
	 * AlertState.paymentMessage; the flag is cleared before the dialog shows, so the message
	 * appears once per completion.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		System.out.println("********Check Connection**************"+NetworkUtil.isNetworkConnected(this));
		if (!NetworkUtil.isNetworkConnected(this)) {
			showNoConnectionSnackbar();
		}
		if (AlertState.paymentCompleted) {
			selectMenuItem("home", 1);
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setMessage(AlertState.paymentMessage);
			builder.setPositiveButton("Ok",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							infoDialog.dismiss();
						}
					});
			AlertState.paymentCompleted = false;
			infoDialog = builder.create();
			infoDialog.show();
		}
	}

	/**
	 * Stores the title without calling super, so the action bar, which shows the custom view, is
	 * left unchanged.
	 */
	@Override
	public void setTitle(CharSequence title) {
		this.title = title;
	}

	/**
	 * Fetches the alert count off the main thread and updates alertCountView in onPostExecute,
	 * which runs on the main thread. A failure or empty reply leaves the badge as it was.
	 */
	private class AlertCountTask extends AsyncTask {

		private String url;
		private String responseBody;
		private String requestBody;
		Boolean succeeded = true;

		public AlertCountTask(String url, String requestBody) {
			this.url = url;
			this.requestBody = requestBody;

		}

		/**
		 * Joins lines without separators; after an IOException the text read so far is returned.
		 */
		private String readResponse(InputStream inputStream) {
			StringBuilder builder = new StringBuilder();
			BufferedReader rd = new BufferedReader(new InputStreamReader(
					inputStream));
			String responseString = "";
			try {
				while ((responseString = rd.readLine()) != null) {
					builder.append(responseString);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			return builder.toString();

		}

		@Override
		protected String doInBackground(Object... params) {
			try {
				// The encrypted parameter is appended to the URL path; the POST writes no body.
				String urlString = url + requestBody;
				HttpURLConnection httpUrlConnection = (HttpURLConnection) new URL(
						urlString).openConnection();
				httpUrlConnection.setDoOutput(true);
				// Allows 5 s to connect and 25 s to read; a timeout or any other failure leaves
				// responseBody null.
				httpUrlConnection.setConnectTimeout(5000);
				httpUrlConnection.setReadTimeout(25000);
				httpUrlConnection.setRequestProperty("Content-Type",
						"application/json");
				httpUrlConnection.setRequestMethod("POST");
				responseBody = readResponse(new BufferedInputStream(
						httpUrlConnection.getInputStream()));
			} catch (SocketTimeoutException e) {
				succeeded = false;
			} catch (Exception e) {
				e.printStackTrace();
				succeeded = false;
			}

			return responseBody;
		}

		@Override
		protected void onPostExecute(Object result) {
			final String strResponse = (String) result;
			JSONObject obj;
			// Null or empty replies are skipped. On status "00", alert_count "0" hides the badge
			// and any other value shows it as the badge text.
			if (strResponse != null&&!strResponse.equalsIgnoreCase("")) {
				try {
					obj = new JSONObject(strResponse);
					String statusCode = CryptoUtil.decrypt(obj
							.getString("status_code"));
					String statusMessage = CryptoUtil.decrypt(obj
							.getString("status_desc"));
					String alertResponse = CryptoUtil.decrypt(obj.getString("response"));
					System.out.println("Alert Count Response"+alertResponse);
					if (statusCode.equalsIgnoreCase("00")) {
						JSONObject alertObj = new JSONObject(alertResponse);
						if (alertObj.getString("alert_count").equalsIgnoreCase("0")) {
							alertCountView.setVisibility(View.INVISIBLE);
						} else {
							alertCountView.setVisibility(View.VISIBLE);
							alertCountView
									.setText(alertObj.getString("alert_count"));

						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
