package com.melbevan.otx.services.vehicle.model;

/**
 * The owner's and dealer's data consent for a vehicle.
 */
public class VehicleConsent {

    private String cvasPassed;

    private String dealerAgreed;

    private boolean privacyRequired;

    private PrivacyResponse privacyResponse;

    private BullsEyeData bullsEyeData;

    public String getCvasPassed() {
        return cvasPassed;
    }

    public String getDealerAgreed() {
        return dealerAgreed;
    }

    public boolean isPrivacyRequired() {
        return privacyRequired;
    }

    public PrivacyResponse getPrivacyResponse() {
        return privacyResponse;
    }

    public BullsEyeData getBullsEyeData() {
        return bullsEyeData;
    }

    /** The owner's privacy answer: "YES" or "NO". */
    public static class PrivacyResponse {

        private String auth;

        public String getAuth() {
            return auth;
        }
    }

    /** Whether remote diagnostics is allowed for the vehicle. */
    public static class BullsEyeData {

        private boolean rdEnabled;

        public boolean isRdEnabled() {
            return rdEnabled;
        }
    }
}
