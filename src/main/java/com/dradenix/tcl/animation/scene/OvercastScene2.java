/*
 * Moves six translucent dark circles slowly around the sky. Each circle follows a MovingPoint that
 * update steps and then passes through reflectInRect, using a square that extends a tenth of the
 * screen width around the point's origin. drawScene paints every circle with the same low alpha,
 * so the places where they overlap look darker.
 */
package com.dradenix.tcl.animation.scene;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.dradenix.tcl.animation.base.Scene;

public class OvercastScene2 extends Scene {

    public OvercastScene2(Context context, boolean isDay, boolean isSmallNative) {
        super(context, isDay, isSmallNative);
        init();
    }

    MovingPoint[] points = new MovingPoint[6];
    RectF bounds = new RectF();
    public void init() {
        primaryStartColor = Color.rgb(49, 71, 114);
        primaryEndColor = Color.rgb(81, 109, 146);
        secondaryStartColor = Color.rgb(10, 20, 59);
        secondaryEndColor = Color.rgb(20, 43, 87);

        // This overrides the rgb value set above, so the primary start color ends as this blue.
        primaryStartColor = 0xFF2F73BB;

        // The angles are random whole degrees from 0 to 359, converted to radians.
        points[0] = new MovingPoint(screenWidth / 6,                screenWidth/3.6f, 0.3f, 0, (random.nextInt(360) * (float)Math.PI / 180));
        points[1] = new MovingPoint(screenWidth * 13/36, screenWidth/9.0f, 0.3f, 0, (random.nextInt(360) * (float)Math.PI / 180));
        points[2] = new MovingPoint(screenWidth * 29/36, screenWidth * 13/36.0f, 0.3f, 0, (random.nextInt(360) * (float)Math.PI / 180));
        points[3] = new MovingPoint(screenWidth * 32/36, screenWidth * 15/36.0f, 0.3f, 0, (random.nextInt(360) * (float)Math.PI / 180));
        points[4] = new MovingPoint(screenWidth * 20/36, screenWidth/36.0f, 0.3f, 0, (random.nextInt(360) *(float)Math.PI / 180));
        points[5] = new MovingPoint(screenWidth * 2/36, screenWidth * 5/36.0f, 0.3f, 0, (random.nextInt(360) * (float)Math.PI / 180));
    }

    @Override
    public void update() {
        for (MovingPoint point : points) {
            point.step();
        }
        for (int i = 0; i < points.length; i++) {
            // For width 1080, the point whose origin is (180, 300) is kept within (72, 192)-(288,
            // 408). The reflected point replaces the array entry.
            bounds.set(points[i].originX - screenWidth/10,points[i].originY - screenWidth/10, points[i].originX + screenWidth/10,points[i].originY + screenWidth/10);
            points[i] = reflectInRect(points[i], bounds);
        }
        bounds.set(screenWidth * 5/6, screenWidth/20, screenWidth * 19/20, screenWidth/6);
    }

    @Override
    public void drawScene(Canvas c){
        paint.reset();
        {
            Paint p = paint;
            // An alpha of 25/255 is about 10% black per circle, so two overlapping circles darken
            // twice as much.
            p.setColor(Color.argb(25,0,0,0));
            p.setAntiAlias(true);

            // The radii are in 36ths of the width; for 1080 they are 480, 600, 360, 360, 480 and
            // 300.
            c.drawCircle(points[0].posX,points[0].posY, screenWidth * 16/36, p);
            c.drawCircle(points[1].posX,points[1].posY, screenWidth * 20/36, p);
            c.drawCircle(points[2].posX,points[2].posY, screenWidth * 12/36, p);
            c.drawCircle(points[3].posX,points[3].posY, screenWidth * 12/36, p);
            c.drawCircle(points[4].posX,points[4].posY, screenWidth * 16/36, p);
            c.drawCircle(points[5].posX,points[5].posY, screenWidth * 10/36, p);
        }
    }
}
