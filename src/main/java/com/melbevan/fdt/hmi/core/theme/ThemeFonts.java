package com.melbevan.fdt.hmi.core.theme;

import java.util.Locale;

/**
 * Names theme font slots and derives the property keys for each slot's height and style. For
 * example, SMALL_BOLD gives $fdt-font-small_bold-height.
 */
public enum ThemeFonts {
	SMALL_NORMAL,
	SMALL_BOLD,
	SMALL_ITALIC,
	SMALL_BOLD_ITALIC,
	REGULAR_NORMAL,
	REGULAR_BOLD,
	REGULAR_BOLD_ITALIC,
	LARGE_BOLD,
    XLARGE_BOLD,
	SMALL_HEADER_BOLD,
	REGULAR_HEADER_BOLD,
	LARGE_HEADER_BOLD,
	XLARGE_HEADER_BOLD,
	XXLARGE_HEADER_BOLD;
	
	public String getHeight() {
		// Locale.ROOT keeps the 'I' in names such as SMALL_ITALIC lowercasing the same in every
		// default locale.
		return "$fdt-font-" + name().toLowerCase(Locale.ROOT) + "-height";
	}
	
	public String getStyle() {
		return "$fdt-font-" + name().toLowerCase(Locale.ROOT) + "-style";
	}
}
