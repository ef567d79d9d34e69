package com.dordarex.jvision.vis;

import com.renvorio.pacs.impaxee.splitsort.I4DProperties;
import com.renvorio.pacs.impaxee.sync.ISynchronizableImageFrames;
import com.dordarex.jvision.image.View;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * The images of a display, by navigation position: each position holds one image per run (a run
 * is one pass through space, as in 4D data). The current stack, which the display navigates, is
 * the first run.
 */
class VisDataHolder implements Iterable<VisData>, ISynchronizableImageFrames, I4DProperties {

	private final List<VisData[]> positions = new ArrayList<VisData[]>();

	VisDataHolder(VisDisplayData parent) {
	}

	/**
	 * The images of all runs.
	 */
	@Override
	public Iterator<VisData> iterator() {
		List<VisData> all = new ArrayList<VisData>();
		for (VisData[] runs : positions) {
			all.addAll(Arrays.asList(runs));
		}
		return all.iterator();
	}

	/**
	 * A copy of the current stack.
	 */
	List<VisData> getCurrentStack() {
		List<VisData> stack = new ArrayList<VisData>(positions.size());
		for (VisData[] runs : positions) {
			stack.add(runs[0]);
		}
		return stack;
	}

	boolean isEmpty() {
		return positions.isEmpty();
	}

	VisData get(int index) {
		return positions.get(index)[0];
	}

	int getStackLength() {
		return positions.size();
	}

	/**
	 * The position of the image in the current stack, or -1.
	 */
	int getIndex(VisData vis) {
		for (int i = 0; i < positions.size(); i++) {
			if (positions.get(i)[0] == vis) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Adds one position per view, each with one run.
	 */
	void append(View[] views, VisDisplayData displayData, Dimension imgSize) {
		for (View view : views) {
			positions.add(new VisData[] { create(view, displayData, imgSize) });
		}
	}

	/**
	 * Replaces the images: views[i][j] is the image of run j at position i. The positions are
	 * those of the display set's frames, whether its navigation is in space or in time.
	 */
	void set(View[][] views, VisDisplayData displayData, Dimension imgSize, boolean primaryNavigationInSpace) {
		positions.clear();
		for (View[] runs : views) {
			VisData[] vis = new VisData[runs.length];
			for (int j = 0; j < runs.length; j++) {
				vis[j] = create(runs[j], displayData, imgSize);
			}
			positions.add(vis);
		}
	}

	private static VisData create(View view, VisDisplayData displayData, Dimension imgSize) {
		VisData vis = new VisData(displayData, view, imgSize);
		view.setVis(vis);
		return vis;
	}

	/**
	 * Puts the image at the position of the current stack.
	 */
	void replace(int index, VisData vis) {
		positions.get(index)[0] = vis;
	}

	/**
	 * Takes the image of the view out; a position left without images goes too.
	 *
	 * @return the image, or null when no image has the view
	 */
	VisData remove(View view) {
		for (int i = 0; i < positions.size(); i++) {
			VisData[] runs = positions.get(i);
			for (int j = 0; j < runs.length; j++) {
				if (runs[j].getView() == view) {
					VisData removed = runs[j];
					List<VisData> rest = new ArrayList<VisData>(Arrays.asList(runs));
					rest.remove(j);
					if (rest.isEmpty()) {
						positions.remove(i);
					} else {
						positions.set(i, rest.toArray(new VisData[0]));
					}
					return removed;
				}
			}
		}
		return null;
	}
}
