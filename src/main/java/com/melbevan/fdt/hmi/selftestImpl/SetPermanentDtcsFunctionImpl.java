package com.melbevan.fdt.hmi.selftestImpl;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.melbevan.fdt.hmi.selftest.SelfTestApplicationView;
import com.melbevan.fdt.hmi.selftest.SelfTestHmiApplication;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressFBWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
public class SetPermanentDtcsFunctionImpl
{
    private static final Logger LOG = LoggerFactory.getLogger(SetPermanentDtcsFunctionImpl.class);

    private SelfTestHmiApplication selfTestHmiApplication;

    /**
     * Construct this function implementation.
     * 
     * @param hmiApplication
     *            to get results from.
     */
    public SetPermanentDtcsFunctionImpl(SelfTestHmiApplication hmiApplication)
    {
        this.selfTestHmiApplication = hmiApplication;
    }

    /**
     * Called when the registered callback is invoked from the web view.
     * 
     * @param arguments
     *            The list of arguments sent by the browser.
     * @return The arguments that were passed in.
     */
    @JsonIgnoreProperties(ignoreUnknown=true)
    public Object function(Object[] arguments)
    {
        //arguments[0] is the show permanent DTCs flag.
        LOG.debug("SetPermanentDtcsFunctionImpl Getting test results.");
        // The cast requires a Boolean. The value is passed on without a null check.
        Boolean value = (Boolean) arguments[0];
        // The flag is kept both in the application and in the view singleton. Both are set so the
        // two agree.
        selfTestHmiApplication.setShowPermanentDtcs(value);
		SelfTestApplicationView.getSingleton().setShowPermanentDtcs(value);
		// Called only after both copies of the flag hold the new value.
		SelfTestApplicationView.getSingleton().showPermanentDTCVH();
        return arguments;
    }
}
