package com.melbevan.fdt.hmi.selftest.common;

/**
 * One test of a module's self test as the page shows it: its id (for example "CONT"), its
 * description and its result status.
 */
public class SelfTestType {

    private String testId;

    private String testDesc;

    private TestStatus testStatus;

    public String getTestId() {
        return testId;
    }

    public void setTestId(String testId) {
        this.testId = testId;
    }

    public String getTestDesc() {
        return testDesc;
    }

    public void setTestDesc(String testDesc) {
        this.testDesc = testDesc;
    }

    public TestStatus getTestStatus() {
        return testStatus;
    }

    public void setTestStatus(TestStatus testStatus) {
        this.testStatus = testStatus;
    }
}
