package com.renvorio.pacs.impaxee.config;

import com.renvorio.pacs.config.ConfigurationProviderFactory;
import com.renvorio.pacs.config.IConfigurationProvider;

import java.util.List;

/**
 * The viewer's settings. An entry is reached by its path in this class tree, for example
 * {@code Config.impaxee.jvision.TOPTOOLBAR.IconScaleFactor}, and the same path is its key in
 * {@link ConfigurationProviderFactory#getConfig()}: the default comes from config.properties, and a
 * value that is set is saved in the user's configuration.
 * <p>
 * To add a setting, declare an entry of its type in the nested class of its path and give its
 * default in config.properties. Every call reads the current value.
 */
public final class Config {

	/**
	 * A setting and its key.
	 */
	public abstract static class Entry {

		private final String key;

		private Entry(String key) {
			this.key = key;
		}

		public String getKey() {
			return key;
		}

		/**
		 * The trimmed value, or null when neither the defaults nor the user configure it.
		 */
		protected String getValue() {
			String value = ConfigurationProviderFactory.getConfig().getString(key);
			return value == null ? null : value.trim();
		}

		/**
		 * Stores the value in the user's configuration; null removes it, so the default applies again.
		 */
		protected void setValue(Object value) {
			ConfigurationProviderFactory.getConfig().setString(key, value == null ? null : value.toString());
		}
	}

	/**
	 * A switch; false when not configured.
	 */
	public static final class BooleanEntry extends Entry {

		private BooleanEntry(String key) {
			super(key);
		}

		public boolean get() {
			return Boolean.parseBoolean(getValue());
		}

		public void set(boolean value) {
			setValue(value);
		}
	}

	/**
	 * A whole number, decimal or hexadecimal (0x...); 0 when not configured.
	 */
	public static final class IntEntry extends Entry {

		private IntEntry(String key) {
			super(key);
		}

		public int get() {
			String value = getValue();
			return value == null || value.isEmpty() ? 0 : Integer.decode(value);
		}
	}

	/**
	 * A long whole number, decimal or hexadecimal (0x...); 0 when not configured.
	 */
	public static final class LongEntry extends Entry {

		private LongEntry(String key) {
			super(key);
		}

		public long get() {
			String value = getValue();
			return value == null || value.isEmpty() ? 0 : Long.decode(value);
		}
	}

	/**
	 * A decimal number; 0 when not configured.
	 */
	public static final class DoubleEntry extends Entry {

		private DoubleEntry(String key) {
			super(key);
		}

		public double get() {
			String value = getValue();
			return value == null || value.isEmpty() ? 0 : Double.parseDouble(value);
		}
	}

	/**
	 * A text; null when not configured.
	 */
	public static final class StringEntry extends Entry {

		private StringEntry(String key) {
			super(key);
		}

		public String get() {
			return getValue();
		}

		public void set(String value) {
			setValue(value);
		}
	}

	/**
	 * A list of items, each a node with its own keys: key.0.name, key.1.name, ...
	 */
	public static final class ListEntry extends Entry {

		private ListEntry(String key) {
			super(key);
		}

		public List<IConfigurationProvider> getList() {
			return ConfigurationProviderFactory.getConfig().getList(getKey());
		}
	}

	public static final class impaxee {

		public static final class ARCHIVE {
			/** The image archive folder that the viewer shows when started without one. */
			public static final StringEntry Folder = new StringEntry("impaxee.ARCHIVE.Folder");
		}

		public static final class jvision {

			/**
			 * Hot regions on the views: alpha values from 0 to 1, times in milliseconds.
			 */
			public static final class HR_VISUAL {
				public static final DoubleEntry AlphaIn = new DoubleEntry("impaxee.jvision.HR_VISUAL.AlphaIn");
				public static final DoubleEntry AlphaOut = new DoubleEntry("impaxee.jvision.HR_VISUAL.AlphaOut");
				public static final DoubleEntry AlphaAction = new DoubleEntry("impaxee.jvision.HR_VISUAL.AlphaAction");
				public static final DoubleEntry AlphaDisabled = new DoubleEntry("impaxee.jvision.HR_VISUAL.AlphaDisabled");
				public static final LongEntry DelayFadeIn = new LongEntry("impaxee.jvision.HR_VISUAL.DelayFadeIn");
				public static final LongEntry DelayFadeOut = new LongEntry("impaxee.jvision.HR_VISUAL.DelayFadeOut");
				public static final LongEntry TimeFadeIn = new LongEntry("impaxee.jvision.HR_VISUAL.TimeFadeIn");
				public static final LongEntry TimeFadeOut = new LongEntry("impaxee.jvision.HR_VISUAL.TimeFadeOut");
				public static final LongEntry DurationShowTemporarily = new LongEntry("impaxee.jvision.HR_VISUAL.DurationShowTemporarily");
			}

