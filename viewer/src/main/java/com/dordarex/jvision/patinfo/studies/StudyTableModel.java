/*
 * Holds the rows of a study list as StudyTableData items and serves them to a Swing table in four
 * columns: a remove icon, an open or closed icon, an expand or collapse icon, and the row data
 * itself. Rows are kept in a list sorted by StudyComparator, and a map keyed by group identifier
 * gives direct lookups. Every add, remove or open change updates the list, the map and the fired
 * table events together. Icons may be tinted by study type when prior coloring is on and the
 * monitor is a color one.
 */
package com.dordarex.jvision.patinfo.studies;

import com.renvorio.pacs.impaxee.hanging.IStudyDataGroup;
import com.renvorio.pacs.impaxee.hanging.StudyType;
import com.renvorio.pacs.impaxee.icon.IAIconFactory;
import com.renvorio.pacs.impaxee.utils.GuiUtil;
import com.renvorio.pacs.tools.CompareUtils;
import com.dordarex.base.data.IStudyData;
import com.dordarex.jvision.overlay.OverlayConfig;
import com.dordarex.jvision.overlay.demographics.PriorStudyColoring;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.table.AbstractTableModel;

import org.apache.commons.lang3.StringUtils;

/**
 * This class is the table model for an inter study list.
 */
class StudyTableModel extends AbstractTableModel {

	static final int UNSCALED_ICON_SIZE = 16;
	
	private static final Icon ICON_REMOVE;
	private static final Icon ICON_OPENED;
	private static final Icon ICON_CLOSED;
	private static final Icon ICON_EXPANDED;
	private static final Icon ICON_COLLAPSED;

	static {
		// The remove, opened and closed icons load at 16 pixels; the expand and collapse icons
		// load at 17.
		IAIconFactory iconFactory = IAIconFactory.create(UNSCALED_ICON_SIZE);
		ICON_REMOVE = iconFactory.loadIcon("study_remove.svg");
		ICON_OPENED = iconFactory.loadIcon("study_opened.svg");
		ICON_CLOSED = iconFactory.loadIcon("study_closed.svg");
		iconFactory = IAIconFactory.create(17);
		ICON_EXPANDED = iconFactory.loadIcon("showimages.svg");
		ICON_COLLAPSED = iconFactory.loadIcon("showkeyimages.svg");
	}
	
	/**
	 * Keyed by the group identifier of each row's study. It is filled and cleared alongside the
	 * studies list.
	 */
	private Map<String, StudyTableData> studyGroupsMap;
	/**
	 * Row order of the table, kept sorted by studyComparator after each add.
	 */
	private List<StudyTableData> studies = new ArrayList<StudyTableData>();
	private StudyComparator studyComparator;
	
	/**
	 * Static initializers run in text order, so these tinted copies are built after the static
	 * block has loaded the base icons they need.
	 */
	private static final Icon ICON_OPENED_BASE = colorIcon(ICON_OPENED, OverlayConfig.mappingColor);
	private static final Icon ICON_OPENED_PRIO1 = colorIcon(ICON_OPENED, PriorStudyColoring.mappingColorPrior1);
	private static final Icon ICON_OPENED_PRIOX = colorIcon(ICON_OPENED, PriorStudyColoring.mappingColorPriorX);
	private static final Icon ICON_OPENED_MERGED_STUDY = colorIcon(ICON_OPENED, PriorStudyColoring.mappingColorMergedStudies);
	
	private static final Icon ICON_CLOSED_BASE = colorIcon(ICON_CLOSED, OverlayConfig.mappingColor);
	private static final Icon ICON_CLOSED_PRIO1 = colorIcon(ICON_CLOSED, PriorStudyColoring.mappingColorPrior1);
	private static final Icon ICON_CLOSED_PRIOX = colorIcon(ICON_CLOSED, PriorStudyColoring.mappingColorPriorX);
	private static final Icon ICON_CLOSED_MERGED_STUDY = colorIcon(ICON_CLOSED, PriorStudyColoring.mappingColorMergedStudies);
	
