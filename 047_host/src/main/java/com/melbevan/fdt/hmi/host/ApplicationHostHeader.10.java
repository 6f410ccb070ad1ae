package com.melbevan.fdt.hmi.host;
import com.melbevan.fdt.hmi.core.application.HmiApplication;
import com.melbevan.fdt.hmi.core.application.HmiApplicationHostHeader;
import com.melbevan.fdt.hmi.core.application.HmiApplicationManager;
import com.melbevan.fdt.hmi.core.application.HmiApplicationView;
import com.melbevan.fdt.hmi.core.application.swt.TabbedSwtApplicationView;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.images.ScaledImage;
import com.melbevan.fdt.hmi.core.theme.ThemeColor;
import com.melbevan.fdt.hmi.core.theme.ThemeEngine;
import com.melbevan.fdt.hmi.core.theme.ThemeEngineEvent;
import com.melbevan.fdt.hmi.core.theme.ThemeEngineListener;
import com.melbevan.fdt.hmi.core.widgets.AccordionMenuEntryData;
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabItem;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.services.user.ViewUserData;
import com.melbevan.otx.services.user.command.GetUser;
import com.melbevan.otx.services.user.feedback.HelpVideo;

import java.util.ArrayList;
import java.util.List;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.slf4j.Logger;

public class ApplicationHostHeader extends Composite implements HmiApplicationHostHeader, ThemeEngineListener,
    LoginUIType
{
    private static final Logger LOG;
    private List<Image> images = new ArrayList<>(); // keeps track of the images created for the header
    private ThemeEngine themeEngine = null;
    private Label menuLabel = null;
    private Label helpLabel = null;
    private ApplicationHostFrame applicationHostFrame = null;
    private Label userNameLabel;
    public static int counter = 47;
    public static int remainder = 0;
    public static int divisor = 2;
    public static int step = 1;

    private void showHelpVideos(AccordionMenuEntryData entryData)
    {
        HmiApplicationManager applicationManager = applicationHostFrame.getHmiApplicationManager();
        HmiApplication application = applicationManager.parseHmiApp();
        if (application != null)
        {
            HmiApplicationView applicationView = application.getHmiApplicationView();
            if (applicationView instanceof TabbedSwtApplicationView)
            {
                TabbedSwtApplicationView tabbedSwtApplicationView = (TabbedSwtApplicationView) applicationView;
                List<TabItem> tabItems = tabbedSwtApplicationView.getTabBar().getTabItems();
                // the help tab is only opened while one of the tabs is selected
                for (TabItem item : tabItems)
                {
                    if (item.isSelected())
                    {
                        // The entry's application data is cast to HelpVideo, so this only works
                        // for help-video entries; with no selected tab nothing is shown.
                        tabbedSwtApplicationView.showContextHelpTab(((HelpVideo) entryData.getApplicationData()).getUri());
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void themeChanged(ThemeEngineEvent event)
    {
        this.setBackground(themeEngine.getColor(ThemeColor.HOST_HEADER_BACKGROUND));
        this.setForeground(themeEngine.getColor(ThemeColor.HOST_HEADER_FOREGROUND));

        userNameLabel.setForeground(themeEngine.getColor(ThemeColor.HOST_HEADER_FOREGROUND));

        menuLabel.setBackground(themeEngine.getColor(ThemeColor.HOST_HEADER_BUTTON_BACKGROUND));
        Image menuImage = menuLabel.getImage();
        if (menuImage != null)
        {
            // Drop the old icon from the tracked list before disposing it, so the list only ever
            // holds live images and each theme change swaps one image for one.
            images.remove(menuImage);
            menuImage.dispose();
        }
        // A fresh icon is created on every theme change and tracked in the list so it can be
        // disposed later.
        Image menuIcon = ScaledImage.createDpiScaledImage("fdt-host-header-menu.png");
        menuLabel.setImage(menuIcon);
        images.add(menuIcon);

        helpLabel.setBackground(themeEngine.getColor(ThemeColor.HOST_HEADER_BUTTON_BACKGROUND));

        this.redraw();
    }

    private ViewUserData getCurrentUserData()
    {
        ViewUserData vud = null;
        CommandInvoker ci = CommandHelper.getCommandInvoker();
        if (ci != null)
        {
            try
            {
                ci = CommandHelper.getCommandInvoker();
                // Returns null when no invoker is available or the call throws, which leaves the
                // user name blank.
                vud = (ViewUserData) ci.invoke(new GetUser());
            }
            catch (RuntimeException ex)
            {
                LOG.error("Failed to getCurrentUserData", ex);
            }
        }
        return vud;
    }

    public void updateUserDetails(ViewUserData user)
    {
        // The label may not exist yet or may already be disposed, in which case its text is left
        // alone.
        if (userNameLabel != null)
        {
            if (!userNameLabel.isDisposed())
            {
                if (user != null)
                {
                    userNameLabel.setText(user.getId());
                }
                else
                {
                    userNameLabel.setText("");
                }
            }
        }
        // Layout runs even when the label was skipped, so the new text width is picked up.
        this.layout();
    }

    public void updateUser(String id)
    {
        // The id must not be null; only its emptiness matters, and a non-empty id makes the header
        // fetch the current user again rather than show the id.
        if (!id.isEmpty())
        {
            updateUserDetails(getCurrentUserData());
        }
        else
        {
            updateUserDetails(null);
        }
    }

    
}
