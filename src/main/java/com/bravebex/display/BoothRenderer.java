/*
 * Turns the stored start photo into a distorted, sticker-covered picture and saves it. renderBooth
 * sets up a warp scene and calls buildScene, which first fills the static layout from the detected
 * face corners; composeStickers and drawSticker read that same layout, so buildScene must run
 * before them. The warped mesh is reordered and mapped to pixels, and the start bitmap is drawn
 * through it. Stickers are then multiplied on top, and saveOutputs writes full and thumbnail JPEGs
 * of both the result and the original under one timestamp before marking the session as rendered.
 * A missing start image or a failed write ends the work quietly, with nothing further done.
 */
package com.bravebex.display;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.Log;

import com.bravebex.boothcore.util.BitmapUtils;
import com.bravebex.boothcore.util.Bounds;
import com.bravebex.boothcore.util.FaceData;
import com.bravebex.boothcore.util.ImageStorage;
import com.bravebex.boothcore.util.SessionState;
import com.bravebex.boothcore.geometry.Size;
import com.bravebex.boothcore.geometry.Vec2;
import com.bravebex.boothcore.exceptions.ExternalStorageReaderException;
import com.bravebex.boothcore.exceptions.ExternalStorageWriterException;
import com.bravebex.boothcore.warp.WarpRunner;
import com.bravebex.uglybooth.R;

import java.util.Random;

public class BoothRenderer {

	/**
	 * Face brightness spread below this value swaps capped-alpha stickers for the desaturated
	 * drawable in drawSticker.
	 */
	private static int minBrightness = 140;
	/**
	 * Average lightness under a sticker above this value starts fading that sticker in
	 * drawSticker.
	 */
	private static int brightnessCutoff = 150;
	/**
	 * Written by buildScene and read by all sticker code; being static, it is shared across calls,
	 * and only the most recently built layout is used.
	 */
	private static FaceLayout layout;
	
