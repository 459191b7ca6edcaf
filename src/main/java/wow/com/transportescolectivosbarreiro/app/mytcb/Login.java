/*
 * Login screen fragment with two ways to sign in: email and password through WS_Signin, and the
 * Facebook SDK, whose result fills ws_fbSignin with id, names, photo, gender and email before that
 * service is executed. Both services' success listeners end in performLogin. performLogin links
 * the device's push registration id to the user id, stores the returned credentials in
 * sharedPreferences, and hands control to the Home activity. The services and the Facebook
 * callback are set up once in onCreate, the views are bound in onCreateView, and pending requests
 * are cancelled in onDestroy. The Facebook flow only completes because onActivityResult passes
 * results on to callbackManager.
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
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gcm.GCMRegistrar;

import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import wow.com.transportescolectivosbarreiro.R;
import wow.com.transportescolectivosbarreiro.app.Home;
import wow.com.transportescolectivosbarreiro.common.fragments.MyFragment;
import wow.com.transportescolectivosbarreiro.common.utils.Utils;
import wow.com.transportescolectivosbarreiro.ws.ListenerWebserviceResponse;
import wow.com.transportescolectivosbarreiro.ws.backoffice.WS_FbSignin;
import wow.com.transportescolectivosbarreiro.ws.backoffice.WS_Signin;
import wow.com.transportescolectivosbarreiro.ws.push.WS_UpdateUserIdForDevice;

/**
 * Acts as the click listener for all four of its buttons and routes them by view id in onClick.
 */
public class Login extends MyFragment implements View.OnClickListener {

    /**
     *  COMPONENTES UI
     */
    private EditText fieldEmail;
    /**
     * Each error label is used together with its input field; showError and hideError always
     * receive the pair.
     */
    private TextView errorEmail;
    private EditText fieldPassword;
    private TextView errorPassword;

    /**
     *  WS
     */
    private WS_Signin ws_signin;
    /**
     * Filled piece by piece by the Facebook callbacks below; the setters must run before execute()
     * so the request carries the collected data.
     */
    private WS_FbSignin ws_fbSignin;

    /**
     * Login com facebook
     */
    private CallbackManager callbackManager;


    // -------------------------
    // Ciclo de vida
    // -------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The services and the Facebook callback are created here, once per fragment instance, and
        // not in onCreateView, which can run again whenever the view is rebuilt.
        super.onCreate(savedInstanceState);

        // Inicializa os WS
        // Signin
        ws_signin = new WS_Signin(getActivity(), new ListenerWebserviceResponse() {
            @Override
            public void onSuccess() {
                // The response values are read back from ws_signin itself; fb_id is passed as an
                // empty string, so the stored fb_id marks this as an email login.
                performLogin( ws_signin.getAppSecret(), ws_signin.getLoginEmail(), "", ws_signin.getId(), ws_signin.getCard() );
            }

            @Override
            public void onError(int statusCode, HashMap messages){
                // Server errors are keyed by field name, and only the email and password keys are
                // shown. Both can appear at once, and any other key is ignored.
                if (messages.containsKey("email")) {
                    showError(fieldEmail, errorEmail, messages.get("email").toString());
                }
                if (messages.containsKey("password")) {
                    showError(fieldPassword, errorPassword, messages.get("password").toString());
                }
            }
        });

        // Signin com facebook
        ws_fbSignin = new WS_FbSignin(getActivity(), new ListenerWebserviceResponse() {
            @Override
            public void onSuccess() {
                        // Mirror of the email path: login_email is empty and the Facebook id is
                        // filled.
                        performLogin( ws_fbSignin.getAppSecret(), "", ws_fbSignin.getFbId(), ws_fbSignin.getId(), ws_fbSignin.getCard() );
                    }

                    // Facebook sign-in failures from the backend show nothing to the user.
                    @Override
                    public void onError (int statusCode, HashMap messages) {
                    }
                }
        );

