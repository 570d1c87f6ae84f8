package com.torsaza.Model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of todays_events: the events of today, the general play round in progress (null when
 * there is none) and the event rounds with score entry in progress.
 */
public class EventData {

    @SerializedName("events")
    private List<Event> events;

    @SerializedName("general_play_event")
    private GeneralPlayEvent generalPlayEvent;

    @SerializedName("enter_scores_events")
    private List<EnterScoresEvent> enterScoresEvents;

    public List<Event> getEvents() {
        return events;
    }

    public GeneralPlayEvent getGeneralPlayEvent() {
        return generalPlayEvent;
    }

    public List<EnterScoresEvent> getEnterScoresEvents() {
        return enterScoresEvents;
    }
}
