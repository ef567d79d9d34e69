/*
 * Writes a sample archive for the image archive stand-in (see Archive), from synthetic phantoms:
 * - Doe^Jane: a current CT study with two series of the same slices in one frame of reference
 *   (soft-tissue and lung window), a presentation state with rectangle ROIs on the soft-tissue
 *   series, and a prior PET study whose PT series carries what SUV needs;
 * - Roe^John: one small MR study of 8-bit images.
 * Usage: SampleArchive [folder], default "sample-archive".
 */
package com.renvorio.pacs.archive;

import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;
import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import javax.imageio.ImageIO;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Sequence;
import org.dcm4che3.data.Tag;

public class SampleArchive {

	public static final String CT_IMAGE_STORAGE = "1.2.840.10008.5.1.4.1.1.2";
	public static final String PET_IMAGE_STORAGE = "1.2.840.10008.5.1.4.1.1.128";
	public static final String MR_IMAGE_STORAGE = "1.2.840.10008.5.1.4.1.1.4";
	public static final String GRAYSCALE_SOFTCOPY_PRESENTATION_STATE_STORAGE = "1.2.840.10008.5.1.4.1.1.11.1";

	public static final int CT_SIZE = 256;
	public static final int CT_SLICES = 20;
	public static final double CT_PIXEL_SPACING = 1.5;
	public static final double CT_SLICE_SPACING = 5;
	public static final int PT_SIZE = 128;
	public static final int PT_SLICES = 20;
	public static final double PT_RESCALE_SLOPE = 1.5;
	public static final int MR_SIZE = 128;
	public static final int MR_SLICES = 8;
	/**
	 * The rectangle ROIs of the soft-tissue series' presentation state, each as slice index (from
	 * 0), left, top, right and bottom in image pixels: five of different sizes on consecutive
	 * slices around the liver lesion, one alone on the spine further away.
	 */
	public static final int[][] CT_ROIS = { { 8, 172, 175, 186, 189 }, { 9, 169, 172, 189, 192 }, { 10, 166, 169, 192, 195 },
		{ 11, 168, 171, 190, 193 }, { 12, 170, 173, 188, 191 }, { 17, 112, 163, 144, 195 } };

	public static void main(String[] args) throws IOException {
		File folder = new File(args.length > 0 ? args[0] : "sample-archive");
		write(folder);
		System.out.println("Sample archive written to " + folder.getAbsolutePath());
	}

