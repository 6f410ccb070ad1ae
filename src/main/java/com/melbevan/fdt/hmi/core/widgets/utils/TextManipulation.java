/*
 * Shortens display text either to a character count ending in a given symbol, or to a pixel width
 * measured with an SWT GC.
 */
package com.melbevan.fdt.hmi.core.widgets.utils;

import org.eclipse.swt.graphics.GC;

public final class TextManipulation {
	
	private static final String ELLIPSIS = "...";

	public static String shortenText(String value, int maxLength, String symbol) {
		if (maxLength < 2) {
			return "";
		}

		String displayText = value;
		if (value.length() > maxLength) {
			// Keeps maxLength - 2 characters before the symbol; e.g. "abcdefgh", 5, ".." gives
			// "abc..".
			displayText = value.substring(0, maxLength - 2) + symbol;
		}

		return displayText;
	}

	public static String shortenTextToAvailableWidth(GC gc, int widthInPixels, String text, boolean addEllipsis) {
		String shortenedText = text;

		if (text != null && gc.stringExtent(text).x > widthInPixels) {
			StringBuilder shortText = new StringBuilder(text);
			if (addEllipsis) {
				shortText.append(ELLIPSIS);
			}

			// Remove characters till it fits
			for (int i = text.length() - 1; i >= 0; --i) {
				shortText.deleteCharAt(i);

				if (gc.stringExtent(shortText.toString()).x <= widthInPixels) {
					break;
				}
			}

			shortenedText = shortText.toString();
		}

		return shortenedText;
	}

}
