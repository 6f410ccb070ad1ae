package com.melbevan.fdt.hmi.host;

import com.melbevan.fdt.hmi.core.application.HmiApplicationConfiguration.ApplicationType;

import java.net.URI;
import java.net.URISyntaxException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The command line can specify an application URL, an SWT application or an application config file.
 * 
 * The command line should always be specified as one of the following formats:
 * <ul>
 * <li>WEB_APP urlOrFileToLoad [applicationName]</li>
 * <li>SWT_APP uniqueApplicationName [applicationName]</li>
 * <li>CONFIG_FILE applicationConfguration.xml</li>
 * </ul>
 * 
 * All application names must be specified as a single argument.
 * 
 */
public class CommandLine {

    /**
     * Logger for class.
     */
    private static final transient Logger LOG = LoggerFactory.getLogger(CommandLine.class);

    private static final String ARG_WEB_APP = "WEB_APP";
    private static final String ARG_SWT_APP = "SWT_APP";
    private static final String ARG_CONFIG_FILE = "CONFIG_FILE";

    private boolean applicationSpecified = false;
    private ApplicationType applicationType = ApplicationType.WEB_APP;
    private URI applicationUri = null;
    private String applicationEntryClass = null;
    private String applicationTitle = null;

    private boolean configurationFileSpecified = false;

    /**
     * Has an application been specified to load (either web or SWT application)
     * 
     * @return TRUE if an application has been specified to load
     */
    public boolean isApplicationSpecified() {
        return applicationSpecified;
    }

    /**
     * Has a configuration file been specified (on the command line)?
     * 
     * @return TRUE if a configuration file has been specified
     */
    public boolean isConfigurationFileSpecified() {
        return configurationFileSpecified;
    }

    public URI getApplicationUri() {
        return applicationUri;
    }

    public ApplicationType getApplicationType() {
        return applicationType;
    }

    public String getApplicationEntryClass() {
        return applicationEntryClass;
    }

    public String getApplicationTitle() {
        return applicationTitle;
    }

    /**
     * Fewer than two arguments leave all defaults: nothing specified, the type WEB_APP and every
     * value null. Keywords are matched ignoring case.
     */
    public CommandLine(String[] args) {

        LOG.info("Command Line Arguments:");

        for (int i = 0; i < args.length; i++) {
            LOG.info("{}: \"{}\"", i, args[i]);
        }

        if (args.length >= 2) {

            if (args[0].compareToIgnoreCase(ARG_WEB_APP) == 0) {

                try {
                    applicationUri = new URI(args[1]);

                } catch (URISyntaxException e) {
                    System.err.println(e);
                }

                applicationType = ApplicationType.WEB_APP;
                applicationSpecified = applicationUri != null;

                // The optional third argument is the title. Any further arguments are ignored.
                if (args.length >= 3) {
                    applicationTitle = args[2];
                }

            } else if (args[0].compareToIgnoreCase(ARG_SWT_APP) == 0) {
                applicationEntryClass = args[1];
                applicationType = ApplicationType.SWT_APP;
                applicationSpecified = true;

                if (args.length >= 3) {
                    applicationTitle = args[2];
                }

            } else if (args[0].compareToIgnoreCase(ARG_CONFIG_FILE) == 0) {
                // Only the flag is set. The file name argument is not stored here.
                configurationFileSpecified = true;
            }
        }
    }
}
