package com.melbevan.fdt.hmi.core.widgets.commandbar;

import com.melbevan.fdt.hmi.core.theme.Theme;
import com.melbevan.fdt.hmi.core.theme.ThemeColor;
import com.melbevan.fdt.hmi.core.theme.ThemeEngine;
import com.melbevan.fdt.hmi.core.theme.ThemeEngineEvent;
import com.melbevan.fdt.hmi.core.theme.ThemeEngineListener;
import com.melbevan.fdt.hmi.core.theme.ThemeFactory;
import com.melbevan.fdt.hmi.core.theme.ThemeFonts;
import com.melbevan.fdt.hmi.core.theme.ThemeItem;
import com.melbevan.fdt.hmi.core.widgets.ButtonWidget;
import com.melbevan.fdt.hmi.core.widgets.CommandBarButtonWidget;
import com.melbevan.fdt.hmi.core.widgets.DisplayScaling;
import com.melbevan.fdt.hmi.core.widgets.FdtWidget;
import com.melbevan.fdt.hmi.core.widgets.LedWidget;
import com.melbevan.fdt.hmi.core.widgets.SearchBarWidget;
import com.melbevan.fdt.hmi.core.widgets.ZoomBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The command bar widget holds a left hand group, anchored to the left, and a
 * right hand group, anchored to the right.
 */
public class CommandBarWidget extends Composite implements FdtWidget, ThemeEngineListener {

    private static final Logger LOG = LoggerFactory.getLogger(CommandBarWidget.class);
    
    private ThemeEngine themeEngine = null;
    
    private Composite lhsGroupComposite = null;
    private Composite lhsComposite = null;
    private Composite lhsComposite2 = null;
    private Composite lhsRowContainerComposite = null; // Container composite for row layouts
    private Composite leftRowContainerComposite = null;
    private Composite gridItemsComposite = null;
    private Composite centreComposite = null;
    private Composite centerComposite = null;

    private Composite centreRowContainerComposite = null; 
    private Composite centerRowContainerComposite = null;

    private Composite countdownComposite = null;
    private Composite rhsComposite = null;
    private Composite rhsRowContainerComposite = null; // Container composite for RowLayouts
    
    private Composite leftGroupComposite = null;
    private Composite centreGroupComposite = null;
    private Composite rightGroupComposite = null;
    
    private MouseListener mouseListener = null;
    /**
     * Listeners are called in the order added, and a listener added twice is called twice.
     */
    private List<SelectionListener> selectionListeners = new Vector<SelectionListener>();
  
    /**
     * Every control registered with an id, searched in insertion order by findControl and
     * setEnabled.
     */
    private List<Control> commandControls = new ArrayList<Control>();
    
    // Cached fonts
    private Font labelFont = null;
    private Font label2Font = null;
    private Font titleFont = null;    
    private Font textFieldFont = null;
    
    /** Width value that makes a control grab the excess horizontal space of a grid layout */
    public static final int GRAB_EXCESS_WIDTH = -2;
    
    /**
     * Read on every paint, so a change shows at the next repaint.
     */
    protected boolean gradientEnabled = false;
    
    private Composite buttonGroupContainerComposite;
    // Three parts of the buttons.
    private Composite leftButtonGroupComposite;
    private Composite middleButtonGroupComposite;
    private Composite rightButtonGroupComposite;
    
    /**
     * Command bar with default horizontal spacing.
     * @param parent
     * @param style
     */
    public CommandBarWidget(final Composite parent, final int style){
        // The default spacing is 4 pixels scaled to the display DPI.
        this(parent, style, DisplayScaling.scaleToDpiX(4), false);
    }
    
    /**
     * Command bar with caller spacing.
     * @param parent
     * @param style
     * @param spacing - horizontal spacing.
     */
    public CommandBarWidget(final Composite parent, final int style, final int spacing, final Boolean hidden) {
        // Registered with the theme engine singleton for the widget's lifetime. widgetDisposed
        // removes it, so the engine stops calling themeChanged on a disposed widget.
        super(parent, style);
        themeEngine = ThemeEngine.getInstance();
        themeEngine.addThemeEngineListener(this);
        
        GridLayout gridLayout = new GridLayout();
        // Two columns: the left group and the right composite share the first row.
        gridLayout.numColumns = 2;
        gridLayout.marginHeight = 0;
        gridLayout.marginWidth = 0;
        gridLayout.marginTop = 0;
        gridLayout.marginBottom = 0;
        gridLayout.horizontalSpacing = spacing;
        gridLayout.verticalSpacing = 0;
        this.setLayout(gridLayout);
        
        // This GridData takes effect only if the parent lays out with GridLayout.
        GridData gridData = new GridData();
        gridData.grabExcessVerticalSpace = true;
        gridData.verticalAlignment = SWT.CENTER;
        this.setLayoutData(gridData);

        labelFont = ThemeEngine.getInstance().getFont(ThemeFonts.REGULAR_NORMAL);
        label2Font = ThemeEngine.getInstance().getFont(ThemeFonts.SMALL_NORMAL);
        titleFont = ThemeEngine.getInstance().getFont(ThemeFonts.XLARGE_BOLD);
        textFieldFont = ThemeEngine.getInstance().getFont(ThemeFonts.REGULAR_NORMAL);


        // One listener is shared by every added control. Any mouse button going down fires a
        // selection event carrying the control's id.
        mouseListener = new MouseAdapter() {
            @Override
            public void mouseDown(final MouseEvent e) {
                notifySelection(e);
            }
        };

        //////////////////////////////////////
        // Left
        //////////////////////////////////////
        lhsGroupComposite = new Composite(this, SWT.NONE);

        // Cells fill in creation order. lhsComposite and lhsComposite2 form the first row;
        // centreComposite and centerComposite form the second.
        GridLayout lhsGroupGridLayout = new GridLayout();
        lhsGroupGridLayout.numColumns = 2;
        lhsGroupGridLayout.marginHeight = 0;
        lhsGroupGridLayout.marginWidth = 0;
        lhsGroupGridLayout.marginTop = 0;
        lhsGroupGridLayout.marginBottom = 0;
        lhsGroupGridLayout.horizontalSpacing = 0;
        lhsGroupGridLayout.verticalSpacing = 0;
        
        lhsGroupComposite.setLayout(lhsGroupGridLayout);

        GridData lhsGroupGridData = new GridData();
        // The left group takes the spare width, which pushes the right composite to the right
        // edge; setRshGrabExcess can swap this.
        lhsGroupGridData.grabExcessHorizontalSpace = true;
        lhsGroupGridData.grabExcessVerticalSpace = false;
        lhsGroupGridData.horizontalAlignment = SWT.FILL;

        lhsGroupComposite.setLayoutData(lhsGroupGridData);
        
        lhsComposite = new Composite(lhsGroupComposite, SWT.NONE);

        GridData lhsGridData = new GridData();
        lhsGridData.grabExcessHorizontalSpace = false;
        lhsGridData.grabExcessVerticalSpace = false;
        lhsGridData.horizontalAlignment = SWT.FILL;

        lhsComposite.setLayoutData(lhsGridData);

        GridLayout lhsGridLayout = new GridLayout();
        // Two columns: lhsRowContainerComposite first, then the countdown composite once
        // createCountdownBorderComposite has run.
        lhsGridLayout.numColumns = 2;
        lhsGridLayout.marginHeight = 0;
        lhsGridLayout.marginWidth = 0;
        lhsGridLayout.marginTop = 0;
        lhsGridLayout.marginBottom = 0;
        lhsGridLayout.horizontalSpacing = 0;
        lhsGridLayout.verticalSpacing = 0;
        
        lhsComposite.setLayout(lhsGridLayout);
        
        lhsRowContainerComposite = new Composite(lhsComposite, SWT.NONE);
        RowLayout rowLayoutLHSContainer = new RowLayout();
        rowLayoutLHSContainer.type = SWT.HORIZONTAL;
        rowLayoutLHSContainer.marginHeight = 0;
        rowLayoutLHSContainer.marginWidth = 0;
        rowLayoutLHSContainer.marginBottom = 0;
        rowLayoutLHSContainer.marginTop = 0;
        rowLayoutLHSContainer.spacing = DisplayScaling.scaleToDpiY(6);
        rowLayoutLHSContainer.fill = true;
        rowLayoutLHSContainer.center = true;
        lhsRowContainerComposite.setLayout(rowLayoutLHSContainer);
        
        // Must run at this point. lhsRowContainerComposite has to exist because this sets its
        // layout. lhsComposite2 has to be the second child of lhsGroupComposite so that it shares
        // the first row with lhsComposite.
        setupLeft2Composite(lhsGroupComposite);

        // Center        
        centreComposite = new Composite(lhsGroupComposite, SWT.NONE);
        GridData centreGridData = new GridData();
        centreGridData.grabExcessHorizontalSpace = false;
        centreGridData.grabExcessVerticalSpace = true;
        centreGridData.horizontalAlignment = SWT.END;
        centreGridData.verticalAlignment = SWT.FILL;

        centreComposite.setLayoutData(centreGridData);

        GridLayout centreGridLayout = new GridLayout();
        centreGridLayout.numColumns = 1;
        centreGridLayout.marginHeight = 0;
        centreGridLayout.marginWidth = 0;
        centreGridLayout.marginTop = 0;
        centreGridLayout.marginBottom = 0;
        centreGridLayout.horizontalSpacing = 0;
        centreGridLayout.verticalSpacing = 0;
        centreComposite.setLayout(centreGridLayout);

        

        centreRowContainerComposite = new Composite(centreComposite, SWT.NONE);
        GridData gridDataCentreComposite = new GridData();
        gridDataCentreComposite.grabExcessHorizontalSpace = true;
        gridDataCentreComposite.grabExcessVerticalSpace = true;
        gridDataCentreComposite.verticalAlignment = SWT.CENTER;
        centreRowContainerComposite.setLayoutData(gridDataCentreComposite);
        RowLayout rowLayoutCentreComposite = new RowLayout();
        rowLayoutCentreComposite.type = SWT.HORIZONTAL;
        rowLayoutCentreComposite.marginHeight = 0;
        rowLayoutCentreComposite.marginWidth = 0;
        rowLayoutCentreComposite.marginBottom = 0;
        rowLayoutCentreComposite.marginTop = 0;
        rowLayoutCentreComposite.fill = false;
        rowLayoutCentreComposite.center = true;
        centreRowContainerComposite.setLayout(rowLayoutCentreComposite);

        ////////////////////////////////////////
        // Right
        ////////////////////////////////////////
        rhsComposite = new Composite(this, SWT.RIGHT_TO_LEFT);
        GridData rhsGridData = new GridData();
        rhsGridData.grabExcessHorizontalSpace = false;
        rhsGridData.grabExcessVerticalSpace = true;
        rhsGridData.verticalAlignment = SWT.CENTER;
        rhsComposite.setLayoutData(rhsGridData);

        GridLayout rhsGridLayout = new GridLayout();
        // One column, so rhsRowContainerComposite sits above rightGroupComposite.
        rhsGridLayout.numColumns = 1;
        rhsGridLayout.marginHeight = 0;
        rhsGridLayout.marginWidth = 0;
        rhsGridLayout.marginTop = 0;
        rhsGridLayout.marginBottom = 0;
        rhsGridLayout.horizontalSpacing = 0;
        rhsGridLayout.verticalSpacing = 0;
        rhsComposite.setLayout(rhsGridLayout);

        rhsRowContainerComposite = new Composite(rhsComposite, SWT.LEFT_TO_RIGHT);
        GridData rhsRowCompositeGridData = new GridData();
        rhsRowCompositeGridData.grabExcessHorizontalSpace = true;
        rhsRowCompositeGridData.grabExcessVerticalSpace = true;
        rhsRowCompositeGridData.horizontalAlignment = SWT.FILL;
        rhsRowCompositeGridData.verticalAlignment = SWT.CENTER;
        rhsRowContainerComposite.setLayoutData(rhsRowCompositeGridData);
        RowLayout rowLayoutRHSContainer = new RowLayout();
        rowLayoutRHSContainer.type = SWT.HORIZONTAL;
        rowLayoutRHSContainer.marginHeight = 0;
        rowLayoutRHSContainer.marginWidth = 0;
        rowLayoutRHSContainer.marginBottom = 0;
        rowLayoutRHSContainer.marginTop = 0;
        rowLayoutRHSContainer.fill = false;
        rowLayoutRHSContainer.center = true;
        rhsRowContainerComposite.setLayout(rowLayoutRHSContainer);

        // centerComposite
        centerComposite = new Composite(lhsGroupComposite, SWT.NONE);
        GridData centerGridData = new GridData();
        centerGridData.grabExcessHorizontalSpace = true;
        centerGridData.grabExcessVerticalSpace = false;
        centerGridData.horizontalAlignment = SWT.CENTER;
        centerGridData.verticalAlignment = SWT.BEGINNING;

        centerComposite.setLayoutData(centerGridData);

        GridLayout centerGridLayout = new GridLayout();
        // One column, so centerRowContainerComposite sits above centreGroupComposite.
        centerGridLayout.numColumns = 1;
        centerGridLayout.marginHeight = 0;
        centerGridLayout.marginWidth = 0;
        centerGridLayout.marginTop = 0;
        centerGridLayout.marginBottom = 0;
        centerGridLayout.horizontalSpacing = 0;
        centerGridLayout.verticalSpacing = 0;
        centerComposite.setLayout(centerGridLayout);

        centerRowContainerComposite = new Composite(centerComposite, SWT.NONE);
        GridData gridDataCenterComposite = new GridData();
        gridDataCenterComposite.grabExcessHorizontalSpace = true;
        gridDataCenterComposite.grabExcessVerticalSpace = false;
        gridDataCenterComposite.verticalAlignment = SWT.BEGINNING;
        centerRowContainerComposite.setLayoutData(gridDataCenterComposite);
        RowLayout rowLayoutCenterComposite = new RowLayout();
        rowLayoutCenterComposite.type = SWT.HORIZONTAL;
        rowLayoutCenterComposite.marginHeight = 0;
        rowLayoutCenterComposite.marginWidth = 0;
        rowLayoutCenterComposite.marginBottom = 0;
        rowLayoutCenterComposite.marginTop = 0;
        rowLayoutCenterComposite.fill = false;
        rowLayoutCenterComposite.center = true;
        centerRowContainerComposite.setLayout(rowLayoutCenterComposite);


        // setupGroupComposites needs rhsComposite, lhsComposite2 and centerComposite to exist.
        // setupComposite adds buttonGroupContainerComposite as the third child of this two-column
        // grid, so it wraps onto a second row. Both must finish before the colour calls and paint
        // listeners below, which dereference every sub-composite.
        setupGroupComposites();
        setupComposite();

        setBackground(ThemeColor.APP_CMD_BAR_BACKGROUND);
        setForeground(ThemeColor.APP_CMD_BAR_FOREGROUND);
        
        addDisposeListener(new DisposeListener() {
            public void widgetDisposed(final DisposeEvent e) {
                CommandBarWidget.this.widgetDisposed(e);
            }
        });   
        
        addPaintListenerToComposite();
    }
    