			public static final class MAPPING {
				/** RGB colour of the display-set labels. */
				public static final IntEntry MappingColor = new IntEntry("impaxee.jvision.MAPPING.MappingColor");
			}

			public static final class NAVIGATION {
				public static final BooleanEntry Loop4DNextModus = new BooleanEntry("impaxee.jvision.NAVIGATION.Loop4DNextModus");
			}

			public static final class PLUGINS {
				/** Rules that start a plugin: items with conditionText and pluginName. */
				public static final ListEntry autoUsePlugin = new ListEntry("impaxee.jvision.PLUGINS.autoUsePlugin");
				/** External applications to hand images to: items with name, processName, commandLine and exportMode. */
				public static final ListEntry externalApplication = new ListEntry("impaxee.jvision.PLUGINS.externalApplication");
			}

			public static final class SCREEN {
				/** Whether each screen shows the display sets of one study only. */
				public static final BooleanEntry OnlyOneStudy = new BooleanEntry("impaxee.jvision.SCREEN.OnlyOneStudy");
			}

			public static final class SEQLABEL {
				public static final BooleanEntry UseFirstImagesForTokens = new BooleanEntry("impaxee.jvision.SEQLABEL.UseFirstImagesForTokens");
			}

			public static final class SEQPANEL {
				/** Size in pixels of a display set's token in the series selection. */
				public static final LongEntry FastSelectionTokenSize = new LongEntry("impaxee.jvision.SEQPANEL.FastSelectionTokenSize");
			}

			public static final class TOPTOOLBAR {
				public static final DoubleEntry IconScaleFactor = new DoubleEntry("impaxee.jvision.TOPTOOLBAR.IconScaleFactor");
				public static final DoubleEntry TouchIconScaleFactor = new DoubleEntry("impaxee.jvision.TOPTOOLBAR.TouchIconScaleFactor");
			}

			/**
			 * What happens to each type of unsaved data (UnsavedDataTypes) when its patient or study is
			 * closed: AUTO_SAVE, ASK_USER or DISCARD.
			 */
			public static final class UNSAVEDDATA {
				public static final StringEntry SetLive = new StringEntry("impaxee.jvision.UNSAVEDDATA.SetLive");
				public static final StringEntry Markups = new StringEntry("impaxee.jvision.UNSAVEDDATA.Markups");
				public static final StringEntry KeyImages = new StringEntry("impaxee.jvision.UNSAVEDDATA.KeyImages");
				public static final StringEntry Registrations = new StringEntry("impaxee.jvision.UNSAVEDDATA.Registrations");
				public static final StringEntry Sessions = new StringEntry("impaxee.jvision.UNSAVEDDATA.Sessions");
			}

			public static final class ValueMapping {

				public static final class SUV {
					public static final BooleanEntry AutoApply = new BooleanEntry("impaxee.jvision.ValueMapping.SUV.AutoApply");
					/** Name of the standardized uptake value method. */
					public static final StringEntry Method = new StringEntry("impaxee.jvision.ValueMapping.SUV.Method");
				}
			}

			public static final class WINDOWING {
				/** The windows of the windowing tree: items with modality, name, center and width. */
				public static final ListEntry PredefinedValues = new ListEntry("impaxee.jvision.WINDOWING.PredefinedValues");
			}
		}

		public static final class workstation {

			public static final class MONITORS {

				public static final class CloneView {
					/** Window bounds x,y,w,h of the clone view of monitor 1. */
					public static final StringEntry LastLocation1 = new StringEntry("impaxee.workstation.MONITORS.CloneView.LastLocation1");
					/** Window bounds x,y,w,h of the clone view of monitor 2. */
					public static final StringEntry LastLocation2 = new StringEntry("impaxee.workstation.MONITORS.CloneView.LastLocation2");
					public static final LongEntry Quality = new LongEntry("impaxee.workstation.MONITORS.CloneView.Quality");
					public static final BooleanEntry Monitor1 = new BooleanEntry("impaxee.workstation.MONITORS.CloneView.Monitor1");
					public static final BooleanEntry Monitor2 = new BooleanEntry("impaxee.workstation.MONITORS.CloneView.Monitor2");
				}
			}
		}
	}

	private Config() {
	}
}
