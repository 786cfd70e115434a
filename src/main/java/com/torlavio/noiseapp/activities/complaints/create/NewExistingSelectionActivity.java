/*
 * Lists the signed-in user's active complaints under a single "update a report" header so one can
 * be picked for a new recording, or a fresh report started instead. onCreate sets the layout, then
 * fetchComplaints loads the results from ComplaintRepository and populateListView builds a
 * HeaderListView whose anonymous SectionAdapter reads the shared complaints field. Tapping a row
 * packs that complaint and its address into a ComplaintManager, serialises it to JSON under
 * COMPLAINT_MANAGER_KEY and opens RecordActivity. The create button opens RecordActivity with no
 * extra at all.
 */
package com.torlavio.noiseapp.activities.complaints.create;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.applidium.headerlistview.HeaderListView;
import com.applidium.headerlistview.SectionAdapter;
import com.google.gson.Gson;
import com.torlavio.noiseapp.R;
import com.torlavio.noiseapp.libraries.Auth.Auth;
import com.torlavio.noiseapp.libraries.GsonHelper;
import com.torlavio.noiseapp.libraries.Repositories.ComplaintRepository;
import com.torlavio.noiseapp.models.Complaint;
import com.torlavio.noiseapp.models.ComplaintManager;

import io.realm.RealmResults;

public class NewExistingSelectionActivity extends ManagerActivity {
    /**
     * Obtained in onCreate before fetchComplaints runs, because the adapter inflates every row and
     * header view with it.
     */
    private LayoutInflater inflater;
    /**
     * Filled once by fetchComplaints; the adapter's row count and every row lookup read it, so
     * list rows map one to one to its positions.
     */
    private RealmResults<Complaint> complaints;
    /**
     * Extra name under which the JSON complaint manager is handed to RecordActivity; whatever
     * reads it must use the same key.
     */
    private static final String COMPLAINT_MANAGER_KEY = "ComplaintManager";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Must come before fetchComplaints, since populateListView looks up R.id.content in this
        // layout to attach the list.
        setContentView(R.layout.activity_new_existing_selection);
        fetchComplaints();
    }

    public void onCreateNewReportBtnTap(View v) {
        startActivity(new Intent(this, RecordActivity.class));
    }

    private void fetchComplaints() {
        ComplaintRepository complaintRepository = new ComplaintRepository();
        // Only the current user's active complaints are loaded, selected by that user's id.
        int userId = Auth.getCurrentUser(this).getId();
        complaints = complaintRepository.getAllActive(userId);
        populateListView();
    }

    private void populateListView() {
        HeaderListView listView = new HeaderListView(this);
        SectionAdapter adapter = new SectionAdapter() {

            @Override
            public int numberOfRows(int section) {
                if (section < 0) {
                    return section;
                }
                // With numberOfSections fixed at 1, that one section holds every complaint, so an
                // empty result shows the header with no rows.
                return complaints.size();
            }

            @Override
            public Object getRowItem(int section, int row) {
                return null;
            }

            @Override
            public View getRowView(int section, int row, View convertView, ViewGroup parent) {
                // Because there is a single section, row alone indexes complaints and section is
                // ignored.
                Complaint complaint = complaints.get(row);
                View item = inflater.inflate(R.layout.fragment_complaints_list_simple_item, parent, false);
                TextView titleLabel = item.findViewById(R.id.titleLabel);
                // A complaint without an address keeps the layout's default title text; otherwise
                // the title is address1 then city, joined by a comma and a space.
                if (complaint.getAddress() != null) {
                    titleLabel.setText(complaint.getAddress().getAddress1() + ", " + complaint.getAddress().getCity());
                }
                return item;
            }

            @Override
            public boolean hasSectionHeaderView(int section) {
                return true;
            }

            @Override
            public int numberOfSections() {
                return 1;
            }

            @Override
            public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
                View headerView = inflater.inflate(R.layout.fragment_complaints_list_header, parent, false);
                final TextView headerLabel = headerView.findViewById(R.id.headerLabel);
                // The header text comes from string resources, so it follows the device locale.
                headerLabel.setText(getResources().getString(R.string.UPDATE_A_REPORT));
                return headerView;
            }

            @Override
            public void onRowItemClick(AdapterView<?> parent, View view, int section, int row, long id) {
                super.onRowItemClick(parent, view, section, row, id);
                GsonHelper gsonHelper = new GsonHelper();

                // get the complaint that was clicked
                Complaint complaint = complaints.get(row);

                // set the data for the complaint manager
                ComplaintManager complaintManager = new ComplaintManager(false);
                // The POJO forms are what the manager holds, so they are what Gson serialises
                // below.
                complaintManager.setComplaint(complaint.getAsPojo());
                // As in getRowView, a complaint may have no address.
                if (complaint.getAddress() != null) {
                    complaintManager.setAddress(complaint.getAddress().getAsPojo());
                }

                // convert the complaint manager to JSON
                Gson gson = gsonHelper.getGson();

                // start the next activity
                Intent intent = new Intent(NewExistingSelectionActivity.this, RecordActivity.class);
                // The manager travels as a JSON string made with GsonHelper's Gson for class
                // ComplaintManager, so the receiver must parse it back with a compatible Gson.
                intent.putExtra(COMPLAINT_MANAGER_KEY, gson.toJson(complaintManager, ComplaintManager.class));
                startActivity(intent);
            }
        };
        listView.setAdapter(adapter);
        listView.getListView().setBackgroundResource(R.color.background_grey);
        listView.getListView().setDrawSelectorOnTop(true);
        // The list is created in code and added as a child of this container rather than declared
        // in the layout.
        final RelativeLayout content = findViewById(R.id.content);
        content.addView(listView);
    }
}
