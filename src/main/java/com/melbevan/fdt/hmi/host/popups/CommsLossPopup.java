/*
 * Builds a popup reporting lost communication that offers retry, device selection or cancel. The
 * constructor lays out the translated message and the three buttons, then finalises the popup. A
 * click disposes the popup first and then reports the matching Result to the listener given to
 * setListener. The listener field is read at click time, so it can be set after construction. The
 * popup's size never falls below a fixed minimum.
 */
package com.melbevan.fdt.hmi.host.popups;

import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.widgets.ButtonWidget;
import com.melbevan.fdt.hmi.core.widgets.DisplayScaling;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Label;

public class CommsLossPopup extends ErrorPopup {
    /**
     * One value per button, passed to the listener after the popup closes.
     */
    public enum Result { RETRY, SELECT, CANCEL }
    public interface UserActionListener {
        void onResult(Result result);
    }

    private static final int FIELD_LABEL_HEIGHT = 25;
    private static final int INPUT_FIELD_LABEL_FONT_HEIGHT = 10;

    /**
     * May stay null, in which case a button click only disposes the popup.
     */
    private UserActionListener listener;

  public CommsLossPopup() {
      super("fdt.comms.error.lost.title", null, false);

      createContent(Translator.getMessage("fdt.comms.error.lost.info"));
      createButtonArea();
      finalisePopup(null);
  }

    private void createButtonArea() {
        createButtonArea(3);

        ButtonWidget retry = createButton(0, "licensemanager.button.retry");
        retry.setEnabled(true);
        retry.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseDown(MouseEvent e) {
                // Disposal runs before the callback, so the popup is already gone when the
                // listener reacts to RETRY.
                dispose();
                if (listener != null) {
                    listener.onResult(Result.RETRY);
                }
            }
        });
        ButtonWidget selectDevice = createButton(0, "framework.command.selectdevice");
        selectDevice.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseDown(final MouseEvent e) {
                dispose();
                if (listener != null) {
                    listener.onResult(Result.SELECT);
                }
            }
        });
        ButtonWidget cancel = createButton(0, "fdt.cancel");
        cancel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseDown(final MouseEvent e) {
                dispose();
                if (listener != null) {
                    listener.onResult(Result.CANCEL);
                }
            }
        });
    }

    @Override
    protected void setGridData(final Label text) {
        GridData gridData = new GridData();
        // Fixed width of 700 at nominal DPI, scaled to the display so the message line keeps its
        // proportions on high-DPI screens.
        gridData.widthHint = DisplayScaling.scaleToDpiX(700);
        gridData.heightHint = DisplayScaling.scaleToDpiY(FIELD_LABEL_HEIGHT);
        text.setLayoutData(gridData);
    }

    public void setListener(final UserActionListener listener) {
        this.listener = listener;
    }

    @Override
    public Point computeSize(int wHint, int hHint, boolean changed) {
      Point size = super.computeSize(wHint, hHint, changed);

      int minWidth = 576;
      int minHeight = 368;
      // Enforces a floor on each axis separately, for example a computed 500x400 becomes 576x400.
      size = new Point(Math.max(size.x, minWidth), Math.max(size.y, minHeight));
      return size;
    }
}
