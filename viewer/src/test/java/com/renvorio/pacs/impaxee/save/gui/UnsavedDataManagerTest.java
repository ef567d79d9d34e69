/*
 * Runs the viewer on the sample archive and checks UnsavedDataManager after a ROI of display 0 is
 * deleted. Both manageSave and closing the main frame show UnsavedDataDialog through the Answers
 * message handler, which records the listed items and then confirms or aborts as the test sets it.
 * The tests check the MARKUPS presentation states stored in the archive, the window kept open on
 * cancel or on a failed store, the DISCARD and AUTO_SAVE settings, and PatientStudyFilter. The
 * viewer and Answers are static and shared. Before each test the display shows the most recently
 * stored state again, and after each test the Markups setting is cleared.
 */
package com.renvorio.pacs.impaxee.save.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renvorio.pacs.archive.Archive;
import com.renvorio.pacs.archive.SampleArchive;
import com.renvorio.pacs.base.swing.util.EventUtil;
import com.renvorio.pacs.config.ConfigurationProviderFactory;
import com.renvorio.pacs.impaxee.config.Config;
import com.renvorio.pacs.impaxee.data.manager.DataManager;
import com.renvorio.pacs.impaxee.hanging.IPatientRepresentation;
import com.renvorio.pacs.impaxee.keyimages.KeyImageType;
import com.renvorio.pacs.listtext.swingx.util.message.ISelectionMessage;
import com.renvorio.pacs.listtext.swingx.util.message.OptionPaneMessageHandler;
import com.dordarex.base.data.IFrameObjectData;
import com.dordarex.base.data.IStudyData;
import com.dordarex.jvision.image.PickingResult;
import com.dordarex.jvision.main.JVision2;
import com.dordarex.jvision.main.MainFrame2;
import com.dordarex.jvision.vis.Vis2;
import com.dordarex.jvision.vis.VisData;
import com.dordarex.jvision.vis.VisDisplay2;
import com.dordarex.util.message.Message;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The viewer on the sample archive: a ROI of the soft-tissue display is clicked and deleted with
 * the Delete key, then the window is closed; the user's answers come from a message handler.
 */
class UnsavedDataManagerTest {

	@TempDir
	static Path archive;

	/**
	 * One handler for the class; it is pushed in start and again after the viewer is restarted.
	 */
	private static final Answers answers = new Answers();

	/**
	 * Answers the unsaved-data dialog and the yes/no questions as a test sets it.
	 */
	private static class Answers extends OptionPaneMessageHandler {
		/**
		 * dialog is what the test does with the dialog, listed holds the names it showed,
		 * questions counts yes/no questions and answer is returned to each of them.
		 */
		Consumer<UnsavedDataDialog> dialog;
		List<String> listed;
		int questions;
		int answer;

		@Override
		public void showSelectionMessage(ISelectionMessage message) {
			// The cast expects every selection message in these tests to be an UnsavedDataDialog;
			// the names are recorded before the test's action confirms or aborts the dialog.
			UnsavedDataDialog shown = (UnsavedDataDialog) message;
			listed = shown.unsavedData.getAllUnsavedData().stream().map(UnsavedDataElement::getVisibleName).collect(Collectors.toList());
			dialog.accept(shown);
		}

		@Override
		public int yesNo(String title, Object message, Object[] arguments) {
			questions++;
			return answer;
		}
	}

	@BeforeAll
	static void start() throws Exception {
		SampleArchive.write(archive.toFile());
		JVision2.main(new String[] { archive.toString() });
		Message.pushMessageHandler(answers);
	}

	@AfterAll
	static void stop() {
		JVision2.getMainFrame().dispose();
		// A plain OptionPaneMessageHandler is pushed so that later code in the same JVM no longer
		// gets the test's answers.
		Message.pushMessageHandler(new OptionPaneMessageHandler());
	}

	@BeforeEach
	void showTheStoredState() throws Exception {
		answers.listed = null;
		answers.questions = 0;
		// Each test starts from the most recently stored presentation state of display 0.
		EventUtil.invokeSynchronous(() -> display().applyMostRecentPresState(null));
	}

	@AfterEach
	void resetSettings() {
		// Null removes the Markups setting that a test gave.
		ConfigurationProviderFactory.getConfig().setString(Config.impaxee.jvision.UNSAVEDDATA.Markups.getKey(), null);
	}

	private static VisDisplay2 display() {
		return JVision2.getMainFrame().getDisplays().get(0);
	}

