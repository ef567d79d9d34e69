/*
 * Decides whether SUV value mapping can be offered for a display, and switches it on for newly
 * loaded frames or volumes. Support checks narrow step by step from display to display set, then
 * to one frame and finally to its DICOM attributes. The 3D plugins also require every slice to
 * share one acquisition delay. SUV data is created on demand and cached on the display set, with
 * study-wide data on the study. Whether SUV is switched on automatically depends on a
 * configuration flag.
 */
package com.renvorio.pacs.impaxee.valuemapping.suv;

import com.renvorio.pacs.base.util.Product;
import com.renvorio.pacs.data.shared.valuemapping.DecayCorrectionMethod;
import com.renvorio.pacs.data.shared.valuemapping.ISUVData;
import com.renvorio.pacs.data.shared.valuemapping.ISUVStudyData;
import com.renvorio.pacs.data.shared.valuemapping.IStandardizedUptakeValueMethod;
import com.renvorio.pacs.data.shared.valuemapping.IValueMappingFactory;
import com.renvorio.pacs.data.shared.valuemapping.SUVData;
import com.renvorio.pacs.data.shared.valuemapping.SUVMapping;
import com.renvorio.pacs.data.shared.valuemapping.SUVStudyData;
import com.renvorio.pacs.data.shared.valuemapping.StandardizedUptakeValueMethod;
import com.renvorio.pacs.data.shared.valuemapping.ValueMappingUtils;
import com.renvorio.pacs.impaxee.config.Config;
import com.renvorio.pacs.impaxee.hanging.DisplaySetUtils;
import com.renvorio.pacs.impaxee.hanging.IDisplaySet;
import com.renvorio.pacs.impaxee.valuemapping.ValueMappingProperties;
import com.dordarex.base.data.IFrameObjectData;
import com.dordarex.base.data.IImageInformation;
import com.dordarex.base.data.IStudyData;
import com.dordarex.base.data.ImageInformation2;
import com.dordarex.jvision.image.View;
import com.dordarex.jvision.plugin.PluginName;
import com.dordarex.jvision.renderer.IWindowableRenderer;
import com.dordarex.jvision.util.TwoDArrayIterator;
import com.dordarex.jvision.vis.VisData;
import com.dordarex.jvision.vis.VisDisplay2;

import java.util.Date;
import java.util.EnumSet;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Stream;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;

public class SUVUtil {

	/**
	 * Read once when the class is initialised, so later configuration changes do not affect
	 * automatic activation.
	 */
	private static final boolean autoApplySUV = Config.impaxee.jvision.ValueMapping.SUV.AutoApply.get();

	/**
	 * Acquisition Date (0008,0022) and Acquisition Time (0008,0032) combined.
	 */
	private static final long ACQUISITION_DATE_AND_TIME = 0x0008002200080032L;
	/**
	 * Series Date (0008,0021) and Series Time (0008,0031) combined.
	 */
	private static final long SERIES_DATE_AND_TIME = 0x0008002100080031L;

	/**
	 * All plugins supporting SUV for 3D.
	 */
	private static final Set<PluginName> SUPPORTED_3D_PLUGINS = EnumSet.of(PluginName.EMPR, PluginName.FUSION);
	/**
	 * All plugins supporting suv. If a plugin from this list doesn't support suv in 3D, it has to be manually handled in {@link #getSUVSupport(VisDisplay2)}
	 */
	private static final Set<PluginName> SUPPORTED_PLUGINS = EnumSet.of(PluginName.DEFAULT, PluginName.ADDSUB, PluginName.ANIM2D, PluginName.NUK);


	static {
		// Adds the 3D plugins to the general set, so they pass the general plugin check in
		// getSUVSupport before the 3D-only check runs.
		SUPPORTED_PLUGINS.addAll(SUPPORTED_3D_PLUGINS);
	}


	private SUVUtil() {
		// utility class
	}

	public static boolean isSUVPermitted() {
		return !Product.isCDViewer();
	}

