/*
 * Builds text popups on the popup manager's root composite. Each constructor turns its lines or
 * maps into displayed content, adds a row of buttons, then calls finalisePopup. String-array lines
 * are split on curly braces: a piece starting with ':' is shown literally without the colon, and
 * other pieces go through Translator unless that constructor's flag says the text is already
 * translated. Button handlers record the user's choice through either setUserSelection or
 * setUserAction before disposing the popup, so callers read a different channel depending on which
 * constructor they used. computeSize keeps the popup between minimum sizes and the root
 * composite's bounds.
 */
package com.melbevan.fdt.hmi.host.popups;

import com.melbevan.fdt.hmi.core.theme.ThemeEngine;
import com.melbevan.fdt.hmi.core.theme.ThemeFonts;
import com.melbevan.fdt.hmi.core.theme.ThemeItem;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.widgets.ButtonWidget;
import com.melbevan.fdt.hmi.core.widgets.DefaultStrategy;
import com.melbevan.fdt.hmi.core.widgets.DisplayScaling;
import com.melbevan.fdt.hmi.host.moduletoolbox.ToolboxPreferencesHelper;

import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Link;

public class SimplePopup extends ErrorPopup {
    /**
     * Label key for the confirm button built by the one-, two- and three-argument button-area
     * methods. Every constructor stores it before calling them.
     */
    private String buttonTextKey;
    /**
     * Header close button, captured only when a check-mark path hooks it to set user action 0; on
     * other paths it stays null.
     */
    private Button closeButtonX;

    public SimplePopup(String titleLabel, String[] contentLines,
            String buttonTextKey) {
        // Passes false for isTranslated, so every piece without a leading colon is looked up
        // through Translator.
        this(titleLabel, contentLines, buttonTextKey, false);
    }

    public SimplePopup(String titleLabel, String[] contentLines,
            String buttonTextKey, boolean isTranslated, String urlString, String stringUrl) {
        // Builds a popup whose body is an SWT Link. urlString is the Link's text, where SWT
        // renders <a> tags as clickable links, and stringUrl is what is launched when any link in
        // it is selected.
        super(titleLabel, getPopupManager().getRootComposite(), isTranslated);

        this.buttonTextKey = buttonTextKey;
        StringBuilder contents = new StringBuilder();

        for (String contentLine : contentLines) {
            // Splitting on either brace turns "fdt.err{:42}" into "fdt.err" and ":42"; the first
            // is translated and the second is shown as "42". split drops trailing empty pieces,
            // but a line starting with '{' yields a leading empty piece.
            String[] pieces = contentLine.split("[\\{\\}]");
            for (String pattern : pieces) {
                // With isTranslated true the text is used as given, but a leading colon is still
                // stripped. The option-button constructors instead append pre-translated pieces
                // untouched, colons included.
                if (isTranslated) {
                    contents.append((pattern.startsWith(":")) ? pattern
                            .substring(1) : pattern);
                } else {
                    contents.append((pattern.startsWith(":")) ? pattern
                            .substring(1) : Translator.getMessage(pattern));
                }
            }
            // Each array entry ends with CRLF, so the content has one line per entry plus a
            // trailing break.
            contents.append("\r\n"); //$NON-NLS-1$
        }

        // Sets the larger minimum sizes before finalisePopup lays the popup out, so computeSize
        // picks them up.
        createContentLink(contents.toString(), urlString, stringUrl);

        // Uses the fixed "fdt.ok" button, which disposes the popup without recording any selection
        // or action.
        createSingleButtonArea();

        // Runs after the content and button exist, so the finished layout includes them.
        finalisePopup(null);
    }

    public SimplePopup(String titleLabel, String[] contentLines,
            String buttonTextKey, boolean isTranslated) {
        // Plain single-button popup. simplePopupContent does the parsing, content and button
        // creation once the superclass is built.
        super(titleLabel, getPopupManager().getRootComposite(), isTranslated);
        simplePopupContent(contentLines, buttonTextKey, isTranslated);
    }

    public SimplePopup(String titleLabel, String[] contentLines,
            String buttonTextKey, boolean isTranslated, boolean alternateStyle) {
        // Same body as the previous constructor, but uses the superclass constructor that takes
        // alternateStyle.
        super(alternateStyle, titleLabel, getPopupManager().getRootComposite(), isTranslated);
        simplePopupContent(contentLines, buttonTextKey, isTranslated);
    }

