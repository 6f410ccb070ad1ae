/*
 * Builds a message popup whose body is one read-only styled text, joined from an array of message
 * keys, with optional bold or large lines and one hover-help link, followed by one of several
 * button rows. Each constructor stores the OK label, fills the body through createPopUpContent,
 * picks a button row from the labels or flags it was given, then calls finalisePopup. Marker
 * entries in the array are written into the text, used to work out style offsets, then stripped
 * before display. Each button records a number through setUserSelection or setUserAction and then
 * disposes the popup.
 */
package com.melbevan.fdt.hmi.host.popups;

import com.melbevan.fdt.hmi.core.theme.ThemeEngine;
import com.melbevan.fdt.hmi.core.theme.ThemeFonts;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.widgets.ButtonWidget;
import com.melbevan.fdt.hmi.core.widgets.DefaultStrategy;
import com.melbevan.fdt.hmi.core.widgets.DisplayScaling;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 *
 * This class is used to show Tooltip descriptions of the messages passed as part of construction.
 */
public class ToolTipPopup extends ErrorPopup
{

  /**
   * Label passed to createButton for the OK or continue button. It must be set before
   * createButtonArea runs, because the button rows read it.
   */
  private String                    buttonTextKey;

  /**
   * Header close button, used as the cancel control when the help variant of the second-action row
   * is built.
   */
  private Button                    closeButtonX;

  /**
   * Given as a whole entry of the message array to style the line it starts. This value and
   * LARGEFONT's value are both eight characters long, and the offset arithmetic in
   * createPopUpContent subtracts BOLDFONT.length() for markers of either kind.
   */
  public static final String        BOLDFONT = "BOLDFONT";                   //BoldFont - Used to indicate Bold font for the line
  public static final String        LARGEFONT = "LARGFONT";                  //LargeFont - Used to indicate Large font for the line


  public ToolTipPopup(String title, String[] popupMessage, String buttonText)
  {
    this(title, popupMessage, buttonText, false);
  }

  /**
   * Order matters here: buttonTextKey is assigned before createButtonArea reads it, and
   * finalisePopup runs last, after the body and buttons exist.
   */
  public ToolTipPopup(String title, String[] popupMessage, String buttonText, boolean isCentered)
  {
    super(title, getPopupManager().getRootComposite(), isCentered);
    buttonTextKey = buttonText;
    createPopUpContent(popupMessage);
    createButtonArea(null);
    finalisePopup(null);
  }

  public ToolTipPopup(String title, String[] popupMessage, String cancelbuttonText, String buttonText)
  {
    this(title, popupMessage, cancelbuttonText, buttonText, false);
  }

  public ToolTipPopup(String title, String[] popupMessage, String cancelbuttonText, String buttonText, boolean isCentered)
  {
    super(title, getPopupManager().getRootComposite(), isCentered);
    buttonTextKey = buttonText;
    createPopUpContent(popupMessage);
    createButtonArea(cancelbuttonText);
    finalisePopup(null);
  }

  public ToolTipPopup(String title, String[] popupMessage, String cancelbuttonText, String buttonText,
      String secondActionbuttonText, boolean isTitle, boolean isHelp)
  {
    super(title, getPopupManager().getRootComposite(), isTitle, isHelp);
    buttonTextKey = buttonText;
    createPopUpContent(popupMessage);
    // With a second-action label the three-button row is built, and isHelp decides whether the
    // header close button replaces a cancel button. Otherwise only cancel and OK are built.
    if ((null != secondActionbuttonText))
    {
      createButtonArea(cancelbuttonText, secondActionbuttonText, isHelp);
    }
    else
    {
      createButtonArea(cancelbuttonText);
    }
    finalisePopup(null);
  }

