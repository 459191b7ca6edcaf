/*
 * Loads the signed-in user's profile together with the county list, using the credentials passed
 * to the base constructor. parseJson resets both outputs. On hasError 0 it copies the profile
 * object's fields into a ProfileData and builds County objects with their localities from
 * results.county_DS. On code 1 it reports validation errors for password and email. A null reply
 * or an exception clears success, leaving whatever was filled before the failure.
 */
package wow.com.transportescolectivosbarreiro.ws.backoffice;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import wow.com.transportescolectivosbarreiro.R;
import wow.com.transportescolectivosbarreiro.app.data.County;
import wow.com.transportescolectivosbarreiro.app.data.Item;
import wow.com.transportescolectivosbarreiro.app.data.ProfileData;
import wow.com.transportescolectivosbarreiro.ws.ListenerWebserviceResponse;
import wow.com.transportescolectivosbarreiro.ws.Webservice;

public class WS_GetProfile extends Webservice {

    // Data
    private ProfileData profileData;
    /**
     * Filled by parseJson, whose local counties array shadows this field; that is why it is
     * written through the explicit this prefix there.
     */
    private ArrayList<County> counties;

    public WS_GetProfile(Context ct, ListenerWebserviceResponse lwr, String appSecret, String loginEmail, String fbId) {
        super(ct, lwr, appSecret, loginEmail, fbId);
        url = ct.getString(R.string.ws_path) + ct.getString(R.string.ws_get_profile);
        profileData = new ProfileData();
        counties = new ArrayList<>();
    }

    /*
     * Getters
     */
    public ProfileData getProfileData() {
        return profileData;
    }

    public ArrayList<County> getCounties() {
        return counties;
    }

    /*
     * Override implementation
     */

    @Override
    protected void parseJson(JSONObject json) {
        JSONObject results, profile;
        JSONArray counties, locations;
        County county;

        // Both outputs are recreated on each parse, so a repeated call starts from empty outputs
        // rather than adding to the last result.
        profileData = new ProfileData();
        this.counties = new ArrayList<>();

        try {
            if (json != null) {
                errorCode = json.getInt("hasError");
                if(errorCode == 0) {
                    try {
                        results = json.getJSONObject("results");
                        if (results != null) {
                            // The profile is read before the counties. A reply without county_DS
                            // therefore still leaves a filled ProfileData while success is
                            // cleared.
                            profile = results.getJSONObject("profile");

                            profileData.setName(getString(profile, "name"));
                            profileData.setLocationId(getInt(profile, "location_id"));
                            profileData.setAddress(getString(profile, "address"));
                            profileData.setBirthdate(getString(profile, "birthdate"));
                            profileData.setGender(getString(profile, "gender"));
                            profileData.setPhone(getString(profile, "phone"));
                            profileData.setCardNr(getString(profile, "card_nr"));
                            profileData.setTaxNr(getString(profile, "tax_nr"));
                            profileData.setEmail(getString(profile, "email"));
                            // has_fb and has_password are read through the base getBoolean helper
                            // and new_msgs through getInt; the other fields are read as strings.
                            profileData.setHasFb(getBoolean(profile, "has_fb"));
                            profileData.setHasPassword(getBoolean(profile, "has_password"));
                            profileData.setNewMsgs(getInt(profile, "new_msgs"));
                            profileData.setPhotoUrl(getString(profile, "photo_url"));

                            // This assigns the local JSONArray, not the field; parsed counties are
                            // appended to this.counties below.
                            counties = results.getJSONArray("county_DS");
                            if (counties != null) {
                                for(int i=0; i<counties.length(); i++) {
                                    county = new County(getInt(counties.getJSONObject(i), "id"), getString(counties.getJSONObject(i), "description"));
                                    // A county without a locations key makes getJSONArray throw.
                                    // That ends the loop with earlier counties kept and success
                                    // cleared.
                                    locations = counties.getJSONObject(i).getJSONArray("locations");
                                    if(locations != null) {
                                        for(int j=0; j<locations.length(); j++) {
                                            county.addLocality(new Item(getInt(locations.getJSONObject(j), "id"), getString(locations.getJSONObject(j), "description")));
                                        }
                                    }
                                    this.counties.add(county);
                                }
                            }
                        }
                    } catch (Exception e) {
                        success = false;
                    }
                }
                else if(errorCode == 1) { // validation error
                    getValidationErrors(json, new String [] { "password", "email" });
                }
            } else {
                success = false;
            }
        } catch (Exception e) {
            success = false;
            e.printStackTrace();
        }
    }
}