	/**
	 * Loads the start image from the temporary folder, warps it into a new bitmap and passes the
	 * result on for stickers and saving; if the read fails, the method returns and nothing is
	 * saved.
	 */
	public static void renderBooth(Context context, int imageWidth, int imageHeight) {
		try {
			// Cells are a thirtieth of the width: a 900 px image gives 30 px cells.
			int cellSize = imageWidth/30;
			
			// The input size and the warper are set up before buildScene adds any warps to the
			// scene.
			WarpRunner scene = new WarpRunner(imageWidth, imageHeight);
			scene.setInputSize(new Size(cellSize,cellSize));
			scene.createWarper();
			buildScene(context, scene, imageWidth, imageHeight);
			        	
			Bitmap lastBitmap = ImageStorage.load(AppPaths.TEMP_DIR + AppPaths.getStartImageName());
			// The output takes the requested image size and the start bitmap's pixel config; the
			// start bitmap's own size is not compared with it.
			Bitmap mainBitmap = Bitmap.createBitmap(imageWidth, imageHeight, lastBitmap.getConfig());
			Canvas mainCanvas = new Canvas(mainBitmap);
								
			Paint paint = new Paint();
			paint.setFilterBitmap(true);
			paint.setAntiAlias(true);
			
			// mirror the mesh: x from the opposite corner, y from the opposite row
			float[] vertices = scene.warper.mesh;
					
			// Reads come from this copy so that values written into vertices are not read back
			// later in the same pass.
			float[] warpedCopy = vertices.clone();
			
			for (int y=0;y<scene.scaleY+1;y++){
				for (int x=0;x<scene.scaleX+1;x++){
					// The mesh holds (scaleX+1)*(scaleY+1) vertices, each as an x then a y float.
					// x comes from the vertex mirrored in both column and row, and y from the same
					// column in the mirrored row; with scaleX = scaleY = 2, vertex (0,0) reads its
					// x from index 16 (vertex 2,2) and its y from index 13 (vertex 0,2).
					int dx = 2*(x+y*(scene.scaleX+1));
					int sx = 2*((scene.scaleX-x)+(scene.scaleY-y)*(scene.scaleX+1));
					int sy = 2*(x+(scene.scaleY-y)*(scene.scaleX+1))+1;
					vertices[dx] = warpedCopy[sx];
					vertices[dx+1] = warpedCopy[sy];
				}
			}
			
			// mirror the x coordinates back along each row
			float[] mirroredCopy = vertices.clone();
					
			for (int y=0;y<scene.scaleY+1;y++){
				for (int x=0;x<scene.scaleX+1;x++){
					int dx = 2*(x+y*(scene.scaleX+1));
					// After both passes, each vertex holds both coordinates of the vertex in the
					// same column and the mirrored row, so the net effect is that the mesh rows
					// are reversed.
					int sx = 2*((scene.scaleX-x)+y*(scene.scaleX+1));
					vertices[dx] = mirroredCopy[sx];
				}
			}
			
			// map normalized coordinates to pixels
			// flip y axis
			for (int y=0;y<scene.scaleY+1;y++){
				for (int x=0;x<scene.scaleX+1;x++){
					int dx = 2*(x+y*(scene.scaleX+1));
					// Maps -1..1 to 0..width, so 0 lands at 450 on a 900 px image. For y, 0.5 on a
					// 1200 px image gives (0.25+0.5)*1200 = 900, flipped to 300 from the top.
					vertices[dx] = (vertices[dx]/2+0.5f)*imageWidth;
					vertices[dx+1] = imageHeight - (vertices[dx+1]/2+0.5f)*imageHeight;
				}
			}		
			
			// drawBitmapMesh needs at least (scaleX+1)*(scaleY+1)*2 floats in vertices; the mesh
			// meets this because its size comes from the same scale values.
			mainCanvas.drawBitmapMesh(lastBitmap, scene.scaleX, scene.scaleY, vertices, 0, null, 0, paint);
								
			// composeStickers draws onto mainBitmap and returns that same bitmap.
			Bitmap mainBitmapFinal = composeStickers(lastBitmap, context, imageWidth, imageHeight, mainCanvas, mainBitmap);
			
			// The start image is released here; saveOutputs loads it again from disk to save the
			// original copy.
			lastBitmap.recycle();
		
			saveOutputs(context, imageWidth, imageHeight, mainBitmapFinal);
		}
		catch (ExternalStorageReaderException esre) {return;}
	}
	
