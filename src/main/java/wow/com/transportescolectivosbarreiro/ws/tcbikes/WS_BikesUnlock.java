/*
 * Sends an unlock request for one bike and reports whether the server confirmed that same bike.
 * The caller must call setBike before execute, because execute reads the bike's serial number and
 * location to build the request body. The card number and chaveBike come from the constructor.
 * Once the response arrives, parseJson sets success and bikeUnlocked, and the caller reads the
 * result through isBikeUnlocked.
 */
package wow.com.transportescolectivosbarreiro.ws.tcbikes;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import wow.com.transportescolectivosbarreiro.R;
import wow.com.transportescolectivosbarreiro.app.data.Bike;
import wow.com.transportescolectivosbarreiro.ws.ListenerWebserviceResponse;
import wow.com.transportescolectivosbarreiro.ws.help_on_biz.WebserviceHelpOnBiz;

public class WS_BikesUnlock extends WebserviceHelpOnBiz {

    /**
     * Null until setBike is called; execute and getSerialNumber both dereference it.
     */
    protected Bike bike;
    /**
     * Stays false unless the response carries a bikenum equal to the bike's serial number.
     */
    private boolean bikeUnlocked;
    private String cardNumber, chaveBike;

    //Construtor da clase
    public WS_BikesUnlock(Context context, ListenerWebserviceResponse listener, String cardNumber, String chaveBike) {
        super(context, listener);
        this.cardNumber = cardNumber;
        this.chaveBike = chaveBike;
        bikeUnlocked = false;
    }

    public boolean isBikeUnlocked(){
        return bikeUnlocked;
    }

    public void setBike(Bike bike){
        this.bike = bike;
    }

    public Bike getBike(){
        return bike;
    }

    public String getSerialNumber(){
        return bike.getSerialNumber();
    }

    @Override
    public void execute() {
        // The arguments fill the ws_bikes_unlock format in this order: card number, chaveBike,
        // serial number, the device's ANDROID_ID, latitude, then longitude.
        body = String.format(
                context.getString(R.string.ws_bikes_unlock),
                cardNumber,
                chaveBike,
                bike.getSerialNumber(),
                Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID),
                String.valueOf(bike.getLocation().getLatitude()), String.valueOf(bike.getLocation().getLongitude())
        );
        Log.w("WOW", "WS_BikesUnlock -> " + bike.getSerialNumber());
        super.execute();
    }

    @Override
    protected void parseJson(JSONObject response) {
        try {
            if(response!=null){
                success = true;
                errorCode = 0;

                JSONArray results = response.getJSONArray("results");
                if(results!=null){
                    for(int i = 0; i<results.length(); i++){

                        JSONArray collection = results.getJSONObject(i).getJSONArray("collection");
                        if(collection!=null){
                            for(int j = 0; j<collection.length(); j++){
                                if(collection.getJSONObject(j).has("bikenum")){
                                    // Only the first collection entry that has a bikenum decides
                                    // the result, and the loops stop there. For example, serial
                                    // "123" and bikenum 123 give true. A non-numeric serial throws
                                    // here, and the catch then sets success to false.
                                    bikeUnlocked = Integer.valueOf(bike.getSerialNumber()) == getInt(collection.getJSONObject(j), "bikenum");
                                    return;
                                }
                            }
                        }

                    }
                }

            }else
                success = false;
        } catch (Exception e) {
            success = false;
            e.printStackTrace();
        }
    }
}
