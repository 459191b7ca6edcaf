/*
 * Base fragment providing shared preferences access, inline field error styling, photo picking and
 * capture with their permission flows, and tracking of the best user location seen. Photo flows
 * run in stages: a click handler checks a permission and requests it if missing,
 * onRequestPermissionsResult resumes the flow on a grant, and onActivityResult turns the returned
 * image into a file path passed to loadPhoto. The path of a photo being captured is saved in
 * instance state between takePhoto and the result. Several methods are empty hooks that do nothing
 * here.
 */
package wow.com.transportescolectivosbarreiro.common.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import java.io.File;

import wow.com.transportescolectivosbarreiro.R;
import wow.com.transportescolectivosbarreiro.common.activities.MainActivity;
import wow.com.transportescolectivosbarreiro.common.utils.Utils;

public class MyFragment extends Fragment {
    /**
     * These codes tell the storage and camera permission results apart in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_WRITE_EXTERNAL_STORAGE_PERMISSION = 1;
    private static final int REQUEST_CAMERA_PERMISSION = 2;

    protected static final int ACTIVITY_PICK_PICTURE = 0;
    protected static final int ACTIVITY_TAKE_PICTURE = 1;
    /**
     * Tag values read by showError and hideError: a view tagged 0 gets edit text backgrounds, any
     * other number gets spinner backgrounds.
     */
    protected final int EDITEXT = 0;
    protected final int SPINNER = 1;

    protected SharedPreferences sharedPreferences;
    protected FrameLayout layoutLoading, layoutNoResults;
    /**
     * Computed once when the fragment is constructed; takePhoto stores captures under it.
     */
    protected final String pathCamera = Environment.getExternalStorageDirectory().toString() + "/.tcb/Camera/";
    /**
     * Path of the latest capture; empty until takePhoto runs.
     */
    protected String uriFromCamera = "";
    protected Location userLocation;
    protected AlertDialog dialogPickPhoto;

    public interface MyFragmentListener {
        void onGoBack();
        void hideHorizontalProgress();
        void showHorizontalProgress();
        void onShowAlert(String message);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Every preference getter reads from this private store named tcb, so onCreate must run
        // before them.
        sharedPreferences = getActivity().getSharedPreferences("tcb", Context.MODE_PRIVATE);
        // A photo being taken when the screen was recreated is still read from its path.
        if (savedInstanceState != null)
            uriFromCamera = savedInstanceState.getString("uriFromCamera", "");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("uriFromCamera", uriFromCamera);
    }

    protected void showError(View viewToShowError, TextView errorView, String errorMessage) {
        // The view's tag must be a String holding an integer; another tag type fails the cast and
        // text that is not a number throws.
        if (Integer.valueOf((String) viewToShowError.getTag()) == EDITEXT) {
            Utils.setViewBackgroundWithoutResettingPadding(viewToShowError, R.drawable.edit_text_error);
        } else {
            Utils.setViewBackgroundWithoutResettingPadding(viewToShowError, R.drawable.spinner_error);
        }

        errorView.setText(errorMessage);
        errorView.setVisibility(View.VISIBLE);
    }

    protected void hideError(View viewToShowError, TextView errorView) {
        if (Integer.valueOf((String) viewToShowError.getTag()) == EDITEXT) {
            Utils.setViewBackgroundWithoutResettingPadding(viewToShowError, R.drawable.edit_text);
        } else {
            Utils.setViewBackgroundWithoutResettingPadding(viewToShowError, R.drawable.spinner);
        }

        errorView.setVisibility(View.GONE);
    }

    protected String getAppSecret() {
        // Each getter returns an empty string when its key was never stored.
        return sharedPreferences.getString("app_secret", "");
    }

    protected String getLoginEmail() {
        return sharedPreferences.getString("login_email", "");
    }

    protected String getFbId() {
        return sharedPreferences.getString("fb_id", "");
    }

    protected void onClickChangePhoto() {
        // With storage permission already granted the picker opens at once; otherwise it opens
        // from onRequestPermissionsResult after a grant.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestExternalStoragePermission();
        } else {
            buildImagePickerDialog();
        }
    }

    protected void buildImagePickerDialog() {
    }

    protected void getPhoto() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // The result returns to onActivityResult with ACTIVITY_PICK_PICTURE, where getPath
        // resolves the content Uri.
        startActivityForResult(intent, ACTIVITY_PICK_PICTURE);
    }

    protected void onClickTakePhoto() {
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestCameraPermission();
        } else {
            takePhoto();
        }
    }

    protected void takePhoto() {
        // Each capture is named from tcb, the current time in milliseconds and .jpg, so captures
        // taken at different milliseconds get distinct names.
        uriFromCamera = pathCamera + "tcb" + System.currentTimeMillis() + ".jpg";
        File dir = new File(pathCamera);
        if (!(dir.exists() && dir.isDirectory()))
            dir.mkdirs();
        File file = new File(uriFromCamera);

        // The camera app gets a content Uri from FileProvider instead of the file path; the
        // authority must match a provider declared for the app.
        Uri contentUri = FileProvider.getUriForFile(getContext(), "wow.com.transportescolectivosbarreiro.provider", file);

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
        startActivityForResult(intent, ACTIVITY_TAKE_PICTURE);
    }

    private void requestCameraPermission() {
        // Requests only if the permission is still missing, so a grant between the check and this
        // call sends nothing.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
        }
    }

    private void requestExternalStoragePermission() {
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_EXTERNAL_STORAGE_PERMISSION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_WRITE_EXTERNAL_STORAGE_PERMISSION) {
            // Exactly one result must come back granted; an empty result, as on a cancelled
            // request, shows the error dialog.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                buildImagePickerDialog();
            } else {
                MainActivity.ErrorDialog.newInstance(getString(R.string.request_permission_storage)).show(getFragmentManager(),
                        "dialog");
            }
        } else if (requestCode == REQUEST_CAMERA_PERMISSION) {
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                takePhoto();
            } else {
                MainActivity.ErrorDialog.newInstance(getString(R.string.request_permission_camera)).show(getFragmentManager(),
                        "dialog");
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored, leaving uriFromCamera set to the unused capture
        // path.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == ACTIVITY_PICK_PICTURE || requestCode == ACTIVITY_TAKE_PICTURE) {
                String path;
                // Gallery results are resolved through the content resolver; camera results use
                // the path chosen in takePhoto, where the output was directed.
                if (requestCode == ACTIVITY_PICK_PICTURE)
                    path = getPath(data.getData());
                else
                    path = uriFromCamera;
                // A null path from a failed lookup skips loadPhoto.
                if (path != null)
                    loadPhoto(path);
            }
        }
    }

    protected void loadPhoto(String path) {
    }

    protected String getPath(Uri uri) {
        String path = null;
        Cursor cursor = null;
        try {
            String[] projection = {MediaStore.MediaColumns.DATA};
            // Asks only for the DATA column; if the provider returns no row the path stays null.
            cursor = getActivity().getContentResolver().query(uri, projection, null, null, null);

            if (cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
                path = cursor.getString(columnIndex);
            }
        } catch (Exception e) {
            // Any failure, including a null cursor, is printed and yields a null path; finally
            // closes the cursor in every case.
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return path;
    }

    protected void updateUserLocation(Location location) {
        // The stored location is replaced only when Utils.isBetterLocation prefers the new one;
        // MapFragment feeds this from its location client.
        if (Utils.isBetterLocation(location, userLocation)) {
            userLocation = location;
        }
    }

    public void onSetDate(int requestCode, long date) {
    }

    protected void hideAllErrors() {
    }
}
