package com.renvorio.pacs.impaxee.splitsort;

import com.renvorio.pacs.impaxee.splitsort.model.xml.SortField;
import com.dordarex.base.data.IFrameObjectData;

import java.util.Comparator;

/**
 * Orders frames by the values of the sort fields, the first field first: numerically when both
 * values are numbers, else as text; a frame without the value comes last.
 */
public class FrameObjectDataComparator implements Comparator<IFrameObjectData> {

	private final SortField[] sortFields;

	public FrameObjectDataComparator(SortField[] sortFields) {
		this.sortFields = sortFields.clone();
	}

	@Override
	public int compare(IFrameObjectData a, IFrameObjectData b) {
		for (SortField field : sortFields) {
			String first = a.getDicomObject().getString(field.getTag());
			String second = b.getDicomObject().getString(field.getTag());
			int result;
			if (first == null || second == null) {
				result = first == null ? (second == null ? 0 : 1) : -1;
			} else {
				try {
					result = Double.compare(Double.parseDouble(first.trim()), Double.parseDouble(second.trim()));
				} catch (NumberFormatException e) {
					result = first.compareTo(second);
				}
			}
			if (result != 0) {
				return result;
			}
		}
		return 0;
	}
}
