/*
 * Mutable bean for one entry of the help-video list that DefaultUserFeedbackService.getHelpVideos
 * reads. Both fields are null until set, and the location is held as a URI.
 */
package com.melbevan.otx.services.user.feedback;

import java.net.URI;

/**
 * A help video: its translation key and its location.
 */
public class HelpVideo {

    private String translationKey;
    private URI uri;

    public String getTranslationKey() {
        return translationKey;
    }

    public void setTranslationKey(String translationKey) {
        this.translationKey = translationKey;
    }

    public URI getUri() {
        return uri;
    }

    public void setUri(URI uri) {
        this.uri = uri;
    }
}
