/*
 * Shows the progress of a VCMII update: a progress bar, the number of the component being
 * installed, an estimated time remaining, warnings, and finally the outcome with an OK button. The
 * caller supplies three updatable arguments that push the current component, the elapsed seconds
 * and the final result. Each listener posts its widget changes to the UI thread with asyncExec.
 * Between pushes, a one-second timer advances currentProgress locally so the countdown keeps
 * moving, and it refreshes the bar every fifth tick. The result listener sets done, which stops
 * the timer, replaces the warnings with the outcome message and reveals OK.
 */
package com.melbevan.fdt.hmi.host.popups;

import com.melbevan.fdt.hmi.core.screens.HmiScreenUpdateableArgument;
import com.melbevan.fdt.hmi.core.theme.ThemeEngine;
import com.melbevan.fdt.hmi.core.theme.ThemeFonts;
import com.melbevan.fdt.hmi.core.theme.ThemeItem;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.vcmii.update.VcmiiUpdater;
import com.melbevan.fdt.hmi.core.widgets.ButtonWidget;
import com.melbevan.fdt.hmi.core.widgets.DisplayScaling;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of the popup used to monitor a VCMII update.
 */
public class VcmiiUpdateMonitorPopup extends DialogPopup {
  private final static transient Logger LOG = LoggerFactory.getLogger(VcmiiUpdater.class);
  private static final int FIELD_LABEL_WIDTH = 300;
  private static final int FIELD_LABEL_HEIGHT = 25;
  private static final int TITLE_FIELD_LABEL_HEIGHT = 42;
  private static final int PROGRESS_BAR_HEIGHT = 30;
  private Font titleFieldLabelFont;
  private ButtonWidget okButton;
  /**
   * Expected duration in seconds. Every percentage divides by it, so it must not be zero.
   */
  private int totalProgress;
  private int totalComponents;
  private final HmiScreenUpdateableArgument currentProgressArg;
  private final HmiScreenUpdateableArgument currentCompArg;
  private final HmiScreenUpdateableArgument resultArg;
  private final String installingFmt;
  private final String remainingFmt;
  /**
   * Seconds elapsed so far. The timer moves it forward but never past totalProgress, and each
   * value reported by the progress argument overwrites it.
   */
  private int currentProgress;
  /**
   * Counts timer ticks so the bar is only redrawn on every fifth one.
   */
  private int timerExecCount = 0;
  /**
   * Set once the result arrives. The timer stops rescheduling itself on the first tick that sees
   * it set.
   */
  private boolean done;
  /**
   * Holds the warning labels until the result arrives, then is replaced by a panel holding the
   * outcome message, which is why it is not final.
   */
  private Composite subMessagePanel;

  /**
   * Set up font.
   *
   */
  private void setUpFontData() {
    // Get title font.
    titleFieldLabelFont = ThemeEngine.getInstance().getFont(ThemeFonts.SMALL_HEADER_BOLD);
  }

