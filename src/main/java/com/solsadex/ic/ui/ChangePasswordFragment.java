/*
 * Changes the signed-in user's password: three fields are checked locally, then the number and the
 * old and new passwords go out as one request, and the answer's message is shown in a dialog. The
 * new password is held in requestedPassword between sending and onResult, because the answer does
 * not carry it. On success it replaces USER_PWD in InstaPrefs and the fields are cleared. A
 * connection failure or an unreadable answer still shows a dialog, with a fixed message.
 */
package com.solsadex.ic.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.solsadex.ic.util.AppGlobals;
import com.solsadex.ic.util.CryptoUtil;
import com.solsadex.ic.util.PostRequestTask;
import com.solsadex.ic.ym.R;

import org.json.JSONException;
import org.json.JSONObject;

/** Current, new and confirmed password, sent to the back end; its answer is shown. */
public class ChangePasswordFragment extends Fragment implements PostRequestTask.ResultCallback {

    Activity activity;
    EditText currentPasswordField, newPasswordField, confirmPasswordField;
    Button submitButton;
    String requestedPassword;

    private void bindViews(View rootView) {
        currentPasswordField = (EditText) rootView.findViewById(R.id.edtCurrentPassword);
        newPasswordField = (EditText) rootView.findViewById(R.id.edtNewPassword);
        confirmPasswordField = (EditText) rootView.findViewById(R.id.edtConfirmNewPassword);
        submitButton = (Button) rootView.findViewById(R.id.btnSubmit);
    }

    /**
     * Measures the trimmed text, so surrounding spaces don't count: "  abc  " is 3 long and fails,
     * lengths 4 to 15 pass, and 16 fails.
     */
    private boolean checkLength(EditText field) {
        int length = field.getText().toString().trim().length();
        if (length < 4 || length > 15) {
            field.setError("Password should be minimum 4 & maximum 15 characters");
            return false;
        }
        return true;
    }

    private void setupListeners() {
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each check runs before the && so that every invalid field gets its error mark in
                // one tap, not just the first.
                boolean valid = checkLength(currentPasswordField);
                valid = checkLength(newPasswordField) && valid;
                valid = checkLength(confirmPasswordField) && valid;
                if (!valid) {
                    return;
                }
                String newPassword = newPasswordField.getText().toString().trim();
                // Runs only once all three lengths pass. The trimmed texts are compared, so a
                // trailing space in one field is not a mismatch.
                if (!newPassword.equals(confirmPasswordField.getText().toString().trim())) {
                    confirmPasswordField.setError("Passwords don't match.");
                    return;
                }
                changePassword(AppGlobals.mdn, currentPasswordField.getText().toString().trim(), newPassword);
            }
        });
    }

    /**
     * The number and each password go through CryptoUtil.encrypt, and the whole JSON text goes
     * through it again as the body. If put throws, nothing is sent and no dialog appears.
     */
    private void changePassword(String mdn, String oldPassword, String newPassword) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("mdn", CryptoUtil.encrypt(mdn));
            jsonObject.put("oldPassword", CryptoUtil.encrypt(oldPassword));
            jsonObject.put("newPassword", CryptoUtil.encrypt(newPassword));
            String request = CryptoUtil.encrypt(jsonObject.toString());
            // Set only after the body is built, so a failed build leaves the value from an earlier
            // request.
            requestedPassword = newPassword;
            new PostRequestTask(this, activity, "CHANGE_PASSWORD", request,
                    "http://selfcare.example/instacare2/service/instacare/changePassword/ANDROID/", false).execute();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_change_password, container, false);
        activity = getActivity();
        bindViews(rootView);
        setupListeners();
        return rootView;
    }

    @Override
    public void onResult(int state, String action, String response) {
        // Kept when the response is null or unparseable. Because the message is read before the
        // status, a missing status_code still shows the decrypted message.
        String message = "Error connecting. Please try after sometime.";
        if (response != null) {
            try {
                JSONObject responseObject = new JSONObject(response);
                message = CryptoUtil.decrypt(responseObject.getString("response"));
                // Only on status "00" (ignoring case) is the stored password replaced and the
                // fields cleared. Otherwise the typed values stay for a retry.
                if (CryptoUtil.decrypt(responseObject.getString("status_code")).equalsIgnoreCase("00")) {
                    // the stored sign-in follows the new password
                    activity.getSharedPreferences("InstaPrefs", Context.MODE_PRIVATE).edit()
                            .putString("USER_PWD", CryptoUtil.encrypt(requestedPassword)).apply();
                    currentPasswordField.setText("");
                    newPasswordField.setText("");
                    confirmPasswordField.setText("");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Shown in every case, with whichever message was chosen above.
        new AlertDialog.Builder(activity).setMessage(message).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        }).show();
    }
}
