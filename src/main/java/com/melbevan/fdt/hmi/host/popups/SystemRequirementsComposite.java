/*
 * Builds a white, bordered three-column grid that compares the PC's required and current operating
 * system, RAM and CPU. Below them it shows the required internet bandwidth and a link that opens a
 * speed test site in the system browser. Required values come from SystemDataProvider's
 * requirements and current ones from its current data. Children fill the grid left to right, so
 * the order in which labels are created fixes each cell: row header first, then required value,
 * then current value.
 */
package com.melbevan.fdt.hmi.host.popups;

import com.melbevan.fdt.hmi.core.sysinfo.SystemDataProvider;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.widgets.DisplayScaling;
import com.melbevan.otx.services.system.SystemData;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;

/**
 *
 * Widget for displaying System Requirement Check Information.
 */
public class SystemRequirementsComposite extends Composite {

  /**
   * Constructor for Requirement Composite.
   * @param parent The parent Composite
   * @param style The style
   */
  public SystemRequirementsComposite(Composite parent, int style) {
    // The composite always uses a border with no trim, whatever style the caller passes.
    // Display.getCurrent assumes construction on the UI thread.
    super(parent, SWT.BORDER | SWT.NO_TRIM);
    setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));

    GridLayout compositeLayout = new GridLayout(3, false);
    this.setLayout(compositeLayout);
    // An empty label fills the top-left cell so the required and current headers sit above their
    // columns.
    new Label(this, SWT.NONE);

    // The composite fills the parent's width and stays at the top without stretching vertically.
    setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));

    Label reqheader = new Label(this, SWT.NONE);
    reqheader.setText(Translator.getMessage("systemrequirements.header.required"));
    setBold(reqheader);

    Label curHeader = new Label(this, SWT.NONE);
    curHeader.setText(Translator.getMessage("systemrequirements.header.current"));
    setBold(curHeader);

    Label osHeader = new Label(this, SWT.NONE);
    osHeader.setText(Translator.getMessage("systemrequirements.header.os"));
    setBold(osHeader);
    
    // Requirements are fetched once here and used for every required cell below.
    SystemData pcreqs = SystemDataProvider.getInstance().getRequirements();
    
    Label osRequirements = new Label(this, SWT.NONE);
    osRequirements.setText(pcreqs.getOs());

    //Current system data
    SystemData pcCurrent = SystemDataProvider.getInstance().getCurrent();

    Label osCurrent = new Label(this, SWT.NONE);
    osCurrent.setText(pcCurrent.getOs());

    Label memoryLabel = new Label(this, SWT.NONE);
    memoryLabel.setText("RAM");
    setBold(memoryLabel);

    Label memoryRequirements = new Label(this, SWT.NONE);
    memoryRequirements.setText(pcreqs.getRam());

    Label memoryCurrent = new Label(this, SWT.NONE);
    // This placeholder text is replaced with the current RAM value at the end of the constructor.
    memoryCurrent.setText("New Label");

    Label cpu = new Label(this, SWT.NONE);
    cpu.setText("CPU");
    setBold(cpu);

    //Req Sect
    Label cpuRequirements = new Label(this, SWT.NONE);
    cpuRequirements.setText(pcreqs.getCpu());

    //Current Sect
    Label cpuCurrent = new Label(this, SWT.WRAP);
    // The current CPU text wraps within a 150-pixel width hint, which, unlike the bandwidth hint,
    // is not DPI-scaled.
    GridData gd_cpuCurrent = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
    gd_cpuCurrent.widthHint = 150;
    cpuCurrent.setLayoutData(gd_cpuCurrent);
    cpuCurrent.setText(pcCurrent.getCpu());

    Label titleBandwidth = new Label(this, SWT.NONE);
    titleBandwidth.setText(Translator.getMessage("systemrequirements.header.internetspeed"));
    setBold(titleBandwidth);

    Label lblBandwidth = new Label(this, SWT.WRAP);
    GridData gd_lblBandwidth = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
    gd_lblBandwidth.widthHint = DisplayScaling.scaleToDpiX(200);
    lblBandwidth.setLayoutData(gd_lblBandwidth);
    lblBandwidth.setText(pcreqs.getInternetBandwidth());

    // The link fills the current column of the bandwidth row, and the anchor tags make the whole
    // text clickable.
    Link lnkSpeedTest = new Link(this, SWT.NONE);
    lnkSpeedTest.setText("<a>speedtest.net</a>");
    lnkSpeedTest.addSelectionListener(new SystemRequirementsComposite.StaticSelectionAdapter());


    memoryCurrent.setText(pcCurrent.getRam());
  }

  /**
   * Makes a bold copy of the label's first font entry with the same name and height. The label
   * owns the new font, which is freed when the label is disposed, since SWT fonts need explicit
   * disposal.
   */
  private void setBold(Label widget) {
    FontData data = null;
    if (widget.getFont().getFontData() != null) {
      data = widget.getFont().getFontData()[0];
      final Font boldFont = new Font(Display.getCurrent(), new FontData(data.getName(),
          data.getHeight(), SWT.BOLD));
      widget.setFont(boldFont);
      widget.addDisposeListener(new DisposeListener() {
        @Override
        public void widgetDisposed(DisposeEvent e) {
          boldFont.dispose();
        }
      });
    }
  }
  
  public static class StaticSelectionAdapter extends SelectionAdapter {

    @Override
    public void widgetSelected(SelectionEvent e) {
      // Without desktop support the click does nothing. A browse failure is logged as a warning
      // and is not shown to the user.
      if (Desktop.isDesktopSupported()) {
        try {
          URI uri;
          try {
            uri = new URI("http://www.speedtest.net");
            Desktop.getDesktop().browse(uri);
          } catch (URISyntaxException ex) {
            Logger.getLogger(SystemRequirementsComposite.class.getName()).log(Level.WARNING, null,
                ex);
          }
        } catch (IOException ex) {
          Logger.getLogger(SystemRequirementsComposite.class.getName()).log(Level.WARNING, null,
              ex);
        }
      }
    }
  }
}
