package com.dordarex.jvision.overlay.demographics;

import com.dordarex.util.expressions.IEvaluationContext;

import java.awt.Color;

/**
 * The texts shown about the data of an evaluation context (a display set, an image).
 */
public class Mapping {

	/**
	 * The colour of the context's texts when it has one of its own: that of its study (see
	 * {@link PriorStudyColoring}); null for the default colour.
	 */
	public static Color getMappingColor(IEvaluationContext context) {
		Object studyKey = context.getData() == null ? null : context.getData().getValue("StudyInstanceUID");
		return studyKey == null ? null : PriorStudyColoring.getColor(studyKey.toString());
	}
}
