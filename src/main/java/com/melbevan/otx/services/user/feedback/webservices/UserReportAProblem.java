/*
 * Mutable bean returned by obtainRapUserInfo, holding a user's first name, last name, email and
 * phone, all null until set. The same four values are separate arguments of submitUserFeedback,
 * which takes them from its caller rather than from this object.
 */
package com.melbevan.otx.services.user.feedback.webservices;

/**
 * The contact details of a user reporting a problem.
 */
public class UserReportAProblem {

    private String firstName;
    private String lastName;
    private String email;
    private String phone;

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
