/*
 * Composites two 16-bit sources by testing each pixel's img2 colour from lut2: when its low 8 bits
 * are all set, img1's colour from lut1 is written instead, and otherwise the img2 colour is kept.
 * Only the _fuse overload taking two short sources writes to dst; the others log a message and
 * return with dst unchanged. Addressing is chosen by comparing img1.length with dst.length.
 */
package com.dordarex.jvision.renderer.fusion;

import com.renvorio.pacs.impaxee.Messages;
import com.dordarex.jvision.info.IImageState;

/**
* Fusion operator that shows the first image wherever the low byte of the second image's mapped color is 0xff.
*/
public class FusionOperatorCutOff extends FusionOperator

{
	/**
	 * The constructor is private, so this shared instance is the only one, and it declares no
	 * fields of its own.
	 */
	public static final FusionOperatorCutOff	INSTANCE	= new FusionOperatorCutOff();
	
	// <editor-fold defaultstate="collapsed" desc="Constructor">
	private FusionOperatorCutOff()
	{
		super(Messages.getString("FUSION_OPERATOR_CUTOFF"), null, Messages.getString("FUSION_OPERATOR_CUTOFF_TOOLTIP"));
	}
	
	@Override
	public boolean postLutPreferred()
	{
		return false;
	}
	
	// </editor-fold>
	// FusionOperator
	@Override
	public void fuse(short[] img1, short[] img2, short[] dst, int width, int height, int dx, int dy, int channel, IImageState state1, IImageState state2)
	{
		log.warn("not supported!");
		return;
	}
	
	@Override
	public void fuse(short[] img1, short[] img2, int[] dst, int[] lut, int lutOffset, int width, int height, int dx, int dy, int channel,
			IImageState state1, IImageState state2)
	{
		log.warn("not supported2");
		return;
	}
	
	@Override
	public void fuse(byte[] img1, byte[] img2, byte[] dst, int width, int height, int dx, int dy, int channel, IImageState state1, IImageState state2)
	{
		log.warn("not supported3");
		return;
	}
	
	@Override
	public void fuse(byte[] img1, byte[] img2, int[] dst, int[] lut, int lutOffset, int width, int height, int dx, int dy, int channel,
			IImageState state1, IImageState state2)
	{
		log.warn("not supported4");
		return;
	}
	
	@Override
	public void fuse(int[] img1, int[] img2, int[] dst, int width, int height, int dx, int dy, int channel, IImageState state1, IImageState state2)
	{
		log.warn("not supported5");
		return;
	}
	
	@Override
	protected void _fuse(byte[] img1, int[] lut1, int offset1, byte[] img2, int[] lut2, int offset2, int[] dst, int width, int height, int dx, int dy,
			int channel, IImageState state1, IImageState state2)
	{
		log.warn("fusion mode TODO");
		return;
	}
	
	@Override
	protected void _fuse(short[] img1, int[] lut1, int offset1, short[] img2, int[] lut2, int offset2, int[] dst, int width, int height, int dx, int dy,
			int channel, IImageState state1, IImageState state2)
	{
		// Shorter sources are read packed at y * width while dst is written at dx + y * dy;
		// otherwise both are indexed at dx + y * dy.
		if (img1.length < dst.length)
		{
			int i, j;
			for (int y = 0; y < height; y++)
			{
				i = dx + y * dy;
				j = y * width;
				for (int x = 0; x < width; x++)
				{
					// Only the low byte of the mapped value is tested. 0x00FF00FF passes and
					// writes lut1[(img1 + offset1) & 0xffff], while 0x00FF00FE keeps the img2
					// colour.
					if ((lut2[(img2[j + x] + offset2) & 0xffff] & 0xff) == 0xff)
					{
						dst[i + x] = lut1[(img1[j + x] + offset1) & 0xffff];
					}
					else
					{
						dst[i + x] = lut2[(img2[j + x] + offset2) & 0xffff];
					}
				}
			}
		}
		else
		{
			int i;
			for (int y = 0; y < height; y++)
			{
				i = dx + y * dy;
				for (int x = 0; x < width; x++)
				{
					// The same test runs on the shared layout, where img1, img2 and dst are
					// indexed alike.
					if ((lut2[(img2[i + x] + offset2) & 0xffff] & 0xff) == 0xff)
					{
						dst[i + x] = lut1[(img1[i + x] + offset1) & 0xffff];
					}
					else
					{
						dst[i + x] = lut2[(img2[i + x] + offset2) & 0xffff];
					}
				}
			}
		}
	}
	
	@Override
	protected void _fuse(byte[] img1, int[] lut1, int offset1, short[] img2, int[] lut2, int offset2, int[] dst, int width, int height, int dx, int dy,
			int channel, IImageState state1, IImageState state2)
	{
		log.warn("fusion mode TODO");
		return;
	}
	
	@Override
	protected void _fuse(short[] img1, int[] lut1, int offset1, byte[] img2, int[] lut2, int offset2, int[] dst, int width, int height, int dx, int dy,
			int channel, IImageState state1, IImageState state2)
	{
		log.warn("fusion mode TODO");
		return;
	}
}
