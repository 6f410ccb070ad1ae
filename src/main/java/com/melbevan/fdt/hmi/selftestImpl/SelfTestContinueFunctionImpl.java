package com.melbevan.fdt.hmi.selftestImpl;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melbevan.fdt.hmi.core.application.HmiApplicationView;
import com.melbevan.fdt.hmi.core.variables.SelfTestSelection;
import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;
import com.melbevan.fdt.hmi.host.moduletoolbox.ToolboxManagerSingleton;
import com.melbevan.fdt.hmi.selftest.SelfTestApplicationView;
import com.melbevan.fdt.hmi.selftest.SelfTestHmiApplication;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressFBWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
public class SelfTestContinueFunctionImpl
{
    private static final transient Logger LOG = LoggerFactory.getLogger(SelfTestContinueFunctionImpl.class);

    private SelfTestHmiApplication selfTestHmiApplication;

    /**
     * Construct this function impl.
     * 
     * @param hmiApplication
     *            An instance of the application.
     */
    public SelfTestContinueFunctionImpl(SelfTestHmiApplication hmiApplication)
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
        //arguments = [results, selectedTab]
        HmiApplicationView hmiApplicationView = selfTestHmiApplication.getHmiApplicationView();
        if (hmiApplicationView instanceof SelfTestApplicationView)
        {
        	// Final so the anonymous Runnable below can read it.
        	final List<SelfTestSelection> list = new ArrayList<SelfTestSelection>();
        	
        	try
        	{
				//Parse the JSON selection list; if all CMDTCs were selected, make the tools exclusive and clear the view-CMDTCs flag
				list.addAll(new ObjectMapper().readValue((String)arguments[0], new TypeReference<List<SelfTestSelection>>(){}));
				// Only the first entry is checked for the all-CMDTCs choice. The array must hold
				// at least one entry, since the handler below catches only IOException, not
				// IndexOutOfBoundsException.
				if(list.get(0).getTestID().equals("AllCMDTCs")) 
				{
					this.selfTestHmiApplication.makeToolsExclusive(selfTestHmiApplication);
					// The view flag is cleared here, so font-size logging later records this
					// choice as "Run ALL CMDTCS" rather than "View CMDTCS".
					ToolboxManagerSingleton.getInstance().setViewCMDTCs(false);	
				}
			}
        	catch (IOException e)
	        {
				// readValue throws before addAll runs, so on bad JSON the list stays empty and the
				// view is still notified with an empty selection.
				LOG.error("Failed to read a TypeReference", e);
			}
	        
        	// arguments[0] is the selection JSON and arguments[1] the selected tab name.
        	DisplayUtils.syncExec(new Runnable()
        	{
        		@Override
                public void run()
                {
        			if (hmiApplicationView instanceof SelfTestApplicationView)
        	        {
        				((SelfTestApplicationView) hmiApplicationView).getSystemSelectTabView().notifySelectionConfirmed(list);
	        			((SelfTestApplicationView) hmiApplicationView).sendTabInformation((String)arguments[1]);
        	            LOG.debug("Return value : " + arguments[0]);
        	        }
        		}
        	});
        }
        // The arguments are returned unchanged, whether or not the view was a
        // SelfTestApplicationView.
        return arguments;
    }
}
