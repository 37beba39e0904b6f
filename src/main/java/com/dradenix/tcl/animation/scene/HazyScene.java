/*
 * Draws five large grey translucent circles that drift slowly near their start points, over a grey
 * gradient whose colors are the same by day and night. update moves the blobs and then confines
 * them, and drawScene paints each one with the radius at the same index in blobRadii.
 */
package com.dradenix.tcl.animation.scene;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;

import com.dradenix.tcl.animation.base.Scene;

public class HazyScene extends Scene {
    MovingPoint[] blobs = new MovingPoint[5];
    float[] blobRadii = new float[5];
    RectF bounds = new RectF();
    public HazyScene(Context context, boolean transition, boolean day) {
        super(context, transition,day);
        initialize();
    }

    public void initialize() {
        // gradient colors
        primaryStartColor = 0xff636c77;
        primaryEndColor = 0xff92a2a4;
        secondaryStartColor = 0xff636c77;
        secondaryEndColor = 0xff92a2a4;

        // Start points and radii scale with screen width: for width 720, blobs[0] starts at (240,
        // 300) with radius 400.
        blobs[0] = new MovingPoint(screenWidth * 12 / 36, screenWidth * 15 / 36, .3f, 0, random.nextInt(360) * (float) Math.PI / 180);
        blobs[1] = new MovingPoint(screenWidth * 10 / 36, screenWidth * 36 / 36, .3f, 0, random.nextInt(360) * (float) Math.PI / 180);
        blobs[2] = new MovingPoint(screenWidth * 32 / 36, screenWidth * 40 / 36.0f, .3f, 0, random.nextInt(360) * (float) Math.PI / 180);
        blobs[3] = new MovingPoint(screenWidth * 8 / 36, screenWidth * 50 / 36, .3f, 0, random.nextInt(360) * (float) Math.PI / 180);
        blobs[4] = new MovingPoint(screenWidth * 16 / 36, screenWidth * 10 / 36.0f, .3f, 0, random.nextInt(360) * (float) Math.PI / 180);

        blobRadii[0] = screenWidth * 20 / 36;
        blobRadii[1] = screenWidth * 16 / 36;
        blobRadii[2] = screenWidth * 18 / 36;
        blobRadii[3] = screenWidth * 12 / 36;
        blobRadii[4] = screenWidth * 14 / 36;
    }

    @Override
    public void update() {
        for(MovingPoint point : blobs) {
            point.step();
        }

        for(int i = 0; i < blobs.length; ++i) {
            // Each blob turns back once it strays more than screenWidth / 10 from its origin while
            // still heading outward.
            bounds.set(blobs[i].originX - (screenWidth / 10), blobs[i].originY - (screenWidth / 10), blobs[i].originX + (screenWidth / 10), blobs[i].originY + (screenWidth / 10));
            blobs[i] = reflectInRect(blobs[i], bounds);
        }
    }

    @Override
    public void drawScene(Canvas canvas) {
        paint.reset();
        // The color alpha is 50 scaled by the scene alpha, which at full opacity is about a fifth
        // of 255.
        paint.setColor(Color.argb((int)(50 * alpha), 146, 162, 164));
        for(int i = 0; i < blobs.length; ++i) {
            canvas.drawCircle(blobs[i].posX, blobs[i].posY, blobRadii[i], paint);
        }
    }
}
