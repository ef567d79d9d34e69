/*
 * Composes a fused frame from two sources by cutting it at column px = (int)(cx * width) and row
 * py = (int)(cy * height). Rows above py take the columns left of px from img1 and the rest from
 * img2, and rows from py down take the reverse. Every fuse and _fuse overload repeats this same
 * two-band, two-span walk. They differ only in element type and in how a source sample becomes a
 * destination value: copied as is, mapped through one shared table, or mapped through a table per
 * image. The split fractions cx and cy are instance fields read on each call, so a change to them
 * takes effect on the next fuse. Each overload picks its addressing by comparing img1.length with
 * dst.length, and img2 is indexed exactly like img1.
 */
package com.dordarex.jvision.renderer.fusion;

import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.plugin.PluggableComponent;
import com.dordarex.jvision.image.MousePositionDestination;
import com.dordarex.jvision.info.IImageState;

/**
 * Shows the two images in alternating quadrants split by a cross at (cx, cy), given as fractions of width and height.
 */
public class FusionOperatorCross extends FusionOperator implements MousePositionDestination
{
	/**
	 * The label and tooltip come from the message bundle by key, and a new operator starts with
	 * the split at the centre because cx and cy start at 0.5.
	 */
	public FusionOperatorCross()
	{
		super(Messages.getString("FUSION_OPERATOR_CROSS"), null, Messages.getString("FUSION_OPERATOR_CROSS_TOOLTIP"));
	}
	
	@Override
	public boolean postLutPreferred()
	{
		return false;
	}
	
	/**
	 * Returns a separate operator rather than this one, so its split fractions start again at 0.5
	 * and later changes to either operator are not shared.
	 */
	@Override
	public PluggableComponent getInstance()
	{
		return new FusionOperatorCross();
	}

	/**
	 * Fraction of width at which the vertical cut lies, truncated to a column on each call. With
	 * width 101 and 0.5 the cut falls at column 50, and with 0 the left spans are empty, so each
	 * row above py is wholly img2.
	 */
	double				cx					= 0.5;
	/**
	 * Fraction of height at which the horizontal cut lies, truncated the same way. With height 80
	 * and 0.25, rows 0..19 form the upper band, and with 0 every row uses the lower pattern of
	 * img2 then img1.
	 */
	double				cy					= 0.5;

	/**
	 * Gives 0 for every position, size, channel and frame.
	 */
	public double getValueAt(int x, int y, double w, double h, int channel, int frame)
	{
		return 0;
	}
	
	/**
	 * Gives the same fixed text for every pixel, channel and frame.
	 */
	@Override
	public String getInfoAt(int x, int y, int channel, int frame)
	{
		return "cross op";
	}
	
	@Override
	public void fuse(short[] img1, short[] img2, short[] dst, int width, int height, int dx, int dy, int channel, IImageState state1, IImageState state2)
	{
		// Worked case: width 200, height 100, cx 0.25 and cy 0.5 give px 50 and py 50. Rows 0..49
		// copy columns 0..49 from img1 and columns 50..199 from img2, and rows 50..99 copy columns
		// 0..49 from img2 and columns 50..199 from img1.
		int px = (int) (cx * width);
		int py = (int) (cy * height);
		// smaller sources are packed row by row; otherwise they share the destination layout
		if (img1.length < dst.length)
		{
			int i;
			// y is declared outside the loops so the lower-band loop picks up at py without
			// resetting, and together the two loops visit each row 0..height-1 exactly once.
			int y;
			for (y = 0; y < py; y++)
			{
				// dx is the destination offset and dy its row stride, while the packed source row
				// starts at y * width. For example, dx 10, dy 256, width 200 and y 3 give i 778
				// and j 600.
				i = dx + y * dy;
				int j = y * width;
				// x carries over from the left span into the right span, so columns below px and
				// columns from px to width - 1 are each written once.
				int x = 0;
				for (; x < px; x++)
				{
					dst[i + x] = img1[j + x];
				}
				for (; x < width; x++)
				{
					dst[i + x] = img2[j + x];
				}
			}
			// In the lower band the images swap sides, which puts img1 in the bottom-right
			// quadrant and img2 in the bottom-left.
			for (; y < height; y++)
			{
				i = dx + y * dy;
				int j = y * width;
				int x = 0;
				for (; x < px; x++)
				{
					dst[i + x] = img2[j + x];
				}
				for (; x < width; x++)
				{
					dst[i + x] = img1[j + x];
				}
			}
		}
		else
		{
			int i;
			int y;
			for (y = 0; y < py; y++)
			{
				// Here one index serves both sources and the destination, so img1 and img2 must
				// already use dst's offset dx and row stride dy.
				i = dx + y * dy;
				int x = 0;
				for (; x < px; x++)
				{
					dst[i + x] = img1[i + x];
				}
				for (; x < width; x++)
				{
					dst[i + x] = img2[i + x];
				}
			}
			for (; y < height; y++)
			{
				i = dx + y * dy;
				int x = 0;
				for (; x < px; x++)
				{
					dst[i + x] = img2[i + x];
				}
				for (; x < width; x++)
				{
					dst[i + x] = img1[i + x];
				}
			}
		}
	}
	
