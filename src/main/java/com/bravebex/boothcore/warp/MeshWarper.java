/*
 * Deforms a regular grid of vertices stored as interleaved x, y pairs in the range -1 to 1.
 * initMesh must run first: it sizes the grid from the ratio of destination to source size and
 * fills both the working mesh and an untouched copy. Each warp converts vertices to destination
 * pixels with toPixels, computes a displacement, and writes the result back through setMeshValue
 * or setPoint, which normalize it again. circularWarp drags vertices toward anchor, bulge pushes
 * them away from a center, and enablePinch changes the drag around a pinch disk. Each call
 * overwrites the shared center and radius, and circularWarp also overwrites anchor.
 */
package com.bravebex.boothcore.warp;

import com.bravebex.boothcore.geometry.Size;
import com.bravebex.boothcore.geometry.Vec2;

public class MeshWarper {
    /**
     * Number of grid cells across; each row holds gridCols + 1 vertices, which is why every index
     * below multiplies by gridCols + 1.
     */
    private int gridCols;
    private int gridRows;

    // Source size
    private Size sourceSize;

    private Size destSize;

    // initial mesh (untouched)
    private float[] originalMesh;

    // Warped mesh
    public float[] mesh;


    /**
     * Pixel center of the pinch disk; pinchWarp sets it to (0, 0) with strength 0 while it is
     * still null.
     */
    private Vec2 pinchCenter;
    /**
     * Radius in pixels of the pinch disk; it is subtracted from distances to pinchCenter.
     */
    private float pinchStrength;

    private Vec2 center;
    private Vec2 anchor;
    private float radius;

    private boolean pinching;
    private boolean showOriginal;

    private float falloffPower = 1;
    private float falloffMode = 0;

    /**
     * Exponent of the pinch damping curve; higher values keep the damping closer to 1 over more of
     * its range.
     */
    private float pinchSharpness = 5;

    /**
     * Shared buffer returned by gridPointAt; toPixels also writes into it, so a result holds only
     * until the next gridPointAt call.
     */
    Vec2 scratch = new Vec2();

    private int warpMode = 2; // 2 - pinch warp, 3 - radial warp