        // LOGIN COM FACEBOOK
        callbackManager = CallbackManager.Factory.create();
        // Results reach this callback only through callbackManager.onActivityResult, which is
        // called in onActivityResult below.
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    /*
                    O objecto Access Token contém o ID do utilizador do Facebook (fb_id).
                    Para obter o nome e foto do perfil do utilizador, utilizamos o Profile actual,
                    obtido com o Profile.getCurrentProfile().
                    Caso o Profile ainda não tenha os dados, um ProfileTracker recebe
                    o evento quando o profile estiver pronto.
                    De seguida extraímos o email, género e nome dos dados da API do Facebook.
                    No final é efectuado o WS para autenticação.
                      */
                    private ProfileTracker mProfileTracker;

                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // A login result without an access token does nothing, and no request is
                        // sent.
                        if ( loginResult.getAccessToken() != null ) {

                            // The Facebook user id is set first because it is the value checked
                            // before the backend sign-in runs.
                            ws_fbSignin.setFbId( loginResult.getAccessToken().getUserId() );
                            try {

                                // Obtemos o profile actual (Caso este não esteja ainda criado, esse evento é recebido no ProfileTracker)
                                Profile profile = Profile.getCurrentProfile();
                                // The current profile may not be loaded yet right after login. In
                                // that case the names and photo come from the tracker or the Graph
                                // fallback.
                                if ( profile != null ) {
                                    // Objecto existe, guarda dados
                                    ws_fbSignin.setFirstName( profile.getFirstName() );
                                    ws_fbSignin.setLastName( profile.getLastName() );
                                    // Asks for a 900 by 900 profile picture URI.
                                    ws_fbSignin.setPhotoUrl( profile.getProfilePictureUri(900, 900).toString() );
                                }

                            } catch (Exception e) {
                                // A failure while reading the profile is only logged, and the flow
                                // continues to the tracker and the Graph request.
                                e.printStackTrace();
                            }

                            // The tracker is created even when a profile was already read. On the
                            // first profile change it overwrites the names and photo, then stops
                            // tracking itself.
                            mProfileTracker = new ProfileTracker() {
                                @Override
                                protected void onCurrentProfileChanged(Profile oldProfile, Profile profile) {
                                    ws_fbSignin.setFirstName( profile.getFirstName() );
                                    ws_fbSignin.setLastName( profile.getLastName() );
                                    ws_fbSignin.setPhotoUrl( profile.getProfilePictureUri(900, 900).toString() );
                                    mProfileTracker.stopTracking();
                                }
                            };
                            mProfileTracker.startTracking();

                            /*
                            Obtem o REQUEST para a DATA DO UTILIZADOR
                            */
                            GraphRequest request = GraphRequest.newMeRequest( loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                                        @Override
                                        public void onCompleted(JSONObject object, GraphResponse response) {
                                            // If the Graph response has no object, nothing is
                                            // filled in, but the sign-in step below still runs.
                                            if ( object != null) try {

                                                //*** Imagem ***
                                                if ( ws_fbSignin.getPhotoUrl().length() == 0 ) ws_fbSignin.setPhotoUrl("https://graph.facebook.com/" + object.getString("id") + "/picture?type=large");

                                                //*** Nome ***
                                                if ( ws_fbSignin.getFirstName().length() == 0 ) ws_fbSignin.setFirstName( object.getString("first_name") );
                                                // Graph values only fill fields that are still
                                                // empty, so values already taken from the Profile
                                                // win. For example, a first name set from the
                                                // profile is kept even if Graph returns a different
                                                // one.
                                                if ( ws_fbSignin.getLastName().length() == 0 ) ws_fbSignin.setLastName( object.getString("last_name") );

                                                //*** Género ***
                                                if ( !object.isNull("gender") ) ws_fbSignin.setGender( object.getString("gender") );

                                                //*** Email ***
                                                if ( !object.isNull("email") ) ws_fbSignin.setEmail( object.getString("email") );

                                            } catch (JSONException e) {
                                                // A JSONException partway through keeps the fields
                                                // set before it. Afterwards the backend sign-in runs
                                                // only if a Facebook id was stored; otherwise a
                                                // generic web service error alert is shown.
                                                e.printStackTrace();
                                            }

                                            //*** Efectua o PEDIDO ***
                                            //*** Efectua o LOGIN no BO ***
                                            if ( ws_fbSignin.getFbId().length() > 0 ) ws_fbSignin.execute();
                                            else ((MyFragmentListener)getActivity()).onShowAlert( getString(R.string.erro_webservices) );

                                        }
                                    });

