/*
 * Runs the sign-up screen. It collects a name, an email entered twice and a zip code. It checks
 * the fields, pads the zip code to five digits and posts the user through ApiClient while a
 * progress dialog shows. On success the callback stores the returned user through Shared, opens
 * MainActivity and closes this screen. Layout listeners also hide the register button while the
 * soft keyboard is up, and hide the keyboard when the scroll area is tapped.
 */
package com.garlanor.mystorm.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garlanor.mystorm.R;
import com.garlanor.mystorm.Shared;
import com.garlanor.mystorm.api.ApiClient;
import com.garlanor.mystorm.api.model.User;
import com.garlanor.mystorm.utils.LogUtil;
import com.garlanor.mystorm.utils.InternetConnection;
import com.garlanor.mystorm.utils.NetworkUtil;
import com.google.gson.Gson;
import com.koushikdutta.async.future.FutureCallback;

public class RegisterActivity extends AppCompatActivity {

    private RelativeLayout _mainLayout, _scrollLayout;
    private EditText _nameEdit, _emailEdit, _zipCodeEdit, _emailVerifyEdit;
    private String name, email, emailConfirm, zipcode;
    private ProgressDialog _dialog;
    private TextView _registerText;
    private boolean _isfinished;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        getWindow().setBackgroundDrawableResource(R.drawable.splash);
        initViews();
        // Hide the register button while the soft keyboard takes up a large part of the screen
        _mainLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Worked example: root height 2000, visible frame bottom 1200 gives keypad height
                // 800, above the 300 threshold, so the button is hidden.
                Rect r = new Rect();
                _mainLayout.getWindowVisibleDisplayFrame(r);
                int screenHeight = _mainLayout.getRootView().getHeight();
                int keypadHeight = screenHeight - r.bottom;
                if (keypadHeight > screenHeight * 0.15) {
                    _registerText.setVisibility(View.GONE);
                } else {
                    _registerText.setVisibility(View.VISIBLE);
                }
            }
        });

        _scrollLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    InputMethodManager inputManager = (InputMethodManager)
                            getSystemService(Context.INPUT_METHOD_SERVICE);
                    // When no view has focus, getCurrentFocus returns null; the exception that
                    // follows is caught and logged, so the tap does nothing.
                    inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                } catch (Exception e) {
                    LogUtil.e("Error in hiding keyboard", e);
                }
            }
        });
    }


    private void initViews() {
        _mainLayout = (RelativeLayout) findViewById(R.id.layout_main);
        _nameEdit = (EditText) findViewById(R.id.edit_name);
        _emailEdit = (EditText) findViewById(R.id.edit_email);
        _emailVerifyEdit = (EditText) findViewById(R.id.edit_confirm_email);
        _zipCodeEdit = (EditText) findViewById(R.id.edit_zipcode);
        _registerText = (TextView) findViewById(R.id.text_register);
        // The listener field is set when the object is built, before onCreate runs, so it is not
        // null here.
        _registerText.setOnClickListener(onClickListener);
        _scrollLayout = (RelativeLayout) findViewById(R.id.layout_scroll);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            name = _nameEdit.getText().toString();
            email = _emailEdit.getText().toString();
            emailConfirm = _emailVerifyEdit.getText().toString();
            zipcode = _zipCodeEdit.getText().toString();
            // TextUtils.isEmpty only checks for null or zero length, so a field holding only
            // spaces passes this check.
            if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(email)
                    && !TextUtils.isEmpty(emailConfirm) && !TextUtils.isEmpty(zipcode)) {
                // The comparison is exact, so emails that differ only in letter case are rejected
                // as not matching.
                if (email.equals(emailConfirm)) {
                    int length = zipcode.length();
                    // Short codes get leading zeros, e.g. "123" has length 3, the loop runs twice
                    // and gives "00123". Longer codes are left alone: for "123456" the bound 5 - 6
                    // is negative, so the loop never runs.
                    if (length != 5) {
                        for (int x = 0; x < 5 - length; x++) {
                            zipcode = "0" + zipcode;
                        }
                    }
                    if (NetworkUtil.isValidEmail(email)) {
                        // The dialog is kept in a field so the callback can dismiss it when the
                        // request ends.
                        _dialog = ProgressDialog.show(RegisterActivity.this,
                                "Signing up", "This may take a while...");
                        // The outcome arrives later in futureCallback, not as a return value here.
                        ApiClient.postUser(RegisterActivity.this, name, email, zipcode, futureCallback);
                    } else {
                        NetworkUtil.showAlert(RegisterActivity.this, "", "Email address not valids");
                    }
                } else {
                    NetworkUtil.showAlert(RegisterActivity.this, "", "Email address does not match");
                }
            } else {
                NetworkUtil.showAlert(RegisterActivity.this, "", "Please fill all the fields");
            }
        }
    };

    private FutureCallback<User> futureCallback = new FutureCallback<User>() {
        @Override
        public void onCompleted(Exception e, User result) {
            // An error while the device reports no connection gets its own message; this branch
            // also checks the dialog for null before dismissing it.
            if (e != null && !InternetConnection.checkConnection(RegisterActivity.this)) {
                if (_dialog != null) {
                    _dialog.dismiss();
                }
                Toast.makeText(RegisterActivity.this, "No internet connection", Toast.LENGTH_SHORT)
                        .show();
            } else if (e == null && result != null) {
                Gson gson = new Gson();
                Log.e("result", " " + gson.toJson(result));
                // Sets the shared in-memory user and persists it, so later screens can read the
                // user after this activity is gone.
                Shared.saveUser(RegisterActivity.this, result);
                _dialog.dismiss();
                Intent intent = new Intent(RegisterActivity.this, MainActivity.class);
                startActivity(intent);
                // Finishing removes the sign-up screen from the back stack, so Back from
                // MainActivity does not return to the form.
                finish();
            } else if (result == null) {
                // A failure with a connection, or an error reply that has shown its message, closes
                // the dialog, and the form can be sent again.
                _dialog.dismiss();
                if (e != null)
                    Toast.makeText(RegisterActivity.this, "Sign up failed", Toast.LENGTH_SHORT).show();
            }
        }
    };

}
