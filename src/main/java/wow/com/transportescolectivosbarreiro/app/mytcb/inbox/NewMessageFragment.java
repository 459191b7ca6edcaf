/*
 * Composes and sends a message with optional photo attachments. sendMessage checks that the
 * subject and content are not empty, then sends the text through WS_MessagesSend. On success, each
 * attachment is uploaded in its own request using the returned message id. attachsSent counts down
 * on every upload callback, and at zero the screen shows success and finishes its activity. Photos
 * come from MyFragment's photo flow: the dialog leads to getPhoto or onClickTakePhoto, and then to
 * loadPhoto, and they are kept across recreation. myOnCreate and myOnCreateView are hooks for
 * subclasses; overriding myOnCreate replaces the creation of the send request.
 */
package wow.com.transportescolectivosbarreiro.app.mytcb.inbox;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import wow.com.transportescolectivosbarreiro.R;
import wow.com.transportescolectivosbarreiro.app.data.Attachment;
import wow.com.transportescolectivosbarreiro.common.fragments.MyFragment;
import wow.com.transportescolectivosbarreiro.common.utils.Utils;
import wow.com.transportescolectivosbarreiro.components.views.ScrollableGridView;
import wow.com.transportescolectivosbarreiro.ws.ListenerWebserviceResponse;
import wow.com.transportescolectivosbarreiro.ws.backoffice.WS_MessagesAddAttch;
import wow.com.transportescolectivosbarreiro.ws.backoffice.WS_MessagesSend;

public class NewMessageFragment extends MyFragment implements View.OnClickListener{

    protected EditText fieldSubject;
    protected TextView errorSubject;
    protected EditText fieldContent;
    protected TextView errorContent;

    /**
     * Uploads still pending. It is set to the attachment count before the first request starts and
     * is decremented by each callback; reaching zero calls messageSentSuccessfully.
     */
    protected int attachsSent;
    private WS_MessagesSend ws_messagesSend;
    protected ScrollableGridView gridAttachments;
    protected AdapterAttachments adapterAttachments;
    /**
     * The same list object is given to the adapter, so items added by loadPhoto appear after
     * notifyDataSetChanged.
     */
    protected ArrayList<Attachment> attachments;
    /**
     * Holds every upload request created, so onDestroy can cancel them.
     */
    protected ArrayList<WS_MessagesAddAttch> ws_messagesAddAttachs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        attachments = new ArrayList<>();
        // Replaces the empty list with the one from onSaveInstanceState before the adapter
        // receives it.
        if (savedInstanceState!=null)
            attachments = savedInstanceState.getParcelableArrayList("attachments");

        adapterAttachments = new AdapterAttachments(getActivity());
        adapterAttachments.setAttachments(attachments);

        ws_messagesAddAttachs = new ArrayList<>();

        attachsSent = 0;