    /**
     * All sub-composites share one handler so the background is painted the same way under each.
     * Must run after every composite exists, since each field is dereferenced here.
     */
    private void addPaintListenerToComposite() {

        //Left
        lhsComposite.addPaintListener(new PaintListener() {
            @Override
            public void paintControl(final PaintEvent e) {
                CommandBarWidget.this.paintControl(e);
            }
        });
        
        lhsComposite2.addPaintListener(new PaintListener() {
            @Override
            public void paintControl(final PaintEvent e) {
                CommandBarWidget.this.paintControl(e);
            }
        });
        
        lhsRowContainerComposite.addPaintListener(new PaintListener() {
            @Override
            public void paintControl(final PaintEvent e) {
                CommandBarWidget.this.paintControl(e);
            }
        });
        
        leftRowContainerComposite.addPaintListener(new PaintListener() {
            @Override
            public void paintControl(final PaintEvent e) {
                CommandBarWidget.this.paintControl(e);
            }
        });
        
        centreComposite.addPaintListener(new PaintListener() {
            @Override
            public void paintControl(final PaintEvent e) {
                CommandBarWidget.this.paintControl(e);
            }
        });
        
        centreRowContainerComposite.addPaintListener(new PaintListener() {
            @Override
            public void paintControl(final PaintEvent e) {
                CommandBarWidget.this.paintControl(e);
            }
        });

        //Right
        rhsComposite.addPaintListener(new PaintListener() {
            @Override
            public void paintControl(final PaintEvent e) {
                CommandBarWidget.this.paintControl(e);
            }
        });
        
        rhsRowContainerComposite.addPaintListener(new PaintListener() {
            @Override
            public void paintControl(final PaintEvent e) {
                CommandBarWidget.this.paintControl(e);
            }
        });
        
        //Center   
        centerComposite.addPaintListener(new PaintListener() {
            @Override
            public void paintControl(final PaintEvent e) {
                CommandBarWidget.this.paintControl(e);
            }
        });
        
        centerRowContainerComposite.addPaintListener(new PaintListener() {
            @Override
            public void paintControl(final PaintEvent e) {
                CommandBarWidget.this.paintControl(e);
            }
        });
        
        leftGroupComposite.addPaintListener(new PaintListener() {
            @Override
            public void paintControl(final PaintEvent e) {
                CommandBarWidget.this.paintControl(e);
            }
        });
        
        rightGroupComposite.addPaintListener(new PaintListener() {
            @Override
            public void paintControl(final PaintEvent e) {
                CommandBarWidget.this.paintControl(e);
            }
        });
        
        centreGroupComposite.addPaintListener(new PaintListener() {
            @Override
            public void paintControl(final PaintEvent e) {
                CommandBarWidget.this.paintControl(e);
            }
        });
        
        leftButtonGroupComposite.addPaintListener(new PaintListener() {
            @Override
            public void paintControl(final PaintEvent e) {
                CommandBarWidget.this.paintControl(e);
            }
        });
        
        middleButtonGroupComposite.addPaintListener(new PaintListener() {
            @Override
            public void paintControl(final PaintEvent e) {
                CommandBarWidget.this.paintControl(e);
            }
        });
        
        rightButtonGroupComposite.addPaintListener(new PaintListener() {
            @Override
            public void paintControl(final PaintEvent e) {
                CommandBarWidget.this.paintControl(e);
            }
        });
    }
    
