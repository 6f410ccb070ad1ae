package com.melbevan.fdt.hmi.core.application.web;

import com.melbevan.fdt.hmi.core.application.HmiApplication;
import com.melbevan.fdt.hmi.core.application.HmiApplicationConfiguration;
import com.melbevan.fdt.hmi.core.application.HmiApplicationView;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.services.system.command.AnnouncementStatusChanged;
import com.melbevan.otx.services.system.command.GetFdrsHelpUrl;

import java.net.URI;

import org.eclipse.swt.browser.ProgressEvent;
import org.eclipse.swt.browser.ProgressListener;
import org.eclipse.swt.browser.StatusTextEvent;
import org.eclipse.swt.browser.StatusTextListener;
import org.eclipse.swt.widgets.Composite;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class represents an HMI application that is a web application. It will
 * spawn an HmiApplicationView to display it.
 * <p/>
 * A web application is an HMI application that resides at a http endpoint.
 */
public class WebApplication extends HmiApplication {

  private static final Logger LOG = LoggerFactory.getLogger(WebApplication.class);

  protected WebApplicationView view;
  private boolean isFDRSHelpURLReachable = false;
  private boolean waitForFdrsHelp = false;

  /**
   * Builds a WebApplication without a given HmiApplicationConfiguration.
   *
   * @see WebApplication#WebApplication(HmiApplicationConfiguration)
   */
  public WebApplication() {
    super();
  }

  /**
   * Builds a WebApplication with given HmiApplicationConfiguration.
   *
   * @param configuration The HmiApplicationConfiguration for this WebApplication.
   */
  public WebApplication(HmiApplicationConfiguration configuration) {
    super(configuration);
  }

  /**
   * Creates a WebApplicationView with the given parent.
   *
   * @param parent the parent Composite to create this WebApplicationView under. Cannot be null.
   * @return the WebApplicationView. should not be null.
   */
  @Override
  public HmiApplicationView createView(Composite parent) {
    // Kept so onStart can navigate it; onStart does nothing until this has run.
    this.view = new WebApplicationView(parent);
    return this.view;
  }

  /**
   * The HmiApplication just needs to setUri on view.
   *
   * @return true if the web page is able to open (not necessarily that it
   * will load), false otherwise
   */
  @Override
  public boolean onStart() {
    // Stays false when no view exists yet.
    boolean started = false;
    if (this.view != null) {
      HmiApplicationConfiguration config = this.getConfiguration();
      URI applicationUri = config.getApplicationUri();
      CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
      String fdrsHelpUri = commandInvoker.invoke(new GetFdrsHelpUrl());
      // Announcements are only wired for WEB_APP configurations whose URI begins with the help
      // URL.
      if (config.getApplicationType().equals(HmiApplicationConfiguration.ApplicationType.WEB_APP)
          && applicationUri.toString().startsWith(fdrsHelpUri)) {
        // Listeners are attached before navigation so the events of the first load are seen.
        sendAnnouncementStatus(applicationUri.toString());
      }

      LOG.debug("Navigating to : \"{}\"", applicationUri);
      started = this.view.setUri(applicationUri);
    }
    return started;
  }

  /**
   * The HmiApplication just needs to return true.
   *
   * @return true
   */
  @Override
  public boolean onEnd() {
    return true;
  }

  /**
   * WebApplication implementation to send AnnouncementStatusChangedEvent.
   *
   * @param helpUri {@link String} and the FDRS help Uri
   */
  private void sendAnnouncementStatus(String helpUri) {
    final CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
    this.view.getBrowser().addProgressListener(new ProgressListener() {

      @Override
      public void completed(ProgressEvent event) {
        if (!view.isDisposed()) {
          LOG.debug("Is FDRS Help URL is reachable:" + isFDRSHelpURLReachable);
          // Maps the tracked reachability onto an HTTP-style status: 200 if reachable, otherwise
          // 404.
          int statusCode = isFDRSHelpURLReachable ? 200 : 404;
          commandInvoker.invoke(new AnnouncementStatusChanged(statusCode, view.getBrowser().getText()));
          // Reset so the next load must again show the help URI in its status text.
          waitForFdrsHelp = false;
        }
      }

      @Override
      public void changed(ProgressEvent event) {
      }
    });

    final String helpUriFormat = helpUri;
    this.view.getBrowser().addStatusTextListener(new StatusTextListener() {

      @Override
      public void changed(StatusTextEvent event) {
        String eventText = event.text;
        LOG.info("Event Text:" + event.text);
        if (!eventText.isEmpty() && !eventText.equalsIgnoreCase("Done")) {
          waitForFdrsHelp = eventText.contains(helpUriFormat.replace("http://", ""));
        }
        // Reachable only when "Done" arrives while waiting; any other text, including an empty
        // one, resets it to false.
        isFDRSHelpURLReachable = waitForFdrsHelp && eventText.equalsIgnoreCase("Done");
      }
    });
  }

}
