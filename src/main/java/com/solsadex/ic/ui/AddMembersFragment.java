/*
 * Lets the primary user add members by phone number, either typed or picked from contacts, verify
 * them by OTP, rename or remove them, and see the current member list. onCreateView binds the
 * views, attaches the listeners, then initData sets up contact suggestions and requests the member
 * list. Each server action builds a JSON body whose fields are each passed through
 * CryptoUtil.encrypt, encrypts the whole string again, and sends it through PostRequestTask tagged
 * with an apiId string. onResult switches on that apiId and the decrypted status, and often
 * re-requests the list. AppGlobals.items must hold the primary user at index 0 before the view is
 * created.
 */
package com.solsadex.ic.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.solsadex.ic.adapter.ContactAdapter;
import com.solsadex.ic.adapter.MemberListAdapter;
import com.solsadex.ic.model.User;
import com.solsadex.ic.util.AppGlobals;
import com.solsadex.ic.util.Contact;
import com.solsadex.ic.util.CryptoUtil;
import com.solsadex.ic.util.CustomTextView;
import com.solsadex.ic.util.EmailValidator;
import com.solsadex.ic.util.PostRequestTask;
import com.solsadex.ic.ym.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements PostRequestTask.ResultCallback because every request helper passes `this`, so all
 * replies arrive in onResult together with the apiId given at send time.
 */
public class AddMembersFragment extends Fragment implements PostRequestTask.ResultCallback {
    /**
     * Passed to requestPermissions in loadContacts and matched in onRequestPermissionsResult, so
     * both sides always read this one value.
     */
    public static int permissionRequestCode = 100;
    public static int pickerRequestFlag = 1;
    Message message = new Message();
    EditText aliasEdit;
    /**
     * The three validity flags are written by TextWatchers and read by the click handlers. They
     * start false, so pressing Add on untouched fields shows both field errors.
     */
    private boolean mobileValid = false;
    private boolean usernameValid = false;
    private boolean aliasValid = false;
    /**
     * Holds only the most recently created dialog. The cancel buttons and onResult dismiss through
     * this field, so an earlier dialog is no longer reachable once another is shown.
     */
    private AlertDialog dialog = null;
    EditText otpEdit;
    RelativeLayout errorLayout;
    /**
     * Backing list for contactAdapter, replaced with a new empty list each time loadContacts
     * reaches the adapter setup.
     */
    ArrayList<Contact> contacts;
    ImageView reloadImage;
    CustomTextView errorText;
    public Button addButton;
    public Button verifyButton;
    public Button resendOtpButton;
    public Button removeButton;
    public Button cancelButton;
    public Button updateButton;
    public Button pickContactButton;
    public MemberListAdapter memberAdapter;
    /**
     * Stays null until contacts access is available, which is why the text watchers check it
     * before use.
     */
    ContactAdapter contactAdapter;
    AutoCompleteTextView mobileEdit, usernameEdit;
    private ListView membersList;
    /**
     * Rebuilt from each child_list reply. The row click handler indexes it by list position, so it
     * must be the same list the current memberAdapter was built from.
     */
    private ArrayList<User> members;
    private Activity activity;
    /**
     * Only the latest request is kept here, because each helper overwrites it.
     */
    PostRequestTask apiTask;

