/*
 * Keeps a downscaled ARGB copy of a bitmap in an int array and measures lightness over rectangles
 * given in full-size coordinates. The constructor scales the image and copies its pixels.
 * averageBrightness and brightnessSpread map each rectangle through Bounds.scaled using the same
 * factor before reading the array, and release drops the arrays, so it must be called last.
 */
package com.bravebex.display;

import android.graphics.Bitmap;

import com.bravebex.boothcore.util.Bounds;

public class PixelSampler {
	
	public int width;       // width of the bitmap
	public int height;      // height of the bitmap
	private int[] pixels;   // in-memory pixel data
	private int[] tempPixels;
	private int[] maskPixels;
	private float scale;
	private boolean useMask;
	
	public PixelSampler (Bitmap image, float scale) {
		this.scale = scale;
        // A scale of 0.5 turns a 900x1200 image into a 450x600 copy; the sizes are truncated to
        // whole pixels.
        setBitmap(Bitmap.createScaledBitmap(image, (int)(image.getWidth()*scale), (int)(image.getHeight()*scale), true));
    }
    
    public void setBitmap (Bitmap bmp) {
        this.width = bmp.getWidth();
        this.height = bmp.getHeight();
        this.pixels = new int[this.width * this.height];
        bmp.getPixels(this.pixels, 0, this.width, 0, 0, this.width, this.height);
    }
    
    /**
     * Returns -1 for a box that scales to zero size; otherwise it returns the mean HSL lightness
     * of the non-transparent pixels inside the box.
     */
    public int averageBrightness(Bounds rect) {    	
    	Bounds scaledRect = rect.scaled(scale, width, height);
    	
    	if (scaledRect.size.x == 0 || scaledRect.size.y == 0)
    		return -1;
    	
        int hsl, rA, rR, rG, rB, left, right, top, bottom;
            
        left = Math.round(scaledRect.origin.x);
        top = Math.round(scaledRect.origin.y);
        right = Math.round(scaledRect.origin.x) + Math.round(scaledRect.size.x);
        bottom = Math.round(scaledRect.origin.y) + Math.round(scaledRect.size.y);
        
        int pixelCount = 0;
        
        int colorValue = 0;
        // right and bottom are limited to the copy's size, so a box running off the right or
        // bottom edge only counts the pixels inside it.
        for (int y=top;y<Math.min(height, bottom);y++) {
            for (int x=left;x<Math.min(width, right);x++) {
            	int index = y*width+x;
            	
            	rA = (pixels[index] >> 24) & 0xFF; // ALPHA
            	
            	// Fully transparent pixels are skipped, and so are pixels with zero mask alpha
            	// when the mask is in use.
            	if (rA != 0 && (!useMask || ((maskPixels[index] >> 24) & 0xFF) > 0)) {
            	
	            	// getPixels gives unpremultiplied channels, taken as they are.
	            	rR = (pixels[index] >> 16) & 0xFF;
	                rG = (pixels[index] >> 8) & 0xFF;
	                rB = pixels[index] & 0xFF;
	                
	                // lightness: average of the largest and smallest channel
	                hsl = (Math.max(Math.max(rR,rG),rB) + Math.min(Math.min(rR,rG),rB))/2;
	                
	                if (rA > 0) {
	                	pixelCount++;
	                	colorValue += hsl;
	                }
	            }
            }
        }
        
        // No counted pixel returns 0. Ten pixels summing to 1000 give 100.
        return pixelCount == 0 ? 0 : colorValue/pixelCount;
    }
    
    /**
     * Builds a histogram of the channel mean and returns the distance between the darkest and
     * brightest bins holding more than 0.1% of the box's pixels; it returns -1 for a box that
     * scales to zero size.
     */
    public int brightnessSpread(Bounds rect) {
    	Bounds scaledRect = rect.scaled(scale, width, height);
    	
    	if (scaledRect.size.x == 0 || scaledRect.size.y == 0)
    		return -1;
    	
        int left, right, top, bottom, rightBrightness, leftBrightness;
        
        int[] histogram = new int[256];
        // A 100x100 scaled box gives 10, so a bin needs at least 11 pixels to count.
        int minPixels = (int)(0.001f*(scaledRect.size.y*scaledRect.size.x));
            
        left = Math.round(scaledRect.origin.x);
        top = Math.round(scaledRect.origin.y);
        right = Math.round(scaledRect.origin.x) + Math.round(scaledRect.size.x);
        bottom = Math.round(scaledRect.origin.y) + Math.round(scaledRect.size.y);
        
        for (int y=top;y<bottom;y++) {
            for (int x=left;x<right;x++) {
            	int index = y*width+x;
            	            	            
	            // The mean of three 0..255 channels is at most 255, so it always indexes a valid
	            // bin.
	            histogram[(((pixels[index] >> 16) & 0xFF)+((pixels[index] >> 8) & 0xFF)+(pixels[index] & 0xFF))/3]++;
            }
        }
        
        // If no bin passes the threshold, both ends stay 0 and the spread is 0.
        rightBrightness = 0;
        leftBrightness = 0;
        
        for (int i=0;i<256;i++) {
        	if (histogram[i] > minPixels) {
        		leftBrightness = i;
        		break;
        	}
        }
    	
    	for (int i=255;i>=0;i--) {
        	if (histogram[i] > minPixels) {
        		rightBrightness = i;
        		break;
        	}
        }
    	        	
        return rightBrightness-leftBrightness;
    }
    
    /**
     * Clears the pixel arrays and requests a garbage collection; any later measurement would read
     * a null array.
     */
    public void release() {
        pixels = null;
        tempPixels = null;
        maskPixels = null;
        System.gc();
    }
	
}