	public static void write(File folder) throws IOException {
		Path root = folder.toPath();

		Attributes jane = patient("Doe^Jane", "DOE-0001", "19630415", "F");
		jane.setString(Tag.PatientWeight, null, "70");
		jane.setString(Tag.PatientSize, null, "1.68");

		Attributes ct = study(jane, "CT", "20240312", "101500", "CT CHEST ABDOMEN");
		String frameOfReference = uid("ct frame of reference");
		Attributes softTissue = series(ct, "CT", 2, "Chest soft tissue", CT_IMAGE_STORAGE, "40", "400");
		Attributes lung = series(ct, "CT", 3, "Chest lung", CT_IMAGE_STORAGE, "-600", "1500");
		for (Attributes series : new Attributes[] { softTissue, lung }) {
			series.setString(Tag.FrameOfReferenceUID, null, frameOfReference);
			series.setString(Tag.RescaleIntercept, null, "-1024");
			series.setString(Tag.RescaleSlope, null, "1");
			series.setString(Tag.AcquisitionDate, null, "20240312");
			series.setString(Tag.AcquisitionTime, null, "101800");
			writeSeries(root.resolve("DOE-0001/ct/" + series.getString(Tag.SeriesNumber)), series, CT_SIZE, CT_SLICES,
				CT_PIXEL_SPACING, CT_SLICE_SPACING, 16, SampleArchive::ctValue);
		}
		writePresentationState(root.resolve("DOE-0001/ct/pr"), ct, softTissue);

		Attributes pet = study(jane, "PT", "20230207", "083000", "PET WHOLE BODY");
		Attributes pt = series(pet, "PT", 1, "PET FDG AC", PET_IMAGE_STORAGE, "6000", "12000");
		pt.setString(Tag.FrameOfReferenceUID, null, uid("pet frame of reference"));
		pt.setString(Tag.SeriesDate, null, "20230207");
		pt.setString(Tag.SeriesTime, null, "093000");
		pt.setString(Tag.AcquisitionDate, null, "20230207");
		pt.setString(Tag.AcquisitionTime, null, "093000");
		pt.setString(Tag.Units, null, "BQML");
		pt.setString(Tag.DecayCorrection, null, "START");
		pt.setString(Tag.CorrectedImage, null, "ATTN", "DECY");
		pt.setString(Tag.RescaleIntercept, null, "0");
		pt.setString(Tag.RescaleSlope, null, Double.toString(PT_RESCALE_SLOPE));
		Sequence radiopharmaceutical = pt.newSequence(Tag.RadiopharmaceuticalInformationSequence, 1);
		Attributes fdg = new Attributes();
		fdg.setString(Tag.Radiopharmaceutical, null, "Fluorodeoxyglucose");
		fdg.setString(Tag.RadiopharmaceuticalStartTime, null, "083000");
		fdg.setString(Tag.RadionuclideTotalDose, null, "370000000");
		fdg.setString(Tag.RadionuclideHalfLife, null, "6586.2");
		radiopharmaceutical.add(fdg);
		writeSeries(root.resolve("DOE-0001/pet/1"), pt, PT_SIZE, PT_SLICES, 3, CT_SLICE_SPACING, 16, SampleArchive::ptStoredValue);

		Attributes john = patient("Roe^John", "ROE-0002", "19580921", "M");
		Attributes mr = study(john, "MR", "20240105", "141000", "MR HEAD");
		Attributes t1 = series(mr, "MR", 1, "T1 axial", MR_IMAGE_STORAGE, "128", "256");
		t1.setString(Tag.FrameOfReferenceUID, null, uid("mr frame of reference"));
		writeSeries(root.resolve("ROE-0002/mr/1"), t1, MR_SIZE, MR_SLICES, 1.8, 6, 8, SampleArchive::mrValue);
	}

	/**
	 * The CT phantom in Hounsfield units at pixel (x, y) of slice z: air, a body ellipse of soft
	 * tissue with two lungs, a spine and, in the middle slices, a liver lesion.
	 */
	public static int ctHounsfield(int x, int y, int z) {
		double u = (x - CT_SIZE / 2.0) / (CT_SIZE / 2.0);
		double v = (y - CT_SIZE / 2.0) / (CT_SIZE / 2.0);
		if (ellipse(u, v, 0, 0.08, 0.85, 0.6) > 1) {
			return -1000;
		} else if (ellipse(u, v, 0, 0.4, 0.12, 0.12) <= 1) {
			return 700;
		} else if (ellipse(u, v, -0.38, 0, 0.25, 0.33) <= 1 || ellipse(u, v, 0.38, 0, 0.25, 0.33) <= 1) {
			return -850;
		} else if (Math.abs(z - CT_SLICES / 2) < 4 && ellipse(u, v, 0.4, 0.42, 0.08, 0.08) <= 1) {
			return 120;
		}
		return 40;
	}

	/**
	 * The stored CT value (Hounsfield units less the rescale intercept of -1024).
	 */
	public static int ctValue(int x, int y, int z) {
		return ctHounsfield(x, y, z) + 1024;
	}

	/**
	 * The PET phantom's activity concentration in Bq/ml: a warm body, a hot lesion and bladder.
	 */
	public static double ptActivity(int x, int y, int z) {
		double u = (x - PT_SIZE / 2.0) / (PT_SIZE / 2.0);
		double v = (y - PT_SIZE / 2.0) / (PT_SIZE / 2.0);
		if (ellipse(u, v, 0, 0.08, 0.85, 0.6) > 1) {
			return 0;
		} else if (Math.abs(z - PT_SLICES / 2) < 3 && ellipse(u, v, 0.3, 0.2, 0.08, 0.08) <= 1) {
			return 40000;
		} else if (z >= PT_SLICES - 4 && ellipse(u, v, 0, 0.1, 0.15, 0.12) <= 1) {
			return 60000;
		}
		return 5000 + 100 * z;
	}

	public static int ptStoredValue(int x, int y, int z) {
		return (int) Math.round(ptActivity(x, y, z) / PT_RESCALE_SLOPE);
	}

