package com.melbevan.fdt.hmi.tools.common.recording;

import com.melbevan.fdt.application.core.utils.CommandUtil;
import com.melbevan.fdt.application.core.utils.RecordingMetaVehicleFile;
import com.melbevan.fdt.hmi.core.theme.ThemeColor;
import com.melbevan.fdt.hmi.core.theme.ThemeEngine;
import com.melbevan.fdt.hmi.core.theme.ThemeFonts;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.widgets.DisplayScaling;
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabBar;
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabItem;
import com.melbevan.fdt.hmi.host.popups.BasePopup;
import com.melbevan.fdt.hmi.host.popups.SimplePopup;
import com.melbevan.otx.services.user.ArchiveRecordingInfo;
import com.melbevan.otx.services.user.command.GetRecordingArchiveWorkingDirectory;
import com.melbevan.otx.services.vehicle.file.ToolType;
import com.melbevan.otx.services.vehicle.file.VehicleFile;
import com.melbevan.otx.services.vehicle.model.RecordingMetadata;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.regex.Matcher;

import org.apache.commons.io.FileUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Current archive view for the Playback File Manager class
 */
public class FileManagerCurrentArchiveView {

    private static final Logger LOG = LoggerFactory.getLogger(FileManagerCurrentArchiveView.class);

    /** The tab id for tab bar */
    public static final String CURRENT_ARCHIVE_TAB_ID = "CURRENT_ARCHIVE_TAB";

    private Composite currentArchiveTabView;

    private Font fieldLabelFont = ThemeEngine.getInstance().getFont(ThemeFonts.REGULAR_BOLD);

    private PlaybackFileManagerPopup fmPopup;

    private Table currentArcTable;

    private TableColumn dummyColumn;

    private TableColumn dateColumn;

    private TableColumn typeColumn;

    private TableColumn sequenceColumn;

    private TableColumn vinColumn;

    private TableColumn descColumn;

    private TableColumn checkBoxColumn;

    /**
     * A set of flags per row (item in the table) to tell us if that item was checked for deletion.
     */
    protected Map<RecordingMetaVehicleFile, Boolean> checkedStatesMap = new HashMap<>();

    /**
     * Static, so every instance of this view shares the archive set by setCurrentArchive. The
     * value stays set after this view's popup is disposed, until setCurrentArchive changes it.
     */
    private static Map.Entry<File, ArchiveRecordingInfo> selectedArchiveRecordingData = null;

    /**
     * Null means no archive is loaded. populateTable then leaves the table empty, and creatTabArea
     * disables the tab.
     */
    private static Set<RecordingMetaVehicleFile> currentArchiveRecordings = null;

    private Image uncheckedIconImage = null;

    /**
     * @param playbackFileManagerPopup {@link PlaybackFileManagerPopup}
     */
    public FileManagerCurrentArchiveView(PlaybackFileManagerPopup playbackFileManagerPopup) {
        fmPopup = playbackFileManagerPopup;
    }

