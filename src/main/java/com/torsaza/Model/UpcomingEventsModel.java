package com.torsaza.Model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One upcoming events page of a club: the page id opened as "pages/{id}", its title and the id of
 * the customer directory whose filter cookie is set when the page opens.
 */
public class UpcomingEventsModel implements Serializable {

    @SerializedName("id")
    private String id;

    @SerializedName("title")
    private String title;

    @SerializedName("customer_ddirectory_id")
    private String customerDdirectoryId;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getCustomerDdirectoryId() {
        return customerDdirectoryId;
    }
}
