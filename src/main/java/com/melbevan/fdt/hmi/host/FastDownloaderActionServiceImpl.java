/*
 * Runs the given task on the default SWT display's UI thread through syncExec, blocking the caller
 * until it finishes.
 */
package com.melbevan.fdt.hmi.host;

import com.melbevan.etis.runtime.services.sync.fastdownloader.FastDownloaderActionService;

import org.eclipse.swt.widgets.Display;

public class FastDownloaderActionServiceImpl implements FastDownloaderActionService {
    @Override
    public void runDisplayUIThread(Runnable runnable) {
        Display.getDefault().syncExec(runnable);
    }
}