    /**
     * Creates content in the tab area.
     *
     * @param tabBar Instance of the Tab bar
     * @param toolType Instance of the {@link ToolType}
     * @param openArchiveRecording boolean to determine which recording to be opened
     * @return currentArchiveTabView instance of {@link Composite}
     */
    public Composite creatTabArea(TabBar tabBar, ToolType toolType, boolean openArchiveRecording) {

        currentArchiveTabView = tabBar.addTab(CURRENT_ARCHIVE_TAB_ID,
                Translator.getMessage("current.archive"), null, null, null, false, false);

        GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 1;
        gridLayout.marginHeight = DisplayScaling.scaleToDpiY(12);
        gridLayout.marginWidth = DisplayScaling.scaleToDpiX(12);
        gridLayout.horizontalSpacing = DisplayScaling.scaleToDpiX(0);
        gridLayout.verticalSpacing = DisplayScaling.scaleToDpiY(0);

        currentArchiveTabView.setBackground(ThemeEngine
                .getInstance().getColor(ThemeColor.PALE_GOLD));
        currentArchiveTabView.setLayout(gridLayout);

        // The title row is added only when an archive is selected, so the table is the first child
        // when none is.
        if (selectedArchiveRecordingData != null) {
            Label titleLabel = new Label(currentArchiveTabView, SWT.CENTER);
            titleLabel.setFont(fieldLabelFont);
            titleLabel.setText(PlaybackFileManagerUtils.getArchiveDescription(
                    selectedArchiveRecordingData));

            GridData gd = new GridData();
            gd.grabExcessHorizontalSpace = true;
            gd.horizontalAlignment = SWT.FILL;
            gd.grabExcessVerticalSpace = false;
            gd.verticalAlignment = SWT.TOP;
            gd.heightHint = DisplayScaling.scaleToDpiY(20);
            titleLabel.setLayoutData(gd);
        }

        currentArcTable = new Table(currentArchiveTabView, SWT.SINGLE | SWT.CHECK | SWT.FULL_SELECTION | SWT.BORDER);
        currentArcTable.setForeground(ThemeEngine.getInstance().getColor(ThemeColor.BLACK));
        currentArcTable.setBackground(ThemeEngine.getInstance().getColor(ThemeColor.WHITE));
        currentArcTable.setLinesVisible(true);
        currentArcTable.setHeaderVisible(true);
        currentArcTable.setFont(fieldLabelFont);

        GridData gd = new GridData();
        gd.grabExcessHorizontalSpace = true;
        gd.horizontalAlignment = SWT.FILL;
        gd.grabExcessVerticalSpace = true;
        gd.verticalAlignment = SWT.FILL;
        gd.heightHint = DisplayScaling.scaleToDpiY(200);
        gd.widthHint = DisplayScaling.scaleToDpiX(1000);
        currentArcTable.setLayoutData(gd);

        // table columns
        dummyColumn = new TableColumn(currentArcTable, SWT.LEFT, 0 /*column index*/);
        dummyColumn.setText("");
        dummyColumn.setMoveable(false);
        dummyColumn.setResizable(false);
        dummyColumn.setWidth(0);

        dateColumn = fmPopup.addTableColumn("eventViewer.sessions.date", currentArcTable);
        dateColumn.setAlignment(SWT.CENTER);
        dateColumn.setResizable(false);

        typeColumn = fmPopup.addTableColumn("fdt.type", currentArcTable);
        typeColumn.setAlignment(SWT.CENTER);
        typeColumn.setResizable(false);

        sequenceColumn = fmPopup.addTableColumn("playback.rec", currentArcTable);
        sequenceColumn.setAlignment(SWT.CENTER);
        sequenceColumn.setResizable(false);

        vinColumn = fmPopup.addTableColumn("valclient.instance.vin", currentArcTable);
        vinColumn.setAlignment(SWT.CENTER);
        vinColumn.setResizable(false);

        descColumn = fmPopup.addTableColumn("playback.file.desc", currentArcTable);
        descColumn.setAlignment(SWT.CENTER);
        descColumn.setResizable(false);

        checkBoxColumn = new TableColumn(currentArcTable, SWT.CENTER);
        checkBoxColumn.setText(Translator.getMessage("otx.select"));
        checkBoxColumn.setToolTipText(Translator.getMessage("otx.select"));
        checkBoxColumn.setMoveable(false);
        checkBoxColumn.setResizable(false);
        checkBoxColumn.setAlignment(SWT.CENTER);

        populateTable(toolType);

        // Listeners
        currentArcTable.addControlListener(new ControlAdapter() {
            @Override
            public void controlResized(ControlEvent e) {
                resizeTableColumns();
            }
        });

        currentArcTable.addMouseListener(new MouseAdapter() {
            public void mouseDown(MouseEvent e) {
                onTableClick(e);
            }
        });

        currentArcTable.addListener(SWT.PaintItem, new Listener() {
            public void handleEvent(Event e) {
                fmPopup.tablePaintItemEvent(e, currentArcTable, checkedStatesMap);
            }
        });

        TabItem currentArchiveTab = tabBar.findTab(currentArchiveTabView);
        boolean currentArchiveTabEnabled = false;

        // The tab is enabled when openArchiveRecording is set and at least one recording's type
        // matches the tool type as isMatchingToolType does. If recordings exist but none match,
        // this block leaves the enabled state as addTab created it.
        if (currentArchiveRecordings != null && openArchiveRecording) {
            for (RecordingMetaVehicleFile recordingMetaVehicleFile : currentArchiveRecordings) {
                if (isMatchingToolType(recordingMetaVehicleFile, toolType)) {
                    currentArchiveTab.setEnabled(true);
                    currentArchiveTabEnabled = true;
                }
            }
        } else {
            PlaybackFileManagerUtils.setSelectionToCurrentArc(false);
            currentArchiveTab.setEnabled(false);
        }

        // Select the current archive if it has any recording matching with toolType
        if (currentArchiveRecordings != null && currentArchiveTabEnabled && !fmPopup.isHamberMenuFM()) {
            PlaybackFileManagerUtils.setSelectionToCurrentArc(true);
        } else if (fmPopup.isHamberMenuFM()) {
            currentArchiveTab.setEnabled(false);
        }

        return currentArchiveTabView;
    }

