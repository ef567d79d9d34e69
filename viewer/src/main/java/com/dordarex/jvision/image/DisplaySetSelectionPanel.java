/*
 * Shows a panel of display-set thumbnails grouped by study, one collapsible row per study, usually
 * inside the popup built by showAsPopup. init groups the display sets by study in first-seen order
 * and builds a StudyPanel for each study. It then picks a start study: the study of the last
 * modified view, or else the active hanging's base study. When a key is found, setCurrentStudy
 * collapses every other row and expands that one. Clicking a study title or turning the mouse
 * wheel moves the expanded study, and releasing the mouse on a thumbnail passes its display set to
 * the listener. getPreferredPopupSize sizes the popup before it is shown, and postShow scrolls to
 * the current study after it is shown.
 */
package com.dordarex.jvision.image;

import com.renvorio.pacs.base.swing.layout.RowLayout;
import com.renvorio.pacs.base.swing.util.EventUtil;
import com.renvorio.pacs.base.swing.util.GUI;
import com.renvorio.pacs.impaxee.gui.ComponentFactory;
import com.renvorio.pacs.impaxee.gui.selection.DisplaySetSelectionData;
import com.renvorio.pacs.impaxee.hanging.IDisplaySet;
import com.renvorio.pacs.impaxee.hanging.IHanging;
import com.renvorio.pacs.impaxee.hanging.IStudyContainer;
import com.renvorio.pacs.impaxee.hanging.StudyType;
import com.renvorio.pacs.impaxee.utils.GuiUtil;
import com.renvorio.pacs.listtext.swingx.controls.ArrowIcon;
import com.renvorio.pacs.listtext.swingx.util.graphics.ColorUtils;
import com.renvorio.pacs.logging.ALogger;
import com.dordarex.base.data.IStudyData;
import com.dordarex.jvision.overlay.demographics.PriorStudyColoring;
import com.dordarex.jvision.patinfo.DataSelectionManager;
import com.dordarex.jvision.patinfo.DisplaySetLabelGroup;
import com.dordarex.jvision.vis.ActivationMode;
import com.dordarex.jvision.vis.VisData;
import com.dordarex.jvision.vis.VisDisplay2;

import info.clearthought.layout.TableLayout;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.List;
import java.util.Map.Entry;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.apache.commons.collections4.OrderedMap;
import org.apache.commons.collections4.map.ListOrderedMap;
import org.apache.commons.lang3.StringUtils;
import org.dcm4che3.data.Tag;

public class DisplaySetSelectionPanel extends JPanel {

	/**
	 * Border color of a thumbnail while the mouse is over it.
	 */
	private static final Color BRIGHT_BLUE = new Color(175, 201, 240);

	/**
	 * Caps the thumbnail columns of a study row; further display sets wrap into new rows of that
	 * study's table.
	 */
	private static final int MAX_DISPLAYSETS_PER_ROW = 8;

	/**
	 * Lower bound for both the title width budget in init and the popup width, scaled for the
	 * diagnostic display.
	 */
	private static final int MINIMAL_WIDTH = GUI.getScaledDiagnosticInt(400);

	/**
	 * Gap between stacked study rows, also counted per row in the popup height estimate.
	 */
	private static final int VERTICAL_GAP = GUI.getScaledDiagnosticInt(5);

	/**
	 * Joins digest and description in the title and its tooltip; ETC marks text that was cut.
	 */
	private static final String SEPARATOR = " | ";
	private static final String ETC = " ...";

	/**
	 * Receives the display set whose thumbnail got a mouse release.
	 */
	public interface IDisplaySetSelectionListener {
		void selectionChanged(IDisplaySet displaySet);
	}

