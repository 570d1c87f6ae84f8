/*
 * Lets the Apache HTTP client send PATCH requests; the body can carry an entity, like POST or PUT.
 */
package com.alrilio.android.leaguegenius.service;

import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;

import java.net.URI;

/** An Apache client request with the PATCH method. */
public class HttpPatch extends HttpEntityEnclosingRequestBase {
    public static final String METHOD_NAME = "PATCH";

    public HttpPatch(String uri) {
        // URI.create throws IllegalArgumentException on a malformed string, so bad input fails
        // here.
        setURI(URI.create(uri));
    }

    @Override
    public String getMethod() {
        return METHOD_NAME;
    }
}
