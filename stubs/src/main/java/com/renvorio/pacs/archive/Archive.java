/*
 * Stand-in for the PACS image archive (a PACS server can't be had): a folder that holds the
 * patients' images and takes back what the viewer stores.
 *
 * Every folder below the archive folder that holds a "series.properties" file is a series folder.
 * Its "series.properties" names the attributes that all its objects share, as lines
 * "Keyword=value" with DICOM keywords (those of org.dcm4che3.data.Tag), multiple values separated
 * by '\', sequence items as "Sequence.0.Keyword=value". Each 8- or 16-bit grey PNG in the folder
 * is one single-frame image, in name order; an optional "<name>.properties" beside it adds or
 * overrides image-level attributes. Every other "*.properties" file in the folder is an object
 * without pixels (its attributes over those of the series); a series folder with nothing but
 * "series.properties" is one such object. Other files are ignored.
 *
 * What the viewer stores is written as new series folders below "<archive>/saved/", one per stored
 * object, named by its SOP Instance UID. They are read like all others, after them, so a stored
 * object replaces an earlier one with the same SOP Instance UID.
 */
package com.renvorio.pacs.archive;

import java.awt.image.BufferedImage;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.ElementDictionary;
import org.dcm4che3.data.Sequence;
import org.dcm4che3.data.Tag;

public class Archive {

	public static final String SERIES_FILE = "series.properties";
	public static final String SAVED_FOLDER = "saved";
	private static final String PROPERTIES = ".properties";
	private static final String PNG = ".png";

	private final Path folder;

	public Archive(File folder) {
		this.folder = folder.toPath();
	}

	public File getFolder() {
		return folder.toFile();
	}

	/**
	 * One object of the archive: its attributes and, for an image, the PNG with its pixels.
	 */
	public static class Entry {
		private final Attributes attributes;
		private final File pixelFile;

		Entry(Attributes attributes, File pixelFile) {
			this.attributes = attributes;
			this.pixelFile = pixelFile;
		}

		public Attributes getAttributes() {
			return attributes;
		}

		/**
		 * The PNG of an image, or null for an object without pixels.
		 */
		public File getPixelFile() {
			return pixelFile;
		}

		/**
		 * Reads the pixels: a grey image whose samples are the stored values.
		 */
		public BufferedImage readPixels() throws IOException {
			BufferedImage image = ImageIO.read(pixelFile);
			if (image == null) {
				throw new IOException("Not a readable image: " + pixelFile);
			}
			return image;
		}
	}

	/**
	 * Reads the attributes of every object in the archive; pixels are read later, by
	 * {@link Entry#readPixels()}. Objects under "saved/" come last.
	 */
	public List<Entry> read() throws IOException {
		List<Path> seriesFolders;
		Path saved = folder.resolve(SAVED_FOLDER);
		try (Stream<Path> files = Files.walk(folder)) {
			seriesFolders = files.filter(p -> p.getFileName().toString().equals(SERIES_FILE))
				.map(Path::getParent)
				.sorted(Comparator.comparing((Path p) -> p.startsWith(saved)).thenComparing(Comparator.naturalOrder()))
				.collect(Collectors.toList());
		}
		List<Entry> entries = new ArrayList<>();
		for (Path seriesFolder : seriesFolders) {
			readSeries(seriesFolder, entries);
		}
		return entries;
	}

	private static void readSeries(Path seriesFolder, List<Entry> entries) throws IOException {
		Attributes series = readAttributes(seriesFolder.resolve(SERIES_FILE));
		List<String> names;
		try (Stream<Path> files = Files.list(seriesFolder)) {
			names = files.map(p -> p.getFileName().toString()).sorted().collect(Collectors.toList());
		}
		int count = entries.size();
		for (String name : names) {
			String lower = name.toLowerCase();
			if (lower.endsWith(PNG)) {
				String base = name.substring(0, name.length() - PNG.length());
				entries.add(new Entry(readAttributes(series, seriesFolder.resolve(base + PROPERTIES)), seriesFolder.resolve(name).toFile()));
			} else if (lower.endsWith(PROPERTIES) && !name.equals(SERIES_FILE)) {
				String base = name.substring(0, name.length() - PROPERTIES.length());
				if (!names.contains(base + PNG)) {
					entries.add(new Entry(readAttributes(series, seriesFolder.resolve(name)), null));
				}
			}
		}
		if (entries.size() == count) {
			entries.add(new Entry(series, null));
		}
	}

