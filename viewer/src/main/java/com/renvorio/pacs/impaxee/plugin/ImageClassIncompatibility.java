package com.renvorio.pacs.impaxee.plugin;

import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.hanging.IDisplaySet;
import com.renvorio.pacs.listtext.lta.util.Modality;
import com.dordarex.base.data.IImageInformation;
import com.dordarex.base.data.IImageInformation.ImageClass;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.stream.Collectors;

/**
 * Incompatible image class/modality for a specific plugin.
 */
public class ImageClassIncompatibility implements IPluginDataIncompatibility {

	private static final String	UNKNOWN_MODALITY		= IImageInformation.ImageClass.UNKNOWN.name();
	/**
	 * Names of PT and NM. When both are supported, the message shows them as one localized PET
	 * entry.
	 */
	private static final Set<String> PET_MODALITIES = EnumSet.of(IImageInformation.ImageClass.PT, IImageInformation.ImageClass.NM).stream().map(ImageClass::name).collect(Collectors.toSet());
	/**
	 * Image class names that are exactly two characters long, plus UNKNOWN. Only sets made
	 * entirely of these get the enumerated message.
	 */
	private static final Set<String> FILTERED_IMAGE_CLASSES = Arrays.stream(IImageInformation.ImageClass.values()).map(ImageClass::name).filter(modality -> modality.length() == 2 || UNKNOWN_MODALITY.equals(modality)).collect(Collectors.toSet());

	private final IImageInformation		image;
	private final SortedSet<String> supportedModalities;


	/**
	 * Checks the image class of the specified display set against the supported image classes.
	 *
	 * @param displaySet    the display set
	 * @param supportedImageClasses the supported image classes (generally for a specific plugin)
	 * @return {@link ImageClassIncompatibility} or <code>null</code> if the image class is supported
	 */
	public static ImageClassIncompatibility checkCompatibility(IDisplaySet displaySet, Set<ImageClass> supportedImageClasses) {
		IImageInformation image = displaySet.getOneObject().getImageInformation();
		if (supportedImageClasses.contains(image.getImageClass())) {
			return null;
		}
		// A TreeSet keeps the supported names sorted, so message text and argument order are
		// stable.
		return create(image, supportedImageClasses.stream().map(ImageClass::name).collect(Collectors.toCollection(() -> new TreeSet<String>())));
	}


	/**
	 * Creates a new instance of the incompatibility with the specified image and expected modality.
	 *
	 * @param image         the image with the different image class. The returned incompatibility message will refer to this image's image class
	 * @param type the supported modality
	 * @return {@link ImageClassIncompatibility}
	 */
	public static ImageClassIncompatibility create(IImageInformation image, Modality type) {
		// A single expected modality, given by its DICOM code.
		return create(image, new TreeSet<>(Collections.singleton(type.dicom())));
	}

	
	/**
	 * Creates a new instance of the incompatibility with the specified image and expected modalities.
	 *
	 * @param image               the image with the different image class. The returned incompatibility message will refer to this image's image class
	 * @param supportedModalities the supported modalities (or image classes)
	 * @return {@link ImageClassIncompatibility}
	 */
	public static ImageClassIncompatibility create(IImageInformation image, SortedSet<String> supportedModalities) {
		return new ImageClassIncompatibility(image, supportedModalities);
	}


	private ImageClassIncompatibility(IImageInformation image, SortedSet<String> supportedModalities) {
		this.image = image;
		this.supportedModalities = supportedModalities;
	}


	@Override
	public String getMessage() {
		return "Unsupported image class (expected: " + supportedModalities + "; was: " + image.getImageClass() + ")";
	}
	
	
	@Override
	public String getLocalizedMessage() {
		String modality = image.getModality();
		// If the modality itself is acceptable, the image class is what is reported as
		// unsupported; otherwise the modality is.
		if (supportedModalities.contains(modality)) {
			return getLocalizedMessage("UnsupportedImageClass", image.getImageClass().name());
		}
		
		return getLocalizedMessage("UnsupportedModality", modality);

	}
	
	
	private String getLocalizedMessage(String propertyKeyPart, String actualValue) {
		// Example: {CT, MR, NM, PT, UNKNOWN} drops UNKNOWN, merges NM and PT into the PET label,
		// and leaves 3 entries, giving key "...Message.3" with those three names followed by the
		// actual value. A set containing only UNKNOWN leaves 0 entries and uses "...Message.0".
		if (FILTERED_IMAGE_CLASSES.containsAll(supportedModalities) || supportedModalities.size() == 1) {
			TreeSet<String> filteredModalities = new TreeSet<>(supportedModalities);
			filteredModalities.remove(UNKNOWN_MODALITY);
			if (filteredModalities.containsAll(PET_MODALITIES)) {
				filteredModalities.removeAll(PET_MODALITIES);
				filteredModalities.add(Messages.getString("ImageClassIncompatibility.PETModality.Name"));
			}
			int filteredModalityCount = filteredModalities.size();
			if (filteredModalityCount <= 3) {
				List<String> args = new ArrayList<>(filteredModalities);
				args.add(actualValue);
				return MessageFormat.format(Messages.getString("ImageClassIncompatibility." + propertyKeyPart + ".Message." + filteredModalityCount), args.toArray());
			}
		}
		// Used for more than three entries, or for mixed sets with more than one member; only the
		// actual value is shown.
		return MessageFormat.format(Messages.getString("ImageClassIncompatibility." + propertyKeyPart + ".Message.Default"), actualValue);
	}



	@Override
	public String toString() {
		return getMessage();
	}

}
