/*
 * Shows a dialog where the user either types a vehicle identifier and presses Go, or presses Go on
 * a row of a table of previously selected vehicles, and keeps that choice for the caller to read
 * after the popup closes. The constructor builds everything: a two-column grid with the text field
 * and Go button on the first row, the table spanning both columns below, a Cancel button, then
 * sizing and placement. Rows come from the GetLastSelectedVehicles command, with one
 * GetLastSelectedVehicleData call per row for model year and vehicle line, and each row gets its
 * own Go button in the last column. Both Go paths store the VIN and set isVehicleSelectedByUser
 * before disposing, while Cancel disposes without setting it, so callers check that flag before
 * reading getFAPPopupSelectedVin(). Service failures are logged and leave the table, or the
 * affected column, empty.
 */
package com.melbevan.fdt.hmi.host.popups;

import com.melbevan.etis.vehicle.beans.VehicleFeatures;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.theme.ThemeColor;
import com.melbevan.fdt.hmi.core.theme.ThemeEngine;
import com.melbevan.fdt.hmi.core.theme.ThemeFonts;
import com.melbevan.fdt.hmi.core.theme.ThemeItem;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.vehicle.HmiVehicleInformation;
import com.melbevan.fdt.hmi.core.widgets.ButtonWidget;
import com.melbevan.fdt.hmi.core.widgets.DisplayScaling;
import com.melbevan.fdt.hmi.host.busyscreen.BusyScreenData;
import com.melbevan.otx.command.exception.FdrsRuntimeException;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.command.invoker.CommandInvokerException;
import com.melbevan.otx.services.vehicle.VINUsageData;
import com.melbevan.otx.services.vehicle.VehicleData;
import com.melbevan.otx.services.vehicle.command.GetLastSelectedVehicleData;
import com.melbevan.otx.services.vehicle.command.GetLastSelectedVehicles;
import com.melbevan.otx.services.vehicle.exception.VehicleServiceException;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <h1>FixAProblemPopup class.</h1>
 */
public class FixAProblemPopup  extends DialogPopup
{
   private static final Logger LOG               = LoggerFactory.getLogger(FixAProblemPopup.class);
   /**
    * Read only by the top Go button, whose handler stores its trimmed text as the selected VIN.
    */
   private Text                vehicleTextBox;
   private ButtonWidget        goButton;
   private ButtonWidget        cancelButton;
   /**
    * Singleton theme engine, used for the text font and the row buttons' colors and font.
    */
   private ThemeEngine     themeEngine;
   private Font                textFont;
   /**
    * Unscaled width of the manual entry field, scaled by DPI in addTextField.
    */
   private static final int    TEXT_FIELD_WIDTH = 150;

   protected BusyScreenData      busyScreenData;
   /**
    * Five columns in a fixed order; loadVINTableData writes indexes 0 to 3 as text and puts a Go
    * button in index 4.
    */
   private Table                 vinTable;
   private TableColumn           vinColumnColumn;
   private TableColumn           yearModelColumn;
   private TableColumn           dateColumn;
   private TableColumn           technicianColumn;
   private TableColumn           goButtonColumn;
   
   /**
    * Stays false until one of the Go handlers runs; Cancel never changes it.
    */
   private boolean      isVehicleSelectedByUser;
   /**
    * Null until a Go handler stores a value, so it is meaningful only when the flag above is true.
    */
   private String selectedVIN;
   

