package org.solmera.plugin.time.picker.time.adapter;

import org.solmera.plugin.time.wheel.adapter.WheelAdapter;

/**
 * Numeric Wheel adapter.
 */
public class NumericWheelAdapter implements WheelAdapter {

	// Values
	private int[] valuesRange;

	/**
	 * Constructor
	 * @param minValue the wheel min value
	 * @param maxValue the wheel max value
	 */
	public NumericWheelAdapter(int minValue, int maxValue) {
		// Both bounds are inclusive. For example, (1, 12) gives the 12 values 1..12.
		valuesRange = new int[maxValue - minValue + 1];
		for (int i = 0; i < valuesRange.length; i++) {
			valuesRange[i] = minValue + i;
		}
	}

	/**
	 * Constructor
	 * @param values for wheel
     */
	public NumericWheelAdapter(int[] values) {
		// The array is kept as given, not copied.
		this.valuesRange = values;
	}

	@Override
	public Object getItem(int index) {
		if (index >= 0 && index < getItemsCount()) {
			return valuesRange[index];
		}
		// An out-of-range index yields 0 rather than throwing.
		return 0;
	}

	@Override
	public int getItemsCount() {
		return valuesRange == null ? 0 : valuesRange.length;
	}

	@Override
	public int indexOf(Object o) {
		if (valuesRange == null || valuesRange.length == 0) {
			return -1;
		}
		try {
			int value = (int)o;
			// values passed as an array need not be contiguous
			for (int i = 0; i < valuesRange.length; i++) {
				if (valuesRange[i] == value) {
					return i;
				}
			}
			// If the value is not found, this returns its offset from the first value. That is the
			// index for contiguous ranges, but it can fall outside 0..count-1.
			int head = valuesRange[0];
			return value - head;
		} catch (Exception e) {
			return -1;
		}
	}
}
