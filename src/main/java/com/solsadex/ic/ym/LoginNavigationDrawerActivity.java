/*
 * Hosts the screens shown before login inside one drawer activity. setupDrawer fills the side list
 * from the shared menu titles and opens the login screen. After that, drawer taps, back presses,
 * text callbacks and a pending payment result each swap a fragment into the single content frame.
 * The static selectedItem records the current screen (a menu position, or 40/41 for the postpaid
 * or prepaid FAQ), so picking it again only closes the drawer. Connectivity is checked on taps, on
 * resume and through Boolean events from the default EventBus; each failure shows a snackbar that
 * links to wireless settings.
 */
package com.solsadex.ic.ym;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import com.solsadex.ic.adapter.NavMenuAdapter;
import com.solsadex.ic.ui.AboutUsFragment;
import com.solsadex.ic.ui.FaqsFragment;
import com.solsadex.ic.ui.ForgotPasswordFragment;
import com.solsadex.ic.ui.LoginFragment;
import com.solsadex.ic.ui.MnpConnectionFragment;
import com.solsadex.ic.ui.NewConnectionFragment;
import com.solsadex.ic.ui.RegistrationFragment;
import com.solsadex.ic.ui.StoreLocatorFragment;
import com.solsadex.ic.util.AppGlobals;
import com.solsadex.ic.util.AlertState;
import com.solsadex.ic.util.CrashHandler;
import com.solsadex.ic.util.ExitDialog;
import com.solsadex.ic.util.NetworkUtil;
import com.solsadex.ic.util.SessionTracker;
import com.solsadex.ic.util.StringCallback;

public class LoginNavigationDrawerActivity extends AppCompatActivity implements StringCallback {
    private DrawerLayout drawerLayout;
    private ListView drawerList;
    private ActionBarDrawerToggle drawerToggle;

    private FragmentManager fragmentManager;

    NavMenuAdapter menuAdapter;

    ActionBar actionBar;

    /**
     * Shared by the FAQ chooser and the payment message; their listeners dismiss whichever dialog
     * was last assigned here.
     */
    AlertDialog dialog;

    /**
     * Static, so it outlives the instance. It starts at 1 and is reset to 1 in onDestroy so that
     * setupDrawer's selectDrawerItem(0) is not mistaken for a reselection. Positions 6 and 7 are
     * never stored, because they open a dialog or a share sheet rather than a screen.
     */
    public static int selectedItem = 1;
    private EventBus eventBus = EventBus.getDefault();
    ViewGroup rootView;

    SharedPreferences prefs;

    /**
     * Replaces the content frame with the screen for a menu position and records that position; if
     * the index equals selectedItem, only the drawer closes. For example, with selectedItem 1,
     * index 0 loads LoginFragment and sets it to 0, and tapping position 0 again just closes the
     * drawer.
     */
    private void selectDrawerItem(int index) {
        if (selectedItem == index)
            drawerLayout.closeDrawer(drawerList);
        else {
            switch (index) {
                case 0:
                    LoginFragment loginFragment = new LoginFragment();
                    fragmentManager.beginTransaction().setCustomAnimations(R.anim.slide_in_top, R.anim.slide_out_down).replace(R.id.content_frame, loginFragment).commit();
                    selectedItem = index;
                    break;
                case 1:
                    RegistrationFragment registrationFragment = new RegistrationFragment();
                    fragmentManager.beginTransaction().setCustomAnimations(R.anim.slide_in_top, R.anim.slide_out_down).replace(R.id.content_frame,registrationFragment).commit();
                    selectedItem = index;
                    break;
                case 2:
                    ForgotPasswordFragment forgotPwdFragment = new ForgotPasswordFragment();
                    fragmentManager.beginTransaction().setCustomAnimations(R.anim.slide_in_top, R.anim.slide_out_down).replace(R.id.content_frame,forgotPwdFragment).commit();
                    selectedItem = index;
                    break;
                case 3:
                    NewConnectionFragment newConnFragment = new NewConnectionFragment();
                    // Only the new connection and number-port screens are added to the back stack;
                    // the others replace the frame without an entry.
                    fragmentManager.beginTransaction().setCustomAnimations(R.anim.slide_in_top, R.anim.slide_out_down).replace(R.id.content_frame,newConnFragment).addToBackStack(null).commit();
                    selectedItem = index;
                    break;
                case 4:
                    MnpConnectionFragment mnpFragment = new MnpConnectionFragment();
                    fragmentManager.beginTransaction().setCustomAnimations(R.anim.slide_in_top, R.anim.slide_out_down).replace(R.id.content_frame,mnpFragment).addToBackStack(null).commit();
                    selectedItem = index;
                    break;
                case 5:
                    StoreLocatorFragment storeLocatorFragment = new StoreLocatorFragment();
                    fragmentManager.beginTransaction().setCustomAnimations(R.anim.slide_in_top, R.anim.slide_out_down).replace(R.id.content_frame,storeLocatorFragment).commit();
                    selectedItem = index;
                    break;
                case 6:
                    // selectedItem is left unchanged here; the FAQ buttons set it to 40 or 41 once
                    // a type is chosen.
                    showServiceTypeDialog(index);
                    break;
                case 7:
                    shareApp();
                    break;
                case 8:
                    AboutUsFragment aboutUsFragment = new AboutUsFragment();
                    fragmentManager.beginTransaction().setCustomAnimations(R.anim.slide_in_top, R.anim.slide_out_down).replace(R.id.content_frame, aboutUsFragment).commit();
                    selectedItem = index;
                    break;
            }
            // Runs for every new index, including 6 and 7 and any position outside 0–8, which
            // otherwise change nothing.
            drawerList.setItemChecked(index, true);
            drawerLayout.closeDrawer(drawerList);
        }
    }

