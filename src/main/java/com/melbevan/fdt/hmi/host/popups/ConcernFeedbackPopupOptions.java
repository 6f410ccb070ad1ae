/*
 * Dialogue options for concern feedback, with translated title and header shown.
 */
package com.melbevan.fdt.hmi.host.popups;

import com.melbevan.fdt.hmi.core.translation.Translator;

class ConcernFeedbackPopupOptions extends DialogPopupOptions {
	public ConcernFeedbackPopupOptions() {
		setTitle(Translator.getMessage("feedback.concern.title"));
		setHeaderVisible(true);
	}
}
