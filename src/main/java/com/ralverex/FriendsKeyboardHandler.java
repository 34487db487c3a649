package com.ralverex;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Input rules of the game's text fields.
 */
public class FriendsKeyboardHandler {
	/**
	 * Limits the text to maxLength characters and, when asked, drops every character that is not
	 * a letter or a digit before the limit is applied.
	 */
	public static InputFilter[] GetTextFieldInputFilters(final int maxLength, final boolean isUseOnlyLettersAndDigits) {
		final InputFilter lengthFilter = new InputFilter.LengthFilter(maxLength);

		if (!isUseOnlyLettersAndDigits)
			return new InputFilter[] { lengthFilter };

		final InputFilter lettersAndDigitsFilter = new InputFilter() {
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				final StringBuilder kept = new StringBuilder();
				for (int i = start; i < end; i++) {
					// Checked per char: each half of a surrogate pair fails the test, so letters
					// outside the Basic Multilingual Plane are dropped.
					if (Character.isLetterOrDigit(source.charAt(i)))
						kept.append(source.charAt(i));
				}
				// Null keeps the source as it is.
				return kept.length() == end - start ? null : kept;
			}
		};

		// The letter filter comes first so the limit counts only kept characters. At 5, "ab-c
		// d!efgh" gives "abcde", not "abc".
		return new InputFilter[] { lettersAndDigitsFilter, lengthFilter };
	}
}
