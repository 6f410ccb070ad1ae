package com.melbevan.fdt.hmi.datalogger;

import com.melbevan.fdt.application.core.utils.SimplePopupRunnable;
import com.melbevan.fdt.hmi.core.remotediag.RemoteDiagManager;
import com.melbevan.fdt.hmi.core.translation.Translator;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class of JS function call fetches the message of module limitation from .properties
 * based on Data Logger mode and RemoteDiag mode and shows it in a popup
 */
public class GetModulePopupLimitation extends BrowserFunction
{
    /**
     * Logger 
     */
    private static final Logger LOG = LoggerFactory.getLogger(GetModulePopupLimitation.class);
  
    /**
     * JS function Name
     */
    private static final String JS_FUNCTION_NAME = "__fdtModulePopupLimitation";
  
    public GetModulePopupLimitation(Browser browser)
    {
        super(browser, JS_FUNCTION_NAME);
        LOG.debug("JS Function \"{}\" registered.", JS_FUNCTION_NAME);
    }

    /**
     * Method Called from JS, shows the message of module limitation 
     * from .properties based on Data Logger mode and RemoteDiag mode in a popup
     * 
     * @param arguments
     * @return null
     */
    @Override
    public Object function(Object[] arguments)
    {
        String title = Translator.getMessage("pidSearch.module.limit");
        
        String rdModuleCountValue = "1";

        String DLModuleCountValue = "5";
        
        String rdModulesMsgFormatKey = "pidSearch.rd.module.data";
        
        String DLModulesMsgFormatKey = "pidSearch.module.data";
        
        String messageKey = "";
        
        String errorMessage = "";
        
        // The first argument must be a Boolean; true selects the data logger mode limits.
        boolean isDLMode = (Boolean) arguments[0];
        
       boolean isRemoteDiag = RemoteDiagManager.isRemoteDiag();
       
        // Outside remote diagnostics the count is passed as an int: 5 in data logger mode, 4
        // otherwise.
        if (!isRemoteDiag)
        {
            messageKey = Translator.getMessage(DLModulesMsgFormatKey);
            errorMessage = String.format(messageKey,
                    (isDLMode) ? 5 : 4);
        }
        else 
        {
            // Here the counts are passed as Strings. Because the same pidSearch.module.data
            // pattern also receives an int above, it must use a conversion that accepts both, such
            // as %s.
            if (isDLMode) 
            {
                messageKey = Translator.getMessage(DLModulesMsgFormatKey);
                errorMessage = String.format(messageKey, DLModuleCountValue);
            }
            else 
            {
                messageKey = Translator.getMessage(rdModulesMsgFormatKey);
                errorMessage = String.format(messageKey, rdModuleCountValue);
            }

        }
        
        String[] errorMessages = { errorMessage };

        // The popup shows a single OK button. Nothing is returned to the page.
        SimplePopupRunnable.showPopup(title, errorMessages, "fdt.ok", true);  
        
        return null;
    }

}
