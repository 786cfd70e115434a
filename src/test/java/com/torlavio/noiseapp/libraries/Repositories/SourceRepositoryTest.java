/*
 * Checks that SourceRepository gives a provider user only the sources that provider has enabled,
 * each with its sub-categories. One source is disabled in the back-end store before logging in,
 * and a sync brings the data down. The result is compared by name.
 */
package com.torlavio.noiseapp.libraries.Repositories;

import static org.junit.Assert.assertEquals;

import com.torlavio.noiseapp.AppTestCase;
import com.torlavio.noiseapp.backend.Store;
import com.torlavio.noiseapp.models.Source;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

public class SourceRepositoryTest extends AppTestCase {

    @Test
    public void aProviderUserGetsTheProvidersEnabledSourcesWithTheirSubCategories() {
        Store.Provider riverside;
        synchronized (store) {
            // The first provider in the store is the one the provider user belongs to.
            riverside = store.providers.get(0);
            // Traffic is disabled in the seed; Bass is disabled here.
            riverside.sources.put(store.sources.stream().filter(s -> s.name.equals("Bass")).findFirst().get().id, false);
        }
        logIn(PROVIDER_USER);
        // The sources and the provider's settings reach the local database only through a sync.
        runSync();

        List<Source> sources = new SourceRepository().getAllForProviderUser(riverside.id);
        // Five names in name order, with Bass and Traffic left out.
        assertEquals(List.of("Alarm", "Construction", "Dog Barking", "Music", "Voices"), names(sources));
        // Index 3 is Music and index 4 is Voices in the list above.
        assertEquals(List.of("Loud Music"), names(sources.get(3).getSubCategories()));
        assertEquals(List.of("Party", "Shouting"), names(sources.get(4).getSubCategories()));
    }

    private static List<String> names(List<Source> sources) {
        return sources.stream().map(Source::getName).collect(Collectors.toList());
    }
}
