package com.dordarex.jvision.renderer.fusion;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import com.dordarex.jvision.renderer.fusion.alpha.AlphaBlendingOperator;

import org.junit.jupiter.api.Test;

class FusionOperatorTest {

	@Test
	void alphaBlendingWeighsBothColours() {
		int[] first = { 0xC86432, 0x000000 };
		int[] second = { 0x64C896, 0xFFFFFF };
		int[] dst = new int[2];
		AlphaBlendingOperator.create(75).fuse(first, second, dst, 2, 1, 0, 2, 0, null, null);
		// (192 * first + 64 * second) / 256 per channel
		assertArrayEquals(new int[] { 0xAF7D4B, 0x3F3F3F }, dst);
	}

	@Test
	void crossAlternatesTheQuadrants() {
		int[] first = { 1, 1, 1, 1 };
		int[] second = { 2, 2, 2, 2 };
		int[] dst = new int[4];
		new FusionOperatorCross().fuse(first, second, dst, 2, 2, 0, 2, 0, null, null);
		assertArrayEquals(new int[] { 1, 2, 2, 1 }, dst);
	}
}
