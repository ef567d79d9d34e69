/*
 * Yields the elements of a two-dimensional array row by row, passing over empty rows; iterator()
 * returns this without resetting it, so each instance is traversed once.
 */
package com.dordarex.jvision.util;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterates the elements of a two-dimensional array row by row.
 */
public class TwoDArrayIterator<T> implements Iterator<T>, Iterable<T> {

	private final T[][] array;
	private int row;
	private int column;

	public TwoDArrayIterator(T[][] array) {
		this.array = array;
		skipEmptyRows();
	}

	@Override
	public Iterator<T> iterator() {
		return this;
	}

	@Override
	public boolean hasNext() {
		return row < array.length;
	}

	@Override
	public T next() {
		if (!hasNext()) {
			throw new NoSuchElementException();
		}
		T next = array[row][column++];
		skipEmptyRows();
		return next;
	}

	/**
	 * Advances past rows with no element left, so hasNext() needs only the row check.
	 */
	private void skipEmptyRows() {
		while (row < array.length && column >= array[row].length) {
			row++;
			column = 0;
		}
	}
}