    /**
     * @return currentArcComposite
     */
    public Composite getCurrentArcComposite() {
        return currentArchiveTabView;
    }

    void onTableClick(MouseEvent e) {
        Point point = new Point(e.x, e.y);
        TableItem tableItem = currentArcTable.getItem(point);
        if (tableItem != null) {
            // Only clicks inside the select column toggle a row. It is the seventh column created,
            // after the zero-width column at index 0 and the five text columns at 1 to 5, so its
            // index is 6. Clicks elsewhere in the row leave the checked state unchanged.
            Rectangle rect = tableItem.getBounds(6);
            if (rect.contains(point)) {
                RecordingMetaVehicleFile recordData =
                        (RecordingMetaVehicleFile) tableItem.getData();
                if (recordData != null) {
                    boolean currentCheckedState = fmPopup.getCheckedState(recordData, checkedStatesMap);
                    boolean newCheckedState = !currentCheckedState;

                    // Deselect previously checked item to allow only one checkbox selected
                    checkedStatesMap.clear();
                    checkedStatesMap.put(recordData, newCheckedState);

                    // The boxes are drawn by the PaintItem listener from checkedStatesMap, so a
                    // redraw is needed for the click to show.
                    currentArcTable.redraw();
                }
            }
        }
    }

    private void resizeTableColumns() {
        Rectangle clientRect = currentArcTable.getClientArea();

        // Fixed widths for all columns; the description column takes the remaining space
        // and the dummy column stays invisible.
        final int dateColumnWidth = DisplayScaling.scaleToDpiX(210);
        final int typeColumnWidth = DisplayScaling.scaleToDpiX(120);
        final int sequenceColumnWidth = DisplayScaling.scaleToDpiX(70);
        final int vinColumnWidth = DisplayScaling.scaleToDpiX(160);
        final int checkboxColumnWidth = DisplayScaling.scaleToDpiX(60);
        // The description column takes what is left of the client area. At scale 1 the fixed
        // columns sum to 210 + 120 + 70 + 160 + 60 = 620, so a client width of 1000 leaves 380 for
        // the description.
        final int descColumnWidth = clientRect.width - (dateColumnWidth
                + typeColumnWidth + sequenceColumnWidth + vinColumnWidth + checkboxColumnWidth);
        dummyColumn.setWidth(0);
        checkBoxColumn.setWidth(checkboxColumnWidth);
        dateColumn.setWidth(dateColumnWidth);
        typeColumn.setWidth(typeColumnWidth);
        sequenceColumn.setWidth(sequenceColumnWidth);
        vinColumn.setWidth(vinColumnWidth);
        descColumn.setWidth(descColumnWidth);
    }