    /**
     * Moves vertices near the vertex closest to center along the vector from center to anchor,
     * fading with distance counted in grid steps.
     */
    public void pinchWarp() {

        if (pinchCenter == null) {
            pinchCenter = Vec2.of(0, 0);
            pinchStrength = 0;
        }

        // Start value in pixels; if no vertex lies closer than this, nearestIndex stays (0, 0).
        float minDist = 10000;
        Vec2 nearestIndex = new Vec2();
        // Converts the radius to grid steps using the integer cell width; for example, radius 216
        // with width 1080 and 10 columns gives 216 / 108 = 2.
        float sNorm = radius / (destSize.width / gridCols);

        // 1. identify the original point to be acted
        for (int i = 0; i < gridCols; i++) {
            // Only columns 0 to gridCols - 1 and rows 0 to gridRows - 1 are searched, so the last
            // column and row of vertices can never be nearest.
            for (int j = 0; j < gridRows; j++) {
                // get the point pixel coordinates
                Vec2 srcPt = toPixels(gridPointAt(i, j));
                float dist = Vec2.distance(center, srcPt);
                if (dist < minDist) {
                    minDist = dist;
                    nearestIndex.x = i;
                    nearestIndex.y = j;
                }
            }
        }

        float pinchDistance = 0;
        // Reach of the pinch damping, measured from center to the edge of the pinch disk; for
        // example, centers 150 px apart with strength 50 give 100.
        float pixelRadius = Vec2.distance(center, pinchCenter) - pinchStrength;
        // find the neighbourhood cells
        for (int i = 1; i < gridCols; i++) {
            // With i and j starting at 1, column 0 and row 0 keep their positions, while the last
            // column and row can still move.
            for (int j = 1; j < gridRows; j++) {
                Vec2 srcPt = toPixels(gridPointAt(i, j));

                if (pinching)
                    pinchDistance = Vec2.distance(pinchCenter, srcPt);

                // Distance in index space from the nearest vertex; for example, (4, 4) and (5, 5)
                // are about 1.41 steps apart, which is then compared with sNorm.
                float c2p = Vec2.distance(nearestIndex, Vec2.of(i, j));
                if (c2p < sNorm) {

                    float falloff = 0;

                    // With d = c2p / sNorm, mode 1 gives 1 - d^p and the other mode gives (1 -
                    // d)^p. For p = 2 and d = 0.5 that is 0.75 against 0.25; both equal 1 - d when
                    // p = 1.
                    if (falloffMode == 1)
                        falloff = (float) (1 - Math.pow(c2p / sNorm, falloffPower));
                    else
                        falloff = (float) Math.pow(1 - c2p / sNorm, falloffPower);

                    if (pinching) {
                        float pinchDistanceNorm = Vec2.distance(srcPt, pinchCenter) - pinchStrength;
                        // Computes 1 - (1 - t)^pinchSharpness, where t is the distance beyond the
                        // pinch disk over pixelRadius. For example, t = 0.5 gives 1 - 0.5^5 =
                        // 0.96875, and t = 0 gives 0.
                        float pinchFalloff = (float) (1 - Math.pow(1.0 - pinchDistanceNorm / pixelRadius,
                                pinchSharpness));
                        // Results above 1 come from t > 1, results below 0 come from t < 0 (inside
                        // the disk), and a zero pixelRadius gives infinity or NaN. All of these
                        // fall back to 1, meaning no damping.
                        if (Float.isNaN(pinchFalloff) || pinchFalloff > 1 || pinchFalloff < 0
                                || Float.isInfinite(pinchFalloff)) {
                            pinchFalloff = 1;
                        }

                        falloff *= pinchFalloff;
                    }

                    // compute offset
                    Vec2 off = Vec2.subtract(anchor, center);
                    // For example, an anchor 20 px right of center moves a vertex with falloff
                    // 0.25 by 5 px.
                    off = Vec2.scale(off, falloff);

                    Vec2 newPt;

                    if (!pinching)
                        newPt = Vec2.add(srcPt, off);
                    else {
                        // original pixel itself
                        newPt = srcPt;
                        // While pinching, every affected vertex gets 5% of the offset, and only
                        // vertices farther than pinchStrength from the pinch center get the other
                        // 95%.
                        Vec2 ptOffset = Vec2.scale(off, 0.05f);
                        newPt = Vec2.add(newPt, ptOffset);
                        if (pinchDistance > pinchStrength) {
                            Vec2 transPt = Vec2.scale(off, 0.95f);

                            newPt = Vec2.add(newPt, transPt);
                        }
                    }

                    setMeshValue(i, j, newPt.x, newPt.y);
                }
            }
        }
    }