	/**
	 * Shows the slice of the ROI in the soft-tissue display, clicks the ROI and presses Delete.
	 */
	private static void deleteROI(int roi) throws Exception {
		// box[0] is the navigation position of the ROI's slice; the centre is the mean of box[1]
		// and box[3] across and of box[2] and box[4] down.
		int[] box = SampleArchive.CT_ROIS[roi];
		EventUtil.invokeSynchronous(() -> {
			display().setNavigationPosition(box[0]);
			Vis2 cell = display().getVisView(0);
			// Painted synchronously first, so the picks below use the geometry of the slice just
			// selected.
			cell.paintImmediately(0, 0, cell.getWidth(), cell.getHeight());
			PickingResult origin = cell.getView().getRenderer().pick(0, 0);
			PickingResult unit = cell.getView().getRenderer().pick(1, 1);
			// Screen points (0,0) and (1,1) give the image position of one pixel step, and the
			// centre is mapped back linearly. For example, with origin.imageX 10 and unit.imageX
			// 10.5, centre 42 gives (42 - 10) / 0.5 = 64.
			int x = (int) Math.round(((box[1] + box[3]) / 2.0 - origin.imageX) / (unit.imageX - origin.imageX));
			int y = (int) Math.round(((box[2] + box[4]) / 2.0 - origin.imageY) / (unit.imageY - origin.imageY));
			cell.dispatchEvent(new MouseEvent(cell, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1));
			KeyStroke delete = KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0);
			// The Delete action bound for the focused window is invoked directly, so no real
			// keyboard focus is needed; notifyAction returns true only if an enabled action ran.
			assertTrue(SwingUtilities.notifyAction(cell.getActionMap().get(cell.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).get(delete)), delete,
				new KeyEvent(cell, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_DELETE, KeyEvent.CHAR_UNDEFINED), cell, 0));
			// The view must record the removal and show no presentation objects any more.
			assertTrue(cell.getView().hasRemovedPO());
			assertTrue(cell.getView().getPresentationObjects().isEmpty());
		});
	}

	private static boolean manageSave() {
		Set<IPatientRepresentation> patients = Set.of(DataManager.getInstance().getPatientRepresentation("DOE-0001"));
		// Checks unsaved data only for patient Doe.
		return new UnsavedDataManager().manageSave(JVision2.getMainFrame(), patients, null);
	}

	private static boolean closeKeepsTheWindow() throws Exception {
		MainFrame2 frame = JVision2.getMainFrame();
		EventUtil.invokeSynchronous(frame::close);
		// A frame that is still displayable after close means the close was refused.
		return frame.isDisplayable();
	}

	private static List<Attributes> savedPresentationStates() throws Exception {
		// Reads the archive from disk each time and keeps only states labelled MARKUPS.
		return new Archive(archive.toFile()).read().stream().map(Archive.Entry::getAttributes)
			.filter(a -> "MARKUPS".equals(a.getString(Tag.ContentLabel))).collect(Collectors.toList());
	}

	private static int shownROIs() {
		int shown = 0;
		for (VisData vis : display().getData().getVisInAllRuns()) {
			shown += vis.getView().getPresentationObjects().size();
		}
		return shown;
	}

	@Test
	void okStoresTheROIsLeftAndTheViewerShowsThemWhenStartedAgain() throws Exception {
		// The count taken before deleting, less the one ROI that is deleted.
		int left = shownROIs() - 1;
		deleteROI(0);
		answers.dialog = dialog -> {
			((AbstractSaveWithDescriptionPanel) dialog.unsavedData.getAllUnsavedData().get(0).getSaveItem()).setDescription("Lesion follow-up");
			dialog.confirmSelection();
		};
		assertTrue(manageSave());
		assertEquals(List.of("Markups of 2 Chest soft tissue (20) (screen 1, display 1)"), answers.listed);
		Attributes state = savedPresentationStates().stream().filter(a -> "Lesion follow-up".equals(a.getString(Tag.ContentDescription)))
			.findFirst().get();
		// The stored state holds one graphic annotation per ROI left.
		assertEquals(left, state.getSequence(Tag.GraphicAnnotationSequence).size());

		JVision2.getMainFrame().dispose();
		// A new start of the viewer; the handler is pushed again so the answers still apply.
		JVision2.main(new String[] { archive.toString() });
		Message.pushMessageHandler(answers);
		assertEquals(left, shownROIs());
		// The slice of the deleted ROI shows none after the restart.
		assertTrue(display().getData().getVis(SampleArchive.CT_ROIS[0][0]).getView().getPresentationObjects().isEmpty());
		answers.listed = null;
		assertTrue(manageSave(), "nothing changed: no dialog");
		assertEquals(null, answers.listed);
	}

	@Test
	void cancelKeepsTheWindowOpen() throws Exception {
		deleteROI(1);
		// Aborting the dialog refuses the close; one item was listed and no state was stored.
		answers.dialog = UnsavedDataDialog::abortSelection;
		int stored = savedPresentationStates().size();
		assertTrue(closeKeepsTheWindow());
		assertEquals(1, answers.listed.size());
		assertEquals(stored, savedPresentationStates().size());
	}

	@Test
	void aFailedStoreAsksAndNoKeepsTheWindowOpen() throws Exception {
		Path saved = archive.resolve(Archive.SAVED_FOLDER);
		Path aside = archive.resolve("saved-aside");
		if (Files.exists(saved)) {
			Files.move(saved, aside);
		}
		// A regular file where the saved folder belongs makes storing fail; the finally block puts
		// the real folder back.
		Files.createFile(saved);
		try {
			deleteROI(2);
			answers.dialog = UnsavedDataDialog::confirmSelection;
			// After the failed store one yes/no question is asked, and No keeps the window open.
			answers.answer = Message.NO;
			assertTrue(closeKeepsTheWindow());
			assertEquals(1, answers.questions);
		} finally {
			Files.delete(saved);
			if (Files.exists(aside)) {
				Files.move(aside, saved);
			}
		}
	}

	@Test
	void discardedTypesSkipTheDialog() throws Exception {
		// With DISCARD, markups are not listed, so no dialog is shown and manageSave returns true.
		ConfigurationProviderFactory.getConfig().setString(Config.impaxee.jvision.UNSAVEDDATA.Markups.getKey(), "DISCARD");
		deleteROI(3);
		assertTrue(manageSave());
		assertEquals(null, answers.listed);
	}

	@Test
	void autoSaveItemsAreSavedEvenWhenTheDialogIsCancelled() throws Exception {
		ConfigurationProviderFactory.getConfig().setString(Config.impaxee.jvision.UNSAVEDDATA.Markups.getKey(), "AUTO_SAVE");
		IFrameObjectData frame = display().getData().getFrameData().get(0);
		// Marking a key image gives the dialog an item to list, since AUTO_SAVE markups are not
		// listed.
		frame.getKeyImageInfo().setMarked(KeyImageType.ForConference, true);
		try {
			deleteROI(4);
			answers.dialog = UnsavedDataDialog::abortSelection;
			int stored = savedPresentationStates().size();
			// Aborting makes manageSave return false, yet the markups are stored anyway, one state
			// more than before.
			assertFalse(manageSave());
			assertEquals(List.of("Key images of 20240312 CT CHEST ABDOMEN"), answers.listed);
			assertEquals(stored + 1, savedPresentationStates().size());
		} finally {
			frame.getKeyImageInfo().setMarked(KeyImageType.ForConference, false);
		}
	}

	@Test
	void patientStudyFilterMatchesTheGivenStudiesOrAllOfThePatients() {
		IPatientRepresentation jane = DataManager.getInstance().getPatientRepresentation("DOE-0001");
		IPatientRepresentation john = DataManager.getInstance().getPatientRepresentation("ROE-0002");
		List<IStudyData> janes = jane.getPatientData().getStudies();
		IStudyData johns = john.getPatientData().getStudies().get(0);

		// A null study list matches every study of the given patients and nothing of other
		// patients.
		PatientStudyFilter all = new PatientStudyFilter(Set.of(jane), null);
		assertEquals(janes, all.getStudies());
		assertTrue(all.isMatchingPatient(jane) && all.isMatchingStudy(janes.get(1)) && all.isMatchingStudyGroup(janes.get(0)));
		assertFalse(all.isMatchingPatient(john) || all.isMatchingStudy(johns) || all.isMatchingStudyGroup(johns));

		// A given study list narrows the studies; the base study then matches neither as a study
		// nor as a study group.
		PatientStudyFilter prior = new PatientStudyFilter(Set.of(jane), List.of(janes.get(1)));
		assertEquals(List.of(janes.get(1)), prior.getStudies());
		assertTrue(prior.isMatchingStudy(janes.get(1)));
		assertFalse(prior.isMatchingStudy(janes.get(0)) || prior.isMatchingStudyGroup(janes.get(0)) || prior.isEmpty());
		// A filter over no patients is empty.
		assertTrue(new PatientStudyFilter(Set.of(), null).isEmpty());
	}
}
