package com.melbevan.fdt.hmi.core.application;

import com.fasterxml.jackson.annotation.JsonSetter;

import java.net.URI;
import java.net.URISyntaxException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class defines a configuration for a HMI Application.
 * 
 * The HMI launcher can configure the applications to be loaded and run with this configuration.
 * 
 */
public class HmiApplicationConfiguration {

    private static final Logger LOG = LoggerFactory.getLogger(HmiApplicationConfiguration.class);

    /** Current types of support applications. */
    public enum ApplicationType {
        /** Application will be loaded as a SWT Application */
        SWT_APP,

        /** Application will be loaded as a Web Application */
        WEB_APP
    }

    /** The application id. */
    private String applicationId = null;

    /** Application type */
    private ApplicationType applicationType = ApplicationType.WEB_APP;

    /**
     * URI from which the application bundle is loaded (file URI for local resources).
     */
    private URI applicationUri = null;

    /**
     * If this field is not null, the named class is loaded using reflection to instantiate
     * the application object from SWT or Web application bundle.
     */
    private String applicationEntryClass = null;

    /** Translated application title that will be used on the launcher interface. */
    private String applicationTranslatedTitle = null;

    /** Application title that will be used on the launcher interface. */
    private String applicationTitle = null;

    /** Application Tab image filename from OTX if available */
    private String applicationTabImage = null;

    /** IsSelfTestTSB flag for multiple run */
    private boolean isSelfTestTSB = false;

    /** Indicate whether multiple instances can be created from this entry point. */
    private boolean multipleInstancesAllowed = false;

    /** The ClassLoader object used to load this application */
    private ClassLoader applicationClassLoader = null;

    /**
     * Defaults to true, so closing is allowed unless a configuration turns it off.
     */
    private boolean closeAppEnabled = true;

    /**
     * It enables to set whether the app will be focused (true) or only a tab opened (false)
     */
    private boolean isSelectedOnStart = true;

    /** Switch to parent after exit set in OTX */
    private boolean switchToParentOTX = false;

    /** Id of the parent application set in OTX */
    private String parentApplicationId = null;

    public String getParentApplicationId() {
        return parentApplicationId;
    }

    public void setParentApplicationId(final String parentApplicationId) {
        this.parentApplicationId = parentApplicationId;
    }

    public String getApplicationTranslatedTitle() {
        return applicationTranslatedTitle;
    }

    public void setApplicationTranslatedTitle(final String applicationTranslatedTitle) {
        this.applicationTranslatedTitle = applicationTranslatedTitle;
    }

    /**
     * @return enables developers to close the application
     */
    public boolean isCloseAppEnabled() {
        return closeAppEnabled;
    }

    /**
     * @param closeAppEnabled enables developers to close the application
     */
    public void setCloseAppEnabled(final boolean closeAppEnabled) {
        this.closeAppEnabled = closeAppEnabled;
    }

    /**
     * Gets the application id.
     * 
     * @return the application id
     */
    public String getApplicationId() {
        return applicationId;
    }

    /**
     * Sets the application id.
     * 
     * @param applicationId the new application id
     */
    public void setApplicationId(String applicationId) {
        this.applicationId = applicationId;
    }

    /**
     * Gets the application type.
     * 
     * @return the application type
     */
    public ApplicationType getApplicationType() {
        return applicationType;
    }

    /**
     * Sets the application type.
     * 
     * @param applicationType the new application type
     */
    public void setApplicationType(ApplicationType applicationType) {
        this.applicationType = applicationType;
    }

    /**
     * Gets the application uri.
     * 
     * @return the application uri
     */
    public URI getApplicationUri() {
        return applicationUri;
    }

    /**
     * Sets the application uri.
     * 
     * @param applicationUri the new application uri
     */
    @JsonSetter
    public void setApplicationUri(URI applicationUri) {
        // @JsonSetter makes Jackson bind the property through this URI overload rather than the
        // String one.
        this.applicationUri = applicationUri;
    }

