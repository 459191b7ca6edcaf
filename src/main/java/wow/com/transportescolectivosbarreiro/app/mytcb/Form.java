/*
 * Provides a reusable profile form fragment with name, county and locality spinners, address,
 * birthdate, gender, phone, NIF, card number, email, password and a photo. Subclasses call
 * myOnCreate with their inflated view; it restores saved state, binds every view, wires listeners
 * and re-applies a restored date and photo, and onSaveInstanceState writes the same bundle keys
 * back. Errors come from one of two sources: local checks in showLocalErrors, or a server map
 * passed to displayErrors. The hasLocalErrors flag records which source was last used, and
 * onResume redraws that one. The county spinner replaces the locality list only after the user has
 * touched it. submitData is left for subclasses.
 */
package wow.com.transportescolectivosbarreiro.app.mytcb;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;

import wow.com.transportescolectivosbarreiro.R;
import wow.com.transportescolectivosbarreiro.app.data.County;
import wow.com.transportescolectivosbarreiro.app.data.Item;
import wow.com.transportescolectivosbarreiro.common.adapters.MyArrayAdapter;
import wow.com.transportescolectivosbarreiro.common.dialogs.DialogDatePicker;
import wow.com.transportescolectivosbarreiro.common.fragments.MyFragment;
import wow.com.transportescolectivosbarreiro.common.utils.Utils;
import wow.com.transportescolectivosbarreiro.ws.backoffice.WS_SetProfilePhoto;

public class Form extends MyFragment implements View.OnClickListener {
    /**
     * Server-side errors keyed by field name; saved in the bundle so they are shown again after
     * recreation.
     */
    protected HashMap errors;
    protected ArrayList<County> counties;
    /**
     * Becomes true on the first touch of the county spinner and is never reset; while false,
     * county selections do not rebuild the locality list.
     */
    protected boolean updateLocalities;
    /**
     * Locality position to re-select in onResume; -1 means there is nothing to restore.
     */
    protected int locality;

    protected ImageView image;
    protected EditText fieldName;
    protected EditText fieldAddress;
    protected EditText fieldPhone;
    protected EditText fieldNIF;
    protected EditText fieldCardNumber;
    protected EditText fieldEmail;
    protected EditText fieldPassword;
    protected EditText fieldConfirmPassword;

    protected TextView spinnerBirthdate;
    protected Spinner spinnerCounty;
    protected Spinner spinnerLocality;
    protected Spinner spinnerGender;

    protected TextView errorName;
    protected TextView errorAddress;
    protected TextView errorPhone;
    protected TextView errorNIF;
    protected TextView errorCardNumber;
    protected TextView errorEmail;
    protected TextView errorPassword;
    protected TextView errorConfirmPassword;
    protected TextView errorCounty;
    protected TextView errorLocality;
    protected TextView errorBirthdate;
    protected TextView errorGender;

    /**
     * Birthdate in epoch milliseconds; 0 means no date has been chosen.
     */
    protected Long birthdate;
    /**
     * File path of the chosen photo; an empty string means no photo.
     */
    protected String path = "";
    protected SimpleDateFormat sdf;
    /**
     * True when the errors on screen came from showLocalErrors rather than from the server map.
     */
    protected boolean hasLocalErrors;

    protected WS_SetProfilePhoto ws_setProfilePhoto;

