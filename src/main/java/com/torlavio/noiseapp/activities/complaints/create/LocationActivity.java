/*
 * Lists the stored Location records. Tapping one saves its id on the complaint manager and moves
 * on to the intensity screen. The repository stays open while the list shows its results and is
 * closed in onDestroy.
 */
package com.torlavio.noiseapp.activities.complaints.create;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.torlavio.noiseapp.R;
import com.torlavio.noiseapp.adapters.DefaultArrayAdapter;
import com.torlavio.noiseapp.libraries.Repositories.LocationRepository;
import com.torlavio.noiseapp.models.Location;

import io.realm.RealmResults;

public class LocationActivity extends ManagerActivity {

    /**
     * Its results back the list, so it is only closed when the activity is destroyed.
     */
    private LocationRepository locationRepository = new LocationRepository();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location);

        // The list is built once, when the activity is created.
        fetchLocations();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        locationRepository.close();

    }

    private void fetchLocations() {

        // The adapter and the click handler share these results, so a tapped row's position is an
        // index into them.
        final RealmResults<Location> locations = locationRepository.getAll();

        ListView listView = findViewById(R.id.listView);
        DefaultArrayAdapter locationAdapter = new DefaultArrayAdapter(this, locations);
        listView.setAdapter(locationAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Location location = locations.get(position);

                complaintManager.setLocationId(location.getId());

                // Only the id is kept, and ConfirmationActivity looks the record up again.
                transitionToNextActivity(IntensityActivity.class);

            }
        });

    }

}
