/*
 * Paired getters and setters hold one test-status record: a TestStatus, a milestone, a date and a
 * week, a test software version, a test specification and a comment, each replaceable on its own.
 */
package com.melbevan.etis.runtime.mdx;

/**
 * MDX model element OemTestStatus, as read from an ECU's MDX description.
 */
public interface OemTestStatus extends MdxObject {

    TestStatus getTestStatus();

    void setTestStatus(TestStatus testStatus);

    String getMilestone();

    void setMilestone(String milestone);

    /**
     * Date resolves to a type in this package, not java.util.Date, because the file imports
     * nothing.
     */
    Date getDate();

    void setDate(Date date);

    DateWeek getDateWeek();

    void setDateWeek(DateWeek dateWeek);

    String getTestSwVersion();

    void setTestSwVersion(String testSwVersion);

    String getTestSpecification();

    void setTestSpecification(String testSpecification);

    String getComment();

    void setComment(String comment);
}