	private static final Icon ICON_REMOVE_BASE = colorIcon(ICON_REMOVE, OverlayConfig.mappingColor);
	private static final Icon ICON_REMOVE_PRIO1 = colorIcon(ICON_REMOVE, PriorStudyColoring.mappingColorPrior1);
	private static final Icon ICON_REMOVE_PRIOX = colorIcon(ICON_REMOVE, PriorStudyColoring.mappingColorPriorX);
	private static final Icon ICON_REMOVE_MERGED_STUDY = colorIcon(ICON_REMOVE, PriorStudyColoring.mappingColorMergedStudies);
	
	
	/**
	 * Paints the icon into an ARGB image and ANDs each color channel with the matching channel of
	 * the given color, keeping alpha. For example, a white channel 0xFF ANDed with 0x80 gives
	 * 0x80, while black pixels stay black. The result is a bitwise mask, not a proportional blend.
	 */
	private static Icon colorIcon(final Icon icon, final Color color) {
		
		final int width = icon.getIconWidth();
		final int height = icon.getIconHeight();
		final BufferedImage bi = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		icon.paintIcon(null,  bi.getGraphics(), 0, 0);
		
		for (int x = 0 ; x < width ; x++) {
			for (int y = 0 ; y < height ; y++) {
				int rgb = bi.getRGB(x, y);			
				int a = rgb >> 24;
				int r = (rgb >> 16) & color.getRed();
				int g = (rgb >> 8) & color.getGreen();
				int b = rgb & color.getBlue();

				rgb = (a << 24) | (r << 16) | (g << 8) | b;
				
				bi.setRGB(x, y, rgb);
			}
		}
		// toString appends the tint as hex, which makes the tinted icons tell apart when printed.
		return new ImageIcon(bi) {
			@Override
			public String toString() {
				String hex = Integer.toHexString(color.getRGB());
				hex = StringUtils.leftPad(hex,  6, '0');
				hex = "Color: #" + hex;
				return icon.toString() + "(" + hex + ")";
			};
		};
	}
	
	
	
	
	public StudyTableModel() {
		studyGroupsMap = new HashMap<String, StudyTableData>();
		studyComparator = new StudyComparator();
	}

	@Override
	public int getColumnCount() {
		return 4;
	}

	@Override
	public int getRowCount() {
		return studies.size();
	}

