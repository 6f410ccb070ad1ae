/*
 * Holds the details of one regression-script DID exchange: request data, the keyed DID responses,
 * request and response times, statuses, and elapsed time. It only stores these values through
 * getters and setters and does no validation or conversion.
 */
package com.melbevan.fdt.hmi.datalogger;

import com.melbevan.etis.runtime.mdx.Did;
import com.melbevan.etis.runtime.services.vehicle.comms.core.data.DidValue;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.KeyedDataResponse;

import java.util.List;

public class GetRegressionScriptDIDResponse
{
	private String reqData;
	/**
	 * Each entry pairs a Did key with its DidValue; the list is kept and returned as the same
	 * reference, so a caller's later changes show through.
	 */
	private List<KeyedDataResponse<Did, DidValue>> resData;
	/**
	 * Times, statuses and elapsed time are plain Strings, and no format is enforced here.
	 */
	private String reqTime;
	private String resTime;
	private String reqStatus;
	private String resStatus;
	private String elapsedTime;

	public String getReqData()
	{
		return reqData;
	}

	public void setReqData(String reqData)
	{
		this.reqData = reqData;
	}

	public List<KeyedDataResponse<Did, DidValue>> getResData()
	{
		return resData;
	}

	public void setResData(List<KeyedDataResponse<Did, DidValue>> resData)
	{
		this.resData = resData;
	}

	public String getReqTime()
	{
		return reqTime;
	}

	public void setReqTime(String reqTime)
	{
		this.reqTime = reqTime;
	}

	public String getResTime()
	{
		return resTime;
	}

	public void setResTime(String resTime)
	{
		this.resTime = resTime;
	}

	public String getReqStatus()
	{
		return reqStatus;
	}

	public void setReqStatus(String reqStatus)
	{
		this.reqStatus = reqStatus;
	}

	public String getResStatus()
	{
		return resStatus;
	}

	public void setResStatus(String resStatus)
	{
		this.resStatus = resStatus;
	}

	public String getElapsedTime()
	{
		return elapsedTime;
	}

	public void setElapsedTime(String elapsedTime)
	{
		this.elapsedTime = elapsedTime;
	}
}
