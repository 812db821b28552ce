/*
 * Checks WarpRunner's grid deformations by reading single vertices back in pixels: a warp along a
 * drag, a pinch that holds vertices still, and a bulge away from a centre.
 */
package com.bravebex.boothcore.warp;

import static org.junit.Assert.assertEquals;

import com.bravebex.boothcore.geometry.Size;
import com.bravebex.boothcore.geometry.Vec2;

import org.junit.Test;

/**
 * A 300 x 300 output on a 10 x 10 grid: vertex (col, row) starts at (30 col, 30 row) pixels.
 */
public class WarpRunnerTest {

	private static WarpRunner runner() {
		WarpRunner runner = new WarpRunner(300, 300);
		runner.setInputSize(new Size(30, 30));
		runner.createWarper();
		return runner;
	}

	private static float vertexX(WarpRunner runner, int col, int row) {
		// Converts a vertex's grid position to output pixels, so the asserts read in the 300 x 300
		// space.
		return runner.warper.toPixels(runner.warper.gridPointAt(col, row)).x;
	}

	@Test
	public void warpPushesVerticesAlongThePathWithFalloff() {
		WarpRunner runner = runner();
		runner.addWarp(Vec2.of(120, 150), Vec2.of(150, 150), 60);

		// one step to (150, 150), anchored 30 px further: the radius is 2 cells
		assertEquals(180, vertexX(runner, 5, 5), 0.01);
		assertEquals(150, runner.warper.toPixels(runner.warper.gridPointAt(5, 5)).y, 0.01);
		// Displacement falls off with distance from (150, 150): 30 px at the centre, 15 px one
		// cell out, and none at 60 px.
		assertEquals(195, vertexX(runner, 6, 5), 0.01);
		assertEquals(210, vertexX(runner, 7, 5), 0.01);
	}

	@Test
	public void pinchHoldsVerticesInsideItsRadius() {
		WarpRunner runner = runner();
		runner.pinch(Vec2.of(150, 150), 50);
		runner.addWarp(Vec2.of(120, 150), Vec2.of(150, 150), 60);
		assertEquals(151.5, vertexX(runner, 5, 5), 0.01);

		runner.disablePinch();
		runner.addWarp(Vec2.of(120, 150), Vec2.of(150, 150), 60);
		// The pinched 1.5 px stays, and the unpinched warp adds the full 30.
		assertEquals(181.5, vertexX(runner, 5, 5), 0.01);
	}

	@Test
	public void bulgePushesVerticesAwayFromItsCentre() {
		WarpRunner runner = runner();
		runner.addBulge(Vec2.of(150, 150), 100, 1);

		assertEquals(150, vertexX(runner, 5, 5), 0.01);
		// 30 px out: (1 - 30 / 100)^2 of 30 px more
		assertEquals(194.7, vertexX(runner, 6, 5), 0.01);
		// Vertex 9 sits 120 px out, beyond the 100 px radius, and stays at 270.
		assertEquals(270, vertexX(runner, 9, 5), 0.01);
	}
}
