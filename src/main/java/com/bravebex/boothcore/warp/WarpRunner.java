package com.bravebex.boothcore.warp;

import com.bravebex.boothcore.geometry.Size;
import com.bravebex.boothcore.geometry.Vec2;

public class WarpRunner {
	public MeshWarper warper;
	public int scaleY;
	public int scaleX;
	private Size outputSize;
	private Size inputSize;

	private int iterations = 1;

	private float stepScale = 1;

	public WarpRunner(int outputWidth, int outputHeight) {
		outputSize = new Size(outputWidth, outputHeight);
	}

	public void setStepScale(float stepScale) {
		this.stepScale = stepScale;
	}

	public void setInputSize(Size inputSize) {
		this.inputSize = inputSize;

		// Integer division, e.g. output 720 over input 30 gives 24.
		scaleX = outputSize.width / inputSize.width;
		scaleY = outputSize.height / inputSize.height;
	}

	/**
	 * setInputSize must be called first. This replaces the warper, dropping earlier warps.
	 */
	public void createWarper() {
		warper = new MeshWarper();
		warper.initMesh(inputSize, outputSize);
	}

	/**
	 * Splits start to finish into `iterations` equal steps, e.g. length 30 with 3 steps warps
	 * around 10, 20 and 30 along the path, each within radius. With 0 iterations nothing is
	 * warped.
	 */
	public void addWarp(Vec2 start, Vec2 finish, float radius) {
		// discretization of the path in `iterations` steps
		Vec2 dir = Vec2.subtract(finish, start);
		Vec2 vecNormalized = Vec2.normalize(dir);

		float len = Vec2.length(dir);
		float step = len / iterations;

		// position
		Vec2 pos = new Vec2();

		for (int j = 0; j < iterations; j++) {
			pos = Vec2.add(pos, Vec2.scale(vecNormalized, step));

			Vec2 newPos = Vec2.add(start, pos);

			// The anchor lies one step, times stepScale, further along the path; the distance to
			// it sets how far the points move.
			Vec2 anchor = Vec2.add(newPos, Vec2.scale(vecNormalized, step * stepScale));
			// Steps whose position or anchor is not a number are skipped.
			if (!Float.isNaN(newPos.x) && !Float.isNaN(anchor.x))
				warper.circularWarp(newPos, anchor, radius);
		}
	}

	/**
	 * radius becomes the pinch strength: points within it of vec move only slightly.
	 */
	public void pinch(Vec2 vec, float radius) {
		warper.enablePinch(vec, radius);
	}

	public void disablePinch() {
		warper.disablePinch();
	}

	public void addBulge(Vec2 vec, float radius, float intensity) {
		warper.bulgeAt(vec, radius, intensity);
	}

	/**
	 * Sets the exponent of the falloff curves.
	 */
	public void setFalloff(float power) {
		warper.setFalloffPower(power);
	}

	public void setIterations(int iterations) {
		this.iterations = iterations;
	}
}