    public SimplePopup(final String titleLabel, final String[] contentLines,
            String optionTextKey, String buttonTextKey, String optionButtonText, boolean isTranslated,
            boolean resizable) {
        // Option-button popup. optionTextKey labels an extra button. A non-null optionButtonText
        // switches to the three-argument button area, which reports through setUserAction instead
        // of setUserSelection.
        super(titleLabel, getPopupManager().getRootComposite(), isTranslated, resizable);
        this.buttonTextKey = buttonTextKey;
        StringBuilder contents = new StringBuilder();

        for (String contentLine : contentLines) {
            String[] pieces = contentLine.split("[\\{\\}]");
            for (String pattern : pieces) {
                // When isTranslated is true, pieces are appended untouched. Otherwise a colon
                // piece is literal and every other piece is translated.
                contents.append((isTranslated) ? pattern : (pattern
                        .startsWith(":")) ? pattern.substring(1) : Translator
                        .getMessage(pattern));
            }
            contents.append("\r\n"); //$NON-NLS-1$
        }

        createContent(contents.toString());
        if (optionButtonText != null) {
            // resizable also serves as isCheckMark. When it is true, optionTextKey gets no button
            // of its own; the header close button reports action 0 instead.
            createButtonArea(optionTextKey, optionButtonText, resizable);
        } else {
            // Without optionButtonText, the option button reports SWT.CANCEL and the confirm
            // button SWT.YES through setUserSelection.
            createButtonArea(optionTextKey);
        }
        finalisePopup(null);
    }

    public SimplePopup(final String titleLabel, final String[] contentLines,
            String optionTextKey, String buttonTextKey, String optionButtonText, boolean resizable,
            ThemeFonts fontConstant) {
        // Uses the superclass overload that also takes a font constant. Here resizable also
        // decides translation: when true, pieces are appended as given.
        super(titleLabel, getPopupManager().getRootComposite(), resizable, true,
                fontConstant);
        this.buttonTextKey = buttonTextKey;
        StringBuilder contents = new StringBuilder();

        for (String contentLine : contentLines) {
            String[] pieces = contentLine.split("[\\{\\}]");
            for (String pattern : pieces) {
                contents.append((resizable) ? pattern : (pattern.startsWith(":")) ? pattern
                        .substring(1) : Translator.getMessage(pattern));
            }
            contents.append("\r\n"); //$NON-NLS-1$
        }

        createContent(contents.toString());
        if (optionButtonText != null) {
            // Passes true as isCheckMark whatever resizable is, so on this path a non-empty
            // optionTextKey is always tied to the header close button.
            createButtonArea(optionTextKey, optionButtonText, true);
        } else {
            createButtonArea(optionTextKey);
        }
        finalisePopup(null);

    }

    public SimplePopup(String titleLabel, final String[] contentLines,
            String optionTextKey, String buttonTextKey, boolean isTranslated,
            boolean resizable, boolean disableOption, boolean disableBottom) {
        // Two-button popup whose buttons can be created disabled.
        super(titleLabel, getPopupManager().getRootComposite(), isTranslated,
                resizable);
        this.buttonTextKey = buttonTextKey;
        StringBuilder contents = new StringBuilder();

        for (String contentLine : contentLines) {
            String[] pieces = contentLine.split("[\\{\\}]");
            for (String pattern : pieces) {
                contents.append((isTranslated) ? pattern : (pattern
                        .startsWith(":")) ? pattern.substring(1) : Translator
                        .getMessage(pattern));
            }
            contents.append("\r\n"); //$NON-NLS-1$
        }
        // set the content
        createContent(contents.toString());

        // Non-null buttonTextKey goes to the five-argument area, where the option button reports
        // action 1 and buttonTextKey's button reports action 0, with no default confirm button.
        // Null falls back to the one-argument area, whose confirm button takes its label from the
        // same null field.
        if (buttonTextKey != null) {
            // create the buttons
            createButtonArea(optionTextKey, buttonTextKey, resizable, disableOption, disableBottom);
        } else {
            // create a Button
            createButtonArea(optionTextKey);
        }
        // finalize the formatting and display it to the user
        finalisePopup(null);
    }

