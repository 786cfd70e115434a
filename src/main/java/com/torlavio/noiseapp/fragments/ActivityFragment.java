/*
 * Shows a complaint's activity feed (its logs, messages and recordings in one sorted list) and
 * lets the user post a comment on it. onCreateView loads the complaint from Realm by the objectId
 * in the arguments and wires the send button. onViewCreated then fills the list through updateUI
 * and hides the input for closed complaints. onSendBtnTap posts the comment, stores the returned
 * message in Realm, attaches it to the complaint and redraws through updateUI, which
 * onComplaintDidUpdate also uses when the host hands over a newer complaint.
 */
package com.torlavio.noiseapp.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.torlavio.noiseapp.R;
import com.torlavio.noiseapp.adapters.ActivityArrayAdapter;
import com.torlavio.noiseapp.libraries.Api.ApiCallback;
import com.torlavio.noiseapp.libraries.Api.ApiErrorResponse;
import com.torlavio.noiseapp.libraries.Api.ApiFactory;
import com.torlavio.noiseapp.libraries.Api.ApiResponse;
import com.torlavio.noiseapp.libraries.Api.ApiResponseHandler;
import com.torlavio.noiseapp.libraries.Api.ApiSuccessResponse;
import com.torlavio.noiseapp.libraries.Api.NetworkStatus;
import com.torlavio.noiseapp.libraries.Auth.Auth;
import com.torlavio.noiseapp.libraries.Database.RealmHelper;
import com.torlavio.noiseapp.libraries.GsonHelper;
import com.torlavio.noiseapp.libraries.Repositories.ComplaintRepository;
import com.torlavio.noiseapp.models.Complaint;
import com.torlavio.noiseapp.models.Log;
import com.torlavio.noiseapp.models.Message;
import com.torlavio.noiseapp.models.Recording;
import com.torlavio.noiseapp.models.Syncable;

import io.realm.Realm;

import java.util.ArrayList;

public class ActivityFragment extends Fragment {
    /**
     * Realm complaint loaded in onCreateView; updateUI reads its logs, messages and recordings,
     * and the send callback appends new messages to it.
     */
    private Complaint complaint;
    private ListView listView;
    private EditText editTextComment;
    /**
     * Argument key under which the caller stores the complaint's objectId; onCreateView reads it,
     * so arguments holding it must be set before the view is built.
     */
    private static final String COMPLAINT_OBJECT_ID_KEY = "COMPLAINT_OBJECT_ID";

    public ActivityFragment(){}