	/**
	 * Builds the popup from the active hanging's display sets and shows it at the event position.
	 * Picking a display set shows it in the display through initVisDisplay and hides the menu.
	 */
	public static void showAsPopup(MouseEvent e, final VisDisplay2 display) {
		EventUtil.invoke(new Runnable() {
			@Override
			public void run() {
				final JPopupMenu menu = new JPopupMenu();

				DisplaySetSelectionPanel displaySetSelectionPanel = new DisplaySetSelectionPanel(
						DataSelectionManager.getInstance().getActiveHanging().getSplitAndSortRuntime().getDisplaySets(),
						new IDisplaySetSelectionListener() {
							@Override
							public void selectionChanged(IDisplaySet displaySet) {
								// Shows the picked set in the display that opened the popup, then
								// hides the menu so one pick closes it.
								display.initVisDisplay(displaySet, null, true, ActivationMode.MANUAL);
								menu.setVisible(false);
							}
						});
				JScrollPane sp = ComponentFactory.instance.createScrollPane(displaySetSelectionPanel,
						JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER, Boolean.TRUE,
						null);
				// Wheel turns are meant for MouseWheelHandler, which moves the expanded study, so
				// the pane does not scroll on the wheel itself.
				sp.setWheelScrollingEnabled(false);
				menu.add(sp);
				// Popup height is capped at half the screen height; e.g. a 1200 px screen and a
				// preferred height of 900 give 600, and the scroll pane then shows a vertical bar.
				int maxHeight = display.getScreen().getSize().height / 2;
				Dimension preferredPopupSize = displaySetSelectionPanel.getPreferredPopupSize();
				menu.setPreferredSize(new Dimension(preferredPopupSize.width,
						Math.min(maxHeight, preferredPopupSize.height)));
				menu.show(e.getComponent(), e.getX(), e.getY());
				menu.revalidate();
				// Runs after show so the panel has bounds when the current study is scrolled into
				// view.
				displaySetSelectionPanel.postShow();
			}
		});
	}

	/**
	 * May be null; fireDisplaySetSelected checks before calling it.
	 */
	private final IDisplaySetSelectionListener listener;
	/**
	 * Study key to its row, kept in the order studies first appear in the display-set array;
	 * previous/next wheel navigation follows this order.
	 */
	private final OrderedMap<String, StudyPanel> studiesToPanels = new ListOrderedMap<String, StudyPanel>();
	private final MouseWheelHandler mouseWheelHandler = new MouseWheelHandler();
	/**
	 * Key of the expanded study, or null until setCurrentStudy has run with a non-null key.
	 */
	private String currentStudyKey = null;

	/**
	 * @param displaySets
	 *            the display sets to present
	 */
	DisplaySetSelectionPanel(IDisplaySet[] displaySets, IDisplaySetSelectionListener listener) {
		this.listener = listener;
		init(displaySets);
		addMouseWheelListener(mouseWheelHandler);
	}

