package com.solsadex.ic.util;

import java.util.regex.Pattern;

public class EmailValidator {

	private static final Pattern EMAIL = Pattern
			.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

	private static final Pattern MDN = Pattern.compile("^[0-9]{10}$");

	public static boolean isValidEmail(String email) {
		return email != null && EMAIL.matcher(email).matches();
	}

	/** A mobile number as the forms take it: ten digits. */
	public static boolean isValidMdn(String mdn) {
		return mdn != null && MDN.matcher(mdn.trim()).matches();
	}

	/** A number picked from contacts ("+91 98765-43210", "098765 43210") as ten digits. */
	public static String formatNumber(String number) {
		String digits = number.replaceAll("[^0-9]", "");
		return digits.length() > 10 ? digits.substring(digits.length() - 10) : digits;
	}
}
