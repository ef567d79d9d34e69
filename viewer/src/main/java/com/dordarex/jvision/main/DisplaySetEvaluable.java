package com.dordarex.jvision.main;

import com.renvorio.pacs.impaxee.hanging.IDisplaySet;
import com.dordarex.util.expressions.IEvaluableData;
import com.dordarex.util.expressions.IEvaluablePrivateData;
import com.dordarex.util.expressions.IEvaluationContext;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.ElementDictionary;

/**
 * A display set as the context of expressions: its values are the DICOM attributes of its first
 * image, by keyword. It has no view, so no visual side.
 */
public class DisplaySetEvaluable implements IEvaluationContext, IEvaluableData {

	private final IDisplaySet displaySet;

	public DisplaySetEvaluable(IDisplaySet displaySet) {
		this.displaySet = displaySet;
	}

	@Override
	public IEvaluableData getData() {
		return this;
	}

	@Override
	public IEvaluablePrivateData getVisual() {
		return null;
	}

	/**
	 * The value of the DICOM keyword in the first image (several values joined by \), or null.
	 */
	@Override
	public Object getValue(String key) {
		int tag = ElementDictionary.tagForKeyword(key, null);
		if (tag == -1) {
			return null;
		}
		Attributes attributes = displaySet.getOneObject().getDicomObject();
		String[] values = attributes.getStrings(tag);
		return values == null ? null : String.join("\\", values);
	}
}