  public ToolTipPopup(String title, String[] popupMessage, String cancelbuttonText, String buttonText,
      boolean newStyleFlag, boolean ftcmRequestOpenCaseBtn, boolean notNowButtonFlag, boolean acceptRiskFlag)
  {
    super(title, getPopupManager().getRootComposite(), newStyleFlag, ftcmRequestOpenCaseBtn);
    buttonTextKey = buttonText;
    createPopUpContent(popupMessage);
    // A non-null buttonText selects the not-now and accept-risk row. cancelbuttonText becomes the
    // not-now label and buttonText the accept-risk label, and the simple row's OK button is not
    // built in that case.
    if ((null != buttonText))
    {
      createButtonArea(cancelbuttonText, buttonText, ftcmRequestOpenCaseBtn, notNowButtonFlag, acceptRiskFlag);
    }
    else
    {
      createButtonArea(cancelbuttonText);
    }
    finalisePopup(null);
  }

  /**
   * Translates each entry and joins them into one string shown in a StyledText, then applies fonts
   * to marked lines and an underline plus a hover tooltip to the link text. Entries are matched in
   * this order: containing linx, containing a newline, containing the bold marker, containing the
   * large marker, else plain text. Nothing is added when the contents area or the array is null.
   */
  @SuppressFBWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
  protected void createPopUpContent(String[] popupMessage)
  {
    Composite mainbody = getDialogClientArea().getContentsArea();
    if (null != mainbody)
    {
      GridLayout gridLayout = new GridLayout();
      gridLayout.numColumns = 1;
      gridLayout.marginHeight = DisplayScaling.scaleToDpiY(12);
      gridLayout.marginWidth = DisplayScaling.scaleToDpiX(12);
      gridLayout.verticalSpacing = DisplayScaling.scaleToDpiY(12);
      gridLayout.horizontalSpacing = DisplayScaling.scaleToDpiX(12);
      mainbody.setLayout(gridLayout);
      if (null != popupMessage)
      {

        StyledText messageWidget = new StyledText(mainbody, SWT.READ_ONLY);

        StringBuilder tooltipMessage = new StringBuilder();

        // Only the last link entry's text and hover help survive the loop, since each linx entry
        // overwrites both.
        String findingToSearch = "";
        String tooltipValue = "";
        // True at the start and right after a section break, so the next plain entry is not given
        // the extra separating space.
        boolean useLineNoToken = true;

        // Add all the lines which were sent in the message
        for (int i = 0; i < popupMessage.length; i++)
        {
          if (popupMessage[i].contains("linx"))
          {
            /* This is the link line which gets the hover help */
            findingToSearch = Translator.getMessage(popupMessage[i]);

            // we might not have a tooltip defined so return message "Missing hover help"
            String hoverMsgId = "hover.".concat(popupMessage[i].substring(5)); // hover.<MSGID>
            // The hover key is "hover." plus the entry with its first five characters dropped; for
            // example, linx.abc gives hover.abc.
            tooltipValue = Translator.getMessage(hoverMsgId);
            // A result that still contains "hover" is taken to mean no help text is available, so
            // the generic missing-help message is used instead.
            if (tooltipValue.contains("hover"))
            {
              tooltipValue = Translator.getMessage("hover.help.missing");
            }

            tooltipMessage.append(" " + findingToSearch);
            useLineNoToken = false;
          }
          // Used for adding a blank line in the popup to indicate start of a new section
          else if (popupMessage[i].contains("\n"))
          {
            // Only a space and a line break are added; the entry's own text is not shown. The
            // break starts a new line for the style pass below.
            tooltipMessage.append(" \n");
            useLineNoToken = true;
          }
          // Marks the line to be shown in bold font
          else if (popupMessage[i].contains(BOLDFONT))
          {
            // Only the marker is written, directly before whatever text follows. It is treated as
            // a style marker only when it ends up at the start of a line.
            tooltipMessage.append(BOLDFONT);
          }
          // Marks the line to be shown in large font
          else if (popupMessage[i].contains(LARGEFONT))
          {
            tooltipMessage.append(LARGEFONT);
          }
          else
          {
            // Plain entries on the same line are separated by two spaces, so entries a then b give
            // " a  b", while the first entry after a break gets a single leading space.
            if (useLineNoToken == false)
            {
              tooltipMessage.append(" ");
            }
            tooltipMessage.append(" " + Translator.getMessage(popupMessage[i]));
            useLineNoToken = false;
          }
        }
        String wholeString = tooltipMessage.toString();

        // Collect all the lines as seperate elements in an array
        String[] tokens = wholeString.split("\n");
        // Create a list to hold the font styles of the marked lines
        ArrayList<StyleRange> fontStyles = new ArrayList<>();
        // count is how many markers come before the current one. markerPos is where the next
        // marker search starts in the unstripped text.
        int i;
        int count = 0;
        int markerPos = 0;

        // Apply the bold or large font to the lines starting with a font token
        for (i = 0; i < tokens.length; i++)
        {
          if (tokens[i].startsWith(BOLDFONT))
          {
            // markerPos was advanced past the previous marker, so this finds the next one in the raw
            // text.
            markerPos = wholeString.indexOf(BOLDFONT, markerPos);
            // Start is the marker's raw index minus eight characters for each earlier marker, and
            // length is the line minus its marker. Example: raw "BOLDFONT t1 \nLARGFONT t2" splits
            // into "BOLDFONT t1 " and "LARGFONT t2". The first gives start 0, length 4. The second
            // finds its marker at 13 and gives start 13 - 8 = 5, length 3, which is " t2" in the
            // stripped " t1 \n t2".
            StyleRange fontStyle = new StyleRange(markerPos - (count * BOLDFONT.length()), tokens[i].length()
                - BOLDFONT.length(), null, null);
            fontStyle.font = ThemeEngine.getInstance().getFont(ThemeFonts.REGULAR_BOLD);
            fontStyle.data = tokens[i].substring(BOLDFONT.length());
            // Moves the search one character past this marker so the next indexOf cannot return it
            // again.
            markerPos += 1;
            fontStyles.add(fontStyle);
            count++;
          }

          else if (tokens[i].startsWith(LARGEFONT))
          {
            markerPos = wholeString.indexOf(LARGEFONT, markerPos);
            StyleRange fontStyle = new StyleRange(markerPos - (count * LARGEFONT.length()), tokens[i].length()
                - LARGEFONT.length(), null, null);
            fontStyle.font = ThemeEngine.getInstance().getFont(ThemeFonts.LARGE_BOLD);
            fontStyle.data = tokens[i].substring(LARGEFONT.length());
            markerPos += 1;
            fontStyles.add(fontStyle);
            count++;
          }
        }

        // Remove the font tokens from the text to be set to the Styled Text Widget
        wholeString = wholeString.replaceAll(BOLDFONT, "");
        // The markers are plain letters, so replaceAll's regular expression matches them
        // literally.
        wholeString = wholeString.replaceAll(LARGEFONT, "");

        // The text is split after stripping, so per-line indexes match the text actually shown.
        String[] analyzeWholeString = wholeString.split("\n");
        // Effectively final copy of the hover text, for the listener below.
        final String hoverTooltip = tooltipValue;

        messageWidget.setText(wholeString);
        messageWidget.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        // Underline every occurrence of the link text
        ArrayList<StyleRange> linkStyles = new ArrayList<>();

        int linkCount = 0;
        int startFinding = 0;
        // Skipped when no link entry exists. Otherwise the link text was appended earlier, so the
        // first search is expected to find it.
        if (!findingToSearch.isEmpty())
        {
          do
          {
            startFinding = wholeString.indexOf(findingToSearch, startFinding);
            // startFinding moves one past the match so the loop condition looks for the next
            // occurrence, and startFinding - 1 recovers the match position for the style.
            startFinding++;
            StyleRange linkStyle = new StyleRange(startFinding - 1, findingToSearch.length(), null, null);
            linkStyle.underline = true;
            linkStyle.underlineStyle = SWT.UNDERLINE_LINK;
            linkStyle.data = findingToSearch;
            linkStyles.add(linkStyle);
            linkCount++;
          } while (wholeString.indexOf(findingToSearch, startFinding) != -1);
        }

        // Measure the horizontal extent of the link text on each line, used by the hover tooltip
        GC gc = new GC(this);
        // One range per displayed line. Lines without the link text keep 0 to 0, which the strict
        // comparisons in mouseHover never match.
        int[] startPointValue = new int[analyzeWholeString.length];
        int[] endPointValue = new int[analyzeWholeString.length];
        for (i = 0; i < analyzeWholeString.length; i++)
        {
          // Each line begins with the space the builder adds, so an index of 0 or 1 counts as the
          // front of the line and goes to the else branch.
          if (analyzeWholeString[i].contains(findingToSearch)
              && analyzeWholeString[i].indexOf(findingToSearch) > 1)
          {

            // get the total width of the string before our findingToSearch
            String stringBeforeLink = analyzeWholeString[i].substring(0,
                analyzeWholeString[i].indexOf(findingToSearch));
            // Start and end are the pixel widths of the text before the link, and of that text
            // plus the link, measured with the popup's font.
            Point xyStartPoint = gc.textExtent(stringBeforeLink, SWT.DRAW_MNEMONIC);
            Point xyEndPoint = gc.textExtent(stringBeforeLink + findingToSearch, SWT.DRAW_MNEMONIC);
            startPointValue[i] = xyStartPoint.x;
            endPointValue[i] = xyEndPoint.x;
          }
          // the link text starts at the front of the line
          else if (analyzeWholeString[i].contains(findingToSearch)
              && analyzeWholeString[i].indexOf(findingToSearch) <= 1)
          {
            // With an empty link text, every line contains it at index 0 and lands here with a
            // zero-width range.
            startPointValue[i] = 0;
            endPointValue[i] = gc.textExtent(findingToSearch, SWT.DRAW_MNEMONIC).x;
          }
        }
        // The GC holds a native resource and is released as soon as measuring is done.
        gc.dispose();

        /**
         * Shows the tooltip while the mouse hovers over the horizontal extent of the link text.
         */
        messageWidget.addMouseTrackListener(new MouseTrackAdapter()
        {
          // Sets the tooltip when the pointer's x falls strictly inside any line's link range.
          // Only x is compared, so the line under the pointer does not matter. Outside every range
          // the tooltip is cleared.
          @Override
          public void mouseHover(MouseEvent mouseEvent)
          {
            boolean flag = false;
            for (int i = 0; i < startPointValue.length; i++)
            {
              if ((mouseEvent.x > startPointValue[i] && mouseEvent.x < endPointValue[i]))
              {
                messageWidget.setToolTipText(hoverTooltip);
                flag = true;
                break;
              }
            }
            if (!flag)
            {
              messageWidget.setToolTipText(null);
            }

          }

          // Clears the tooltip so it does not linger once the pointer leaves the text.
          @Override
          public void mouseExit(MouseEvent mouseEvent)
          {
            messageWidget.setToolTipText(null);
          }
        });

        // Apply all the different "linx" style stored
        for (StyleRange sr : linkStyles)
        {
          messageWidget.setStyleRange(sr);
        }

        // Apply all the different styles save in our list
        for (StyleRange sr : fontStyles)
        {
          // Font styles are applied after link styles, and setStyleRange replaces existing styles
          // on an overlapping range, so a marked line that contains the link loses the underline
          // there.
          messageWidget.setStyleRange(sr);
        }
      }
    }
  }