    /**
     * Rebuilds all rows from the static recording set. ToolType.NONE shows every recording. Each
     * row added starts unchecked in checkedStatesMap.
     */
    void populateTable(ToolType toolType) {
        currentArcTable.removeAll();
        if (currentArchiveRecordings == null) {
            return;
        }
        Font textLabelFont = ThemeEngine.getInstance().getFont(ThemeFonts.REGULAR_NORMAL);
        DateFormat dateFormat = DateFormat.getDateInstance();

        for (RecordingMetaVehicleFile recordingData : currentArchiveRecordings) {

            // isMatchingToolType is evaluated first, so it reads the metadata of every recording,
            // even when the tool type is NONE.
            if (isMatchingToolType(recordingData, toolType) || toolType.equals(ToolType.NONE)) {
                final RecordingMetadata metaData = recordingData.getMetaData();
                VehicleFile vehFile = recordingData.getVehicleFile();
                final TableItem item = new TableItem(currentArcTable, SWT.NONE);

                // Date column
                populateDateColumn(item, metaData, textLabelFont, dateFormat);

                // Type column
                if (metaData != null && metaData.getRecordingFileName() != null) {
                    populateToolTypeColumn(item, metaData, textLabelFont);
                } else {
                    item.setText(2, "UNKNOWN - REC");
                    item.setFont(2, textLabelFont);
                }
                // Sequence column
                populateSequenceColumn(item, vehFile, textLabelFont);

                // VIN column
                populateVinColumn(item, vehFile, textLabelFont);

                // Description
                populateDescriptionColumn(item, vehFile, textLabelFont);

                // onTableClick reads the row's recording back from this data to key the checked
                // state.
                item.setData(recordingData);

                checkedStatesMap.put(recordingData, Boolean.FALSE);
            }
        }
    }

    private boolean isMatchingToolType(RecordingMetaVehicleFile data, ToolType toolType) {
        String recordedFileToolType = data.getMetaData().getLiveDisplayConfiguration().getType();
        // A recording typed "MM" is matched as "MF" (case-sensitive check here).
        // populateToolTypeColumn maps "MF" back to "MM" for display.
        if (recordedFileToolType.equals("MM")) {
            recordedFileToolType = "MF";
        }
        return recordedFileToolType.equalsIgnoreCase(toolType.name());
    }

    private void populateDateColumn(TableItem item, RecordingMetadata metaData, Font font, DateFormat dateFormat) {
        if (metaData != null) {
            String formattedDate = dateFormat.format(RecordingUtils.getRecordingDate(metaData.getRecordingFileName()));
            item.setText(1, formattedDate);
            item.setFont(1, font);
        }
    }

    private void populateToolTypeColumn(TableItem item, RecordingMetadata metaData, Font font) {
        String unknownRec = "UNKNOWN - REC";
        if (metaData == null || metaData.getRecordingFileName() == null) {
            item.setText(2, unknownRec);
            item.setFont(2, font);
            return;
        }

        String fileName = metaData.getRecordingFileName();
        String toolTypeText;
        if (fmPopup != null && fmPopup.isHamberMenuFM()) {
            // In the hamburger-menu file manager, the type comes from group 6 of FILENAME_PATTERN.
            // A file name the pattern does not fully match is shown as "UNKNOWN - REC".
            Matcher matcher = PlaybackFileManagerPopup.FILENAME_PATTERN.matcher(fileName);
            if (matcher.matches()) {
                final String extensionPrefix = matcher.group(6);
                toolTypeText = ToolType.from(extensionPrefix) + " - REC";
            } else {
                toolTypeText = unknownRec;
            }
        } else {
            toolTypeText = RecordingUtils.getRecordingToolType(fileName) + " - REC";
        }
        // Translate MF to MM for user display
        if (toolTypeText.contains("MF")) {
            // replace changes every "MF" in the text, including any inside the type name.
            toolTypeText = toolTypeText.replace("MF", "MM");
        }
        item.setText(2, toolTypeText);
        item.setFont(2, font);
    }

    private void populateSequenceColumn(TableItem item, VehicleFile vehFile, Font font) {
        // Shown with a leading hash, e.g. sequence number 3 becomes "#3".
        item.setText(3, "#" + vehFile.getVehicleFileId().getSequenceNumber().intValue());
        item.setFont(3, font);
    }

    private void populateVinColumn(TableItem item, VehicleFile vehFile, Font font) {
        item.setText(4, vehFile.getVehicleFileId().getVin());
        item.setFont(4, font);
    }

