/*
 * Runs the sign-up screen. It fills the county spinner, fetching counties from the backoffice when
 * none are held yet. It then checks the required fields locally and sends the form through a
 * signup request. Once that succeeds, it optionally uploads a profile photo before going back to
 * the previous screen. The signup request is built when the view is created and only executed
 * later by submitData, and the photo upload reuses the app secret and login email that the signup
 * returns. Fields, spinners, counties, path and the photo request are inherited from the form, and
 * any request still held is cancelled when the fragment is destroyed.
 */
package wow.com.transportescolectivosbarreiro.app.mytcb;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.util.HashMap;

import wow.com.transportescolectivosbarreiro.R;
import wow.com.transportescolectivosbarreiro.app.data.Item;
import wow.com.transportescolectivosbarreiro.common.fragments.MyFragment;
import wow.com.transportescolectivosbarreiro.ws.ListenerWebserviceResponse;
import wow.com.transportescolectivosbarreiro.ws.backoffice.WS_GetCounties;
import wow.com.transportescolectivosbarreiro.ws.backoffice.WS_SetProfilePhoto;
import wow.com.transportescolectivosbarreiro.ws.backoffice.WS_Signup;

public class RegisterFragment extends Form {

    private WS_GetCounties ws_getCounties;
    private WS_Signup ws_signup;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.register_fragment, container, false);

        // Runs the inherited form setup on the inflated view before anything below touches the
        // inherited fields and spinners.
        myOnCreate(savedInstanceState, rootView);

        rootView.findViewById(R.id.register_btn_register).setOnClickListener(this);

        // An empty county list triggers a fetch; counties already held by the inherited form are
        // displayed at once without a request.
        if(counties.size() == 0) {
            ws_getCounties = new WS_GetCounties(getActivity(), new ListenerWebserviceResponse() {
                @Override
                public void onSuccess() {
                    // The fetched list replaces the counties, and updateLocalities is raised
                    // before displayCounties runs, so the flag is already set when the spinner is
                    // filled. A fetch error only shows an alert and does not fill the spinner
                    // here.
                    counties = ws_getCounties.getCounties();
                    updateLocalities = true;
                    displayCounties();
                }

                @Override
                public void onError(int errorMode, HashMap errors) {
                    ((MyFragment.MyFragmentListener) getActivity()).onShowAlert(getString(R.string.erro_webservices));
                }
            });
            ws_getCounties.execute();
        }else{
            displayCounties();
        }


        // Built once per view, with the loading indicator on; submitData fills and executes this
        // same instance after each click that passes local validation.
        ws_signup = new WS_Signup(getActivity(), new ListenerWebserviceResponse() {
            @Override
            public void onSuccess() {
                // A non-empty photo path adds a second request. In that case the toast and the
                // return to the previous screen wait for the photo upload to succeed, not just the
                // signup. For the upload, only error mode 2 raises an alert.
                if(path.length() > 0){

                    ws_setProfilePhoto = new WS_SetProfilePhoto(getActivity(), new ListenerWebserviceResponse() {
                        @Override
                        public void onSuccess() {
                            Toast.makeText(getActivity(), R.string.registration_successfully, Toast.LENGTH_SHORT).show();
                            ((MyFragment.MyFragmentListener)getActivity()).onGoBack();
                        }

                        @Override
                        public void onError(int errorMode, HashMap errors) {
                            if(errorMode == 2) {
                                ((MyFragment.MyFragmentListener) getActivity()).onShowAlert(getString(R.string.error_image));
                            }
                        }
                    }, ws_signup.getAppSecret(), ws_signup.getLoginEmail(), "");

                    ws_setProfilePhoto.setShowLoading(true);
                    ws_setProfilePhoto.setPath(path);

                    ws_setProfilePhoto.execute();
                }else{
                    Toast.makeText(getActivity(), R.string.registration_successfully, Toast.LENGTH_SHORT).show();
                    ((MyFragment.MyFragmentListener)getActivity()).onGoBack();
                }
            }

            @Override
            public void onError(int errorMode, HashMap errors) {
                // Signup errors go to the form's error display and no navigation happens, so the
                // user stays on the form.
                displayErrors(errors);
            }
        });
        ws_signup.setShowLoading(true);

        return rootView;
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Each request is cancelled only if it was created. The counties request exists only when
        // a fetch was needed, and the photo request only after a signup succeeded with a photo
        // path.
        if(ws_getCounties != null) ws_getCounties.cancelRequest(getActivity());
        if(ws_signup != null) ws_signup.cancelRequest(getActivity());
        if(ws_setProfilePhoto != null) ws_setProfilePhoto.cancelRequest(getActivity());
    }

    private void displayCounties(){
        // Fills the spinner through the inherited setCounties, then selects the last county as the
        // default; e.g. with 9 counties, index 8 is selected.
        setCounties();

        //valor por defeito
        spinnerCounty.setSelection(counties.size() - 1);
    }

    @Override
    protected void submitData() {
        // Copies every field into the signup request. Birthdate is the inherited value rather than
        // a text field, and gender is read as an Item id, so the gender spinner needs a selection.
        ws_signup.setName(fieldName.getText().toString());
        // The spinners must hold Item objects, because the selected item is cast to Item. With no
        // localities (the counties could not be fetched) none is sent.
        if (spinnerLocality.getSelectedItem() != null)
            ws_signup.setLocationId(((Item)spinnerLocality.getSelectedItem()).getId());
        ws_signup.setAddress(fieldAddress.getText().toString());
        ws_signup.setBirthdate(birthdate);
        ws_signup.setGender(((Item)spinnerGender.getSelectedItem()).getId());
        ws_signup.setPhone(fieldPhone.getText().toString());
        ws_signup.setCardNr(fieldCardNumber.getText().toString());
        ws_signup.setTaxNr(fieldNIF.getText().toString());
        ws_signup.setEmail(fieldEmail.getText().toString());
        ws_signup.setPassword(fieldPassword.getText().toString());
        ws_signup.setPasswordConfirmation(fieldConfirmPassword.getText().toString());

        ws_signup.execute();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.register_btn_register:
                onClickRegister();
                break;
            default:
                // Any other id falls through to the form's own click handling.
                super.onClick(v);
                break;
        }
    }

    public void onClickRegister() {
        // Hides the keyboard, using fieldName's window token, before errors or the loading
        // indicator appear.
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(fieldName.getWindowToken(), 0);

        hideAllErrors();

        // Locally, only non-empty name, email and password and matching passwords are checked. For
        // example, password "abc" with confirmation "abd" shows the local errors and sends
        // nothing. Everything else is left to the signup response.
        if(fieldName.getText().length() <= 0 || fieldEmail.getText().length() <= 0 || fieldPassword.getText().length() <= 0 || !fieldConfirmPassword.getText().toString().equals(fieldPassword.getText().toString())){
            showLocalErrors();
        }else{
            submitData();
        }
    }
}