	/**
	 * The MR phantom, 8-bit: a bright skull ring around darker brain with two ventricles.
	 */
	public static int mrValue(int x, int y, int z) {
		double u = (x - MR_SIZE / 2.0) / (MR_SIZE / 2.0);
		double v = (y - MR_SIZE / 2.0) / (MR_SIZE / 2.0);
		double head = ellipse(u, v, 0, 0, 0.75, 0.9);
		if (head > 1) {
			return 0;
		} else if (head > 0.8) {
			return 220;
		} else if (ellipse(u, v, -0.15, -0.1, 0.08, 0.25 - 0.02 * z) <= 1 || ellipse(u, v, 0.15, -0.1, 0.08, 0.25 - 0.02 * z) <= 1) {
			return 40;
		}
		return 130 + 3 * z;
	}

	private static double ellipse(double u, double v, double cu, double cv, double ru, double rv) {
		return (u - cu) * (u - cu) / (ru * ru) + (v - cv) * (v - cv) / (rv * rv);
	}

	private static Attributes patient(String name, String id, String birthDate, String sex) {
		Attributes patient = new Attributes();
		patient.setString(Tag.PatientName, null, name);
		patient.setString(Tag.PatientID, null, id);
		patient.setString(Tag.PatientBirthDate, null, birthDate);
		patient.setString(Tag.PatientSex, null, sex);
		return patient;
	}

	private static Attributes study(Attributes patient, String modality, String date, String time, String description) {
		Attributes study = new Attributes(patient);
		study.setString(Tag.StudyInstanceUID, null, uid(patient.getString(Tag.PatientID) + " study " + date));
		study.setString(Tag.StudyDate, null, date);
		study.setString(Tag.StudyTime, null, time);
		study.setString(Tag.StudyDescription, null, description);
		study.setString(Tag.AccessionNumber, null, modality + date);
		return study;
	}

	private static Attributes series(Attributes study, String modality, int number, String description, String sopClass,
			String windowCenter, String windowWidth) {
		Attributes series = new Attributes(study);
		series.setString(Tag.SeriesInstanceUID, null, uid(study.getString(Tag.StudyInstanceUID) + " series " + number));
		series.setString(Tag.SeriesNumber, null, Integer.toString(number));
		series.setString(Tag.SeriesDescription, null, description);
		series.setString(Tag.Modality, null, modality);
		series.setString(Tag.SOPClassUID, null, sopClass);
		series.setString(Tag.ImageType, null, "ORIGINAL", "PRIMARY", "AXIAL");
		series.setString(Tag.WindowCenter, null, windowCenter);
		series.setString(Tag.WindowWidth, null, windowWidth);
		series.setString(Tag.ImageOrientationPatient, null, "1", "0", "0", "0", "1", "0");
		series.setString(Tag.PhotometricInterpretation, null, "MONOCHROME2");
		return series;
	}

	/**
	 * Writes series.properties and, per slice, a grey PNG of the given bit depth with its
	 * image-level attributes.
	 */
	private static void writeSeries(Path folder, Attributes series, int size, int slices, double pixelSpacing,
			double sliceSpacing, int bits, Phantom phantom) throws IOException {
		Files.createDirectories(folder);
		Attributes shared = new Attributes(series);
		shared.setInt(Tag.Rows, null, size);
		shared.setInt(Tag.Columns, null, size);
		shared.setString(Tag.PixelSpacing, null, Double.toString(pixelSpacing), Double.toString(pixelSpacing));
		shared.setString(Tag.SliceThickness, null, Double.toString(sliceSpacing));
		shared.setInt(Tag.BitsAllocated, null, bits);
		shared.setInt(Tag.BitsStored, null, bits);
		Archive.writeAttributes(shared, folder.resolve(Archive.SERIES_FILE));
		double origin = -size * pixelSpacing / 2;
		for (int z = 0; z < slices; z++) {
			String name = String.format("%04d", z + 1);
			double location = -sliceSpacing * slices / 2 + z * sliceSpacing;
			Attributes image = new Attributes();
			image.setString(Tag.SOPInstanceUID, null, uid(series.getString(Tag.SeriesInstanceUID) + " image " + z));
			image.setInt(Tag.InstanceNumber, null, z + 1);
			image.setString(Tag.ImagePositionPatient, null, Double.toString(origin), Double.toString(origin), Double.toString(location));
			image.setString(Tag.SliceLocation, null, Double.toString(location));
			Archive.writeAttributes(image, folder.resolve(name + ".properties"));
			BufferedImage png = new BufferedImage(size, size, bits == 8 ? BufferedImage.TYPE_BYTE_GRAY : BufferedImage.TYPE_USHORT_GRAY);
			WritableRaster raster = png.getRaster();
			for (int y = 0; y < size; y++) {
				for (int x = 0; x < size; x++) {
					raster.setSample(x, y, 0, phantom.value(x, y, z));
				}
			}
			ImageIO.write(png, "png", folder.resolve(name + ".png").toFile());
		}
	}

