/*
 * Asks the comms service for a popup definition keyed by screen name, parses it, and shows a
 * self-test popup through a lazily created Common. The continue flag is reset to false on each
 * call, so it stays false whenever no popup is shown.
 */
package com.melbevan.fdt.hmi.tools.failurecheck;

import com.melbevan.fdt.application.core.comms.CommsServicesValidateDIDValues;
import com.melbevan.fdt.application.core.utils.Common;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CheckFailures {
	
	private static final transient Logger LOG = LoggerFactory.getLogger(CheckFailures.class);
	private CommsServicesValidateDIDValues commsServicesValidateDID;

	public CheckFailures(CommsServicesValidateDIDValues commsServicesValidateDID) {
		this.commsServicesValidateDID = commsServicesValidateDID;
	}
	
	private boolean popupContinue = false;
	private Common common;
	
	/**
	 * Creates one Common on first use and reuses it afterwards.
	 */
	private Common getCommon(){
		if(common == null){
			common = new Common();
		}
		return common;
	}

	public boolean getFaliureState(String screenName) {
		showModelPopup(screenName);
		LOG.info("Return to caller - verified requested Pump ON/OFF State");
		return popupContinue; 
	}
	
	private boolean showModelPopup(String screenNme) {
		popupContinue = false;
		LOG.info("Screen popup name: " + screenNme);
		String screenName = commsServicesValidateDID.getKeyStateScreenName(screenNme);
		LOG.info("Popup name from MML: " + screenName);
		if(!"".equals(screenName)){
			// Splits on tildes and trims blanks: "Check ~ on ~ off" gives screenValue "Check" and
			// builder "ON~OFF~". Trailing empty parts are dropped, so "Check~" yields one part and
			// shows no popup, and a part equal to NULL also skips it.
			List<String> screenList = Arrays.asList(screenName.split("\\s*~\\s*"));
			String screenValue = "";
			StringBuilder sb = new StringBuilder();
			if(!screenList.isEmpty() && !screenList.contains("NULL") && screenList.size() >= 2){
				screenValue = screenList.get(0);
				for(int i=1;i < screenList.size(); i++){
					sb.append(screenList.get(i).toUpperCase(Locale.US)).append("~");
				}
				popupContinue= getCommon().showKeyStateInstScreen(commsServicesValidateDID.getComplexToolApplication(),"SelfTestPopUp",screenValue,sb);
			}		
		}
		return popupContinue;
	}

}
