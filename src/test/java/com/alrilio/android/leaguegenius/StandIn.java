package com.alrilio.android.leaguegenius;

import com.alrilio.android.leaguegenius.client.GeniusApi;

import server.StandInServer;

/** Starts the server stand-in once per JVM and points the app's server setting at it. */
public final class StandIn {
    private StandIn() {
    }

    /** Call before the app's GeniusApi class is first used (e.g. from a static block or @BeforeClass). */
    public static synchronized String url() {
        String url = System.getProperty(GeniusApi.SERVER_PROPERTY);
        if (url == null) {
            try {
                url = StandInServer.start(0).baseUrl();
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty(GeniusApi.SERVER_PROPERTY, url);
        }
        // Retrofit delivers callbacks on the main looper only on Android's VM, as the app expects.
        System.setProperty("java.vm.name", "Dalvik");
        return url;
    }
}
