/*
 * Loads, shows and edits the profile of the account held in AppGlobals. onCreateView binds the
 * views, starts the encrypted profile request and registers text watchers that change each
 * editable field's background and keep the mobileValid, aliasValid and emailValid flags current.
 * onResult fills the form and a UserDetail snapshot from the "METHOD_GET_PROFILE" reply. The
 * submit button compares the fields with that snapshot and sends an alias update, a details
 * update, or both. Each successful update shows the server message in a dialog and reloads the
 * profile, while failures replace the form with the error layout.
 */
package com.solsadex.ic.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solsadex.ic.util.CryptoUtil;
import com.solsadex.ic.util.CustomTextView;
import com.solsadex.ic.util.AppGlobals;
import com.solsadex.ic.util.EmailValidator;
import com.solsadex.ic.util.PostRequestTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.solsadex.ic.ym.R;

public class ProfileFragment extends Fragment implements PostRequestTask.ResultCallback {

    private EditText aliasEdit, mobileEdit, stdCodeEdit, phoneEdit, emailEdit;
    private TextView regNameText, addressText, dobText;
    private Button submitButton;
    CustomTextView errorText, customerCategoryText;
    RelativeLayout errorLayout;
    ScrollView scrollView;
    ImageView reloadImage;
    PostRequestTask task;
    private Activity activity;
    /**
     * Holds the values from the last profile load; submit compares the trimmed fields against it
     * to decide which updates to send, so a load must have succeeded before submit is used.
     */
    UserDetail userDetail;
    /**
     * Opened in onCreateView; onResult saves the loaded date of birth here under "bday".
     */
    SharedPreferences prefs;
    /**
     * These flags start false and change only in the text watchers; setText on the watched fields
     * also fires them, so values filled in by onResult set the flags just as typing does.
     */
    private boolean mobileValid = false;
    private boolean aliasValid = false;
    private boolean emailValid = false;

    String emailPattern = "[a-zA-Z0-9._-]+@[a-z]+\\.+[a-z]+";