    private void populateDescriptionColumn(TableItem item, VehicleFile vehFile, Font font) {
        final String description = vehFile.getDescription();
        if (description == null || description.isEmpty()) {
            // An empty or null description shows a single space, and keeps the default colour and
            // font.
            item.setText(5, " ");
        } else {
            item.setForeground(5,
                    ThemeEngine.getInstance().getColor(ThemeColor.APP_FOREGROUND));
            item.setText(5, description);
            item.setFont(5, font);
        }
    }

    /**
     * Sets selectedArchiveRecordingData and currentArchiveRecordings details
     * @param selectedArchiveRecordingDataNew {@link Map.Entry}
     * @param allRecordingData  {@link Set}
     */
    public static void setCurrentArchive(Map.Entry<File, ArchiveRecordingInfo> selectedArchiveRecordingDataNew,
            Set<RecordingMetaVehicleFile> allRecordingData) {
        selectedArchiveRecordingData = selectedArchiveRecordingDataNew;
        currentArchiveRecordings = allRecordingData;
    }

    /**
     * Returns the first checked recording, or null when nothing is checked. onTableClick keeps at
     * most one checked.
     */
    public RecordingMetaVehicleFile getSelection() {
        for (Map.Entry<RecordingMetaVehicleFile, Boolean> entry : checkedStatesMap.entrySet()) {
            if (Boolean.TRUE.equals(entry.getValue())) {
                return entry.getKey();
            }
        }
        return null;
    }

    private SortedSet<RecordingMetaVehicleFile> getSelections() {
        // A TreeSet orders its elements by their natural ordering, so RecordingMetaVehicleFile
        // must be Comparable or add will throw.
        SortedSet<RecordingMetaVehicleFile> selected = new TreeSet<>();
        selected.clear();
        for (Map.Entry<RecordingMetaVehicleFile, Boolean> entry : checkedStatesMap.entrySet()) {
            if (Boolean.TRUE.equals(entry.getValue())) {
                selected.add(entry.getKey());
            }
        }
        return selected;
    }

    /**
     * Opens the PlaybackFileManagerEvent for the selected archive recording file
     */
    public void openSelected() {
        RecordingMetaVehicleFile selectedRecording = getSelection();
        if (selectedRecording == null) {
            PlaybackFileManagerPopupHelper.showWarningToUser(fmPopup);
        } else {
            // The event carries the whole archive set, not only the selection, so listeners can
            // reach the other recordings of the archive.
            PlaybackFileManagerEvent playbackFileManagerEvent = new PlaybackFileManagerEvent(this, currentArchiveRecordings);
            playbackFileManagerEvent.setSelectedRecordingFromArchive(selectedRecording, selectedArchiveRecordingData);

            PlaybackFileManagerEvent.setArchiveRecording(true);
            PlaybackFileManagerEvent.setIsHamburgerMenu(fmPopup.isHamberMenuFM());

            // Notify registered file list listeners
            PlaybackFileManagerEvent.notifyPlaybackFileChange(fmPopup.getPlaybackManagerListeners(),
                    playbackFileManagerEvent);

            // Close our modal dialog
            fmPopup.dispose();
        }
    }

