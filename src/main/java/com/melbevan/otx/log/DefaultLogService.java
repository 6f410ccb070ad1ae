package com.melbevan.otx.log;

import com.melbevan.otx.log.command.LogListener;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.Charset;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Log service over the standard error stream, where the program's logger writes: each line
 * written there still goes to the stream and is also handed to the listeners.
 */
public class DefaultLogService implements LogService {

    private final List<LogListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * Takes over System.err for the running program.
     */
    public DefaultLogService() {
        System.setErr(new PrintStream(new LineForwarder(System.err), true));
    }

    @Override
    public void addLogListener(LogListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeLogListener(LogListener listener) {
        listeners.remove(listener);
    }

    /** Copies bytes to the original stream and hands each completed line to the listeners. */
    private final class LineForwarder extends OutputStream {

        private final PrintStream original;

        private final ByteArrayOutputStream line = new ByteArrayOutputStream();

        LineForwarder(PrintStream original) {
            this.original = original;
        }

        @Override
        public synchronized void write(int b) {
            original.write(b);
            if (b == '\n') {
                String message = new String(line.toByteArray(), Charset.defaultCharset());
                line.reset();
                for (LogListener listener : listeners) {
                    listener.log(message);
                }
            } else if (b != '\r') {
                line.write(b);
            }
        }

        @Override
        public void flush() {
            original.flush();
        }
    }
}
