/*
 * Builds the navigation menu as a map from each top-level title to the list of its sub-items,
 * where an empty list marks an entry with no children. buildDefaultMenu shapes the My Accounts
 * group from shared state in AppGlobals (the offers flag, the signed-in MDN, the user list and the
 * booster product list), while buildMenuForUser returns a fixed layout that reads no globals. Both
 * return a new HashMap on each call, and its iteration order does not follow the order of the put
 * calls, so any display order must be set by the caller.
 */
package com.solsadex.ic.model;

import com.solsadex.ic.util.AppGlobals;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MenuFactory {
    /**
     * Reads AppGlobals at call time, so it must run after those fields are filled; calling it
     * again after they change gives a different My Accounts list.
     */
    public static HashMap<String,List<String>> buildDefaultMenu()
    {
    	HashMap<String,List<String>> items = new HashMap<String,List<String>>();
    	
    
        List<String> itemsUserProfile = new ArrayList<String>();
        List<String> itemsHome = new ArrayList<String>();
    	List<String> itemsManage = new ArrayList<String>();
        List<String> itemsProfile = new ArrayList<String>();
    	List<String> itemsPassword = new ArrayList<String>();
        List<String> itemsSupport =new ArrayList<String>();
        List<String> itemsPay = new ArrayList<String>();
        List<String> itemsFeedback = new ArrayList<String>();
        
        itemsSupport.add("FAQs");
        itemsSupport.add("Check 4G Status");
        itemsSupport.add("Create Request");
        itemsSupport.add("Track Request");
        itemsSupport.add("Store Locator");
        itemsSupport.add("Postpaid Plans");
        
        List<String> itemsLogout = new ArrayList<String>();
        List<String> itemsShareApp = new ArrayList<String>();
        List<String> itemsAbout = new ArrayList<String>();
        List<String> itemsSettings = new ArrayList<String>();
    	   
        List<String> itemsAccounts = new ArrayList<String>();

    	itemsAccounts.add("My Plan");
        // Only the value Y, in any letter case, adds My Offers; null or any other value leaves it
        // out.
        if(AppGlobals.offersEnabled !=null && AppGlobals.offersEnabled.equalsIgnoreCase("Y"))
        {
            itemsAccounts.add("My Offers");
        }
        // Index into AppGlobals.items of the signed-in user; it stays 0 when no entry passes the
        // test, and the last passing entry wins when several do.
        int listPosition = 0;
        for (int i = 0 ; i < AppGlobals.items.size(); i++) {
            if(AppGlobals.items.get(i).getUserMdn() == AppGlobals.signedInMdn)
            {
                listPosition=i;
            }

        }
        // Booster products come as one comma-separated string, and each piece is trimmed and
        // compared, ignoring case, with the product service type of the user at listPosition. For
        // example, "X, Y" splits into "X" and " Y", and a user type of "y" matches the second
        // piece. AppGlobals.items must hold at least one entry here, or get(listPosition) throws
        // IndexOutOfBoundsException.
        if(AppGlobals.boosterProducts !=null)
        {
            String[] boosterProducts = AppGlobals.boosterProducts.split(",");
            for(int i=0;i<boosterProducts.length;i++)
            {
                if (boosterProducts[i].trim().equalsIgnoreCase(AppGlobals.items.get(listPosition).getProductServiceType().trim())) {

                    // Added once per matching piece, so a product listed twice adds the entry
                    // twice.
                    itemsAccounts.add("Data Booster Packs");

                }
            }
        }

        itemsAccounts.add("My Payments");
        itemsAccounts.add("My Packs");
        itemsAccounts.add("My Bills");
        itemsAccounts.add("My Data Usage");
        itemsAccounts.add("Call Records");
        itemsAccounts.add("VAS Packs");
        itemsAccounts.add("Free Units");
        itemsAccounts.add("Promise To Pay");
  
        List<String> itemsSwitch = new ArrayList<String>();
        
        
        itemsSwitch.add("New Connection");
        itemsSwitch.add("MNP");

    	
    	// Each key gets its own list instance, so adding to one entry's sub-items does not change
    	// another's.
    	items.put("User Profile", itemsUserProfile);
        items.put("Home", itemsHome);
    	items.put("Manage Services", itemsManage);
    	
        items.put("My Profile", itemsProfile);
    	items.put("Change Password", itemsPassword);
        items.put("Switch To Reliance", itemsSwitch);
        items.put("Support",itemsSupport );

        items.put("My Accounts", itemsAccounts);
        items.put("Pay / Recharge Any", itemsPay);
        items.put("Feedback", itemsFeedback);
        
        items.put("Logout", itemsLogout);
        items.put("Share", itemsShareApp);
        items.put("About Us", itemsAbout);
        items.put("Settings", itemsSettings);
        
        return items;
    }




    /**
     * Fixed menu that ignores AppGlobals; its My Accounts list has Last Recharge and My Balance,
     * and lacks the booster, payment, bill, free-unit and promise entries of the default menu.
     */
    public static HashMap<String,List<String>> buildMenuForUser()
    {
        HashMap<String,List<String>> items = new HashMap<String,List<String>>();


        List<String> itemsUserProfile = new ArrayList<String>();
        List<String> itemsHome = new ArrayList<String>();
        List<String> itemsManage = new ArrayList<String>();
        List<String> itemsProfile = new ArrayList<String>();
        List<String> itemsPassword = new ArrayList<String>();
        List<String> itemsSupport =new ArrayList<String>();
        List<String> itemsPay = new ArrayList<String>();
        List<String> itemsFeedback = new ArrayList<String>();

        itemsSupport.add("FAQs");
        itemsSupport.add("Check 4G Status");
        itemsSupport.add("Create Request");
        itemsSupport.add("Track Request");
        itemsSupport.add("Store Locator");
        itemsSupport.add("Postpaid Plans");

        List<String> itemsLogout = new ArrayList<String>();
        List<String> itemsShareApp = new ArrayList<String>();
        List<String> itemsAbout = new ArrayList<String>();
        List<String> itemsSettings = new ArrayList<String>();

        List<String> itemsAccounts = new ArrayList<String>();

        // My Offers is always added here, unlike buildDefaultMenu, where it depends on
        // offersEnabled.
        itemsAccounts.add("My Plan");
        itemsAccounts.add("My Offers");
        itemsAccounts.add("Last Recharge");
        itemsAccounts.add("My Packs");
        itemsAccounts.add("VAS Packs");
        itemsAccounts.add("My Data Usage");
        itemsAccounts.add("Call Records");
        itemsAccounts.add("My Balance");

        List<String> itemsSwitch = new ArrayList<String>();

        itemsSwitch.add("New Connection");
        itemsSwitch.add("MNP");

        items.put("User Profile", itemsUserProfile);
        items.put("Home", itemsHome);
        items.put("Manage Services", itemsManage);

        items.put("My Profile", itemsProfile);
        items.put("Change Password", itemsPassword);
        items.put("Switch To Reliance", itemsSwitch);

        items.put("Support",itemsSupport);
        items.put("My Accounts", itemsAccounts);
       items.put("Pay / Recharge Any", itemsPay);
        items.put("Feedback", itemsFeedback);

        items.put("Logout", itemsLogout);
        items.put("Share", itemsShareApp);
        items.put("About Us", itemsAbout);
        items.put("Settings", itemsSettings);

        return items;
    }
}
