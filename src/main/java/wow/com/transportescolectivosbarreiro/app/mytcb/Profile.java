/*
 * Shows and edits the signed-in user's profile on top of the form fields it inherits from Form,
 * using backoffice web services. onCreate builds the save, photo-upload and Facebook-link services
 * and registers the Facebook login callback; onCreateView builds the profile loader and restores
 * saved profile data, and onStart runs the loader. The first successful load fills every field and
 * hides the loading layer, while later loads only refresh the unread-message count. A save sends
 * the profile first and uploads the photo only after that succeeds; logging out clears the stored
 * credentials and detaches the device from the user.
 */
package wow.com.transportescolectivosbarreiro.app.mytcb;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gcm.GCMRegistrar;
import com.squareup.picasso.Picasso;

import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import wow.com.transportescolectivosbarreiro.R;
import wow.com.transportescolectivosbarreiro.app.Home;
import wow.com.transportescolectivosbarreiro.app.data.Item;
import wow.com.transportescolectivosbarreiro.common.fragments.MyFragment;
import wow.com.transportescolectivosbarreiro.ws.ListenerWebserviceResponse;
import wow.com.transportescolectivosbarreiro.ws.backoffice.WS_AddFacebook;
import wow.com.transportescolectivosbarreiro.ws.backoffice.WS_GetProfile;
import wow.com.transportescolectivosbarreiro.ws.backoffice.WS_SetProfile;
import wow.com.transportescolectivosbarreiro.ws.backoffice.WS_SetProfilePhoto;
import wow.com.transportescolectivosbarreiro.ws.push.WS_UpdateUserIdForDevice;

public class Profile extends Form {

    /**
     * True until the first profile load has filled the form; a restored profile also clears it, so
     * every later load only updates the message count.
     */
    private boolean firstTime = true;
    private WS_GetProfile ws_getProfile;
    private WS_SetProfile ws_setProfile;
    private WS_AddFacebook ws_addFacebook;
    private wow.com.transportescolectivosbarreiro.app.data.ProfileData profileData;
    private TextView fieldMessages;
    private CallbackManager callbackManager;
    private FrameLayout btnAddFacebook;