    /**
     * Builds a three-column row of left, middle and right button group composites. All three fill
     * and grab horizontally, so spare width is shared among them.
     */
    private void setupComposite(){
        buttonGroupContainerComposite = new Composite(this, SWT.NONE);
        GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
        buttonGroupContainerComposite.setLayoutData(gridData);
        GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 3;
        gridLayout.marginHeight = 0;
        gridLayout.marginWidth = 0;
        gridLayout.horizontalSpacing = 0;
        gridLayout.verticalSpacing = 0;
        gridLayout.marginBottom = 0;
        gridLayout.marginTop = 0;
        buttonGroupContainerComposite.setLayout(gridLayout);
        
        // Left
        leftButtonGroupComposite = new Composite(buttonGroupContainerComposite, SWT.LEFT);
        leftButtonGroupComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        GridLayout tmpGridLayout = new GridLayout(1, false);
        tmpGridLayout.marginHeight = 0;
        tmpGridLayout.marginWidth = 0;
        tmpGridLayout.horizontalSpacing = 0;
        tmpGridLayout.verticalSpacing = 0;
        tmpGridLayout.marginBottom = 0;
        tmpGridLayout.marginTop = 0;
        leftButtonGroupComposite.setLayout(tmpGridLayout);
        // Center. SWT.CENTER is the bit of SWT.EMBEDDED, and on GTK an embedded composite never
        // paints, so these composites leave it out.
        middleButtonGroupComposite = new Composite(buttonGroupContainerComposite, SWT.CENTER & ~SWT.EMBEDDED);
        middleButtonGroupComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        tmpGridLayout = new GridLayout(1, false);
        tmpGridLayout.marginHeight = 0;
        tmpGridLayout.marginWidth = 0;
        tmpGridLayout.horizontalSpacing = 0;
        tmpGridLayout.verticalSpacing = 0;
        tmpGridLayout.marginBottom = 0;
        tmpGridLayout.marginTop = 0;
        middleButtonGroupComposite.setLayout(tmpGridLayout);
        //Right
        rightButtonGroupComposite = new Composite(buttonGroupContainerComposite, SWT.RIGHT);
        rightButtonGroupComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        tmpGridLayout = new GridLayout(1, false);
        tmpGridLayout.marginHeight = 0;
        tmpGridLayout.marginWidth = 0;
        tmpGridLayout.horizontalSpacing = 0;
        tmpGridLayout.verticalSpacing = 0;
        tmpGridLayout.marginBottom = 0;
        tmpGridLayout.marginTop = 0;
        rightButtonGroupComposite.setLayout(tmpGridLayout);
        
    }
    
/**
   * Helper method to return the composite.
   * @param position of the composite
   * @param columns number of columns in the composite
   * @return composite
   */
    public Composite getComposite(final int position, final int columns) {
        GridData tmpGridData = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
        Composite tmpComposite;
        // SWT.CENTER and SWT.RIGHT select the middle and right thirds. Every other value,
        // including 0 and SWT.LEFT, selects the left third.
        switch(position) {
        case SWT.CENTER:
            tmpComposite = middleButtonGroupComposite;
            break;
        case SWT.RIGHT:
            tmpComposite = rightButtonGroupComposite;
            break;
        case 0x00000000:
        case SWT.LEFT_TO_RIGHT:
        default:
            tmpComposite = leftButtonGroupComposite;            
        }
        if (position == SWT.CENTER) {
            tmpGridData.grabExcessHorizontalSpace = true;
        }
        
        // Each call replaces the chosen third's layout with a new grid of the given column count.
        // The same layout object is also set on the returned child, so both share it. The latest
        // call decides how many columns the earlier children of that third are placed across.
        GridLayout tmpGridLayout = new GridLayout(columns, false);
        tmpGridLayout.marginHeight = 0;
        tmpGridLayout.marginWidth = 0;
        tmpGridLayout.horizontalSpacing = 0;
        tmpGridLayout.verticalSpacing = 0;
        tmpGridLayout.marginBottom = 0;
        tmpGridLayout.marginTop = 0;
        tmpComposite.setLayout(tmpGridLayout);
        Composite theComposite = new Composite(tmpComposite, SWT.NONE);
        theComposite.setLayoutData(tmpGridData);
        theComposite.setLayout(tmpGridLayout);
        return theComposite;
    }
    
    /**
     * Addes a spacer in the composite.
     * @param composite in which the spacer to be added.
     */
    public void addSpacer(final Composite composite) {
        // An empty composite whose size comes only from the default GridLayout margins.
        Composite tmpComposite = new Composite(composite, SWT.NONE);
        GridLayout layout = new GridLayout(1, false);
        tmpComposite.setLayout(layout);
        GridData tmpGridData = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);        
        tmpComposite.setLayoutData(tmpGridData);
    }
    