   /**
    * Constructor
    */
   public FixAProblemPopup()
   {
      // The base popup gets the title options and a width of 576 pixels scaled to the horizontal
      // DPI.
      super(new FixAProblemPopupOptions(), DisplayScaling.scaleToDpiX(576));

      Composite contentsArea = getDialogClientArea().getContentsArea();

      themeEngine = ThemeEngine.getInstance();
      textFont = themeEngine.getFont(ThemeFonts.REGULAR_NORMAL);

      // If there is no contents area, only the Cancel button is built and the popup offers no way
      // to select a vehicle.
      if (contentsArea != null)
      {
         // Two columns of unequal width: the text field and Go button share the first row, and the
         // table spans both columns below.
         GridLayout contentsAreaLayout = new GridLayout(2, false);
         contentsAreaLayout.marginHeight = DisplayScaling.scaleToDpiY(12);
         contentsAreaLayout.marginWidth = DisplayScaling.scaleToDpiX(12);
         contentsAreaLayout.verticalSpacing = DisplayScaling.scaleToDpiY(12);
         contentsAreaLayout.horizontalSpacing = DisplayScaling.scaleToDpiX(12);
         contentsArea.setLayout(contentsAreaLayout);

         vehicleTextBox = addTextField(contentsArea);
         createButtonArea(1);
         createGoButton(contentsArea);
         addPreviousVINsTable(contentsArea);
      }
      createButtonArea(1);
      // The button at index 0 of the button area carries the cancel label.
      cancelButton = createButton(0, "fdt.cancel");
      cancelButton.addMouseListener(new MouseAdapter()
      {
         @Override
         public void mouseDown(MouseEvent event)
         {
            // Closes without storing a VIN, so isVehicleSelectedByUser stays false for the caller.
            dispose();
         }
      });
      pack();
      moveAbove(getPopupManager().getRootComposite());
      reposition();
   }

