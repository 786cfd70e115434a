/*
 * Shows one complaint's summary: address, status and service provider, its recordings with
 * streamed playback and deletion, and a small map of the geocoded address. onCreateView loads the
 * complaint from a ComplaintRepository and listens for its changes; onViewCreated fills the views,
 * and onActivityCreated then registers the recordings list for a context menu. A row tap, when
 * online and playback is allowed, opens that menu: Play fetches a stream token and plays through a
 * MediaPlayer, Delete asks for confirmation, deletes on the server and then locally. The player
 * and currentPlayingRecording are shared by playAudio, stopAudio and the player callbacks, and
 * onDestroyView stops playback, detaches the list and closes the repository.
 */
package com.torlavio.noiseapp.fragments;

import android.graphics.Color;
import android.location.Geocoder;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;
import com.torlavio.noiseapp.Config;
import com.torlavio.noiseapp.R;
import com.torlavio.noiseapp.adapters.RecordingsArrayAdapter;
import com.torlavio.noiseapp.libraries.Api.ApiCallback;
import com.torlavio.noiseapp.libraries.Api.ApiErrorResponse;
import com.torlavio.noiseapp.libraries.Api.ApiFactory;
import com.torlavio.noiseapp.libraries.Api.ApiResponse;
import com.torlavio.noiseapp.libraries.Api.ApiResponseHandler;
import com.torlavio.noiseapp.libraries.Api.ApiSuccessResponse;
import com.torlavio.noiseapp.libraries.Api.NetworkStatus;
import com.torlavio.noiseapp.libraries.Auth.Auth;
import com.torlavio.noiseapp.libraries.Database.RealmHelper;
import com.torlavio.noiseapp.libraries.Presenters.RecordingCountPresenter;
import com.torlavio.noiseapp.libraries.Repositories.ComplaintRepository;
import com.torlavio.noiseapp.libraries.Utils;
import com.torlavio.noiseapp.models.Address;
import com.torlavio.noiseapp.models.Complaint;
import com.torlavio.noiseapp.models.Recording;

import io.realm.ObjectChangeSet;

import java.io.IOException;
import java.util.List;

import retrofit2.Call;

