/*
 * Wraps a single text field in a composite and shows a popup of matching suggestions while the
 * user types. Every key except Enter and the arrows queues a filter pass over the item list on the
 * display thread. A non-empty result fills a CustomPopupList, which is created on first use and
 * reused until it is disposed; an empty result hides it. The arrow keys move the popup's selection
 * and Enter copies the selected row into the field. The popup is hidden when the shell moves or
 * when focus leaves both the field and the list.
 */
package com.melbevan.fdt.hmi.host;

import com.melbevan.fdt.hmi.core.theme.ThemeEngine;
import com.melbevan.fdt.hmi.core.theme.ThemeFonts;
import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

public class AutoCompleteText extends Composite {

    /**
     * Source of the suggestions. setItems stores the caller's list itself, so later changes to
     * that list show up in the next filter pass.
     */
    private List<String> allIems = new ArrayList<String>();
    /**
     * Stays null until the first filter pass with a match. It is recreated whenever it has been
     * disposed, which CustomPopupList does itself on a mouse press outside its list.
     */
    private CustomPopupList popup = null;
    private Text textField;
    /**
     * Handed to each new popup so it can reposition itself when this parent is resized.
     */
    private Composite anchor;
    private Font inputTextFont;

    public AutoCompleteText(final Composite anchor, int style, int widthHint) {
        super(anchor, style);

        this.anchor = anchor;

        GridLayout gridLayout = new GridLayout();
        gridLayout.marginHeight = 0;
        gridLayout.marginWidth = 0;
        gridLayout.numColumns = 1;
        setLayout(gridLayout);

        inputTextFont = ThemeEngine.getInstance().getFont(ThemeFonts.REGULAR_NORMAL);

        // The same style bits go to both the composite and the inner Text.
        textField = new Text(this, style);

        GridData inputTextData = new GridData();
        inputTextData.horizontalAlignment = GridData.FILL;
        inputTextData.verticalAlignment = GridData.FILL;
        inputTextData.grabExcessHorizontalSpace = true;
        inputTextData.grabExcessVerticalSpace = true;
        inputTextData.widthHint = widthHint;
        textField.setLayoutData(inputTextData);
        textField.setFont(inputTextFont);

        // The popup lives in its own shell, so moving the main shell would leave it at its old
        // screen position; hiding it avoids that.
        ControlListener shellListener = new ControlListener() {

            @Override
            public void controlMoved(ControlEvent event) {
                if (popup != null) {
                    popup.setVisible(false);
                }
            }

            @Override
            public void controlResized(ControlEvent event) {
            }
        };
        anchor.getShell().addControlListener(shellListener);

        Listener focusOutListener = new Listener() {

            @Override
            public void handleEvent(final Event event) {
                Display display = getDisplay();
                display = Display.getCurrent();
                // The check is deferred until the focus change has finished, so it can see whether
                // focus moved into the popup list. That way, clicking a row does not hide the
                // popup first.
                display.asyncExec(new Runnable() {

                    @Override
                    public void run() {
                        if (event.widget instanceof Control) {
                            if (popup != null) {
                                final org.eclipse.swt.widgets.List listValue = popup.getListValue();
                                if (listValue != null && !listValue.isDisposed()) {
                                    if (!listValue.isFocusControl()) {
                                        if (!textField.isFocusControl()) {
                                            popup.setVisible(false);
                                        }
                                    }
                                }
                            }
                        }
                    }
                });
            }
        };
        textField.addListener(SWT.FocusOut, focusOutListener);

        textField.addKeyListener(new KeyAdapter() {

            @Override
            public void keyPressed(KeyEvent e) {
                switch (e.keyCode) {
                // Only a row selected in the shown popup is written into the field; the typed text
                // stays otherwise. The caret is then placed at the end of the text.
                case SWT.CR:
                    if (popup != null) {
                        // Visibility is read before hiding, so Enter only accepts a row the user
                        // could actually see.
                        boolean shown = !popup.isDisposed() && popup.getListValue().isVisible();
                        popup.setVisible(false);
                        if (shown && !popup.getSelectedText().isEmpty()) {
                            textField.setText(popup.getSelectedText());
                        }
                        // Puts the caret after the last character, whether or not the text was
                        // replaced.
                        textField.setSelection(textField.getText().length());
                    }
                    break;
                case SWT.ARROW_UP:
                    if (popup != null) {
                        popup.moveUp();
                    }
                    // Cancelling the key stops the Text from also moving its caret to the start or
                    // end.
                    e.doit = false;
                    break;
                case SWT.ARROW_DOWN:
                    if (popup != null) {
                        popup.moveDown();
                    }
                    e.doit = false;
                    break;
                // Every other key, including modifiers such as Shift, triggers a new filter pass.
                default:
                    onKeyPressed();
                    break;
                }
            }
        });
    }

    public void setItems(List<String> allIems) {
        this.allIems = allIems;
    }

    /**
     * Runs asynchronously because keyPressed arrives before the character is inserted. Reading the
     * text synchronously would miss the key just typed.
     */
    private void onKeyPressed() {
        // Filtering of the items runs asynchronously on the display thread
        DisplayUtils.asyncExec(new Runnable() {

            @Override
            public void run() {
                String txt = textField.getText();
                List<String> filtered = new ArrayList<String>();

                // Empty text lists every item. Matching is a case-sensitive substring test: with
                // items "ABC", "XAB" and "Q", text "AB" keeps "ABC" and "XAB", while text "ab"
                // keeps none and hides the popup.
                if (txt.isEmpty()) {
                    filtered.addAll(allIems);
                } else {
                    for (String item : allIems) {
                        if (item.contains(txt)) {
                            filtered.add(item);
                        }
                    }
                }

                if (!filtered.isEmpty()) {
                    if (popup == null || popup.isDisposed()) {
                        popup = new CustomPopupList(textField, anchor);
                    }
                    popup.setItems(filtered.toArray(new String[filtered.size()]));
                    popup.open();
                } else if (popup != null && !popup.isDisposed()) {
                    popup.setVisible(false);
                }
                // Opening the popup can move focus, so focus is returned to the field so typing
                // can continue.
                textField.setFocus();
            }
        });
    }

    public void setText(String string) {
        textField.setText(string);
    }

    public String getText() {
        return textField.getText();
    }

    public Text getTextField() {
        return textField;
    }

    public void addModifyListener(ModifyListener modifyListener) {
        textField.addModifyListener(modifyListener);
    }

    public void setTextLimit(int limit) {
        textField.setTextLimit(limit);
    }
}