  /**
   * Builds the simple row: a cancel button, shown only for a non-null, non-empty label, then the
   * OK button labelled by buttonTextKey.
   */
  private void createButtonArea(String cancelbuttonText)
  {
    createButtonArea(3);
    if (null != cancelbuttonText && (!cancelbuttonText.isEmpty()))
    {
      // Cancel button
      createButton(SWT.CENTER, cancelbuttonText).addMouseListener(new MouseAdapter()
      {
        @Override
        public void mouseDown(MouseEvent me)
        {
          // Cancel records selection 256 before closing; the OK button records 64.
          setUserSelection(256);
          dispose();
        }
      });
    }
    /* OK button */
    ButtonWidget firstbutton = createButton(SWT.CENTER, buttonTextKey);
    // The OK button acts through its default strategy rather than through a mouse listener.
    firstbutton.setDefaultStrategy(new DefaultStrategy()
    {
      @Override
      public void doDefaultStrategy()
      {
        setUserSelection(64);
        dispose();
      }
    });

  }

  /**
   * Builds the second-action row. The actions recorded are 2 for the second button, 0 for cancel
   * or the header close button, and 1 for continue.
   */
  private void createButtonArea(String cancelbuttonText, String secondActionbuttonText, boolean isHelpButtonVisible)
  {
    createButtonArea(3);

    if (null != secondActionbuttonText && (!secondActionbuttonText.isEmpty()))
    {
      ButtonWidget secondActionbutton = createButton(SWT.CENTER, secondActionbuttonText);
      secondActionbutton.setToolTipText(Translator.getMessage("fdt.no.pcm.communication"));
      secondActionbutton.addMouseListener(new MouseAdapter()
      {
        @Override
        public void mouseDown(MouseEvent me)
        {
          setUserAction(2);
          dispose();
        }
      });
    }
    if ((null != cancelbuttonText) && (!cancelbuttonText.isEmpty()))
    {
      // When help is visible no cancel button is added; the header's close button takes its place
      // and records the same action, 0.
      if (isHelpButtonVisible)
      {
        closeButtonX = getHeader().getCloseButton();
        closeButtonX.addMouseListener(new MouseAdapter()
        {
          @Override
          public void mouseDown(MouseEvent me)
          {
            setUserAction(0);
            dispose();
          }
        });
      }
      else
      {
        createButton(SWT.CENTER, cancelbuttonText).addMouseListener(new MouseAdapter()
        {
          @Override
          public void mouseDown(MouseEvent me)
          {
            setUserAction(0);
            dispose();
          }
        });
      }


    }
    /* OK button */
    ButtonWidget continuebutton = createButton(SWT.CENTER, buttonTextKey);
    continuebutton.setToolTipText(Translator.getMessage("fdt.continue.after.correct.key.state"));
    continuebutton.setDefaultStrategy(new DefaultStrategy()
    {
      @Override
      public void doDefaultStrategy()
      {
        setUserAction(1);
        dispose();
      }
    });

  }