	@Override
	public void fuse(short[] img1, short[] img2, int[] dst, int[] lut, int lutOffset, int width, int height, int dx, int dy, int channel,
			IImageState state1, IImageState state2)
	{
		// Same cut as the raw short copy, but each sample is mapped through lut instead of being
		// stored directly.
		int px = (int) (cx * width);
		int py = (int) (cy * height);

		if (img1.length < dst.length)
		{
			int i;
			int y;
			for (y = 0; y < py; y++)
			{
				i = dx + y * dy;
				int j = y * width;
				int x = 0;
				for (; x < px; x++)
				{
					// The short is sign-extended, offset, then masked to 16 bits, so the index
					// falls in 0..65535 and lut must cover that range. A stored 0xFFFF with offset
					// 0 reads lut[65535], and 100 with offset -1024 wraps to lut[64612].
					dst[i + x] = lut[(img1[j + x] + lutOffset) & 0xFFFF];
				}
				for (; x < width; x++)
				{
					dst[i + x] = lut[(img2[j + x] + lutOffset) & 0xFFFF];
				}
			}
			for (; y < height; y++)
			{
				i = dx + y * dy;
				int j = y * width;
				int x = 0;
				for (; x < px; x++)
				{
					dst[i + x] = lut[(img2[j + x] + lutOffset) & 0xFFFF];
				}
				for (; x < width; x++)
				{
					dst[i + x] = lut[(img1[j + x] + lutOffset) & 0xFFFF];
				}
			}
		}
		else
		{
			int i;
			int y;
			for (y = 0; y < py; y++)
			{
				i = dx + y * dy;
				int x = 0;
				for (; x < px; x++)
				{
					dst[i + x] = lut[(img1[i + x] + lutOffset) & 0xFFFF];
				}
				for (; x < width; x++)
				{
					dst[i + x] = lut[(img2[i + x] + lutOffset) & 0xFFFF];
				}
			}
			for (; y < height; y++)
			{
				i = dx + y * dy;
				int x = 0;
				for (; x < px; x++)
				{
					dst[i + x] = lut[(img2[i + x] + lutOffset) & 0xFFFF];
				}
				for (; x < width; x++)
				{
					dst[i + x] = lut[(img1[i + x] + lutOffset) & 0xFFFF];
				}
			}
		}
	}
	
	@Override
	public void fuse(byte[] img1, byte[] img2, byte[] dst, int width, int height, int dx, int dy, int channel, IImageState state1, IImageState state2)
	{
		// Byte variant of the raw copy: samples are stored unchanged in dst, using the same cut
		// and addressing.
		int px = (int) (cx * width);
		int py = (int) (cy * height);
		if (img1.length < dst.length)
		{
			int i;
			int y;
			for (y = 0; y < py; y++)
			{
				i = dx + y * dy;
				int j = y * width;
				int x = 0;
				for (; x < px; x++)
				{
					dst[i + x] = img1[j + x];
				}
				for (; x < width; x++)
				{
					dst[i + x] = img2[j + x];
				}
			}
			for (; y < height; y++)
			{
				i = dx + y * dy;
				int j = y * width;
				int x = 0;
				for (; x < px; x++)
				{
					dst[i + x] = img2[j + x];
				}
				for (; x < width; x++)
				{
					dst[i + x] = img1[j + x];
				}
			}
		}
		else
		{
			int i;
			int y;
			for (y = 0; y < py; y++)
			{
				i = dx + y * dy;
				int x = 0;
				for (; x < px; x++)
				{
					dst[i + x] = img1[i + x];
				}
				for (; x < width; x++)
				{
					dst[i + x] = img2[i + x];
				}
			}
			for (; y < height; y++)
			{
				i = dx + y * dy;
				int x = 0;
				for (; x < px; x++)
				{
					dst[i + x] = img2[i + x];
				}
				for (; x < width; x++)
				{
					dst[i + x] = img1[i + x];
				}
			}
		}
	}
	
