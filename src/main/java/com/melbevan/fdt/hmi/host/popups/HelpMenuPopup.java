package com.melbevan.fdt.hmi.host.popups;

import com.melbevan.fdt.hmi.core.application.HmiApplication;
import com.melbevan.fdt.hmi.core.application.HmiApplicationView;
import com.melbevan.fdt.hmi.core.application.swt.TabbedSwtApplicationView;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.theme.Theme;
import com.melbevan.fdt.hmi.core.theme.ThemeFactory;
import com.melbevan.fdt.hmi.core.theme.ThemeItem;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.widgets.AccordionMenuData;
import com.melbevan.fdt.hmi.core.widgets.AccordionMenuItemData;
import com.melbevan.fdt.hmi.core.widgets.AccordionMenuOptions;
import com.melbevan.fdt.hmi.core.widgets.AccordionRootMenuData;
import com.melbevan.fdt.hmi.core.widgets.DisplayScaling;
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabItem;
import com.melbevan.fdt.hmi.host.ApplicationHostFrame;
import com.melbevan.otx.services.user.feedback.HelpVideo;
import com.melbevan.otx.services.user.feedback.command.GetHelpVideoURI;
import com.melbevan.otx.services.user.feedback.exception.HelpVideoServiceException;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class implements a {@link MenuPopup} that displays help, about
 * and help video entries.
 */

public class HelpMenuPopup extends MenuPopup {
    private static final Logger LOG = LoggerFactory.getLogger(HelpMenuPopup.class);
    public static final String MENU_ID_HELP = "HELP_MENU";
    public static final String MENU_ID_ABOUT = "ABOUT_MENU";
    public static final String MENU_ID_VIDEOS = "VIDEOS_MENU";

    /** The {@link Theme} that this popup will use for colors */
    private Theme theme = null;

    /** The {@link Control} that will be the 'anchor' for this popup */
    private Control anchor;

    private ControlListener anchorControlListener = null;

    private DisplayMouseListener displayMouseListener = null;

    private AccordionRootMenuData rootMenuData;

    private ApplicationHostFrame applicationHostFrame;

    /**
     * This is a vertical offset into the anchor, in pixels before scaling, used by reposition.
     */
    private static final int ANCHOR_Y_POSITION = 15;


    /**
     * Constructor
     *
     * @param anchor
     *            the SWT {@link Control} that will be used to
     *            position this PopupWidget
     */
    public HelpMenuPopup(Control anchor, ApplicationHostFrame applicationHostFrame) {


        this.anchor = anchor;
        this.applicationHostFrame = applicationHostFrame;
        theme = ThemeFactory.getDefaultTheme();

        AccordionMenuOptions myOptions = new AccordionMenuOptions();
        myOptions.setBackgroundColor1(theme.getColor(ThemeItem.HOST_HEADER_MENU_BG_COLOR_1));
        myOptions.setBackgroundColor2(theme.getColor(ThemeItem.HOST_HEADER_MENU_BG_COLOR_2));
        myOptions.setForegroundColor1(theme.getColor(ThemeItem.HOST_HEADER_MENU_FG_COLOR_1));
        myOptions.setForegroundColor1Disabled(theme.getColor(ThemeItem.WIDGET_BUTTON_DISABLED_FG_COLOR));

        rootMenuData = new AccordionRootMenuData();
        AccordionMenuData myMenuData = new AccordionMenuData();
        myMenuData.setId(MENU_ID_HELP);
        myMenuData.setDisplayName(Translator.getMessage("mainmenu.help"));

        // Root entries appear in order: Help, About, then the videos entry if createHelpVideos
        // adds one.
        rootMenuData.add(myMenuData);

        //  add about menu data
        AccordionMenuData aboutMenuData = new AccordionMenuData();
        aboutMenuData.setId(MENU_ID_ABOUT);
        aboutMenuData.setDisplayName(Translator.getMessage("mainmenu.about"));

        rootMenuData.add(aboutMenuData);

        // This must run after Help and About are added so that the videos entry comes last.
        createHelpVideos();

        /*
         * Attach a Control Listener that will reposition the PopupWindow
         * whenever the anchor moves or resizes.
         */
        anchorControlListener = new ControlListener() {
            @Override
            public void controlMoved(ControlEvent event) {
                reposition();
            }

            @Override
            public void controlResized(ControlEvent event) {
                reposition();
            }
        };
        // The listener is kept in a field so widgetDisposed can remove it; otherwise the anchor
        // would keep calling reposition on a disposed popup.
        anchor.addControlListener(anchorControlListener);

        /*
         * Attach a Dispose Listener that will do cleanup - events removed,
         * etc.
         */
        addDisposeListener(new DisposeListener() {
            @Override
            public void widgetDisposed(DisposeEvent event) {
                HelpMenuPopup.this.widgetDisposed(event);
            }
        });

        // The menu data must be complete before pack so the packed size covers every entry.
        setMenuData(rootMenuData, myOptions);
        pack();

        /*
         * This is a PopupWindow and so we need to move it above the
         * MainHmiFrame so that it can be properly positioned over the
         * MainHmiFrame
         */
        moveAbove(getPopupManager().getRootComposite());

        // reposition reads getSize, so it must run after pack.
        this.reposition();

        /*
         * Create a Display listener that closes this popup when a mouse
         * click doesn't hit a child widget of this window.
         */
        displayMouseListener = new DisplayMouseListener(this);
        // A Display filter sees every mouse down in the application, including clicks outside this
        // popup; widgetDisposed removes it.
        getDisplay().addFilter(SWT.MouseDown, displayMouseListener);
    }