    /**
     * On API 23 and above without READ_CONTACTS, this only asks for the permission and returns;
     * onRequestPermissionsResult calls it again after a grant. In every other case it creates one
     * ContactAdapter and gives it to both fields, so filtering from either field changes the
     * suggestions shown by both.
     */
    private void loadContacts() {
        int hasReadContactPermission;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            hasReadContactPermission = activity.checkSelfPermission(Manifest.permission.READ_CONTACTS);

            if (hasReadContactPermission != PackageManager.PERMISSION_GRANTED) {
                // Requesting through the fragment rather than the activity routes the answer to
                // this fragment's onRequestPermissionsResult.
                requestPermissions(new String[]{android.Manifest.permission.READ_CONTACTS}, permissionRequestCode);
            }
            else {
                contacts = new ArrayList<>();

                contactAdapter = new ContactAdapter(getActivity(), android.R.layout.simple_list_item_1, android.R.id.text1, contacts);

                mobileEdit.setAdapter(contactAdapter);
                usernameEdit.setAdapter(contactAdapter);
                contactAdapter.notifyDataSetChanged();

            }
        }
        else {

            // Before API 23 permissions are granted at install time, so the adapter is set up
            // without a runtime check.
            contacts = new ArrayList<>();

            contactAdapter = new ContactAdapter(getActivity(), android.R.layout.simple_list_item_1, android.R.id.text1, contacts);

            mobileEdit.setAdapter(contactAdapter);
            usernameEdit.setAdapter(contactAdapter);
            contactAdapter.notifyDataSetChanged();

        }
    }

    /**
     * Must run after bindViews, because every listener dereferences the bound views. It runs
     * before initData, so the watchers can fire while contactAdapter is still null.
     */
    private void bindListeners() {
        mobileEdit.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> a, View v, int position, long id) {

                System.out.println("mEdtMobileNumber" + a.getItemAtPosition(position).toString());
                // A chosen suggestion is a Contact. Its label fills the name field and its first
                // entry's key, formatted by EmailValidator.formatNumber, fills the number, so the
                // contact needs at least one entry.
                Contact contact = (Contact) a.getItemAtPosition(position);
                usernameEdit.setText(contact.label);
                // setText fires the TextWatchers below, so the validity flags and backgrounds
                // update just as if the text had been typed.
                mobileEdit.setText(EmailValidator.formatNumber(contact.entries.get(0).key));
            }
        });

        usernameEdit.setOnTouchListener(new View.OnTouchListener() {
            // A tap on the right-hand drawable opens the contact picker
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean handled = false;
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Index 2 of getCompoundDrawables is the right-hand drawable. For example,
                    // with a right edge of 1000 and a drawable 60 wide, a release at raw X 940 or
                    // more opens the picker.
                    if (event.getRawX() >= (usernameEdit.getRight() - usernameEdit.getCompoundDrawables()[2].getBounds().width())) {
                        Intent myIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                        // 134 is the request code matched by the switch in onActivityResult.
                        startActivityForResult(myIntent, 134);
                        // Returning true consumes only the tap that opened the picker. Every other
                        // touch returns false and gets normal text-field handling.
                        handled = true;
                    }
                }
                return handled;
            }
        });
        // Same handling as the mobile field, because both fields show suggestions from the shared
        // adapter.
        usernameEdit.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> a, View v, int position, long id) {

                System.out.println("mEdtMobileNumber" + a.getItemAtPosition(position).toString());
                Contact contact = (Contact) a.getItemAtPosition(position);
                usernameEdit.setText(contact.label);
                mobileEdit.setText(EmailValidator.formatNumber(contact.entries.get(0).key));

            }
        });

        mobileEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Counts characters as they stand, with no digit check or upper limit: 9
                // characters is invalid, while 10 or more is valid.
                if (s.length() < 10) {
                    setErrorBackground(mobileEdit);
                    mobileValid = false;
                }
                else {
                    setValidBackground(mobileEdit);
                    mobileValid = true;
                }

                // Refreshes the dropdown after every edit.
                if (contactAdapter != null) contactAdapter.notifyDataSetChanged(); // none without the contacts permission
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filters the shared suggestions by the field's full current text.
                if (contactAdapter != null) contactAdapter.getFilter().filter(s.toString());

            }
        });

        usernameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Trims before counting, so "  abc " counts as 3 and fails, while any 4 or more
                // trimmed characters pass.
                if (s.toString().trim().length() < 4) {
                    setErrorBackground(usernameEdit);
                    usernameValid = false;
                }
                else {
                    setValidBackground(usernameEdit);
                    usernameValid = true;
                }
                if (contactAdapter != null) contactAdapter.notifyDataSetChanged(); // none without the contacts permission
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (contactAdapter != null) contactAdapter.getFilter().filter(s.toString());
            }
        });

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags must be true. The trimmed number is then compared case-insensitively
                // with the primary user's number, which stops the user adding themselves.
                if (mobileValid && usernameValid) {
                    if (mobileEdit.getText().toString().trim().equalsIgnoreCase(AppGlobals.items.get(0).getUserMdn())) {
                        Toast.makeText(activity, "Primary User cannot add itself.", Toast.LENGTH_LONG).show();
                    }
                    else {
                        // The reply comes back to onResult under REGISTRATION_API, which opens the
                        // OTP dialog for this number.
                        registerChild(AppGlobals.items.get(0).getUserMdn(), mobileEdit.getText().toString().trim(), usernameEdit.getText().toString().trim());
                    }
                }

                // These checks run regardless of the branch above, so each invalid field gets its
                // own error and both can show at once.
                if (!mobileValid)
                    mobileEdit.setError("Mobile number should be 10 digits");

                if (!usernameValid)
                    usernameEdit.setError("Profile name should be minimum 4 & maximum 15 characters");

            }
        });

        pickContactButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                startActivityForResult(myIntent, 134);
            }
        });

        // The row's getVerify picks the dialog. True opens the rename/remove dialog; false opens
        // the OTP dialog, which can also remove the member.
        membersList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (members.get(position).getVerify()) {
                    showOtpDialog(members.get(position).getUserMdn(), true);
                }
                else {
                    showOtpDialog(members.get(position).getUserMdn(), false);
                }
            }
        });

        // Stopping the parent from intercepting lets the list take its own touches, and returning
        // false keeps the ListView's normal click handling.
        membersList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Disallow the touch request for parent scroll on touch of child view
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        reloadImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reload resends the list request. Its reply either refills the list or shows the
                // error layout again.
                fetchChildList(AppGlobals.items.get(0).getUserMdn());
            }
        });

    }

    /**
     * Must run before bindListeners and before any request, because both use these fields.
     */
    private void bindViews(View view) {
        mobileEdit = (AutoCompleteTextView) view.findViewById(R.id.edtMdn);
        usernameEdit = (AutoCompleteTextView) view.findViewById(R.id.edtUsername);
        membersList = (ListView) view.findViewById(R.id.listEditMembers);
        addButton = (Button) view.findViewById(R.id.btnAdd);
        errorLayout = (RelativeLayout) view.findViewById(R.id.errorLayout);
        errorText = (CustomTextView) view.findViewById(R.id.txtError);
        reloadImage = (ImageView) view.findViewById(R.id.imgReload);
        pickContactButton = (Button) view.findViewById(R.id.btnPicContact);
    }

    /**
     * Sets the list's height to the total of every row's measured height plus one divider between
     * each pair of rows, so every row is laid out without the list scrolling. For example, 3 rows
     * of 100 px with 2 px dividers give 300 + 2 × 2 = 304.
     */
    public static void setListViewHeight(ListView listView, MemberListAdapter adapter) {
        if (adapter == null) {
            return;
        }
        // The spec uses UNSPECIFIED mode, so rows are measured without a width limit.
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
        View view = null;
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            // The previously returned row is passed back in as the convertView for the next
            // position.
            view = adapter.getView(i, view, listView);
            if (i == 0)
                view.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
            view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += view.getMeasuredHeight();

        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // getCount() - 1 dividers, because dividers sit only between rows.
        params.height = totalHeight + (listView.getDividerHeight() * (adapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

    /**
     * isremove true inflates the rename/remove layout, and false inflates the OTP layout. Both
     * share removeButton, whose listener is set after the branch. Every call builds a new dialog
     * and stores it in `dialog`, and mdn is captured by all of its button listeners.
     */
    private void showOtpDialog(final String mdn, Boolean isremove) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();

        if (isremove) {
            View view = inflater.inflate(R.layout.alert_dialog_remove_member_otp, null);
            builder.setView(view);
            removeButton = (Button) view.findViewById(R.id.btnRemove);
            cancelButton = (Button) view.findViewById(R.id.btnCancel);
            updateButton = (Button) view.findViewById(R.id.btnUpdate);
            aliasEdit = (EditText) view.findViewById(R.id.edtAliase);
            // Reset here so that a valid alias from an earlier dialog cannot let Update send with
            // this dialog's field untouched.
            aliasValid = false; // each dialog checks its own alias
            aliasEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    // Same rule as the profile name: at least 4 trimmed characters.
                    if (s.toString().trim().length() < 4) {
                        setErrorBackground(aliasEdit);
                        aliasValid = false;
                    }
                    else {
                        setValidBackground(aliasEdit);
                        aliasValid = true;
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }
            });

            updateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (aliasValid) {
                        // Sends AppGlobals.mdn as the parent number, together with the member's
                        // number and the trimmed new name.
                        updateAlias(AppGlobals.mdn, mdn, aliasEdit.getText().toString().trim());
                    }
                    else {
                        setErrorBackground(aliasEdit);
                        aliasEdit.setError("Profile name should be minimum 4 & maximum 15 characters");
                    }
                }
            });

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Cancel in the rename dialog only closes it and does not request the list
                    // again.
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            });
        }
        else {

            View view = inflater.inflate(R.layout.alert_dialog_add_member_otp, null);
            builder.setView(view);
            otpEdit = (EditText) view.findViewById(R.id.edtOtp);
            verifyButton = (Button) view.findViewById(R.id.btnVerify);
            resendOtpButton = (Button) view.findViewById(R.id.btnResendOtp);
            removeButton = (Button) view.findViewById(R.id.btnRemove);
            cancelButton = (Button) view.findViewById(R.id.btnCancel);

            verifyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // More than two trimmed characters are required, so "12" is rejected and "123"
                    // is sent.
                    if (otpEdit.getText().toString().trim().length() > 2) {
                        verifyOtp(AppGlobals.items.get(0).getUserMdn(), mdn, otpEdit.getText().toString().trim());
                    }
                    else {
                        Toast.makeText(activity, "Please enter OTP", Toast.LENGTH_SHORT).show();
                        otpEdit.setError("Please enter OTP");
                    }

                }
            });

            resendOtpButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Resending leaves the dialog open, and the reply is shown only as a toast.
                    resendOtp(AppGlobals.items.get(0).getUserMdn(), mdn);
                }
            });

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (dialog != null) {
                        dialog.dismiss();
                        // Cancel in the OTP dialog also requests the list again, so a member who
                        // is registered but not yet verified appears in the list.
                        fetchChildList(AppGlobals.mdn);
                    }
                }
            });
        }

        // removeButton is found in both layouts, so this one listener covers both dialogs.
        removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeChild(AppGlobals.items.get(0).getUserMdn(), mdn);
            }
        });

        dialog = builder.create();
        // A cancelable dialog can be closed with Back, which skips the list refresh done by the
        // Cancel button.
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * Like the other request helpers, it encrypts each field, then the whole JSON string. On
     * JSONException it only logs and sends nothing, so onResult is not called for that action.
     */
    private void resendOtp(String mobileNumber, String childMdn) {

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("mdn", CryptoUtil.encrypt(mobileNumber));
            jsonObject.put("child_mdn", CryptoUtil.encrypt(childMdn));

            String data = CryptoUtil.encrypt(jsonObject.toString());

            apiTask = new PostRequestTask(this, activity, "OTP_RESEND_API", data, "http://api.example/svc2/service/svc/childotpregeneration/android/", true);
            apiTask.execute();

        }
        catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Sends the primary number, the member number, the profile name and a fixed "Android" os
     * value.
     */
    private void registerChild(String mobileNumber, String childMdn, String profileName) {

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("mdn", CryptoUtil.encrypt(mobileNumber));
            jsonObject.put("child_mdn", CryptoUtil.encrypt(childMdn));
            jsonObject.put("child_profile_name", CryptoUtil.encrypt(profileName));
            jsonObject.put("os", CryptoUtil.encrypt("Android"));

            String data = CryptoUtil.encrypt(jsonObject.toString());

            apiTask = new PostRequestTask(this, activity, "REGISTRATION_API", data, "http://api.example/svc2/service/svc/childuserregister/android/", true);
            apiTask.execute();

        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Paired with setValidBackground. onResult later replaces both drawables with plain white on
     * the two main fields.
     */
    private void setErrorBackground(View view) {
        view.setBackgroundResource(R.drawable.error_edtbox);
    }

    /**
     * The reply, tagged child_list, replaces the whole member list in onResult.
     */
    private void fetchChildList(String mobileNumber) {

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("mdn", CryptoUtil.encrypt(mobileNumber));

            String data = CryptoUtil.encrypt(jsonObject.toString());

            apiTask = new PostRequestTask(this, activity, "child_list", data, "http://api.example/svc2/service/svc/childmdnlist/android/", false);
            apiTask.execute();

        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * On status 00 the reply closes the dialog and refreshes the list; on any other status it only
     * shows a toast.
     */
    private void removeChild(String mobileNumber, String childMdn) {

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("mdn", CryptoUtil.encrypt(mobileNumber));
            jsonObject.put("child_mdn", CryptoUtil.encrypt(childMdn));

            String data = CryptoUtil.encrypt(jsonObject.toString());

            apiTask = new PostRequestTask(this, activity, "REMOVE", data, "http://api.example/svc2/service/svc/deletechildmdn/android/", false);
            apiTask.execute();

        }
        catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * On status 00 the reply closes the dialog and requests the list again.
     */
    private void verifyOtp(String mobileNumber, String childMdn, String otp) {

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("mdn", CryptoUtil.encrypt(mobileNumber));
            jsonObject.put("child_mdn", CryptoUtil.encrypt(childMdn));
            jsonObject.put("otp", CryptoUtil.encrypt(otp));

            String data = CryptoUtil.encrypt(jsonObject.toString());

            apiTask = new PostRequestTask(this, activity, "OTP_VERIFY_API", data, "http://api.example/svc2/service/svc/childOtpVerification/android/", false);
            apiTask.execute();

        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setValidBackground(View view) {
        view.setBackgroundResource(R.drawable.green_edtbox);
    }

    /**
     * On status 00 the reply closes the dialog and refreshes the list.
     */
    private void updateAlias(String mobileNumber, String childMdn, String aliase) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("mdn", CryptoUtil.encrypt(mobileNumber));
            jsonObject.put("child_mdn", CryptoUtil.encrypt(childMdn));
            jsonObject.put("aliase", CryptoUtil.encrypt(aliase));

            String data = CryptoUtil.encrypt(jsonObject.toString());

            apiTask = new PostRequestTask(this, activity, "METHOD_UPDATE_CHILD_ALIASE", data, "http://api.example/svc2/service/loginprocess/updatechildprofilename/android/", false);
            apiTask.execute();

        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void initData() {
        // Set first, because loadContacts, the dialogs and every request helper use activity.
        activity = getActivity();
        // Created before the first fetch so that onResult can clear it.
        members = new ArrayList<>();
        loadContacts();
        // The request is asynchronous, so the list stays empty until onResult handles the reply.
        fetchChildList(AppGlobals.items.get(0).getUserMdn());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order matters: views are bound, then listeners attached, then data requested.
        View view = inflater.inflate(R.layout.fragment_add_members, container, false);
        bindViews(view);
        bindListeners();
        initData();
        return view;
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);

        switch (reqCode) {
            case 134:
                if (resultCode == Activity.RESULT_OK) {
                    // The picked contact's URI is queried for its _ID, HAS_PHONE_NUMBER and
                    // DISPLAY_NAME columns.
                    Uri contactData = data.getData();
                    Cursor c = activity.getContentResolver().query(contactData, null, null, null, null);
                    if (c.moveToFirst()) {
                        String id = c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
                        String hasPhone = c.getString(c.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                        // HAS_PHONE_NUMBER is read as a string and compared with "1".
                        if (hasPhone.equalsIgnoreCase("1")) {
                            // Selects the phone rows of that contact id. Only the first row's
                            // number is used.
                            Cursor phones = activity.getContentResolver().query(
                                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                                    new String[]{id}, null);
                            phones.moveToFirst();
                            // "data1" is the column name behind ContactsContract's Phone.NUMBER.
                            String cNumber = phones.getString(phones.getColumnIndex("data1"));
                            String name = c.getString(c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

                            // Filling both fields fires their TextWatchers, so validity is checked
                            // just as for typed input.
                            usernameEdit.setText(name.toString());
                            mobileEdit.setText(EmailValidator.formatNumber(cNumber));
                            phones.close();
                        }
                        else {
                            Toast.makeText(activity, "Phone Number Not Available", Toast.LENGTH_LONG).show();
                        }
                    }
                    c.close();

                }
                else {
                    // Any result other than RESULT_OK, including leaving the picker without
                    // choosing, shows this toast.
                    Toast.makeText(activity, "Result Not Available", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    /**
     * A null result is treated as a failed connection and shows the error layout. Otherwise
     * status_code and response are decrypted and handled by the branch for apiId. A JSONException
     * skips the rest of the handling. The white-background reset at the end runs in every case.
     */
    @Override
    public void onResult(int type, String apiId, String result) {

        String responseMessage, reponseStatus;
        if (result != null) {
            try {
                JSONObject object = new JSONObject(result);
                reponseStatus = CryptoUtil.decrypt(object.getString("status_code"));
                responseMessage = CryptoUtil.decrypt(object.getString("response"));
                switch (apiId) {
                    case "OTP_RESEND_API":
                        if (reponseStatus.equalsIgnoreCase("00")) {
                            Toast.makeText(activity, responseMessage, Toast.LENGTH_LONG).show();
                        }
                        else {
                            Toast.makeText(activity, responseMessage, Toast.LENGTH_LONG).show();
                        }
                        break;
                    case "REGISTRATION_API":
                        if (reponseStatus.equalsIgnoreCase("00")) {
                            // The OTP dialog reads the trimmed number before the fields are
                            // cleared. Clearing first would open the dialog with an empty number.
                            showOtpDialog(mobileEdit.getText().toString().trim(), false);
                            mobileEdit.setText("");
                            usernameEdit.setText("");
                            setValidBackground(mobileEdit);
                            setValidBackground(usernameEdit);
                        }
                        else if (reponseStatus.equalsIgnoreCase("03")) {
                            Toast.makeText(activity, responseMessage, Toast.LENGTH_LONG).show();
                            showOtpDialog(mobileEdit.getText().toString().trim(), false);
                        }
                        else {
                            Toast.makeText(activity, responseMessage, Toast.LENGTH_LONG).show();
                        }
                        break;
                    case "OTP_VERIFY_API":
                        // Verification success closes the dialog and requests the list again, so
                        // the member's verified state comes from the server.
                        if (reponseStatus.equalsIgnoreCase("00")) {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            fetchChildList(AppGlobals.items.get(0).getUserMdn());
                            Toast.makeText(activity, responseMessage, Toast.LENGTH_LONG).show();
                        }
                        else {
                            Toast.makeText(activity, responseMessage, Toast.LENGTH_LONG).show();
                        }
                        break;
                    case "child_list":
                        if (reponseStatus.equalsIgnoreCase("00")) {
                            errorLayout.setVisibility(View.GONE);
                            membersList.setVisibility(View.VISIBLE);
                            // Clearing first makes the reply replace the list rather than add to
                            // it. The same response field is decrypted again, this time as a JSON
                            // array.
                            members.clear();
                            JSONArray jsonArray = new JSONArray(CryptoUtil.decrypt(object.getString("response")));
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                User u = new User();
                                u.setName(jsonObject.getString("profile_name"));
                                u.setUserMdn(jsonObject.getString("child_mdn"));
                                // An otp_status of "0" marks the member verified, so a click opens
                                // the rename/remove dialog. Any other value leads to the OTP
                                // dialog.
                                if (jsonObject.getString("otp_status").equalsIgnoreCase("0"))
                                    u.setVerify(true);
                                else
                                    u.setVerify(false);
                                members.add(u);
                            }
                            // A new adapter is built for each reply, and the height is measured
                            // after setAdapter so that the new rows are the ones counted.
                            memberAdapter = new MemberListAdapter(activity, R.layout.edit_member_list_item, members);
                            membersList.setAdapter(memberAdapter);
                            setListViewHeight(membersList, memberAdapter);

                            // Every successful refresh also closes any open dialog, including
                            // dialogs left open by flows that did not dismiss them themselves.
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }
                        else if (reponseStatus.equalsIgnoreCase("38")) {
                            members.clear();
                            memberAdapter = new MemberListAdapter(activity, R.layout.edit_member_list_item, members);
                            membersList.setAdapter(memberAdapter);
                        }
                        else {
                            members.clear();
                            memberAdapter = new MemberListAdapter(activity, R.layout.edit_member_list_item, members);
                            membersList.setAdapter(memberAdapter);
                            setListViewHeight(membersList, memberAdapter);
                            membersList.setVisibility(View.GONE);
                            errorLayout.setVisibility(View.VISIBLE);
                            errorText.setText(responseMessage);
                        }
                        break;
                    case "REMOVE":
                        if (reponseStatus.equalsIgnoreCase("00")) {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            // A successful removal closes the dialog and requests the list again.
                            fetchChildList(AppGlobals.items.get(0).getUserMdn());
                        }
                        else
                            Toast.makeText(activity, responseMessage, Toast.LENGTH_LONG).show();
                        break;
                    case "METHOD_UPDATE_CHILD_ALIASE":
                        if (reponseStatus.equalsIgnoreCase("00")) {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            fetchChildList(AppGlobals.items.get(0).getUserMdn());
                        }
                        else
                            Toast.makeText(activity, responseMessage, Toast.LENGTH_LONG).show();
                        break;
                }
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else {
            // Hides the list and shows the error layout with a fixed message. The reload image
            // there can retry the request.
            membersList.setVisibility(View.GONE);
            errorLayout.setVisibility(View.VISIBLE);
            errorText.setText("Error connecting. Please try after sometime.");
        }

        // Runs after every reply and replaces the green or red field drawables with plain white.
        mobileEdit.setBackgroundColor(Color.WHITE);
        usernameEdit.setBackgroundColor(Color.WHITE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        if (requestCode == permissionRequestCode) {
            // grantResults[0] matches the single permission requested in loadContacts.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // The second call finds the permission granted and sets up the adapter.
                loadContacts();
            }
            else {
                Toast.makeText(getActivity(), "Until you grant the permission, we canot display the names", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
