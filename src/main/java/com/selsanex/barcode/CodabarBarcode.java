/*
 * Holds a static table from Codabar characters to BarcodeModule width patterns and looks a pattern
 * up for a character. Lookups ignore case, and the letters T, N, * and E reuse the patterns of A,
 * B, C and D by position. In each pattern the first four entries give the bars and the last three
 * give the spaces; a 1 makes that element wide.
 */
package com.selsanex.barcode;

import java.util.HashMap;
import java.util.Map;

public final class CodabarBarcode {

	/**
	 * Filled once in the static block with upper-case keys, so callers must upper-case before
	 * reading it directly; a character without an entry yields null.
	 */
	public static final Map<Character, BarcodeModule> CODABAR_MODULES = new HashMap<Character, BarcodeModule>();
	static {
		// initialize the map with codabar symbols (character to symbol mapping)
		CODABAR_MODULES.put('0', new BarcodeModule(new int[] { 0, 0, 0, 1, 0, 0, 1 }));
		CODABAR_MODULES.put('1', new BarcodeModule(new int[] { 0, 0, 1, 0, 0, 0, 1 }));
		CODABAR_MODULES.put('2', new BarcodeModule(new int[] { 0, 0, 0, 1, 0, 1, 0 }));
		CODABAR_MODULES.put('3', new BarcodeModule(new int[] { 1, 0, 0, 0, 1, 0, 0 }));
		CODABAR_MODULES.put('4', new BarcodeModule(new int[] { 0, 1, 0, 0, 0, 0, 1 }));
		CODABAR_MODULES.put('5', new BarcodeModule(new int[] { 1, 0, 0, 0, 0, 0, 1 }));
		CODABAR_MODULES.put('6', new BarcodeModule(new int[] { 0, 0, 0, 1, 1, 0, 0 }));
		CODABAR_MODULES.put('7', new BarcodeModule(new int[] { 0, 0, 1, 0, 1, 0, 0 }));
		CODABAR_MODULES.put('8', new BarcodeModule(new int[] { 0, 1, 0, 0, 1, 0, 0 }));
		CODABAR_MODULES.put('9', new BarcodeModule(new int[] { 1, 0, 0, 0, 0, 1, 0 }));
		CODABAR_MODULES.put('-', new BarcodeModule(new int[] { 0, 0, 1, 0, 0, 1, 0 }));
		CODABAR_MODULES.put('$', new BarcodeModule(new int[] { 0, 1, 0, 0, 0, 1, 0 }));
		CODABAR_MODULES.put(':', new BarcodeModule(new int[] { 1, 0, 1, 1, 0, 0, 0 }));
		CODABAR_MODULES.put('/', new BarcodeModule(new int[] { 1, 1, 0, 1, 0, 0, 0 }));
		CODABAR_MODULES.put('.', new BarcodeModule(new int[] { 1, 1, 1, 0, 0, 0, 0 }));
		CODABAR_MODULES.put('+', new BarcodeModule(new int[] { 0, 1, 1, 1, 0, 0, 0 }));
		CODABAR_MODULES.put('A', new BarcodeModule(new int[] { 0, 1, 0, 0, 0, 1, 1 }));
		CODABAR_MODULES.put('B', new BarcodeModule(new int[] { 0, 0, 0, 1, 1, 1, 0 }));
		CODABAR_MODULES.put('C', new BarcodeModule(new int[] { 0, 0, 0, 1, 0, 1, 1 }));
		CODABAR_MODULES.put('D', new BarcodeModule(new int[] { 0, 0, 1, 0, 0, 1, 1 }));
	}

	private CodabarBarcode() {
		// Utility class
	}

	/* Get a codabar symbol for character */
	public static BarcodeModule getModule(char c) {
		String startSymbols = "ABCD";
		String stopSymbols = "TN*E";

		// Example: 'n' becomes 'N', which sits at index 1 of stopSymbols, so the key becomes 'B'.
		char key = Character.toUpperCase(c);
		int index = stopSymbols.indexOf(key);
		if (index != -1) {
			key = startSymbols.charAt(index);
		}

		// Returns null for any character without an entry, such as lower-case letters other than
		// the stop letters, or digits beyond the table.
		return CODABAR_MODULES.get(key);
	}
}
