package com.melbevan.otx.services.vehicle;

import java.util.List;

/**
 * A service article (technical service bulletin, special service message ...): its id, title,
 * the DTCs it covers and its type.
 */
public class Article {

    private final String articleID;

    private final String title;

    private final List<String> dtcs;

    private final String type;

    public Article(String articleID, String title, List<String> dtcs, String type) {
        this.articleID = articleID;
        this.title = title;
        this.dtcs = dtcs;
        this.type = type;
    }

    public String getArticleID() {
        return articleID;
    }

    public String getTitle() {
        return title;
    }

    /** The DTCs (SAE codes) the article covers. */
    public List<String> getDtcs() {
        return dtcs;
    }

    public String getType() {
        return type;
    }
}