/**
   * Addes a seperator in the composite.
   * @param composite in which the sepeator to be added.
   */
    public void addSeparator(final Composite composite) {
        // The separator line is 39 scaled pixels tall, with a one-pixel scaled vertical margin
        // around it from the wrapper.
        Composite tmpComposite = new Composite(composite, SWT.CENTER & ~SWT.EMBEDDED);
        GridData tmpGridData = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
        tmpComposite.setLayoutData(tmpGridData);
        GridLayout tmpGridLayout = new GridLayout(1, false);
        tmpGridLayout.marginHeight = DisplayScaling.scaleToDpiY(1);
        tmpComposite.setLayout(tmpGridLayout);
        
        Label label = new Label(tmpComposite, SWT.SEPARATOR | SWT.VERTICAL | SWT.SHADOW_OUT);
        GridData gridData = new GridData();
        gridData.horizontalAlignment = GridData.FILL;
        gridData.verticalAlignment = SWT.TOP;
        gridData.grabExcessHorizontalSpace = false;
        gridData.grabExcessVerticalSpace = false;
        gridData.verticalSpan = 1;
        gridData.horizontalSpan = 1;
        gridData.heightHint = DisplayScaling.scaleToDpiY(39);
        label.setLayoutData(gridData);
    }
    
   /**
   * Helper method to create button composite
   * @param composite in which the button composite is to be added.
   * @param columns number of columns in the composite
   * @return composite
   */
    public Composite createButtonComposite(final Composite composite, final int columns) {
        Composite theComposite = new Composite(composite, SWT.CENTER & ~SWT.EMBEDDED);
        theComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        GridLayout userLayout = new GridLayout(columns, false);
        userLayout.marginHeight = 0;
        userLayout.marginWidth = 0;
        userLayout.marginTop = 0;
        userLayout.marginBottom = 0;
        userLayout.horizontalSpacing = 0;
        userLayout.verticalSpacing = 0;
        theComposite.setLayout(userLayout);
        return theComposite;
    }

    /**
     * Helper method to add a button to the command bar. The button is wrapped in its own
     * grid composite.
     * @param composite
     * @param toggleButton
     * @param txt
     * @param image
     * @param width
     * @param id
     * @return
     */
    public ButtonWidget addCommandBarButton(final Composite composite, final boolean toggleButton, final String txt, final Image image, final int width, final int id) {
        // The wrapper gives the button its own cell. needLayoutData true then gives the button
        // centred GridData inside the one-column wrapper.
        Composite tmpComposite = new Composite(composite, SWT.NONE);
        GridLayout tmpGridLayout = new GridLayout(1, false);
        tmpGridLayout.marginHeight = 0;
        tmpGridLayout.marginWidth = 0;
        tmpGridLayout.marginTop = 0;
        tmpGridLayout.marginBottom = 0;
        tmpGridLayout.horizontalSpacing = 0;
        tmpGridLayout.verticalSpacing = 0;
        tmpComposite.setLayout(tmpGridLayout);
        tmpComposite.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false, 1, 1));
        return addButtonToComposite(tmpComposite, toggleButton, txt, image, width, id, true);
    }
    
    /**
     * Helper method. This will add a read only Combo to the given composite.
     * @param composite
     * @param id
     * @return
     */
    public Combo addCommandBarDropDownButton(final Composite composite, final int id) {
        // The combo is registered by id but gets no mouse listener, so choosing an item is
        // reported only through the Combo's own listeners.
        Combo combo = new Combo(composite, SWT.READ_ONLY);
        
        Font font = ThemeEngine.getInstance().getFont(ThemeFonts.REGULAR_NORMAL);
        
        // Colours come from the default theme, not from the engine's current theme, and
        // themeChanged does not update combos.
        Theme themeEngineInstance = ThemeFactory.getDefaultTheme();
        Color foreground =
                themeEngineInstance.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1);
            Color background =
                themeEngineInstance.getColor(ThemeItem.HOST_POPUP_CONTENT_FIELD_BG_COLOR_1);
        
        combo.setFont(font);
        combo.setForeground(foreground);
        combo.setBackground(background);
        
        GridData gridData = new GridData();
        gridData.widthHint = DisplayScaling.scaleToDpiX(346);
        gridData.heightHint = DisplayScaling.scaleToDpiY(24);
        gridData.horizontalAlignment = 2;
        gridData.verticalAlignment = SWT.CENTER;
        combo.setLayoutData(gridData);
        combo.setData(id);
        commandControls.add(combo);
        return combo;
    }
    
  /**
   * Helper method to add a label.
   * @param composite in which the label is to be added.
   * @param text
   * @param horSpan
   * @return
   */
    public org.eclipse.swt.widgets.List addLabelToButtonsGroup(final Composite composite, final String text, final int horSpan) {
        // A disabled List with one item shows the text in the small font. It cannot be selected
        // and is not registered in commandControls.
        org.eclipse.swt.widgets.List aLabel = new org.eclipse.swt.widgets.List(composite, SWT.NONE);
        GridData tmpGridData = new GridData(SWT.CENTER, SWT.CENTER, true, false, horSpan, 1);
        aLabel.setLayoutData(tmpGridData);
        aLabel.add(text);
        aLabel.setFont(label2Font);
        aLabel.setEnabled(false);
        return aLabel;
    }
    
  /**
   * Helper method to add a title.
   * @param composite in which the lable is going to be added.
   * @param text
   * @param horSpan
   * @return
   */
    public org.eclipse.swt.widgets.List addTitleToButtonsGroup(final Composite composite, final String text, final int horSpan) {
        // Same as addLabelToButtonsGroup but in the title font.
        org.eclipse.swt.widgets.List aLabel = new org.eclipse.swt.widgets.List(composite, SWT.NONE);
        GridData tmpGridData = new GridData(SWT.CENTER, SWT.CENTER, true, false, horSpan, 1);
        aLabel.setLayoutData(tmpGridData);
        aLabel.add(text);
        aLabel.setFont(titleFont);
        aLabel.setEnabled(false);
        return aLabel;
    }

    private void setupGroupComposites() {
        rightGroupComposite = new Composite(rhsComposite, SWT.LEFT_TO_RIGHT);
        // This one twelve-column GridLayout is shared by the right, left and centre group
        // composites. Each getButtonComposite call adds a cell, so the thirteenth group at one
        // position wraps onto a new row. Changing a field of this layout changes all three
        // composites.
        GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 12;
        gridLayout.marginHeight = 0;
        gridLayout.marginWidth = 0;
        gridLayout.horizontalSpacing = 0;
        gridLayout.verticalSpacing = 0;
        gridLayout.marginBottom = 0;
        gridLayout.marginTop = 0;
        rightGroupComposite.setLayout(gridLayout);
        GridData gridData = new GridData();
        gridData.grabExcessHorizontalSpace = false;
        gridData.grabExcessVerticalSpace = true;
        gridData.horizontalAlignment = SWT.FILL;
        gridData.verticalAlignment = SWT.CENTER;
        rightGroupComposite.setLayoutData(gridData);

        leftGroupComposite = new Composite(lhsComposite2, SWT.LEFT_TO_RIGHT);
        leftGroupComposite.setLayout(gridLayout);
        GridData tmpGridData = new GridData();
        tmpGridData.grabExcessHorizontalSpace = false;
        tmpGridData.grabExcessVerticalSpace = true;
        tmpGridData.horizontalAlignment = SWT.FILL;
        tmpGridData.verticalAlignment = SWT.CENTER;
        leftGroupComposite.setLayoutData(tmpGridData);

        centreGroupComposite = new Composite(centerComposite, SWT.LEFT_TO_RIGHT);
        centreGroupComposite.setLayout(gridLayout);
        gridData = new GridData();
        gridData.grabExcessHorizontalSpace = false;
        gridData.grabExcessVerticalSpace = true;
        gridData.horizontalAlignment = SWT.FILL;
        gridData.verticalAlignment = SWT.CENTER;
        centreGroupComposite.setLayoutData(gridData);

    }

    /**
     * Setup the command bar lower left composite.
     * @param composite parent of the composite
     */
    public void setupLeft2Composite(final Composite composite) {
        // One RowLayout instance is set on both lhsRowContainerComposite and
        // leftRowContainerComposite, so changing a field of it affects both containers. It
        // replaces the layout set on lhsRowContainerComposite in the constructor.
        RowLayout LHSCOntainerRowLayout = new RowLayout();
        LHSCOntainerRowLayout.type = SWT.HORIZONTAL;
        LHSCOntainerRowLayout.marginHeight = 0;
        LHSCOntainerRowLayout.marginWidth = 0;
        LHSCOntainerRowLayout.marginBottom = 0;
        LHSCOntainerRowLayout.fill = false;
        LHSCOntainerRowLayout.center = true;
        lhsRowContainerComposite.setLayout(LHSCOntainerRowLayout);


        // Setup the composite
        lhsComposite2 = new Composite(composite, SWT.NONE);
        GridData gridData = new GridData();
        gridData.grabExcessHorizontalSpace = false;
        gridData.grabExcessVerticalSpace = true;        
        gridData.horizontalAlignment = SWT.BEGINNING;
        gridData.verticalAlignment = SWT.FILL;

        lhsComposite2.setLayoutData(gridData);

        GridLayout lhsGridLayout = new GridLayout();
        // One column, so leftRowContainerComposite sits above leftGroupComposite.
        lhsGridLayout.numColumns = 1;
        lhsGridLayout.marginHeight = 0;
        lhsGridLayout.marginWidth = 0;
        lhsGridLayout.marginBottom = 0;
        lhsGridLayout.horizontalSpacing = 0;
        lhsGridLayout.verticalSpacing = 0;
        lhsComposite2.setLayout(lhsGridLayout);

        leftRowContainerComposite = new Composite(lhsComposite2, SWT.NONE);
        GridData gridDataleftRowComposite = new GridData();
        gridDataleftRowComposite.grabExcessHorizontalSpace = true;
        gridDataleftRowComposite.grabExcessVerticalSpace = true;
        gridDataleftRowComposite.verticalAlignment = SWT.CENTER;
        gridDataleftRowComposite.horizontalAlignment = SWT.BEGINNING;
        leftRowContainerComposite.setLayoutData(gridDataleftRowComposite);

        leftRowContainerComposite.setLayout(LHSCOntainerRowLayout);
    }

    /**
     * Sets the Width of the Composite
     * @param width
     */
    public void setRhsWidth(int width) {
        // Assumes rhsComposite still holds the GridData set in the constructor. layout(true, true)
        // re-lays every descendant, because the width hint changes the space left for the left
        // group.
        GridData rhsGridData = (GridData)rhsComposite.getLayoutData();
        rhsGridData.widthHint = width;
        rhsComposite.setLayoutData(rhsGridData);
        layout(true, true);
    }

    /**
     * Setup the specified composite
     */
    private Composite getButtonComposite(final int position) {
        // Every call creates a fresh group cell in the chosen group composite and returns the row
        // composite inside it. Controls added through separate calls therefore never share a row
        // container. SWT.CENTER selects centreGroupComposite, inside centerComposite. SWT.RIGHT
        // selects rightGroupComposite. 0, SWT.LEFT_TO_RIGHT and any other value select
        // leftGroupComposite.
        Composite tmpComposite;
        switch(position) {
        case SWT.CENTER:
            tmpComposite = centreGroupComposite;
            break;
        case SWT.RIGHT:
            tmpComposite = rightGroupComposite;
            break;
        case 0x00000000:
        case SWT.LEFT_TO_RIGHT:
        default:
            tmpComposite = leftGroupComposite;
        }
        
        // Create a group composite
        Composite group = new Composite(tmpComposite, SWT.LEFT_TO_RIGHT);
        
        GridData gridData = new GridData();
        gridData.grabExcessHorizontalSpace = false;
        gridData.grabExcessVerticalSpace = true;
        gridData.verticalAlignment = SWT.CENTER;
        group.setLayoutData(gridData);

        GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 1;
        gridLayout.marginHeight = 0;
        gridLayout.marginWidth = 0;
        gridLayout.marginTop = 0;
        gridLayout.marginBottom = 0;
        gridLayout.horizontalSpacing = 0;
        gridLayout.verticalSpacing = 0;
        group.setLayout(gridLayout);

        Composite Composite = new Composite(group, SWT.LEFT_TO_RIGHT);
        
        GridData gridDataRowComposite = new GridData();
        gridDataRowComposite.grabExcessHorizontalSpace = true;
        gridDataRowComposite.grabExcessVerticalSpace = true;
        gridDataRowComposite.verticalAlignment = SWT.CENTER;
        Composite.setLayoutData(gridDataRowComposite);

        RowLayout rowLayoutRow = new RowLayout();
        rowLayoutRow.type = SWT.HORIZONTAL;
        rowLayoutRow.marginHeight = 0;
        rowLayoutRow.marginWidth = 0;
        rowLayoutRow.marginTop = 0;
        rowLayoutRow.marginBottom = 0;
        rowLayoutRow.fill = false;
        rowLayoutRow.center = true;
        Composite.setLayout(rowLayoutRow);
        
        return Composite;        
    }

     /**
     * Add a button to the section of the composite at the specified position.
     * @param position The position of the button
     * @param string The text to appear on the button. 
     * @param image The image to appear on he button.
     * @param width The width of the button.
     * @param id The id of the button. This is reported as the index of the selection event.
     * @return
     */
    public ButtonWidget addButton(final int position, final String string, final Image image, final int width, final int id) {
        return addButton(position, false, string, image, width, id);
    }

    /**
     * Add a button to the section of the composite at the specified position.
     * @param position The position of the button
     * @param toggleButton If true the button is created transparent.
     * @param string The text to appear on the button. 
     * @param image The image to appear on he button.
     * @param width The width of the button.
     * @param id The id of the button. This is reported as the index of the selection event.
     * @return
     */
    public ButtonWidget addButton(final int position, final boolean toggleButton, final String string, final Image image, final int width, final int id) {
        Composite composite = findContainerComposite(position);       

        return addButtonToComposite(composite, toggleButton, string, image, width, id, false);
    }

    /**
     * Add a button to the grid items composite.
     * @param position
     * @param toggleButton
     * @param string
     * @param image
     * @param width
     * @param id
     * @return
     */
    public ButtonWidget addCommandBarButton(final int position, final boolean toggleButton, final String string, final Image image, final int width, final int id, final boolean internalComposite) {
        // position is not used. gridItemsComposite is set only by addGridComposite, so that must
        // be called first, and the button goes into the most recent grid composite.
        return addButtonToComposite(gridItemsComposite, toggleButton, string, image, width, id, internalComposite);
    }
    
    public ButtonWidget addCommandBarButton(final int position, final boolean toggleButton, final String string, final Image image, final int width, final int id) {
        // Each call adds a new group cell at the position through getButtonComposite, so each
        // button gets its own row container.
        return addButtonToComposite(getButtonComposite(position), toggleButton, string, image, width, id, false);
    }
    
    /**
     * needLayoutData true gives the button a centred, horizontally grabbing GridData, which needs
     * a GridLayout parent. false picks layout data from the parent's layout through
     * initialiseLayoutData. Either way the id is stored as data, and a mouse down on the button
     * fires a selection event with that id as index.
     */
    private ButtonWidget addButtonToComposite(final Composite composite, final boolean toggleButton, final String string, final Image image, final int width, final int id, boolean needLayoutData) {

        int style = SWT.NONE;
        if (toggleButton) {
            style |= SWT.TRANSPARENT;
        }

        ButtonWidget button = new CommandBarButtonWidget(composite, style);
        button.setEnabled(true);
        button.setText(string);
        button.setImage(image);
        
        if (!needLayoutData) {
            initialiseLayoutData(composite, button, width);
            button.setData(id);
            button.addMouseListener(mouseListener);
        } else {
            GridData gridData = new GridData(SWT.CENTER, SWT.CENTER, true, false, 1, 1);
            button.setLayoutData(gridData);
            button.setData(id);
            button.addMouseListener(mouseListener);
        }
        

        commandControls.add(button); // Add the widget to the list of controls.
        return button;
    }

    /**
     * Add a checkbox button ot the section of the composite at the specified position.
     * @param position The position of the button
     * @param str The text to appear on the button. 
     * @param width The width of the button.
     * @param id The id of the button. This is reported as the index of the selection event.
     * @return
     */
    public Button addCheckboxButton(final int position, final String str, final int width, final int id) {
        Composite composite = findContainerComposite(position);

        int style = SWT.CHECK;
       
        Button button = new Button(composite, style);
        button.setText(str);
        button.setFont(textFieldFont);
        button.setBackground(themeEngine.getColor(ThemeColor.APP_CMD_BAR_BACKGROUND));
        button.setForeground(themeEngine.getColor(ThemeColor.APP_CMD_BAR_FOREGROUND));

        initialiseLayoutData(composite, button, width);

        button.setData(id);
        button.addMouseListener(mouseListener);

        commandControls.add(button); // Add the widget to the list of controls.
        
        return button;
    }

    /**
     * Add a bordered text field at the specified position.
     * @param position
     * @param str
     * @param width
     * @param id
     * @return
     */
    public Text addTextField(final int position, final String str, final int width, final int id) {
        Composite composite = findContainerComposite(position);

        int style = SWT.BORDER | SWT.SINGLE;

        Text textField = new Text(composite, style);
        textField.setText(str);
        textField.setFont(textFieldFont);
        textField.setBackground(themeEngine.getColor(ThemeColor.APP_CMD_BAR_BACKGROUND));
        textField.setForeground(themeEngine.getColor(ThemeColor.APP_CMD_BAR_LABEL_TEXT));

        initialiseLayoutData(composite, textField, width);

        textField.setData(id);
        textField.addMouseListener(mouseListener);

        commandControls.add(textField); // Add the widget to the list of controls.
        
        return textField;
    }

    /**
     * Add a bordered CLabel at the specified position.
     * @param position
     * @param str
     * @param width
     * @param id
     * @return
     */
    public CLabel addCLabel(final int position, final String str, final int width, final int id) {
        Composite composite = findContainerComposite(position);

        int style = SWT.BORDER;

        CLabel label = new CLabel(composite, style);
        label.setText(str);
        label.setFont(textFieldFont);
        label.setBackground(themeEngine.getColor(ThemeColor.APP_CMD_BAR_BACKGROUND));
        label.setForeground(themeEngine.getColor(ThemeColor.APP_CMD_BAR_LABEL_TEXT));

        initialiseLayoutData(composite, label, width);

        label.setData(id);
        label.addMouseListener(mouseListener);

        commandControls.add(label); // Add the widget to the list of controls.
        
        return label;
    }

    /**
     * Add a read only text at the specified position.
     * @param position
     * @param str
     * @param width
     * @param id
     * @return
     */
    public Text addTextLabel(final int position, final String str, final int width, final int id) {
        Composite composite = findContainerComposite(position);

        int style = SWT.BORDER;

        Text label = new Text(composite, style);
        label.setText(str);
        label.setFont(textFieldFont);
        label.setBackground(themeEngine.getColor(ThemeColor.APP_CMD_BAR_BACKGROUND));
        label.setForeground(themeEngine.getColor(ThemeColor.APP_CMD_BAR_LABEL_TEXT));

        initialiseLayoutData(composite, label, width);

        label.setData(id);
        label.setEditable(false);
        label.addMouseListener(mouseListener);

        commandControls.add(label); // Add the widget to the list of controls.
        
        return label;
    }

    /**
     * Add a label to the section of the composite at the specified position.
     * @param position The position of the label
     * @param allowCalibration If true the label is transparent and gets no background colour.
     * @param text The text to appear on the label. Used only if image is null.
     * @param image The image to appear on the label. If null then the text is used
     * @param width The width of the label.
     * @param id The id of the label. This is reported as the index of the selection event.
     * @return
     */
    public Label addLabel(final int position, final boolean allowCalibration, final String text, final Image image, final int width, final int id) {
        Composite composite = findContainerComposite(position);

        int style = SWT.NONE;
        if (allowCalibration) {
            style |= SWT.TRANSPARENT;
        }

        Label label = new Label(composite, style);
        label.setEnabled(true);
        label.setFont(labelFont);
        if (image != null) {
            label.setImage(image);
        } else {
            label.setText(text);
        }
        // Transparent labels skip the background colour so the parent's background shows.
        if (!allowCalibration) {
            label.setBackground(themeEngine.getColor(ThemeColor.APP_CMD_BAR_BACKGROUND));
        }
        label.setForeground(themeEngine.getColor(ThemeColor.APP_CMD_BAR_LABEL_TEXT));

        initialiseLayoutData(composite, label, width);
        label.setData(id);
        label.addMouseListener(mouseListener);
        commandControls.add(label);
        return label;
    }
    
    /**
     * Helper method to add a label.
     * @param composite in which the label is to be added.
     * @param allowCalibration
     * @param text
     * @param image
     * @param id
     * @return
     */
    public Label addLabel(final Composite composite, final boolean allowCalibration, final String text, final Image image, final int width, final int id) {
        int style = SWT.NONE;
        if (allowCalibration) {
            style |= SWT.TRANSPARENT;
        }
        Label label = new Label(composite, style);
        label.setEnabled(true);
        label.setFont(labelFont);
        if (image != null) {
            label.setImage(image);
        } else {
            label.setText(text);
        }
        if (!allowCalibration) {
            label.setBackground(themeEngine.getColor(ThemeColor.APP_CMD_BAR_BACKGROUND));
        }
        label.setForeground(themeEngine.getColor(ThemeColor.APP_CMD_BAR_LABEL_TEXT));
        GridData tmpGridData = new GridData(SWT.CENTER, SWT.CENTER, true, false, 1, 1);
        label.setLayoutData(tmpGridData);
        label.setData(id);
        label.addMouseListener(mouseListener);
        commandControls.add(label);
        return label;
    }

    /**
     * Helper method to add a label.
     * @param composite in which the label is to be added.
     * @param allowCalibration
     * @param text
     * @param image
     * @param id
     * @return
     */
    public Label addLargeLabel(final Composite composite, final boolean allowCalibration, final String text, final Image image, final int width, final int id) {
        int style = SWT.NONE;
        if (allowCalibration) {
            style |= SWT.TRANSPARENT;
        }
        Label label = new Label(composite, style);
        label.setEnabled(true);
        label.setFont(titleFont);
        if (image != null) {
            label.setImage(image);
        } else {
            label.setText(text);
        }
        if (!allowCalibration) {
            label.setBackground(themeEngine.getColor(ThemeColor.APP_CMD_BAR_BACKGROUND));
        }
        label.setForeground(themeEngine.getColor(ThemeColor.APP_CMD_BAR_LABEL_TEXT));
        GridData tmpGridData = new GridData(SWT.CENTER, SWT.CENTER, true, false, 1, 1);
        label.setLayoutData(tmpGridData);
        label.setData(id);
        label.addMouseListener(mouseListener);
        commandControls.add(label);
        return label;
    }
    
    /*
     * Adds a disabled list holding the text to the grid items composite.
     */
    public org.eclipse.swt.widgets.List addLabelToButtonsGroup(final String text) {
        // Needs addGridComposite first. Spans both columns of the grid items composite. It is
        // disabled so it cannot be selected, and it is not registered in commandControls.
        org.eclipse.swt.widgets.List aLabel = new org.eclipse.swt.widgets.List(gridItemsComposite, SWT.NONE);
        aLabel.add(text);
        GridData gridData = new GridData(GridData.VERTICAL_ALIGN_BEGINNING);
        gridData.horizontalSpan = 2;
        gridData.horizontalAlignment = SWT.CENTER;
        aLabel.setLayoutData(gridData);
        aLabel.setFont(label2Font);
        aLabel.setEnabled(false);
        return aLabel;
    }

    
    /**
     * Add a sepearator at the specified position.
     * @param position of the separator
     * @return The label created as a separator.
     */
    public Label addSeparator(final int position) {
        // Default width of 3, scaled to the display DPI in the RowLayout branch.
        return addSeparator(position, 3);
    }

    /**
     * Add a separator at the specified position.
     * @param position of the separator
     * @param width The width of the separator
     * @return the separator
     */
    public Label addSeparator(final int position, final Integer width) {
        Composite composite = findContainerComposite(position);

        Label label = new Label(composite, SWT.SEPARATOR | SWT.VERTICAL | SWT.SHADOW_OUT);

        // The behaviour for RowLayout and GridLayout is different
        Layout layout = composite.getLayout();
        // Under a RowLayout the width argument is DPI-scaled. Under a GridLayout the width hint is
        // fixed at 3 scaled pixels. Height is 39 scaled pixels in both.
        if (layout instanceof RowLayout) {
            RowData rowData = new RowData();
            rowData.width = DisplayScaling.scaleToDpiX(width);
            rowData.height = DisplayScaling.scaleToDpiY(39);
            label.setLayoutData(rowData);
        } else if (layout instanceof GridLayout) {
            GridData gridData = new GridData();
            gridData.widthHint = DisplayScaling.scaleToDpiX(3);
            gridData.heightHint = DisplayScaling.scaleToDpiY(39);
            label.setLayoutData(gridData);
        }

        return label;
    }

    /**
     * Add a label to the command bar to be used as a title. The label uses the title font.
     * @param position Position of the label. Determines which composite it will be added to.
     * @param allowCalibration - if true the label is transparent and gets no background colour.
     * @param text - Displayed text.
     * @param image - displayed image
     * @param width width of the label.
     * @param id
     * @return the created label.
     */
    public Label addTitle(final int position, final boolean allowCalibration, final String text, final Image image, final int width, final int id) {
        Composite composite = findContainerComposite(position);

        int style = SWT.NONE;
        if (allowCalibration) {
            style |= SWT.TRANSPARENT;
        }

        Label label = new Label(composite, style);
        label.setEnabled(true);
        label.setFont(titleFont);
        if (image != null) {
            label.setImage(image);
        } else {
            label.setText(text);
        }

        if (!allowCalibration) {
            label.setBackground(themeEngine.getColor(ThemeColor.APP_CMD_BAR_BACKGROUND));
        }
        label.setForeground(themeEngine.getColor(ThemeColor.APP_CMD_BAR_LABEL_TEXT));

        initialiseLayoutData(composite, label, width);

        label.setData(id);
        label.addMouseListener(mouseListener);

        commandControls.add(label);
        return label;
    }

    /**
     * Helper method to add a label.
     * @param composite in which the label is to be added.
     * @param allowCalibration
     * @param text
     * @param image
     * @param id
     * @return
     */
    public Label addTitle(final Composite composite, final boolean allowCalibration, final String text, final Image image, final int width, final int id) {
        int style = SWT.NONE;
        if (allowCalibration) {
            style |= SWT.TRANSPARENT;
        }

        Label label = new Label(composite, style);
        label.setEnabled(true);
        label.setFont(titleFont);
        if (image != null) {
            label.setImage(image);
        } else {
            label.setText(text);
        }

        if (!allowCalibration) {
            label.setBackground(themeEngine.getColor(ThemeColor.APP_CMD_BAR_BACKGROUND));
        }
        label.setForeground(themeEngine.getColor(ThemeColor.APP_CMD_BAR_LABEL_TEXT));
        initialiseLayoutData(composite, label, width);
        label.setData(id);
        label.addMouseListener(mouseListener);
        commandControls.add(label);
        return label;
    }

    /**
     * Add a Led to the command bar.
     * @param position to which the Led belongs.
     * @param id
     * @return
     */
    public LedWidget addLed(final int position, final int id) {
        Composite composite = findContainerComposite(position);

        LedWidget ledWidget = new LedWidget(composite, SWT.NONE);
        
        // Set the layout data for both layout types here.
        Layout layout = composite.getLayout();
        // Empty RowData or GridData leaves the LED at its preferred size. Other parent layouts
        // give it no layout data.
        if (layout instanceof RowLayout) {
            RowData rowData = new RowData();
            ledWidget.setLayoutData(rowData);
        } else if (layout instanceof GridLayout) {
            GridData gridData = new GridData();
            ledWidget.setLayoutData(gridData);
        }
        
        
        ledWidget.setData(id);
        ledWidget.addMouseListener(mouseListener);
        commandControls.add(ledWidget);
        return ledWidget;
    }

    /**
     * Add a Zoom bar to the command bar.
     * @param position
     * @param id
     * @return
     */
    public ZoomBar addZoomBar(final int position, final int id) {
        return getZoomBarComposite(findContainerComposite(position), id);
    }

    /**
     * Add a Zoom bar to the command bar.
     * @param composite in which the zoom bar is to be added.
     * @param id
     * @return
     */
    public ZoomBar addZoomBar(final Composite composite, final int id) {
        return getZoomBarGridComposite(composite, id);
    }

    /**
     * Add a Zoom bar to the command bar. In this one the zoombar is placed in a new
     * button composite at the given position.
     * @param position
     * @param id
     * @return
     */
    public ZoomBar addZoomBarToCommandBar(final int position, final int id) {
        return getZoomBarComposite(getButtonComposite(position), id);
    }

    /**
     * Layout data is set only for RowLayout and GridLayout parents. The zoom bar gets no mouse
     * listener, so clicking it fires no selection event. It is still registered, so findControl
     * and setEnabled reach it by id.
     */
    private ZoomBar getZoomBarComposite(final Composite parent, final int id) {
        ZoomBar zoomBar = new ZoomBar(parent, SWT.NONE);
        
        // Behaviour is different for Grid/RowLayout 
        Layout layout = parent.getLayout();
        if (layout instanceof RowLayout) {
            zoomBar.setLayoutData(new RowData());
        } else if (layout instanceof GridLayout) {
            zoomBar.setLayoutData(new GridData());
        }
        zoomBar.setData(id);
        commandControls.add(zoomBar);
        return zoomBar;
    }

    public ZoomBar getZoomBarGridComposite(final Composite composite, final int id) {

        // The one-column wrapper fills and grabs the width, and the zoom bar fills the wrapper, so
        // the bar stretches with the parent's spare width. The wrapper's GridData needs a
        // GridLayout parent.
        GridLayout tmpGridLayout = new GridLayout(1, false);
        tmpGridLayout.marginHeight = 0;
        tmpGridLayout.marginWidth = 0;
        tmpGridLayout.horizontalSpacing = 0;
        tmpGridLayout.verticalSpacing = 0;
        Composite tmpBar = new Composite(composite, SWT.NONE);
        tmpBar.setLayout(tmpGridLayout);

        GridData params = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
        tmpBar.setLayoutData(params);

        ZoomBar zoomBar = new ZoomBar(tmpBar, SWT.NONE);
        
        
        GridData tmpGridData = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
        
        zoomBar.setLayoutData(tmpGridData);
        
        zoomBar.setData(id);
        commandControls.add(zoomBar);
        return zoomBar;
    }

    /**
     * Helper method to add a search bar widget
     * @param composite in which the search bar is to be added.
     * @return
     */
    public SearchBarWidget addSearchGridWidget(final Composite composite) {
        // The search bar is not registered in commandControls and carries no id.
        Composite tmpComposite = new Composite(composite, SWT.NONE);
        GridLayout tmpGridLayout = new GridLayout(1, false);
        tmpComposite.setLayout(tmpGridLayout);
        GridData tmpGridData = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
        tmpComposite.setLayoutData(tmpGridData);
        SearchBarWidget tmpSearchBarWidget = new SearchBarWidget(tmpComposite, SWT.NONE);
        
        tmpGridData = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
        tmpSearchBarWidget.setLayoutData(tmpGridData);
        return tmpSearchBarWidget;
    }
    /**
     * Add a custom drawn component to the command bar.This
     * could be any component that does not fit into any of the 
     * predefined area (though will be managed by id)
     * @param position Of custom. Determines which composite to add the widget to.
     * @param id
     * @return
     */
    public Composite addCustom(final int position, final int id) {
        Composite composite = findContainerComposite(position);

        Composite custom = new Composite(composite, SWT.NONE);
        
        // Set the layout data. Behaivour is different for row and grid layout.
        Layout layout = composite.getLayout();
        // Empty layout data means the custom composite takes its preferred size. No layout is set
        // on it here.
        if (layout instanceof RowLayout) {
            custom.setLayoutData(new RowData());
        } else if (layout instanceof GridLayout) {
            custom.setLayoutData(new GridData());
        }
        
        custom.setData(id);
        custom.addMouseListener(mouseListener);
        commandControls.add(custom);
        return custom;
    }

    /**
     * Add space to the command bar.
     * @param position
     * @param width
     * @return
     */
    public Composite addSpacer(final int position, final int width) {

        Composite composite = findContainerComposite(position);

        Composite spacerComposite = new Composite(composite, SWT.NONE);
        
        // Need both in case the layout changes.
        Layout layout = composite.getLayout();
        // The width is used as given, unscaled. A height of one scaled pixel does not raise the
        // row height.
        if (layout instanceof RowLayout) {
            RowData rowData = new RowData();
            rowData.width = width;
            rowData.height = DisplayScaling.scaleToDpiY(1);
            spacerComposite.setLayoutData(rowData);
        } else if (layout instanceof GridLayout) {
            GridData gridData = new GridData();
            gridData.widthHint = width;
            gridData.heightHint = DisplayScaling.scaleToDpiY(1);
            spacerComposite.setLayoutData(gridData);
        }
        return spacerComposite;
    }

    /**
     * Add vertical space to the command bar.
     * @param position
     * @param height
     * @return
     */
    public Composite addVerticalSpacer(final int position, final int height) {

        Composite composite = findContainerComposite(position);

        Composite spacerComposite = new Composite(composite, SWT.NONE);
        
        // Need both in case the layout changes.
        Layout layout = composite.getLayout();
        if (layout instanceof RowLayout) {
            RowData rowData = new RowData();
            rowData.height = height;
            rowData.width = DisplayScaling.scaleToDpiX(1);
            spacerComposite.setLayoutData(rowData);
        } else if (layout instanceof GridLayout) {
            GridData gridData = new GridData();
            gridData.heightHint = height;
            gridData.widthHint = DisplayScaling.scaleToDpiX(1);
            spacerComposite.setLayoutData(gridData);
        }
        
        return spacerComposite;
    }

    public void addGridComposite(final int position) {
        
        Composite composite = findContainerComposite(position);
        
        // Each call replaces gridItemsComposite. Earlier grid composites stay in the tree but
        // receive no further controls.
        gridItemsComposite = new Composite(composite, SWT.NONE);
        GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 2;
        gridLayout.marginHeight = 0;
        gridLayout.marginWidth = 0;
        gridLayout.marginBottom = 0; 
        gridLayout.marginTop = 0;
        gridLayout.horizontalSpacing = DisplayScaling.scaleToDpiX(4);
        gridLayout.verticalSpacing = DisplayScaling.scaleToDpiY(1);
        
        gridItemsComposite.setLayout(gridLayout);
     }

    /**
     * The label is not registered in commandControls and has no mouse listener. It fires no
     * selection event and cannot be found by id.
     */
    public Label addViewLabel(final int position, final String name) {

        Composite composite = findContainerComposite(position);
     
        Composite comp = new Composite(composite, SWT.NONE);
        GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 1;
        gridLayout.marginTop = DisplayScaling.scaleToDpiX(43);
        comp.setLayout(gridLayout);

        Label name_label = new Label(comp, SWT.NONE);
        name_label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.HORIZONTAL_ALIGN_BEGINNING));
        name_label.setText(name);
        name_label.setFont(ThemeEngine.getInstance().getFont(ThemeFonts.REGULAR_BOLD));
        
        return name_label;
    }
    
    public Label addSignalCounterLabel(final int position, final String name) {

        Composite composite = findContainerComposite(position);
        
        Composite comp = new Composite(composite, SWT.NONE);
        GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 1;
        gridLayout.marginTop = DisplayScaling.scaleToDpiX(43);
        comp.setLayout(gridLayout);

        Label signalCounterLabel = new Label(comp, SWT.NONE);
        GridData signalGridData = new GridData(GridData.FILL_HORIZONTAL | GridData.HORIZONTAL_ALIGN_BEGINNING);
        // A minimum width of 130 scaled pixels keeps the cell from narrowing below that when the
        // text is short.
        signalGridData.minimumWidth = DisplayScaling.scaleToDpiX(130);
        signalCounterLabel.setLayoutData(signalGridData);
        signalCounterLabel.setText(name);
        signalCounterLabel.setFont(ThemeEngine.getInstance().getFont(ThemeFonts.REGULAR_BOLD));
        
        return signalCounterLabel;
    }

    /**
     * Add space to the command bar.
     * @param position
     * @param width
     * @return
     */
    public Composite addSpacerComposite(final int position, final int width) {
        // getButtonComposite always returns a row composite with a RowLayout, so the RowLayout
        // branch is the one taken. Each call also adds a new group cell.
        Composite composite = getButtonComposite(position);
        
        Composite spacerComposite = new Composite(composite, SWT.NONE);
        
        // Need both in case the layout changes.
        Layout layout = composite.getLayout();
        if (layout instanceof RowLayout) {
            RowData rowData = new RowData();
            rowData.width = width;
            rowData.height = DisplayScaling.scaleToDpiY(1);
            spacerComposite.setLayoutData(rowData);
        } else if (layout instanceof GridLayout) {
            GridData gridData = new GridData();
            gridData.widthHint = width;
            gridData.heightHint = DisplayScaling.scaleToDpiY(1);
            spacerComposite.setLayoutData(gridData);
        }
        
        
        return spacerComposite;
    }

    /**
     * Adds a progress bar to the countdown composite.
     * @param flag style of the progress bar
     */
    public ProgressBar addProgressBar(final int id, final int width, final int flag) {
        // The countdown composite is created on first use by this method or by addCountDownLabel.
        // Its RowLayout matches the RowData both methods give their controls.
        if (countdownComposite == null) {
            createCountdownBorderComposite();
        }
        
        ProgressBar progressBar = new ProgressBar(countdownComposite, flag);
        progressBar.setEnabled(true);

        // The width and the 20-pixel height are used unscaled. The range is 0 to 100 starting at
        // 0, so the selection reads as a percentage. The bar is not registered in commandControls,
        // so findControl and setEnabled do not reach it.
        RowData rowData = new RowData(width,20);
        progressBar.setMaximum(100);
        progressBar.setMinimum(0);
        progressBar.setSelection(0);
        progressBar.setLayoutData(rowData);
        progressBar.setEnabled(true);
        progressBar.setVisible(true);
                
        return progressBar;
    }

    public Label addCountDownLabel(final int position, final long id) {
        
        if (countdownComposite == null) {
            createCountdownBorderComposite();
        }
        
        Label countdownLabel = new Label(countdownComposite, SWT.NONE);
        countdownLabel.setEnabled(true);
        // The countdown label uses the header bold font; the shared labelFont field is left as is.
        countdownLabel.setFont(ThemeEngine.getInstance().getFont(ThemeFonts.REGULAR_HEADER_BOLD));
        
        
        int countdownLabelWidth = DisplayScaling.scaleToDpiX(65);
        int countdownLabelHeight = DisplayScaling.scaleToDpiY(35);
        // Placeholder text shown until the caller sets a real value.
        countdownLabel.setText(" -- : --");

        countdownLabel.setBackground(themeEngine.getColor(ThemeColor.APP_CMD_BAR_BACKGROUND));
        countdownLabel.setForeground(themeEngine.getColor(ThemeColor.APP_CMD_BAR_FOREGROUND));
        
        RowData rowData = new RowData(countdownLabelWidth, countdownLabelHeight);
        countdownLabel.setLayoutData(rowData);

        return countdownLabel;
     }

    /**
     * Each call replaces the row layout of lhsRowContainerComposite. It also creates a new
     * bordered composite as a further cell of lhsComposite's two-column grid: the second cell,
     * beside lhsRowContainerComposite, on the first call. countdownComposite always refers to the
     * newest one. One RowLayout object is shared by both composites, so changing a field of it
     * changes both.
     */
    public void createCountdownBorderComposite(){

        RowLayout lhsRowLayout2 = new RowLayout();
        lhsRowLayout2.type = SWT.HORIZONTAL;
        lhsRowLayout2.marginHeight = 0;
        lhsRowLayout2.marginWidth = 0;
        lhsRowLayout2.fill = false;
        lhsRowLayout2.center = true;
        lhsRowContainerComposite.setLayout(lhsRowLayout2);
        
        countdownComposite = new Composite(lhsComposite, SWT.BORDER);
        GridData gridData = new GridData();
        gridData.grabExcessHorizontalSpace = false;
        gridData.grabExcessVerticalSpace = true;        
        gridData.verticalAlignment = SWT.CENTER;
        
        countdownComposite.setLayoutData(gridData);
        countdownComposite.setLayout(lhsRowLayout2);
     
   }

    /**
     * Adds a search widget to the command bar.
     * 
     * @param position of the search composite.Determines which compoiste to add to.
     * @return The added search bar widget.
     */
    public SearchBarWidget addSearchWidget(final int position) {
        // Same container rule as addSpacerComposite. SWT.DEFAULT as width keeps the search bar at
        // its preferred width.
        Composite composite = getButtonComposite(position);
        SearchBarWidget searchBarWidget = new SearchBarWidget(composite, position & ~SWT.EMBEDDED);

        // Use the default width.
        Layout layout = composite.getLayout();
        if (layout instanceof RowLayout) {
            RowData rowData = new RowData();
            rowData.width = SWT.DEFAULT;
            searchBarWidget.setLayoutData(rowData);
        } else if (layout instanceof GridLayout) {
            GridData gridData = new GridData();
            gridData.widthHint = SWT.DEFAULT;
            searchBarWidget.setLayoutData(gridData);
        }
        return searchBarWidget;
    }

    /**
     * 0 selects leftRowContainerComposite, inside lhsComposite2. SWT.RIGHT selects
     * rhsRowContainerComposite and SWT.CENTER selects centreRowContainerComposite. The literal 4
     * selects centerRowContainerComposite. SWT.LEFT, SWT.LEFT_TO_RIGHT and any other value fall to
     * lhsRowContainerComposite. So 0 and SWT.LEFT reach different containers here, while
     * getButtonComposite and getComposite treat them alike.
     */
    private Composite findContainerComposite(final int position) {
        Composite container;
        switch (position) {
        case 0:
            container = leftRowContainerComposite;
            break;
        case SWT.RIGHT:
            container = rhsRowContainerComposite;
            break;
        case SWT.CENTER:
            container = centreRowContainerComposite;
            break;
        case 4:
            container = centerRowContainerComposite;
            break;
        default:
        case SWT.LEFT_TO_RIGHT:
        case SWT.LEFT:
            container = lhsRowContainerComposite;
            break;
        }
        return container;
    }

    /**
     * Paint the background control.
     * @param e
     */
    private void paintControl(final PaintEvent e) {
        GC gc = e.gc;
        gc.setAntialias(SWT.OFF);
        // The rectangle is the command bar's own client area, not that of the child being painted.
        // Every sub-composite listed in addPaintListenerToComposite routes its paint here.
        Rectangle rect = getClientArea();

        // With gradientEnabled the gradient runs from the command bar foreground colour. Otherwise
        // foreground and background are both the background colour. The colours are set on the
        // GC only: setting them on the composites while painting would paint them again.
        if (gradientEnabled) {
            gc.setForeground(themeEngine.getColor(ThemeColor.APP_CMD_BAR_FOREGROUND));
        } else {
            gc.setForeground(themeEngine.getColor(ThemeColor.APP_CMD_BAR_BACKGROUND));
        }
        gc.setBackground(themeEngine.getColor(ThemeColor.APP_CMD_BAR_BACKGROUND));

        // Fill the widget's background with a vertical gradient
        gc.fillGradientRectangle(rect.x, rect.y, rect.width, rect.height, true);
    }

    private void widgetDisposed(final DisposeEvent e) {
        // After disposal the listener list is null. addSelectionListener, removeSelectionListener
        // or a late notifySelection then throw NullPointerException.
        selectionListeners = null;

        themeEngine.removeThemeEngineListener(this);
        LOG.trace("CommandBarWidgt Disposed {}", e);
    }

    public void addSelectionListener(final SelectionListener listener) {
        selectionListeners.add(listener);
    }

    public void removeSelectionListener(final SelectionListener listener) {
        selectionListeners.remove(listener);
    }

    protected void notifySelection(final MouseEvent e) {        
        if (e.widget != null) {
            // Every control that gets mouseListener also has an Integer id stored with setData,
            // and this cast and unboxing rely on that. A control carrying other data, or none,
            // would throw instead of firing.
            notifySelection((Integer) e.widget.getData(), e.button, e.widget);
        }
    }

    /**
     * Fires a selection event. The id of the control is passed as the index.
     */
    protected void notifySelection(final int index, final int button, final Widget item) {
        Event e = new Event();
        e.button = button;
        // The source is the command bar itself; the clicked control is in item.
        e.widget = this;
        e.index = index;
        e.item = item;
        
        SelectionEvent event = new SelectionEvent(e);
        // The Vector iterator is fail-fast. A listener that adds or removes a selection listener
        // from inside widgetSelected makes the next iteration throw
        // ConcurrentModificationException.
        for (SelectionListener listener : selectionListeners) {
            listener.widgetSelected(event);
        }
    }

    /**
     * Set the enabled state for the control. Enabling / disabling
     * a control will prevent it from being selected / changing state.
     * @param id
     * @param enabled
     */
    public void setEnabled(final int id, final boolean enabled) {
        for (Control control : commandControls) {
            // Only the first control with this id whose state differs is changed. Matching
            // controls already in the requested state are skipped and the search goes on. Every
            // entry in commandControls carries an Integer id, so the cast holds.
            if (((Integer) control.getData()) == id && control.isEnabled() != enabled) { 
                control.setEnabled(enabled);
                break;
            }
        }
    }

    /**
     * A common method to find a control.
     * @param uniqueID
     * @return the first control with the id as its data field, or null.
     */
    public Control findControl(int uniqueID) {
        Control controlOut = null;
        for (Control control : commandControls) {
            // Ids are not checked for uniqueness when controls are added. With duplicates, the
            // earliest added control is returned.
            if (((Integer) control.getData()) == uniqueID) {
                controlOut = control;
                break;
            }
        }
        return controlOut;
    }

    @Override
    public void themeChanged(final ThemeEngineEvent event) {
        // Only the sub-composites and Text controls follow a theme change. Labels, checkboxes,
        // CLabels, combos and the countdown label keep the colours they were given when added.
        setBackground(ThemeColor.APP_CMD_BAR_BACKGROUND);
        setForeground(ThemeColor.APP_CMD_BAR_FOREGROUND);
        
        for (Control control : commandControls) {
            if (control instanceof Text) {
                Text text = (Text) control;
                text.setBackground(themeEngine.getColor(ThemeColor.APP_CMD_BAR_BACKGROUND));
                text.setForeground(themeEngine.getColor(ThemeColor.APP_CMD_BAR_LABEL_TEXT));
            }
        }
    }

    /**
     * Overloads Control.setBackground by parameter type. It colours the listed sub-composites, not
     * the command bar itself.
     */
    protected void setBackground(final ThemeColor themeColor) {
        rhsComposite.setBackground(themeEngine.getColor(themeColor));
        rhsRowContainerComposite.setBackground(themeEngine.getColor(themeColor));
        
        lhsComposite.setBackground(themeEngine.getColor(themeColor));
        lhsRowContainerComposite.setBackground(themeEngine.getColor(themeColor));
        leftRowContainerComposite.setBackground(themeEngine.getColor(themeColor));
        
        centreComposite.setBackground(themeEngine.getColor(themeColor));
        centreRowContainerComposite.setBackground(themeEngine.getColor(themeColor));

        centerComposite.setBackground(themeEngine.getColor(themeColor));
        centerRowContainerComposite.setBackground(themeEngine.getColor(themeColor));
        
        rightGroupComposite.setBackground(themeEngine.getColor(themeColor));
        leftGroupComposite.setBackground(themeEngine.getColor(themeColor));
        
        centreGroupComposite.setBackground(themeEngine.getColor(themeColor));
        
        leftButtonGroupComposite.setBackground(themeEngine.getColor(themeColor));
        middleButtonGroupComposite.setBackground(themeEngine.getColor(themeColor));
        rightButtonGroupComposite.setBackground(themeEngine.getColor(themeColor));
    }

    protected void setForeground(final ThemeColor themeColor) {
        rhsComposite.setForeground(themeEngine.getColor(themeColor));
        rhsRowContainerComposite.setForeground(themeEngine.getColor(themeColor));
        
        lhsComposite.setForeground(themeEngine.getColor(themeColor));
        lhsComposite2.setForeground(themeEngine.getColor(themeColor));
        lhsRowContainerComposite.setForeground(themeEngine.getColor(themeColor));
        leftRowContainerComposite.setForeground(themeEngine.getColor(themeColor));
        
        centreComposite.setForeground(themeEngine.getColor(themeColor));
        centreRowContainerComposite.setForeground(themeEngine.getColor(themeColor));
        centerComposite.setForeground(themeEngine.getColor(themeColor));
        centerRowContainerComposite.setForeground(themeEngine.getColor(themeColor));
        
        rightGroupComposite.setForeground(themeEngine.getColor(themeColor));
        leftGroupComposite.setForeground(themeEngine.getColor(themeColor));
        
        centreGroupComposite.setForeground(themeEngine.getColor(themeColor));
        
        leftButtonGroupComposite.setForeground(themeEngine.getColor(themeColor));
        middleButtonGroupComposite.setForeground(themeEngine.getColor(themeColor));
        rightButtonGroupComposite.setForeground(themeEngine.getColor(themeColor));
    }

    /**
     * Allow other parties to change the layout for the Composite.
     * @param position
     * @param layout - the new layout to use. This should be either GridLayout or RowLayout
     */
    public void modifyLayout(final int position, final Layout layout) {

        // Only these two layouts are accepted because the add methods build RowData or GridData
        // and give no layout data under anything else.
        if (!(layout instanceof GridLayout || layout instanceof RowLayout)) {
            LOG.error("Only GridLayout and RowLayout are supported!");
            return;
        }

        // Only SWT.LEFT, SWT.RIGHT and SWT.CENTER are handled. The containers chosen by 0 and by 4
        // in findContainerComposite cannot be changed here. Controls already at that position keep
        // the layout data made for the previous layout, so switch before adding controls if their
        // layout data must match.
        switch (position) {
        case SWT.LEFT:
            lhsRowContainerComposite.setLayout(layout);
            break;
        case SWT.RIGHT:
            rhsRowContainerComposite.setLayout(layout);
            break;
        case SWT.CENTER:
            centreRowContainerComposite.setLayout(layout);
            break;
        default:
            LOG.error("Invalid position specified!");
            break;
        }
    }

    public void setRshGrabExcess(final boolean grabExcess) {
        // true gives the excess width to the right composite and pins the left group and the
        // button container to the start. false gives it back to the left group and the button
        // container and aligns the right composite to the end. This method requests no layout pass
        // itself.
        if(grabExcess) {
            GridData gridData = (GridData)lhsGroupComposite.getLayoutData();
            gridData.grabExcessHorizontalSpace = false;
            gridData.horizontalAlignment = SWT.BEGINNING;
            lhsGroupComposite.setLayoutData(gridData);
            
            gridData = (GridData)rhsComposite.getLayoutData();
            gridData.grabExcessHorizontalSpace = true;
            gridData.horizontalAlignment = SWT.FILL;
            rhsComposite.setLayoutData(gridData);
        
            gridData = (GridData)buttonGroupContainerComposite.getLayoutData();
            gridData.grabExcessHorizontalSpace = false;
            gridData.horizontalAlignment = SWT.BEGINNING;
            buttonGroupContainerComposite.setLayoutData(gridData);
            
        } else {
            GridData gridData = (GridData)lhsGroupComposite.getLayoutData();
            gridData.grabExcessHorizontalSpace = true;
            gridData.horizontalAlignment = SWT.FILL;
            lhsGroupComposite.setLayoutData(gridData);
            
            gridData = (GridData)rhsComposite.getLayoutData();
            gridData.grabExcessHorizontalSpace = false;
            gridData.horizontalAlignment = SWT.END;
            rhsComposite.setLayoutData(gridData);
        
            gridData = (GridData)buttonGroupContainerComposite.getLayoutData();
            gridData.grabExcessHorizontalSpace = true;
            gridData.horizontalAlignment = SWT.FILL;
            buttonGroupContainerComposite.setLayoutData(gridData);
            
        }   
    }
    
    /**
     * SWT.DEFAULT (-1) leaves the control with no layout data, so it takes its preferred size.
     * GRAB_EXCESS_WIDTH (-2) is honoured only under a GridLayout; under a RowLayout it is stored
     * as the RowData width unchanged. Any other value is a width in pixels with no DPI scaling, so
     * a DPI-aware width must be scaled before it is passed. A parent with any other layout gives
     * the control no layout data.
     */
    private void initialiseLayoutData(final Composite composite, final Control control, final int width) {
        if (width != SWT.DEFAULT) {
            Layout layout = composite.getLayout();
            if (layout instanceof RowLayout) {
                RowData rowData = new RowData();
                rowData.width = width;
                control.setLayoutData(rowData);
            } else if (layout instanceof GridLayout) {
                GridData gridData = new GridData();
                if (width == CommandBarWidget.GRAB_EXCESS_WIDTH) {
                    gridData.grabExcessHorizontalSpace = true;
                    gridData.horizontalAlignment = GridData.FILL;
                } else {
                    gridData.widthHint = width;
                }
                control.setLayoutData(gridData);
            }
        }
    }
}
