// Stands in for the Bukkit API: only what the plugin calls and the host needs.
package org.bukkit;

import java.util.regex.Pattern;

public enum ChatColor {
	BLUE('9'), DARK_RED('4'), GRAY('7'), GREEN('a'), RED('c'), WHITE('f');

	private static final char COLOR_CHAR = '\u00A7';
	private static final String CODES = "([0-9A-FK-ORa-fk-or])";
	private static final Pattern COLOR = Pattern.compile(COLOR_CHAR + CODES);

	private final char code;

	ChatColor(char code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return COLOR_CHAR + String.valueOf(code);
	}

	public static String translateAlternateColorCodes(char altColorChar, String textToTranslate) {
		// This keeps the case of the code letter, so &C gives §C, whereas Bukkit lowercases it to
		// §c.
		return textToTranslate.replaceAll(Pattern.quote(String.valueOf(altColorChar)) + CODES, COLOR_CHAR + "$1");
	}

	public static String stripColor(String input) {
		return input == null ? null : COLOR.matcher(input).replaceAll("");
	}
}
