/*
 * Rows wrap anonymous study groups that supply only an identifier and an earliest date, and are
 * added out of order. The model must list them newest first: 2024, 2022, 2020. The two icon
 * columns are compared through their text after the last opening bracket, so only the colour part
 * is checked.
 */
package com.dordarex.jvision.patinfo.studies;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.renvorio.pacs.impaxee.hanging.IStudyDataGroup;
import com.dordarex.base.data.IStudyData;
import com.dordarex.jvision.overlay.OverlayConfig;
import com.dordarex.jvision.overlay.demographics.PriorStudyColoring;

import java.awt.Color;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Needs a colour display (xvfb-run). */
class StudyTableModelTest {

	@Test
	void listsStudiesNewestFirstWithTheIconsColouredByStudyType() {
		StudyTableModel model = new StudyTableModel();
		model.addStudies(List.of(row("OTHER_PRIOR:3", 2020), row("BASE_STUDY:1", 2024), row("FIRST_PRIOR:2", 2022)));
		// Not listed, though a listed row has its identifier: the table and its map stay as they were.
		model.removeStudy(row("OTHER_PRIOR:3", 2020));

		assertEquals(3, model.getRowCount());
		assertEquals(model.getStudyAt(2), model.findStudyTableDataByGroupIdentifier("OTHER_PRIOR:3"));
		String[] identifiers = { "BASE_STUDY:1", "FIRST_PRIOR:2", "OTHER_PRIOR:3" };
		Color[] colors = { OverlayConfig.mappingColor, PriorStudyColoring.mappingColorPrior1, PriorStudyColoring.mappingColorPriorX };
		for (int i = 0; i < colors.length; i++) {
			assertEquals(identifiers[i], model.getStudyAt(i).getStudy().getIdentifier());
			// The expected text carries the colour as hexadecimal ARGB, alpha included; opaque
			// red, for example, gives "#ffff0000".
			String color = "(Color: #" + Integer.toHexString(colors[i].getRGB()) + ")";
			// The greedy pattern removes everything up to the last "(", which is then put back,
			// leaving only the colour part of the value.
			assertEquals(color, model.getValueAt(i, 0).toString().replaceAll(".*\\(", "("));
			assertEquals(color, model.getValueAt(i, 1).toString().replaceAll(".*\\(", "("));
		}
	}

	private static StudyTableData row(String identifier, int year) {
		return new StudyTableData(new IStudyDataGroup() {
			@Override
			public String getIdentifier() {
				return identifier;
			}

			@Override
			public List<IStudyData> getStudies() {
				return List.of();
			}

			@Override
			public boolean containsStudyWithStudyInstanceUID(String studyInstanceUID) {
				return false;
			}

			@Override
			public Date getEarliestStudyDateTime() {
				// January 1st of the given year; month 0 is January in GregorianCalendar.
				return new GregorianCalendar(year, 0, 1).getTime();
			}
		});
	}
}