    protected void myOnCreate(Bundle savedInstanceState, View v) {
        birthdate = 0L;
        // The date pattern and its locale both come from string resources.
        sdf = new SimpleDateFormat(getString(R.string.format_date), new Locale(getString(R.string.locale)));
        counties = new ArrayList<>();
        errors = new HashMap();
        hasLocalErrors = false;
        updateLocalities = false;
        locality = -1;

        // Restored values replace the defaults above; counties are restored into the list, but
        // setCounties is not called here.
        if (savedInstanceState != null) {
            counties = savedInstanceState.getParcelableArrayList("counties");
            birthdate = savedInstanceState.getLong("birthdate");
            errors = (HashMap) savedInstanceState.getSerializable("errors");
            hasLocalErrors = savedInstanceState.getBoolean("local_errors");
            locality = savedInstanceState.getInt("locality");
            path = savedInstanceState.getString("image");
        }

        //--------------------------------------------------------
        // Views
        //--------------------------------------------------------
        image = (ImageView) v.findViewById(R.id.form_image);

        fieldName = (EditText) v.findViewById(R.id.form_field_name);
        errorName = (TextView) v.findViewById(R.id.form_error_name);

        spinnerCounty = (Spinner) v.findViewById(R.id.form_spinner_county);
        errorCounty = (TextView) v.findViewById(R.id.form_error_county);

        spinnerLocality = (Spinner) v.findViewById(R.id.form_spinner_locality);
        errorLocality = (TextView) v.findViewById(R.id.form_error_locality);

        fieldAddress = (EditText) v.findViewById(R.id.form_field_address);
        errorAddress = (TextView) v.findViewById(R.id.form_error_address);

        spinnerBirthdate = (TextView) v.findViewById(R.id.form_spinner_birthdate);
        errorBirthdate = (TextView) v.findViewById(R.id.form_error_birthdate);

        spinnerGender = (Spinner) v.findViewById(R.id.form_spinner_gender);
        errorGender = (TextView) v.findViewById(R.id.form_error_gender);

        fieldPhone = (EditText) v.findViewById(R.id.form_field_phone);
        errorPhone = (TextView) v.findViewById(R.id.form_error_phone);

        fieldNIF = (EditText) v.findViewById(R.id.form_field_nif);
        errorNIF = (TextView) v.findViewById(R.id.form_error_nif);

        fieldCardNumber = (EditText) v.findViewById(R.id.form_field_card_number);
        errorCardNumber = (TextView) v.findViewById(R.id.form_error_card_number);

        fieldEmail = (EditText) v.findViewById(R.id.form_field_email);
        errorEmail = (TextView) v.findViewById(R.id.form_error_email);

        fieldPassword = (EditText) v.findViewById(R.id.form_field_password);
        errorPassword = (TextView) v.findViewById(R.id.form_error_password);

        fieldConfirmPassword = (EditText) v.findViewById(R.id.form_field_confirm_password);
        errorConfirmPassword = (TextView) v.findViewById(R.id.form_error_confirm_password);

        spinnerBirthdate.setOnClickListener(this);

        v.findViewById(R.id.form_btn_image).setOnClickListener(this);

        spinnerCounty.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                updateLocalities = true;
                // Returning false lets the spinner still handle the touch and open as usual; the
                // touch only sets the flag.
                return false;
            }
        });

        //--------------------------------------------------------
        // Set data
        //--------------------------------------------------------
        if (birthdate > 0)
            onSetDate(1, birthdate);

        if (path.length() > 0) {
            loadPhoto(path);
        }

        setGenders();

        // pathCamera is inherited; the directory is created when missing, and the result of mkdirs
        // is not checked.
        File diretoria = new File(pathCamera);
        if (!(diretoria.exists() && diretoria.isDirectory())) {
            diretoria.mkdirs();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Local errors are recomputed from the current field contents, while server errors are
        // redrawn from the saved map.
        if (hasLocalErrors)
            showLocalErrors();
        else
            displayErrors(errors);

        // A negative position skips this step; otherwise the selection applies to whatever adapter
        // the locality spinner has at that point.
        if (locality >= 0)
            spinnerLocality.setSelection(locality);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList("counties", counties);
        outState.putLong("birthdate", birthdate);
        outState.putSerializable("errors", errors);
        outState.putBoolean("local_errors", hasLocalErrors);
        // The live selected position is saved rather than the locality field, so a choice made
        // since restore survives.
        outState.putInt("locality", spinnerLocality.getSelectedItemPosition());
        outState.putString("image", path);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (ws_setProfilePhoto != null) {
            ws_setProfilePhoto.cancelRequest(getActivity());
        }
    }

    protected void setCounties() {
        // A plain ArrayAdapter, so each county's label comes from its toString.
        ArrayAdapter<County> adapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_item, counties);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spinnerCounty.setAdapter(adapter);

        spinnerCounty.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                // The new locality list preselects its last entry, for example index 4 of 5; an
                // empty list gives -1, which setLocalities skips.
                if (updateLocalities)
                    setLocalities(
                            ((County) parent.getItemAtPosition(position)).getLocalities(),
                            ((County) parent.getItemAtPosition(position)).getLocalities().size() - 1
                    );
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    protected void setLocalities(ArrayList<Item> localities, int defaultSelected) {
        ArrayAdapter<Item> adapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_item, localities);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spinnerLocality.setAdapter(adapter);

        // Out-of-range values, such as -1 from an empty list, leave the adapter's default
        // selection in place.
        if (defaultSelected < localities.size() && defaultSelected >= 0)
            spinnerLocality.setSelection(defaultSelected);
    }

    protected void setGenders() {
        ArrayList<Item> genders = new ArrayList<>();
        genders.add(new Item(0, getString(R.string.male)));
        genders.add(new Item(1, getString(R.string.female)));

        // add hint
        genders.add(new Item());

        MyArrayAdapter<Item> adapter = new MyArrayAdapter<>(getActivity(), R.layout.spinner_item, genders);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        adapter.setHint(getString(R.string.optional));
        spinnerGender.setAdapter(adapter);
        spinnerGender.setSelection(genders.size() - 1);
    }

    @Override
    public void onSetDate(int requestCode, long date) {
        Calendar calendar = new GregorianCalendar();
        // The Calendar round trip returns the same milliseconds; the text shown uses sdf with its
        // resource-defined pattern and locale.
        calendar.setTimeInMillis(date);

        birthdate = date;
        spinnerBirthdate.setText(sdf.format(calendar.getTimeInMillis()));
    }

    @Override
    protected void buildImagePickerDialog() {
        // The dialog is built once and reused; the option indexes 0, 1 and 2 call getPhoto,
        // onClickTakePhoto and removePhoto, so the order must match the pick_photo_remove array.
        if (dialogPickPhoto == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            String[] options = super.getResources().getStringArray(R.array.pick_photo_remove);

            builder.setTitle(super.getString(R.string.pick_photo));
            builder.setItems(options, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case 0:
                            getPhoto();
                            break;
                        case 1:
                            onClickTakePhoto();
                            break;
                        case 2:
                            removePhoto();
                            break;
                    }

                    // The dialog is dismissed after any choice, including an index with no
                    // matching case.
                    dialogPickPhoto.dismiss();
                }
            });

            dialogPickPhoto = builder.create();
        }

        dialogPickPhoto.show();
    }

    protected void removePhoto() {
        image.setImageDrawable(null);
        // Clearing the path means onSaveInstanceState stores "", so no photo is reloaded after
        // recreation.
        path = "";
    }

    @Override
    protected void loadPhoto(String path) {
        try {
            // The path is set before decoding; if decoding throws, it is reset to "" and the image
            // view keeps its previous picture.
            this.path = path;
            image.setImageBitmap(Utils.getBitmap(this.path));
        } catch (Exception e) {
            e.printStackTrace();
            this.path = "";
        }
    }

    protected void displayErrors(HashMap errors) {
        // An empty map leaves the stored errors untouched; a non-empty one replaces them, though
        // only name, email, password and password_confirmation are displayed.
        if (errors.size() > 0) {
            if (errors.containsKey("name"))
                showError(fieldName, errorName, errors.get("name").toString());

            if (errors.containsKey("email"))
                showError(fieldEmail, errorEmail, errors.get("email").toString());

            if (errors.containsKey("password"))
                showError(fieldPassword, errorPassword, errors.get("password").toString());

            if (errors.containsKey("password_confirmation"))
                showError(fieldConfirmPassword, errorConfirmPassword, errors.get("password_confirmation").toString());

            this.errors = errors;
        }
    }

    @Override
    protected void hideAllErrors() {
        // Clearing the flag makes onResume show the stored server errors instead of rerunning the
        // local checks.
        hasLocalErrors = false;
        hideError(fieldName, errorName);
        hideError(spinnerCounty, errorCounty);
        hideError(spinnerLocality, errorLocality);
        hideError(spinnerBirthdate, errorBirthdate);
        hideError(spinnerGender, errorGender);
        hideError(fieldPhone, errorPhone);
        hideError(fieldCardNumber, errorCardNumber);
        hideError(fieldEmail, errorEmail);
        hideError(fieldPassword, errorPassword);
        hideError(fieldConfirmPassword, errorConfirmPassword);
    }

    protected void showLocalErrors() {
        // Each check runs on its own, so every empty required field shows its error at once.
        if (fieldName.getText().length() == 0)
            showError(fieldName, errorName, Utils.getMandatoryError(getActivity(), R.string.name));

        if (fieldEmail.getText().length() == 0)
            showError(fieldEmail, errorEmail, Utils.getMandatoryError(getActivity(), R.string.email));

        // If either password is empty, each empty one gets a mandatory error; if both are filled,
        // they must be equal, for example "abc" and "abd" give a mismatch error.
        if (!(fieldPassword.getText().length() != 0 && fieldConfirmPassword.getText().length() != 0)) {
            if (fieldPassword.getText().length() == 0)
                showError(fieldPassword, errorPassword, Utils.getMandatoryError(getActivity(), R.string.password));

            if (fieldConfirmPassword.getText().length() == 0)
                showError(fieldConfirmPassword, errorConfirmPassword, Utils.getMandatoryError(getActivity(), R.string.confirm_password));
        } else {
            if (!fieldConfirmPassword.getText().toString().equals(fieldPassword.getText().toString()))
                showError(fieldConfirmPassword, errorConfirmPassword, getString(R.string.error_password_not_match));
        }

        // The flag is set even when every check passed, so onResume reruns these checks rather
        // than showing server errors.
        hasLocalErrors = true;
    }

    @Override
    public void onClick(View v) {
        // Views with other ids are ignored.
        switch (v.getId()) {
            case R.id.form_spinner_birthdate:
                onClickSpinnerBirthdate(v);
                break;

            case R.id.form_btn_image:
                onClickChangePhoto();
                break;
        }
    }

    public void onClickSpinnerBirthdate(View v) {
        DialogFragment dialogDatePicker = new DialogDatePicker();

        Bundle b = new Bundle();
        // The view id is passed as the request code, and the current birthdate is passed too,
        // which is 0 when unset.
        b.putInt("requestCode", v.getId());
        b.putLong("date", birthdate);
        dialogDatePicker.setArguments(b);

        dialogDatePicker.show(getActivity().getSupportFragmentManager(), "timePicker");
    }

    /**
     * Does nothing here; subclasses provide the submit behaviour.
     */
    protected void submitData() {
    }
}