public class SummaryFragment extends Fragment implements MediaPlayer.OnCompletionListener,
                                                         MediaPlayer.OnPreparedListener,
                                                         OnMapReadyCallback {

    private Complaint complaint;
    private ListView recordingsListView;
    /**
     * Non-null only while a recording is loaded or playing; stopAudio releases and clears it
     * together with currentPlayingRecording.
     */
    private MediaPlayer player;
    /**
     * Recording being played; compared with the tapped row to choose between stopping and opening
     * the menu.
     */
    private Recording currentPlayingRecording;
    /**
     * Geocoded position of the complaint address, set in showMapByGeocode before the map is
     * requested and read in onMapReady.
     */
    private LatLng mapPosition = null;
    /**
     * Source of the complaint and of the closed-state check; closed in onDestroyView.
     */
    ComplaintRepository complaintRepository = new ComplaintRepository();
    private RecordingCountPresenter recordingCountPresenter = null;
    private Config config = new Config();

    private static final String COMPLAINT_OBJECT_ID_KEY = "COMPLAINT_OBJECT_ID";

    public static SummaryFragment newInstance(){
        return new SummaryFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Lifts all StrictMode thread checks on the calling thread, so the blocking geocoder
        // lookup and player.prepare() in this fragment run on the main thread without StrictMode
        // penalties.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The caller must put the complaint's objectId into the arguments under
        // COMPLAINT_OBJECT_ID.
        String complaintObjectId = getArguments().getString(COMPLAINT_OBJECT_ID_KEY);
        complaint = complaintRepository.getByObjectId(complaintObjectId);
        // Redraws the recording rows whenever the stored complaint changes, for example after a
        // recording is deleted locally; it returns while there is no list or adapter, or once the
        // object is no longer valid.
        complaint.addChangeListener((Complaint element, ObjectChangeSet changeSet) -> {
            if(recordingsListView == null || getAdapter() == null || !element.isValid()){
                return;
            }
            updateRecordingsListView();
        });
        return inflater.inflate(R.layout.fragment_summary, container, false);
    }

    @Override
    public void onDestroyView() {
        // stopAudio goes through the list's adapter, so it has to run before the list is detached
        // and nulled below.
        super.onDestroyView();
        // Playback ends with the screen.
        stopAudio();
        // Nulling the list makes the complaint change listener and late request answers return
        // instead of touching a destroyed view.
        recordingsListView.setAdapter(null);
        recordingsListView = null;
        complaintRepository.close();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The presenter fills the recording-count details into the view for the current user and
        // this complaint.
        recordingCountPresenter = new RecordingCountPresenter(getContext());
        recordingCountPresenter.presentForCaseDetail(Auth.getCurrentUser(getActivity()), complaint, view);
        // Sets recordingsListView, which onActivityCreated needs later for the context menu.
        populateRecordings(view);
        updateUI(view);
        checkBlockedStatus(view);
        setClosedStatus(view);
        // Geocoding needs the network, so offline the map area stays empty.
        if(NetworkStatus.Factory.isOnline(getActivity())){
            showMapByGeocode(view);
        }
    }

    private void checkBlockedStatus(View view){
        boolean isBlocked = Auth.isBlocked(getContext());
        if(isBlocked){
            displayWaitingApprovalBar(view);
        }
    }

    private void setClosedStatus(View view){
        // A closed complaint hides the add-recordings button; the list stays usable.
        if(complaintRepository.isClosed(complaint.getObjectId())){
            view.findViewById(R.id.addRecordingsBtn).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Blocked users see the waiting-approval bar in place of the add-recordings button.
     */
    private void displayWaitingApprovalBar(View view){
        Button waitingApprovalBar = view.findViewById(R.id.waitingApprovalBtn);
        view.findViewById(R.id.addRecordingsBtn).setVisibility(View.INVISIBLE);
        waitingApprovalBar.setVisibility(View.VISIBLE);

    }


    private void populateRecordings(View view){
        recordingsListView = view.findViewById(R.id.listView);
        recordingsListView.setAdapter(new RecordingsArrayAdapter(getActivity(), complaint.getRecordings()));

        // Tapping the recording that is playing stops it; otherwise the play/delete menu opens.
        // Rows that may not be played become non-clickable.
        recordingsListView.setOnItemClickListener((parent, v, position, id)->{
            // Positions index complaint.getRecordings(), the same list the adapter was built from.
            Recording recording = complaint.getRecordings().get(position);
            if (NetworkStatus.Factory.isOnline(getActivity())){
                if(isAllowingPlayback(recording)){
                    if(currentPlayingRecording != null && currentPlayingRecording.equals(recording)){
                        stopAudio();
                    }else{
                        v.showContextMenu();
                    }
                }else{
                    v.setLongClickable(false);
                    v.setClickable(false);
                }
            }else{
                Utils.showNoNetworkAlert(getActivity());
            }
        });
    }

    /**
     * Marks the given row as playing, or clears any mark, then redraws the rows.
     */
    private void updateRecordingsListView(Recording recording, boolean isPlaying){
        RecordingsArrayAdapter adapter = getAdapter();
        if(isPlaying){
            adapter.setIsPlaying(recording);
        }else{
            adapter.clearPlaying();
        }
        adapter.notifyDataSetChanged();
    }

    private void updateRecordingsListView(){
        getAdapter().notifyDataSetChanged();
    }

    /**
     * Dereferences recordingsListView, which is why callers check it for null first.
     */
    private RecordingsArrayAdapter getAdapter(){
        return (RecordingsArrayAdapter) recordingsListView.getAdapter();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
        // Relies on recordingsListView, which onViewCreated set before this callback.
        registerForContextMenu(recordingsListView);
        // The menu opens only through the checks of the click handler, not by a long press.
        recordingsListView.setLongClickable(false);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Without a plan no items are inflated, so the menu offers nothing.
        if(!Auth.hasPlan(getActivity())){
            return;
        }
        menu.clearHeader();
        menu.setHeaderTitle(R.string.REPORT_OPTIONS);
        MenuInflater inflater = getActivity().getMenuInflater();
        inflater.inflate(R.menu.menu_report, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item){
        // info.position is the tapped row, the same index into complaint.getRecordings() that the
        // adapter uses.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        final Recording recording = complaint.getRecordings().get(info.position);
        switch(item.getItemId()){
            case R.id.itemDelete:
                showDeleteConfirmation(recording);
                return true;
            case R.id.itemPlay:
                playbackWithStreamToken(recording);
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp){
        // Reaching the end of a recording resets the player and clears the row mark, just like a
        // manual stop.
        stopAudio();
    }

    @Override
    public void onPrepared(MediaPlayer mp){
        // Marks the prepared recording's row as playing.
        updateRecordingsListView(currentPlayingRecording, true);
    }

    /**
     * Deletion runs only after the positive button; cancelling does nothing.
     */
    private void showDeleteConfirmation(final Recording recording){
        new MaterialDialog.Builder(getActivity())
                .title(R.string.DELETE)
                .content(R.string.DELETE_WARNING)
                .positiveText(R.string.YES)
                .negativeText(R.string.CANCEL)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        deleteRecording(recording);
                    }
                })
                .show();
    }

    /**
     * Deletes on the server first; only a successful answer removes the recording from the local
     * database, and the list is redrawn only if the view still exists.
     */
    private void deleteRecording(final Recording recording){
        Call<ApiResponse<JsonObject>> call = ApiFactory.INSTANCE.recordingApi(getActivity()).deleteRecording(recording.getId());
        call.enqueue(new ApiCallback<ApiResponse<JsonObject>>() {
            @Override
            public void success(ApiSuccessResponse<ApiResponse<JsonObject>> response) {
                RealmHelper.delete(getActivity(), recording);
                if (recordingsListView == null) return;
                updateRecordingsListView();
                Toast.makeText(getActivity(), R.string.DELETE_SUCCESS, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void failure(ApiErrorResponse errorResponse) {
                ApiResponseHandler.Factory.toastFromErrors(errorResponse, getActivity());
            }
        });
    }

    private void playbackWithStreamToken(final Recording recording){
        Call<ApiResponse<JsonObject>> call = ApiFactory.INSTANCE.recordingApi(getActivity()).getStreamToken(recording.getId());
        call.enqueue(new ApiCallback<ApiResponse<JsonObject>>() {
            @Override
            public void success(ApiSuccessResponse<ApiResponse<JsonObject>> response) {
                // The stream token is the "token" string inside the response's data object.
                String token = response.getData().getData().get("token").getAsString();
                // A token that arrives after the view was destroyed is dropped without playing.
                if (recordingsListView == null) return;
                playAudio(recording, token);
            }

            @Override
            public void failure(ApiErrorResponse errorResponse) {
                audioPlaybackFailure();
            }
        });
    }

    private void audioPlaybackFailure(){
        Toast toast = Toast.makeText(getActivity(), R.string.AUDIO_PLAYBACK_ERROR, Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * Only one player exists at a time, because any current playback is stopped first. Example
     * URL: recording id 42 and token t give APP_URL + "/api/v1/recordings/42/stream/t". prepare()
     * blocks until the stream is ready, then start() plays it.
     */
    private void playAudio(Recording recording, String token){
        try{
            stopAudio();
            currentPlayingRecording = recording;
            player = new MediaPlayer();
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setDataSource(config.get("APP_URL") + "/api/v1/recordings/" + recording.getId() + "/stream/" + token);
            player.setOnCompletionListener(this);
            player.setOnPreparedListener(this);
            player.prepare();
            player.start();
        } catch(Exception e){
            // A player that failed is released, so the next play starts afresh.
            if (player != null) player.release();
            player = null;
            currentPlayingRecording = null;
            audioPlaybackFailure();
        }
    }

    /**
     * Has no effect when no player exists, so repeated calls or a call with nothing playing change
     * nothing; otherwise it also clears the playing mark on the row.
     */
    private void stopAudio(){
        if(player != null){
            player.stop();
            player.release();
            player = null;
            updateRecordingsListView(currentPlayingRecording, false);
            currentPlayingRecording = null;
        }
    }

    /**
     * Playback needs both a plan and a recording that RealmHelper reports as synced.
     */
    private boolean isAllowingPlayback(Recording recording){
        return Auth.hasPlan(getContext()) && RealmHelper.isSynced(recording);
    }

    private void updateUI(View view){
        TextView addressView = view.findViewById(R.id.textViewAddress);
        TextView textViewServiceProvider = view.findViewById(R.id.textViewServiceProvider);
        TextView textViewStatus = view.findViewById(R.id.textViewStatus);
        Address address = complaint.getAddress();
        // A null address1 makes the whole text empty, since the ternary covers the full
        // concatenation; otherwise an empty address2 is skipped, e.g. "1 High St", "", "Town",
        // "AB1" give "1 High St, Town, AB1".
        String fullAddress = address.getAddress1()  == null ? "" : address.getAddress1() +
                         ", "     + ("".equals(address.getAddress2()) ? "" : address.getAddress2() + ", ") +
                         address.getCity()      + ", " + address.getPostcode();
        addressView.setText(fullAddress);
        textViewStatus.setText(complaint.getStatus().getTranslatedName(getActivity()));

        // Without a service provider, both the status and the provider text are hidden.
        if(Auth.hasServiceProvider(getActivity())){
            textViewServiceProvider.setText(Auth.getCurrentUser(getActivity()).getServiceProvider().getName());
        }else{
            textViewStatus.setVisibility(View.INVISIBLE);
            textViewServiceProvider.setVisibility(View.INVISIBLE);
        }

    }

    private void showMapByGeocode(View view){
        Geocoder geocoder = new Geocoder(getActivity());
        List<android.location.Address> addresses;
        Address address = complaint.getAddress();
        // Query text in the same format as the address label, e.g. "1 High St, Town, AB1".
        String fullAddress = address.getAddress1() +
                ", "     + ("".equals(address.getAddress2()) ? "" : address.getAddress2() + ", ") +
                address.getCity()      + ", " + address.getPostcode();
        try {
            // Asks for at most one match; the call blocks the calling thread until the lookup
            // returns.
            addresses = geocoder.getFromLocationName(fullAddress, 1);
            // With no match, mapPosition stays null and the map is never requested.
            if (addresses.size() > 0) {
                double lat = addresses.get(0).getLatitude();
                double lon = addresses.get(0).getLongitude();
                mapPosition = new LatLng(lat, lon);
                // The map is a platform MapFragment found through the activity's framework
                // fragment manager under R.id.map; onMapReady runs once it is ready.
                MapFragment mapFragment = (MapFragment) getActivity().getFragmentManager().findFragmentById(R.id.map);
                mapFragment.getMapAsync(this);
            }
        } catch (IOException ex) {
            // A failed lookup is only logged, and the map stays empty.
            ex.printStackTrace();
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The map is a static preview: the location button, the my-location layer, gestures and
        // zoom controls are all turned off.
        googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        googleMap.setMyLocationEnabled(false);
        googleMap.getUiSettings().setAllGesturesEnabled(false);
        googleMap.getUiSettings().setZoomControlsEnabled(false);
        // onMapReady relies on mapPosition being set before getMapAsync. Draws a 25 m radius circle
        // with a faint fill (alpha 20 of 255) and no outline, then zooms to level 17 with all
        // gestures off.
        googleMap.addCircle(new CircleOptions().center(mapPosition).fillColor(Color.argb(20, 50, 0, 255))
                .strokeWidth(0).radius(25).visible(true));
        MapsInitializer.initialize(getActivity());
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mapPosition, 17));
    }

}