    private void createHelpVideos() {

        // Videos are offered only when the parsed application has a tabbed view; otherwise the
        // menu has just Help and About.
        HmiApplication application = applicationHostFrame.getHmiApplicationManager().parseHmiApp();
        if (application != null) {
            HmiApplicationView hmiApplicationView = application.getHmiApplicationView();

            if (hmiApplicationView instanceof TabbedSwtApplicationView) {
                TabbedSwtApplicationView tabbedHMiApplicationView = (TabbedSwtApplicationView) hmiApplicationView;

                //  get selected screen
                ArrayList<TabItem> tabItemsList = tabbedHMiApplicationView.getTabBar().getTabItems();

                // addMenuData runs once for each tab item that reports itself as selected.
                for (TabItem item : tabItemsList) {
                    if (item.isSelected()) {

                        addMenuData(tabbedHMiApplicationView);
                    }
                }
            }
        }
    }

    /**
     * @param tabbedViewApplicationView
     */
    private void addMenuData(TabbedSwtApplicationView tabbedViewApplicationView) {
        // set up videos menu
        AccordionMenuData videoMenuData = new AccordionMenuData();
        videoMenuData.setDisplayName(Translator.getMessage("fdrs.help.videos"));
        videoMenuData.setImageFile("fdt-cmd-bar-next-alt3.png");
        videoMenuData.setEnabled(true);
        rootMenuData.add(videoMenuData);

        // Each help ID is looked up separately; a failed lookup is logged and skipped so the
        // remaining IDs still load.
        List<String> helpIDs = tabbedViewApplicationView.getHelpIDs();

        for (String helpID : helpIDs) {
            try {

                List<HelpVideo> helpVideosList = CommandHelper.getCommandInvoker().invoke(new GetHelpVideoURI(helpID));
                for (HelpVideo helpVideo : helpVideosList) {
                    // All video items share the MENU_ID_VIDEOS id, and the HelpVideo stored as
                    // application data is what tells them apart.
                    addAccordionMenuItemData(videoMenuData, MENU_ID_VIDEOS, helpVideo, helpVideo.getTranslationKey());
                }

            } catch (HelpVideoServiceException hvse) {
                LOG.error("GetHelpVideoURI failed : ", hvse);
            }
        }
        // The videos group starts expanded even when no video was found.
        videoMenuData.setExpanded(true);

    }
    public AccordionRootMenuData getRootMenuData() {
        return rootMenuData;
    }

    public void setRootMenuData(AccordionRootMenuData rootMenuData) {
        this.rootMenuData = rootMenuData;
    }

    /**
     * Handles the DisposeEvent
     *
     * @param event
     *            the DisposeEvent
     */
    private void widgetDisposed(DisposeEvent event) {
        // This undoes both registrations made in the constructor.
        getDisplay().removeFilter(SWT.MouseDown, displayMouseListener);
        anchor.removeControlListener(anchorControlListener);
    }

    @Override
    protected void setDraggable() {
        // The Popup window is NOT draggable
    }

    @Override
    protected void setResizable() {
        // The Popup window is NOT resizable
    }

    /**
     * This method will reposition the PopupWindow based on the position and
     * size of the anchor element.
     */
    public void reposition() {
        // This is the anchor's left edge, 15 scaled pixels below its top, in display coordinates.
        Point anchorLoc = anchor.toDisplay(0, DisplayScaling.scaleToDpiY(ANCHOR_Y_POSITION));
        Point anchorSize = anchor.getSize();

        Point popupSize = this.getSize();

        // Put the Popup's right edge over the anchor's right edge
        Point rootLoc = getPopupManager().getRootComposite().toControl(
                anchorLoc);

        // Right edges line up. For example, an anchor at x=900 with width 40 and a popup 200 wide
        // gives x=740, so the right edge is at 940. The top sits half the anchor height below that
        // point.
        Point popupLocation = new Point(rootLoc.x - popupSize.x + anchorSize.x,
                rootLoc.y + anchorSize.y / 2);

        setLocation(popupLocation);
    }

    private void addAccordionMenuItemData(AccordionMenuData alModuleEntry, String id, HelpVideo helpVideo, String translationKey) {

        AccordionMenuItemData itemData = new AccordionMenuItemData();
        itemData.setId(id);
        itemData.setApplicationData(helpVideo);
        itemData.setDisplayName(Translator.getMessage(translationKey));
        itemData.setEnabled(true);

        /*
         * Add this item to the given menu entry
         */
        alModuleEntry.add(itemData);
    }

    /**
     * A class to listen for display mouse events while the help menu is up.
     * If the control that received the event is not a child of the help menu,
     * the menu is closed.
     */
    private static class DisplayMouseListener implements Listener {
        /**
         * The parent SWT {@link Control} for the help menu
         */
        private Control helpMenuControl;

        /**
         * Constructor
         *
         * @param control
         *            the {@link Control} to add
         */
        public  DisplayMouseListener(Control control) {
            helpMenuControl = control;
        }

        /**
         * {@inheritDoc}
         *
         * @see Listener#handleEvent(Event)
         */
        @Override
        public void handleEvent(Event event) {
            // The default is to close, so a click on a non-Control widget or anywhere outside this
            // popup's widget tree disposes it.
            boolean dispose = true;

            if (event.widget instanceof Control) {
                Control control = (Control) event.widget;
                // Walking up the parent chain means a click on the popup or any of its descendants
                // keeps it open.
                while (control != null) {
                    if (control == helpMenuControl) {
                        dispose = false;
                        break;
                    }
                    control = control.getParent();
                }

            }

            if (dispose) {
                // Disposing fires the popup's dispose listener, which removes this filter from the
                // Display.
                helpMenuControl.dispose();
            }
        }
    }
}