	/**
	 * Fills the shared layout, counts this render in preferences and queues warps, bulges and a
	 * pinch on the scene. Each group of warps is preceded by the falloff, iteration and step-scale
	 * values set for it, and most groups reset those values afterwards.
	 */
	public static void buildScene(Context context, WarpRunner scene, int imageWidth, int imageHeight) {
		layout = new FaceLayout();
		// FaceData is queried afresh for every coordinate. The corners are copied in y-down image
		// coordinates, and computeLayout flips them to y-up.
		layout.topLeft = Vec2.of(FaceData.getInstance(context).getFace().getTopLeft().x, FaceData.getInstance(context).getFace().getTopLeft().y);
        layout.topRight = Vec2.of(FaceData.getInstance(context).getFace().getTopRight().x, FaceData.getInstance(context).getFace().getTopRight().y);
        layout.bottomLeft = Vec2.of(FaceData.getInstance(context).getFace().getBottomLeft().x, FaceData.getInstance(context).getFace().getBottomLeft().y);
        layout.bottomRight = Vec2.of(FaceData.getInstance(context).getFace().getBottomRight().x, FaceData.getInstance(context).getFace().getBottomRight().y);
        layout.imageSize = new Size(imageWidth, imageHeight);
        layout.computeLayout();
        
        Size imageSize = new Size(imageWidth, imageHeight);
        // The stored counter picks the deformation set: counts 0, 2, 4 select the first set and 1,
        // 3, 5 the second. The value is written back incremented, with commit saving it
        // synchronously.
        int nbDeformations = context.getSharedPreferences(AppPaths.getSettingsPrefsName(), Context.MODE_PRIVATE).getInt("NB_DEFORMATION", 0);
        
        SharedPreferences.Editor editor = context.getSharedPreferences(AppPaths.getSettingsPrefsName(), Context.MODE_PRIVATE).edit();
        editor.putInt("NB_DEFORMATION", nbDeformations+1);
        editor.commit();
        
        // alternate between the two deformation sets on each render
        boolean manElfDeformations = (nbDeformations%2 == 0);
        
        Log.d("UglyBooth", "imageSize width = " + imageSize.width + " height = " + imageSize.height);
		Log.d("UglyBooth", "scene = " + scene);
        
    	scene.setFalloff(0.7f);
    	
    	// eyeLine points from the right eye point to the left one. For each eye, every warp starts
    	// farther from the face centre than it ends, and the right-eye calls mirror the left-eye
    	// ones with negated factors.
    	scene.addWarp(Vec2.add(layout.leftPoint, Vec2.scale(layout.eyeLine,  0.08f)), Vec2.add(layout.leftPoint, Vec2.scale(layout.eyeLine,  -0.06f)), layout.faceWidth*0.35f);
    	scene.addWarp(Vec2.add(layout.leftPoint, Vec2.scale(layout.eyeLine,  0.25f)), Vec2.add(layout.leftPoint, Vec2.scale(layout.eyeLine,  0.15f)), layout.faceWidth*0.4f);
    	
    	scene.addWarp(Vec2.add(layout.rightPoint, Vec2.scale(layout.eyeLine,  -0.08f)), Vec2.add(layout.rightPoint, Vec2.scale(layout.eyeLine,  0.06f)), layout.faceWidth*0.35f);
    	scene.addWarp(Vec2.add(layout.rightPoint, Vec2.scale(layout.eyeLine,  -0.25f)), Vec2.add(layout.rightPoint, Vec2.scale(layout.eyeLine,  -0.15f)), layout.faceWidth*0.4f);
    	
    	scene.setFalloff(1f);
    	
    	// Each of these points sits 53% of the way from the vanishing point to the chin point; the
    	// two side points are offset by 0.13 eye-line lengths to either side.
    	Vec2 noseSideL = Vec2.add(Vec2.add(layout.vanishingPoint, Vec2.scale(layout.chinToCenter, 0.53f)), Vec2.scale(layout.eyeLine, 0.13f));
    	Vec2 noseSideR = Vec2.add(Vec2.add(layout.vanishingPoint, Vec2.scale(layout.chinToCenter, 0.53f)), Vec2.scale(layout.eyeLine, -0.13f));
    	Vec2 noseCenter = Vec2.add(layout.vanishingPoint, Vec2.scale(layout.chinToCenter, 0.53f));
    	scene.addBulge(noseSideL, layout.faceHeight*0.65f, 0.4f);
    	scene.addBulge(noseSideR, layout.faceHeight*0.65f, 0.4f);
    	scene.addBulge(noseCenter, layout.faceHeight*0.5f, 0.55f);
    	
    	// chinToCenter runs from the vanishing point to the chin point. Both branches start cheek
    	// warps 0.4 eye-line lengths to either side of the chin point: the first branch moves them
    	// 0.15 back toward the eyes, while the second moves them 0.15 past the chin and then adds
    	// a chin warp.
    	if (manElfDeformations) {
    		scene.setIterations(3);
    		scene.setStepScale(0.8f);
    		
        	Vec2 cheekL = Vec2.add(Vec2.add(layout.chinPoint, Vec2.scale(layout.eyeLine, -0.40f)), Vec2.scale(layout.chinToCenter, -0.0f));
        	Vec2 cheekLend = Vec2.add(Vec2.add(cheekL, Vec2.scale(layout.chinToCenter, -0.15f)), Vec2.scale(layout.eyeLine, -0.1f));
        	scene.addWarp(cheekL, cheekLend, layout.faceWidth*0.3f);
        	
        	
        	Vec2 cheekR = Vec2.add(Vec2.add(layout.chinPoint, Vec2.scale(layout.eyeLine, 0.40f)), Vec2.scale(layout.chinToCenter, -0.0f));
        	Vec2 cheekRend = Vec2.add(Vec2.add(cheekR, Vec2.scale(layout.chinToCenter, -0.15f)), Vec2.scale(layout.eyeLine, 0.1f));
        	scene.addWarp(cheekR, cheekRend, layout.faceWidth*0.3f);
        	
        	scene.setIterations(1);
    		scene.setStepScale(1.0f);
    	}
    	else {
    		scene.setIterations(3);
    		scene.setStepScale(0.8f);
    		
    		Vec2 cheekL = Vec2.add(Vec2.add(layout.chinPoint, Vec2.scale(layout.eyeLine, -0.40f)), Vec2.scale(layout.chinToCenter, -0.0f));
    		Vec2 cheekLend = Vec2.add(Vec2.add(cheekL, Vec2.scale(layout.chinToCenter, 0.15f)), Vec2.scale(layout.eyeLine, -0.075f));
    		scene.addWarp(cheekL, cheekLend, layout.faceWidth*0.3f);
    		
    		Vec2 cheekR = Vec2.add(Vec2.add(layout.chinPoint, Vec2.scale(layout.eyeLine, 0.40f)), Vec2.scale(layout.chinToCenter, -0.0f));
    		Vec2 cheekRend = Vec2.add(Vec2.add(cheekR, Vec2.scale(layout.chinToCenter, 0.15f)), Vec2.scale(layout.eyeLine, 0.075f));
    		scene.addWarp(cheekR, cheekRend, layout.faceWidth*0.3f);
    		
    		scene.setIterations(1);
    		scene.setStepScale(1.0f);
    		
    		scene.setStepScale(0.8f);
        	scene.setFalloff(0.8f);
    		
        	Vec2 chin = Vec2.add(Vec2.add(layout.chinPoint, Vec2.scale(layout.eyeLine, 0f)), Vec2.scale(layout.chinToCenter, 0.10f));
        	Vec2 chinend = Vec2.add(chin, Vec2.scale(layout.chinToCenter, -0.15f));
        	scene.addWarp(chin, chinend, layout.faceWidth*0.5f);
        	
        	scene.setFalloff(1f);
        	scene.setIterations(1);
        	scene.setFalloff(1f);
    	}
    	
    	if (manElfDeformations) {
        	Vec2 jawL = Vec2.add(layout.lowerRightPoint, Vec2.scale(layout.eyeLine, 0));
    		// The jaw warp starts at the lower-right point, moved 0.3 jaw lengths along the unit
    		// chin direction, and ends at the chin point, moved one full jaw length the same way.
    		jawL = Vec2.add(jawL, Vec2.scale(Vec2.normalize(layout.chinToCenter), layout.jawLength*0.3f));
    		
    		Vec2 jawR = layout.chinPoint;
    		jawR = Vec2.add(jawR, Vec2.scale(Vec2.normalize(layout.chinToCenter), layout.jawLength*1.0f));

    		// The pinch is centred 60% of the way back from the chin toward the vanishing point,
    		// and it is switched off again once the jaw warp has been added.
    		scene.pinch(Vec2.add(layout.chinPoint, Vec2.scale(layout.chinToCenter, -0.6f)), layout.faceHeight*0.7f);
		
    		scene.setIterations(3);
    		scene.setStepScale(0.8f);
    		scene.setFalloff(0.6f);
    		scene.addWarp(jawL, jawR, layout.faceWidth*1.0f);
    		
    		scene.setFalloff(1f);
        	scene.setIterations(1);
    		scene.setStepScale(1.0f);
    		scene.disablePinch();
    	}
    	
        // Because chinToCenter is one face height long, these bulges sit 0.75 face heights above
        // each eye point, away from the chin.
        scene.addBulge(Vec2.add(layout.leftPoint, Vec2.scale(layout.chinToCenter, -0.75f)), layout.faceWidth*0.65f, 0.85f);
        scene.addBulge(Vec2.add(layout.rightPoint, Vec2.scale(layout.chinToCenter, -0.75f)), layout.faceWidth*0.65f, 0.85f);
        
        // These bulges sit 0.8 eye-line lengths inward from each eye point and 0.3 face heights
        // toward the chin.
        scene.addBulge(Vec2.add(Vec2.add(layout.leftPoint, Vec2.scale(layout.eyeLine, 0.8f)), Vec2.scale(layout.chinToCenter, 0.3f)), layout.faceWidth*0.6f, 0.6f);
        scene.addBulge(Vec2.add(Vec2.add(layout.rightPoint, Vec2.scale(layout.eyeLine, -0.8f)), Vec2.scale(layout.chinToCenter, 0.3f)), layout.faceWidth*0.6f, 0.6f);
	}
	
