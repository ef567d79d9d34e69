package com.dordarex.jvision.renderer.fusion;

import com.renvorio.pacs.impaxee.plugin.PluggableComponent;
import com.dordarex.jvision.info.IImageState;

/**
 * Combines two images of the same size into one (fusion). The images come as stored values with
 * a colour table each, or as colours (int ARGB); the result is written into dst from index ofs on,
 * line by line.
 */
public interface IFusionOperator extends PluggableComponent {

	/**
	 * Whether the operator wants the colours after the colour tables (int overload) rather than
	 * the stored values.
	 */
	boolean postLutPreferred();

	void fuse(short[] src1, short[] src2, short[] dst, int width, int height, int ofs, int line, int channel, IImageState state1,
		IImageState state2);

	void fuse(short[] src1, short[] src2, int[] dst, int[] lut, int lutOffset, int width, int height, int ofs, int line, int channel,
		IImageState state1, IImageState state2);

	void fuse(byte[] src1, byte[] src2, byte[] dst, int width, int height, int ofs, int line, int channel, IImageState state1,
		IImageState state2);

	void fuse(byte[] src1, byte[] src2, int[] dst, int[] lut, int lutOffset, int width, int height, int ofs, int line, int channel,
		IImageState state1, IImageState state2);

	void fuse(int[] src1, int[] src2, int[] dst, int width, int height, int ofs, int line, int channel, IImageState state1,
		IImageState state2);

	/**
	 * A text about the fused value at the pixel.
	 */
	String getInfoAt(int x, int y, int channel, int frame);
}