    /**
     * Shared body for the two plain constructors. It stores the key and builds the content text,
     * then calls createButtonArea(null), so only the confirm button appears and it reports
     * SWT.YES.
     */
    private void simplePopupContent(final String[] contentLines,
            String buttonTextKey, boolean isTranslated) {
        this.buttonTextKey = buttonTextKey;
        StringBuilder contents = new StringBuilder();

        for (String contentLine : contentLines) {
            String[] pieces = contentLine.split("[\\{\\}]");
            for (String pattern : pieces) {
                if (isTranslated) {
                    contents.append((pattern.startsWith(":")) ? pattern
                            .substring(1) : pattern);
                } else {
                    contents.append((pattern.startsWith(":")) ? pattern
                            .substring(1) : Translator.getMessage(pattern));
                }
            }
            contents.append("\r\n"); //$NON-NLS-1$
        }
        // set the content
        createContent(contents.toString());
        // create a Button
        createButtonArea(null);
        // finalize the formatting and display it to the user
        finalisePopup(null);
    }

    public SimplePopup(final String titleLabel, final String[] contentLines,
            String optionTextKey, String buttonText) {
        // Defaults isTranslated to false.
        this(titleLabel, contentLines, optionTextKey, buttonText, false);
    }

    public SimplePopup(String titleLabel, String[] contentLines,
            String optionTextKey, String buttonTextKey, boolean isTranslated) {
        // Delegates with no optionButtonText and resizable false, so the one-argument button area
        // is used and results come through setUserSelection.
        this(titleLabel, contentLines, optionTextKey, buttonTextKey, null, isTranslated, false);
    }

    /**
     * Each map entry becomes its own line drawn by createContentInMark with the entry's boolean,
     * in the map's iteration order; an ordered map such as LinkedHashMap fixes that order. Keys
     * are shown as given, with no colon or translation handling.
     */
    public SimplePopup(String label, Map<String, Boolean> contentLines,
            String buttonTextKey, boolean isTranslated) {
        super(label, getPopupManager().getRootComposite(), isTranslated);
        this.buttonTextKey = buttonTextKey;
        StringBuilder contents = new StringBuilder();

        for (Map.Entry<String, Boolean> entry : contentLines.entrySet()) {
            contents.append(entry.getKey());
            createContentInMark(contents.toString(), entry.getValue());
            // Clears the builder so the next entry does not repeat earlier text.
            contents.setLength(0);
        }

        createButtonArea(null);
        finalisePopup(null);
    }

    /**
     * Entries whose value is false are drawn in bold and true ones as regular content, in map
     * iteration order, each with a leading colon stripped. optionButtonText labels the extra
     * button, which reports SWT.CANCEL.
     */
    public SimplePopup(String label, Map<String, Boolean> contentLines,
            String optionButtonText, String buttonTextKey, boolean isTranslated,
            boolean isCheckMark) {
        super(label, getPopupManager().getRootComposite(), isTranslated);
        this.buttonTextKey = buttonTextKey;
        StringBuilder contents = new StringBuilder();
        for (Map.Entry<String, Boolean> entry : contentLines.entrySet()) {
            contents.append((entry.getKey().startsWith(":")) ? entry.getKey()
                    .substring(1) : entry.getKey());
            if (entry.getValue() == false) {

                createContentInBold(contents.toString());
            } else {
                createContent(contents.toString());
            }
            contents.setLength(0);
        }

        createButtonArea(optionButtonText);
        finalisePopup(getPopupManager().getRootComposite());
    }

