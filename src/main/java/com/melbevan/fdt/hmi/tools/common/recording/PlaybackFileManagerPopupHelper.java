package com.melbevan.fdt.hmi.tools.common.recording;

import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.host.popups.BasePopup;
import com.melbevan.fdt.hmi.host.popups.SimplePopup;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * This static flag is shared by all callers. It keeps its value until isFromDTC(boolean) resets
 * it.
 */
public class PlaybackFileManagerPopupHelper {
	private static boolean isCallFromDtc;

	/**
	 * Displays ok/cancel popup.
	 *
	 * @param messages
	 *            text messages to display on popup
	 * @param parentBasePopup
	 *            parent popup on which confirmation popup is going to display , in disposed mode it passes null
	 * @return the user selection of the popup
	 *
	 */
	protected static int displayFMPopup(String[] messages, BasePopup parentBasePopup) {
		// The title and button texts are passed untranslated, unlike showWarningBeforeSending,
		// which calls Translator.getMessage before building its popup.
		SimplePopup popup = new SimplePopup("fdt.file.import", messages, "fdt.cancel", "fdt.ok", false);
		popup.setParentBasePopup(parentBasePopup);
		popup.doModal();
		return popup.getUserSelection();
	}

	/**
	 * @param parentBasePopup
	 */
	protected static void showWarningToUser(BasePopup parentBasePopup) {
		String[] messages = { "playback.no.selection" };
		SimplePopup popup = new SimplePopup("playback.file.manager.popup.title", messages, "fdt.ok", false);
		popup.setParentBasePopup(parentBasePopup);
		popup.doModal();

	}

	/**
	 * @param parentBasePopup
	 */
	protected static void showWarningToUserForMultiApplication(BasePopup parentBasePopup) {
		final String[] messages = { "select.one.type" };
		SimplePopup popup = new SimplePopup("playback.file.manager.popup.title", messages, "fdt.ok", false);
		popup.setParentBasePopup(parentBasePopup);
		popup.doModal();

	}

	/**
	 * displays popup for understanding archiving recordings(Recording Data is moved to Archive Folder)
	 *
	 */
	protected static void showArchivedPopup(BasePopup parentBasePopup) {
		// The ":\n" entry sits between the two messages as a separator.
		final String[] messages = { "recordings.moved.to.archive", ":\n", "pick.archive.tab.to.view.them" };
		SimplePopup popup = new SimplePopup("archive", messages, "fdt.ok", false);
		popup.setParentBasePopup(parentBasePopup);
		popup.doModal();
	}

	/**
	 * shows warning before sending to FORD
	 */
	protected static boolean showWarningBeforeSending(BasePopup parentBasePopup) {

		String title = Translator.getMessage("playback.send.to.ford");
		// ordered map to preserve order
		Map<String, Boolean> messages = new LinkedHashMap<>();
		// Map keys must be distinct. If two entries had the same text, the later put would replace
		// the earlier one and lose a line.
		messages.put(Translator.getMessage("dont.submit.recording.unless.authorized"), false);
		messages.put(":\n", false);
		messages.put(Translator.getMessage("do.you.have.authorization"), true);
		final SimplePopup warningPopup = new SimplePopup(title, messages, "fdt.no", "fdt.yes", true, true);
		warningPopup.setParentBasePopup(parentBasePopup);
		// The selection is read only after doModal returns.
		warningPopup.doModal();
		// 64 is the selection value of the yes button
		return warningPopup.getUserSelection() == 64;
	}

	/**
	 * Displays confirmation popup for delete all archive recordings.
	 *
	 * @return the user selection of the popup
	 *
	 */
	protected static int displayDeleteArchivePopup(BasePopup parentBasePopup) {
		final String[] messages = { "files.are.permanently.deleted", ":\n", "permanently.delete" };
		SimplePopup popup = new SimplePopup("playback.confirm.delete.title", messages, "fdt.cancel", "fdt.ok", false);
		popup.setParentBasePopup(parentBasePopup);
		popup.doModal();
		return popup.getUserSelection();
	}

	/**
	 * Checks whether the current tab is Archive
	 */
	public static boolean isArchive(FileManagerTabState fileManagerTabState) {
		return FileManagerTabState.ARCHIVE.equals(fileManagerTabState);
	}

	/**
	 * isTrigerred from DTC hyper link.
	 *
	 *  true if triggered from DTC
	 */
	public static boolean isFromDTC() {
		return isCallFromDtc;
	}

	/**
	 * Sets isTrigerred from DTC hyper link.
	 */
	public static void isFromDTC(boolean isFromDtc) {
		// This overload with the same name is the setter; the no-argument form is the getter.
		isCallFromDtc = isFromDtc;
	}

	/**
	 * Shows a warning popup in case Simulation mode is turned on.
	 */
	public static void showSimulationModeErrorPopup() {
		final String[] message = { "turn.off.simulation.to.open" };
		SimplePopup popup = new SimplePopup("fdt.open", message, "fdt.ok", false);
		// No parent popup is set here or in displayImportLimitPopup.
		popup.doModal();

	}

	/**
	 * Displays message once import limit has reached
	 *
	 */
	public static void displayImportLimitPopup() {
		final String[] message = { Translator.getMessage("archive.current.recordings") + " "
				+ Translator.getMessage("to.continue") };
		SimplePopup popup = new SimplePopup(Translator.getMessage("archive.files"), message, "fdt.ok", true);
		popup.doModal();

	}

	/**
	 * Generic popup
	 */
	public static void displayPopup(String title, String[] str, PlaybackFileManagerPopup playBackPopup) {
		SimplePopup popup = new SimplePopup(title, str, "fdt.ok");
		// A parent is attached only while the file manager popup is still open. playBackPopup must
		// not be null.
		if (!playBackPopup.isDisposed()) {
			popup.setParentBasePopup(playBackPopup);
		}
		popup.doModal();
	}

}
