/*
 * Asks whether unsaved recording files should be restored or removed and sends the choice as a
 * CFRConfigurationFileCheckCommand. The constructor captures the display, gives the contents area
 * a one-column grid, then builds two option rows and the OK and Cancel buttons. The choice lives
 * only in the selected state of the two option buttons, and their listeners keep exactly one of
 * them selected. OK turns that state into an operation string, sends it asynchronously through the
 * shared command invoker and disposes the popup. Cancel only disposes it.
 */
package com.melbevan.fdt.hmi.host.popups;

import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.theme.Theme;
import com.melbevan.fdt.hmi.core.theme.ThemeEngine;
import com.melbevan.fdt.hmi.core.theme.ThemeItem;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.widgets.ButtonWidget;
import com.melbevan.fdt.hmi.core.widgets.DisplayScaling;
import com.melbevan.fdt.hmi.host.CFRConfigurationFileCheckCommand;
import com.melbevan.fdt.hmi.host.screens.SelectDeviceScreen;
import com.melbevan.fdt.hmi.host.screens.SelectDeviceScreenListener;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.command.invoker.CommandInvokerException;
import com.melbevan.otx.command.invoker.RequestOriginator;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressFBWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
public class VciStorageFileCheckPopUp extends DialogPopup implements SelectDeviceScreen {

  private static final Logger LOG = LoggerFactory.getLogger(VciStorageFileCheckPopUp.class);
  private Composite contentsArea;
  private Button continueConfigButton;
  private Button removeConfigButton;
  private ThemeEngine themeEngine = null;

  // Create variables to hold important details
  private static final int FIELD_LABEL_WIDTH = 500;
  private static final int FIELD_LABEL_HEIGHT = 25;
  private static final int FIELD_LABEL_PADDING = 30;

  private SelectDeviceScreenListener listener = null;
  private ButtonWidget doneButton;
  private ButtonWidget cancelButton;
  private Display display;
  private String userSelection;

  /**
   * Supplies the translated title and turns the header on; an instance is passed to the superclass
   * constructor before any widget is built.
   */
  private static class VciStorageFileCheckPopUpOptions extends DialogPopupOptions {
    public VciStorageFileCheckPopUpOptions() {
      setTitle(Translator.getMessage("cfr.unsaved.recordings"));
      setHeaderVisible(true);
    }
  }

  /**
   * The layout uses 12-pixel margins and spacing scaled to the screen DPI.
   * addVciCheckButtonsAndLabels also packs and positions the popup, so it must stay the last step.
   */
  public VciStorageFileCheckPopUp() {
    super(new VciStorageFileCheckPopUpOptions());
    themeEngine = ThemeEngine.getInstance();
    generateDataModel();
    // create contents area
    contentsArea = getDialogClientArea().getContentsArea();
    LOG.info("Building contents area");

    GridLayout layout = new GridLayout();
    layout.numColumns = 1;
    layout.marginHeight = DisplayScaling.scaleToDpiY(12);
    layout.marginWidth = DisplayScaling.scaleToDpiX(12);
    layout.verticalSpacing = DisplayScaling.scaleToDpiY(12);
    layout.horizontalSpacing = DisplayScaling.scaleToDpiX(12);
    contentsArea.setLayout(layout);

    addVciCheckButtonsAndLabels();
  }

  /**
   * Returns the field label font.
   *
   * @return The field label font.
   */
  public Font getFieldLabelFont() {
    return fieldLabelFont;
  }

  public Theme getTheme() {
    return theme;
  }


