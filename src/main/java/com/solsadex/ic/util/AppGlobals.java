/*
 * Holds app-wide state as static fields that any screen can read or overwrite: session and account
 * strings, the current selection and titles, fixed menu, drawer and promo titles with their
 * drawable ids, and lookup maps for tier colours and letter icons. Nothing here synchronizes
 * access, so each value is whatever the last writer stored. The colour maps chain together: a tier
 * name gives a background hex, and that hex in turn keys the text colour.
 */
package com.solsadex.ic.util;

import android.app.AlertDialog;
import android.content.Intent;

import com.solsadex.ic.model.User;
import com.solsadex.ic.ym.R;

import java.util.ArrayList;
import java.util.HashMap;

public class AppGlobals {
	
	/**
	 * Session strings start empty rather than null, so string methods called on them before they
	 * are filled do not throw; gstEnabled alone starts at "Y".
	 */
	public static String offersEnabled = "";
	public static String liveChatEnabled = "";
	public static String gstEnabled  = "Y";
	public static String boosterProducts = "";
	public static String mdn = "";
	public static String profileName = "";
	public static String accountId = "";
	public static String sessionId = "";
	public static String versionInfo = "";
	public static String balance = "";
	public static String serviceId = "";
	public static String signedInMdn = ""; 
	public static String customerType = "";
	
	public static String agentName;
	public static int selectedIndex = 0;
	public static String offerName = "";
	public static String offerDesc = "";
	public static String offerAmount = "";
	public static String gstNumber = "";
	public static String gstEmail = "";
	/**
	 * Starts at -1, below any valid list index.
	 */
	public static int selectedPosition = -1;
	public static String currentTitle = "";
	public static String currentSubtitle = "";

	
	/**
	 * Paired with menuIcons by position, nine entries each, so entry i of both arrays describes
	 * the same row; adding a row means adding to both at the same place.
	 */
	public static final String[] menuTitles = {"Login" ,
		"Registration" , "Forgot Password" , "New Connection" , "MNP" , "Store Locator" ,
		"FAQs" , "Share" , "About Us"};
	
	public static final int[] menuIcons = {R.drawable.login_icon ,
		R.drawable.register_icon , R.drawable.forgot_pwd_icon , R.drawable.new_connection , R.drawable.ic_mnp ,
		R.drawable.store_location_icon , R.drawable.faq_icon , R.drawable.ic_share_us ,
		R.drawable.about_us_icon};
	
	public static final String[] drawerTitles = {"Home" ,
		"My Account" , "Manage Services" , "My Profile" , "Change Password" ,
		"Switch To Acme" , "Support" , "Feedback" , "Logout" ,
		"Share" , "About Us" , "Settings"};
	
	/**
	 * Paired with promoIcons by position, four entries each.
	 */
	public static final String[] promoTitles = {"Best Deals " ,
		"eShop" , "Callertunes" , "My URL"};
	
	public static final int[] drawerIcons = {R.drawable.user_profile_icon,
		R.drawable.home_icon ,
		R.drawable.myaccount_icon , R.drawable.manage_services_icon , R.drawable.myprofile_icon , R.drawable.change_password_icon ,
		R.drawable.new_connection , R.drawable.support_icon ,
		R.drawable.instant_icon , R.drawable.feedback_icon , R.drawable.logout_icon ,
		R.drawable.about_us_icon ,R.drawable.ic_share_us, 
		R.drawable.settings_icon};
	
	public static final int[] promoIcons = {R.drawable.bestdeals_slide_icon,
		R.drawable.eshop_slide_icon , R.drawable.callertune_big_icon , R.drawable.my_url_slide_icon};
	
	public static String defaultAgentName = "Test Agent";
	
	public static String customerCareNumber = "5550000000";
	
	public static User selectedItem = null;
	
	public static Intent pendingIntent = null;
	
	static AlertDialog dialog = null;
	
	public static ArrayList<User> items;

	/**
	 * Each new instance replaces the shared static items list with an empty one, discarding
	 * whatever any earlier instance or caller put there.
	 */
	public AppGlobals() {
		items = new ArrayList<User>();
	}
	
	public static String currentTitle() {
		return currentTitle;
	}
	
	public static String unreadCount = "0";
	
	public static int retryCount = 0;
	
	public static void setCurrentTitle(String title) {
		currentTitle = title;
	}

	/**
	 * Builds a new map on every call, so callers may change it freely; keys are lower-case tier
	 * names, e.g. "platinum" maps to "#FF5733".
	 */
	public static HashMap<String, String> getColorMap() {
		
		HashMap<String, String> colors = new HashMap<>();
		colors.put("gold", "#e5c100");
		colors.put("silver", "#C0C0C0");
		colors.put("platinum", "#FF5733");
		colors.put("nbs", "#87A96B");
		colors.put("test", "#FF007F");
		colors.put("default", "#FF69B4");	
		return colors;
		
	}
	
	/**
	 * Keyed by the background hex strings from getColorMap exactly as written there, so
	 * getTextColorMap().get(getColorMap().get("platinum")) gives "#FFFFFF"; a hex in another case
	 * or form finds nothing and returns null.
	 */
	public static HashMap<String, String> getTextColorMap() {
		HashMap<String, String> textColors = new HashMap<>();
		textColors.put("#e5c100", "#000000");
		textColors.put("#C0C0C0", "#000000");
		textColors.put("#FF5733", "#FFFFFF");
		textColors.put("#87A96B", "#000000");
		textColors.put("#FF007F", "#000000");
		textColors.put("#FF69B4", "#FFFFFF");
		return textColors;
	}
	
	
	/**
	 * Maps single lower-case letters to drawable ids; the keys run a to z except f, and any other
	 * key, including an upper-case letter, returns null.
	 */
	public static HashMap<String, Integer> getIconMap() {
		HashMap<String, Integer> icons = new HashMap<>();
		icons.put("a" , R.drawable.a);
		icons.put("b" , R.drawable.b);
		icons.put("c" , R.drawable.c);
		icons.put("d" , R.drawable.d);
		icons.put("e" , R.drawable.e);
		icons.put("g" , R.drawable.g);
		icons.put("h" , R.drawable.h);
		icons.put("i" , R.drawable.i);
		icons.put("j" , R.drawable.j);
		icons.put("k" , R.drawable.k);
		icons.put("l" , R.drawable.l);
		icons.put("m" , R.drawable.m);
		icons.put("n" , R.drawable.n);
		icons.put("o" , R.drawable.o);
		icons.put("p" , R.drawable.p);
		icons.put("q" , R.drawable.q);
		icons.put("r" , R.drawable.r);
		icons.put("s" , R.drawable.s);
		icons.put("t" , R.drawable.t);
		icons.put("u" , R.drawable.u);
		icons.put("v" , R.drawable.v);
		icons.put("w" , R.drawable.w);
		icons.put("x" , R.drawable.x);
		icons.put("y" , R.drawable.y);
		icons.put("z" , R.drawable.z);
		return icons;
	}

}