	/**
	 * Groups display sets by study in a ListOrderedMap so studies keep first-seen order, and
	 * tracks the largest group, starting at 1; e.g. sets A1, B1, A2 give {A:[A1,A2], B:[B1]} and a
	 * maximum of 2.
	 */
	private void init(IDisplaySet[] displaySets) {
		studiesToPanels.clear();
		ListOrderedMap<IStudyData, List<IDisplaySet>> studiesToDisplaySets = new ListOrderedMap<>();
		int maxNumberOfDisplaySets = 1;
		for (IDisplaySet ds : displaySets) {
			IStudyData study = ds.getStudy();
			List<IDisplaySet> disGroup = studiesToDisplaySets.get(study);
			if (disGroup == null) {
				disGroup = new ArrayList<IDisplaySet>();
				studiesToDisplaySets.put(study, disGroup);
			}
			disGroup.add(ds);
			int numberOfDisplaySets = disGroup.size();
			if (numberOfDisplaySets > maxNumberOfDisplaySets) {
				maxNumberOfDisplaySets = numberOfDisplaySets;
			}
		}

		setLayout(new RowLayout(VERTICAL_GAP));
		// The title width budget uses the largest group capped at 8 columns; e.g. 12 sets give 8
		// columns, and with 64 px icons a budget of 512 px, raised to MINIMAL_WIDTH if lower.
		int numberOfColumns = maxNumberOfDisplaySets;
		if (numberOfColumns > MAX_DISPLAYSETS_PER_ROW) {
			numberOfColumns = MAX_DISPLAYSETS_PER_ROW;
		}
		// The first display set's icon is the width sample for all thumbnails, with 64 px when its
		// preferred width is not positive; the array must hold at least one element.
		JComponent exampleIcon = DisplaySetSelectionData.getDisplaySetIcon(displaySets[0], false, true);
		int exampleIconPreferredWidth = (int) (exampleIcon.getPreferredSize().getWidth() > 0 ? exampleIcon
				.getPreferredSize().getWidth() : 64);
		int maxTitleWidth = numberOfColumns * exampleIconPreferredWidth;
		if (maxTitleWidth < MINIMAL_WIDTH) {
			maxTitleWidth = MINIMAL_WIDTH;
		}
		for (Entry<IStudyData, List<IDisplaySet>> entry : studiesToDisplaySets.entrySet()) {
			IStudyData study = entry.getKey();
			List<IDisplaySet> displaySetsOfStudy = entry.getValue();
			// Each row gets as many columns as its own set count, capped at 8, while all rows
			// share one title width budget.
			StudyPanel studyPanel = new StudyPanel(Math.min(MAX_DISPLAYSETS_PER_ROW, displaySetsOfStudy.size()),
					study, displaySetsOfStudy, maxTitleWidth);
			// Rows get the same wheel handler, so turning the wheel over any row moves the
			// expanded study.
			studyPanel.addMouseWheelListener(mouseWheelHandler);
			studiesToPanels.put(study.getKey(), studyPanel);
			add(studyPanel);
		}

		// The start study comes from the last modified view; otherwise from the active hanging's
		// base study. With neither, no row is collapsed, so all rows stay expanded as built.
		String key = null;
		if (VisData.getLastModified() != null) {
			key = VisData.getLastModified().getStudyData().getKey();
		} else {
			IHanging hanging = DataSelectionManager.getInstance().getActiveHanging();
			if (hanging != null) {
				IStudyContainer studyCont = hanging.getStudyContainer();
				if (studyCont != null) {
					key = studyCont.getBaseStudy().getKey();
				}
			}
		}
		if (key != null) {
			setCurrentStudy(key);
		}
	}

	/**
	 * Estimates the popup size from the largest expanded and collapsed row sizes. Width is the
	 * wider of the two plus a scaled 20 px, at least MINIMAL_WIDTH. Height allows for one expanded
	 * row plus a collapsed row and gap for each study, counting at most 10 studies. With no
	 * studies only the insets are counted.
	 */
	final Dimension getPreferredPopupSize() {
		int preferredWidth = getInsets().left + getInsets().right;
		int preferredHeight = getInsets().top + getInsets().bottom;
		if (!studiesToPanels.isEmpty()) {
			Dimension maxPreferredExpandedSize = new Dimension(0, 0);
			Dimension maxPreferredCollapsedSize = new Dimension(0, 0);
			for (StudyPanel studyPanel : studiesToPanels.values()) {
				Dimension prefExpandedSize = studyPanel.getPreferredExpandedSize();
				Dimension prefCollapsedSize = studyPanel.getPreferredCollapsedSize();
				maxPreferredExpandedSize.width = Math.max(maxPreferredExpandedSize.width, prefExpandedSize.width);
				maxPreferredExpandedSize.height = Math.max(maxPreferredExpandedSize.height, prefExpandedSize.height);
				maxPreferredCollapsedSize.width = Math.max(maxPreferredCollapsedSize.width, prefCollapsedSize.width);
				maxPreferredCollapsedSize.height = Math.max(maxPreferredCollapsedSize.height, prefCollapsedSize.height);
			}
			// Calculate preferred size
			preferredWidth += Math.max(maxPreferredCollapsedSize.width, maxPreferredExpandedSize.width)
					+ GUI.getScaledDiagnosticInt(20);
			if (preferredWidth < MINIMAL_WIDTH) {
				preferredWidth = MINIMAL_WIDTH;
			}
			preferredHeight += (studiesToPanels.size() - 1) + VERTICAL_GAP + maxPreferredExpandedSize.height
					+ (maxPreferredCollapsedSize.height + VERTICAL_GAP) * Math.min(studiesToPanels.size(), 10);
		}
		return new Dimension(preferredWidth, preferredHeight);
	}

