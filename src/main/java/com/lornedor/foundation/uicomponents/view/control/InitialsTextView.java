package com.lornedor.foundation.uicomponents.view.control;

import com.lornedor.foundation.R;

import java.util.Locale;

public class InitialsTextView extends CircleTextView {

	/**
	 * Extract the initials from a string. Read three statements to understand how do this works.
	 * <p>
	 * <u>Statement 1:</u>
	 * <p>
	 * If the string has 2 consecutive words:
	 * <p>
	 * {@code John Doe} should return {@code JD}
	 * <p>
	 * <u>Statement 2:</u>
	 * <p>
	 * If the string has 1 word but this has more than one character:
	 * <p>
	 * {@code Administration} should return {@code AD}
	 * <p>
	 * <u>Statement 3:</u>
	 * <p>
	 * If the string has 1 word and is only one character:
	 * <p>
	 * {@code X} should return {@code X}
	 *
	 * @param title string to extract the initials
	 * @return initials of the given string, empty string if the string is {@code null}.
	 */
	String getInitials(String title) {
		// Stays empty for null, empty or blank titles.
		String initials = "";

		if (title != null) {
			// Trimming first avoids an empty leading part; a blank title still splits into one
			// empty part and yields "".
			String[] stringParts = title.trim().split("\\s+");

			// Uppercase with the default locale
			Locale locale = Locale.getDefault();

			// If there are several words
			if (stringParts.length > 1) {
				// Only the first two words count: "Anna Maria Lopez" gives "AM".
				initials = String.valueOf(stringParts[0].charAt(0)).toUpperCase(locale)
					   + String.valueOf(stringParts[1].charAt(0)).toUpperCase(locale);
			} else if (stringParts.length > 0) {
				String justOneWord = stringParts[0];
				if (justOneWord.length() > 1) {
					initials = String.valueOf(justOneWord.charAt(0)).toUpperCase(locale)
							   + String.valueOf(justOneWord.charAt(1)).toUpperCase(locale);
				} else if (justOneWord.length() > 0) {
					initials = String.valueOf(justOneWord.charAt(0)).toUpperCase(locale);
				}
			}
		}

		return initials;
	}

	/**
	 * Set the initials of the given string.
	 * <p>
	 * If the value is {@code over}, a background drawable is set instead.
	 *
	 * @param title to apply the initials algorithm getter
	 * @see #getInitials(String)
	 */
	public void setInitials(String title) {
		// Case-insensitive, so "OVER" also sets the background; the text is left unchanged in that
		// case.
		if ("over".equalsIgnoreCase(title)) {
			setBackgroundResource(R.drawable.m);
		} else {
			setText(getInitials(title));
		}
	}
}