    /**
     * Applies the same drag as pinchWarp, but compares pixel distance from center with radius. It
     * skips the whole border ring of vertices and, while pinching, any vertex inside the pinch
     * disk.
     */
    public void radialWarp() {
        float minDist = 10000;
        Vec2 cell = new Vec2();
        Vec2 nearestIndex = new Vec2();

        // 1. identify the original point to be acted
        for (int i = 1; i < gridCols - 1; i++) {
            for (int j = 1; j < gridRows - 1; j++) {
                cell.x = i;
                cell.y = j;
                // get the point pixel coordinates
                Vec2 srcPt = showOriginal ? originalPoint(cell) : sourcePoint(cell);
                srcPt = toPixels(srcPt);
                float dist = Vec2.distance(center, srcPt);
                if (dist < minDist) {
                    minDist = dist;
                    nearestIndex.x = i;
                    nearestIndex.y = j;
                }
            }
        }

        float pinchDistance = 0;
        // Unlike pinchWarp, the reach here adds radius; for example, centers 150 px apart with
        // radius 100 and strength 50 give 200.
        float pixelRadius = Vec2.distance(center, pinchCenter) + radius - pinchStrength;
        // find the neighbourhood cells
        for (int i = 1; i < gridCols - 1; i++) {
            for (int j = 1; j < gridRows - 1; j++) {
                // sourcePoint and originalPoint return fresh vectors, so toPixels below leaves the
                // stored arrays unchanged; with showOriginal set, positions come from the
                // undistorted grid.
                Vec2 p = Vec2.of(i, j);

                Vec2 srcPt = showOriginal ? originalPoint(p) : sourcePoint(p);
                srcPt = toPixels(srcPt);

                if (pinching)
                    pinchDistance = Vec2.distance(pinchCenter, srcPt);

                // ignore all that is in the center of the pinch
				if (pinching && pinchDistance < pinchStrength)
					continue;

                // Pixel distance, so d = c2p / radius; for example, 30 px inside a 120 px radius
                // gives d = 0.25.
                float c2p = Vec2.distance(srcPt, center);
                if (c2p < radius) {
                    float falloff = 0;

                    if (falloffMode == 1)
                        falloff = (float) (1 - Math.pow(c2p / radius, falloffPower));
                    else
                        falloff = (float) Math.pow(1 - c2p / radius, falloffPower);

                    if (pinching) {
                        float pinchDistanceNorm = Vec2.distance(srcPt, pinchCenter) - pinchStrength;
                        float pinchFalloff = (float) (1 - Math.pow(1.0 - pinchDistanceNorm / pixelRadius,
                                pinchSharpness));
                        if (Float.isNaN(pinchFalloff) || pinchFalloff > 1 || pinchFalloff < 0
                                || Float.isInfinite(pinchFalloff)) {
                            pinchFalloff = 1;
                        }

                        falloff *= pinchFalloff;
                    }

                    // compute offset
                    Vec2 off = Vec2.subtract(anchor, center);
                    off = Vec2.scale(off, falloff);

                    Vec2 newPt;

                    if (!pinching)
                        newPt = Vec2.add(srcPt, off);
                    else {
                        // original pixel itself
                        newPt = srcPt;
                        Vec2 ptOffset = Vec2.scale(off, 0.05f);
                        newPt = Vec2.add(newPt, ptOffset);
                        if (pinchDistance > pinchStrength) {
                            Vec2 transPt = Vec2.scale(off, 0.95f);

                            newPt = Vec2.add(newPt, transPt);
                        }
                    }
                    setPoint(p, newPt);
                }
            }
        }
    }

    /**
     * Stores center, anchor and radius, then runs one pass when warpMode is 2 or 3; any other mode
     * leaves the mesh unchanged.
     */
    public void circularWarp(Vec2 newCenter, Vec2 newAnchor, float newRadius) {
        this.radius = newRadius;
        this.center = newCenter;
        this.anchor = newAnchor;

        if (warpMode == 2)
            pinchWarp();
        else if (warpMode == 3)
            radialWarp();
    }

    /**
     * Pushes vertices within radius px of center outward by (pix - center) * amount * (1 - d /
     * radius)^2. For example, radius 100, d = 50 and amount 1 move a point from 50 px to 62.5 px
     * away; negative amounts pull inward.
     */
    public void bulge(float amount) {
        Vec2 vDiff = new Vec2();
        Vec2 outVec = new Vec2();
        Vec2 vRel = new Vec2();

        // Same vertex range as pinchWarp: column 0 and row 0 stay fixed.
        for (int i = 1; i < gridCols; i++) {
            for (int j = 1; j < gridRows; j++) {
                Vec2 pix = toPixels(gridPointAt(i, j));
                // vRel receives pix - center, the distance is returned
                float dist = Vec2.distanceInto(vRel, pix, center);
                if (dist < radius) {
                    float falloff = (float) Math.pow(1 - dist / radius, 2);
                    falloff *= amount;

                    Vec2.subInto(vDiff, pix, center);
                    Vec2.scaleInto(vDiff, vDiff, falloff);
                    Vec2.addInto(outVec, pix, vDiff);
                    setMeshValue(i, j, outVec.x, outVec.y);
                }
            }

        }
    }

    /**
     * Overwrites the shared center and radius, which later warps also read.
     */
    public void bulgeAt(Vec2 center, float radius, float strength) {
        this.radius = radius;
        this.center = center;
        bulge(strength);
    }