                            // The Graph "me" request returns only the fields named here. The
                            // isNull checks above handle gender or email coming back absent.
                            Bundle parameters = new Bundle();
                            parameters.putString("fields", "id,first_name,last_name,email,gender");
                            request.setParameters(parameters);
                            // The Graph request runs asynchronously, so its callback and the
                            // ProfileTracker may fire in either order.
                            request.executeAsync();

                        }
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onError(FacebookException e) {
                    }
                }
        );
    }

    /**
     * Binds the fields and error labels used by validation and the web service listeners, and
     * attaches this fragment as the listener for its four buttons.
     */
    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {

        // Inflaciona o layout
        View view = inflater.inflate(R.layout.login, container, false);

        //*** Associa os componentes ***
        fieldEmail = (EditText) view.findViewById(R.id.login_field_email);
        errorEmail = (TextView) view.findViewById(R.id.login_error_email);
        fieldPassword = (EditText) view.findViewById(R.id.login_field_password);
        errorPassword = (TextView) view.findViewById(R.id.login_error_password);

        //*** Associa os listeners ***
        view.findViewById(R.id.login_btn_login).setOnClickListener(this);
        view.findViewById(R.id.login_btn_facebook).setOnClickListener(this);
        view.findViewById(R.id.login_btn_register).setOnClickListener(this);
        view.findViewById(R.id.login_btn_recover_password).setOnClickListener(this);

        return view;
    }

    @Override
    public void onDestroy(){
        // Pending sign-in requests are cancelled when the fragment is destroyed, using the
        // activity as context.
        super.onDestroy();
        // CANCELA OS WEBSERVICES
        if (ws_fbSignin != null) ws_fbSignin.cancelRequest(getActivity());
        if (ws_signin != null) ws_signin.cancelRequest(getActivity());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding, the Facebook login result would never reach the callback
        // registered in onCreate.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }


    // -------------------------
    // OnClick dos botões
    // -------------------------

    /**
     * Executa o processo de clique nos botões
     * @param v Referência ao botão pressionado
     */
    @Override
    public void onClick( View v ) {
        // Clicks from views with any other id fall through and are ignored.
        switch ( v.getId() ) {

            case R.id.login_btn_login :
                onClickLogin();
                break;

            case R.id.login_btn_facebook :
                onClickFacebook();
                break;

            case R.id.login_btn_register :
                onClickRegister();
                break;

            case R.id.login_btn_recover_password :
                onClickRecoverPassword();
                break;

        }
    }

    /**
     * Valida os dados introduzidos e efectua o WS de validação do login
     */
    private void onClickLogin() {
        ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(fieldEmail.getWindowToken(), 0);

        // Remove todos os erros
        hideAllErrors();

        // Only checks that both fields are non-empty. Format and credential problems come back
        // from the server through the onError keys.
        if ( fieldEmail.getText().length() > 0 && fieldPassword.getText().length() > 0) {

            ws_signin.setEmail( fieldEmail.getText().toString() );
            ws_signin.setPassword( fieldPassword.getText().toString() );
            ws_signin.execute();

        } else {

            // Each empty field gets its own mandatory-field message, so both can show at the same
            // time.
            if (fieldEmail.getText().length() == 0) showError(fieldEmail, errorEmail, Utils.getMandatoryError(getActivity(), R.string.email));
            if (fieldPassword.getText().length() == 0) showError(fieldPassword, errorPassword, Utils.getMandatoryError(getActivity(), R.string.password));
        }
    }

    /**
     * Efectua o login com o Facebook
     */
    private void onClickFacebook() {
        // Only the public_profile permission is requested. Passing this fragment makes the result
        // come back through its onActivityResult.
        LoginManager.getInstance().logInWithReadPermissions( this, Arrays.asList("public_profile") );
    }

    /**
     * Executa o processo de fazer login
     */
    private void performLogin( String app_secret, String login_email, String fb_id, int user_id, String card ) {

        //*** Actualiza o user id na base de dados online ***
        new WS_UpdateUserIdForDevice(getActivity(), new ListenerWebserviceResponse() {
            // The result of the device update is ignored either way; the login continues without
            // waiting for it.
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(int statusCode, HashMap messages) {
            }
        },
                user_id,
                GCMRegistrar.getRegistrationId(getActivity())
        ).execute();

        //*** Guarda das credenciais recebidas ***
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Exactly one of login_email and fb_id is non-empty, depending on which sign-in path
        // called this method.
        editor.putString("app_secret", app_secret);
        editor.putInt("user_id", user_id);
        editor.putString("login_email", login_email);
        editor.putString("fb_id", fb_id);
        editor.putString("card_nr", card);
        // apply() writes the preferences in the background without blocking the UI thread.
        editor.apply();

        //***  O utilizador fez login com sucesso, simula o clique no item 5 do menu ***
        ((Home)getActivity()).simulateItemMenuClick(5);

    }

    /**
     * Abre o ecrã de REGISTAR
     */
    private void onClickRegister() {
        // The intent action is the app package string concatenated with the register screen
        // string.
        startActivity( new Intent(getString(R.string.app_package) + getString(R.string.ecra_register)) );
    }

    /**
     * Abre o ecrã de RECUPERAR PASSWORD
     */
    private void onClickRecoverPassword() {
        // Opens the recover password screen by an action string built the same way as the register
        // screen.
        Intent intent = new Intent( getString(R.string.app_package) + getString(R.string.ecra_forgot_password) );
        //*** DADOS ***
        Bundle bundle = new Bundle();
        // Pre-fills the recovery screen with whatever is typed in the email field, even when it is
        // empty.
        bundle.putString("email", fieldEmail.getText().toString());
        // The data is nested as a Bundle under the EXTRA_INTENT key, so the receiving screen must
        // read it from there.
        intent.putExtra(Intent.EXTRA_INTENT, bundle);
        //*** LANÇA A ACTIVIDADE ***
        getActivity().startActivity( intent );
    }

    @Override
    protected void hideAllErrors() {
        // Clears both field and label pairs, so that errors from a previous attempt disappear
        // before new validation or server errors are shown.
        hideError(fieldEmail, errorEmail);
        hideError(fieldPassword, errorPassword);

    }

}