	/**
	 * Scrolls the expanded row into view through EventUtil.invoke; does nothing when there is no
	 * current key or no row for it.
	 */
	final void postShow() {
		final StudyPanel studyPanel = studiesToPanels.get(currentStudyKey);
		if (studyPanel != null) {
			EventUtil.invoke(new Runnable() {
				@Override
				public void run() {
					scrollRectToVisible(studyPanel.getBounds());
				}
			});
		}
	}

	/**
	 * Acts only when the key differs from the current one: all other rows collapse, and the
	 * matching row, if any, expands and is scrolled to. The key is stored even when no row
	 * matches. Revalidate and repaint run in every case.
	 */
	private void setCurrentStudy(String studyKey) {
		if (!StringUtils.equals(studyKey, currentStudyKey)) {
			for (Entry<String, StudyPanel> studyPanelEntry : studiesToPanels.entrySet()) {
				if (!StringUtils.equals(studyKey, studyPanelEntry.getKey())) {
					studyPanelEntry.getValue().collapse();
				}
			}
			currentStudyKey = null;
			if (studyKey != null) {
				currentStudyKey = studyKey;
				StudyPanel studyPanel = studiesToPanels.get(currentStudyKey);
				if (studyPanel != null) {
					studyPanel.expand();
					scrollRectToVisible(studyPanel.getBounds());
				}
			}
		}
		revalidate();
		repaint();
	}

	/**
	 * Neighbour keys come from the ordered map and are null at either end or when no study is
	 * current; the wheel handler then leaves the selection unchanged.
	 */
	private String getPreviousStudyKey() {
		return studiesToPanels.previousKey(currentStudyKey);
	}

	private String getNextStudyKey() {
		return studiesToPanels.nextKey(currentStudyKey);
	}

	private void fireDisplaySetSelected(IDisplaySet displaySet) {
		if (listener != null) {
			listener.selectionChanged(displaySet);
		}
	}

	/**
	 * Turns wheel unit scrolls into study navigation: a negative rotation (up) moves to the
	 * previous study, a positive one to the next. The event is consumed unless an exception is
	 * thrown; exceptions are logged.
	 */
	private class MouseWheelHandler extends MouseAdapter {

		@Override
		public void mouseWheelMoved(MouseWheelEvent e) {
			try {
				if (e.getScrollType() == MouseWheelEvent.WHEEL_UNIT_SCROLL) {
					int wheelRotation = e.getWheelRotation();
					if (Math.abs(wheelRotation) != 0) {
						String studyKey = (wheelRotation < 0 ? getPreviousStudyKey() : getNextStudyKey());
						if (studyKey != null) {
							setCurrentStudy(studyKey);
						}
					}
				}
				e.consume();
			} catch (Exception ex) {
				ALogger.getLogger(DisplaySetSelectionPanel.class).error(null, ex);
			}
		}

	}

	/**
	 * One study row: a colored strip on the left marks the expanded study, followed by the
	 * clickable title and a table of thumbnails filled row by row. The row starts expanded, and
	 * collapse and expand toggle the table, the strip, the arrow icon and the background.
	 * Preferred sizes for both states are captured at the end of construction.
	 */
	private class StudyPanel extends JPanel {
		private JLabel titleLabel;
		private JComponent indicator;

		private JPanel displaySetsPanel;
		private TableLayout displaySetsLayout;
		/**
		 * Next free table cell; appendDisplaySet advances it and wraps to a new row after
		 * maxColumnIndex.
		 */
		private int currentColumnIndex = 0;
		private final int maxColumnIndex;
		private int currentRowIndex = 0;

		private Icon expandedIcon = null;
		private Icon collapsedIcon = null;
		private Color collapsedBackground = null;
		private Color expandedBackground = null;
		private Dimension prefCollapsedSize = null;
		private Dimension prefExpandedSize = null;