	/**
	 * Centres the sticker at a y-up layout position, rotates it, multiplies it onto the image and
	 * fades it over bright areas. With cappedAlpha over a dark face sample, the passed sticker is
	 * recycled and a desaturated one drawn, then recycled, instead.
	 */
	public static void drawSticker(Bitmap sticker, Bitmap mainBitmap, boolean cappedAlpha, Vec2 position, PixelSampler pixelSampler, float baseAngle, float targetSize, Canvas canvas, float stickerFlip, Context context) {
		Paint paint = new Paint();
		paint.setFilterBitmap(true);
		paint.setAntiAlias(true);
		
		// 5 = matrix and alpha-layer save flags
		int sc = canvas.saveLayer(0, 0, mainBitmap.getWidth(), mainBitmap.getHeight(), paint, 5);
		int w2 = mainBitmap.getWidth(), h2 = mainBitmap.getHeight();
		// Drawing the image into the new layer lets the multiply blend below combine the sticker
		// with the photo instead of with an empty layer.
		canvas.drawBitmap(mainBitmap, null, new Rect(0,0,w2,h2),paint);
		
		canvas.save();
		
		// Positions are y-up, while the canvas is y-down, so y is flipped before the rotation is
		// applied about the sticker centre.
		canvas.translate(position.x, layout.imageSize.height - position.y);
		canvas.rotate(baseAngle);
	
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
		
		float w = targetSize;
		// Height keeps the sticker's aspect ratio: a 200x50 sticker with a target size of 100 is
		// drawn 100x25.
		float h = targetSize*sticker.getHeight()/sticker.getWidth();
		
		// After the translate, the draw box is centred on the canvas origin.
		Bounds stickerBox = new Bounds(-w/2f,-h/2f,w,h);
		Bounds sampleBox = new Bounds(-w/2f,-h/2f,w,h);
		
		// The sample box is kept axis-aligned and ignores baseAngle. With an image height of 1000,
		// position y 600 and h 40, the origin goes -20 to 580, then flips to 1000-580-40 = 380,
		// giving rows 380..420 centred on 400.
		sampleBox.origin.x += position.x;
		sampleBox.origin.y += position.y;
		// The y-up origin is the box's lower corner, so the flip subtracts the height too.
		sampleBox.origin.y = layout.imageSize.height - sampleBox.origin.y - sampleBox.size.y;
		int averageColor = pixelSampler.averageBrightness(sampleBox);
		
		// Samples a square half a face width wide, with its corner at the left eye point in y-down
		// coordinates.
		int faceColor = pixelSampler.brightnessSpread(new Bounds(layout.leftPoint.x, layout.imageSize.height - layout.leftPoint.y, layout.faceWidth/2f, layout.faceWidth/2f));
		
		if (cappedAlpha && faceColor < minBrightness) {
			sticker.recycle();
			sticker = BitmapFactory.decodeResource(context.getResources(), R.drawable.ub_bouton_1_desat);
		}
		
		// Bright areas fade the sticker: an average of 200 gives alpha (1-50/255)*255, about 205.
		// An empty sample returns -1 and keeps full opacity.
		if (averageColor > brightnessCutoff) {
			paint.setAlpha((int)((1f - (averageColor-brightnessCutoff)/255f)*255f));
		}
		
		// The box edges are truncated to whole pixels.
		canvas.drawBitmap(sticker, null, 
				new Rect((int)stickerBox.origin.x,
					 	(int)stickerBox.origin.y,
					 	(int)(stickerBox.origin.x+stickerBox.size.x),
					 	(int)(stickerBox.origin.y+stickerBox.size.y)),
				paint);
		// Only the desaturated replacement loaded above is released here.
		if (cappedAlpha && faceColor < minBrightness)
			sticker.recycle();
		
		// The first restore undoes the translate and rotate; restoreToCount then composites the
		// layer back onto mainBitmap.
		canvas.restore();
		canvas.restoreToCount(sc);
	}
	