   private Text addTextField(final Composite contentsArea)
   {

      // The hint message set below is shown while the field is empty; the field is sized to 150 by
      // 24 pixels before DPI scaling.
      Text textField = new Text(contentsArea, SWT.NONE);

      textField.setFont(textFont);
      textField.setMessage(Translator.getMessage("vehicleid.vehicle.manual.entry"));
      textField.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
      textField.setBackground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FIELD_BG_COLOR_1));

      GridData gridData = new GridData();
      gridData.widthHint = DisplayScaling.scaleToDpiX(TEXT_FIELD_WIDTH);
      gridData.heightHint = DisplayScaling.scaleToDpiY(24);
      textField.setLayoutData(gridData);

      return textField;
   }

   private void addPreviousVINsTable(Composite contentArea)
   {
      // Full-row, single-selection table with a border; grid lines and header row are turned on
      // below.
      vinTable = new Table(contentArea, SWT.FULL_SELECTION | SWT.BORDER | SWT.SINGLE);
      vinTable.setForeground(theme.getColor(ThemeItem.BLACK_COLOR));
      vinTable.setBackground(theme.getColor(ThemeItem.WHITE_COLOR));
      vinTable.setLinesVisible(true);
      vinTable.setHeaderVisible(true);
      vinTable.setFont(fieldLabelFont);

      GridData vehicleIdTableGridData = new GridData();
      vehicleIdTableGridData.grabExcessHorizontalSpace = true;
      vehicleIdTableGridData.horizontalAlignment = GridData.FILL;
      vehicleIdTableGridData.grabExcessVerticalSpace = true;
      vehicleIdTableGridData.verticalAlignment = GridData.FILL;
      // Size hints of 400 by 800 pixels before DPI scaling, with a span of 2 so the table covers
      // both grid columns.
      vehicleIdTableGridData.heightHint = DisplayScaling.scaleToDpiY(400);
      vehicleIdTableGridData.widthHint = DisplayScaling.scaleToDpiX(800);
      vehicleIdTableGridData.horizontalSpan = 2;
      vinTable.setLayoutData(vehicleIdTableGridData);

      // Creation order fixes the column indexes 0 to 4 that loadVINTableData writes to.
      vinColumnColumn = addTableColumn("valclient.instance.getvin", vinTable);
      yearModelColumn = addTableColumn("vehicleid.vehicle.info.model.year", vinTable);
      dateColumn = addTableColumn("vehicleid.vehicle.info.last", vinTable);
      technicianColumn = addTableColumn("vehicleid.vehicle.info.technician", vinTable);
      // A null name leaves the last column without a header or tooltip; it holds the per-row Go
      // buttons.
      goButtonColumn = addTableColumn(null, vinTable);

      // Since columns are not resizable, their widths are set only here, on every table resize;
      // unscaled they add up to 200+200+200+170+63 = 833 pixels.
      vinTable.addControlListener(new ControlAdapter()
      {
         public void controlResized(ControlEvent e)
         {
            resizeVinTableColumns();
         }
      });

      // The table is filled once, during construction.
      loadVINTableData();
   }

   /**
    * Add a column to the vin selection table.
    *
    * @param attributeName
    *           Name of the table attribute.
    * @param vinTable
    *           Table that will contain this column.
    */
   public TableColumn addTableColumn(String attributeName, Table vinTable)
   {
      TableColumn column = new TableColumn(vinTable, SWT.NONE);
      // The same translated string is used as both header text and tooltip; a null name skips
      // both.
      if (attributeName != null)
      {
         column.setText(Translator.getMessage(attributeName));
         column.setToolTipText(Translator.getMessage(attributeName));
      }
      column.setMoveable(false);
      column.setAlignment(SWT.CENTER);
      column.setResizable(false);
      return column;
   }

   private void resizeVinTableColumns()
   {
      vinColumnColumn.setWidth(DisplayScaling.scaleToDpiX(200));
      yearModelColumn.setWidth(DisplayScaling.scaleToDpiX(200));
      dateColumn.setWidth(DisplayScaling.scaleToDpiX(200));
      technicianColumn.setWidth(DisplayScaling.scaleToDpiX(170));
      goButtonColumn.setWidth(DisplayScaling.scaleToDpiX(63));
   }

   private void createGoButton(Composite contentsArea)
   {
      // Placed in the second cell of the first grid row, beside the text field.
      goButton = new ButtonWidget(contentsArea, SWT.NONE);
      goButton.setText(Translator.getMessage("framework.command.go"));
      goButton.setVisible(true);
      goButton.addMouseListener(new MouseAdapter()
      {
         @Override
         public void mouseDown(MouseEvent event)
         {
            // Whitespace is trimmed, and even an empty field is stored as the selected VIN with
            // the flag set to true.
            getFAPPopupSelectedVin(vehicleTextBox.getText().trim());
            dispose();
         }
      });
   }

   /**
    * Get the previously selected VINs and display them in the table
    */
   private void loadVINTableData()
   {
      // Clears any existing rows before they are rebuilt from the service.
      vinTable.removeAll();

      // On a command failure this is an empty list, so no rows are added.
      List<VINUsageData> previousVins = getPreviousVins();
      Font font = ThemeEngine.getInstance().getFont(ThemeFonts.REGULAR_NORMAL);

      for (final VINUsageData previuosVin : previousVins)
      {
         // Entries with a null or blank VIN are skipped, so the table can have fewer rows than the
         // list has entries.
         if (previuosVin.getVin() != null && !previuosVin.getVin().trim().isEmpty())
         {
            TableItem item = new TableItem(vinTable, SWT.NONE);
            item.setText(0, previuosVin.getVin());
            item.setFont(0, font);
            // One service call per row; a null result leaves column 1 empty and the rest of the
            // row is still filled.
            VehicleData vehicle = getVehicleByVin(previuosVin.getVin());
            if (vehicle != null)
            {
               HmiVehicleInformation vehicleDetailsFromVehclient = new HmiVehicleInformation();
               vehicleDetailsFromVehclient.processRequestSuccess(vehicle);
               HmiVehicleInformation.getImageFile(vehicleDetailsFromVehclient);
               Map<VehicleFeatures.FeatureKey, String> translatedFeatures = vehicleDetailsFromVehclient.getTranslatedFeatures();
               // Column 1 joins model year and translated vehicle line with a space, so model year
               // 2019 with a vehicle line of Sedan shows "2019 Sedan".
               String yearModel = vehicle.getVehicle().getFeatures().getModelYear() + " "
                     + translatedFeatures.get(VehicleFeatures.FeatureKey.VEHICLE_LINE);
               item.setText(1, yearModel);
               item.setFont(1, font);
            }
            // Formatted with the default locale's default date style.
            item.setText(2, DateFormat.getDateInstance().format(previuosVin.getLastAccessed()));
            item.setFont(2, font);
            item.setText(3, previuosVin.getUser());
            item.setFont(3, font);

            // Every row gets its own TableEditor and push button; grabHorizontal stretches the
            // button across column 4, and its minimum size comes from a computed size whose height
            // equals the table's item height.
            final TableEditor editor = new TableEditor(vinTable);
            final Button button = new Button(vinTable, SWT.PUSH);
            button.setText(Translator.getMessage("framework.command.go"));
            button.setSize(button.computeSize(SWT.DEFAULT, vinTable.getItemHeight()));
            button.setBackground(themeEngine.getColor(ThemeColor.BUTTON_BACKGROUND));
            button.setForeground(themeEngine.getColor(ThemeColor.BUTTON_FOREGROUND));
            button.setFont(ThemeEngine.getInstance().getFont(ThemeFonts.REGULAR_BOLD));
            button.setCursor(getDisplay().getSystemCursor(SWT.CURSOR_HAND));
            editor.grabHorizontal = true;
            editor.minimumHeight = button.getSize().y;
            editor.minimumWidth = button.getSize().x;
            editor.setEditor(button, item, 4);
            button.addSelectionListener(new SelectionAdapter()
            {
               @Override
               public void widgetSelected(SelectionEvent e)
               {
                  // The VIN captured for this row is stored, then the popup closes.
                  getFAPPopupSelectedVin(previuosVin.getVin());
                  dispose();
               }
            });
         }
      }
   }

   /*
    * Get the previously selected VINs
    */
   private List<VINUsageData> getPreviousVins()
   {
      // Starts as an empty list, which is what gets returned when the command throws.
      List<VINUsageData> vins = new ArrayList<>();
      try
      {
         vins = CommandHelper.getCommandInvoker().invoke(new GetLastSelectedVehicles());
      }
      catch (CommandInvokerException | FdrsRuntimeException cie)
      {
         LOG.error("Get Previous Vins Service Failed!", cie);
      }
      return vins;
   }

   /**
    * Calls Service to get vehicle data for the passed in VIN.
    *
    * @param vin,
    *           the vehicle identification number to look up
    * @return VehicleData, details of the vehicle if found; null if no data
    *         found.
    */
   public VehicleData getVehicleByVin(String vin)
   {
      // Stays null when there is no command invoker or the command throws, which callers treat as
      // vehicle data not found.
      VehicleData vehicleData = null;
      CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
      if (commandInvoker != null)
      {
         try
         {
            vehicleData = commandInvoker.invoke(new GetLastSelectedVehicleData(vin));
         }
         catch (CommandInvokerException | VehicleServiceException vse)
         {
            LOG.error("GetLastSelectedVehicleData failed", vse);
         }
      }
      return vehicleData;
   }

   public boolean isVehicleSelectedByUser()
   {
      return isVehicleSelectedByUser;
   }
   
   /**
    * Lets a caller set or reset the selection flag directly without changing the stored VIN.
    */
   public void setVehicleSelectedByUser(boolean isVehicleSelectedByUser)
   {
      this.isVehicleSelectedByUser = isVehicleSelectedByUser;
   }
   
   public String getFAPPopupSelectedVin()
   {
      return selectedVIN;
   }
   
   /**
    * Stores the VIN and sets isVehicleSelectedByUser to true; both Go handlers call it just before
    * dispose.
    */
   public void getFAPPopupSelectedVin(String selectedVIN)
   {
      this.selectedVIN = selectedVIN;
      isVehicleSelectedByUser = true;
   }
   
   /*
    * Options for the FixAProblemPopup.
    */
   private static class FixAProblemPopupOptions extends DialogPopupOptions
   {
      public FixAProblemPopupOptions()
      {
         // Gives the popup its translated title and shows the header that displays it.
         setTitle(Translator.getMessage("fix.problem"));
         setHeaderVisible(true);
      }
   }
}