		public StudyPanel(int numberOfColumns, final IStudyData study, List<IDisplaySet> displaySets, int maxWidth) {

			displaySetsLayout = new TableLayout();
			displaySetsPanel = ComponentFactory.instance.createPanel(displaySetsLayout);
			// The column count is fixed at creation; rows start at one and grow as sets are
			// appended.
			maxColumnIndex = numberOfColumns - 1;
			for (int column = 0; column < numberOfColumns; ++column) {
				displaySetsLayout.insertColumn(column, TableLayout.PREFERRED);
			}
			displaySetsLayout.insertRow(0, TableLayout.PREFERRED);
			displaySetsLayout.setVGap(2);
			displaySetsLayout.setHGap(2);

			for (IDisplaySet displaySet : displaySets) {
				appendDisplaySet(displaySet);
			}

			// title
			Color priorColor = getPriorColor(study);
			String digest = DisplaySetLabelGroup.getStudyDigest(study);
			// Study Description (0008,1030)
			String description = study.getDicomObject().getString(Tag.StudyDescription);
			titleLabel = new JLabel();
			// The text is cut to fit maxWidth; when it differs from the bare digest, the tooltip
			// carries the full digest and description.
			String text = getTitleLabelText(digest, description, maxWidth);
			titleLabel.setText(text);
			if (!text.equals(digest)) {
				titleLabel.setToolTipText(digest + SEPARATOR + description);
			}
			titleLabel.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
					if (SwingUtilities.isLeftMouseButton(e) && e.getClickCount() <= 1) {
						// Only a single left click makes this study current; double clicks are
						// ignored.
						setCurrentStudy(study.getKey());
					}
				}
			});
			titleLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			if (priorColor != null) {
				titleLabel.setForeground(priorColor);
			}

			expandedBackground = ColorUtils.brighter(UIManager.getColor("color.primary.1"), 0.75f);
			// Read before the expanded background is set, so collapse restores the panel's initial
			// background.
			collapsedBackground = getBackground();

			// Arrow icons take the title's foreground, so they match the prior-study color when
			// one was set.
			expandedIcon = ArrowIcon.getDownArrowIcon(titleLabel.getForeground(),
					GUI.getScaledDiagnosticInt(10), GUI.getScaledDiagnosticInt(5));
			collapsedIcon = ArrowIcon.getRightArrowIcon(titleLabel.getForeground(),
					GUI.getScaledDiagnosticInt(6), GUI.getScaledDiagnosticInt(12));
			titleLabel.setIcon(expandedIcon);

			// indicator for current study
			setBackground(expandedBackground);
			indicator = (JComponent) Box.createHorizontalStrut(GUI.getScaledDiagnosticInt(5));
			indicator.setOpaque(true);
			// The strip uses the title color as well.
			indicator.setBackground(titleLabel.getForeground());

			JPanel titleArrowPanel = ComponentFactory.instance.createPanel(new RowLayout());
			titleArrowPanel.setBorder(BorderFactory.createEmptyBorder(0, GUI.getScaledDiagnosticInt(5), 0,
					GUI.getScaledDiagnosticInt(10)));
			titleArrowPanel.add(titleLabel);
			titleArrowPanel.add(displaySetsPanel);

			setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
			add(indicator);
			add(titleArrowPanel);
			add(Box.createHorizontalGlue());

			// Taken while the table is visible, so this is the expanded size; the collapsed size
			// is the title's size plus the panel insets and the strip width.
			prefExpandedSize = getPreferredSize();
			prefCollapsedSize = titleLabel.getPreferredSize();
			prefCollapsedSize.width += getInsets().left + getInsets().right + indicator.getPreferredSize().width;
			prefCollapsedSize.height += getInsets().top + getInsets().bottom;
		}

		/**
		 * Sets the label to the digest first so its font is in place, then measures with an
		 * identity FontRenderContext. If the digest plus separator already exceeds maxWidth, "
		 * ..." is appended. Otherwise the separator and description fit either whole or cut.
		 * Example: maxWidth 400, digest plus separator 300, ETC 20 leaves 80 px for the
		 * description.
		 */
		private String getTitleLabelText(String digest, String description, int maxWidth) {
			titleLabel.setText(digest);
			FontRenderContext frc = new FontRenderContext(new AffineTransform(), true, true);
			Font font = titleLabel.getFont();
			String text = digest;
			if (description != null) {
				int digestWidth = (int) font.getStringBounds(text + SEPARATOR, frc).getWidth();
				if (digestWidth > maxWidth) {
					text += ETC;
				} else {
					String descriptionWithSeparator = SEPARATOR + description;
					int wholeDescriptionWidth = (int) font.getStringBounds(descriptionWithSeparator, frc).getWidth();
					double maxAvailableWidthForDescription = maxWidth - digestWidth
							- (int) font.getStringBounds(ETC, frc).getWidth();
					if (maxAvailableWidthForDescription < wholeDescriptionWidth) {
						// Grows the prefix one character at a time from the bare separator; the
						// first prefix reaching the available width is kept with " ...", and a
						// bare separator yields only " ...".
						for (int length = SEPARATOR.length(); length < descriptionWithSeparator.length(); ++length) {
							String substring = descriptionWithSeparator.substring(0, length);
							if ((int) font.getStringBounds(substring, frc).getWidth() >= maxAvailableWidthForDescription) {
								text += substring.equals(SEPARATOR) ? ETC : substring + ETC;
								break;
							}
						}
					} else {
						text += descriptionWithSeparator;
					}
				}
			}
			return text;
		}

		public void collapse() {
			displaySetsPanel.setVisible(false);
			indicator.setVisible(false);
			titleLabel.setIcon(collapsedIcon);
			setBackground(collapsedBackground);
		}

		public void expand() {
			displaySetsPanel.setVisible(true);
			indicator.setVisible(true);
			titleLabel.setIcon(expandedIcon);
			setBackground(expandedBackground);
		}

		public Dimension getPreferredCollapsedSize() {
			return prefCollapsedSize;
		}

		public Dimension getPreferredExpandedSize() {
			return prefExpandedSize;
		}

		/**
		 * Starts a new table row when the column passes maxColumnIndex; e.g. with 8 columns the
		 * ninth set goes to cell "0,1".
		 */
		private void appendDisplaySet(final IDisplaySet displaySet) {
			if (currentColumnIndex > maxColumnIndex) {
				currentColumnIndex = 0;
				++currentRowIndex;
				displaySetsLayout.insertRow(currentRowIndex, TableLayout.PREFERRED);
			}

			final JComponent component = DisplaySetSelectionData.getDisplaySetIcon(displaySet, false, true);
			component.setToolTipText(DisplaySetSelectionData.getDisplaySetLabel(displaySet));
			component.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseEntered(MouseEvent e) {
					component.setBorder(BorderFactory.createLineBorder(BRIGHT_BLUE, 2));
				}

				@Override
				public void mouseExited(MouseEvent e) {
					component.setBorder(BorderFactory.createEmptyBorder());
				}

				@Override
				public void mouseReleased(MouseEvent e) {
					// Selection fires on mouse release over the thumbnail, not on click.
					fireDisplaySetSelected(displaySet);
				}
			});

			// The TableLayout constraint is the string "column,row".
			displaySetsPanel.add(component, currentColumnIndex + "," + currentRowIndex);
			++currentColumnIndex;
		}

		/**
		 * Returns a color only when prior coloring is on, the screen is a color monitor and the
		 * active hanging gives a type other than base or unknown. A first prior and a merged study
		 * each have their own color, and other types share one. Otherwise it returns null, which
		 * keeps the default foreground.
		 */
		private Color getPriorColor(IStudyData study) {
			if (PriorStudyColoring.useDifferentColorsForPriors && GuiUtil.isOnColorMonitor()) {
				StudyType studyType = StudyType.UNKNOWN;
				IHanging activeHanging = DataSelectionManager.getInstance().getActiveHanging();
				if (activeHanging != null && activeHanging.getStudyContainer() != null) {
					studyType = activeHanging.getStudyContainer().getStudyType(study.getKey());
				}
				if (studyType != null && !studyType.equals(StudyType.UNKNOWN)) {
					switch (studyType) {
					case BASE_STUDY:
					case UNKNOWN:
						break;
					case FIRST_PRIOR:
						return PriorStudyColoring.mappingColorPrior1;
					case MERGED:
						return PriorStudyColoring.mappingColorMergedStudies;
					default:
						return PriorStudyColoring.mappingColorPriorX;
					}
				}
			}
			return null;
		}
	}
}
