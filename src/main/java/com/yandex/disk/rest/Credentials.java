/*
 * Holds a user name and OAuth token and turns the token into the HTTP headers for API requests: a
 * fixed User-Agent plus an Authorization header of the form "OAuth <token>", returned as a
 * read-only list.
 */
package com.yandex.disk.rest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Credentials {
    protected String token;
    protected String user;

    public Credentials(String username, String token) {
        this.user = username;
        this.token = token;
    }

    public List<CustomHeader> getHeaders() {
        List<CustomHeader> headers = new ArrayList<>();
        headers.add(new CustomHeader("User-Agent", "Cloud API Android Client Example/1.0"));
        headers.add(new CustomHeader("Authorization", "OAuth " + getToken()));

        return Collections.unmodifiableList(headers);
    }

    public String getToken() {
        return this.token;
    }
}