	/**
	 * Draws thirteen stickers at positions derived from the layout, each scaled from the face
	 * width and rotated by the eye-line angle. flip mirrors the side offset of three of them.
	 */
	public static Bitmap composeStickers(Bitmap lastBitmap, Context context, int imageWidth, int imageHeight, Canvas mainCanvas, Bitmap mainBitmap) {
		int randomFlip = new Random().nextInt(2);
		float flip = 1f;
		if (randomFlip == 1)
			flip = -1f;
		
		// The sampler copies the warped image at half resolution, so stickers drawn later do not
		// change the brightness it measures.
		PixelSampler pixelSampler = new PixelSampler(mainBitmap, 0.5f);
		
		// deco sticker : side left
		Bitmap stickerGrowl = BitmapFactory.decodeResource(context.getResources(), R.drawable.ub_cerne_d);
		Vec2 dec = Vec2.add(layout.rightPoint, Vec2.scale(layout.eyeLine, 0.07f));
		dec = Vec2.add(dec, Vec2.scale(layout.chinToCenter, 0.15f));
		drawSticker(stickerGrowl, mainBitmap, false, dec, pixelSampler, layout.baseAngle, layout.faceWidth*0.6f, mainCanvas, 1f, context);
		stickerGrowl.recycle();
			
		// deco sticker : side right
		Bitmap stickerGrowr = BitmapFactory.decodeResource(context.getResources(), R.drawable.ub_cerne_g);
		dec = Vec2.add(layout.leftPoint, Vec2.scale(layout.eyeLine, -0.07f));
		dec = Vec2.add(dec, Vec2.scale(layout.chinToCenter, 0.15f));
		drawSticker(stickerGrowr, mainBitmap, false, dec, pixelSampler, layout.baseAngle, layout.faceWidth*0.6f, mainCanvas, 1f, context);
		stickerGrowr.recycle();
		
		// deco sticker : nose
		Bitmap stickerOmg = BitmapFactory.decodeResource(context.getResources(), R.drawable.ub_bouton_1);
		dec = Vec2.add(layout.vanishingPoint, Vec2.scale(layout.chinToCenter, 0.45f));
		dec = Vec2.add(dec, Vec2.scale(layout.eyeLine, -0.1f*flip));
		dec = Vec2.add(dec, Vec2.scale(layout.chinToCenter, 0.1f));
		// Small stickers are passed with cappedAlpha true, so on a low-contrast face they are
		// swapped for the desaturated version.
		drawSticker(stickerOmg, mainBitmap, true, dec, pixelSampler, layout.baseAngle, layout.faceWidth*0.22f, mainCanvas, flip, context);
		stickerOmg.recycle();
		
		// deco sticker : beard
		Bitmap stickerBeard = BitmapFactory.decodeResource(context.getResources(), R.drawable.ub_chin);
		dec = Vec2.add(layout.chinPoint, Vec2.scale(layout.eyeLine, 0.4f));
		dec = Vec2.add(dec, Vec2.scale(layout.chinToCenter, 0.1f));
		drawSticker(stickerBeard, mainBitmap, false, dec, pixelSampler, layout.baseAngle, layout.faceWidth*1.2f, mainCanvas, 1f, context);
		stickerBeard.recycle();
		
		// deco sticker : chin
		Bitmap stickerMoustache = BitmapFactory.decodeResource(context.getResources(), R.drawable.ub_bouton_3);
		dec = Vec2.add(layout.chinPoint, Vec2.scale(layout.eyeLine, -0.4f));
		dec = Vec2.add(dec, Vec2.scale(layout.chinToCenter, 0.25f));
		drawSticker(stickerMoustache, mainBitmap, false, dec, pixelSampler, layout.baseAngle, layout.faceWidth*0.55f, mainCanvas, 1f, context);
		stickerMoustache.recycle();
	
		// deco sticker : front
		Bitmap stickerHalter = BitmapFactory.decodeResource(context.getResources(), R.drawable.ub_front);
		dec = Vec2.add(layout.vanishingPoint, Vec2.scale(layout.eyeLine, 0.2f));
		dec = Vec2.add(dec, Vec2.scale(layout.chinToCenter, -0.55f));
		drawSticker(stickerHalter, mainBitmap, false, dec, pixelSampler, layout.baseAngle, layout.faceWidth*2.5f, mainCanvas, 1f, context);
		stickerHalter.recycle();
				
		// deco sticker : side right
		Bitmap stickerRight = BitmapFactory.decodeResource(context.getResources(), R.drawable.ub_left);
		dec = Vec2.add(layout.leftPoint, Vec2.scale(layout.eyeLine, 0.1f));
		dec = Vec2.add(dec, Vec2.scale(layout.chinToCenter, 0.5f));
		drawSticker(stickerRight, mainBitmap, false, dec, pixelSampler, layout.baseAngle, layout.faceWidth, mainCanvas, 1f, context);
		stickerRight.recycle();

		// deco sticker : side left
		Bitmap stickerLeft = BitmapFactory.decodeResource(context.getResources(), R.drawable.ub_right);
		dec = Vec2.add(layout.rightPoint, Vec2.scale(layout.eyeLine, -0.1f));
		dec = Vec2.add(dec, Vec2.scale(layout.chinToCenter, 0.75f));
		drawSticker(stickerLeft, mainBitmap, false, dec, pixelSampler, layout.baseAngle, layout.faceWidth, mainCanvas, 1f, context);
		stickerLeft.recycle();
		
		// deco sticker : side left
		Bitmap stickerW1 = BitmapFactory.decodeResource(context.getResources(), R.drawable.ub_bouton_1);
		dec = Vec2.add(layout.leftPoint, Vec2.scale(layout.eyeLine, 0.10f));
		dec = Vec2.add(dec, Vec2.scale(layout.chinToCenter, 0.35f));
		drawSticker(stickerW1, mainBitmap, true, dec, pixelSampler, layout.baseAngle, layout.faceWidth*0.15f, mainCanvas, 1f, context);
		stickerW1.recycle();
		
		Bitmap stickerW2 = BitmapFactory.decodeResource(context.getResources(), R.drawable.ub_bouton_1);
		dec = Vec2.add(layout.rightPoint, Vec2.scale(layout.eyeLine, -0.10f));
		dec = Vec2.add(dec, Vec2.scale(layout.chinToCenter, -0.5f));
		drawSticker(stickerW2, mainBitmap, true, dec, pixelSampler, layout.baseAngle, layout.faceWidth*0.15f, mainCanvas, 1f, context);
		stickerW2.recycle();
		
		Bitmap stickerW5 = BitmapFactory.decodeResource(context.getResources(), R.drawable.ub_bouton_1);
		dec = Vec2.add(layout.vanishingPoint, Vec2.scale(layout.eyeLine, 0.05f*flip));
		dec = Vec2.add(dec, Vec2.scale(layout.chinToCenter, -0.2f));
		drawSticker(stickerW5, mainBitmap, true, dec, pixelSampler, layout.baseAngle, layout.faceWidth*0.13f, mainCanvas, flip, context);
		stickerW5.recycle();
				
		Bitmap stickerW3 = BitmapFactory.decodeResource(context.getResources(), R.drawable.ub_bouton_1);
		dec = Vec2.add(layout.leftPoint, Vec2.scale(layout.eyeLine, 0.2f));
		dec = Vec2.add(dec, Vec2.scale(layout.chinToCenter, -0.7f));
		drawSticker(stickerW3, mainBitmap, true, dec, pixelSampler, layout.baseAngle, layout.faceWidth*0.15f, mainCanvas, 1f, context);
		stickerW3.recycle();
		
		Bitmap stickerW4 = BitmapFactory.decodeResource(context.getResources(), R.drawable.ub_bouton_1);
		dec = Vec2.add(layout.chinPoint, Vec2.scale(layout.eyeLine, 0.05f*flip));
		dec = Vec2.add(dec, Vec2.scale(layout.chinToCenter, 0.25f));
		drawSticker(stickerW4, mainBitmap, true, dec, pixelSampler, layout.baseAngle, layout.faceWidth*0.15f, mainCanvas, flip, context);
		stickerW4.recycle();
		
		// Drops the sampler's pixel arrays once every sticker has been drawn.
		pixelSampler.release();
		
		return mainBitmap;
	}
	