        // Runs last, so an override can rely on the adapter, the lists and the counter already
        // being set up.
        myOnCreate();
    }

    protected void myOnCreate(){
        // The message id returned by the server links each attachment upload to the sent message.
        ws_messagesSend = new WS_MessagesSend(getActivity(),new ListenerWebserviceResponse() {
            @Override
            public void onSuccess() {
                sendAttachments(ws_messagesSend.getMsgId());
            }

            @Override
            public void onError(int errorCode, HashMap errorData) {
                ((MyFragmentListener) getActivity()).onShowAlert(getString(R.string.erro_webservices));
            }
        },getAppSecret(),getLoginEmail(),getFbId());
    }

    /**
     * Example: with 3 attachments the counter starts at 3, each success or error lowers it, and
     * the third callback reaches 0 and finishes the screen. Failed uploads count as finished too.
     * With no attachments the screen finishes at once.
     */
    protected void sendAttachments(int id_message){
        if (attachments.size()>0){
            // Set to the full count before the first request runs, so an early callback cannot
            // reach zero while later uploads are still being started.
            attachsSent = attachments.size();
            for (Attachment attachment:attachments){
                ws_messagesAddAttachs.add(new WS_MessagesAddAttch(getActivity(), new ListenerWebserviceResponse() {
                    @Override
                    public void onSuccess() {
                        attachsSent--;
                        if (attachsSent == 0)
                            messageSentSuccessfully();
                    }

                    @Override
                    public void onError(int errorCode, HashMap errorData) {
                        attachsSent--;
                        if (attachsSent == 0)
                            messageSentSuccessfully();
                    }
                }, getAppSecret(), getLoginEmail(), getFbId(), id_message, attachment));


                // Executes the request that was just appended, which is the last element of the
                // list.
                ws_messagesAddAttachs.get(ws_messagesAddAttachs.size()-1).execute();
            }
        } else {
            messageSentSuccessfully();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.inbox_new_message_fragment, container, false);

        gridAttachments = (ScrollableGridView)view.findViewById(R.id.new_message_gridView);
        gridAttachments.setAdapter(adapterAttachments);

        view.findViewById(R.id.new_message_btn_add_attach).setOnClickListener(this);

        fieldContent = (EditText) view.findViewById(R.id.new_message_field_content);
        errorContent = (TextView) view.findViewById(R.id.new_message_error_content);
        fieldSubject = (EditText) view.findViewById(R.id.new_message_field_subject);
        errorSubject = (TextView) view.findViewById(R.id.new_message_error_subject);

        // Called after every field has been found, so an override can use them.
        myOnCreateView();

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelableArrayList("attachments",attachments);
        super.onSaveInstanceState(outState);
    }

    // menus
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_new_message, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case R.id.action_send:
                sendMessage();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (ws_messagesSend!=null)
            ws_messagesSend.cancelRequest(getActivity());

        // Cancels every upload request that was started, skipping null entries.
        for (WS_MessagesAddAttch ws_messagesAddAttch:ws_messagesAddAttachs)
            if (ws_messagesAddAttch!=null)
                ws_messagesAddAttch.cancelRequest(getActivity());
    }

    protected void myOnCreateView(){

    }

    protected void sendMessage(){

        hideAllErrors();

        // Both fields need at least one character, and whitespace counts. For example, a subject
        // of " " passes this check.
        if (fieldContent.getText().length()>0 && fieldSubject.getText().length()>0){

            ws_messagesSend.setContent(fieldContent.getText().toString());
            ws_messagesSend.setSubject(fieldSubject.getText().toString());
            ws_messagesSend.execute();
        } else {

            // Each empty field gets its own error, so both errors can show at once.
            if (fieldSubject.getText().length()<=0)
                showError(fieldSubject,errorSubject,Utils.getMandatoryError(getActivity(),R.string.subject));
            if (fieldContent.getText().length()<=0)
                showError(fieldContent,errorContent,Utils.getMandatoryError(getActivity(),R.string.message));
        }
    }

    @Override
    protected void hideAllErrors(){

        // Hides the soft keyboard using the content field's window token before the errors are
        // cleared.
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(fieldContent.getWindowToken(), 0);

        hideError(fieldSubject,errorSubject);
        hideError(fieldContent,errorContent);
    }

    protected void messageSentSuccessfully(){
        Toast.makeText(getActivity(),getString(R.string.message_sent_successfully),Toast.LENGTH_LONG).show();
        // Finishing the host activity closes the compose screen.
        getActivity().finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.new_message_btn_add_attach:
                onClickChangePhoto();
                break;
        }
    }

    // Photos
    @Override
    protected void buildImagePickerDialog() {
        // The dialog is built once and reused on later calls.
        if (dialogPickPhoto == null) {
            final AlertDialog.Builder build = new AlertDialog.Builder(getActivity());

            final String[] options = super.getResources().getStringArray(R.array.pick_photo);
            build.setTitle(super.getString(R.string.pick_photo));
            build.setItems(options, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Index 0 calls getPhoto and index 1 calls onClickTakePhoto, following the
                    // order of R.array.pick_photo. Any other index only dismisses the dialog.
                    switch (which) {
                        case 0:
                            getPhoto();
                            break;
                        case 1:
                            onClickTakePhoto();
                            break;
                    }
                    dialogPickPhoto.dismiss();
                }

            });

            dialogPickPhoto = build.create();
        }


        dialogPickPhoto.show();
    }

    @Override
    protected void loadPhoto(String photo_path) {
        // The attachment name is the part of the path between the last "/" and the last ".", so
        // "/sdcard/DCIM/img_01.jpg" becomes "img_01".
        attachments.add(new Attachment(photo_path,photo_path.substring(photo_path.lastIndexOf("/")+1,photo_path.lastIndexOf("."))));
        adapterAttachments.notifyDataSetChanged();
    }
}
