package com.melbevan.otx.services.session.feedback.model.event;

import com.melbevan.otx.services.session.feedback.model_.fdrs.Event;

/**
 * Builds session events.
 */
public class EventBuilder {

    private Object content;
    private String applicationId;

    public EventBuilder setContent(Object content) {
        this.content = content;
        return this;
    }

    public EventBuilder setApplicationId(String applicationId) {
        this.applicationId = applicationId;
        return this;
    }

    public Event createEvent() {
        Event event = new Event();
        event.setContent(content);
        event.setApplicationId(applicationId);
        return event;
    }
}
