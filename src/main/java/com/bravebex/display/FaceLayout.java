/*
 * Derives the face geometry used for warps and stickers from four corner points given in y-down
 * image coordinates. The caller sets imageSize and the four corners and then calls computeLayout,
 * which flips them to y-up and fills every other field; before that call, those fields stay null
 * or zero.
 */
package com.bravebex.display;

import com.bravebex.boothcore.geometry.Size;
import com.bravebex.boothcore.geometry.Vec2;

public class FaceLayout {

	public Size imageSize;
	public Vec2 topLeft, topRight, bottomLeft, bottomRight;	
	public float leftRatio, rightRatio;
	public Vec2 leftPoint, rightPoint, chinPoint, lowerRightPoint;
	public Vec2 baseVector, eyeLine, jawVector, chinToCenter;
	public Vec2 vanishingPoint;
	public float faceWidth, baseAngle, faceHeight, jawLength;
	
	public void computeLayout() {

		leftPoint = Vec2.of(topLeft.x, imageSize.height - topLeft.y);
		rightPoint = Vec2.of(topRight.x, imageSize.height - topRight.y);
		chinPoint = Vec2.of(bottomLeft.x, imageSize.height - bottomLeft.y);
		lowerRightPoint = Vec2.of(bottomRight.x, imageSize.height - bottomRight.y);
		
		faceWidth = Vec2.distance(leftPoint, rightPoint);
		
		baseVector = Vec2.subtract(rightPoint, leftPoint);
		
		// nV is perpendicular to the eye line, so vn lies on the line through the chin point at
		// right angles to it.
		Vec2 nV = Vec2.perpendicular(baseVector);
        
        Vec2 vn = Vec2.add(chinPoint, nV);
        
        Vec2 va = leftPoint;
        Vec2 vb = rightPoint;
        Vec2 vc = chinPoint;
        
        // intersection of the eye line with the line through the chin perpendicular to it
        vanishingPoint = new Vec2();
        // Taken along va->vb, so a level eye line (vertical perpendicular) needs no slope.
        float t = ((vc.x-va.x)*(vn.y-vc.y)-(vc.y-va.y)*(vn.x-vc.x))/((vb.x-va.x)*(vn.y-vc.y)-(vb.y-va.y)*(vn.x-vc.x));
        vanishingPoint.x = va.x+t*(vb.x-va.x);
        vanishingPoint.y = va.y+t*(vb.y-va.y);
        
        // A NaN result, such as from a 0/0 division, falls back to the midpoint between the eyes.
        if (Float.isNaN(vanishingPoint.x)||Float.isNaN(vanishingPoint.y)) {
        	vanishingPoint = Vec2.midpoint(leftPoint, rightPoint);
        }
        
        faceHeight = Vec2.distance(vanishingPoint, chinPoint);
        
        chinToCenter = Vec2.subtract(chinPoint, vanishingPoint);
        
        eyeLine = Vec2.subtract(leftPoint, rightPoint);
        
        jawVector = Vec2.subtract(lowerRightPoint, chinPoint);
        jawLength = Vec2.length(jawVector);
        
        float baseWidth = Vec2.length(baseVector)/2;
        
        // Each ratio is one eye's distance from the vanishing point over half the eye distance,
        // capped at 1; a vanishing point at the midpoint gives 1 for both.
        rightRatio = Vec2.length(Vec2.subtract(rightPoint, vanishingPoint))/baseWidth;
        leftRatio = Vec2.length(Vec2.subtract(leftPoint, vanishingPoint))/baseWidth;
        
        if (rightRatio > 1f)
        	rightRatio = 1f;
        if (leftRatio > 1f)
        	leftRatio = 1f;
        
        baseAngle = Vec2.angle(baseVector);
	}
	
}
