/*
 * Sends one HTTP request through a Volley queue and reports the outcome to a listener, with an
 * optional local JSON cache and a loading dialog around it. execute resets the error state. It
 * then serves a cached file if one exists, or checks connectivity and goes through executeMethod
 * to one of four request builders chosen by method. Every path ends in onSuccessResponse or
 * onErrorListenerResponse. These save the response, read its hasError code through parseJson, call
 * onSuccess or onError and dismiss the dialog. When offline, a connectivity receiver can rerun
 * executeMethod once the network returns.
 */
package wow.com.transportescolectivosbarreiro.ws;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import wow.com.transportescolectivosbarreiro.R;
import wow.com.transportescolectivosbarreiro.common.activities.MainActivity;
import wow.com.transportescolectivosbarreiro.common.utils.Utils;

public class Webservice {

    /**
     * Values for method; executeMethod dispatches on them, and any other value matches no case, so
     * no request is sent.
     */
    protected static final int POST = 0x00;
    protected static final int GET = 0x01;
    protected static final int GETARRAY = 0x02;
    protected static final int POSTARRAY = 0x03;
    protected Context context;
    protected ListenerWebserviceResponse listener;
    protected String url;
    protected Boolean success;
    /**
     * When true, a successful response leaves the dialog showing; only an error dismisses it,
     * because that path passes control as true.
     */
    protected boolean keepShowLoading = false;
    protected boolean showLoading;
    protected Boolean hasConnection;
    protected Boolean showConnectionDialog;
    /**
     * Holds hasError from a parsed response, or the HTTP status of a failed one; 0 together with
     * success means the call succeeded.
     */
    protected int errorCode;
    /**
     * Field messages keyed by field name, filled by getValidationErrors and handed to onError.
     */
    protected HashMap<String, String> errors;
    protected int method;
    /**
     * Together with dir and fileName it forms the cache path: dir "outros", fileName "stops" and
     * page 2 give files/outros/stops2.json.
     */
    protected int currentPage;
    protected String dir, fileName;
    protected Boolean cache;
    protected String appSecret, loginEmail, fbId;
    protected ProgressDialog progressDialog;
    protected RequestQueue queue;

    protected JsonObjectRequest jsObjRequest;
    protected JsonArrayRequest jsonArrayRequest;
    protected StringRequest postRequest;
    protected BroadcastReceiver connectionReceiver;