    /**
     * Shows a dialog offering postpaid or prepaid FAQs; the chosen type reaches FaqsFragment as
     * the "serviceType" argument.
     */
    private void showServiceTypeDialog(int index) {
        AlertDialog.Builder builder = new AlertDialog.Builder(LoginNavigationDrawerActivity.this);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.alert_dialog_get_faq, null);
        builder.setView(dialogView);

        Button btnPostpaid= (Button) dialogView.findViewById(R.id.btnPostpaid);
        Button btnPrepaid= (Button) dialogView.findViewById(R.id.btnPrepaid);

        btnPostpaid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 40 marks the postpaid FAQ as current, so choosing it again only dismisses the
                // dialog and closes the drawer without reloading.
                if(selectedItem == 40) {
                    dialog.dismiss();
                    drawerLayout.closeDrawer(drawerList);
                }
                else{
                    Bundle fragmentArgs = new Bundle();
                    fragmentArgs.putString("serviceType","POSTPAID");
                    Fragment faqsFragment = new FaqsFragment();
                    faqsFragment.setArguments(fragmentArgs);
                    fragmentManager.beginTransaction().setCustomAnimations(R.anim.slide_in_top, R.anim.slide_out_down).replace(R.id.content_frame, faqsFragment).commit();
                    selectedItem = 40;
                    dialog.dismiss();
                }

            }
        });

        btnPrepaid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 41 plays the same role for the prepaid FAQ.
                if(selectedItem == 41) {
                    dialog.dismiss();
                    drawerLayout.closeDrawer(drawerList);
                }
                else{
                    Bundle fragmentArgs = new Bundle();
                    fragmentArgs.putString("serviceType","PREPAID");
                    Fragment faqsFragment = new FaqsFragment();
                    faqsFragment.setArguments(fragmentArgs);
                    fragmentManager.beginTransaction().setCustomAnimations(R.anim.slide_in_top, R.anim.slide_out_down).replace(R.id.content_frame, faqsFragment).commit();
                    selectedItem = 41;
                    dialog.dismiss();
                }

            }
        });

        // The field must be assigned before either button can be tapped, because both listeners
        // dismiss through it.
        dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // The callback parameter shadows the field, so the field is reached through the
                // outer instance.
                LoginNavigationDrawerActivity.this.dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void bindViews() {
        // The first child of the content root serves as the anchor view for the no-connection
        // snackbar.
        rootView = (ViewGroup) ((ViewGroup) this.findViewById(android.R.id.content)).getChildAt(0);
        drawerLayout = (DrawerLayout) findViewById(R.id.menu_drawer_layout);
        drawerList = (ListView) findViewById(R.id.left_drawer);
    }

    private void setupDrawer() {

        // The theme must supply a support action bar, since the result is used directly below.
        actionBar = getSupportActionBar();

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customActionBarView = inflater.inflate(R.layout.actionbar_layout, null);
        LinearLayout linTitle = (LinearLayout) customActionBarView.findViewById(R.id.linTitle);
        linTitle.setVisibility(View.VISIBLE);

        actionBar.setCustomView(customActionBarView);
        actionBar.setDisplayShowCustomEnabled(true);

        prefs=getSharedPreferences("InstaPrefs", Context.MODE_PRIVATE);

        fragmentManager = getSupportFragmentManager();
        // List positions from AppGlobals.menuTitles are passed straight to selectDrawerItem, so
        // their order must match the indices handled there.
        menuAdapter = new NavMenuAdapter(this, R.layout.menu_expandlist_group_item, AppGlobals.menuTitles);

        drawerList.setAdapter(menuAdapter);

        drawerList.setOnItemClickListener(new LoginNavigationDrawerActivity.DrawerItemClickListener());

        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {

                super.onDrawerOpened(drawerView);
                // Invalidating the menu makes onPrepareOptionsMenu run again after each open or
                // close.
                invalidateOptionsMenu();

            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                invalidateOptionsMenu();
            }

            @Override
            public void onDrawerStateChanged(int newState) {
                super.onDrawerStateChanged(newState);
                // The soft keyboard is hidden on every drawer state change, such as the start of a
                // drag.
                InputMethodManager imm = (InputMethodManager)getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                // Nothing to hide the keyboard from when no view has focus
                View focusedView = getCurrentFocus();
                if (focusedView != null) {
                    imm.hideSoftInputFromWindow(
                            focusedView.getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        };


        // Registering the toggle makes its overridden callbacks run and keeps the home icon in
        // step with the drawer.
        drawerLayout.setDrawerListener(drawerToggle);

        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        actionBar.setTitle("InstaCare");

        // For Initial fragment display on create
        selectDrawerItem(0);
    }

    @SuppressWarnings("rawtypes")
    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id) {
            // While offline, navigation is skipped and the snackbar is shown instead; the drawer
            // is not closed on this path.
            if(!NetworkUtil.isNetworkConnected(LoginNavigationDrawerActivity.this)){
                showNoInternetSnackbar();
            }else
                selectDrawerItem(position);
        }
    }
    /**
     * Opens a chooser to send plain text, with the app name as subject and a store link built from
     * the package name; any exception is only printed.
     */
    private void shareApp() {
        try {
            Intent i =  new Intent( android.content.Intent.ACTION_SEND);
            i.setType("text/plain");
            i.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.app_name));
            String shareBody = "\nLet me recommend you this application\n\n";
            shareBody = shareBody + "https://play.google.com/store/apps/details?id="+ getPackageName().toString();
            i.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
            startActivity(Intent.createChooser(i, "choose one"));
        } catch(Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onText(String action) {
        // "LOGIN" and "REGISTRATION" switch to positions 0 and 1; any other action is ignored.
        switch(action){
            case "LOGIN":
                selectDrawerItem(0);
                break;
            case "REGISTRATION":
                selectDrawerItem(1);
                break;
        }

    }

    public void showNoInternetSnackbar(){
        Snackbar snackbar = Snackbar.make(rootView, "No Internet Connection", Snackbar.LENGTH_LONG)
                .setAction("Settings", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                    }
                });
        snackbar.setActionTextColor(Color.GREEN);

        View snackbarView = snackbar.getView();
        // snackbar_text is the message view inside the design library's snackbar, looked up so its
        // text can be recoloured.
        TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.RED);
        snackbar.show();
    }

    @Override
    public void onBackPressed() {
        // Order of handling: an open drawer is closed first; on the login screen an exit prompt
        // appears; from any other screen, including the FAQ values 40 and 41, it goes to login
        // rather than the previous fragment. super is never called, so back stack entries added
        // for positions 3 and 4 are not popped here.
        if (drawerLayout.isDrawerOpen(Gravity.START))
            drawerLayout.closeDrawer(drawerList);
        else{
            if(selectedItem == 0){
                ExitDialog exitDialog=new ExitDialog(this,"Are you sure you want to exit?",0);
                exitDialog.show();
            }
            else
                selectDrawerItem(0);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // drawerToggle is created in setupDrawer, which onCreate runs before any configuration
        // change can arrive.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_nav_dawer);
        // Replaces the default handler for all threads in the process, not only this activity.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        // Paired with unregister in onDestroy; after registration, Boolean posts on the default
        // bus reach onEvent.
        eventBus.register(this);
        SessionTracker.checkForUpdate(LoginNavigationDrawerActivity.this);
        // bindViews must run before setupDrawer, which uses drawerLayout, drawerList and, through
        // the snackbar, rootView.
        bindViews();
        setupDrawer();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Restores the starting value so the next instance's initial selectDrawerItem(0) loads the
        // login screen.
        selectedItem = 1;
        eventBus.unregister(this);
    }

    /**
     * Receives Boolean events posted to the default EventBus; only false shows the no-connection
     * snackbar.
     */
    public void onEvent(Boolean b) {
        System.out.println("Boolean Value" + b);
        if (!b) {
            showNoInternetSnackbar();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Pass the event to ActionBarDrawerToggle, if it returns
        // true, then it has handled the app icon touch event
        if (item.getItemId() == R.id.action_settings || drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        drawerToggle.syncState();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        boolean drawerOpen = drawerLayout.isDrawerOpen(drawerList);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Connectivity is rechecked on every resume, so returning from the settings screen while
        // still offline shows the snackbar again.
        if(!NetworkUtil.isNetworkConnected(this)){
            showNoInternetSnackbar();
        }
        // When the payment flag is set, the login screen is forced in and the stored payment
        // message is shown in a dialog.
        if(AlertState.paymentCompleted){
            LoginFragment loginFragment = new LoginFragment();
            fragmentManager.beginTransaction().setCustomAnimations(R.anim.slide_in_top, R.anim.slide_out_down).replace(R.id.content_frame, loginFragment).commit();
            selectedItem = 0;

            AlertDialog.Builder builder=new AlertDialog.Builder(this);
            builder.setMessage(AlertState.paymentMessage);
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                   LoginNavigationDrawerActivity.this.dialog.dismiss();
                }
            });
            // The flag is cleared before the dialog is shown, so a later resume does not repeat
            // the message.
            AlertState.paymentCompleted=false;
            dialog=builder.create();
            dialog.show();
        }
    }
}
