package com.dordarex.jvision.patinfo;

import com.dordarex.util.expressions.IEvaluationContext;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of text that label a display set (a sequence): each row joins the values of a few DICOM
 * keywords of the context, leaving out those it has not.
 */
public class SeqLabelMapping {

	private static final String[][] SERIES_ROWS = { { "Modality", "SeriesNumber" }, { "SeriesDescription" } };

	private static final String[][] STUDY_ROWS = { { "StudyDate", "StudyDescription" } };

	private final IEvaluationContext context;

	private final List<String> rows = new ArrayList<String>();

	public SeqLabelMapping(IEvaluationContext context) {
		this.context = context;
	}

	/**
	 * Reads the rows anew from the context.
	 *
	 * @param seriesRows whether the rows about the series are filled
	 * @param studyRows whether the row about the study is filled
	 */
	public void updateContent(boolean seriesRows, boolean studyRows) {
		rows.clear();
		if (seriesRows) {
			addRows(SERIES_ROWS);
		}
		if (studyRows) {
			addRows(STUDY_ROWS);
		}
	}

	private void addRows(String[][] keywordRows) {
		for (String[] keywords : keywordRows) {
			StringBuilder row = new StringBuilder();
			for (String keyword : keywords) {
				Object value = context.getData().getValue(keyword);
				if (value != null && !value.toString().isEmpty()) {
					row.append(row.length() == 0 ? "" : " ").append(value);
				}
			}
			rows.add(row.toString());
		}
	}

	/**
	 * The rows of the last update; a row without values is empty.
	 */
	public List<String> getMappingRowsAsStrings() {
		return rows;
	}
}
