/*
 * Builds the Retrofit client for ServerAPI. getNetworkInstance lazily creates one shared
 * NetworkInstance. Each getServerAPI call then assembles a fresh OkHttp client with 30-second
 * timeouts, a lenient Gson whose Double adapter turns empty strings into 0.0, and a Retrofit proxy
 * rooted at GeniusApi.HTTPS_BASE_URL.
 */
package com.torsaza.Network;

import com.alrilio.android.leaguegenius.client.GeniusApi;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class NetworkInstance {

    private static NetworkInstance instance = null;

    private NetworkInstance() {
    }

    /**
     * Creates the instance on the first call and returns that same object afterwards; the object
     * itself carries no instance fields.
     */
    public static NetworkInstance getNetworkInstance() {
        if (instance == null) {
            instance = new NetworkInstance();
        }
        return instance;
    }

    public ServerAPI getServerAPI() {
        OkHttpClient okHttpClient = new OkHttpClient().newBuilder()
                //following requests timeouts
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();
        Gson gson = new GsonBuilder()
                //this line is to convert empty double value in API response to "0.0"
                .registerTypeAdapter(Double.class, getDoubleTypeAdapter())
                .setLenient()
                .create();
        // Each call builds a new client, converter and proxy, so callers that keep the returned
        // ServerAPI reuse one set of them.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(GeniusApi.HTTPS_BASE_URL)
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create(gson)).build();
        return retrofit.create(ServerAPI.class);
    }


    private TypeAdapter<Double> getDoubleTypeAdapter() {
        TypeAdapter<Double> doubleTypeAdapter = new TypeAdapter<Double>() {
            @Override
            public void write(JsonWriter out, Double value) throws IOException {
                if (value == null) {
                    out.nullValue();
                    return;
                }
                out.value(value);
            }

            @Override
            public Double read(JsonReader in) throws IOException {
                if (in.peek() == JsonToken.NULL) {
                    in.nextNull();
                    return null;
                }
                String stringValue = in.nextString();
                if (stringValue.isEmpty())
                    return 0d;
                return Double.valueOf(stringValue);
            }
        };

        return doubleTypeAdapter;
    }
}
