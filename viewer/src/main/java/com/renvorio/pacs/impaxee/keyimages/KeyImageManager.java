package com.renvorio.pacs.impaxee.keyimages;

import com.dordarex.base.data.IFrameObjectData;
import com.dordarex.base.data.IImageObjectData;
import com.dordarex.base.data.ISeriesData;
import com.dordarex.base.data.IStudyData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.Predicate;

/**
 * The key images of one study, read from the marks of its frames.
 */
public class KeyImageManager {

	private final IStudyData study;

	public KeyImageManager(IStudyData study) {
		this.study = study;
	}

	/**
	 * The first frame that carries a key image mark, or null.
	 */
	public static IFrameObjectData getFirstMarked(Iterator<IFrameObjectData> frames) {
		while (frames.hasNext()) {
			IFrameObjectData frame = frames.next();
			if (frame.getKeyImageInfo().isMarked()) {
				return frame;
			}
		}
		return null;
	}

	/**
	 * The frames marked for any type.
	 */
	public List<IFrameObjectData> getKeyImages() {
		return getFrames(frame -> frame.getKeyImageInfo().isMarked());
	}

	public List<IFrameObjectData> getKeyImages(KeyImageType type) {
		return getFrames(frame -> frame.getKeyImageInfo().isMarked(type));
	}

	/**
	 * The types whose marks differ from the saved ones on some frame.
	 */
	public KeyImageType[] getModifiedTypes() {
		List<KeyImageType> types = new ArrayList<>();
		for (KeyImageType type : KeyImageType.values()) {
			if (!getFrames(frame -> frame.getKeyImageInfo().isModified(type)).isEmpty()) {
				types.add(type);
			}
		}
		return types.toArray(new KeyImageType[0]);
	}

	List<IFrameObjectData> getFrames(Predicate<IFrameObjectData> filter) {
		List<IFrameObjectData> frames = new ArrayList<>();
		for (ISeriesData series : study.getSeries()) {
			for (IImageObjectData object : series.getObjects()) {
				for (IFrameObjectData frame : object.frames()) {
					if (filter.test(frame)) {
						frames.add(frame);
					}
				}
			}
		}
		return frames;
	}
}
