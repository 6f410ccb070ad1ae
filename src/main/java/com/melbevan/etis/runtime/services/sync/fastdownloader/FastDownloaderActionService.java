package com.melbevan.etis.runtime.services.sync.fastdownloader;

/**
 * Runs the downloader's user-interface work on the user-interface thread.
 */
public interface FastDownloaderActionService {

    void runDisplayUIThread(Runnable runnable);
}
