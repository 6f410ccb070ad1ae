/*
 * Holds one user as a mutable bean, filled through setters or the id-and-type constructor. Two
 * instances count as equal, and hash alike, when their ids match, whatever their type, account,
 * codes or market. A Set of them, as UserService.getUsers returns, therefore keeps one entry per
 * id.
 */
package com.melbevan.otx.services.user;

import com.melbevan.etis.beans.CountryCode;

import java.util.Objects;

/**
 * A user of this PC as the program shows it: id, type, account and dealer codes.
 */
public class ViewUserData {

    private String id;
    private UserType userType;
    private String account;
    private String pACode;
    private CountryCode dealerMarket;
    private boolean rdEnabled;

    public ViewUserData() {
    }

    /**
     * Leaves account, codes and market null and rdEnabled false.
     */
    public ViewUserData(String id, UserType userType) {
        this.id = id;
        this.userType = userType;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public UserType getUserType() {
        return userType;
    }

    public void setUserType(UserType userType) {
        this.userType = userType;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPACode() {
        return pACode;
    }

    public void setPACode(String pACode) {
        this.pACode = pACode;
    }

    /** The country of the dealer's market. */
    public CountryCode getDealerMarket() {
        return dealerMarket;
    }

    public void setDealerMarket(CountryCode dealerMarket) {
        this.dealerMarket = dealerMarket;
    }

    public boolean isRdEnabled() {
        return rdEnabled;
    }

    public void setRdEnabled(boolean rdEnabled) {
        this.rdEnabled = rdEnabled;
    }

    @Override
    public boolean equals(Object obj) {
        // Compares ids only; Objects.equals treats two null ids as equal, so two users without an
        // id match each other, and a subclass instance also passes the instanceof test.
        return obj instanceof ViewUserData && Objects.equals(id, ((ViewUserData) obj).id);
    }

    @Override
    public int hashCode() {
        // Hashes the id alone to stay consistent with equals; a null id hashes to 0.
        return Objects.hashCode(id);
    }
}