  /**
   * Each option button sits in its own row composite, so SWT's automatic radio grouping does not
   * apply, because it only works among sibling buttons. Each listener therefore sets its own
   * button and clears the other.
   */
  private void addVciCheckButtonsAndLabels() {
    Composite composite = new Composite(contentsArea, SWT.NONE);
    GridLayout layout = new GridLayout();
    layout.numColumns = 1;
    layout.marginHeight = DisplayScaling.scaleToDpiY(1);
    layout.marginWidth = DisplayScaling.scaleToDpiX(1);
    layout.verticalSpacing = DisplayScaling.scaleToDpiY(1);
    layout.horizontalSpacing = DisplayScaling.scaleToDpiX(1);
    composite.setLayout(layout);
    // Clicking either the button or its text label selects this option. The listeners use
    // removeConfigButton, which is only assigned further down, but they run only on user input.
    continueConfigButton =
        addSelectableandClickableField(composite, true, Translator
            .getMessage("cfr.restore.recoding.files"), new SelectionListener() {
          @Override
          public void widgetSelected(SelectionEvent event) {
            continueConfigButton.setSelection(true);
            removeConfigButton.setSelection(false);
          }

          @Override
          public void widgetDefaultSelected(SelectionEvent event) {
          }
        }, new MouseListener() {

          @Override
          public void mouseUp(MouseEvent event) {
          }

          @Override
          public void mouseDown(MouseEvent event) {
            continueConfigButton.setSelection(true);
            removeConfigButton.setSelection(false);
          }

          @Override
          public void mouseDoubleClick(MouseEvent event) {
          }
        });
    // Restoring is the default, so pressing OK without touching the options sends
    // continueWithConfigFiles.
    continueConfigButton.setSelection(true);
    removeConfigButton =
        addSelectableandClickableField(composite, true, Translator
            .getMessage("cfr.remove.recoding.files"), new SelectionListener() {
          @Override
          public void widgetSelected(SelectionEvent event) {
            removeConfigButton.setSelection(true);
            continueConfigButton.setSelection(false);
          }

          @Override
          public void widgetDefaultSelected(SelectionEvent event) {
          }
        }, new MouseListener() {

          @Override
          public void mouseUp(MouseEvent event) {
          }

          @Override
          public void mouseDown(MouseEvent event) {
            removeConfigButton.setSelection(true);
            continueConfigButton.setSelection(false);
          }

          @Override
          public void mouseDoubleClick(MouseEvent event) {
          }
        });

    // Create the action buttons contents
    buttonsArea = getDialogClientArea().getButtonsArea();
    // Without a buttons area, the OK and Cancel buttons and their handlers are skipped and only
    // the options are shown.
    if (buttonsArea != null) {
      // Create button layout
      RowLayout buttonsLayout = new RowLayout();

      buttonsArea.setLayout(buttonsLayout);

      doneButton = new ButtonWidget(buttonsArea, SWT.NONE);
      doneButton.setText(Translator.getMessage("fdt.ok"));
      doneButton.setVisible(true);
      doneButton.setEnabled(true);
      // Both buttons get a fixed row width of 100 pixels scaled to the screen DPI.
      RowData noData = new RowData();
      noData.width = DisplayScaling.scaleToDpiX(100);
      doneButton.setLayoutData(noData);
      cancelButton = new ButtonWidget(buttonsArea, SWT.NONE);
      cancelButton.setText(Translator.getMessage("fdt.cancel"));
      cancelButton.setVisible(true);
      cancelButton.setEnabled(true);
      RowData cancelData = new RowData();
      cancelData.width = DisplayScaling.scaleToDpiX(100);
      cancelButton.setLayoutData(cancelData);

      doneButton.addMouseListener(new MouseAdapter() {
        /*
         * (non-Javadoc)
         *
         * @see
         * org.eclipse.swt.events.MouseAdapter#mouseDown(org.eclipse.swt.events.MouseEvent)
         */
        @Override
        public void mouseDown(MouseEvent event) {
          // The string starts as delete and switches to continue only when the continue option is
          // selected, so it is always one of these two strings.
          userSelection = "deleteConfigFiles";
          if (continueConfigButton.getSelection()) {
            userSelection = "continueWithConfigFiles";
          }
          // The command runs asynchronously, so the popup is disposed at once without waiting for
          // the command's result.
          invokeCFR(userSelection);
          dispose();
        }
      });

      cancelButton.addMouseListener(new MouseAdapter() {
        /*
         * (non-Javadoc)
         *
         * @see
         * org.eclipse.swt.events.MouseAdapter#mouseDown(org.eclipse.swt.events.MouseEvent)
         */
        @Override
        public void mouseDown(MouseEvent event) {
          // Cancel closes the popup without sending any command.
          dispose();
        }
      });
    }

    // Sizes the popup to its contents, raises it above the popup manager's root composite in the
    // drawing order, then places it.
    pack();
    moveAbove(getPopupManager().getRootComposite());
    reposition();

  }

