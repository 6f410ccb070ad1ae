package com.melbevan.fdt.hmi.core.application.web.corebrowserfunctions;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Browser function to allow the javascript layer to perform logging.
 */
class LogFunction extends BrowserFunction
{
    private static final transient Logger LOG = LoggerFactory.getLogger(LogFunction.class);
    private static final String JS_FUNCTION_NAME = "__fdtCoreLog";

    /**
     * Constructor to register the JS function
     * @param browser The application Browser
     */
    public LogFunction(Browser browser)
    {
        super(browser, JS_FUNCTION_NAME);
        LOG.debug("JS Function \"{}\" registered.", JS_FUNCTION_NAME);
    }

    /**
     * Allows the application to perform logging from the javascript layer.
     * The logger is named after the last 40 characters of the browser URL.
     * @param args The arguments passed in. Expects them in the form <saeLevel> <logMessage>
     * @return null
     */
    @Override
    public Object function( Object[] args )
    {
        String logName = getBrowser().getUrl();
        if (logName != null)
        {
            // Keeps only the last 40 characters. For example, a 55-character URL gives a logger
            // named after its characters 16 to 55. Shorter URLs are used whole.
            if (logName.length() > 40)
                logName = logName.substring(logName.length()-40);
        }
        Logger logger = LoggerFactory.getLogger(logName);
        String logLevel = (String) args[0];
        Object logMessage = args[1];
        // Level codes are case-sensitive, and any other value, including null, logs at trace. The
        // message is passed as a placeholder argument, so braces inside it are not read as
        // patterns.
        if ( "E".equals(logLevel) )
            logger.error( "{}", logMessage );
        else if ( "W".equals(logLevel) )
            logger.warn( "{}", logMessage );
        else if ( "I".equals(logLevel) )
            logger.info( "{}", logMessage );
        else if  ( "D".equals(logLevel) )
            logger.debug( "{}", logMessage );
        else
            logger.trace( "{}", logMessage);
        return null;
    }
}
