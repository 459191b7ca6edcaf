/*
 * String keys shared across the app and grouped by feature, so every sender and reader of a
 * bundle, request parameter or stored value spells each key the same way. Each field is a
 * compile-time constant, so the compiler copies its value into every class that reads it; after
 * changing a value, rebuild all users, not only this class.
 */
package wow.com.transportescolectivosbarreiro.common.utils;

public class MyConstants {

    public final static String TAG = "WOW";
    public final static String SHAREDPREFERENCES = "tcb";

    //API Connect
    public final static String APP_SECRET = "app_secret";
    public final static String URL = "url";

    //RecyclerView
    public final static String CURRENT_PAGE = "current_page";
    public final static String LAST_PAGE = "last_page";
    public final static String PAGE = "page";

    //bundle
    public final static String ADDRESS = "address";
    /**
     * Key case varies, snake_case here and camelCase in validationErrors, and string keys compare
     * case-sensitively, so a lookup must match the literal exactly.
     */
    public final static String BIRTHDATE = "birthdate";
    public final static String DATA = "data";
    public final static String EMAIL = "email";
    public final static String FIRST_NAME = "first_name";
    public final static String LAST_NAME = "last_name";
    public final static String VALIDATION_ERRORS = "validationErrors";
    public final static String LOCALE = "locale";

    public final static String GENDER = "gender";
    public final static String NAME = "name";
    public final static String PASSWORD = "password";
    public final static String PASSWORD_CONFIRMATION = "password_confirmation";

    public final static String IN = "in";
    public final static String FILE_NAME = "filename";
    public final static String ATTACHMENTS = "attachments";
    public final static String ATTACH64 = "attach64";
    public final static String IMG64 = "img64";
    public final static String SUBJECT = "subject";
    public final static String NEW_MSGS = "new_msgs";
    /**
     * Holds the same value as ARG_CONVERSATION, so both names address one key; putting both into
     * one bundle keeps only the later write.
     */
    public final static String CONVERSTAION = "conversation";

    //Bundle args
    public final static String ARG_LOCATION = "location";
    public final static String ARG_SCHEDULES = "schedules";
    public final static String ARG_ROUTE = "route";
    public final static String ARG_VEHICLES = "vehicles";
    public final static String ARG_SELECTED = "selected";

    //Tab Layout
    public final static String ARG_FIRSTTIME = "firstTime";
    /**
     * ARG_DATE and DATE below share the value date and act as one key.
     */
    public final static String ARG_DATE = "date";
    public final static String ARG_HORARIO = "horario";
    public final static String DATE = "date";
    public final static String ARG_COUNTIES = "counties";
    /**
     * COUNTIES is county_DS, not counties, so it cannot stand in for ARG_COUNTIES.
     */
    public final static String COUNTIES = "county_DS";
    public final static String CONTENT = "content";
    /**
     * FIRST_TIME (first_time) and ARG_FIRSTTIME (firstTime) are different keys, so a value written
     * under one is not found when read under the other.
     */
    public final static String FIRST_TIME = "first_time";
    public final static String ARG_HORARIOS = "horarios";

    //Profile
    public final static String PROFILE = "profile";
    public final static String ARG_PROFILE_DATA = "profile_data";
    public final static String ARG_ERRORS = "errors";
    public final static String ARG_LOCAL_ERRORS = "local_errors";
    public final static String HAS_ERROR = "hasError";
    public final static String PHOTO_URL = "photo_url";

    //Routes
    public final static String ARG_DESTINATION = "destination";
    public final static String ARG_ORIGIN = "origin";
    public final static String ARG_ROUTES = "routes";
    public final static String ARG_POLYLINES = "polylines";
    public final static String ARG_PARAGENS = "paragens";
    public final static String ARG_PARAGEM = "paragem";
    public final static String ARG_LOCALITY = "locality";
    public final static String RESULTS = "results";
    /**
     * These bike and user keys are camelCase, unlike most keys in this class.
     */
    public final static String ARG_CHAVE_BIKE = "chaveBike";
    public final static String ARG_TCBIKES_CARD_NUMBER = "tcbikesCardNumber";
    public final static String ARG_USER_ID = "userId";
    public final static String ARG_LAST_BIKE_ID = "lastBikeId";
    public final static String ARG_LAST_BIKE_SERIAL_NUMBER = "lastBikeSerialNumber";

    //Messages
    public final static String MSG_ID = "msg_id";
    public final static String ARG_CONVERSATION = "conversation";
    public final static String ARG_CONVERSATIONS = "conversations";

    //Tickets Activity
    public final static String ARG_BIRTHDATE = "birthdate";
    /**
     * Equal in value to BIRTHDATE, so both names read and write the same key.
     */
    public final static String ARG_CAREER = "career";
    public final static String ARG_IMAGE = "image";
    public final static String CARD_NUMBER = "card_nr";
    public final static String DESCRIPTION = "description";
    public final static String FB_EMAIL = "fb_email";
    public final static String FB_ID = "fb_id";
    public final static String HAS_ATTCHS = "has_attchs";
    public final static String HAS_FB = "has_fb";
    public final static String HAS_PASSWORD = "has_password";
    public final static String ID = "id";
    public final static String LOGIN_EMAIL = "login_email";
    public final static String PHONE = "phone";
    public final static String STATE_ID = "state_id";
    public final static String TAX_NUMBER = "tax_nr";
    /**
     * USER_ID (user_id) and ARG_USER_ID (userId) are different keys and cannot be swapped.
     */
    public final static String USER_ID = "user_id";
    public final static String CURRENT_PASSWORD = "current_password";

    //Schedules
    public final static String LOCATIONS = "locations";
    public final static String LOCATION_ID = "location_id";
    public final static String PUSH = "push";
    public final static String ARG_CAREERS = "careers";
    /**
     * Same value as ATTACHMENTS in the bundle group, so the two are one key.
     */
    public final static String ARG_ATTACHMENTS = "attachments";
    public final static String DELETE_PHOTO = "delete_photo";
    public final static String ARG_BE_TOKEN = "be_token";
    public final static String LABEL = "label";
    public final static String FARES_DROPDOWN = "fares_dropdown";
}