	/**
	 * Saves the result and the original as full JPEGs at quality 70 and thumbnails at quality 50.
	 * All four files share one millisecond timestamp, with suffix _r for rendered and _o for
	 * original.
	 */
	public static void saveOutputs(Context context, int imageWidth, int imageHeight, Bitmap mainBitmapFinal) {
		try {
			long time = System.currentTimeMillis();
			
			// save "rendered" file
			ImageStorage.save(mainBitmapFinal, AppPaths.FILES_DIR, time+"_r.jpg", Bitmap.CompressFormat.JPEG, 70);
			// Thumbnails are a third of the width, with the height kept in ratio by integer
			// division: a 900x1200 image gives a 300x400 thumbnail.
			Bitmap thumb = BitmapUtils.resize(mainBitmapFinal, imageWidth/3, (imageWidth/3*imageHeight)/imageWidth);
			ImageStorage.save(thumb, AppPaths.THUMBS_DIR, time+"_r.jpg", Bitmap.CompressFormat.JPEG, 50);
			thumb.recycle();
			
			// save "original" file
			Bitmap originalBitmap = ImageStorage.load(AppPaths.TEMP_DIR + AppPaths.getStartImageName());
			ImageStorage.save(originalBitmap, AppPaths.FILES_DIR, time+"_o.jpg", Bitmap.CompressFormat.JPEG, 70);
			Bitmap thumbOriginal = BitmapUtils.resize(originalBitmap, imageWidth/3, (imageWidth/3*imageHeight)/imageWidth);
			ImageStorage.save(thumbOriginal, AppPaths.THUMBS_DIR, time+"_o.jpg", Bitmap.CompressFormat.JPEG, 50);
			thumbOriginal.recycle();
			originalBitmap.recycle();
			
			// The session status and last image are updated only after all four writes succeed;
			// any failure returns before reaching this point.
			SessionState.getInstance(context).setStatus("rendered");				
			SessionState.getInstance(context).setLastImage(String.valueOf(time));
		}
		catch (ExternalStorageWriterException eswe) {return;}
		catch (ExternalStorageReaderException esre) {return;}
	}
	
}
