package com.galrefen.recipes;

/**
 * A cached server response, stored by DatabaseHandler under the URL it came from.
 */
public class Contact {

    private String url;
    private String response;

    public Contact(String url, String response) {
        this.url = url;
        this.response = response;
    }

    public String getUrl() {
        return url;
    }

    public String getResponse() {
        return response;
    }
}
