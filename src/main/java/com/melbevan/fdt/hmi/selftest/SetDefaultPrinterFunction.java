package com.melbevan.fdt.hmi.selftest;

import java.io.IOException;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * This class provides the HTML View Javascript function for setting default printer to PDF printer.
 */
public class SetDefaultPrinterFunction extends BrowserFunction {
    /**
     * Define a logger.
     */
    private static final transient Logger LOG = LoggerFactory.getLogger(SetDefaultPrinterFunction.class);

    /**
     * Name the page script calls to switch the default printer.
     */
    private static final String JS_FUNCTION_NAME = "__fdtSetDefaultPrinter";

    /**
     * Constructor of {@link SetDefaultPrinterFunction}.
     * 
     * @param browser
     *            the SWT HTML Browser
     */
    public SetDefaultPrinterFunction(Browser browser) {
        super(browser, JS_FUNCTION_NAME);
    }

    // The javascript function to be executed.
    @Override
    public Object function(Object[] arguments) {
        //if default printer is an XPS printer
        PrintService pss = PrintServiceLookup.lookupDefaultPrintService();
        // Acts only when a default printer exists and its name contains "XPS". In every other case
        // the default is left unchanged.
        if (pss != null && pss.getName().contains("XPS")) {
            PrintService[] printServices = PrintServiceLookup.lookupPrintServices(null, null);
            for (PrintService printer : printServices) {
                if (printer.getName().contains("PDF")) {
                    // Runs the Windows printui command through cmd.exe to make this printer the
                    // default. The name is quoted because printer names may contain spaces.
                    ProcessBuilder pb = new ProcessBuilder("cmd.exe", "/C", "RUNDLL32 PRINTUI.DLL,PrintUIEntry /y /n \""
                            + printer.getName() + "\"");
                    try {
                        // The process is started but not waited for. The second lookup and the
                        // one-second pause both happen before the method returns.
                        pb.start();
                        PrintServiceLookup.lookupPrintServices(null, null);
                        Thread.sleep(1000);
                    } catch (IOException e) {
                        LOG.info("Failed to modify default printer to PDF printer type", e);
                    } catch (InterruptedException e) {
                        LOG.error(e.getMessage());
                    }
                    // Only the first printer whose name contains "PDF" is tried, whether or not
                    // starting the process succeeded.
                    break;
                }
            }
        }
        return null;
    }
}
