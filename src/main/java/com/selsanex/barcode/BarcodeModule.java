/*
 * Turns a seven-entry table into element widths: bars read entries 0 to 3 and spaces entries 4 to
 * 6, each plus one unit, while the fourth space is always one unit.
 */
package com.selsanex.barcode;

public class BarcodeModule {

	private int[] data;

	public BarcodeModule(int[] data) {
		this.data = data;
	}

	public int getBars(int i) {
		return data[i] + 1;
	}

	public int getSpaces(int i) {
		return i == 3 ? 1 : data[i + 4] + 1;
	}

}