	@Override
	public void fuse(byte[] img1, byte[] img2, int[] dst, int[] lut, int lutOffset, int width, int height, int dx, int dy, int channel,
			IImageState state1, IImageState state2)
	{
		int px = (int) (cx * width);
		int py = (int) (cy * height);
		if (img1.length < dst.length)
		{
			int i;
			int y;
			for (y = 0; y < py; y++)
			{
				i = dx + y * dy;
				int j = y * width;
				int x = 0;
				for (; x < px; x++)
				{
					// Masking to 8 bits keeps the index in 0..255: byte -128 with offset 0 reads
					// lut[128], and 10 with offset 250 wraps to lut[4].
					dst[i + x] = lut[(img1[j + x] + lutOffset) & 0xFF];
				}
				for (; x < width; x++)
				{
					dst[i + x] = lut[(img2[j + x] + lutOffset) & 0xFF];
				}
			}
			for (; y < height; y++)
			{
				i = dx + y * dy;
				int j = y * width;
				int x = 0;
				for (; x < px; x++)
				{
					dst[i + x] = lut[(img2[j + x] + lutOffset) & 0xFF];
				}
				for (; x < width; x++)
				{
					dst[i + x] = lut[(img1[j + x] + lutOffset) & 0xFF];
				}
			}
		}
		else
		{
			int i;
			int y;
			for (y = 0; y < py; y++)
			{
				i = dx + y * dy;
				int x = 0;
				for (; x < px; x++)
				{
					dst[i + x] = lut[(img1[i + x] + lutOffset) & 0xFF];
				}
				for (; x < width; x++)
				{
					dst[i + x] = lut[(img2[i + x] + lutOffset) & 0xFF];
				}
			}
			for (; y < height; y++)
			{
				i = dx + y * dy;
				int x = 0;
				for (; x < px; x++)
				{
					dst[i + x] = lut[(img2[i + x] + lutOffset) & 0xFF];
				}
				for (; x < width; x++)
				{
					dst[i + x] = lut[(img1[i + x] + lutOffset) & 0xFF];
				}
			}
		}
	}
	
	@Override
	public void fuse(int[] img1, int[] img2, int[] dst, int width, int height, int dx, int dy, int channel, IImageState state1, IImageState state2)
	{
		// Int samples are copied whole, with no mapping or masking.
		int px = (int) (cx * width);
		int py = (int) (cy * height);
		if (img1.length < dst.length)
		{
			int i;
			int y;
			for (y = 0; y < py; y++)
			{
				i = dx + y * dy;
				int j = y * width;
				int x = 0;
				for (; x < px; x++)
				{
					dst[i + x] = img1[j + x];
				}
				for (; x < width; x++)
				{
					dst[i + x] = img2[j + x];
				}
			}
			for (; y < height; y++)
			{
				i = dx + y * dy;
				int j = y * width;
				int x = 0;
				for (; x < px; x++)
				{
					dst[i + x] = img2[j + x];
				}
				for (; x < width; x++)
				{
					dst[i + x] = img1[j + x];
				}
			}
		}
		else
		{
			int i;
			int y;
			for (y = 0; y < py; y++)
			{
				i = dx + y * dy;
				int x = 0;
				for (; x < px; x++)
				{
					dst[i + x] = img1[i + x];
				}
				for (; x < width; x++)
				{
					dst[i + x] = img2[i + x];
				}
			}
			for (; y < height; y++)
			{
				i = dx + y * dy;
				int x = 0;
				for (; x < px; x++)
				{
					dst[i + x] = img2[i + x];
				}
				for (; x < width; x++)
				{
					dst[i + x] = img1[i + x];
				}
			}
		}
	}
	
