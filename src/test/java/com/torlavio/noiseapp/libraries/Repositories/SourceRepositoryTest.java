package com.torlavio.noiseapp.libraries.Repositories;

import static org.junit.Assert.assertEquals;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.torlavio.noiseapp.AppTestCase;
import com.torlavio.noiseapp.backend.Store;
import com.torlavio.noiseapp.libraries.Synchronisation.SyncService;
import com.torlavio.noiseapp.models.Source;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SourceRepositoryTest extends AppTestCase {

    @Test
    public void aProviderUserGetsTheProvidersEnabledSourcesWithTheirSubCategories() {
        Store.Provider riverside;
        synchronized (store) {
            riverside = store.providers.get(0);
            // Traffic is disabled in the seed; Bass is disabled here.
            riverside.sources.put(store.sources.stream().filter(s -> s.name.equals("Bass")).findFirst().get().id, false);
        }
        logIn(PROVIDER_USER);
        sync();

        List<Source> sources = new SourceRepository().getAllForProviderUser(riverside.id);
        assertEquals(List.of("Alarm", "Construction", "Dog Barking", "Music", "Voices"), names(sources));
        assertEquals(List.of("Loud Music"), names(sources.get(3).getSubCategories()));
        assertEquals(List.of("Party", "Shouting"), names(sources.get(4).getSubCategories()));
    }

    private static List<String> names(List<Source> sources) {
        return sources.stream().map(Source::getName).collect(Collectors.toList());
    }

    private void sync() {
        boolean[] finished = new boolean[1];
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                finished[0] = true;
            }
        }, new IntentFilter(SyncService.SYNC_FINISHED), Context.RECEIVER_EXPORTED);
        Robolectric.buildService(SyncService.class).create().startCommand(0, 1);
        waitFor(() -> finished[0]);
    }
}
