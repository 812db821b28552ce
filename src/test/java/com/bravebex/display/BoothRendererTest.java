/*
 * Exercises BoothRenderer and its helpers on a stored face. The tests cover a full render into
 * saved files and session values, the alternation of two deformation sets, a render with no start
 * image, PixelSampler's clipping, sticker fading and greying, and FaceLayout's vanishing point.
 * Sticker positions are given y-up, so y = H - 400 is pixel row 400.
 */
package com.bravebex.display;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;

import com.bravebex.boothcore.geometry.Size;
import com.bravebex.boothcore.geometry.Vec2;
import com.bravebex.boothcore.util.Bounds;
import com.bravebex.boothcore.util.FaceData;
import com.bravebex.boothcore.util.ImageStorage;
import com.bravebex.boothcore.warp.WarpRunner;
import com.bravebex.uglybooth.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;

/**
 * Renders on Robolectric's 320 x 470 screen, with the eye points at (112, 188) and (208, 188).
 */
@RunWith(RobolectricTestRunner.class)
public class BoothRendererTest {
	private static final int W = 320, H = 470;
	private final Context context = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = context.getSharedPreferences(AppPaths.getSettingsPrefsName(), Context.MODE_PRIVATE);

	@Before
	public void storeFace() {
		// The chin at (160, 338) and the jaw point at (208, 310) lie close to the screen-fraction
		// frame that the input screen stores.
		FaceData.getInstance(context).setFace(new FaceData.Face(new PointF(112, 188), new PointF(208, 188),
				new PointF(160, 338), new PointF(208, 310)));
	}

	private static WarpRunner scene() {
		WarpRunner scene = new WarpRunner(W, H);
		scene.setInputSize(new Size(10, 10));
		scene.createWarper();
		return scene;
	}

	private static Bitmap ground(int color) {
		Bitmap bitmap = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		return bitmap;
	}

	@Test
	public void renderSavesRenderedAndOriginalWithThumbnails() throws Exception {
		// A 10 px checkerboard: for pixel i, x = i % W and y = i / W, and the square is white when
		// x / 10 + y / 10 is even.
		int[] squares = new int[W * H];
		for (int i = 0; i < squares.length; i++)
			squares[i] = (i % W / 10 + i / W / 10) % 2 == 0 ? Color.WHITE : Color.BLACK;
		Bitmap start = Bitmap.createBitmap(squares, W, H, Bitmap.Config.ARGB_8888);
		ImageStorage.save(start, AppPaths.TEMP_DIR, AppPaths.getStartImageName(), Bitmap.CompressFormat.PNG, 100);
		long before = System.currentTimeMillis();

		BoothRenderer.renderBooth(context, W, H);

		assertEquals("rendered", prefs.getString("STATUS", null));
		String time = prefs.getString("LAST_IMAGE", null);
		assertTrue(Long.parseLong(time) >= before);
		for (String name : new String[] { time + "_r.jpg", time + "_o.jpg" }) {
			assertEquals(W, BitmapFactory.decodeFile(AppPaths.FILES_DIR + name).getWidth());
			// Thumbnails are a third of the width: 320 / 3 = 106 by integer division.
			assertEquals(W / 3, BitmapFactory.decodeFile(AppPaths.THUMBS_DIR + name).getWidth());
		}
		Bitmap rendered = BitmapFactory.decodeFile(AppPaths.FILES_DIR + time + "_r.jpg");
		int changed = 0;
		// Sampling every second pixel over the face area gives 60 x 100 = 6000 samples; more than
		// 1000 with a green change above 100 means the squares moved under the face.
		for (int y = 150; y < 350; y += 2)
			for (int x = 100; x < 220; x += 2)
				if (Math.abs(Color.green(rendered.getPixel(x, y)) - Color.green(start.getPixel(x, y))) > 100)
					changed++;
		assertTrue("changed samples: " + changed, changed > 1000);
	}

	@Test
	public void buildSceneTakesTheTwoDeformationSetsByTurns() {
		float[][] meshes = new float[3][];
		for (int i = 0; i < 3; i++) {
			// The counter reads 0, 1 and 2 before the builds, so each buildScene advances it by
			// one.
			assertEquals(i, prefs.getInt("NB_DEFORMATION", 0));
			WarpRunner scene = scene();
			BoothRenderer.buildScene(context, scene, W, H);
			meshes[i] = scene.warper.mesh;
		}
		assertFalse(Arrays.equals(meshes[0], meshes[1]));
		// Builds one and three match while build two differs, so the sets alternate with the
		// counter's parity.
		assertArrayEquals(meshes[0], meshes[2], 0f);
	}

	@Test
	public void renderWithoutStartImageSavesNothing() {
		new File(AppPaths.TEMP_DIR + AppPaths.getStartImageName()).delete();
		// File.list returns null for a missing folder, so the comparison also holds when nothing
		// exists.
		String[] before = new File(AppPaths.FILES_DIR).list();

		BoothRenderer.renderBooth(context, W, H);

		assertArrayEquals(before, new File(AppPaths.FILES_DIR).list());
		assertNull(prefs.getString("LAST_IMAGE", null));
	}