    public SimplePopup(final String titleLabel,
            final Map<String, Boolean> What_is_this,
            final Map<String, Boolean> contentLines,
            final Map<String, Boolean> Hardware_Installed, String optionButton,
            String buttonTextKey, boolean isTranslated) {

        // Three-section popup, each section in its map's iteration order. What_is_this becomes one
        // heading block, each contentLines entry becomes a left-aligned line, and
        // Hardware_Installed becomes one footer block.
        super(titleLabel, getPopupManager().getRootComposite(), isTranslated,
                true);

        this.buttonTextKey = buttonTextKey;
        StringBuilder Header = new StringBuilder();
        StringBuilder Description = new StringBuilder();
        StringBuilder Content = new StringBuilder();

        headerCountAlignment(What_is_this, Header);

        for (Map.Entry<String, Boolean> entry : contentLines.entrySet()) {
            Description.append((entry.getKey().startsWith(":")) ? entry
                    .getKey().substring(1) : entry.getKey());
            // False entries are black regular bold. True entries use the popup content colour and
            // the user's popup text size from ToolboxPreferencesHelper.
            if (entry.getValue() == false) {
                createContentInWithLeftAlign(Description.toString(),
                        ThemeItem.BLACK_COLOR, ThemeFonts.REGULAR_BOLD);
            } else {
                createContentInWithLeftAlign(
                        Description.toString(),
                        ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1,
                        ToolboxPreferencesHelper.getInstance()
                                .getPopupTextSize());
            }
            Description.setLength(0);
        }

        footerCountAlignment(Hardware_Installed, Content);

        // isCheckMark true ties the header close button to user action 0. Meanwhile the option
        // button reports SWT.RETRY and the confirm button SWT.YES through setUserSelection.
        createButtonArea(optionButton, true);
        finalisePopup(getPopupManager().getRootComposite());
    }

    /**
     * Concatenates all footer keys and draws them once, on the last entry, so the whole footer is
     * one block styled by that last entry's value alone. A key starting with ':' loses the colon
     * and gets no CRLF, so it runs into the next key; other keys end with CRLF. An empty map draws
     * nothing.
     */
    private void footerCountAlignment(
            final Map<String, Boolean> Hardware_Installed, StringBuilder Content) {
        int count = 0;
        for (Map.Entry<String, Boolean> entry : Hardware_Installed.entrySet()) {
            Content.append((entry.getKey().startsWith(":")) ? entry.getKey()
                    .substring(1) : entry.getKey() + "\r\n");

            // count equals size-1 only on the final entry; earlier entries just add text.
            if (count == (Hardware_Installed.size() - 1)) {
                if (entry.getValue() == false) {
                    createContentInWithLeftAlign(Content.toString(),
                            ThemeItem.BLACK_COLOR, ThemeFonts.REGULAR_BOLD);
                } else {
                    createContentInWithLeftAlign(
                            Content.toString(),
                            ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1,
                            ToolboxPreferencesHelper.getInstance()
                                    .getPopupTextSize());
                }
            }
            count++;
        }
    }

    /**
     * Same accumulation as footerCountAlignment, but the false style uses XLARGE_BOLD. Example:
     * entries "Title"=true then ":x"=false give "Title\r\nx", drawn once in black extra-large bold
     * because the last value is false.
     */
    private void headerCountAlignment(final Map<String, Boolean> What_is_this,
            StringBuilder Header) {
        int count = 0;

        for (Map.Entry<String, Boolean> entry : What_is_this.entrySet()) {
            Header.append((entry.getKey().startsWith(":")) ? entry.getKey()
                    .substring(1) : entry.getKey() + "\r\n"); //$NON-NLS-1$

            if (count == (What_is_this.size() - 1)) {
                if (entry.getValue() == false) {
                    createContentInWithLeftAlign(Header.toString(),
                            ThemeItem.BLACK_COLOR, ThemeFonts.XLARGE_BOLD);
                } else {
                    createContentInWithLeftAlign(
                            Header.toString(),
                            ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1,
                            ToolboxPreferencesHelper.getInstance()
                                    .getPopupTextSize());
                }
            }
            count++;
        }
    }