	@Override
	protected void _fuse(byte[] img1, int[] lut1, int offset1, byte[] img2, int[] lut2, int offset2, int[] dst, int width, int height, int dx, int dy,
			int channel, IImageState state1, IImageState state2)
	{
		// Each image has its own table and offset, so quadrants from img1 and from img2 keep their
		// own mapping within the same frame.
		int px = (int) (cx * width);
		int py = (int) (cy * height);
		if (img1.length < dst.length)
		{
			int i;
			int y;
			for (y = 0; y < py; y++)
			{
				// In this overload i is the packed source row start and k the destination row
				// start, the reverse of the names used in the short-source overloads.
				i = y * width;
				int k = dx + y * dy;
				int x = 0;
				for (; x < px; x++)
				{
					dst[k + x] = lut1[(img1[i + x] + offset1) & 0xff];
				}
				for (; x < width; x++)
				{
					dst[k + x] = lut2[(img2[i + x] + offset2) & 0xff];
				}
			}
			for (; y < height; y++)
			{
				i = y * width;
				int k = dx + y * dy;
				int x = 0;
				for (; x < px; x++)
				{
					dst[k + x] = lut2[(img2[i + x] + offset2) & 0xff];
				}
				for (; x < width; x++)
				{
					dst[k + x] = lut1[(img1[i + x] + offset1) & 0xff];
				}
			}
		}
		else
		{
			int i;
			int y;
			for (y = 0; y < py; y++)
			{
				// With the shared layout, i indexes both sources and dst alike.
				i = dx + y * dy;
				int x = 0;
				for (; x < px; x++)
				{
					dst[i + x] = lut1[(img1[i + x] + offset1) & 0xff];
				}
				for (; x < width; x++)
				{
					dst[i + x] = lut2[(img2[i + x] + offset2) & 0xff];
				}
			}
			for (; y < height; y++)
			{
				i = dx + y * dy;
				int x = 0;
				for (; x < px; x++)
				{
					dst[i + x] = lut2[(img2[i + x] + offset2) & 0xff];
				}
				for (; x < width; x++)
				{
					dst[i + x] = lut1[(img1[i + x] + offset1) & 0xff];
				}
			}
		}
	}
	
	@Override
	protected void _fuse(short[] img1, int[] lut1, int offset1, short[] img2, int[] lut2, int offset2, int[] dst, int width, int height, int dx, int dy,
			int channel, IImageState state1, IImageState state2)
	{
		int px = (int) (cx * width);
		int py = (int) (cy * height);
		if (img1.length < dst.length)
		{
			int i;
			int y;
			for (y = 0; y < py; y++)
			{
				i = dx + y * dy;
				int k = y * width;
				int x = 0;
				for (; x < px; x++)
				{
					dst[i + x] = lut1[(img1[k + x] + offset1) & 0xffff];
				}
				for (; x < width; x++)
				{
					dst[i + x] = lut2[(img2[k + x] + offset2) & 0xffff];
				}
			}
			for (; y < height; y++)
			{
				i = dx + y * dy;
				int k = y * width;
				int x = 0;
				for (; x < px; x++)
				{
					dst[i + x] = lut2[(img2[k + x] + offset2) & 0xffff];
				}
				for (; x < width; x++)
				{
					dst[i + x] = lut1[(img1[k + x] + offset1) & 0xffff];
				}
			}
		}
		else
		{
			int i;
			int y;
			for (y = 0; y < py; y++)
			{
				i = dx + y * dy;
				int x = 0;
				for (; x < px; x++)
				{
					dst[i + x] = lut1[(img1[i + x] + offset1) & 0xffff];
				}
				for (; x < width; x++)
				{
					dst[i + x] = lut2[(img2[i + x] + offset2) & 0xffff];
				}
			}
			for (; y < height; y++)
			{
				i = dx + y * dy;
				int x = 0;
				for (; x < px; x++)
				{
					dst[i + x] = lut2[(img2[i + x] + offset2) & 0xffff];
				}
				for (; x < width; x++)
				{
					dst[i + x] = lut1[(img1[i + x] + offset1) & 0xffff];
				}
			}
		}
	}
	
