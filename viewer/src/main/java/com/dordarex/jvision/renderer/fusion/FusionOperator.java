package com.dordarex.jvision.renderer.fusion;

import com.renvorio.pacs.impaxee.plugin.PluggableComponent;
import com.renvorio.pacs.logging.ALogger;
import com.dordarex.gui.util.TIcon;
import com.dordarex.jvision.info.IImageState;

/**
 * Base of the fusion operators: a named component. The _fuse methods
 * combine two images of stored values, each through its own colour table (applied at its offset),
 * into colours.
 */
public abstract class FusionOperator implements IFusionOperator {

	protected static final ALogger log = ALogger.getLogger(FusionOperator.class);

	private final String name;

	protected FusionOperator(String name) {
		this.name = name;
	}

	protected FusionOperator(String name, TIcon icon, String toolTip) {
		this(name);
	}

	@Override
	public String getComponentName() {
		return name;
	}

	/**
	 * The operator keeps no state of its own, so it is shared.
	 */
	@Override
	public PluggableComponent getInstance() {
		return this;
	}

	/**
	 * The name of the operator.
	 */
	@Override
	public String getInfoAt(int x, int y, int channel, int frame) {
		return name;
	}

	protected abstract void _fuse(byte[] src1, int[] lut1, int lutOffset1, byte[] src2, int[] lut2, int lutOffset2, int[] dst, int width,
		int height, int ofs, int line, int channel, IImageState state1, IImageState state2);

	protected abstract void _fuse(short[] src1, int[] lut1, int lutOffset1, short[] src2, int[] lut2, int lutOffset2, int[] dst, int width,
		int height, int ofs, int line, int channel, IImageState state1, IImageState state2);

	protected abstract void _fuse(byte[] src1, int[] lut1, int lutOffset1, short[] src2, int[] lut2, int lutOffset2, int[] dst, int width,
		int height, int ofs, int line, int channel, IImageState state1, IImageState state2);

	protected abstract void _fuse(short[] src1, int[] lut1, int lutOffset1, byte[] src2, int[] lut2, int lutOffset2, int[] dst, int width,
		int height, int ofs, int line, int channel, IImageState state1, IImageState state2);
}
