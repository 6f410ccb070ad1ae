/*
 * Process-wide facade that forwards OTX screen and dialog calls to a registered executor.
 * Executors are added and removed through synchronized methods. Each forwarded call takes the
 * first executor in registration order at the moment of the call, so registering a second one
 * changes nothing until the first is removed. With none registered, every forwarding method throws
 * a RuntimeException.
 */
package com.melbevan.fdt.hmi.otx;

import com.melbevan.etis.runtime.apps.otx.utils.exceptions.CommonDialogsException;
import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.Screen;
import com.melbevan.etis.runtime.services.ui.dialog.MessageType;
import com.melbevan.etis.runtime.services.ui.screens.arguments.Argument;
import com.melbevan.otx.services.ui.CommonDialogsProvider;
import com.melbevan.otx.services.ui.DialogProvider;
import com.melbevan.otx.services.ui.model.DialogResponse;

import java.util.List;
import java.util.Vector;

public class OtxHmiManager
implements DialogProvider, CommonDialogsProvider
{
    /**
     * Created lazily by getInstance.
     */
    private static OtxHmiManager instance = null;

    /**
     * Vector locks on its own, and the manager's methods also lock on the manager.
     */
    private List<OtxHmiExecutor> otxHmiExecutors = new Vector<>();

    /**
     * Returns the earliest registered executor still present. For example, after adding A and then
     * B, A is used; after removing A, B is used.
     */
    private synchronized OtxHmiExecutor getOtxHmiExecutor() {
        if(otxHmiExecutors.size() > 0) {
            return otxHmiExecutors.get(0);
        } else {
            throw new RuntimeException("No OTX HMI executor is present");
        }
    }

    /**
     * Private, so getInstance is the only way to obtain the manager.
     */
    private OtxHmiManager() {};

    /**
     * Synchronized on the class, so concurrent first calls still create a single manager.
     */
    public static synchronized OtxHmiManager getInstance()
    {
        if(instance == null) {
            instance = new OtxHmiManager();
        }
        return instance;
    }

    /**
     * Duplicates are allowed: adding the same executor twice stores two entries, and remove drops
     * only the first.
     */
    public synchronized void addOtxHmiExecutor(OtxHmiExecutor otxHmiExecutor) {
        otxHmiExecutors.add(otxHmiExecutor);
    }

    public synchronized void removeOtxHmiExecutor(OtxHmiExecutor otxHmiExecutor) {
        otxHmiExecutors.remove(otxHmiExecutor);
    }

    /**
     * The executor is chosen under the lock, but the call runs outside it, so a long dialog does
     * not block registration.
     */
    public void openScreen(Screen screen, Argument... args) {
        getOtxHmiExecutor().openScreen(screen, args);
    }

    public void closeScreen(Screen screen) {
        getOtxHmiExecutor().closeScreen(screen);
    }

    public void highlightScreen(Screen screen) {
        getOtxHmiExecutor().highlightScreen(screen);
    }

    @Override
    public String displayInputDialog(String title, String message, String instruction, String initialValue) {
        return getOtxHmiExecutor().displayInputDialog(title, message, instruction, initialValue);
    }

    @Override
    public int displayChoiceDialog(String title, String message, MessageType messageType, Long defaultChoice, String... options) {
        return getOtxHmiExecutor().displayChoiceDialog(title, message, messageType, defaultChoice, options);
    }

    @Override
    public int displayConfirmDialog(String title, String message, MessageType messageType) {
        return getOtxHmiExecutor().displayConfirmDialog(title, message, messageType);
    }

    @Override
    public void displayDocumentDialog(String title, String message, String uri) {
        getOtxHmiExecutor().displayDocumentDialog(title, message, uri);
    }

    @Override
    public void displayMessageDialog(String title, String message, MessageType messageType) {
        getOtxHmiExecutor().displayMessageDialog(title, message, messageType);
    }

    @Override
    public String displayFileBrowserDialog(String title, String message) {
        return getOtxHmiExecutor().displayFileBrowserDialog(title, message);
    }

    /**
     * Accepts the response and takes no action on it.
     */
    public void handleDialogAsyncResponse(DialogResponse dialogResponse) {
    }

    public String getId() {
        return "otx-hmi-manager";
    }

    public void updateScreenVariable(final String screenId, final String category, final Object value) {
        // getOtxHmiExecutor throws instead of returning null, so an empty registry ends in
        // RuntimeException here rather than a skipped update.
        if (getOtxHmiExecutor() != null) {
            getOtxHmiExecutor().updateVariable(screenId, category, value);
        }
    }

    @Override
    public String displaySelectDirectoryDialog(String title, String message, String initialPath) throws CommonDialogsException {
        // Any CommonDialogsException from the executor passes to the caller unchanged, and the
        // same holds for the file dialog methods below.
        return getOtxHmiExecutor().displaySelectDirectoryDialog(title, message, initialPath);
    }

    @Override
    public String displayWarrantyDealerCodeDialog(String title, String message, String instruction, String initialValue) {
        return getOtxHmiExecutor().displayWarrantyDealerCodeDialog(title, message, instruction, initialValue);
    }

    @Override
    public List<String> displayOpenFileDialog(String title, String message, String initialPath, String extensions, boolean allowMultiSelect, boolean checkFileExists) throws CommonDialogsException {
        return getOtxHmiExecutor().displayOpenFileDialog(title, message, initialPath, extensions, allowMultiSelect, checkFileExists);
    }

    @Override
    public String displaySaveFileDialog(String title, String message, String initialPath, String extensions, boolean checkFileExists) throws CommonDialogsException {
        return getOtxHmiExecutor().displaySaveFileDialog(title, message, initialPath, extensions, checkFileExists);
    }
}