  /**
   * Builds the not-now and accept-risk buttons, each shown only for a non-null, non-empty label.
   * Not-now records action 1 and accept-risk records 0, and no OK button is added here. The two
   * trailing flags are passed to createButton as its third argument.
   */
  private void createButtonArea(String notNowButtonText, String acceptRiskButtonText, boolean isHelpButtonVisible,
      boolean isortButtonVisible, boolean isApplyButtonVisible)
  {
    createButtonArea(2);

    if ((null != notNowButtonText) && (!notNowButtonText.isEmpty()))
    {
      ButtonWidget notNowButton = createButton(SWT.CENTER, notNowButtonText, isortButtonVisible);
      notNowButton.setToolTipText(Translator.getMessage("fdt.no.pcm.communication"));
      notNowButton.addMouseListener(new MouseAdapter()
      {
        @Override
        public void mouseDown(MouseEvent me)
        {
          setUserAction(1);
          dispose();
        }
      });
    }

    if (null != acceptRiskButtonText && (!acceptRiskButtonText.isEmpty()))
    {
      createButton(SWT.CENTER, acceptRiskButtonText, isApplyButtonVisible).addMouseListener(new MouseAdapter()
      {
        @Override
        public void mouseDown(MouseEvent me)
        {
          setUserAction(0);
          dispose();
        }
      });
    }
  }

  /**
   * Clamps the preferred size: width between the minimum and three quarters of the root width,
   * height between the minimum and the root height, with the root limit winning when it is
   * smaller. A minimum of -1 means unset and falls back to 400 by 200. Example: root 1600 by 900,
   * preferred 300 by 1000 and no minimums gives 400 by 900.
   */
  @Override
  public Point computeSize(int wHint, int hHint, boolean changed)
  {
    int rootWidth = rootComposite.getSize().x;
    int rootHeight = rootComposite.getSize().y;

    Point preferedSize = super.computeSize(wHint, hHint, changed);

    int minWidth = (minDialogWidth != -1) ? minDialogWidth : 400;
    int minHeight = (minDialogHeight != -1) ? minDialogHeight : 200;

    int width = Math.min(Math.max(preferedSize.x, minWidth), (int) (rootWidth * 0.75));
    int height = Math.min(Math.max(preferedSize.y, minHeight), rootHeight);
    return new Point(width, height);
  }

}
