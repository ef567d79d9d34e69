package com.renvorio.pacs.data.shared.valuemapping;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntFunction;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Sequence;
import org.dcm4che3.data.Tag;

/**
 * A linear real world value mapping of an image: stored value times slope plus intercept.
 */
public class RealWorldValueMapping implements IValueMapping {

	private final String label;
	private final double slope;
	private final double intercept;

	public RealWorldValueMapping(String label, double slope, double intercept) {
		this.label = label;
		this.slope = slope;
		this.intercept = intercept;
	}

	/**
	 * The linear mappings of the Real World Value Mapping Sequence of dataset, in order; an item given as a
	 * lookup table instead of a slope is left out. An item without LUT Label is labelled defaultLabel of its
	 * index in the sequence.
	 */
	public static List<RealWorldValueMapping> create(Attributes dataset, IntFunction<String> defaultLabel) {
		List<RealWorldValueMapping> mappings = new ArrayList<>();
		Sequence items = dataset == null ? null : dataset.getSequence(Tag.RealWorldValueMappingSequence);
		if (items == null) {
			return mappings;
		}
		for (int i = 0; i < items.size(); i++) {
			Attributes item = items.get(i);
			if (item.contains(Tag.RealWorldValueSlope)) {
				String label = item.getString(Tag.LUTLabel);
				mappings.add(new RealWorldValueMapping(label == null || label.isBlank() ? defaultLabel.apply(i) : label,
					item.getDouble(Tag.RealWorldValueSlope, 1), item.getDouble(Tag.RealWorldValueIntercept, 0)));
			}
		}
		return mappings;
	}

	public String getLabel() {
		return label;
	}

	@Override
	public double applyMapping(int originalValue) {
		return originalValue * slope + intercept;
	}
}