	@Test
	public void samplerReadsOnlyThePartOfAnAreaOnThePicture() {
		PixelSampler sampler = new PixelSampler(ground(Color.WHITE), 0.5f);
		// An area wholly off the picture, whether to the right or the left, yields -1.
		assertEquals(-1, sampler.averageBrightness(new Bounds(W + 10, 10, 20, 20)));
		assertEquals(-1, sampler.brightnessSpread(new Bounds(-40, 10, 20, 20)));
		// Overhanging the bottom-right corner, only the white part on the picture counts, so the
		// spread is 0.
		assertEquals(0, sampler.brightnessSpread(new Bounds(W - 19, H - 19, 30.5f, 30.5f)));
	}

	@Test
	public void stickerFadesOverABrightArea() {
		BoothRenderer.buildScene(context, scene(), W, H);
		int[] results = new int[2];
		for (int bright = 0; bright < 2; bright++) {
			// Dark ground with a white box right under the sticker, or a mid grey one all over.
			Bitmap main = ground(bright == 1 ? Color.BLACK : Color.rgb(120, 120, 120));
			Canvas canvas = new Canvas(main);
			Paint white = new Paint();
			white.setColor(Color.WHITE);
			// The box spans 140..180 by 215..255, centred on pixel (160, 235); H - 235 is also
			// 235, which is where the sticker lands.
			if (bright == 1)
				canvas.drawRect(140, 215, 180, 255, white);
			Bitmap sticker = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
			sticker.eraseColor(Color.BLACK);
			BoothRenderer.drawSticker(sticker, main, false, Vec2.of(160, H - 235), new PixelSampler(main, 0.5f), 0, 40, canvas, 1f, context);
			results[bright] = Color.red(main.getPixel(160, 235));
		}
		// A black sticker multiplies to black; faded over white (alpha about 150 of 255) it leaves about 100.
		assertTrue("over grey: " + results[0], results[0] < 10);
		assertTrue("over white: " + results[1], results[1] > 60 && results[1] < 150);
	}

	@Test
	public void pimpleStickerTurnsGreyOverAFlatFace() {
		BoothRenderer.buildScene(context, scene(), W, H);
		for (int contrast = 0; contrast < 2; contrast++) {
			Bitmap main = ground(Color.rgb(120, 120, 120));
			Canvas canvas = new Canvas(main);
			if (contrast == 1) {
				// black and white halves in the square at the left eye point
				Paint paint = new Paint();
				// A 48 px square from the left eye point (112, 188), black on its left half and
				// white on its right half.
				canvas.drawRect(112, 188, 136, 236, paint);
				paint.setColor(Color.WHITE);
				canvas.drawRect(136, 188, 160, 236, paint);
			}
			Bitmap sticker = BitmapFactory.decodeResource(context.getResources(), R.drawable.ub_bouton_1);
			// The sticker lands at pixel (250, 400), away from the square, so any change below
			// comes from the eye area, not from the pixels under the sticker.
			BoothRenderer.drawSticker(sticker, main, true, Vec2.of(250, H - 400), new PixelSampler(main, 0.5f), 0, 40, canvas, 1f, context);
			int drawn = main.getPixel(250, 400);
			// Over the flat face the sticker bitmap is recycled and the drawn pixel is grey; with
			// contrast it stays coloured and is not recycled.
			assertEquals(contrast == 0, sticker.isRecycled());
			assertEquals(contrast == 0, Math.abs(Color.red(drawn) - Color.green(drawn)) < 10);
		}
	}

	@Test
	public void faceLayoutMeetsTheEyeLineOrFallsBackToTheMidpoint() {
		FaceLayout layout = new FaceLayout();
		// imageSize gives the height used to flip image y into y-up: 470 - 200 = 270.
		layout.imageSize = new Size(W, H);
		layout.topLeft = Vec2.of(100, 200);
		layout.topRight = Vec2.of(200, 100);
		layout.bottomLeft = Vec2.of(250, 300);
		layout.bottomRight = Vec2.of(260, 260);
		layout.computeLayout();
		// y up: the eye line y = x + 170 meets the chin's perpendicular y = 420 - x
		assertEquals(125, layout.vanishingPoint.x, 0.01);
		assertEquals(295, layout.vanishingPoint.y, 0.01);

		// a level eye line: the perpendicular through the chin is vertical
		layout.topRight = Vec2.of(200, 200);
		layout.computeLayout();
		// x comes from the chin, and y from the level eye line.
		assertEquals(250, layout.vanishingPoint.x, 0.01);
		assertEquals(270, layout.vanishingPoint.y, 0.01);

		// Both eye points coincide, so there is no eye line and the result is their midpoint,
		// (100, 470 - 200).
		layout.topRight = Vec2.of(100, 200);
		layout.computeLayout();
		assertEquals(100, layout.vanishingPoint.x, 0.01);
		assertEquals(270, layout.vanishingPoint.y, 0.01);
	}
}
