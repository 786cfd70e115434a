/*
 * Lets the user pick what is making the noise: a user with a plan sees the personal-diary sources,
 * any other user sees the service provider's sources. Choosing a source with subcategories redraws
 * the same list with them, and choosing a leaf stores its id in the inherited complaint manager
 * and moves to LocationActivity.
 */
package com.torlavio.noiseapp.activities.complaints.create;

import android.os.Bundle;
import android.widget.ListView;

import com.torlavio.noiseapp.R;
import com.torlavio.noiseapp.adapters.DefaultArrayAdapter;
import com.torlavio.noiseapp.libraries.Auth.Auth;
import com.torlavio.noiseapp.libraries.Repositories.SourceRepository;
import com.torlavio.noiseapp.models.Source;

import java.util.List;

public class SourceActivity extends ManagerActivity {
    private SourceRepository sourceRepository = new SourceRepository();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_source);
        List<Source> sources = Auth.getCurrentUser(this).getPlan() != null ? (sourceRepository.getAllForPersonalDiaryUser()) : (sourceRepository.getAllForProviderUser(Auth.getCurrentUser(this).getServiceProvider().getId()));
        setSourceListView(sources);
    }

    private void setSourceListView(List<Source> sources) {
        final ListView listView = findViewById(R.id.listView);
        DefaultArrayAdapter adapter = new DefaultArrayAdapter(this, sources);
        listView.setAdapter(adapter);
        // The lambda captures this level's list, so position always indexes the list on screen;
        // each level installs its own adapter and listener.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            Source selectedSource = sources.get(position);

            // A null or empty subcategory list marks a leaf.
            if (selectedSource.getSubCategories() != null && selectedSource.getSubCategories().size() > 0) {
                setSourceListView(selectedSource.getSubCategories());
            } else {
                complaintManager.setSourceId(selectedSource.getId());
                transitionToNextActivity(LocationActivity.class);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The repository is closed only on destroy, since the lists shown here were loaded through
        // it.
        sourceRepository.close();
    }
}
