package com.dordarex.jvision.patinfo;

import com.renvorio.pacs.base.swing.layout.RowLayout;
import com.renvorio.pacs.base.swing.util.GUI;
import com.renvorio.pacs.impaxee.gui.DisplaySetLabelUtils;
import com.renvorio.pacs.impaxee.hanging.IDisplaySet;
import com.dordarex.base.data.IFrameObjectData;
import com.dordarex.base.data.ISeriesData;
import com.dordarex.base.data.IStudyData;
import com.dordarex.jvision.overlay.demographics.PriorStudyColoring;

import java.awt.Color;
import java.awt.FlowLayout;
import java.text.SimpleDateFormat;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JLabel;
import javax.swing.JPanel;

import org.dcm4che3.data.Tag;

/**
 * The display sets of one study in the patient-information palette, under the study's digest and
 * description (in the study's colour when it is a prior); or, collapsed, only its key images.
 */
public class DisplaySetLabelGroup extends JPanel {

	private static final long serialVersionUID = 1L;

	public DisplaySetLabelGroup(IStudyData study, List<IDisplaySet> displaySets, boolean keyImagesOnly) {
		super(new RowLayout(GUI.getScaledDiagnosticInt(2)));
		setOpaque(false);
		add(createStudyTitle(study));
		if (keyImagesOnly) {
			JPanel keyImages = new JPanel(new FlowLayout(FlowLayout.LEADING, 2, 2));
			keyImages.setOpaque(false);
			for (IFrameObjectData frame : study.getKeyImageManager().getKeyImages()) {
				keyImages.add(DisplaySetLabelUtils.getIcon(frame, null));
			}
			add(keyImages);
		} else {
			for (IDisplaySet displaySet : displaySets) {
				add(new DisplaySetLabel(displaySet));
			}
		}
	}

	/**
	 * A label of the study's title, in the study's colour when it is a prior.
	 */
	public static JLabel createStudyTitle(IStudyData study) {
		JLabel title = new JLabel(getStudyTitle(study));
		Color color = PriorStudyColoring.getColor(study.getKey());
		if (color != null) {
			title.setForeground(color);
		}
		return title;
	}

	/**
	 * The study's digest and, when it has one, its description.
	 */
	public static String getStudyTitle(IStudyData study) {
		String description = study.getDicomObject().getString(Tag.StudyDescription);
		return getStudyDigest(study) + (description == null ? "" : " | " + description);
	}

	/**
	 * A short text telling the study: its date and the modalities of its series, e.g.
	 * "2024-03-12 CT".
	 */
	public static String getStudyDigest(IStudyData study) {
		StringBuilder digest = new StringBuilder();
		if (study.getEarliestStudyDateTime() != null) {
			digest.append(new SimpleDateFormat("yyyy-MM-dd").format(study.getEarliestStudyDateTime()));
		}
		Set<String> modalities = new LinkedHashSet<String>();
		for (ISeriesData series : study.getSeries()) {
			String modality = series.getDicomObject().getString(Tag.Modality);
			if (modality != null) {
				modalities.add(modality);
			}
		}
		for (String modality : modalities) {
			digest.append(digest.length() == 0 ? "" : " ").append(modality);
		}
		return digest.toString();
	}
}