	/**
	 * The checks run in a fixed order: missing data, then the plugin, then the PET data, then the
	 * 3D restriction. For example, FUSION with complete PET data whose slices have different
	 * acquisition delays returns SupportedOnlyIn2D.
	 */
	static SUVSupport getSUVSupport(VisDisplay2 vd) {
		if (vd == null || vd.getData() == null || vd.getData().getDisplaySet() == null) {
			return SUVSupport.UnsupportedData;
		}

		// getPlugin() is used without a null check, so a display whose data has no plugin fails
		// here.
		PluginName activePlugin = vd.getData().getPlugin().getPluginName();
		if (!SUPPORTED_PLUGINS.contains(activePlugin)) {
			return SUVSupport.UnsupportedPlugin;
		}

		Optional<IDisplaySet> displaySet = getSUVDisplaySet(vd);
		if (displaySet.isPresent() && isSUVSupported(displaySet.get())) {
			// isSUVEnabledForVolume may create SUV data and store it on the display set, so even
			// this query has that side effect.
			if (SUPPORTED_3D_PLUGINS.contains(activePlugin) && !isSUVEnabledForVolume(displaySet.get())) {
				return SUVSupport.SupportedOnlyIn2D;
			}
			return SUVSupport.Supported;
		}

		return SUVSupport.UnsupportedData;
	}

	public static boolean isSUVSupported(VisDisplay2 vd) {
		// SupportedOnlyIn2D counts as unsupported here.
		return getSUVSupport(vd) == SUVSupport.Supported;
	}

	public static boolean isSUVSupported(IDisplaySet displaySet) {
		// Only one object of the display set is examined, taken as representative of the whole
		// set.
		return displaySet != null && isSUVSupported(displaySet.getOneObject());
	}

	private static boolean isSUVSupported(IFrameObjectData frame) {
		return frame != null && isSUVSupported(frame.getImageInformation());
	}

	private static boolean isSUVSupported(IImageInformation image) {
		return image != null && isSUVSupported(image.getDataset(), image.getImageClass());
	}

	static boolean isSUVSupported(Attributes image) {
		// The image class is derived from the SOP Class UID, because a bare attribute set has no
		// image information to ask.
		return image != null && isSUVSupported(image, ImageInformation2.getImageClass(image.getString(Tag.SOPClassUID)));
	}

	private static boolean isSUVSupported(Attributes image, IImageInformation.ImageClass imageClass) {
		// All four conditions must hold. The Units value is compared case-insensitively.
		return imageClass == IImageInformation.ImageClass.PT
			&& ValueMappingUtils.containsDateAndTime(ACQUISITION_DATE_AND_TIME, image)
			&& isBQML(image.getString(Tag.Units))
			&& DecayCorrectionMethod.isSupported(image);
	}
	
	/**
	 * Similar to {@link #isSUVApplicableForVolume(Optional, ISUVData)}, but creates the SUV Data itself and can therefore be called before SUV had a chance to be activated.
	 * Returns <code>true</code> when the DICOM data is incomplete or every slice has identical acquisition time.
	 */
	private static boolean isSUVEnabledForVolume(IDisplaySet displaySet) {
		ISUVData suvData = getSUVDataForFrame(Optional.of(displaySet), displaySet.getOneObject());
		// Incomplete DICOM data is accepted here. Otherwise the slices of the display set must all
		// have an equal acquisition delay.
		return !suvData.isDataFromDicomComplete() || suvData.getAcquisitionDelayStatus(DisplaySetUtils.getAttributes(displaySet)) == ISUVData.AcquisitionDelayStatus.ALL_EQUAL;
	}

	private static boolean isBQML(String x) {
		return "BQML".equalsIgnoreCase(x);
	}

