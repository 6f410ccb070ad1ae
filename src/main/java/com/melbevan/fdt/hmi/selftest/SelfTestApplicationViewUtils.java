/*
 * Connects self-test command handling to the browser page. registerCommandReceivers installs a
 * receiver with the command invoker whose completeInProgressBar callback runs
 * completeSelftestInProgressBar, and unregisterCommandReceivers removes it again, so the two are
 * meant to be called as a pair. completeSelftestInProgressBar switches to the SWT UI thread and
 * runs a script in the progress-and-results tab's browser to mark the progress bar complete.
 */
package com.melbevan.fdt.hmi.selftest;

import com.melbevan.fdt.application.core.utils.CommandUtil;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.selftest.commands.CompleteInprogressBarCommandReceiver;
import com.melbevan.otx.command.invoker.CommandInvoker;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SelfTestApplicationViewUtils
{
    private static final Logger LOG = LoggerFactory.getLogger(SelfTestApplicationViewUtils.class);

    public static void registerCommandReceivers()
    {
        // Create/Register all command receivers
        CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();

        // With no invoker available, nothing is registered and no error is reported, so no command
        // can complete the bar.
        if( commandInvoker != null )
        {
            // The receiver is keyed by its class, and that same class is what the deregister call
            // removes.
            commandInvoker.registerReceiver(CompleteInprogressBarCommandReceiver.class,
                    new CompleteInprogressBarCommandReceiver()
                    {

                        @Override
                        public void completeInProgressBar()
                        {
                            completeSelftestInProgressBar();
                        }
                    });
        }
    }

    public static void unregisterCommandReceivers()
    {
        // Remove all command receivers:
        CommandUtil.deregisterReceiver(CompleteInprogressBarCommandReceiver.class);
    }

    /**
     * Complete the in progress bar. This is done when tests are complete.
     */
    public static void completeSelftestInProgressBar()
    {
        // If the display has become null (or is disposed), then return
        final Display display = Display.getDefault();
        // Returns quietly when the default display is gone or disposed, since syncExec could not
        // run.
        if( (display == null) || display.isDisposed() )
        {
            return;
        }

        // syncExec blocks the calling thread until the UI thread has run the block, because the
        // browser may only be used from the UI thread.
        display.syncExec(new Runnable()
        {
            @Override
            public void run()
            {
                // If the ProgressAndResultsTabView exists
                if( SelfTestApplicationView.getSingleton().getProgressAndResultsTabView() != null )
                {

                    // Get the browser
                    final Browser browser = SelfTestApplicationView.getSingleton().getProgressAndResultsTabView()
                            .getBrowser();

                    // The code to execute
                    final String jsCodeToExec = "__fdtSetCompleteInProgressBar()";
                    try
                    {
                        // Execute the code
                        LOG.debug("Executing: \"" + jsCodeToExec + "\"");
                        // execute returns false when the script cannot be run, which only logs an
                        // error; nothing retries.
                        if( !browser.execute(jsCodeToExec) )
                        {
                            LOG.error("***  ***");
                        }
                        else
                        {
                            LOG.debug("Tests have completed");
                        }
                    }
                    catch( Exception e )
                    {
                        // Exceptions from the browser call are logged and swallowed so they do not
                        // propagate out of syncExec to the caller.
                        LOG.error("Failed to execute code in the browser", e);
                    }
                }
            }
        });
    }
}