	@Override
	public Class<?> getColumnClass(int columnIndex) {
		// Columns 0 to 2 hold icons. Column 3 hands the whole row object to its renderer.
		return columnIndex <= 2 ? Icon.class : StudyTableData.class;
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		StudyTableData study = studies.get(rowIndex);

		switch (columnIndex) {
		case 0:
			return true;

		case 1:
			return true;

		case 2:
			// The expand or collapse cell accepts edits only for collapsable rows, matching
			// getValueAt, which gives no icon otherwise.
			return study.isCollapsable();

		case 3:
			return false;

		default:
			return false;
		}
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {

		StudyTableData study = studies.get(rowIndex);

		switch (columnIndex) {
		case 0:
			return getRemoveIcon(study);

		case 1:
			return study.isOpen() ? getOpenedIcon(study) : getClosedStudyIcon(study);

		case 2:
			// Null for rows that cannot collapse, so that cell stays empty.
			return study.isCollapsable() ? (study.isCollapsed() ? ICON_COLLAPSED : ICON_EXPANDED) : null;

		case 3:
			return study;

		default:
			return null;
		}
	}

	private StudyType getStudyType(String groupIdentifier) {
		return StudyType.getStudyGroupTypeByIdentifier(groupIdentifier);
	}

	
	/**
	 * Tinting applies only when prior coloring is enabled and a color monitor is in use. The type
	 * comes from the group identifier, and a type other than the four listed gets the plain icon.
	 * The same rule is used for the closed and opened icons below.
	 */
	private Icon getRemoveIcon(StudyTableData study) {
		if (PriorStudyColoring.useDifferentColorsForPriors() && GuiUtil.isOnColorMonitor()) {
			final StudyType studyType = getStudyType(study.getStudy().getIdentifier());
			switch (studyType) {
			case BASE_STUDY:
				return ICON_REMOVE_BASE;
			case FIRST_PRIOR:
				return ICON_REMOVE_PRIO1;
			case OTHER_PRIOR:
				return ICON_REMOVE_PRIOX;
			case MERGED:
				return ICON_REMOVE_MERGED_STUDY;
			default:
				return ICON_REMOVE;
			}
		} else {
			return ICON_REMOVE;
		}
	}
	
	private Icon getClosedStudyIcon(StudyTableData study) {
		if (PriorStudyColoring.useDifferentColorsForPriors() && GuiUtil.isOnColorMonitor()) {
			final StudyType studyType = getStudyType(study.getStudy().getIdentifier());
			switch (studyType) {
			case BASE_STUDY:
				return ICON_CLOSED_BASE;
			case FIRST_PRIOR:
				return ICON_CLOSED_PRIO1;
			case OTHER_PRIOR:
				return ICON_CLOSED_PRIOX;
			case MERGED:
				return ICON_CLOSED_MERGED_STUDY;
			default:
				return ICON_CLOSED;
			}
		} else {
			return ICON_CLOSED;
		}
	}

	private Icon getOpenedIcon(StudyTableData study) {
		if (PriorStudyColoring.useDifferentColorsForPriors() && GuiUtil.isOnColorMonitor()) {
			final StudyType studyType = getStudyType(study.getStudy().getIdentifier());
			switch (studyType) {
			case BASE_STUDY:
				return ICON_OPENED_BASE;
			case FIRST_PRIOR:
				return ICON_OPENED_PRIO1;
			case OTHER_PRIOR:
				return ICON_OPENED_PRIOX;
			case MERGED:
				return ICON_OPENED_MERGED_STUDY;
			default:
				return ICON_OPENED;
			}
		} else {
			return ICON_OPENED;
		}
	}

	StudyTableData getStudyAt(int index) throws IndexOutOfBoundsException {
		return studies.get(index);
	}

	boolean hasStudyGroup(IStudyDataGroup studyDataGroup) {
		return studyGroupsMap.containsKey(studyDataGroup.getIdentifier());
	}

	/**
	 * Matches on group identifier by scanning the rows, the same key that
	 * findStudyTableDataByGroupIdentifier looks up in the map.
	 */
	StudyTableData findStudyTableDataForStudy(IStudyDataGroup study) {
		for (StudyTableData data : studies) {
			if (data.getStudy().getIdentifier().equals(study.getIdentifier())) {
				return data;
			}
		}
		return null;
	}

	/**
	 * Finds the row whose group contains a study with the given study instance UID. It returns
	 * null if no row has one.
	 */
	StudyTableData findStudyTableDataForStudy(IStudyData study) {
		
		for (StudyTableData data : studies) {
			if (data.getStudy().containsStudyWithStudyInstanceUID(study.getStudyInstanceUID())) {
				return data;
			}
		}
		return null;
	}

	StudyTableData findStudyTableDataByGroupIdentifier(String studyKey) {
		return studyGroupsMap.get(studyKey);
	}

	/**
	 * Returns a copy, so a caller can iterate it while rows are added or removed.
	 */
	public Iterable<StudyTableData> getStudies() {
		return new ArrayList<StudyTableData>(studies);
	}

	/**
	 * The open flag is set even when the study is not a row. Only then is the single cell in
	 * column 1 left without a repaint event.
	 */
	void setStudyOpen(StudyTableData study, boolean open) {
		study.setOpen(open);
		int row = studies.indexOf(study);
		if (row >= 0) {
			fireTableCellUpdated(row, 1);
		}
	}

	/**
	 * Items the list already contains are skipped. After sorting, a narrow row-inserted event
	 * fires only when exactly one row was added and it sorted to the end. For example, with 3 rows
	 * and one new row sorting last, the size is 4, so row 3 is reported as inserted. Any other
	 * result fires a full data change.
	 */
	void addStudies(Collection<StudyTableData> newStudies) throws NullPointerException {
		int origSize = studies.size();
		StudyTableData firstStudy = null;
		for (StudyTableData el : newStudies) {
			if (!studies.contains(el)) {
				studies.add(el);
				// Two rows with the same identifier leave the map pointing at the later one.
				studyGroupsMap.put(el.getStudy().getIdentifier(), el);
				if (firstStudy == null) {
					firstStudy = el;
				}
			}
		}
		Collections.sort(studies, studyComparator);
		if ((studies.size() == origSize + 1) && CompareUtils.equals(studies.get(studies.size() - 1), firstStudy)) {
			fireTableRowsInserted(origSize, origSize);
		} else {
			fireTableDataChanged();
		}
	}

	void removeStudy(StudyTableData study) throws NullPointerException {
		// A null study, or one that is not listed, is ignored.
		if (study == null) {
			return;
		}
		int index = studies.indexOf(study);
		if (index < 0) {
			return;
		}
		// The map entry goes first, so the map and list drop the row together before the deletion
		// event fires.
		studyGroupsMap.remove(study.getStudy().getIdentifier());
		if (studies.remove(index) != null) {
			fireTableRowsDeleted(index, index);
		}
	}

	void removeAllStudies() {
		int count = studies.size();
		// An empty table fires no event, since a deleted range from 0 to -1 would be invalid.
		if (count > 0) {
			studies.clear();
			studyGroupsMap.clear();
			fireTableRowsDeleted(0, count - 1);
		}
	}

	/**
	 * Sorts rows with the later earliest study date first. When either date is missing or the
	 * dates are equal, identifiers decide the order in reverse string order.
	 */
	private static class StudyComparator implements Comparator<StudyTableData> {

		@Override
		public int compare(StudyTableData study1, StudyTableData study2) {
			Date dateTime1 = getCreationDateTime(study1);
			Date dateTime2 = getCreationDateTime(study2);
			int result = 0;
			if ((dateTime1 != null) && (dateTime2 != null)) {
				result = dateTime2.compareTo(dateTime1);
			}
			return (result != 0) ? result : study2.getStudy().getIdentifier().compareTo(study1.getStudy().getIdentifier());
		}

		private Date getCreationDateTime(StudyTableData study) {
			assert study != null : "Resolving study date and time failed: Study is null!";
			return study.getStudy().getEarliestStudyDateTime();
		}
	}
	
	
}
