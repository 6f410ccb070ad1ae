/*
 * A dialog that shows the help page from Help.getFdrsHelpUrl in an embedded browser above a single
 * OK button. The constructor builds the content and the button area, then packs and positions the
 * dialog. The browser listeners are installed before the URI is loaded. They follow status-text
 * events to decide whether the help URL loaded, and when the page completes they send an
 * AnnouncementStatusChanged command with a 200 or 404 code and the page text, then open the dialog
 * modally. OK disposes the popup and clears the header's notification.
 */
package com.melbevan.fdt.hmi.host;

import com.melbevan.fdt.hmi.core.application.HmiApplicationManager;
import com.melbevan.fdt.hmi.core.application.web.WebBrowserView;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.widgets.ButtonWidget;
import com.melbevan.fdt.hmi.core.widgets.DisplayScaling;
import com.melbevan.fdt.hmi.host.popups.DialogPopup;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.services.system.command.AnnouncementStatusChanged;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.ProgressEvent;
import org.eclipse.swt.browser.ProgressListener;
import org.eclipse.swt.browser.StatusTextEvent;
import org.eclipse.swt.browser.StatusTextListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AnnouncementPopup extends DialogPopup
{
    private static final Logger LOG = LoggerFactory.getLogger(AnnouncementPopup.class);
    private WebBrowserView browserView;
    private final HmiApplicationManager applicationManager;
    
    /**
     * Both flags are written by the status-text listener and read by the progress listener.
     * waitForFdrsHelp is set once a status text mentions the help URL, and isFDRSHelpURLReachable
     * becomes true when a "Done" status follows.
     */
    private boolean isFDRSHelpURLReachable = false;
    private boolean waitForFdrsHelp = false;

    public AnnouncementPopup(String title, HmiApplicationManager applicationManager)
    {
        // The dialog is 700 by 500 units, each scaled for the screen DPI.
        super(new AnnouncementPopupOption(title), DisplayScaling.scaleToDpiX(700), DisplayScaling.scaleToDpiY(500));
        this.applicationManager = applicationManager;
        // Content and buttons must exist before pack computes the size, and reposition runs after
        // the popup is raised above the root composite.
        this.createContent();
        this.createButtonArea();
        this.pack();
        this.moveAbove(this.getPopupManager().getRootComposite());
        this.reposition();
    }

    private void createContent()
    {
        Composite contentsArea = this.getDialogClientArea().getContentsArea();

        if (contentsArea != null)
        {
            GridLayout layout = new GridLayout();
            layout.numColumns = 1;
            layout.marginHeight = 0;
            layout.marginWidth = 0;
            layout.verticalSpacing = 0;
            layout.horizontalSpacing = 0;
            contentsArea.setLayout(layout);

            Composite composite = new Composite(contentsArea, SWT.BORDER);
            GridLayout compositeLayout = new GridLayout();
            compositeLayout.numColumns = 1;
            compositeLayout.marginHeight = 0;
            compositeLayout.marginWidth = 0;
            compositeLayout.horizontalSpacing = 0;
            compositeLayout.verticalSpacing = 0;
            composite.setLayout(compositeLayout);
            composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

            browserView = new WebBrowserView(composite, SWT.NONE);
            GridData browserLayoutData = new GridData();
            browserLayoutData.grabExcessHorizontalSpace = true;
            browserLayoutData.grabExcessVerticalSpace = true;
            browserLayoutData.horizontalAlignment = SWT.FILL;
            browserLayoutData.verticalAlignment = SWT.FILL;
            browserView.setLayoutData(browserLayoutData);
            String helpUri = Help.getFdrsHelpUrl();
            // The listeners are attached before setUri so no progress or status events from this
            // load are missed.
            sendAnnouncementStatus(helpUri);
            browserView.setUri(helpUri);
        }
    }

    private void sendAnnouncementStatus(String helpUri)
    {
        final CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        browserView.getBrowser().addProgressListener(new ProgressListener()
        {

            @Override
            public void completed(ProgressEvent event)
            {
                if (browserView.isDisposed() == false)
                {
                    LOG.debug("Is FDRS Help URL is reachable:" + isFDRSHelpURLReachable);
                    // The status is reduced to two codes: 200 when the status-text tracking saw
                    // the URL followed by "Done", otherwise 404.
                    int status = isFDRSHelpURLReachable ? 200 : 404;
                    commandInvoker.invoke(new AnnouncementStatusChanged(status, browserView.getBrowser().getText()));
                    // Cleared after reporting, so the next status text cannot make the URL count
                    // as reachable again unless it names the URI anew.
                    waitForFdrsHelp = false;
                }
                // The popup is made modal here, on page completion, rather than in the
                // constructor.
                AnnouncementPopup.this.doModal();
            }

            @Override
            public void changed(ProgressEvent event)
            {

            }
        });

        browserView.getBrowser().addStatusTextListener(new StatusTextListener()
        {

            @Override
            public void changed(StatusTextEvent event)
            {
                String text = event.text;
                LOG.info("Event Text:" + event.text);
                if (false == text.isEmpty() && false == text.equalsIgnoreCase("Done"))
                {
                    String urlWithoutScheme = helpUri.replace("http://", "");
                    waitForFdrsHelp = text.contains(urlWithoutScheme);
                }
                isFDRSHelpURLReachable = waitForFdrsHelp && text.equalsIgnoreCase("Done");
            }
        });
    }

    private void createButtonArea()
    {
        Composite buttonArea = this.getDialogClientArea().getButtonsArea();

        if (buttonArea != null)
        {
            GridLayout layout = new GridLayout();

            layout.numColumns = 1;
            layout.marginHeight = DisplayScaling.scaleToDpiY(12);
            layout.marginWidth = DisplayScaling.scaleToDpiX(12);
            layout.verticalSpacing = DisplayScaling.scaleToDpiY(12);
            layout.horizontalSpacing = DisplayScaling.scaleToDpiX(12);

            buttonArea.setLayout(layout);

            ButtonWidget closeButton = new ButtonWidget(buttonArea, SWT.NONE);
            closeButton.setText(Translator.getMessage("fdt.ok"));

            GridData data = new GridData();
            data.widthHint = DisplayScaling.scaleToDpiX(BUTTON_WIDTH);
            closeButton.setLayoutData(data);
            closeButton.addMouseListener(new MouseAdapter()
            {
                @Override
                public void mouseDown(MouseEvent e)
                {
                    // The popup is disposed first and the header notification is cleared
                    // afterwards. The cast requires the manager's header to be an
                    // ApplicationHostHeader, otherwise it throws ClassCastException.
                    AnnouncementPopup.this.dispose();
                    ((ApplicationHostHeader)applicationManager.getHmiApplicationHostHeader()).clearNotificationAndReset();

                }
            });
        }
    }

}
