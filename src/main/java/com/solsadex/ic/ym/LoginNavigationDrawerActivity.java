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
import android.support.v4.b.m;
import android.support.v4.b.r;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.a.b_2;
import android.support.v7.a.f;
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

public class LoginNavigationDrawerActivity extends f implements StringCallback {
    private DrawerLayout drawerLayout;
    private ListView drawerList;
    private b_2 drawerToggle;

    private r fragmentManager;

    NavMenuAdapter menuAdapter;

    android.support.v7.a.a_2 actionBar;

    AlertDialog dialog;

    public static int selectedItem = 1;
    private a.a.a.c eventBus = a.a.a.c.a();
    ViewGroup rootView;

    SharedPreferences prefs;

    private void selectDrawerItem(int index) {
        if (selectedItem == index)
            drawerLayout.i(drawerList);
        else {
            switch (index) {
                case 0:
                    LoginFragment loginFragment = new LoginFragment();
                    fragmentManager.a().a(R.anim.slide_in_top, R.anim.slide_out_down).b(R.id.content_frame, loginFragment).b();
                    selectedItem = index;
                    break;
                case 1:
                    RegistrationFragment registrationFragment = new RegistrationFragment();
                    fragmentManager.a().a(R.anim.slide_in_top, R.anim.slide_out_down).b(R.id.content_frame,registrationFragment).b();
                    selectedItem = index;
                    break;
                case 2:
                    ForgotPasswordFragment forgotPwdFragment = new ForgotPasswordFragment();
                    fragmentManager.a().a(R.anim.slide_in_top, R.anim.slide_out_down).b(R.id.content_frame,forgotPwdFragment).b();
                    selectedItem = index;
                    break;
                case 3:
                    NewConnectionFragment newConnFragment = new NewConnectionFragment();
                    fragmentManager.a().a(R.anim.slide_in_top, R.anim.slide_out_down).b(R.id.content_frame,newConnFragment).a((String) null).b();
                    selectedItem = index;
                    break;
                case 4:
                    MnpConnectionFragment mnpFragment = new MnpConnectionFragment();
                    fragmentManager.a().a(R.anim.slide_in_top, R.anim.slide_out_down).b(R.id.content_frame,mnpFragment).a((String) null).b();
                    selectedItem = index;
                    break;
                case 5:
                    StoreLocatorFragment storeLocatorFragment = new StoreLocatorFragment();
                    fragmentManager.a().a(R.anim.slide_in_top, R.anim.slide_out_down).b(R.id.content_frame,storeLocatorFragment).b();
                    selectedItem = index;
                    break;
                case 6:
                    showServiceTypeDialog(index);
                    break;
                case 7:
                    shareApp();
                    break;
                case 8:
                    AboutUsFragment aboutUsFragment = new AboutUsFragment();
                    fragmentManager.a().a(R.anim.slide_in_top, R.anim.slide_out_down).b(R.id.content_frame, aboutUsFragment).b();
                    selectedItem = index;
                    break;
            }
            drawerList.setItemChecked(index, true);
            drawerLayout.i(drawerList);
        }
    }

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
                if(selectedItem == 40) {
                    dialog.dismiss();
                    drawerLayout.i(drawerList);
                }
                else{
                    Bundle fragmentArgs = new Bundle();
                    fragmentArgs.putString("serviceType","POSTPAID");
                    m faqsFragment = new FaqsFragment();
                    faqsFragment.b(fragmentArgs);
                    fragmentManager.a().a(R.anim.slide_in_top, R.anim.slide_out_down).b(R.id.content_frame, faqsFragment).b();
                    selectedItem = 40;
                    dialog.dismiss();
                }

            }
        });

        btnPrepaid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(selectedItem == 41) {
                    dialog.dismiss();
                    drawerLayout.i(drawerList);
                }
                else{
                    Bundle fragmentArgs = new Bundle();
                    fragmentArgs.putString("serviceType","PREPAID");
                    m faqsFragment = new FaqsFragment();
                    faqsFragment.b(fragmentArgs);
                    fragmentManager.a().a(R.anim.slide_in_top, R.anim.slide_out_down).b(R.id.content_frame, faqsFragment).b();
                    selectedItem = 41;
                    dialog.dismiss();
                }

            }
        });

        dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                LoginNavigationDrawerActivity.this.dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void bindViews() {
        rootView = (ViewGroup) ((ViewGroup) this.findViewById(android.R.id.content)).getChildAt(0);
        drawerLayout = (DrawerLayout) findViewById(R.id.menu_drawer_layout);
        drawerList = (ListView) findViewById(R.id.left_drawer);
    }

    private void setupDrawer() {

        actionBar = g();

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customActionBarView = inflater.inflate(R.layout.actionbar_layout, null);
        LinearLayout linTitle = (LinearLayout) customActionBarView.findViewById(R.id.linTitle);
        linTitle.setVisibility(View.VISIBLE);

        actionBar.a(customActionBarView);
        actionBar.d(true);

        prefs=getSharedPreferences("InstaPrefs", Context.MODE_PRIVATE);

        fragmentManager = f();
        menuAdapter = new NavMenuAdapter(this, R.layout.menu_expandlist_group_item, AppGlobals.menuTitles);

        drawerList.setAdapter(menuAdapter);

        drawerList.setOnItemClickListener(new LoginNavigationDrawerActivity.DrawerItemClickListener());

        drawerToggle = new b_2(this, drawerLayout, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void a(View drawerView) {

                super.a(drawerView);
                invalidateOptionsMenu();

            }

            @Override
            public void b(View drawerView) {
                super.b(drawerView);
                invalidateOptionsMenu();
            }

            @Override
            public void a(int newState) {
                super.a(newState);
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


        drawerLayout.setDrawerListener(drawerToggle);

        actionBar.b(true);
        actionBar.e(true);

        actionBar.a("InstaCare");

        // For Initial fragment display on create
        selectDrawerItem(0);
    }

    @SuppressWarnings("rawtypes")
    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id) {
            if(!NetworkUtil.isNetworkConnected(LoginNavigationDrawerActivity.this)){
                showNoInternetSnackbar();
            }else
                selectDrawerItem(position);
        }
    }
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
        Snackbar snackbar = Snackbar.a(rootView, "No Internet Connection", Snackbar.LENGTH_LONG)
                .a("Settings", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                    }
                });
        snackbar.a(Color.GREEN);

        View snackbarView = snackbar.a();
        TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.RED);
        snackbar.b();
    }

    @Override
    public void onBackPressed() {
        if (drawerLayout.g(Gravity.START))
            drawerLayout.i(drawerList);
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
        drawerToggle.a(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_nav_dawer);
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        eventBus.a(this);
        SessionTracker.init(LoginNavigationDrawerActivity.this);
        bindViews();
        setupDrawer();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        selectedItem = 1;
        eventBus.b(this);
    }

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
        if (item.getItemId() == R.id.action_settings || drawerToggle.a(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        drawerToggle.a();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        boolean drawerOpen = drawerLayout.j(drawerList);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();
        if(!NetworkUtil.isNetworkConnected(this)){
            showNoInternetSnackbar();
        }
        if(AlertState.paymentCompleted){
            LoginFragment loginFragment = new LoginFragment();
            fragmentManager.a().a(R.anim.slide_in_top, R.anim.slide_out_down).b(R.id.content_frame, loginFragment).b();
            selectedItem = 0;

            AlertDialog.Builder builder=new AlertDialog.Builder(this);
            builder.setMessage(AlertState.paymentMessage);
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                   LoginNavigationDrawerActivity.this.dialog.dismiss();
                }
            });
            AlertState.paymentCompleted=false;
            dialog=builder.create();
            dialog.show();
        }
    }
}