    private void setupListeners() {


        reloadImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reloads with AppGlobals.mdn, while the update paths use the first item's
                // getUserMdn().
                fetchProfile(AppGlobals.mdn);
            }
        });
        mobileEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty mobile field counts as valid, 1 to 9 characters as invalid, and 10 or
                // more as valid; for example "98765" (5 characters) gets the error background and
                // blocks the details update.
                if (s.length() > 0) {
                    if (s.length() < 10) {
                        setErrorBackground(mobileEdit);
                        mobileValid = false;
                    } else {
                        setValidBackground(mobileEdit);
                        mobileValid = true;
                    }
                } else {
                    setValidBackground(mobileEdit);
                    mobileValid = true;
                }
            }
        });

        aliasEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Length is measured after trimming, so "  ab " (2 characters) is invalid while
                // "abc" passes; unlike the mobile field, an empty alias is invalid.
                if (s.toString().trim().length() < 3) {
                    setErrorBackground(aliasEdit);
                    aliasValid = false;

                } else {
                    setValidBackground(aliasEdit);
                    aliasValid = true;
                }
            }


        });


        emailEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text is rejected as well as anything EmailValidator refuses, so the email
                // must be filled in before a details update can be sent.
                if (!EmailValidator.isValidEmail(s.toString().trim()) || s.length() <= 0) {
                    setErrorBackground(emailEdit); //Setting error background
                    emailValid = false;

                } else {
                    setValidBackground(emailEdit);
                    emailValid = true;
                }
            }
        });


        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The alias check and the details check run independently, so one click can start
                // two requests, each with its own receiver name.
                if (!aliasEdit.getText().toString().trim().equals(userDetail.getAlias())) {
                    if (aliasValid) {
                        updateAlias(AppGlobals.items.get(0).getUserMdn(), aliasEdit.getText().toString().trim());
                    }

                }
                // Mobile, phone and STD code are compared ignoring case and email exactly; the
                // update is sent only when at least one of them differs and both mobile and email
                // are valid. Phone and STD code have no validity check, alias validity plays no
                // part here, and dob is taken from the snapshot.
                if (!(mobileEdit.getText().toString().trim().equalsIgnoreCase(userDetail.getAlternateNumber()) && phoneEdit.getText().toString().trim().equalsIgnoreCase(userDetail.getPhoneNumber()) && stdCodeEdit.getText().toString().trim().equalsIgnoreCase(userDetail.getStd()) && emailEdit.getText().toString().trim().equals(userDetail.getEmail()))) {
                    if (mobileValid && emailValid)
                        updateProfileDetails(AppGlobals.items.get(0).getUserMdn(),emailEdit.getText().toString().trim(),stdCodeEdit.getText().toString().trim(),phoneEdit.getText().toString().trim(),mobileEdit.getText().toString().trim(),userDetail.getDob());

                }
            }
        });
    }

    private void updateAlias(String mdn, String alias) {
        // Each value is encrypted separately under "mdn" and "aliase", then the JSON text is
        // encrypted again as the body; the reply reaches onResult as "METHOD_ALIAS".
        try {
            JSONObject obj = new JSONObject();
            obj.put("mdn", CryptoUtil.encrypt(mdn));
            obj.put("aliase", CryptoUtil.encrypt(alias));
            String profileString = CryptoUtil.encrypt(obj.toString());
            task = new PostRequestTask(this, activity, "METHOD_ALIAS", profileString, "http://api.example/portal2/service/portal/updateprofilename/android/", false);
            task.execute();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateProfileDetails(String mdn,String email,String stdCode, String phoneNumber,String alternateNumber,String dob) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("mdn", CryptoUtil.encrypt(mdn));
            // The server gets one comma-joined string in the fixed order alternate number, STD
            // code, phone, email, dob, so inputs a, b, c, d, e are sent as "a,b,c,d,e".
            String input = alternateNumber+","+stdCode+","+phoneNumber+","+email+","+dob;
            obj.put("userdetails", CryptoUtil.encrypt(input));
            String profileString = CryptoUtil.encrypt(obj.toString());
            task = new PostRequestTask(this, activity, "METHOD_PROFILE_DETAILS", profileString, "http://api.example/portal2/service/portal/profileupdatedetails/android/", false);
            task.execute();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    private void bindViews(View v) {

        scrollView = (ScrollView) v.findViewById(R.id.scrProfile);
        aliasEdit = (EditText) v.findViewById(R.id.edtAliasName);
        mobileEdit = (EditText) v.findViewById(R.id.edtMobileNumber);
        stdCodeEdit = (EditText) v.findViewById(R.id.edtStdCode);
        phoneEdit = (EditText) v.findViewById(R.id.edtPhoneNumber);
        emailEdit = (EditText) v.findViewById(R.id.edtEmail);
        regNameText = (CustomTextView) v.findViewById(R.id.txtRegName);
        customerCategoryText = (CustomTextView) v.findViewById(R.id.txtCustCat);
        addressText = (CustomTextView) v.findViewById(R.id.txtAddress);
        dobText = (CustomTextView) v.findViewById(R.id.txtdob);
        submitButton = (Button) v.findViewById(R.id.btnSubmit);
        errorLayout = (RelativeLayout) v.findViewById(R.id.errorLayout);
        errorText = (CustomTextView) v.findViewById(R.id.txtError);
        reloadImage = (ImageView) v.findViewById(R.id.imgReload);

    }

    /**
     * Marks a field invalid; setValidBackground restores the plain white background.
     */
    private void setErrorBackground(View v) {
        v.setBackgroundResource(R.drawable.error_edtbox);
    }

    private void fetchProfile(String mdn) {

        try {
            // Sends the account number and the fixed OS name, each encrypted, inside an encrypted
            // JSON body; the reply reaches onResult as "METHOD_GET_PROFILE".
            JSONObject obj = new JSONObject();
            obj.put("mdn", CryptoUtil.encrypt(mdn));
            obj.put("os", CryptoUtil.encrypt("Android"));
            String profileString = CryptoUtil.encrypt(obj.toString());
            task = new PostRequestTask(this, activity, "METHOD_GET_PROFILE", profileString, "http://api.example/portal2/service/portal/profile/android/", false);
            task.execute();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void setValidBackground(View v) {
        v.setBackgroundResource(android.R.color.white);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_my_profile, container, false);
        bindViews(v);
        activity = getActivity();      //Get activity
        // Must be set before onResult handles a profile load, since that path writes the birthday
        // into these preferences.
        prefs = activity.getSharedPreferences("InstaPrefs", Context.MODE_PRIVATE);
        fetchProfile(AppGlobals.mdn);
        setupListeners();

        return v;
    }


    private void showError(String message) {
        // Hides the whole form and the submit button, so no update can be sent until a later
        // successful result shows them again.
        scrollView.setVisibility(View.GONE);
        submitButton.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
        errorText.setText(message);
    }


    @Override
    public void onResult(int statusCode, String receiverName, String result) {
        if (result != null) {
            try {
                JSONObject obj = new JSONObject(result);
                // status_code and response are decrypted before use; a missing key or a reply that
                // is not valid JSON leads to the generic error.
                String statusCode1 = (CryptoUtil.decrypt(obj.getString("status_code")));
                String response = (CryptoUtil.decrypt(obj.getString("response")));
                // Any status other than "00" shows the decrypted response as the error and hides
                // the form.
                if (statusCode1.equalsIgnoreCase("00")) {
                    scrollView.setVisibility(View.VISIBLE);
                    submitButton.setVisibility(View.VISIBLE);
                    errorLayout.setVisibility(View.GONE);
                    switch (receiverName) {

                        case "METHOD_GET_PROFILE":

                            // A new snapshot replaces the previous one on every load, including
                            // the reloads that follow updates.
                            userDetail = new UserDetail();
                            JSONArray array = new JSONArray(response);
                            // Only the first element of the returned array is used; an empty array
                            // throws JSONException and shows the generic error.
                            JSONObject jsonObject = array.getJSONObject(0);
                            // optString yields an empty string for a missing top-level key, so an
                            // absent name, address, dob or email shows as blank instead of
                            // failing.
                            regNameText.setText(jsonObject.optString("regName"));
                            userDetail.setRegName(jsonObject.optString("regName"));
                            customerCategoryText.setText(AppGlobals.items.get(0).getSegName());
                            addressText.setText(jsonObject.optString("address"));
                            userDetail.setAddress(jsonObject.optString("address"));
                            prefs.edit().putString("bday",jsonObject.optString("dob")).apply();
                            dobText.setText(jsonObject.optString("dob"));
                            userDetail.setDob(jsonObject.optString("dob"));
                            // Email is lower-cased in both the field and the snapshot, so an
                            // unedited field compares equal on submit.
                            emailEdit.setText(jsonObject.optString("email").toLowerCase());
                            userDetail.setEmail(jsonObject.optString("email").toLowerCase());
                            // Unlike the fields above, the alternate-number block and its three
                            // keys are required; if any of them is missing the load stops with the
                            // generic error.
                            JSONObject jsonObject1 = jsonObject.getJSONObject("alterNateNumbers");
                            mobileEdit.setText(jsonObject1.getString("alternate_number"));
                            userDetail.setAlternateNumber(jsonObject1.getString("alternate_number"));
                            stdCodeEdit.setText(jsonObject1.getString("std_code"));
                            userDetail.setStd(jsonObject1.getString("std_code"));
                            userDetail.setPhoneNumber(jsonObject1.getString("std_number"));
                            phoneEdit.setText(jsonObject1.getString("std_number"));
                            // The alias comes from AppGlobals.profileName, not from the reply.
                            aliasEdit.setText(AppGlobals.profileName);
                            userDetail.setAlias(AppGlobals.profileName);

                            break;
                        case "METHOD_ALIAS":
                            // Copies the alias from the field into AppGlobals before reloading, so
                            // the snapshot built by the reload holds the new alias.
                            AppGlobals.profileName = aliasEdit.getText().toString().trim();
                            fetchProfile(AppGlobals.items.get(0).getUserMdn());
                            new AlertDialog.Builder(activity).setMessage(response).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            }).show();
                            break;
                        case "METHOD_PROFILE_DETAILS":
                            // Shows the server message, then reloads so that the fields and the
                            // snapshot are refreshed from the server.
                            new AlertDialog.Builder(activity).setMessage(response).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            }).show();
                            fetchProfile(AppGlobals.items.get(0).getUserMdn());
                            break;

                    }
                } else
                    showError(response);
            } catch (JSONException e) {
                e.printStackTrace();
                showError("Unable to process your request. Please try after sometime.");
            }

        } else {
            showError("Error connecting. Please try after sometime.");
        }


    }

    /**
     * Snapshot of one profile load; only alias, dob, email, std, phoneNumber and alternateNumber
     * are read back, while regName and address appear only in toString.
     */
    class UserDetail {   //Inner class UserDetail


        String alias;
        String regName;
        String address;
        String dob;

        public String getStd() {
            return std;
        }

        public void setStd(String std) {
            this.std = std;
        }

        public String getAlias() {
            return alias;
        }

        public void setAlias(String alias) {
            this.alias = alias;
        }

        public String getDob() {
            return dob;
        }

        public void setRegName(String regName) {
            this.regName = regName;
        }

        String email;
        String std;

        public String getEmail() {
            return email;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        String phoneNumber;

        public String getPhoneNumber() {
            return phoneNumber;
        }

        public void setDob(String dob) {
            this.dob = dob;
        }

        public String getAlternateNumber() {
            return alternateNumber;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public void setPhoneNumber(String phoneNumber) {
            this.phoneNumber = phoneNumber;
        }

        public void setAlternateNumber(String alternateNumber) {
            this.alternateNumber = alternateNumber;
        }

        String alternateNumber;

        @Override
        public String toString() {
            return "UserDetail{" +
                    "alias='" + alias + '\'' +
                    ", regname='" + regName + '\'' +
                    ", address='" + address + '\'' +
                    ", dob='" + dob + '\'' +
                    ", email='" + email + '\'' +
                    ", std='" + std + '\'' +
                    ", phonenumber='" + phoneNumber + '\'' +
                    ", alternatenumber='" + alternateNumber + '\'' +
                    '}';
        }


    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

}