  /**
   * Adds a read-only (not focusable) label field to the dialog.
   *
   * @param composite The composite that the label will be added into.
   * @param text The text to display in the label.
   */
  public Label addLabel(Composite composite, String text) {
    // Create the label widget.
    Label fieldLabel = new Label(composite, SWT.NONE);

    // Set the label's field label font, text, and foreground color.
    fieldLabel.setText(text);
    fieldLabel.setFont(fieldLabelFont);
    fieldLabel.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));


    // Set layout data for the field label.
    GridData labelGridData = new GridData();
    // The width is twice the 300-pixel base, 600 pixels before DPI scaling, matching the title and
    // the progress bar. The height is a fixed 25 pixels before scaling.
    labelGridData.widthHint = DisplayScaling.scaleToDpiX(FIELD_LABEL_WIDTH * 2);
    labelGridData.heightHint = DisplayScaling.scaleToDpiY(FIELD_LABEL_HEIGHT);
    fieldLabel.setLayoutData(labelGridData);

    return fieldLabel;
  }

  /**
   * This is the constructor used to create the VCMII Monitor popup.
   *
   * @param progressTotal Total number of seconds expected.
   * @param componentTotal Total number of components expected.
   * @param progressArg Returned as trigger for update of current progress.
   * @param currentArg the currently updated component.
   * @param resultArg final result.
   */
  public VcmiiUpdateMonitorPopup(Integer progressTotal, Integer componentTotal,
      HmiScreenUpdateableArgument progressArg, HmiScreenUpdateableArgument currentArg,
      HmiScreenUpdateableArgument resultArg) {
    super(new VcmiiUpdateMonitorPopupOptions(), DisplayScaling.scaleToDpiX(576));

    // Unboxing throws if either total is null, and the initial progress value must be an Integer.
    totalComponents = componentTotal;
    totalProgress = progressTotal;
    currentProgress = (Integer) progressArg.getInitialValue();
    currentCompArg = currentArg;
    currentProgressArg = progressArg;
    this.resultArg = resultArg;

    LOG.info("{} total components, {} total seconds", totalComponents, totalProgress);
    done = false;
    installingFmt = Translator.getMessage("vcmii.update.installing");
    remainingFmt = Translator.getMessage("vcmii.update.remaining");

    // The title font must be loaded before the title label below reads it.
    setUpFontData();
    // Create the contents area.
    Composite contentsArea = getDialogClientArea().getContentsArea();
    // With no contents area, no widgets, listeners or timer are set up; only the hidden OK button
    // is created.
    if (contentsArea != null) {

      GridLayout layout = new GridLayout();
      layout.numColumns = 1;
      layout.marginHeight = DisplayScaling.scaleToDpiY(12);
      layout.marginWidth = DisplayScaling.scaleToDpiX(12);
      layout.verticalSpacing = DisplayScaling.scaleToDpiY(12);
      layout.horizontalSpacing = DisplayScaling.scaleToDpiX(12);
      contentsArea.setLayout(layout);

      Label installingTitle = new Label(contentsArea, SWT.NONE);
      installingTitle.setText(Translator.getMessage("vcmii.update.status.installing"));
      installingTitle.setFont(titleFieldLabelFont);
      installingTitle.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));

      GridData gridData = new GridData();
      gridData.widthHint = DisplayScaling.scaleToDpiX(FIELD_LABEL_WIDTH * 2);
      gridData.heightHint = DisplayScaling.scaleToDpiY(TITLE_FIELD_LABEL_HEIGHT);
      installingTitle.setLayoutData(gridData);

      final ProgressBar progressBar = new ProgressBar(contentsArea, SWT.SMOOTH);
      gridData = new GridData();
      gridData.widthHint = DisplayScaling.scaleToDpiX(FIELD_LABEL_WIDTH * 2);
      gridData.heightHint = DisplayScaling.scaleToDpiY(PROGRESS_BAR_HEIGHT);
      progressBar.setLayoutData(gridData);
      // Shows elapsed time as a percentage, rounded down by integer division: with 75 of 300
      // seconds done, the bar is at 75 * 100 / 300 = 25.
      progressBar.setSelection(currentProgress * 100 / totalProgress);

      final Label installingLabel =
          addLabel(contentsArea, String.format(installingFmt, this.currentCompArg.getInitialValue(),
              totalComponents));
      // Splits the remaining time for the format string: 300 - 75 = 225 seconds gives 3 minutes
      // and 45 seconds.
      int secondsLeft = totalProgress - currentProgress;
      int minutesLeft = secondsLeft / 60;
      secondsLeft = secondsLeft % 60;

      final Label remainingLabel =
          addLabel(contentsArea, String.format(remainingFmt, minutesLeft, secondsLeft));

      final Label separatorLabel = new Label(contentsArea, SWT.SEPARATOR | SWT.HORIZONTAL);

      gridData = new GridData();
      gridData.widthHint = DisplayScaling.scaleToDpiX(FIELD_LABEL_WIDTH * 2);
      // The separator height is 15 percent of the label height, truncated: (int) (25 * 0.15) = 3
      // pixels before scaling.
      gridData.heightHint = DisplayScaling.scaleToDpiY((int) (FIELD_LABEL_HEIGHT * 0.15));
      separatorLabel.setLayoutData(gridData);

      // This is a helper in order to create a re-allocatable message panel.
      final Composite subPanel = new Composite(contentsArea, SWT.NONE);
      layout = new GridLayout();
      layout.numColumns = 1;
      layout.marginHeight = DisplayScaling.scaleToDpiY(12);
      layout.marginWidth = DisplayScaling.scaleToDpiX(12);
      layout.verticalSpacing = DisplayScaling.scaleToDpiY(12);
      layout.horizontalSpacing = DisplayScaling.scaleToDpiX(12);
      subPanel.setLayout(layout);

      subMessagePanel = new Composite(subPanel, SWT.NONE);
      layout = new GridLayout();
      layout.numColumns = 1;
      layout.marginHeight = DisplayScaling.scaleToDpiY(12);
      layout.marginWidth = DisplayScaling.scaleToDpiX(12);
      layout.verticalSpacing = DisplayScaling.scaleToDpiY(12);
      layout.horizontalSpacing = DisplayScaling.scaleToDpiX(12);
      subMessagePanel.setLayout(layout);

      addLabel(subMessagePanel, Translator.getMessage("vcmii.update.warning1"));
      addLabel(subMessagePanel, Translator.getMessage("vcmii.update.warning2"));

      // The argument may change outside the UI thread, so the label update is posted with
      // asyncExec, since SWT widgets may only be touched on the display thread.
      this.currentCompArg.setListener(new HmiScreenUpdateableArgument.ChangeListener() {

        @Override
        public void onValueChanged(final Object newValue) {
          Display display = getDisplay();
          display.asyncExec(new Runnable() {
            @Override
            public void run() {
              installingLabel.setText(String.format(installingFmt, newValue, totalComponents));
            }
          });
        }
      });

      this.currentProgressArg.setListener(new HmiScreenUpdateableArgument.ChangeListener() {

        @Override
        public void onValueChanged(final Object newValue) {
          Display display = getDisplay();
          display.asyncExec(new Runnable() {
            @Override
            public void run() {
              // A reported value replaces the timer's estimate, so the countdown jumps to the real
              // progress. The bar is redrawn here at once instead of waiting for the fifth tick.
              currentProgress = (Integer) newValue;
              int secondsLeft = totalProgress - currentProgress;
              int minutesLeft = secondsLeft / 60;
              secondsLeft = secondsLeft % 60;

              remainingLabel.setText(String.format(remainingFmt, minutesLeft, secondsLeft));
              progressBar.setSelection(currentProgress * 100 / totalProgress);
            }
          });
        }
      });

      // Runs on the UI thread once a second. It adds one second to the estimate until
      // totalProgress is reached and rewrites the remaining time on every tick. It returns false
      // once done is set, which ends the timer.
      UpdateFunction toCall = new UpdateFunction() {
        @Override
        public boolean onUpdate() {
          if (currentProgress < totalProgress) {
            currentProgress++;
          }
          timerExecCount++;
          int secondsLeft = totalProgress - currentProgress;
          int minutesLeft = secondsLeft / 60;
          secondsLeft = secondsLeft % 60;
          remainingLabel.setText(String.format(remainingFmt, minutesLeft, secondsLeft));
          // The counter is reset after each redraw, so the bar follows the estimate only in
          // five-second steps.
          if (timerExecCount == 5) {
            timerExecCount = 0;
            progressBar.setSelection(currentProgress * 100 / totalProgress);
          }
          return !done;
        }
      };

      // Start one second timer.
      UpdateRemaining updater = new UpdateRemaining(toCall, getDisplay(), 1000);
      // The timer and all three listeners run on the UI thread, so currentProgress and done are
      // only read and written there.
      updater.start();
      this.resultArg.setListener(new HmiScreenUpdateableArgument.ChangeListener() {

        @Override
        public void onValueChanged(final Object newValue) {
          Display display = getDisplay();
          display.asyncExec(new Runnable() {
            @Override
            public void run() {
              // Setting done stops the timer on its next tick.
              done = true;
              progressBar.setSelection(100);
              // Reveals the OK button, whose handler disposes the popup.
              okButton.setVisible(true);
              installingLabel.setText(Translator.getMessage("framework.status.done"));
              remainingLabel.setVisible(false);
              String msg = null;
              // The value is cast to Boolean, so the result argument must carry a non-null
              // Boolean. False also puts the bar into its error state.
              if ((Boolean) newValue) {
                msg = Translator.getMessage("vcmii.update.success");
              }
              else {
                msg = Translator.getMessage("vcmii.update.fail");
                progressBar.setState(SWT.ERROR);
              }
              // redo panel.
              subMessagePanel.dispose();
              subMessagePanel = new Composite(subPanel, SWT.NONE);
              GridLayout layoutx = new GridLayout();
              layoutx.numColumns = 1;
              layoutx.marginHeight = DisplayScaling.scaleToDpiY(12);
              layoutx.marginWidth = DisplayScaling.scaleToDpiX(12);
              layoutx.verticalSpacing = DisplayScaling.scaleToDpiY(12);
              layoutx.horizontalSpacing = DisplayScaling.scaleToDpiX(12);
              subMessagePanel.setLayout(layoutx);
              addLabel(subMessagePanel, msg);
              subPanel.pack();
              VcmiiUpdateMonitorPopup.this.pack();

            }
          });
        }
      });
    }

    // Create the action buttons contents.
    createButtonArea(3);

    // Create the ok button in button area.
    okButton = createButton(0, "fdt.ok");
    okButton.setEnabled(true);
    okButton.addMouseListener(new MouseAdapter() {
      /**
       * ok button listener.
       */
      @Override
      public void mouseDown(MouseEvent event) {
        dispose();
      }
    });


    okButton.setVisible(false);

    // Pack dialog.
    pack();
    // Passing null raises the popup to the top of the drawing order among its siblings.
    moveAbove(null);



    // Reposition the dialog
    reposition();
  }

  /**
   * Supplies the translated update title and turns the header on for the superclass constructor.
   */
  private static class VcmiiUpdateMonitorPopupOptions extends DialogPopupOptions {
    public VcmiiUpdateMonitorPopupOptions() {
      setTitle(Translator.getMessage("vcmii.update.title"));
      setHeaderVisible(true);
    }
  }

  private interface UpdateFunction {
    public boolean onUpdate();
  }

  /**
   * Calls the function and schedules itself again through Display.timerExec for as long as the
   * function returns true. timerExec runs it on the display's UI thread after the given delay in
   * milliseconds.
   */
  private static class UpdateRemaining implements Runnable {
    private final UpdateFunction funcToCall;
    private final Display display;
    private final int time;

    public UpdateRemaining(UpdateFunction funcToCall, Display display, int time) {
      this.funcToCall = funcToCall;
      this.display = display;
      this.time = time;
    }

    /**
     * Schedules only the first run; every later run is scheduled from run.
     */
    public void start() {
      display.timerExec(time, this);
    }

    @Override
    public void run() {
      if (funcToCall.onUpdate()) {
        display.timerExec(time, this);
      }
    }
  }
}
