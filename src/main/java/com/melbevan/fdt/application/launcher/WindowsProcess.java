package com.melbevan.fdt.application.launcher;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A Windows process.
 */
public class WindowsProcess {
	/** Logger for this class. */
	private static final Logger LOG = LoggerFactory
			.getLogger(WindowsProcess.class);

	/** The image name. */
	private String imageName;
	/** The process ID. */
	private int processId;
	/**
	 * Holds an empty string, not null, when WMIC gave no command line.
	 */
	private String commandLine;

	/**
	 * @param imageName
	 *            the image name.
	 * @param processId
	 *            the process ID.
	 * @param commandLine
	 *            the command line.
	 */
	public WindowsProcess(final String imageName, final int processId,
			final String commandLine) {
		this.imageName = imageName;
		this.processId = processId;
		this.commandLine = commandLine;
	}

	/**
	 * @return the imageName
	 */
	public String getImageName() {
		return this.imageName;
	}

	/**
	 * @return the processId
	 */
	public int getProcessId() {
		return this.processId;
	}

	public String getCommandLine() {
		return commandLine;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((this.imageName == null) ? 0 : this.imageName.hashCode());
		// All three fields are used, matching equals. Entries with the same PID but a different
		// command line are not equal.
		result = prime * result + this.processId;
		result = prime * result
				+ ((this.commandLine == null) ? 0 : this.commandLine.hashCode());
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		final WindowsProcess other = (WindowsProcess) obj;
		if (this.imageName == null) {
			if (other.imageName != null) {
				return false;
			}
		} else if (!this.imageName.equals(other.imageName)) {
			return false;
		}
		if (this.processId != other.processId) {
			return false;
		}
		if (this.commandLine == null) {
			if (other.commandLine != null) {
				return false;
			}
		} else if (!this.commandLine.equals(other.commandLine)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		return "WindowsProcess [imageName=" + this.imageName + ", processId="
				+ this.processId + ", commandLine=" + this.commandLine + "]";
	}

	/**
	 * Kill a process.
	 * 
	 * @param wait
	 *            if <code>true</code>, the programme flow does not continue
	 *            until the process has actually been killed.
	 * @return <code>true</code> if successful, else <code>false</code>.
	 */
	public boolean kill(final boolean wait) {
		boolean success = false;
		try {
			final Process killProcess = new ProcessBuilder("taskkill.exe", "/F",
					"/PID", Integer.toString(this.processId)).start();
			// Returns true as soon as taskkill has started, without checking its exit code or
			// logging the result.
			if (!wait) {
				closeStreams(killProcess);
				return true;
			} else {
				// If the wait is interrupted, the catch below leaves success false.
				final int exitValue = killProcess.waitFor();
				closeStreams(killProcess);
				// taskkill returns 0 in case of success
				success = (exitValue == 0);
			}

		} catch (final IOException | InterruptedException e) {
			LOG.error("Failed to execute taskkill.exe!", e);
		}
		if (success) {
			LOG.info("Successfully killed " + this);
		} else {
			LOG.error("Unable to kill " + this);
		}
		return success;
	}

	private static void closeStreams(final Process process) throws IOException {
		process.getOutputStream().close();
		process.getInputStream().close();
		process.getErrorStream().close();
	}

	/**
	 * @return the process in which this JVM is running, or <code>null</code>
	 *         if it could not be found.
	 */
	public static WindowsProcess getCurrentProcess() {
		WindowsProcess currentProcess = null;
		// the runtime name has the form "pid@host"
		final String jvmName = ManagementFactory.getRuntimeMXBean().getName();
		try {
			// If the name is not in "pid@host" form, parsing fails and null is returned.
			final int currentProcessId = Integer
					.parseInt(jvmName.split("@")[0]);

			final List<WindowsProcess> processes = WindowsProcess
					.enumerateProcesses();
			for (final WindowsProcess process : processes) {
				if (currentProcessId == process.getProcessId()) {
					currentProcess = process;
					break;
				}
			}
		} catch (final NumberFormatException e) {
			LOG.error("Could not determine own process ID!", e);
		}
		// Null also when no listed process has this PID, for example one skipped by the parser.
		return currentProcess;
	}

	/**
	 * Find running processes with a specific name.
	 * 
	 * @param imageName
	 *            the name of the image that is running in the process.
	 * @return a list of processes for the given image name.
	 */
	public static List<WindowsProcess> findByImageName(final String imageName) {
		final List<String> imageNames = new ArrayList<>();
		imageNames.add(imageName);
		return findByImageNames(imageNames);
	}
	/**
	 * Find running processes with a specific name.
	 * 
	 * @param processes list from where to search
	 * @param imageName
	 *            the name of the image that is running in the process.
	 * @return a list of processes for the given image name.
	 */
	public static List<WindowsProcess> findInListByImageName(final List<WindowsProcess> processes, final String imageName) {
		final List<String> imageNames = new ArrayList<>();
		imageNames.add(imageName);
		return findInListByImageNames(processes, imageNames);
	}

	/**
	 * Find running processes with a specific name.
	 * 
	 * @param imageNames
	 *            the name of the image that is running in the process.
	 * @return a list of processes for the given image name.
	 */
	public static List<WindowsProcess> findByImageNames(
			final List<String> imageNames) {
		final List<WindowsProcess> processes = enumerateProcesses();
		return findInListByImageNames(processes, imageNames);
	}
	
	/**
	 * Find running processes with a specific name.
	 * 
	 * @param processes list from where processes are searched
	 * @param imageNames
	 *            the name of the image that is running in the process.
	 * @return a list of processes for the given image name.
	 */
	public static List<WindowsProcess> findInListByImageNames(
			final List<WindowsProcess> processes, final List<String> imageNames) {
		final List<WindowsProcess> matchingProcesses = new ArrayList<>();
		for (final WindowsProcess process : processes) {
			final String processImageName = process.getImageName();
			for (final String imageName : imageNames) {
				// The match ignores case. Each process is added at most once and keeps its list
				// order. An empty name list gives an empty result.
				if (processImageName.compareToIgnoreCase(imageName) == 0) {
					matchingProcesses.add(process);
					break;
				}
			}
		}

		return matchingProcesses;
	}

	/**
	 * Find running processes with a specific command string in command line
	 * 
	 * @param processes list from where processes are searched
	 * @param commands
	 *            the list of command strings to search command line for
	 * @return a list of processes for the given command strings.
	 */
	public static List<WindowsProcess> findInListByCommand(
			final List<WindowsProcess> processes, final List<String> commands) {
		final List<WindowsProcess> matchingProcesses = new ArrayList<>();
		for (final WindowsProcess process : processes) {
			final String processCommandLine = process.getCommandLine();
			for (final String command : commands) {
				// The match is a case-sensitive substring check, so an empty command string
				// matches every process.
				if (processCommandLine.contains(command)) {
					matchingProcesses.add(process);
					break;
				}
			}
		}

		return matchingProcesses;
	}

	/**
	 * Find an unique process by a given process ID.
	 * 
	 * @param processId
	 *            the process ID.
	 * @return the process running with the given process ID or
	 *         <code>null</code> if no process could be found.
	 */
	public static WindowsProcess findByProcessId(final int processId) {
		final List<WindowsProcess> processes = enumerateProcesses();
		return findinListByProcessId(processes, processId);
	}

	/**
	 * Find an unique process within a list by a given process ID.
	 * 
	 * @param processes list to where to retrieve
	 * @param processId
	 *            the process ID.
	 * @return the process running with the given process ID or
	 *         <code>null</code> if no process could be found.
	 */
	public static WindowsProcess findinListByProcessId(
			final List<WindowsProcess> processes, final int processId) {
		WindowsProcess matchingProcess = null;

		for (final WindowsProcess process : processes) {
			// Returns the first match. If the list holds more than one entry with the same PID,
			// later ones are ignored.
			if (process.getProcessId() == processId) {
				matchingProcess = process;
				break;
			}
		}
		return matchingProcess;
	}

	/**
	 * Enumerate all running processes by invoking <code>WMIC</code> and
	 * parsing its output.
	 * 
	 * @return all running processes
	 */
	public static List<WindowsProcess> enumerateProcesses() {
		final List<WindowsProcess> processes = new ArrayList<>();
		// start the task to enumerate processes
		final Process taskListProcess = startTaskList();
		// A failed start gives an empty list, the same as no matching output.
		if (taskListProcess != null) {
			try (final BufferedReader reader = new BufferedReader(
					new InputStreamReader(taskListProcess.getInputStream(),
							"UTF-8"))) {
				String line;
				while ((line = reader.readLine()) != null) {
					final boolean endOfParsing = parseTaskListLine(line,
							processes);
					if (endOfParsing) {
						break;
					}

				}
			} catch (final IOException e) {
				LOG.error("Failed to enumerate processes!", e);
			} finally {
				// The process is destroyed in any case, because reading may stop early
				// before the output has ended.
				taskListProcess.destroy();
			}
		}
		return processes;
	}

	/**
	 * Start the processes that emits the list of running processes.
	 * 
	 * @return the started process from which the list can be read or
	 *         <code>null</code> if a failure occured while attempting to start
	 *         the list-process.
	 */
	private static Process startTaskList() {
		Process taskListProcess = null;
		try {
			taskListProcess = Runtime.getRuntime().exec("cmd /c WMIC");
			final OutputStream outputStream = taskListProcess
					.getOutputStream();
			// Closing the writer closes WMIC's standard input, so WMIC runs this one command and
			// then exits instead of waiting for more input.
			try (BufferedWriter outputWriter = new BufferedWriter(
					new OutputStreamWriter(outputStream, "UTF-8"))) {
				// request process ID, image name and command line
				outputWriter.write(
						" process get ProcessID,Name,CommandLine");
				outputWriter.newLine();
				outputWriter.flush();
			}
		} catch (final IOException e) {
			LOG.error("Failed to execute tasklist.exe!", e);
		}
		return taskListProcess;
	}

	/**
	 * Parse one line of WMIC output and add the process it describes, if any.
	 * 
	 * @return <code>false</code>, so that the whole output is parsed.
	 */
	private static boolean parseTaskListLine(final String line,
			final List<WindowsProcess> processes) {
		// Whitespace runs are collapsed to single spaces, so later splitting works on single
		// spaces only. Spacing inside a command line is not kept, and each token is read by its
		// position from the end.
		final String imageNameCommandLine = line.trim().replaceAll("\\s+", " ");
		// Skips blank lines, lines that are only a number, and any line without ".exe", including
		// the column header. A process whose image name lacks ".exe" is never listed.
		if (StringUtils.isNotBlank(imageNameCommandLine)
				&& !NumberUtils.isNumber(imageNameCommandLine)
				&& imageNameCommandLine.indexOf(".exe") >= 0) {
			final int lastSpaceIndex = imageNameCommandLine.lastIndexOf(' ');
			if (lastSpaceIndex > 0) {
				// A last token that is not a number throws NumberFormatException out of
				// enumerateProcesses. getCurrentProcess catches it, but the other callers do not.
				final int processId = Integer.parseInt(imageNameCommandLine
						.substring(lastSpaceIndex + 1));
				final String imageNameCommandLineNoProcessId = imageNameCommandLine
						.substring(0, lastSpaceIndex);
				// Despite its name, this is the last space before the PID. The image name is
				// therefore only the last token. Example: "C:\app\x.exe -a foo.exe 1234" gives PID
				// 1234, image "foo.exe" and command line "C:\app\x.exe -a".
				final int firstSpaceIndex = imageNameCommandLineNoProcessId
						.lastIndexOf(' ');
				String commandLine = "";
				String imageName = imageNameCommandLineNoProcessId;
				if (firstSpaceIndex > 0) {
					commandLine = imageNameCommandLineNoProcessId
							.substring(0, firstSpaceIndex);
					imageName = imageNameCommandLineNoProcessId
							.substring(firstSpaceIndex + 1);
				}
				processes.add(
						new WindowsProcess(imageName, processId, commandLine));
			}
		}
		// Parsing continues past WMIC's own line, so lines after it are read as well.
		return false;
	}
}
