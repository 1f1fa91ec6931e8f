/*
 * Keeps a titled table of rows, each a name plus a String array and a double array. The three
 * parts are held in parallel lists that stay the same length because add, removeAt and clear
 * change all three together. Index arguments go straight to List.get or remove, so an index out of
 * range throws IndexOutOfBoundsException.
 */
package com.ralvivan;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RecordSet implements Serializable {
	private List<String> names;
	private List<String[]> stringValues;
	private List<double[]> doubleValues;
	private String title;

	public RecordSet(String title) {
		this.title = title;
		names = new ArrayList<String>();
		stringValues = new ArrayList<String[]>();
		doubleValues = new ArrayList<double[]>();
	}

	public void add(String[] stringValues, double[] doubleValues) {
		// Names the row after its position: on a set holding 3 rows the new row is named "3".
		// After removals, such names can repeat.
		this.add("" + names.size(), stringValues, doubleValues);
	}

	public String getName(int index) {
		return this.names.get(index);
	}

	public int getValueCount(int index) {
		// Counts the entries of that row's double array; a null array throws NullPointerException.
		return this.doubleValues.get(index).length;
	}

	public void clear() {
		this.names.clear();
		this.stringValues.clear();
		this.doubleValues.clear();
	}

	public String[] getStringValues(int index) {
		return this.stringValues.get(index);
	}

	public double[] getDoubleValues(int index) {
		return this.doubleValues.get(index);
	}

	public void removeAt(int idx) {
		this.names.remove(idx);
		this.stringValues.remove(idx);
		this.doubleValues.remove(idx);
	}

	public void add(String name, String[] stringValue, double[] doubleValue) {

		this.names.add(name);
		this.stringValues.add(stringValue);
		this.doubleValues.add(doubleValue);
	}

	/**
	 * Builds the ChartSeries from the title alone; none of the rows are passed to it.
	 */
	public ChartSeries toRecord() {

		return new ChartSeries(title);
	}

	public int size() {
		return this.names.size();
	}
}