  /**
   * Adds a radio or check button field with text to the dialog.
   *
   * @param composite The composite that fields will be added into.
   * @param radio This indicates if we create a radio or check style button
   * @param text The text to display in the field's label.
   * @param selectionListener Listener added to the button, may be null.
   * @param mouseListener Listener added to the label.
   *
   * @return The field's value widget
   */
  public Button addSelectableandClickableField(Composite composite, boolean radio, String text,
      SelectionListener selectionListener, MouseListener mouseListener) {

    // Create a composite to hold the label and value fields.
    Composite rowComposite = new Composite(composite, SWT.NONE);
    // The row layout puts the button, its text label and a spacer label side by side.
    RowLayout rowLayout = new RowLayout();
    rowComposite.setLayout(rowLayout);

    // Create the value widget.
    Button selectableField = new Button(rowComposite, radio ? SWT.RADIO : SWT.CHECK);
    // A null selection listener is skipped, so the button then has no selection listener of its
    // own.
    if (selectionListener != null) {
      selectableField.addSelectionListener(selectionListener);
    }

    // Create label for the value widget.
    Label fieldLabel = new Label(rowComposite, SWT.WRAP);
    fieldLabel.setText(text);

    // The text is measured in the same font the label will use, so the spacer can fill the rest of
    // the row. The GC is disposed right away because it holds a native graphics resource.
    GC gc = new GC(fieldLabel);
    gc.setFont(getFieldLabelFont());
    Point textSize = gc.textExtent(text);
    gc.dispose();

    // Set the label's font, mouse listener, and foreground color.
    fieldLabel.setFont(getFieldLabelFont());
    // The mouse listener goes on the label and not the button, so pressing the text also selects
    // the option.
    fieldLabel.addMouseListener(mouseListener);
    fieldLabel.setForeground(getTheme().getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));


    // Create a blank label to take up the difference between the set width and the needed label width.
    Label blankLabel = new Label(rowComposite, SWT.NONE);

    // Set the blank label's size to meet the set width.
    RowData rowData = new RowData(
        DisplayScaling.scaleToDpiX(FIELD_LABEL_WIDTH) - textSize.x
            - DisplayScaling.scaleToDpiX(FIELD_LABEL_PADDING),
        DisplayScaling.scaleToDpiY(FIELD_LABEL_HEIGHT));
    // Spacer width is the scaled row width minus the text width minus the scaled padding. At 100
    // percent scaling, a 200-pixel text leaves 500 - 200 - 30 = 270 pixels, so the rows end at a
    // common width.
    blankLabel.setLayoutData(rowData);

    // Return the field value widget.
    return selectableField;
  }

  /**
   * Only stores the widget's display in a field.
   */
  private void generateDataModel() {

    display = getDisplay();
  }

  @Override
  public void setListener(SelectDeviceScreenListener listener) {
    this.listener = listener;
  }

  /**
   * Wraps the operation string in a CFRConfigurationFileCheckCommand and dispatches it through
   * CommandHelper's invoker. If the invoker is null, nothing is sent and nothing is logged. The
   * success and error callbacks only log, and a CommandInvokerException from dispatching is caught
   * and logged, so it never reaches the OK handler.
   */
  private void invokeCFR( String operationType) {
    CFRConfigurationFileCheckCommand command = new CFRConfigurationFileCheckCommand(operationType);

    CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();

    if (commandInvoker != null) {
      try {
        LOG.info("Registering receiver TestCompleteCommand...");
        commandInvoker.invokeAsync(command, new RequestOriginator<Boolean>() {
          @Override
          public void onCommandExecutionError(Exception exception) {
            LOG.error("CFRConfigurationFileCheckCommand failed", exception);
          }

          @Override
          public void onCommandExecutionSuccess(Boolean result) {
            LOG.info("CFRConfigurationFileCheckCommand");
          }
        });
      }
      catch (CommandInvokerException e1) {
        LOG.error("CFRConfigurationFileCheckCommand failed", e1);
      }
    }
  }

}