    /**
     * Delete initiated when the delete button is hit by the user.
     * When 1 or more items are selected, a confirmation popup is displayed.
     *
     * @return boolean delete success or not
     */
    public boolean deleteSelected(ToolType toolType) {
        boolean deleteSuccess = false;
        SortedSet<RecordingMetaVehicleFile> selectedRecording = getSelections();
        int userSelection = SWT.NONE;

        if (selectedRecording.isEmpty()) {
            PlaybackFileManagerPopupHelper.showWarningToUser(fmPopup);
            return false;
        }

        // Nothing is read or deleted unless the user confirms with YES; any other answer returns
        // false.
        userSelection = PlaybackFileManagerPopupHelper.displayDeleteArchivePopup(fmPopup);

        if (userSelection != SWT.YES) {
            return false;
        }

        File archiveDirectory = CommandUtil
                .invokeCommand(new GetRecordingArchiveWorkingDirectory());
        // This file path is used to modify and delete the archive file
        File archiveFile = new File(archiveDirectory.getAbsolutePath() + "/"
                + PlaybackFileManagerUtils.getArchiveDescription(selectedArchiveRecordingData) + ".arc");

        // This is the Set of recording file names read from the archive file; this is the data
        // on which we do modification (removal of selected to-be-deleted recordings).
        SortedSet<String> existingRecordingFiles = new TreeSet<>();
        String archiveDescription;

        try {
            archiveDescription = readArchiveFile(archiveFile, existingRecordingFiles);
        } catch (IOException e) {
            LOG.error("Unable to read archive file {}", e);
            displayDeletionFailedPopup(fmPopup);
            return false;
        }

        // Steps run in order: delete the recording files, then rewrite or delete the archive file.
        // On failure the method returns false at that step, and files already deleted stay
        // deleted.
        try {
            // Now remove the recording files from the existing archive list.
            for (RecordingMetaVehicleFile recordData : selectedRecording) {
                // We need to delete every file (in recordingFiles) that contains the
                // base recording name, and then remove that entry from our recordingFiles list
                delSelectedArchiveIndividualRecFile(archiveDirectory, existingRecordingFiles, recordData);
                currentArchiveRecordings.remove(recordData);
            }
        } catch (IOException e) {
            LOG.error("Unable to delete archive file: {}", e.getMessage(), e);
            displayDeletionFailedPopup(fmPopup);
            return false;
        }

        try {
            updateOrDeleteArchiveFile(archiveFile, archiveDescription, existingRecordingFiles);
        } catch (IOException e) {
            LOG.error("Unable to update or delete archive file: {}", e.getMessage(), e);
            displayDeletionFailedPopup(fmPopup);
            return false;
        }

        deleteSuccess = true;

        // Refresh the table
        checkedStatesMap.clear();
        checkBoxColumn.setImage(uncheckedIconImage);
        populateTable(toolType);
        currentArcTable.redraw();

        return deleteSuccess;
    }