    // Aux Change Password
    private LinearLayout layoutCurrentPass;
    private EditText fieldCurrentPassword;
    private TextView errorCurrentPassword;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Photo upload service, run only from the save service's success handler. Return code 2
        // shows an image error alert; any other error code is ignored.
        ws_setProfilePhoto = new WS_SetProfilePhoto(getActivity(), new ListenerWebserviceResponse() {
            @Override
            public void onSuccess() {
                Toast.makeText(getActivity(), R.string.profile_updated_successfully, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(int returnCode, HashMap errors) {
                if (returnCode == 2) {
                    ((MyFragment.MyFragmentListener) getActivity()).onShowAlert(getString(R.string.error_image));
                }
            }
        }, getAppSecret(), getLoginEmail(), getFbId());

        // Chains the photo upload after a successful profile save, so a photo is never sent when
        // the profile was rejected. With an empty path there is nothing to upload and the success
        // toast shows at once.
        ws_setProfile = new WS_SetProfile(getActivity(), new ListenerWebserviceResponse() {
            @Override
            public void onSuccess() {
                if (path.length() > 0) {
                    ws_setProfilePhoto.setPath(path);
                    ws_setProfilePhoto.execute();
                } else {
                    Toast.makeText(getActivity(), R.string.profile_updated_successfully, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(int returnCode, HashMap errors) {
                displayErrors(errors);
            }
        }, getAppSecret(), getLoginEmail(), getFbId());

        // Links a Facebook account to this user; on success the link button is hidden so it cannot
        // be pressed again.
        ws_addFacebook = new WS_AddFacebook(getActivity(), new ListenerWebserviceResponse() {
            @Override
            public void onSuccess() {
                Toast.makeText(getActivity(), R.string.profile_successfully_associated, Toast.LENGTH_SHORT).show();
                btnAddFacebook.setVisibility(View.GONE);
            }

            @Override
            public void onError(int returnCode, HashMap errors) {
                // Only codes 2 and 3 get an alert; other codes fail silently.
                if (returnCode == 2)
                    ((MyFragment.MyFragmentListener) getActivity()).onShowAlert(getString(R.string.error_add_facebook_2));
                else if (returnCode == 3)
                    ((MyFragment.MyFragmentListener) getActivity()).onShowAlert(getString(R.string.error_add_facebook_3));
            }
        }, getAppSecret(), getLoginEmail());

        // Facebook delivers its login result only through this manager, which is fed in
        // onActivityResult; without that forwarding the callback below never runs.
        callbackManager = CallbackManager.Factory.create();

        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {

            private ProfileTracker mProfileTracker;

            @Override
            public void onSuccess(LoginResult loginResult) {
                if (loginResult.getAccessToken() != null) {
                    // The Facebook user id comes from the access token; the Graph callback later
                    // refuses to link when it is empty.
                    ws_addFacebook.setFbId(loginResult.getAccessToken().getUserId());

                    try {
                        com.facebook.Profile profile = com.facebook.Profile.getCurrentProfile();
                        if (profile != null) {
                            // Uses the cached Facebook profile's 900x900 picture when one is
                            // already present.
                            ws_addFacebook.setPhotoUrl(profile.getProfilePictureUri(900, 900).toString());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The profile may not be loaded yet at login, so this tracker takes the
                    // picture from the first profile change and then stops itself, firing once.
                    mProfileTracker = new ProfileTracker() {
                        @Override
                        protected void onCurrentProfileChanged(com.facebook.Profile oldProfile, com.facebook.Profile currentProfile) {
                            ws_addFacebook.setPhotoUrl(currentProfile.getProfilePictureUri(900, 900).toString());
                            mProfileTracker.stopTracking();
                        }
                    };

                    mProfileTracker.startTracking();

                    GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                        @Override
                        public void onCompleted(JSONObject object, GraphResponse response) {
                            if (object != null) {
                                try {
                                    // Falls back to the Graph picture URL built from the returned
                                    // id only when neither profile source has set a photo URL.
                                    if (ws_addFacebook.getPhotoUrl().length() == 0) {
                                        ws_addFacebook.setPhotoUrl("https://graph.facebook.com/" + object.getString("id") + "/picture?type=large");
                                    }
                                    if (!object.isNull("gender")) {
                                        ws_addFacebook.setGender(object.getString("gender"));
                                    }
                                    if (!object.isNull("email")) {
                                        ws_addFacebook.setFbEmail(object.getString("email"));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            // The link request runs whether or not the Graph call returned data,
                            // as long as an id is known; otherwise a generic service error alert
                            // is shown.
                            if (ws_addFacebook.getFbId().length() > 0) {
                                ws_addFacebook.execute();
                            } else {
                                ((MyFragment.MyFragmentListener) getActivity()).onShowAlert(getString(R.string.erro_webservices));
                            }
                        }
                    });

                    Bundle parameters = new Bundle();
                    // Requests only the fields read above: id, email and gender.
                    parameters.putString("fields", "id,email,gender");
                    request.setParameters(parameters);
                    request.executeAsync();
                }
            }

            @Override
            public void onCancel() {
                // Do nothing
            }

            @Override
            public void onError(FacebookException exception) {
                // Do nothing
            }

        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.profile, container, false);

        // Form's own setup runs on the inflated view before this class looks up its views.
        myOnCreate(savedInstanceState, v);

        layoutLoading = v.findViewById(R.id.layout_loading);

        if (savedInstanceState != null) {
            // Restores the profile saved by onSaveInstanceState under the same key.
            profileData = savedInstanceState.getParcelable("profile_data");
        }

        fieldMessages = v.findViewById(R.id.profile_field_new_messages);
        fieldCurrentPassword = v.findViewById(R.id.form_field_current_password);
        errorCurrentPassword = v.findViewById(R.id.form_error_current_password);
        btnAddFacebook = v.findViewById(R.id.profile_btn_add_facebook);
        layoutCurrentPass = v.findViewById(R.id.form_layout_current_password);

        v.findViewById(R.id.profile_btn_messages).setOnClickListener(this);
        v.findViewById(R.id.profile_btn_add_facebook).setOnClickListener(this);
        v.findViewById(R.id.profile_btn_save).setOnClickListener(this);
        v.findViewById(R.id.profile_btn_logout).setOnClickListener(this);

        ws_getProfile = new WS_GetProfile(getActivity(), new ListenerWebserviceResponse() {
            @Override
            public void onSuccess() {
                profileData = ws_getProfile.getProfileData();
                // On the first load the counties come from the response and birthdate is reset to
                // 0, so displayProfile takes the server's date.
                if (firstTime) {
                    firstTime = false;

                    counties = ws_getProfile.getCounties();
                    birthdate = 0L;
                    displayProfile();
                    layoutLoading.setVisibility(View.GONE);
                } else {
                    updateUnreadMessages();
                }
            }

            @Override
            public void onError(int returnCode, HashMap errors) {
                // Return code 1 signs the user out.
                if (returnCode == 1) onClickLogout();
            }
        }, getAppSecret(), getLoginEmail(), getFbId());

        // With restored data the form is not rebuilt from the server; the Facebook button, photo
        // and locality spinners are redone here.
        if (profileData != null) {
            firstTime = false;
            btnAddFacebook.setVisibility(profileData.hasFb() ? View.GONE : View.VISIBLE);
            // A photo picked locally but not yet saved leaves a non-empty path, and redisplaying
            // the stored photo would replace it.
            if (path.length() == 0) {
                displayUserPhoto();
            }
            setUserLocality();
            layoutLoading.setVisibility(View.GONE);
        }

        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("profile_data", profileData);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The loader is skipped only when profile data exists while firstTime is still true.
        if (profileData == null || !firstTime) {
            ws_getProfile.execute();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (ws_addFacebook != null) {
            ws_addFacebook.cancelRequest(getActivity());
        }
        if (ws_setProfile != null) {
            ws_setProfile.cancelRequest(getActivity());
        }
        if (ws_getProfile != null) {
            ws_getProfile.cancelRequest(getActivity());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the result of the Facebook login screen on to the callback registered in
        // onCreate.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    // Aux

    private void displayProfile() {
        // Requires profileData and counties to be set, as the first-load branch does before
        // calling this.
        displayUserPhoto();
        updateUnreadMessages();
        if (profileData.hasFb()) {
            btnAddFacebook.setVisibility(View.GONE);
        }
        fieldName.setText(profileData.getName());
        if (fieldAddress != null) fieldAddress.setText(profileData.getAddress());

        fieldPhone.setText(profileData.getPhone());
        fieldCardNumber.setText(profileData.getCardNr());
        if (fieldNIF != null) fieldNIF.setText(profileData.getTaxNr());
        fieldEmail.setText(profileData.getEmail());
        // -1 means no gender is stored, so the spinner keeps its default.
        if (profileData.getGender() > -1) {
            spinnerGender.setSelection(profileData.getGender());
        }
        // A birthdate of 0 means none was chosen locally, so the server value is taken; a locally
        // chosen non-zero value is kept.
        if (profileData.getBirthdate() > -1 || birthdate > 0) {
            birthdate = birthdate == 0 ? profileData.getBirthdate() : birthdate;
            spinnerBirthdate.setText(sdf.format(profileData.getBirthdate()));
        }
        setUserLocality();
        // The current-password field is shown only for accounts that have a password.
        if (profileData.hasPassword()) {
            layoutCurrentPass.setVisibility(View.VISIBLE);
        }
    }

    private void updateUnreadMessages() {
        // The count picks the plural form and is also the format argument, e.g. 3 selects the form
        // for 3 and shows that number.
        fieldMessages.setText(getResources().getQuantityString(R.plurals.new_messages, profileData.getNewMsgs(), profileData.getNewMsgs()));
    }

    private void displayUserPhoto() {
        // An empty URL leaves the image view as it is.
        if (profileData.getPhotoUrl().length() > 0) {
            Picasso.with(getActivity()).load(profileData.getPhotoUrl()).into(image);
        }
    }

    /**
     * Searches every county's localities for the stored locality id. Example: a match at locality
     * 4 of county 2 selects county 2 and fills the locality spinner with that county's list,
     * selecting position 4. An id of 0 or less leaves the spinners as setCounties set them.
     */
    private void setUserLocality() {
        setCounties();
        if (profileData.getLocationId() > 0) {
            int i, j;
            for (i = 0; i < counties.size(); i++) {
                for (j = 0; j < counties.get(i).getLocalities().size(); j++) {
                    if (counties.get(i).getLocalities().get(j).getId() == profileData.getLocationId()) {
                        spinnerCounty.setSelection(i);
                        setLocalities(counties.get(i).getLocalities(), j);
                        break;
                    }
                }
            }
        }
    }

    @Override
    protected void submitData() {
        // An image view with no drawable means the photo was removed, so the server is asked to
        // delete it.
        ws_setProfile.setDeletePhoto(image.getDrawable() == null);
        ws_setProfile.setName(fieldName.getText().toString());
        // With no locality chosen yet (an account made by a Facebook sign-in) none is sent.
        if (spinnerLocality.getSelectedItem() != null)
            ws_setProfile.setLocationId(((Item) spinnerLocality.getSelectedItem()).getId());
        ws_setProfile.setAddress(fieldAddress != null ? fieldAddress.getText().toString() : "");
        ws_setProfile.setBirthdate(birthdate);
        ws_setProfile.setGender(((Item) spinnerGender.getSelectedItem()).getId());
        ws_setProfile.setPhone(fieldPhone.getText().toString());
        ws_setProfile.setCardNr(fieldCardNumber.getText().toString());
        ws_setProfile.setTaxNr(fieldNIF != null ? fieldNIF.getText().toString() : "");
        ws_setProfile.setEmail(fieldEmail.getText().toString());
        // All three password fields are sent as typed, empty ones included.
        ws_setProfile.setCurrentPassword(fieldCurrentPassword.getText().toString());
        ws_setProfile.setPassword(fieldPassword.getText().toString());
        ws_setProfile.setPasswordConfirmation(fieldConfirmPassword.getText().toString());
        ws_setProfile.execute();
    }

    @Override
    protected void displayErrors(HashMap errors) {
        super.displayErrors(errors);
        // Adds the current-password error, which only this screen has, to the errors Form already
        // shows.
        if (errors.containsKey("current_password"))
            showError(fieldCurrentPassword, errorCurrentPassword, errors.get("current_password").toString());
    }

    @Override
    protected void hideAllErrors() {
        super.hideAllErrors();
        hideError(fieldCurrentPassword, errorCurrentPassword);
    }

    @Override
    protected void removePhoto() {
        super.removePhoto();
        // Clearing the URL keeps displayUserPhoto from loading the removed photo again.
        profileData.setPhotoUrl("");
    }

    @Override
    public void onClick(View v) {
        // The four profile buttons are handled here; any other view id goes to Form.
        switch (v.getId()) {
            case R.id.profile_btn_messages:
                onClickMessages();
                break;
            case R.id.profile_btn_add_facebook:
                onClickAddFacebook();
                break;
            case R.id.profile_btn_save:
                onClickSave();
                break;
            case R.id.profile_btn_logout:
                onClickLogout();
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    // Events

    public void onClickMessages() {
        // The intent action is built by joining two string resources.
        Intent intent = new Intent(getString(R.string.app_package) + getString(R.string.ecra_inbox));
        getActivity().startActivity(intent);
    }

    public void onClickAddFacebook() {
        // Asks only for the public_profile permission; the outcome arrives through
        // onActivityResult at the callback built in onCreate.
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile"));
    }

    public void onClickSave() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the soft keyboard before any error or toast is shown.
        imm.hideSoftInputFromWindow(fieldName.getWindowToken(), 0);
        hideAllErrors();
        // Name and email must be non-empty and the confirmation must equal the password. Two empty
        // password fields pass, while "abc" against "abd" fails and shows local errors instead.
        if (fieldName.getText().length() > 0 && fieldEmail.getText().length() > 0
                && fieldConfirmPassword.getText().toString().equals(fieldPassword.getText().toString())) {
            submitData();
        } else {
            showLocalErrors();
        }
    }

    public void onClickLogout() {
        // Empties every stored credential and sets the user id to -1.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("app_secret", "");
        editor.putString("login_email", "");
        editor.putString("fb_id", "");
        editor.putInt("user_id", -1);
        editor.putString("card_nr", "");
        editor.apply();

        // Tells the push service that this device's registration id no longer belongs to a user
        // (-1). The listener ignores the outcome.
        new WS_UpdateUserIdForDevice(getActivity(), new ListenerWebserviceResponse() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(int returnCode, HashMap errors) {
            }
        }, -1, GCMRegistrar.getRegistrationId(getActivity())).execute();

        ((Home) getActivity()).simulateItemMenuClick(5);
    }
}