	@Override
	protected void _fuse(byte[] img1, int[] lut1, int offset1, short[] img2, int[] lut2, int offset2, int[] dst, int width, int height, int dx, int dy,
			int channel, IImageState state1, IImageState state2)
	{
		// For mixed inputs, img1 bytes are masked to 8 bits before lut1 and img2 shorts to 16 bits
		// before lut2, so lut1 is read in 0..255 and lut2 in 0..65535.
		int px = (int) (cx * width);
		int py = (int) (cy * height);
		if (img1.length < dst.length)
		{
			int i;
			int y;
			for (y = 0; y < py; y++)
			{
				i = y * width;
				int k = dx + y * dy;
				int x = 0;
				for (; x < px; x++)
				{
					dst[k + x] = lut1[(img1[i + x] + offset1) & 0xff];
				}
				for (; x < width; x++)
				{
					dst[k + x] = lut2[(img2[i + x] + offset2) & 0xffff];
				}
			}
			for (; y < height; y++)
			{
				i = y * width;
				int k = dx + y * dy;
				int x = 0;
				for (; x < px; x++)
				{
					dst[k + x] = lut2[(img2[i + x] + offset2) & 0xffff];
				}
				for (; x < width; x++)
				{
					dst[k + x] = lut1[(img1[i + x] + offset1) & 0xff];
				}
			}
		}
		else
		{
			int i;
			int y;
			for (y = 0; y < py; y++)
			{
				i = dx + y * dy;
				int x = 0;
				for (; x < px; x++)
				{
					dst[i + x] = lut1[(img1[i + x] + offset1) & 0xff];
				}
				for (; x < width; x++)
				{
					dst[i + x] = lut2[(img2[i + x] + offset2) & 0xffff];
				}
			}
			for (; y < height; y++)
			{
				i = dx + y * dy;
				int x = 0;
				for (; x < px; x++)
				{
					dst[i + x] = lut2[(img2[i + x] + offset2) & 0xffff];
				}
				for (; x < width; x++)
				{
					dst[i + x] = lut1[(img1[i + x] + offset1) & 0xff];
				}
			}
		}
	}
	
	@Override
	protected void _fuse(short[] img1, int[] lut1, int offset1, byte[] img2, int[] lut2, int offset2, int[] dst, int width, int height, int dx, int dy,
			int channel, IImageState state1, IImageState state2)
	{
		// Mirror of the byte/short case: img1 is 16-bit and masked with 0xffff, while img2 is
		// 8-bit and masked with 0xff.
		int px = (int) (cx * width);
		int py = (int) (cy * height);
		if (img1.length < dst.length)
		{
			int i;
			int y;
			for (y = 0; y < py; y++)
			{
				i = dx + y * dy;
				int k = y * width;
				int x = 0;
				for (; x < px; x++)
				{
					dst[i + x] = lut1[(img1[k + x] + offset1) & 0xffff];
				}
				for (; x < width; x++)
				{
					dst[i + x] = lut2[(img2[k + x] + offset2) & 0xff];
				}
			}
			for (; y < height; y++)
			{
				i = dx + y * dy;
				int k = y * width;
				int x = 0;
				for (; x < px; x++)
				{
					dst[i + x] = lut2[(img2[k + x] + offset2) & 0xff];
				}
				for (; x < width; x++)
				{
					dst[i + x] = lut1[(img1[k + x] + offset1) & 0xffff];
				}
			}
		}
		else
		{
			int i;
			int y;
			for (y = 0; y < py; y++)
			{
				i = dx + y * dy;
				int x = 0;
				for (; x < px; x++)
				{
					dst[i + x] = lut1[(img1[i + x] + offset1) & 0xffff];
				}
				for (; x < width; x++)
				{
					dst[i + x] = lut2[(img2[i + x] + offset2) & 0xff];
				}
			}
			for (; y < height; y++)
			{
				i = dx + y * dy;
				int x = 0;
				for (; x < px; x++)
				{
					// In the lower band img2 takes the left span through its 8-bit index, and img1
					// takes the right span through its 16-bit index.
					dst[i + x] = lut2[(img2[i + x] + offset2) & 0xff];
				}
				for (; x < width; x++)
				{
					dst[i + x] = lut1[(img1[i + x] + offset1) & 0xffff];
				}
			}
		}
	}
}