	private static Attributes readAttributes(Attributes series, Path file) throws IOException {
		Attributes attributes = new Attributes(series);
		if (Files.exists(file)) {
			attributes.addAll(readAttributes(file));
		}
		return attributes;
	}

	/**
	 * Reads one file of "Keyword=value" lines; blank lines, lines starting with '#' and unknown
	 * keywords are skipped.
	 */
	private static Attributes readAttributes(Path file) throws IOException {
		Attributes attributes = new Attributes();
		for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
			int equals = line.indexOf('=');
			if (!line.isBlank() && !line.startsWith("#") && equals > 0) {
				put(attributes, line.substring(0, equals).trim(), line.substring(equals + 1).trim());
			}
		}
		return attributes;
	}

	private static void put(Attributes attributes, String key, String value) {
		int dot = key.indexOf('.');
		int tag = ElementDictionary.tagForKeyword(dot < 0 ? key : key.substring(0, dot), null);
		if (tag == -1) {
			return;
		}
		if (dot < 0) {
			attributes.setString(tag, null, value.split("\\\\", -1));
			return;
		}
		String rest = key.substring(dot + 1);
		int next = rest.indexOf('.');
		int index = Integer.parseInt(next < 0 ? rest : rest.substring(0, next));
		Sequence sequence = attributes.getSequence(tag);
		if (sequence == null) {
			sequence = attributes.newSequence(tag, index + 1);
		}
		while (sequence.size() <= index) {
			sequence.add(new Attributes());
		}
		if (next > 0) {
			put(sequence.get(index), rest.substring(next + 1), value);
		}
	}

	/**
	 * Writes attributes as "Keyword=value" lines; tags without a keyword are left out.
	 */
	public static void writeAttributes(Attributes attributes, Path file) throws IOException {
		try (BufferedWriter writer = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
			write(attributes, "", writer);
		}
	}

	private static void write(Attributes attributes, String prefix, BufferedWriter writer) throws IOException {
		for (int tag : attributes.tags()) {
			String keyword = ElementDictionary.keywordOf(tag, null);
			Sequence sequence = attributes.getSequence(tag);
			if (keyword == null) {
				continue;
			} else if (sequence != null) {
				for (int i = 0; i < sequence.size(); i++) {
					write(sequence.get(i), prefix + keyword + "." + i + ".", writer);
				}
			} else if (attributes.getStrings(tag).length > 0) {
				writer.write(prefix + keyword + "=" + String.join("\\", attributes.getStrings(tag)));
				writer.newLine();
			}
		}
	}

	/**
	 * Stores one object under "saved/": its attributes and, when pixels is not null, its pixels as
	 * a PNG of the same bit depth. A later {@link #read()} returns it.
	 *
	 * @return the folder written
	 */
	public File store(Attributes attributes, BufferedImage pixels) throws IOException {
		String uid = attributes.getString(Tag.SOPInstanceUID, UUID.randomUUID().toString());
		Path objectFolder = folder.resolve(SAVED_FOLDER).resolve(uid.replaceAll("[^0-9A-Za-z.-]", "_"));
		Files.createDirectories(objectFolder);
		writeAttributes(attributes, objectFolder.resolve(SERIES_FILE));
		if (pixels != null && !ImageIO.write(pixels, "png", objectFolder.resolve("frame" + PNG).toFile())) {
			throw new IOException("No PNG writer for " + pixels);
		}
		return objectFolder.toFile();
	}
}
