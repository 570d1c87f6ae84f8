package com.alrilio.android.leaguegenius.service;

import java.util.Date;

/**
 * The last status a fling player reported ("Playing", "Paused", ...) and when it arrived.
 */
public class DeviceStatus {
    private String name;
    private String status;
    private Date statusDate;

    public DeviceStatus(String name, String status, Date statusDate) {
        this.name = name;
        this.status = status;
        this.statusDate = statusDate;
    }

    public String getName() {
        return name;
    }

    public String getStatus() {
        return status;
    }

    public Date getStatusDate() {
        return statusDate;
    }
}