    /**
     * Sets the application uri.
     * 
     * @param applicationUri the new application uri
     */
    public void setApplicationUri(String applicationUri) {
        // On a malformed string the exception is logged at info level and the previous URI is
        // kept. A null string throws NullPointerException, which is not caught.
        try {
            this.applicationUri = new URI(applicationUri);
        } catch (URISyntaxException e) {
            LOG.info("Error with URI:", e);
        }
    }

    /**
     * Gets the application entry class.
     * 
     * @return the application entry class
     */
    public String getApplicationEntryClass() {
        return applicationEntryClass;
    }

    /**
     * Sets the application entry class.
     * 
     * @param applicationEntryClass the new application entry class
     */
    public void setApplicationEntryClass(String applicationEntryClass) {
        this.applicationEntryClass = applicationEntryClass;
    }

    /**
     * Gets the application title.
     * 
     * @return the application title
     */
    public String getApplicationTitle() {
        return applicationTitle;
    }

    /**
     * Sets the application title.
     * 
     * @param applicationTitle the new application title
     */
    public void setApplicationTitle(String applicationTitle) {
        this.applicationTitle = applicationTitle;
    }

    /**
     * @return the name of the image that we want to set in Tab (If received from OTX)
     */
    public String getApplicationTabImage() {
        return applicationTabImage;
    }

    /**
     * @param applicationTabImage
     */
    public void setApplicationTabImage(String applicationTabImage) {
        this.applicationTabImage = applicationTabImage;
    }

    /**
     * @return isSelfTestTSB to allow the run of multiple applications
     */
    public boolean getIsSelfTestTSB() {
        return this.isSelfTestTSB;
    }

    /**
     * @param isSelfTestTSB to allow the run of multiple applications
     */
    public void setIsSelfTestTSB(boolean isSelfTestTSB) {
        this.isSelfTestTSB = isSelfTestTSB;
    }

    /**
     * Checks if is multiple instances allowed.
     * 
     * @return true, if is multiple instances allowed
     */
    public boolean isMultipleInstancesAllowed() {
        return multipleInstancesAllowed;
    }

    /**
     * Sets the multiple instances allowed flag.
     * 
     * @param multipleInstancesAllowed the new multiple instances allowed flag
     */
    public void setMultipleInstancesAllowed(boolean multipleInstancesAllowed) {
        this.multipleInstancesAllowed = multipleInstancesAllowed;
    }

    /**
     * Gets the application class loader.
     * 
     * @return the application class loader
     */
    public ClassLoader getApplicationClassLoader() {
        return applicationClassLoader;
    }

    /**
     * Sets the application class loader.
     * 
     * @param applicationClassLoader the new application class loader
     */
    public void setApplicationClassLoader(ClassLoader applicationClassLoader) {
        this.applicationClassLoader = applicationClassLoader;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // Only these seven fields are printed, and null fields appear as "null". For example:
        // {id1, WEB_APP, Title, file:/a, null, null, false}.
        return String.format("{%s, %s, %s, %s, %s, %s, %b}", applicationId, applicationType, applicationTitle, applicationUri, applicationEntryClass,
                        applicationClassLoader, multipleInstancesAllowed);
    }

    /**
     * @return the isSelectedOnStart
     */
    public boolean isSelectedOnStart() {
        return isSelectedOnStart;
    }

    /**
     * @param isSelectedOnStart the isSelectedOnStart to set
     */
    public void setSelectedOnStart(boolean isSelectedOnStart) {
        this.isSelectedOnStart = isSelectedOnStart;
    }

    /**
     * @return the switchToParentOTX
     */
    public boolean isSwitchToParentOTX() {
        return switchToParentOTX;
    }

    /**
     * @param switchToParentOTX the switchToParentOTX to set
     */
    public void setSwitchToParentOTX(boolean switchToParentOTX) {
        this.switchToParentOTX = switchToParentOTX;
    }
}
