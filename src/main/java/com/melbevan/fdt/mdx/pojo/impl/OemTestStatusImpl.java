/*
 * Records one test-status entry: a TestStatus object, two date forms, and free-text strings for
 * the milestone, test software version, test specification and comment. Nothing here derives one
 * field from another, so date and dateWeek can both be set, both be null, or disagree. Each setter
 * only calls checkImmutable and then assigns.
 */
package com.melbevan.fdt.mdx.pojo.impl;

import com.melbevan.etis.runtime.mdx.Date;
import com.melbevan.etis.runtime.mdx.DateWeek;
import com.melbevan.etis.runtime.mdx.OemTestStatus;
import com.melbevan.etis.runtime.mdx.TestStatus;

public class OemTestStatusImpl extends AbstractMdxObject implements OemTestStatus {

    private static final long serialVersionUID = -6555109048101749830L;

    /**
     * Every field is an object reference that starts as null, and no setter rejects null.
     */
    private TestStatus testStatus;
    private String milestone;
    /**
     * Date here is the mdx Date type imported above, not java.util.Date, so code touching this
     * field must use that type's API.
     */
    private Date date;
    private DateWeek dateWeek;
    private String testSwVersion;
    private String testSpecification;
    private String comment;

    @Override
    public TestStatus getTestStatus() {
        return testStatus;
    }

    /**
     * @param testStatus the testStatus to set
     */
    public void setTestStatus(TestStatus testStatus) {
        // checkImmutable runs before the write, so if it throws, testStatus keeps its old value.
        // Every setter below follows the same order.
        checkImmutable();
        this.testStatus = testStatus;
    }

    @Override
    public String getMilestone() {
        return milestone;
    }

    /**
     * @param milestone the milestone to set
     */
    public void setMilestone(String milestone) {
        checkImmutable();
        this.milestone = milestone;
    }

    @Override
    public Date getDate() {
        return date;
    }

    /**
     * @param date the date to set
     */
    public void setDate(Date date) {
        checkImmutable();
        this.date = date;
    }

    @Override
    public DateWeek getDateWeek() {
        return dateWeek;
    }

    /**
     * @param dateWeek the dateWeek to set
     */
    public void setDateWeek(DateWeek dateWeek) {
        checkImmutable();
        this.dateWeek = dateWeek;
    }

    @Override
    public String getTestSwVersion() {
        return testSwVersion;
    }

    /**
     * @param testSwVersion the testSwVersion to set
     */
    public void setTestSwVersion(String testSwVersion) {
        checkImmutable();
        this.testSwVersion = testSwVersion;
    }

    @Override
    public String getTestSpecification() {
        return testSpecification;
    }

    /**
     * @param testSpecification the testSpecification to set
     */
    public void setTestSpecification(String testSpecification) {
        checkImmutable();
        this.testSpecification = testSpecification;
    }

    @Override
    public String getComment() {
        return comment;
    }

    /**
     * @param comment the comment to set
     */
    public void setComment(String comment) {
        checkImmutable();
        this.comment = comment;
    }

}
