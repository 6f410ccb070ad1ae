package com.melbevan.otx.services.user.config;

/**
 * A tool in the user's favourites, with its rank.
 */
public class FavoriteTool implements Comparable<FavoriteTool> {

    private String toolId;
    private int rank;

    public FavoriteTool() {
    }

    public FavoriteTool(String toolId, int rank) {
        this.toolId = toolId;
        this.rank = rank;
    }

    public String getToolId() {
        return toolId;
    }

    public void setToolId(String toolId) {
        this.toolId = toolId;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    /** Favourites sort by rank, the first ranked first. */
    @Override
    public int compareTo(FavoriteTool other) {
        return Integer.compare(rank, other.rank);
    }
}