    /**
     * A non-empty buttonTextKey2 adds a button that records SWT.CANCEL. The confirm button,
     * labelled from the buttonTextKey field, records SWT.YES through its DefaultStrategy.
     */
    private void createButtonArea(String buttonTextKey2) {
        createButtonArea(3);
        if (buttonTextKey2 != null && !buttonTextKey2.isEmpty()) {
            ButtonWidget bookmarkButton = createButton(SWT.CENTER,
                    //$NON-NLS-1$
                    buttonTextKey2);
            // Listens on mouse down rather than selection, so the choice is recorded and the popup
            // disposed as soon as the button is pressed.
            bookmarkButton.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseDown(MouseEvent e) {
                    setUserSelection(SWT.CANCEL);
                    dispose();
                }
            });
        }

        ButtonWidget okButton = createButton(SWT.CENTER, buttonTextKey); //$NON-NLS-1$
        okButton.setDefaultStrategy(new DefaultStrategy() {
            @Override
            public void doDefaultStrategy() {
                setUserSelection(SWT.YES);
                dispose();
            }
        });
    }

    /**
     * Like the one-argument version, except the extra button reports SWT.RETRY. With isCheckMark
     * true, the header close button is hooked to setUserAction(0), a separate channel from
     * setUserSelection.
     */
    private void createButtonArea(String buttonTextKey2, boolean isCheckMark) {
        createButtonArea(3);
        if (buttonTextKey2 != null && !buttonTextKey2.isEmpty()) {
            ButtonWidget bookmarkButton = createButton(SWT.CENTER,
                    //$NON-NLS-1$
                    buttonTextKey2);
            bookmarkButton.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseDown(MouseEvent e) {
                    setUserSelection(SWT.RETRY);
                    dispose();
                }
            });
        }

        ButtonWidget okButton = createButton(SWT.CENTER, buttonTextKey); //$NON-NLS-1$
        okButton.setDefaultStrategy(new DefaultStrategy() {
            @Override
            public void doDefaultStrategy() {
                setUserSelection(SWT.YES);
                dispose();
            }
        });

        if (isCheckMark == true) {
            closeButtonX = getHeader().getCloseButton();
            closeButtonX.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseDown(MouseEvent e) {
                    setUserAction(0);
                    dispose();
                }
            });
        }
    }

    /**
     * All results go through setUserAction. optionButtonText gives action 2. optionButton gives
     * action 0, either as the header close button when isCheckMark is true or as its own button
     * otherwise. The confirm button from the buttonTextKey field gives action 1. A null or empty
     * label skips that button.
     */
    private void createButtonArea(String optionButton, String optionButtonText,
            boolean isCheckMark) {
        createButtonArea(3);
        if (optionButtonText != null && !optionButtonText.isEmpty()) {
            ButtonWidget bookmarkButton = createButton(SWT.CENTER,
                    //$NON-NLS-1$
                    optionButtonText);
            bookmarkButton.setToolTipText(Translator
                    .getMessage("fdt.no.pcm.communication"));
            bookmarkButton.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseDown(MouseEvent e) {
                    setUserAction(2);
                    dispose();
                }
            });
        }

        if (optionButton != null && !optionButton.isEmpty()) {
            if (isCheckMark == true) {
                closeButtonX = getHeader().getCloseButton();
                closeButtonX.addMouseListener(new MouseAdapter() {
                    @Override
                    public void mouseDown(MouseEvent e) {
                        setUserAction(0);
                        dispose();
                    }
                });

            } else {
                ButtonWidget buttonWithTextKey = createButton(SWT.CENTER,
                        //$NON-NLS-1$
                        optionButton);
                buttonWithTextKey.addMouseListener(new MouseAdapter() {
                    @Override
                    public void mouseDown(MouseEvent e) {
                        setUserAction(0);
                        dispose();
                    }
                });
            }
        }

        ButtonWidget okButton = createButton(SWT.CENTER, buttonTextKey); //$NON-NLS-1$
        okButton.setToolTipText(Translator
                .getMessage("fdt.continue.after.correct.key.state"));
        okButton.setDefaultStrategy(new DefaultStrategy() {
            @Override
            public void doDefaultStrategy() {
                setUserAction(1);
                dispose();
            }
        });

    }

    /**
     * The buttonTextKey parameter hides the field here. Each button is added only for a non-empty
     * label and may start disabled. Neither has a DefaultStrategy, so these two mouse handlers are
     * the only result paths.
     */
    private void createButtonArea(String optionButton, String buttonTextKey,
            boolean isCheckMark, boolean disableOption, boolean disableBottom) {
        createButtonArea(2);
        if (optionButton != null && !optionButton.isEmpty()) {
            ButtonWidget bookmarkButton = createButton(SWT.CENTER,
                    //$NON-NLS-1$
                    optionButton, disableOption);
            bookmarkButton.setToolTipText(Translator
                    .getMessage("fdt.no.pcm.communication"));
            bookmarkButton.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseDown(MouseEvent e) {
                    setUserAction(1);
                    dispose();
                }
            });
        }

        if (buttonTextKey != null && !buttonTextKey.isEmpty()) {

            ButtonWidget buttonWithTextKey = createButton(SWT.CENTER,
                    //$NON-NLS-1$
                    buttonTextKey, disableBottom);
            buttonWithTextKey.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseDown(MouseEvent e) {
                    setUserAction(0);
                    dispose();
                }
            });

        }
    }

    @Override
    public Point computeSize(int wHint, int hHint, boolean changed) {
        int rootWidth = rootComposite.getSize().x;
        int rootHeight = rootComposite.getSize().y;
        Point sz = super.computeSize(wHint, hHint, changed);

        // A value of -1 means no minimum was set, so the popup falls back to 400 by 200.
        int minWidth = minDialogWidth != -1 ? 
                        minDialogWidth : 400;
        int minHeight = minDialogHeight != -1 ? 
                        minDialogHeight : 200;
        // Width is at least the minimum but at most three quarters of the root width, and the cap
        // wins on conflict. Example: a link popup with a 1100 minimum on a 1280-wide root gives
        // min(max(x, 1100), 960) = 960.
        int width = Math.min(Math.max(sz.x, minWidth),
                (int) (rootWidth * 0.75));
        // Height is at least the minimum but never taller than the root; a preferred height of 150
        // with the default minimum gives 200.
        int height = Math.min(Math.max(sz.y, minHeight), rootHeight);
        return new Point(width, height);
    }

    private void createContentLink(String contentValue, String urlString, String urlName) {
        // Stored in the inherited minimum fields so computeSize uses them instead of the 400 by
        // 200 defaults.
        minDialogWidth = DisplayScaling.scaleToDpiX(1100);
        minDialogHeight = DisplayScaling
                .scaleToDpiY(200);

        Composite parent = getDialogClientArea().getContentsArea();
        // Without a contents composite no layout or link is created, leaving an empty body.
        if (parent != null) {
            GridLayout dialogLayout = new GridLayout();
            dialogLayout.numColumns = 1; // only 1 column
            dialogLayout.marginHeight = DisplayScaling.scaleToDpiY(12);
            dialogLayout.marginWidth = DisplayScaling.scaleToDpiX(12);
            dialogLayout.verticalSpacing = DisplayScaling.scaleToDpiY(12);
            dialogLayout.horizontalSpacing = DisplayScaling.scaleToDpiX(12);
            parent.setLayout(dialogLayout);

            Link contentHyperlink = new Link(parent, SWT.WRAP);
            // Whichever anchor is clicked, the launched target is always urlName, not the href
            // carried in the event.
            contentHyperlink.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent e) {
                    launch(urlName);
                }
            });
            contentHyperlink.setText(urlString);
            contentHyperlink.setFont(ThemeEngine.getInstance().getCustomFont(this, 11, SWT.BOLD));
            contentHyperlink.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));

            GridData data = new GridData();
            data.grabExcessVerticalSpace = true;
            data.grabExcessHorizontalSpace = true;
            data.horizontalAlignment = GridData.CENTER;
            // With SWT.WRAP, this width hint makes the text wrap at the scaled width instead of
            // widening the popup.
            data.widthHint = DisplayScaling.scaleToDpiX(900);
            contentHyperlink.setLayoutData(data);
        }
    }
    
    /**
     * Launch the application bound to the designated file.
     * 
     * @param name
     *            the file name or URL.
     */
    private void launch(String name) {
        // Hands the string to the operating system's associated program. The boolean result is
        // ignored, so a failed launch produces no feedback.
        Program.launch(name);
    }

    /**
     * Single fixed "fdt.ok" button that disposes on mouse down without recording any selection or
     * action.
     */
    protected void createSingleButtonArea() {
        createButtonArea(1);
        ButtonWidget bookmarkButton = createButton(
                SWT.NONE, "fdt.ok");    //$NON-NLS-1$
        bookmarkButton.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseDown(MouseEvent e) {
                dispose();
            }
        });
    }

}