    /**
     * The pinch stays on across warp calls until disablePinch, which leaves the stored center and
     * strength in place.
     */
    public void enablePinch(Vec2 center, float pixelRadius) {
        pinching = true;
        this.pinchCenter = center;
        this.pinchStrength = pixelRadius;

    }

    public void disablePinch() {
        pinching = false;
    }

    public void setFalloffPower(float amount) {
        this.falloffPower = amount;
    }

    public Vec2 sourcePoint(Vec2 meshCell) {
        // Vertex (x, y) starts at float 2 * (y * (gridCols + 1) + x); with 10 columns, (3, 2) maps
        // to floats 50 and 51.
        int index = (int) ((meshCell.y * (gridCols + 1) + meshCell.x) * 2);
        Vec2 point = new Vec2();
        point.x = mesh[index];
        point.y = mesh[index + 1];
        return point;
    }

    public Vec2 originalPoint(Vec2 meshCell) {
        int index = (int) ((meshCell.y * (gridCols + 1) + meshCell.x) * 2);
        Vec2 point = new Vec2();
        point.x = originalMesh[index];
        point.y = originalMesh[index + 1];
        return point;
    }

    /**
     * Takes pixel coordinates and stores them normalized, the inverse of toPixels.
     */
    public void setPoint(Vec2 meshCell, Vec2 val) {
        int meshValueIndex = (int) ((meshCell.y * (gridCols + 1) + meshCell.x) * 2);
        mesh[meshValueIndex] = (val.x / destSize.width) * 2 - 1;
        mesh[meshValueIndex + 1] = (val.y / destSize.height) * 2 - 1;
    }

    /**
     * Must run before any warp, since it sets the sizes and allocates both arrays. It returns the
     * live mesh array, so later warps change what the caller holds.
     */
    public float[] initMesh(Size src, Size dest) {
        this.sourceSize = src;
        this.destSize = dest;

        // grid dimensions from the destination and source sizes
        gridCols = destSize.width / sourceSize.width;
        // Integer division: for example, 1080 x 1920 over 108 x 192 gives a 10 x 10 grid of 11 x
        // 11 vertices, which is 242 floats.
        gridRows = destSize.height / sourceSize.height;

        mesh = new float[2 * (gridRows + 1) * (gridCols + 1)];
        originalMesh = new float[2 * (gridRows + 1) * (gridCols + 1)];

        for (int j = 0; j < (gridRows + 1); j++)
            for (int i = 0; i < (gridCols + 1); i++) {
                // Vertex i maps to i / gridCols * 2 - 1, so on a 10-column grid, i = 0, 5 and 10
                // give -1, 0 and 1.
                int meshValueIndex = 2 * ((gridCols + 1) * j + i);
                // coordinates
                mesh[meshValueIndex] = (float) i / gridCols * 2.0f - 1.0f;
                mesh[meshValueIndex + 1] = (float) j / gridRows * 2.0f - 1.0f;

                // None of the warps here write this copy, so radialWarp can read the undistorted
                // grid.
                originalMesh[meshValueIndex] = mesh[meshValueIndex];
                originalMesh[meshValueIndex + 1] = mesh[meshValueIndex + 1];

            }

        return mesh;
    }

    /**
     * x and y are vertex indices and a and b are pixels; for example, a = 540 with width 1080
     * stores 0.
     */
    public void setMeshValue(int x, int y, float a, float b) {
        int i = 2 * ((gridCols + 1) * y + x);
        mesh[i] = (a / destSize.width) * 2 - 1;
        mesh[i + 1] = (b / destSize.height) * 2 - 1;
    }

    /**
     * Converts in place and returns the same object; for example, x = 0 with width 1080 becomes
     * 540.
     */
    public Vec2 toPixels(Vec2 vec) {
        vec.x = (vec.x + 1) / 2 * destSize.width;
        vec.y = (vec.y + 1) / 2 * destSize.height;
        return vec;
    }

    /**
     * Returns normalized coordinates in the shared scratch vector, not a copy.
     */
    public Vec2 gridPointAt(int x, int y) {
        int i = 2 * ((gridCols + 1) * y + x);
        scratch.x = mesh[i];
        scratch.y = mesh[i + 1];
        return scratch;
    }
}
