/*
 * Lets the user pick a service provider for the configured region and go on to account creation,
 * or skip straight to a personal diary plan. onCreate sets the layout and then calls
 * fetchServiceProviders, which asks the API for the region's providers sorted by name. On success
 * it parses them into the providers list and feeds their names to an autocomplete field. Tapping a
 * suggestion, or pressing Done on an exact name, stores the match through setProvider, and
 * navigateToCreateAccount then sends it as JSON in an intent extra. onPersonalDiaryViewTap sends
 * the default plan under a different extra key instead.
 */
package com.torlavio.noiseapp.activities.users;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;
import com.torlavio.noiseapp.Config;
import com.torlavio.noiseapp.R;
import com.torlavio.noiseapp.libraries.Api.ApiCallback;
import com.torlavio.noiseapp.libraries.Api.ApiErrorResponse;
import com.torlavio.noiseapp.libraries.Api.ApiFactory;
import com.torlavio.noiseapp.libraries.Api.ApiResponse;
import com.torlavio.noiseapp.libraries.Api.ApiResponseHandler;
import com.torlavio.noiseapp.libraries.Api.ApiSuccessResponse;
import com.torlavio.noiseapp.libraries.GsonHelper;
import com.torlavio.noiseapp.libraries.PaymentPlans.PlanHelper;
import com.torlavio.noiseapp.models.Plan;
import com.torlavio.noiseapp.models.ServiceProvider;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class ServiceProviderActivity extends AppCompatActivity  {
    /**
     * Intent extra keys: picking a provider sets only SERVICE_PROVIDER_KEY, and the diary path
     * sets only PAYMENT_PLAN_KEY.
     */
    private static final String SERVICE_PROVIDER_KEY = "ServiceProvider";
    private static final String PAYMENT_PLAN_KEY = "PaymentPlan";

    /**
     * Replaced as a whole by each successful fetch; setProvider searches it by name.
     */
    private ArrayList<ServiceProvider> providers = new ArrayList<>();
    /**
     * Stays null until setProvider finds a match; navigateToCreateAccount serialises whatever
     * value is here at the time.
     */
    private ServiceProvider serviceProvider;
    private Config config = new Config();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be in place before the fetch, because the success callback looks up the
        // autocomplete and error views in it.
        setContentView(R.layout.activity_select_service_provider);

        fetchServiceProviders();
    }

    private void fetchServiceProviders() {
        String regionId = config.get("REGION_ID");
        Map<String, String> query = new HashMap<>();
        query.put("sort", "name");
        // The region filter is sent as a raw expression, so a REGION_ID of "3" gives
        // "region_id=3".
        query.put("where", "region_id=" + regionId);
        ApiFactory.INSTANCE.serviceProviderApi(this).getAll(query).enqueue(new ApiCallback<ApiResponse<JsonArray>>() {
            @Override
            public void success(ApiSuccessResponse<ApiResponse<JsonArray>> response) {
                JsonArray jsonArray;
                jsonArray = response.getData().getData();
                // With a null array the field gets no adapter or listeners, so nothing can be
                // picked and no message is shown.
                if(jsonArray != null) {
                    Gson gson = new GsonHelper().getGson();
                    Type providerListType = new TypeToken<ArrayList<ServiceProvider>>(){}.getType();
                    providers = gson.fromJson(jsonArray.toString(), providerListType);

                    // The names are built by index in the same order as providers, which is the
                    // order the server sorted by name.
                    String[] serviceProviderNames = new String[providers.size()];
                    for(int i = 0; i < providers.size(); i++) {
                        serviceProviderNames[i] = providers.get(i).getName();
                    }

                    final AutoCompleteTextView providerField = findViewById(R.id.autoCompleteProviders);
                    ArrayAdapter<String> adapter = new ArrayAdapter<>(ServiceProviderActivity.this,
                            R.layout.fragment_simple_list_item,
                            R.id.item,
                            serviceProviderNames);

                    // A threshold of 1 shows suggestions from the first typed character.
                    providerField.setThreshold(1);
                    providerField.setAdapter(adapter);

                    // Picking a suggestion needs no further check, because every suggestion comes
                    // from serviceProviderNames.
                    providerField.setOnItemClickListener((parent, itemView, pos, id) -> {
                        String selected = (String) parent.getItemAtPosition(pos);
                        setProvider(selected);
                        navigateToCreateAccount();
                    });

                    providerField.setOnEditorActionListener((textView, actionId, keyEvent) -> {
                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            String entered = providerField.getText().toString();
                            // Only an exact, case-sensitive match counts, so "acme" does not
                            // select "Acme"; anything else shows the not-found panel.
                            if(Arrays.asList(serviceProviderNames).contains(entered)) {
                                setProvider(entered);
                                navigateToCreateAccount();
                            } else {
                                RelativeLayout layoutError = findViewById(R.id.layoutServiceProviderNotFound);
                                TextView notFoundMessage = findViewById(R.id.textViewNotFound);
                                // The message starts with the typed text, then a space and the
                                // localised not-found string.
                                notFoundMessage.setText(entered + " " + getApplicationContext().getString(R.string.SERVICE_PROVIDER_NOT_FOUND));
                                layoutError.setVisibility(View.VISIBLE);
                            }
                        }
                        // Returning false leaves the Done action to the default editor handling as
                        // well.
                        return false;
                    });
                }
            }

            @Override
            public void failure(ApiErrorResponse response) {
                ApiResponseHandler.Factory.toastFromErrors(response, ServiceProviderActivity.this);
            }
        });
    }

    /**
     * Takes the first provider whose name matches. If nothing matches, serviceProvider keeps its
     * earlier value.
     */
    private void setProvider(String providerName) {
        for (ServiceProvider provider: providers) {
            if (provider.getName().equals(providerName)) {
                serviceProvider = provider;
                break;
            }
        }
    }

    private void navigateToCreateAccount() {
        Intent intent = new Intent(this, CreateAccountActivity.class);
        Gson gson = new GsonHelper().getGson();
        String json = gson.toJson(serviceProvider, ServiceProvider.class);
        intent.putExtra(SERVICE_PROVIDER_KEY, json);
        startActivity(intent);
    }

    /**
     * Skips provider selection: the default plan from PlanHelper is serialised and sent without a
     * service provider extra.
     */
    public void onPersonalDiaryViewTap(View view) {
        Plan personalDiaryPlan = PlanHelper.getDefaultPlan();
        Gson gson = new GsonHelper().getGson();
        String json = gson.toJson(personalDiaryPlan, Plan.class);
        Intent intent = new Intent(this, CreateAccountActivity.class);
        intent.putExtra(PAYMENT_PLAN_KEY, json);
        startActivity(intent);
    }

}