	/**
	 * Writes a grayscale softcopy presentation state that references every slice of the series and
	 * has one closed polyline (a rectangle, in image pixels) per ROI of CT_ROIS.
	 */
	private static void writePresentationState(Path folder, Attributes study, Attributes series) throws IOException {
		String seriesUID = series.getString(Tag.SeriesInstanceUID);
		Attributes state = new Attributes(study);
		state.setString(Tag.SeriesInstanceUID, null, uid(seriesUID + " presentation states"));
		state.setString(Tag.SOPInstanceUID, null, uid(seriesUID + " presentation state 1"));
		state.setString(Tag.SOPClassUID, null, GRAYSCALE_SOFTCOPY_PRESENTATION_STATE_STORAGE);
		state.setString(Tag.Modality, null, "PR");
		state.setString(Tag.SeriesNumber, null, "100");
		state.setString(Tag.SeriesDescription, null, "ROIs");
		state.setString(Tag.ContentLabel, null, "ROIS");
		state.setString(Tag.ContentDescription, null, "Liver lesion and spine");
		state.setString(Tag.PresentationCreationDate, null, "20240312");
		state.setString(Tag.PresentationCreationTime, null, "113000");
		state.setString(Tag.ContentCreatorName, null, "Smith^Anna");
		Attributes referencedSeries = new Attributes();
		referencedSeries.setString(Tag.SeriesInstanceUID, null, seriesUID);
		Sequence images = referencedSeries.newSequence(Tag.ReferencedImageSequence, CT_SLICES);
		for (int z = 0; z < CT_SLICES; z++) {
			images.add(referencedImage(seriesUID, z));
		}
		state.newSequence(Tag.ReferencedSeriesSequence, 1).add(referencedSeries);
		Sequence annotations = state.newSequence(Tag.GraphicAnnotationSequence, CT_ROIS.length);
		for (int[] roi : CT_ROIS) {
			Attributes annotation = new Attributes();
			annotation.newSequence(Tag.ReferencedImageSequence, 1).add(referencedImage(seriesUID, roi[0]));
			Attributes graphic = new Attributes();
			graphic.setString(Tag.GraphicAnnotationUnits, null, "PIXEL");
			graphic.setString(Tag.GraphicType, null, "POLYLINE");
			graphic.setInt(Tag.GraphicData, null, roi[1], roi[2], roi[3], roi[2], roi[3], roi[4], roi[1], roi[4], roi[1], roi[2]);
			annotation.newSequence(Tag.GraphicObjectSequence, 1).add(graphic);
			annotations.add(annotation);
		}
		Files.createDirectories(folder);
		Archive.writeAttributes(state, folder.resolve(Archive.SERIES_FILE));
	}

	private static Attributes referencedImage(String seriesUID, int z) {
		Attributes image = new Attributes();
		image.setString(Tag.ReferencedSOPInstanceUID, null, uid(seriesUID + " image " + z));
		return image;
	}

	private interface Phantom {
		int value(int x, int y, int z);
	}

	/**
	 * A UID under the 2.25 root, derived from name so that every run writes the same archive.
	 */
	private static String uid(String name) {
		ByteBuffer bytes = ByteBuffer.allocate(16);
		UUID uuid = UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8));
		bytes.putLong(uuid.getMostSignificantBits()).putLong(uuid.getLeastSignificantBits());
		return "2.25." + new BigInteger(1, bytes.array());
	}
}
