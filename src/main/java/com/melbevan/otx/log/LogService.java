package com.melbevan.otx.log;

import com.melbevan.otx.log.command.LogListener;

/**
 * Hands the program's log lines to the listeners registered for them.
 */
public interface LogService {

    void addLogListener(LogListener listener);

    void removeLogListener(LogListener listener);
}