    /**
     * One listener shared by all four request types, so every network failure goes through
     * onErrorListenerResponse.
     */
    protected Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            onErrorListenerResponse(error);
        }
    };

    /**
     * Sets defaults: POST method, page 1, cache on, an empty fileName and empty credentials. With
     * an empty fileName nothing is ever saved, but hasCache still looks for files/outros/1.json.
     */
    public Webservice(Context context, ListenerWebserviceResponse listener) {
        this.context = context;
        this.listener = listener;
        success = true;
        showLoading = false;
        hasConnection = true;
        showConnectionDialog = true;
        errorCode = 0;
        errors = new HashMap<>();
        method = POST;
        currentPage = 1;
        dir = "outros";
        fileName = "";
        cache = true;
        appSecret = "";
        loginEmail = "";
        fbId = "";
        queue = Volley.newRequestQueue(context);

        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getString(R.string.loading));
        // Touching outside cannot close the dialog, but a back press can, and the cancel listener
        // below then cancels whichever of the three tracked requests exist.
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                if (queue != null) {
                    try {
                        if (jsObjRequest != null) {
                            queue.cancelAll(jsObjRequest);
                        }
                        if (jsonArrayRequest != null) {
                            queue.cancelAll(jsonArrayRequest);
                        }
                        if (postRequest != null) {
                            queue.cancelAll(postRequest);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    public Webservice(Context context, ListenerWebserviceResponse listener, String appSecret, String loginEmail, String fbId) {
        this(context, listener);
        this.appSecret = appSecret;
        this.loginEmail = loginEmail;
        this.fbId = fbId;
    }

    public void setShowLoading(boolean showLoading) {
        this.showLoading = showLoading;
    }

    public String getUrl() {
        return url;
    }

    public void setMethod(int method) {
        this.method = method;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public String getLoginEmail() {
        return loginEmail;
    }

    /**
     * The reset comes first so that state left by a previous call cannot turn a new success into
     * an error.
     */
    public void execute() {
        errors = new HashMap<>();
        errorCode = 0;
        success = true;
        // A cache hit answers through onSuccessResponse and returns true, so no request is sent.
        if (!hasCache() && checkConnection())
            executeMethod();
    }

    protected void executeMethod() {
        showLoadingAnimation();
        switch (method) {
            case POST:
                executePost();
                break;
            case GET:
                executeGet();
                break;
            case GETARRAY:
                executeGetWithArrayAsResult();
                break;
            case POSTARRAY:
                executePostWithArrayAsResult();
                break;
        }
    }

    /**
     * Reads the same path that saveFile writes. A file that loads as empty counts as a miss. A
     * file that does not parse still returns true, because getResponse gives null and the listener
     * then receives onError.
     */
    public boolean hasCache() {
        if (cache) {
            Log.i("WOW", "hasCache " + context.getFilesDir() + "/" + (dir.length() > 0 ? dir + "/" : "") + fileName + currentPage + ".json");
            File file = new File(context.getFilesDir() + "/" + (dir.length() > 0 ? dir + "/" : "") + fileName + currentPage + ".json");
            if (file.exists()) {
                String result = loadFile();
                if (result != null && result.length() > 0) {
                    // save is false so the cached copy is not written again.
                    onSuccessResponse(getResponse(result), false);
                    return true;
                }
            }
        }
        return false;
    }

    public void executeGet() {
        // The tag is set after the request is queued; cancelRequest(context) cancels every queued
        // request carrying that tag.
        jsObjRequest = new JsonObjectRequest(Request.Method.GET, url, "", new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                onSuccessResponse(response, true);
            }
        }, errorListener);
        jsObjRequest.setRetryPolicy(getRetryPolicy());

        queue.add(jsObjRequest);
        jsObjRequest.setTag(context);
    }

    /**
     * Volley returns a bare array, so it is wrapped as {"results": [...]} to fit the single
     * JSONObject path of onSuccessResponse and parseJson.
     */
    public void executeGetWithArrayAsResult() {
        showLoadingAnimation();
        jsonArrayRequest = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                JSONObject obj = new JSONObject();
                try {
                    obj.put("results", response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                onSuccessResponse(obj, true);
            }
        }, errorListener);
        jsonArrayRequest.setRetryPolicy(getRetryPolicy());

        queue.add(jsonArrayRequest);
        jsonArrayRequest.setTag(context);
    }

    /**
     * The reply comes back as text and goes through getResponse before parsing. The form fields
     * come from setParams, which subclasses can extend.
     */
    public void executePost() {
        showLoadingAnimation();
        postRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                onSuccessResponse(getResponse(response), true);
            }

        }, errorListener) {
            @Override
            protected Map<String, String> getParams() {
                return setParams();
            }

        };
        postRequest.setRetryPolicy(getRetryPolicy());

        queue.add(postRequest);
        postRequest.setTag(context);
    }

    /**
     * The body sent is whatever setBody returns; in this class that is null.
     */
    public void executePostWithArrayAsResult() {
        showLoadingAnimation();
        jsonArrayRequest = new JsonArrayRequest(Request.Method.POST, url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                JSONObject obj = new JSONObject();
                try {
                    obj.put("results", response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                onSuccessResponse(obj, true);
            }
        }, errorListener) {
            @Override
            protected Map<String, String> getParams() {
                return setParams();
            }

            @Override
            public byte[] getBody() {
                return setBody();
            }
        };
        jsonArrayRequest.setRetryPolicy(getRetryPolicy());

        queue.add(jsonArrayRequest);
        jsonArrayRequest.setTag(context);
    }

    /**
     * A new policy is built for each request: a 20000 ms timeout, no retries, and Volley's default
     * backoff multiplier.
     */
    protected DefaultRetryPolicy getRetryPolicy() {
        return new DefaultRetryPolicy(
                20000,
                0 /*no retries*/,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
    }

    /**
     * Subclasses override this to supply a raw body for the POST array request.
     */
    protected byte[] setBody() {
        return null;
    }

    /**
     * If no HTTP response exists, such as a timeout, errorCode keeps the 0 set by execute, so the
     * listener receives onError(0, errors).
     */
    protected void onErrorListenerResponse(VolleyError error) {
        NetworkResponse networkResponse = error.networkResponse;
        if (networkResponse != null) {
            errorCode = networkResponse.statusCode;
            Log.d("WOW", "VolleyError1->" + networkResponse.statusCode);
        }
        // true forces the dialog closed even when keepShowLoading is set.
        hideLoadingAnimation(true);

        listener.onError(errorCode, errors);
        Log.d("WOW", "VolleyError2->" + error.getMessage());
        Log.d("WOW", "VolleyError3->" + error.toString());
        error.fillInStackTrace();
    }

    /**
     * Also drops a pending connectivity receiver, so an offline request is not resent after the
     * caller has moved on.
     */
    public void cancelRequest(Context context) {
        queue.cancelAll(context);
        unregisterConnectionReceiver();
    }

    /**
     * The response is written to the cache before it is parsed, so a reply is saved whatever its
     * hasError value. {"hasError":0} leads to onSuccess, {"hasError":3} leads to onError(3,
     * errors), and a missing key or a null response leads to onError with the current code.
     */
    protected void onSuccessResponse(JSONObject response, Boolean save) {
        if (fileName.length() > 0 && save)
            saveFile(response);
        parseJson(response);
        if (success && errorCode == 0)
            listener.onSuccess();
        else
            listener.onError(errorCode, errors);
        hideLoadingAnimation(false);
    }

    /**
     * Handles a response that was fetched elsewhere exactly like a network reply, including the
     * cache write.
     */
    public void parseFromBatch(JSONObject response) {
        onSuccessResponse(response, true);
    }

    /**
     * When the two-argument constructor is used, the three credential fields are sent as empty
     * strings.
     */
    protected Map<String, String> setParams() {
        Map<String, String> params = new HashMap<>();
        params.put("locale", context.getString(R.string.locale));
        params.put("app_secret", appSecret);
        params.put("login_email", loginEmail);
        params.put("fb_id", fbId);
        return params;
    }

    /**
     * Turns JSON nulls into empty strings before parsing, so {"a":null} becomes {"a":""} and
     * getString later returns "" rather than failing. On a parse failure it clears success and
     * returns null.
     */
    protected JSONObject getResponse(String response) {
        try {
            Log.d("WOW", "getResponse->" + response);
            //para evitar o erro da conversao. deteta quando o objecto foi enviado a null
            response = response.replaceAll(": null", ": \"\"");
            response = response.replaceAll(":null", ":\"\"");

            return new JSONObject(response);
        } catch (Exception e) {
            success = false;
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Only hasError is read here; subclasses that parse more fields build on this. A missing or
     * non-integer hasError clears success.
     */
    protected void parseJson(JSONObject response) {
        if (response != null) {
            try {
                errorCode = response.getInt("hasError");

            } catch (Exception e) {
                success = false;
            }

        } else {
            success = false;
        }
    }

    public void showLoadingAnimation() {
        if (showLoading) {
            progressDialog.show();
        }
    }

    /**
     * control true closes the dialog regardless; false closes it only when keepShowLoading is off.
     */
    public void hideLoadingAnimation(boolean control) {
        if (progressDialog.isShowing()) {
            if (!keepShowLoading || control) {
                progressDialog.dismiss();
            }
        }
    }

    protected void saveFile(final JSONObject jObject) {
        Log.i("WOW", "saveFile " + context.getFilesDir() + "/" + (dir.length() > 0 ? dir + "/" : "") + fileName + currentPage + ".json");
        // The write runs on its own thread, so the caller continues before the file exists. The
        // file name and the response text are taken now, so the thread neither touches the object
        // being parsed nor follows a later page change. A "date" field with the current time in
        // milliseconds is added to the copy that is written.
        final String name = fileName + currentPage + ".json";
        final String response = String.valueOf(jObject);
        new Thread() {
            @Override
            public void run() {

                try {
                    JSONObject saved = new JSONObject(response);
                    Calendar time = new GregorianCalendar();
                    saved.put("date", time.getTimeInMillis());

                    OutputStreamWriter outputStreamWriter;
                    // dir is read when the thread runs, not when saveFile is called. If the
                    // directory cannot be created, nothing is written.
                    if (dir.length() > 0) {
                        File _dir = new File(context.getFilesDir() + "/" + dir);
                        if (!_dir.exists() || !_dir.isDirectory()) {
                            if (!_dir.mkdirs()) {
                                return;
                            }
                        }
                        final File file = new File(_dir, name);
                        outputStreamWriter = new OutputStreamWriter(new FileOutputStream(file));
                    } else {
                        outputStreamWriter = new OutputStreamWriter(
                                context.openFileOutput(name, Context.MODE_PRIVATE));
                    }
                    // toString(1) writes the JSON indented by one space per level.
                    outputStreamWriter.write(saved.toString(1));
                    outputStreamWriter.flush();
                    outputStreamWriter.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }.start();

    }

    /**
     * Returns "" on any failure, which hasCache treats as a missing cache.
     */
    protected String loadFile() {
        Log.i("WOW", "loadFile " + (dir.length() > 0 ? File.separator + dir : "") + File.separator + fileName + currentPage + ".json");
        try {
            File file = new File(context.getFilesDir(), (dir.length() > 0 ? dir + File.separator : "") + fileName + currentPage + ".json");
            FileInputStream inputStream = new FileInputStream(file);

            // The whole local file is read into one buffer sized by available().
            int size = inputStream.available();
            byte[] buffer = new byte[size];
            inputStream.read(buffer);
            inputStream.close();
            return new String(buffer, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Offline, the dialog and retry receiver are only set up when the context is a MainActivity
     * and showConnectionDialog is true; otherwise the call just returns false. Online, any
     * receiver left over from an earlier offline attempt is removed.
     */
    protected boolean checkConnection() {
        hasConnection = true;
        if (!Utils.checkConnection(context)) {
            if (context instanceof MainActivity && showConnectionDialog) {
                ((MainActivity) context).connectionDialog.show();
                registerConnectionReceiver();
            }
            hasConnection = false;
        } else {
            unregisterConnectionReceiver();
        }
        return hasConnection;
    }

    protected void registerConnectionReceiver() {
        // A second call while still offline replaces the receiver instead of adding another.
        unregisterConnectionReceiver();
        connectionReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                    if (Utils.checkConnection(context)) {
                        // executeMethod is called rather than execute, so the cache check and
                        // error reset are skipped on this retry.
                        executeMethod();
                    }
                }
            }
        };

        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(connectionReceiver, filter);
    }

    /**
     * connectionReceiver is not cleared after unregistering. A later call tries the same receiver
     * again, and the exception for a receiver that is already unregistered is caught here.
     */
    protected void unregisterConnectionReceiver() {
        try {
            if (connectionReceiver != null) {
                context.unregisterReceiver(connectionReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This and the getters below return a sentinel instead of throwing when a key is missing or
     * cannot be converted: -1 for numbers, "-" for strings and false for booleans.
     */
    protected int getInt(JSONObject object, String tag) {
        try {
            return object.getInt(tag);
        } catch (JSONException e) {
            return -1;
        }
    }

    protected String getString(JSONObject object, String tag) {
        try {
            return object.getString(tag);
        } catch (JSONException e) {
            return "-";
        }
    }


    protected Boolean getBoolean(JSONObject object, String tag) {
        try {
            return object.getBoolean(tag);
        } catch (JSONException e) {
            return false;
        }
    }

    protected double getDouble(JSONObject object, String tag) {
        try {
            return object.getDouble(tag);
        } catch (JSONException e) {
            return -1;
        }
    }

    protected long getLong(JSONObject object, String tag) {
        try {
            return object.getLong(tag);
        } catch (JSONException e) {
            return -1;
        }
    }

    /**
     * Expects the tag to hold an object whose DateTime string has six leading and two trailing
     * characters around the milliseconds, as in "/Date(123)/", which gives 123. A missing object
     * or field sets the time to -1.
     */
    protected Calendar getCalendar(JSONObject object, String tag) {
        Calendar calendar = new GregorianCalendar();
        try {
            JSONObject date = object.getJSONObject(tag);
            String t = date.getString("DateTime");
            calendar.setTimeInMillis(Long.parseLong(t.substring(6, t.length() - 2)));
        } catch (JSONException e) {
            calendar.setTimeInMillis(-1);
        }

        return calendar;
    }

    /**
     * Keeps only the first message for each requested field. For
     * {"validationErrors":{"email":["invalid"]}} and the keys email and name, errors gets
     * email=invalid and name is skipped.
     */
    protected void getValidationErrors(JSONObject object, String[] validationErrors) {
        JSONObject jsonValidationErrors = null;

        try {
            jsonValidationErrors = object.getJSONObject("validationErrors");

        } catch (JSONException ignored) {

        }

        if (jsonValidationErrors != null) {
            for (String error : validationErrors) {
                try {
                    errors.put(error, jsonValidationErrors.getJSONArray(error).getString(0));
                } catch (JSONException ignored) {

                }
            }
        }
    }

}
