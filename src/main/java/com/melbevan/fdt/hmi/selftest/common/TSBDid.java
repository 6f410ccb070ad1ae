package com.melbevan.fdt.hmi.selftest.common;

/**
 * A service bulletin (TSB) article found for a DTC: its id, type and title.
 */
public class TSBDid {

    private String articleId;

    private String articleType;

    private String articleTitle;

    public String getArticleId() {
        return articleId;
    }

    public void setArticleId(String articleId) {
        this.articleId = articleId;
    }

    public String getArticleType() {
        return articleType;
    }

    public void setArticleType(String articleType) {
        this.articleType = articleType;
    }

    public String getArticleTitle() {
        return articleTitle;
    }

    public void setArticleTitle(String articleTitle) {
        this.articleTitle = articleTitle;
    }
}
