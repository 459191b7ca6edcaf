/*
 * Registers a card holder for bikes and, on acceptance, yields the chavebike key. Callers set the
 * name, address, NIF and card number through the setters before execute, which formats them into
 * the body. parseJson reads only the first collection entry. An existecard1 of "-1" means a
 * refusal, which is mapped to an error code and an entry in errors. Any other value means
 * acceptance, and chavebike1 is kept for getChavebike.
 */
package wow.com.transportescolectivosbarreiro.ws.tcbikes;

import android.content.Context;
import android.provider.Settings;

import org.json.JSONArray;
import org.json.JSONObject;

import wow.com.transportescolectivosbarreiro.R;
import wow.com.transportescolectivosbarreiro.ws.ListenerWebserviceResponse;
import wow.com.transportescolectivosbarreiro.ws.help_on_biz.WebserviceHelpOnBiz;

public class WS_RegisterUserBikes extends WebserviceHelpOnBiz {

    /**
     * parseJson puts these codes in errorCode for the three refusal texts it recognises, and
     * success stays true for them.
     */
    public static int CARTAO_JA_VALIDO = 56,
            NIF_INVALIDO = 57,
            CARTAO_SEM_VALIDADE = 58;

    private String name, address, nif, cardNumber, chavebike;

    //Construtor da clase
    public WS_RegisterUserBikes(Context context, ListenerWebserviceResponse listener) {
        super(context, listener);
        showLoading = true;
    }

    public void setName(String name){
        this.name = name;
    }

    public void setAddress(String address){
        this.address = address;
    }

    public void setNif(String nif){
        this.nif = nif;
    }

    public void setCardNumber(String cardNumber){
        this.cardNumber = cardNumber;
    }

    public String getChavebike(){
        return chavebike;
    }

    @Override
    public void execute() {
        // Each user value passes through JSONObject.quote, which adds surrounding quotes and
        // escapes characters such as quotes and backslashes. The format must therefore place them
        // as bare JSON values. The ANDROID_ID is inserted unquoted.
        body = String.format(context.getString(R.string.ws_user_bike),
                Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID),
                JSONObject.quote(cardNumber),
                JSONObject.quote(name),
                JSONObject.quote(address),
                JSONObject.quote(nif)
        );

        super.execute();
    }

    @Override
    protected void parseJson(JSONObject response) {
        try {
            if(response!=null){
                success = true;
                errorCode = 0;

                // Only the first result and its first collection entry are examined. A missing
                // results array throws, and the catch sets success to false.
                JSONObject result = response.getJSONArray("results").getJSONObject(0);
                JSONArray collection = result.getJSONArray("collection");

                if(collection!=null && collection.length()>0){

                    String err = getString(collection.getJSONObject(0), "existecard1");
                    // For example, existecard1 "-1" with descritivoerro1 "NIF Invalido" gives
                    // errorCode 57 and an errors entry tax_nr = "NIF Invalido", while success
                    // remains true.
                    if(err.equals("-1")){
                        err = getString(collection.getJSONObject(0), "descritivoerro1");
                        if(err.equals("Cart\u00e3o J\u00e1 Valido")){
                            errorCode = CARTAO_JA_VALIDO;
                            errors.put("card_nr", err);
                        }else{
                            if(err.equals("NIF Invalido")){
                                errorCode = NIF_INVALIDO;
                                errors.put("tax_nr", err);
                            }else if(err.equals("Cartao Sem Validade / Inexistente")){
                                errorCode = CARTAO_SEM_VALIDADE;
                                errors.put("card_nr", err);
                            }else{
                                // Any other refusal is still a failure, shown on the card.
                                success = false;
                                errors.put("card_nr", err);
                            }
                        }
                    }else{
                        // Any existecard1 other than "-1" counts as acceptance. chavebike stays
                        // null when the collection is empty.
                        chavebike = getString(collection.getJSONObject(0), "chavebike1");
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
