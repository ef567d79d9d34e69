/*
 * Stands for one archive image that is also its own single frame, reading its pixels from the
 * archive entry only on first use. Pixels come either directly through getRawDataContainer, which
 * blocks the caller, or in the background when a listener asks for them, with one shared daemon
 * thread doing those loads one after another. The frame's lock guards the cached container and the
 * waiting listeners, and listeners are told on the Swing event thread once the read ends.
 */
package com.renvorio.pacs.impaxee.data.manager;

import com.renvorio.pacs.archive.Archive;
import com.renvorio.pacs.impaxee.keyimages.KeyImageInfo;
import com.dordarex.base.data.IFrameListener;
import com.dordarex.base.data.IFrameObjectData;
import com.dordarex.base.data.IImageInformation;
import com.dordarex.base.data.IImageObjectData;
import com.dordarex.base.data.ISeriesData;
import com.dordarex.base.data.ImageInformation2;
import com.dordarex.base.data.RawDataContainer;
import com.dordarex.base.data.RawDataContainerTokenData;
import com.dordarex.base.data.TokenData;

import java.awt.EventQueue;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.dcm4che3.data.Attributes;

/**
 * A single-frame image of the archive: the image object and its one frame. Its pixels are read
 * from the archive when first needed.
 */
class FrameData implements IImageObjectData, IFrameObjectData {

	/**
	 * One daemon thread for all frames, so background reads run in submission order and never keep
	 * the program alive.
	 */
	private static final ExecutorService LOADER = Executors.newSingleThreadExecutor(runnable -> {
		Thread thread = new Thread(runnable, "Frame loader");
		thread.setDaemon(true);
		return thread;
	});

	private final SeriesData parent;
	private final Archive.Entry entry;
	private final IImageInformation imageInformation;
	private final KeyImageInfo keyImageInfo = new KeyImageInfo();
	private final TokenData tokenData = new RawDataContainerTokenData(this);
	private final List<IFrameListener> listeners = new ArrayList<>();
	private RawDataContainer rawDataContainer;

	FrameData(SeriesData parent, Archive.Entry entry) {
		this.parent = parent;
		this.entry = entry;
		this.imageInformation = new ImageInformation2(entry.getAttributes());
	}

	@Override
	public ISeriesData getParent() {
		return parent;
	}

	@Override
	public Attributes getDicomObject() {
		return entry.getAttributes();
	}

	@Override
	public IFrameObjectData[] frames() {
		return new IFrameObjectData[] { this };
	}

	@Override
	public IImageInformation getImageInformation() {
		return imageInformation;
	}

	@Override
	public KeyImageInfo getKeyImageInfo() {
		return keyImageInfo;
	}

	@Override
	public TokenData getTokenData() {
		return tokenData;
	}

	/**
	 * Nothing to switch: the token of an archive frame is always made from its pixels.
	 */
	@Override
	public void setRawDataContainerToken() {
	}

	@Override
	public synchronized RawDataContainer getRawDataContainer() {
		// Reads once and caches; a failed read leaves the field null, so the next call tries
		// again.
		if (rawDataContainer == null) {
			try {
				rawDataContainer = new RawDataContainer(entry.readPixels());
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		return rawDataContainer;
	}

	@Override
	public void addListener(IFrameListener listener) {
		synchronized (this) {
			if (rawDataContainer == null) {
				listeners.add(listener);
				// Only the first waiting listener starts a load; later ones join it, so one read
				// at most is pending per frame.
				if (listeners.size() == 1) {
					LOADER.execute(this::load);
				}
				return;
			}
		}
		// Reached only when the pixels are already there: the listener hears at once, on the
		// caller's thread and outside the lock.
		listener.frameAvailable(this, null);
	}

	private void load() {
		String error = null;
		try {
			getRawDataContainer();
		} catch (UncheckedIOException e) {
			error = e.getCause().getMessage();
		}
		List<IFrameListener> waiting;
		// Takes and clears the waiting listeners under the lock; a listener added afterwards finds
		// the pixels loaded or, after a failure, starts a new load.
		synchronized (this) {
			waiting = new ArrayList<>(listeners);
			listeners.clear();
		}
		String reason = error;
		EventQueue.invokeLater(() -> {
			for (IFrameListener listener : waiting) {
				if (reason == null) {
					listener.frameAvailable(this, null);
				} else {
					listener.notifyHasError(reason);
				}
			}
		});
	}
}
