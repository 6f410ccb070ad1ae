/*
 * Declares the directory, open-file and save-file dialogs; any of them can report failure by
 * throwing CommonDialogsException.
 */
package com.melbevan.otx.services.ui;

import com.melbevan.etis.runtime.apps.otx.utils.exceptions.CommonDialogsException;
import com.melbevan.otx.services.manager.ConfigurableService;

import java.util.List;

/**
 * Shows the file system dialogs OTX procedures ask for.
 */
public interface CommonDialogsProvider extends ConfigurableService {

    String displaySelectDirectoryDialog(String title, String message, String initialPath) throws CommonDialogsException;

    /**
     * Returns a list of paths because, with allowMultiSelect, one dialog can yield more than one
     * file.
     */
    List<String> displayOpenFileDialog(String title, String message, String initialPath, String extensions,
            boolean allowMultiSelect, boolean checkFileExists) throws CommonDialogsException;

    String displaySaveFileDialog(String title, String message, String initialPath, String extensions,
            boolean checkFileExists) throws CommonDialogsException;
}
