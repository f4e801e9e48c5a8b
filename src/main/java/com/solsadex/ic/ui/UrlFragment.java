/*
 * Manages a subscriber's list of saved URLs with aliases. It loads them from the backend, opens
 * one in a browser on tap, adds new ones through a validated dialog, and deletes them through a
 * swipe menu and a confirmation dialog. Every request goes through PostRequestTask with an action
 * string, and onResult switches on that string; after a successful add or delete it dismisses the
 * dialog and fetches the list again. The dialog field, the two edit fields and the two validity
 * flags are shared between the dialog builders, their listeners and onResult.
 */
package com.solsadex.ic.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.solsadex.ic.adapter.UrlListAdapter;
import com.solsadex.ic.model.MyUrl;
import com.solsadex.ic.util.AppGlobals;
import com.solsadex.ic.util.CryptoUtil;
import com.solsadex.ic.util.CustomTextView;
import com.solsadex.ic.util.PostRequestTask;
import com.solsadex.ic.ym.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UrlFragment extends Fragment implements PostRequestTask.ResultCallback {

    /**
     * Holds whichever dialog was created most recently, add or delete confirmation; onResult and
     * both cancel buttons dismiss it through this field.
     */
    AlertDialog addUrlDialog;

    Button addUrlButton;
    SwipeMenuListView urlListView;
    RelativeLayout errorLayout;
    CustomTextView errorText;
    ImageView reloadImage;
    TextView noteText;

    ArrayList<MyUrl> urlItems;
    UrlListAdapter urlAdapter;

    EditText aliasEdit;
    EditText urlEdit;

    PostRequestTask apiTask;
    private Activity activity;

    /**
     * Set by the text watchers in showAddUrlDialog; the dialog's add button sends a request only
     * when both are true.
     */
    Boolean urlValid = false;
    Boolean aliasValid = false;

    // return the view associated to the fragment
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_my_url, container, false);
        activity = getActivity();

        initViews(view);
        setListeners();
        // setupSwipeMenu also starts the first fetch, so the views and listeners must already be
        // bound before it is called.
        setupSwipeMenu();

        return view;
    }

    // defining actions on ui elements
    private void setListeners() {

        reloadImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The service type of the first entry in AppGlobals.items is sent as servType, so
                // that list must hold at least one entry.
                fetchUrls(AppGlobals.mdn, AppGlobals.items.get(0).getServiceType());
            }
        });

        addUrlButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                showAddUrlDialog();
            }
        });

        urlListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // position indexes urlItems, the same list the current adapter was built from.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlItems.get(position).getUrl()));
                startActivity(browserIntent);
            }
        });

        urlListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {

                // The first two rows are permanent: a swipe delete at position 0 or 1 only shows a
                // toast, and deletion applies from position 2 on.
                if(position < 2) {
                    Toast.makeText(activity, "Permanent URL cannot be deleted.", Toast.LENGTH_SHORT).show();
                }

                else {

                    switch (index) {

                        // Index 0 is the single Delete item that setupSwipeMenu adds to each row's
                        // menu.
                        case 0: // delete
                            showDeleteDialog("Delete this URL?", AppGlobals.mdn, urlItems.get(position).getUrlId());
                            break;
                    }
                }
                return false;
            }
        });
    }

    // set up the swipe delete menu and load the URLs
    private void setupSwipeMenu() {

        activity = getActivity();

        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {

                // The creator runs for each row's menu, so every row gets its own Delete item.
                SwipeMenuItem deleteItem = new SwipeMenuItem(activity.getApplicationContext());
                deleteItem.setBackground(android.R.color.holo_red_light);
                // 50 dp is converted to pixels for the current screen, e.g. 100 px at density 2.0.
                deleteItem.setWidth(dpToPx(50));
                deleteItem.setIcon(R.drawable.bin_icon);
                deleteItem.setTitle("Delete");
                menu.addMenuItem(deleteItem);
            }
        };

        urlListView.setMenuCreator(creator);

        fetchUrls(AppGlobals.mdn, AppGlobals.items.get(0).getServiceType());
    }

    // define ui elements
    private void initViews(View rootView) {

        addUrlButton = (Button) rootView.findViewById(R.id.btnAddUrl);
        urlListView = (SwipeMenuListView) rootView.findViewById(R.id.listUrls);
        errorLayout = (RelativeLayout) rootView.findViewById(R.id.errorLayout);
        errorText = (CustomTextView) rootView.findViewById(R.id.txtError);
        reloadImage = (ImageView) rootView.findViewById(R.id.imgReload);
        noteText = (TextView) rootView.findViewById(R.id.txtnote);
    }

    // conversion of dp to pixels
    private int dpToPx(int dp) {
        // applyDimension multiplies dp by the display density and the cast truncates, e.g. 50 dp
        // at density 1.33 gives 66.5, returned as 66.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    // request webservice to fetch URLs
    private void fetchUrls(String mdn, String instanceId) {

        try {
            JSONObject jsonObject = new JSONObject();

            jsonObject.put("mdn", CryptoUtil.encrypt(mdn));
            // The second argument is sent under the key servType; each field is encrypted, and
            // then the whole JSON is encrypted again.
            jsonObject.put("servType", CryptoUtil.encrypt(instanceId));

            String message = CryptoUtil.encrypt(jsonObject.toString());

            String urlstr = "http://backend.example/service/getmyurl/android/";

            // "METHOD_GET_URLS" is handed back as requestAction and selects the list-parsing case
            // in onResult.
            apiTask = new PostRequestTask(this, activity, "METHOD_GET_URLS", message, urlstr, false);
            apiTask.execute();
        }

        catch (JSONException ex) {
            ex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // to handle the response of async task
    @Override
    public void onResult(int resultCode, String requestAction, String responseJson) {

        if (responseJson != null) {

            try {
                JSONObject jsonObject = new JSONObject(responseJson);

                String status_code = CryptoUtil.decrypt(jsonObject.getString("status_code"));
                // status_desc is decrypted and discarded, but the key must exist, or the reply
                // falls into the JSONException branch.
                CryptoUtil.decrypt(jsonObject.getString("status_desc"));
                String responseString = CryptoUtil.decrypt(jsonObject.getString("response"));

                // On success the list panels are shown before the action switch, so an add or
                // delete reply also restores them.
                if (status_code.equalsIgnoreCase("00")) {

                    urlListView.setVisibility(View.VISIBLE);
                    addUrlButton.setVisibility(View.VISIBLE);
                    noteText.setVisibility(View.VISIBLE);
                    errorLayout.setVisibility(View.GONE);

                    switch (requestAction) {

                        case "METHOD_GET_URLS":
                            // The payload must be a JSON array; any other shape throws and
                            // replaces the list with the error panel.
                            JSONArray urlsArray = new JSONArray(responseString);

                            urlItems = new ArrayList<MyUrl>();

                            for (int i = 0; i < urlsArray.length(); i++) {

                                JSONObject urlObject = new JSONObject(urlsArray.get(i).toString());
                                MyUrl newURL = new MyUrl();

                                newURL.setUrlNumber(urlObject.getString("urlNumber"));
                                newURL.setUrlId(urlObject.getString("urlId"));
                                newURL.setAlias(urlObject.getString("alias"));
                                // The key read here is "url" in lower case.
                                newURL.setUrl(urlObject.getString("URL".toLowerCase()));

                                urlItems.add(newURL);
                            }

                            // A new adapter is built on each fetch, so the list always shows the
                            // latest reply.
                            urlAdapter = new UrlListAdapter(activity, R.layout.my_urls_list_item, urlItems);
                            urlListView.setAdapter(urlAdapter);

                            break;

                        case "METHOD_ADD_URL":
                            // The dialog is closed, the list is reloaded, and the flags are reset
                            // so a later add starts unvalidated.
                            addUrlDialog.dismiss();
                            fetchUrls(AppGlobals.mdn, AppGlobals.items.get(0).getServiceType());
                            aliasValid = false;
                            urlValid = false;
                            break;

                        case "METHOD_DELETE_URL":
                            // The delete confirmation is also stored in addUrlDialog, so this
                            // closes that dialog.
                            addUrlDialog.dismiss();
                            fetchUrls(AppGlobals.mdn, AppGlobals.items.get(0).getServiceType());
                            break;
                    }
                }

                else if(status_code.equalsIgnoreCase("30")) {

                    if (addUrlDialog != null) addUrlDialog.dismiss(); // none is open on the first list

                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setMessage(responseString);
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });

                    builder.show();

                }

                else {
                    // Any other status hides the list, add button and note and shows the response
                    // text; the reload icon runs the fetch again.
                    urlListView.setVisibility(View.GONE);
                    addUrlButton.setVisibility(View.GONE);
                    noteText.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.VISIBLE);
                    errorText.setText(responseString);
                }
            }

            catch (JSONException ex) {
                ex.printStackTrace();
                urlListView.setVisibility(View.GONE);
                addUrlButton.setVisibility(View.GONE);
                noteText.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);
                errorText.setText("Unable to process your request. Please try after sometime.");
            }
        }

        else {
            urlListView.setVisibility(View.GONE);
            addUrlButton.setVisibility(View.GONE);
            noteText.setVisibility(View.GONE);
            errorLayout.setVisibility(View.VISIBLE);
            errorText.setText("Error connecting. Please try after sometime.");
        }
    }

    // dialog to add new URL
    public void showAddUrlDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();

        // A null parent is passed because the dialog supplies the window the view is placed in.
        View addUrlView = inflater.inflate(R.layout.alert_dialog_add_url, null);
        builder.setView(addUrlView);
        // Reset here because the watchers fire only when text changes, so a field the user never
        // touches stays invalid.
        aliasValid = false; // each dialog checks its own fields
        urlValid = false;

        urlEdit = (EditText) addUrlView.findViewById(R.id.edtAddUrl);
        aliasEdit = (EditText) addUrlView.findViewById(R.id.edtAlias);

        aliasEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // The alias must be at least 4 characters after trimming, e.g. "  ab " gives 2 and
                // is marked as an error.
                if (s.toString().trim().length() < 4) {

                    markError(aliasEdit);
                    aliasValid = false;
                }

                else {

                    markValid(aliasEdit);
                    // Clearing the error removes the message the add button may have set earlier.
                    aliasEdit.setError(null);
                    aliasValid = true;
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {}

            @Override
            public void afterTextChanged(Editable s) {}
        });

        urlEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // A URL needs at least 4 trimmed characters and must match Patterns.WEB_URL; the
                // scheme may be left out because it is added on submit.
                if (s.toString().trim().length() < 4 || !Patterns.WEB_URL.matcher(s.toString().trim()).matches()) {

                    markError(urlEdit);
                    urlValid = false;
                }

                else {

                    markValid(urlEdit);
                    urlEdit.setError(null);
                    urlValid = true;
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {}

            @Override
            public void afterTextChanged(Editable s) {}
        });

        // This local button belongs to the dialog and shadows the fragment's addUrlButton field.
        Button addUrlButton = (Button) addUrlView.findViewById(R.id.btnAdd);
        Button cancelButton = (Button) addUrlView.findViewById(R.id.btnCancel);

        addUrlButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if(aliasValid && urlValid) {

                    String url = urlEdit.getText().toString().trim();
                    String alias = aliasEdit.getText().toString().trim();

                    // check if there is http or https before the url
                    if (url.startsWith("https://") || url.startsWith("http://"));
                    else url = "http://" + url;

                    addUrl(AppGlobals.mdn, alias, url);
                }

                else {

                    // Each invalid field is checked separately, so both can be marked at once.
                    if(!urlValid) {
                        markError(urlEdit);
                        urlEdit.setError("Please enter valid URL");
                    }

                    if(!aliasValid) {
                        markError(aliasEdit);
                        aliasEdit.setError("Please enter name");
                    }
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                addUrlDialog.dismiss();
            }
        });

        addUrlDialog = builder.create();
        // The transparent window background lets the layout's own background show as the dialog's
        // shape.
        addUrlDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        addUrlDialog.show();
    }

    // function to insert URL
    private void addUrl(String mdn, String alias, String url) {

        try {
            JSONObject jsonObject = new JSONObject();

            jsonObject.put("mdn", CryptoUtil.encrypt(mdn));
            jsonObject.put("alias", CryptoUtil.encrypt(alias));
            // The URL is sent under the lower-case key "url", the same key the list reply uses.
            jsonObject.put("URL".toLowerCase(), CryptoUtil.encrypt(url));

            String message = CryptoUtil.encrypt(jsonObject.toString());

            String urlstr = "http://backend.example/service/addUrl/android/";

            // "METHOD_ADD_URL" makes onResult close the dialog and reload the list on success.
            apiTask = new PostRequestTask(this, activity, "METHOD_ADD_URL", message, urlstr, false);
            apiTask.execute();
        }

        catch (JSONException ex) {
            ex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // dialog box to interact with user
    public void showDeleteDialog(String alertTitle, final String mdn, final String urlId) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();

        // The confirmation layout has its title text set from alertTitle.
        View alertView = inflater.inflate(R.layout.alert_dialog_exit_app, null);
        builder.setView(alertView);

        CustomTextView alertTitleText = (CustomTextView) alertView.findViewById(R.id.txtAlertTitle);
        alertTitleText.setText(alertTitle);

        Button yesButton = (Button) alertView.findViewById(R.id.btnYes);
        Button cancelButton = (Button) alertView.findViewById(R.id.btnCancel);

        yesButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog stays open while the request runs; onResult closes it on success.
                deleteUrl(mdn, urlId);
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // This dismisses the confirmation, because addUrlDialog points at it once it is
                // created below.
                addUrlDialog.dismiss();
            }
        });

        addUrlDialog = builder.create();
        addUrlDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        addUrlDialog.show();
    }

    // function to delete URL
    private void deleteUrl(String mdn, String urlId) {

        try {
            JSONObject jsonObject = new JSONObject();

            jsonObject.put("mdn", CryptoUtil.encrypt(mdn));
            // The row's urlId is sent under the key "id".
            jsonObject.put("id", CryptoUtil.encrypt(urlId));

            String message = CryptoUtil.encrypt(jsonObject.toString());

            String urlstr = "http://backend.example/service/deleteUrl/android/";

            apiTask = new PostRequestTask(this, activity, "METHOD_DELETE_URL", message, urlstr, false);
            apiTask.execute();
        }

        catch (JSONException ex) {
            ex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // to mark the control in error state
    private void markError(View view) {
        // Only the background drawable changes; any error text is set separately through setError.
        view.setBackgroundResource(R.drawable.error_edtbox);
    }

    // to remove the error mark on the control
    private void markValid(View view) {
        // Swaps the field's background to the valid-state drawable.
        view.setBackgroundResource(R.drawable.green_edtbox);
    }
}
