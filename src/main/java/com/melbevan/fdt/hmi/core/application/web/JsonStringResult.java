package com.melbevan.fdt.hmi.core.application.web;

/**
 * POJO Object for holding the result of execution of the function in (JsonReturnFunction).
 */
public class JsonStringResult {
  /**
   * Error code is generic for all functions, <br>
   * the rest of the fields are varied depending on if it is a failure or
   * a success.
   */
  private ErrorCode errorCode;

  /**
   * In case of success this will hold the data, in case of failure it is
   * empty.
   */
  private String returnVal;

  /**
   * Constructor for {@link JsonStringResult}.
   */
  public JsonStringResult() {
  }

  /**
   * Must be called before getErrorCode, which dereferences errorCode; each call overwrites both
   * fields.
   */
  public void init(ErrorCode errCode, String stringResult) {
    this.errorCode = errCode;
    this.returnVal = stringResult;
  }

  /**
   * Exposes the numeric code, which is what JSON serialization emits.
   */
  public int getErrorCode() {
    return this.errorCode.getCode();
  }

  public String getReturnVal() {
    return returnVal;
  }
}
