/*
 * Lets the signed-in user view and edit their profile and share the app by text message. On
 * creation it requests the user record by id, and one callback handles both that reply and the
 * reply to a profile update by saving the returned user and refilling the fields. The update
 * button validates the form locally, pads the zip code and sends it, showing a blocking progress
 * dialog that the callback dismisses. A tap on the scroll area hides the soft keyboard.
 */
package com.garlanor.mystorm.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garlanor.mystorm.R;
import com.garlanor.mystorm.Shared;
import com.garlanor.mystorm.api.ApiClient;
import com.garlanor.mystorm.api.model.User;
import com.garlanor.mystorm.utils.LogUtil;
import com.garlanor.mystorm.utils.InternetConnection;
import com.garlanor.mystorm.utils.NetworkUtil;
import com.koushikdutta.async.future.FutureCallback;

public class SettingsFragment extends Fragment {

    private TextView _appIdText;
    private EditText _nameEdit;
    private EditText _emailEdit;
    private EditText _emailVerifyEdit;
    private EditText _zipCodeEdit;
    /**
     * Created only when an update is sent and stays null for the initial fetch, which is why the
     * callback checks it for null before dismissing.
     */
    private ProgressDialog _dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The reply goes to futureCallback, which stores the fetched user and refills the form
        // from it.
        ApiClient.getUser(getActivity(), Integer.toString(Shared.user.id), futureCallback);
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View v = inflater.inflate(R.layout.fragment_settings, container, false);
        initViews(v);
        return v;
    }


    private void initViews(View v) {
        _appIdText = (TextView)v.findViewById(R.id.text_app_id);
        _nameEdit = (EditText)v.findViewById(R.id.edit_name);
        _emailEdit = (EditText)v.findViewById(R.id.edit_email);
        _emailVerifyEdit = (EditText)v.findViewById(R.id.edit_email_verify);
        _zipCodeEdit = (EditText) v.findViewById(R.id.edit_zipcode);

        TextView updateText = (TextView)v.findViewById(R.id.text_update);
        LinearLayout shareLayout = (LinearLayout)v.findViewById(R.id.layout_share);

        updateText.setOnClickListener(onClickListener);
        shareLayout.setOnClickListener(onClickListener);
        // Fills the form from the stored user right away, so the fields show the stored values
        // until the fetch started in onCreate returns.
        updateUser();

        v.findViewById(R.id.layout_scroll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // getCurrentFocus returns null when no view has focus; the exception that
                    // follows is caught and logged instead of crashing the tap.
                    InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(getContext().INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                } catch (Exception e) {
                    LogUtil.e("Error in hiding keyboard", e);
                }
            }
        });
    }



    private void updateUser() {
        _appIdText.setText(Shared.user.appId);
        _nameEdit.setText(Shared.user.name);
        _emailEdit.setText(Shared.user.email);
        _emailVerifyEdit.setText(Shared.user.email);
        // The zip code is held as an int, so leading zeros are lost here: 02134 shows as 2134, and
        // the update handler pads it back before sending.
        _zipCodeEdit.setText(Integer.toString(Shared.user.zipcode));
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.text_update: {
                    String name = _nameEdit.getText().toString();
                    String email = _emailEdit.getText().toString();
                    String emailConfirm = _emailVerifyEdit.getText().toString();
                    String zipcode = _zipCodeEdit.getText().toString();

                    // Checks run in order: all four fields must be non-empty, then the two emails
                    // must match, then the email must be well-formed. The first failure shows its
                    // alert and nothing is sent.
                    if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(email) && !TextUtils.isEmpty(emailConfirm) && !TextUtils.isEmpty(zipcode)) {
                        if (email.equals(emailConfirm)) {
                            if (NetworkUtil.isValidEmail(email)) {
                                // For example, "2134" has length 4, so one zero is prepended to
                                // give "02134". An input longer than five characters makes
                                // 5-length negative, so the loop does not run and the value is
                                // sent unchanged.
                                int length = zipcode.length();

                                // Left-pad short zip codes with zeros to five digits
                                if (length != 5) {
                                    for (int x = 0; x < (5-length); x++) {
                                        zipcode = "0"+zipcode;
                                    }
                                }
                                // The dialog reference is kept so futureCallback can dismiss it
                                // once the update completes.
                                _dialog = ProgressDialog.show(getActivity(), "Updating profile", "This may take a while...");
                                ApiClient.updateUser(getActivity(), name, email, zipcode, futureCallback);
                            } else {
                                NetworkUtil.showAlert(getActivity(), "", "Email address not valids");
                            }
                        } else {
                            NetworkUtil.showAlert(getActivity(), "", "Email address does not match");
                        }
                    } else {
                        NetworkUtil.showAlert(getActivity(), "", "Please fill all the fields");
                    }
                } break;

                case R.id.layout_share: {
                    // An sms: URI with no number opens a messaging app with no recipient and the
                    // invitation text filled in.
                    Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                    sendIntent.setData(Uri.parse("sms:"));
                    sendIntent.putExtra("sms_body", "I use Acme Storm Services and love it. I thought you would like to check it out. Here is a link to their website. https://www.acmestorm.example");
                    startActivity(sendIntent);
                } break;
            }
        }
    };

    /**
     * Serves both the initial fetch and the profile update, since both return a User. A null
     * result with no error changes nothing.
     */
    private FutureCallback<User> futureCallback = new FutureCallback<User>() {
        @Override
        public void onCompleted(Exception e, User result) {
            if (_dialog != null) {
                _dialog.dismiss();
            }

            // An error shows a toast, which says so when there is no connection.
            if ((e != null) && !InternetConnection.checkConnection(getActivity())) {
                Toast.makeText(getActivity(), "No internet connection", Toast.LENGTH_SHORT).show();
            } else if (e != null) {
                Toast.makeText(getActivity(), "Request failed", Toast.LENGTH_SHORT).show();
            } else if (result != null) {
                // The result is stored through Shared.saveUser before the form is refilled by
                // updateUser, which reads its values from Shared.user.
                Shared.saveUser(getActivity(), result);
                updateUser();
            }
        }
    };
}
