/*
 * Implements the common file-system dialogs (pick a directory, open files, save a file) by
 * forwarding each call, with its arguments unchanged, to the OtxHmiManager singleton. The provider
 * keeps no state of its own and fetches the singleton again on every call, so it always uses
 * whatever instance getInstance returns at that moment. Any CommonDialogsException the manager
 * throws passes straight through to the caller.
 */
package com.melbevan.fdt.hmi.services;

import com.melbevan.etis.runtime.apps.otx.utils.exceptions.CommonDialogsException;
import com.melbevan.fdt.hmi.otx.OtxHmiManager;
import com.melbevan.otx.services.ui.CommonDialogsProvider;

import java.util.List;

public class HmiCommonDialogProvider implements CommonDialogsProvider {
    @Override
    public String getId() {
        // The id comes from the manager rather than being fixed here, so it always matches
        // whatever the manager reports.
        return OtxHmiManager.getInstance().getId();
    }

    @Override
    public String displaySelectDirectoryDialog(final String title, final String message, final String initialPath) throws CommonDialogsException {
        // The returned path is exactly what the manager yields. This method does not check or
        // normalise it.
        return OtxHmiManager.getInstance().displaySelectDirectoryDialog(title, message, initialPath);
    }

    @Override
    public List<String> displayOpenFileDialog(final String title,
                                              final String message,
                                              final String initialPath,
                                              final String extensions,
                                              final boolean allowMultiSelect,
                                              final boolean checkFileExists) throws CommonDialogsException {
        // It returns a List so that allowMultiSelect can yield several paths. extensions travels
        // as one string, and how it is parsed is left to the manager.
        return OtxHmiManager.getInstance().displayOpenFileDialog(title, message, initialPath, extensions, allowMultiSelect, checkFileExists);
    }

    @Override
    public String displaySaveFileDialog(final String title,
                                         final String message,
                                         final String initialPath,
                                         final String extensions,
                                         final boolean checkFileExists) throws CommonDialogsException {
        // It takes the same arguments as the open dialog except the multi-select flag, and it
        // yields a single String rather than a List.
        return OtxHmiManager.getInstance().displaySaveFileDialog(title, message, initialPath, extensions, checkFileExists);
    }
}