    public static ActivityFragment newInstance(){
        return new ActivityFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        String complaintObjectId = getArguments().getString(COMPLAINT_OBJECT_ID_KEY);
        Realm realm = Realm.getDefaultInstance();
        // findFirst gives the first complaint whose objectId matches, or null when none does.
        complaint = realm.where(Complaint.class).equalTo("objectId", complaintObjectId).findFirst();
        View view = inflater.inflate(R.layout.fragment_activity, container, false);
        ImageButton sendBtn = view.findViewById(R.id.sendBtn);
        View listDivider = view.findViewById(R.id.listDivider);
        editTextComment = view.findViewById(R.id.editTextComment);
        listView = view.findViewById(R.id.listView);
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSendBtnTap(v);
            }
        });
        // Users with a plan get a read-only feed: the input, send button and divider are hidden,
        // though the click listener stays attached.
        if(Auth.hasPlan(getActivity())){
            editTextComment.setVisibility(View.INVISIBLE);
            sendBtn.setVisibility(View.INVISIBLE);
            listDivider.setVisibility(View.INVISIBLE);
        }
        realm.close();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);
        // The list is filled first; the closed state only hides inputs afterwards.
        updateUI(view);
        setClosedStatus(view);
    }

    private void setClosedStatus(View view) {
        // A closed complaint hides the send button and input but leaves the divider and the list
        // visible.
        if(new ComplaintRepository().isClosed(complaint.getObjectId())){
            view.findViewById(R.id.sendBtn).setVisibility(View.INVISIBLE);
            editTextComment.setVisibility(View.INVISIBLE);
        }
    }

    public void onSendBtnTap(final View v){
        if(NetworkStatus.Factory.isOnline(getActivity())){
                String comment = editTextComment.getText().toString();
                // An empty comment does nothing: no request, no toast, and the keyboard stays
                // open.
                if(!comment.isEmpty()){
                    InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(editTextComment.getWindowToken(), 0);
                    // Request body is {"message": the typed text, "sent_by_user_id": the signed-in
                    // user's id}; the complaint id goes into the call as a separate argument.
                    JsonObject input = new JsonObject();
                    input.addProperty("message", comment);
                    input.addProperty("sent_by_user_id", Auth.getCurrentUser(getActivity()).getId());

                    ApiFactory.INSTANCE.messageApi(getActivity()).postCreateMessage(input, complaint.getId()).enqueue(new ApiCallback<ApiResponse<JsonObject>>() {
                        @Override
                        public void success(ApiSuccessResponse<ApiResponse<JsonObject>> response) {
                            final Realm realm = Realm.getDefaultInstance();
                            realm.executeTransaction(r -> {
                                // The server's data object becomes a Message; copyToRealmOrUpdate
                                // replaces a stored message with the same primary key instead of
                                // adding a second one, and linking it to the complaint in the same
                                // transaction commits both changes together.
                                Message message = r.copyToRealmOrUpdate(new GsonHelper().getGson().fromJson(response.getData().getData(), Message.class));
                                complaint.getMessages().add(message);
                            });
                            realm.close();
                            View view = getView();
                            // The message is stored; a screen left meanwhile has nothing to show.
                            if (view == null) return;
                            view.setClickable(false);
                            view.setLongClickable(false);
                            updateUI(view);
                            editTextComment.setText(null);
                            editTextComment.clearFocus();
                        }

                        @Override
                        public void failure(ApiErrorResponse errorResponse) {
                            // The answer can arrive after the fragment is detached, and the toast
                            // needs an activity.
                            if (getActivity() != null) {
                                ApiResponseHandler.Factory.toastFromErrors(errorResponse, getActivity());
                            }
                        }
                    });
                }
        }else{
            // Offline, nothing is sent and the typed text stays in the field.
            String text = getResources().getString(R.string.PLEASE_CONNECT);
            Toast toast = Toast.makeText(getActivity(), text, Toast.LENGTH_LONG);
            toast.show();
        }
    }

    /**
     * Replaces the shown complaint and redraws the feed from it.
     */
    public void onComplaintDidUpdate(Complaint updatedComplaint){
        complaint = updatedComplaint;
        updateUI(getView());
    }

    /**
     * Joins the complaint's logs, messages and recordings into one Syncable list, orders it with
     * RealmHelper.sort and scrolls to the last row; for example 2 logs, 3 messages and 1 recording
     * give 6 rows and a selection of index 5.
     */
    public void updateUI(View view){
        ArrayList<Syncable> items = new ArrayList<>();
        for(Log log : complaint.getLogs()){
            items.add(log);
        }
        for(Message message : complaint.getMessages()){
            items.add(message);
        }
        for(Recording recording: complaint.getRecordings()){
            items.add(recording);
        }
        items = RealmHelper.sort(items);
        // Skipped when detached, because the adapter needs an activity.
        if(getActivity() != null){
            ArrayAdapter adapter = new ActivityArrayAdapter(getActivity(), items, complaint);
            listView.setAdapter(adapter);
            listView.setSelection(adapter.getCount() - 1);
        }
    }

    /**
     * Callback contract with a single no-argument method for being told that a complaint changed.
     */
    public interface OnComplaintUpdateListener{
        public void onComplaintUpdate();
    }
}