    /**
     * Read the archive file and fill in all the existing recording file names.
     *
     * @param archiveFile The archive file.
     * @param existingRecordingFiles Set instance of {@link SortedSet}
     * @return The archive description
     * @throws IOException if there is a problem reading that archive file
     */
    private String readArchiveFile(File archiveFile, SortedSet<String> existingRecordingFiles) throws IOException {

        String archiveDescription = "";

        BufferedReader bufferedReader = null;

        try {
            // Line 1 is the archive description; every later line is one recording file name. An
            // empty file gives description "" and no names.
            bufferedReader = new BufferedReader(
                    new InputStreamReader(new FileInputStream(archiveFile), "UTF8"));
            String line = bufferedReader.readLine();
            if (line != null) {
                archiveDescription = line;
            }

            // Continue reading in the rest of the moved recordings after the first ("description") line.
            // Store them as "existing recordings".
            while ((line = bufferedReader.readLine()) != null) {
                existingRecordingFiles.add(line);
            }
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException | NullPointerException e) {
                    LOG.debug("Failed closing the archive file", e);
                }
            }
        }

        return archiveDescription;
    }

    /**
     * Either update or delete the archive file.
     *
     * @param archiveFile The archive file to be updated or deleted.
     * @param archiveDescription The archive description
     * @param existingRecordingFiles The list of recordings to write in the archive file, or not.
     * @throws IOException if there is a problem writing/deleting that archive file
     */
    private void updateOrDeleteArchiveFile(File archiveFile, String archiveDescription,
                                           SortedSet<String> existingRecordingFiles)
            throws IOException {
        // While names remain, the archive file is rewritten with the description first, and the
        // next recording is loaded. When no names remain, the archive file itself is deleted.
        if (!existingRecordingFiles.isEmpty()) {
            // These paths should still contain recordings, so write them to the archive file
            PrintWriter writer = null;
            try {
                writer = new PrintWriter(archiveFile, "UTF-8");
                writer.println(archiveDescription);
                for (String recName : existingRecordingFiles) {
                    writer.println(recName);
                }
                writer.flush();
                if (writer.checkError()) {
                    throw new IOException("Unable to write archive file " + archiveFile);
                }
            } catch (FileNotFoundException | UnsupportedEncodingException e) {
                LOG.error("*** Unable to update archive file***: {}", e.getMessage(), e);
                throw e;
            } finally {
                if (writer != null) {
                    writer.close();
                }
            }

            // We need to load the next recording in the archive file to refresh the table list.
            loadNextRecordingInArchiveSet();

        } else {
            try {
                // The archive is now empty, so delete the archive
                FileUtils.forceDelete(archiveFile);

                // Refresh the Archive list
                fmPopup.setListModified(true);

                // Clear the currentArchiveRecordings details
                setCurrentArchive(null, null);

                // forcefully set the focus on the Archive tab
                PlaybackFileManagerPopup.focusArchiveTab(true);
            } catch (IOException e) {
                // There must have been a problem deleting the archive
                LOG.error("*** Unable to delete archive file ***: {}", e.getMessage(), e);
                throw e;
            }
        }
    }

    /**
     * @return selectedArchiveRecordingData
     */
    public static Map.Entry<File, ArchiveRecordingInfo> getSelectedArchiveRecordingData() {
        return selectedArchiveRecordingData;
    }

    /**
     * @return currentArchiveRecordings
     */
    public static Set<RecordingMetaVehicleFile> getCurrentArchiveRecordings() {
        return currentArchiveRecordings;
    }

    /**
     * Delete the individual rec files associated with the selected archive file
     * @param archiveDirectory Archive directory
     * @param existingRecordingFiles {@link SortedSet}
     * @param recordData {@link RecordingMetaVehicleFile}
     * @throws IOException IOException
     */
    private void delSelectedArchiveIndividualRecFile(File archiveDirectory, SortedSet<String> existingRecordingFiles, RecordingMetaVehicleFile recordData)
            throws IOException {
        // We need to delete every file (in recordingFile) that contains the
        // base recording name, and then remove that entry from our recordingFile list
        String recordingName = recordData.getMetaData().getRecordingFileName().split("\\.")[0];
        Iterator<String> fileNames = existingRecordingFiles.iterator();

        while (fileNames.hasNext()) {
            String fileName = fileNames.next();
            // If we have a match, delete the file if it exists and
            // remove the entry in the recordingFiles list.
            if (fileName.contains(recordingName)) {
                File subFile = new File(archiveDirectory.getAbsolutePath() + "/" + fileName);
                // A name whose file is already gone from disk is still removed from the list.
                if (subFile.exists()) {
                    FileUtils.forceDelete(subFile);
                }
                // Removing through the iterator avoids ConcurrentModificationException on the set
                // being iterated.
                fileNames.remove();
            }
        }
    }

    /**
     * Loads the first recording in the currentArchiveRecordings details
     */
    private void loadNextRecordingInArchiveSet() {
        // The recording loaded next is the first one in the set's iteration order.
        if (!currentArchiveRecordings.isEmpty()) {
            // create the new event if there is at least one item in selected archive
            PlaybackFileManagerEvent playbackFileManagerEvent = new PlaybackFileManagerEvent(this, currentArchiveRecordings);
            playbackFileManagerEvent.setSelectedRecordingFromArchive(currentArchiveRecordings.iterator().next(),
                    selectedArchiveRecordingData);

            PlaybackFileManagerEvent.setArchiveRecording(true);
            PlaybackFileManagerEvent.setIsHamburgerMenu(fmPopup.isHamberMenuFM());

            // Notify registered file list listeners
            PlaybackFileManagerEvent.notifyPlaybackFileChange(fmPopup.getPlaybackManagerListeners(),
                    playbackFileManagerEvent);
        }
    }

    /**
     * Display a popup that deletion failed.
     * @param parentBasePopup Reference to the main {@link BasePopup}
     */
    private void displayDeletionFailedPopup(BasePopup parentBasePopup) {
        String[] messages = new String[] { "playback.file.manager.delete.files.failed" };
        SimplePopup popup = new SimplePopup("playback.file.manager.popup.title", messages, "fdt.ok");
        popup.setParentBasePopup(parentBasePopup);
        popup.doModal();
    }
}