	/**
	 * Returns true if in <code>vd</code> at least one view uses SUV
	 */
	static boolean isSUVActive(VisDisplay2 vd) {
		// Stops at the first view whose SUV renderer holds an SUVMapping.
		for(VisData visData : vd.getVis()) {
			if (isSUVActive(visData.getView())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns true if the SUV value mapping renderer of <code>view</code> uses SUV
	 */
	public static boolean isSUVActive(View view) {
		if (view != null) {
			IWindowableRenderer renderer = view.getValueMappingRenderer(IValueMappingFactory.ValueMappingFactoryType.SUV);
			return renderer != null && renderer.getImageState().getCurrentValueMapping() instanceof SUVMapping;
		} else {
			return false;
		}
	}

	public static boolean isSUVApplicable(VisDisplay2 display, ISUVData suvData) {
		if (display == null || display.getData() == null) {
			return false;
		}

		PluginName activePlugin = display.getData().getPlugin().getPluginName();
		// 3D plugins need the volume rule. Every other plugin only needs SUV data that requires no
		// further input.
		if (SUPPORTED_3D_PLUGINS.contains(activePlugin)) {
			return isSUVApplicableForVolume(getSUVDisplaySet(display), suvData);
		} else {
			return isSUVApplicableForFrame(suvData);
		}
	}

	private static boolean isSUVApplicableForFrame(ISUVData suvData) {
		return !suvData.needsData();
	}

	private static boolean isSUVApplicableForVolume(Optional<IDisplaySet> displaySet, ISUVData suvData) {
		// Stricter than isSUVEnabledForVolume: data that still needs input is rejected, and the
		// display set must exist.
		return displaySet.isPresent()
			&& !suvData.needsData()
			&& suvData.getAcquisitionDelayStatus(DisplaySetUtils.getAttributes(displaySet.get())) == ISUVData.AcquisitionDelayStatus.ALL_EQUAL;
	}

	/**
	 * Activates SUV for a newly loaded frame.
	 */
	public static void initSUVMappingForFrame(VisDisplay2 display, IWindowableRenderer renderer) {
		initSUVMapping(display, renderer, SUVUtil::isSUVApplicableForFrame);
	}

	/**
	 * Activates SUV for 3D plugins.
	 */
	public static void initSUVMappingForVolume(VisDisplay2 display, IWindowableRenderer renderer) {
		if (display == null || display.getData() == null) {
			return;
		}

		// The display set is resolved once, before the predicate is built, so the predicate uses
		// the set found at initialisation.
		Optional<IDisplaySet> displaySet = getSUVDisplaySet(display);
		initSUVMapping(display, renderer, (suvData) -> isSUVApplicableForVolume(displaySet, suvData));
	}

	private static void initSUVMapping(VisDisplay2 display, IWindowableRenderer renderer, Predicate<ISUVData> isSUVApplicable) {
		// If the renderer's own frame fails the PET checks, neither panel state is touched.
		if (renderer == null || !isSUVSupported(renderer.getFrameObjectData())) {
			return;
		}

		if (display != null) {
			// update suv enabled state of the ValueMappingPanel
			display.updateSUVEnabledState();
		}

		// activateSUV runs only when auto-apply is configured and a display exists. The selection
		// state is refreshed only if a mapping was actually set.
		if (autoApplySUV && display != null && activateSUV(display, renderer, isSUVApplicable)) {
			// update suv selection state of the ValueMappingPanel
			display.updateSUVSelectionState();
		}
	}

	private static boolean activateSUV(VisDisplay2 display, IWindowableRenderer renderer, Predicate<ISUVData> isSUVApplicable) {
		// SUV data is fetched or created, and possibly cached, even when SUV is not permitted.
		ISUVData suvData = getSUVDataForFrame(display, renderer.getFrameObjectData());
		if (isSUVPermitted() && isSUVApplicable.test(suvData)) {
			renderer.getImageState().setCurrentValueMapping(new ImpaxEESUVMapping(suvData, new ValueMappingProperties(renderer)));
			return true;
		}
		return false;
	}

	static Optional<IDisplaySet> getSUVDisplaySet(VisDisplay2 display) {
		// With zero or one display set the stream is not filtered, so a single non-PET set is
		// still returned. With several sets only SUV-capable ones are kept, and findAny may return
		// any of them.
		Set<IDisplaySet> displaySets = display.getData().getDisplayPlugin().getDisplaySets();
		Stream<IDisplaySet> filteredDisplaySets = displaySets.stream();
		if (displaySets.size() > 1) {
			// out of the available DisplaySets, filter for PET.
			filteredDisplaySets = filteredDisplaySets.filter(SUVUtil::isSUVSupported);
		}

		return filteredDisplaySets.findAny();
	}

	public static ISUVData getSUVDataForFrame(VisDisplay2 display, IFrameObjectData loadedFrame) {
		Optional<IDisplaySet> displaySet;
		// Without a display or its data, the display set is empty, so getSUVDataForFrame falls
		// back to the study.
		if (display != null && display.hasData()) {
			displaySet = getSUVDisplaySet(display);
		} else {
			displaySet = Optional.empty();
		}
		return getSUVDataForFrame(displaySet, loadedFrame);
	}

	public static ISUVData getSUVDataForFrame(Optional<IDisplaySet> displaySet, IFrameObjectData loadedFrame) {
		ISUVData data = null;
		// Cached data on the display set wins. Otherwise new SUVData is built from the frame and
		// kept on the display set if there is one. With no display set, each call builds fresh
		// SUVData.
		if (displaySet.isPresent()) {
			data = displaySet.get().getSUVData();
		}

		if (data == null) {
			// The loaded frame must be non-null, and its grandparent is used as the study.
			// Study-wide SUV data is created once, using the configured default method, and then
			// reused.
			IStudyData study = loadedFrame.getParent().getParent();
			ISUVStudyData suvStudyData = study.getSUVData();
			if (suvStudyData == null) {
				suvStudyData = new SUVStudyData(loadedFrame.getDicomObject(), getDefaultMethod());
				study.setSUVData(suvStudyData);
			}
			data = new SUVData(loadedFrame.getDicomObject(), getBaseDateForSUVCalculation(displaySet), suvStudyData);
			if(displaySet.isPresent()) {
				displaySet.get().setSUVData(data);
			}
		}
		return data;
	}
	
	/**
	 * Gives the series date-time as the base only when it is present, not later than the
	 * acquisition date-time, and every frame has that same acquisition date-time. For example,
	 * with series 10:00 and every frame acquired at 10:05 the result is 10:00. If one frame is at
	 * 10:07 the result is null.
	 */
	private static Date getBaseDateForSUVCalculation(Optional<IDisplaySet> displaySetOptional) {
		if (!displaySetOptional.isPresent()) {
			return null;
		}
		
		IDisplaySet displaySet = displaySetOptional.get();
		Attributes dataset = displaySet.getOneObject().getDicomObject();
		Date seriesDateTime = ValueMappingUtils.getDateAndTime(SERIES_DATE_AND_TIME, dataset);
		Date acquisitionDateTime = ValueMappingUtils.getDateAndTime(ACQUISITION_DATE_AND_TIME, dataset);
		if (seriesDateTime == null || acquisitionDateTime == null || seriesDateTime.after(acquisitionDateTime)) {
			return null;
		}
		
		// Check if all frames have the same acquisition time
		for (IFrameObjectData frame : new TwoDArrayIterator<>(displaySet.getFrames())) {
			Date date = frame.getImageInformation().getAcquisitionDateTime();
			if (date == null || !date.equals(acquisitionDateTime)) {
				return null;
			}
		}

		return seriesDateTime;
	}

	public static StandardizedUptakeValueMethod[] getMethods() {
		return StandardizedUptakeValueMethod.values();
	}

	static IStandardizedUptakeValueMethod getDefaultMethod() {
		try {
			// The configured text must match an enum constant name exactly. Any failure, including
			// a null value, falls back to BodyWeight.
			return StandardizedUptakeValueMethod.valueOf(Config.impaxee.jvision.ValueMapping.SUV.Method.get());
		} catch (Exception e) {
			return StandardizedUptakeValueMethod.BodyWeight;
		}
	}

	/**
	 * Result of getSUVSupport. Only Supported lets isSUVSupported(VisDisplay2) return true.
	 */
	enum SUVSupport {
		Supported,
		SupportedOnlyIn2D,
		UnsupportedPlugin,
		UnsupportedData
	}

}
