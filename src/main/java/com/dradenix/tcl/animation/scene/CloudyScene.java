/*
 * Animates three large translucent circles and one smaller shape, each drifting slowly in a random
 * direction and turned back inside a box around where it started, over a blue day or dark night
 * gradient. update moves the points and then confines them, and drawScene reads their positions.
 */
package com.dradenix.tcl.animation.scene;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;

import com.dradenix.tcl.animation.base.Scene;

public class CloudyScene extends Scene {
    MovingPoint[] clouds = new MovingPoint[3];
    MovingPoint wisp;
    RectF bounds = new RectF();
    public CloudyScene(Context context, boolean transition, boolean day) {
        super(context, transition, day);
        initialize();
    }

    public void initialize() {
        primaryStartColor = Color.rgb(47, 115, 187);
        primaryEndColor = Color.rgb(96, 165, 214);
        secondaryStartColor = 0xff060c23;
        secondaryEndColor = 0xff0c1a34;

        // Positions scale with screen width using integer math: for width 720, clouds[0] starts at
        // (120, 200) and clouds[1] at (260, 80).
        clouds[0] = new MovingPoint(screenWidth * 12 / 72, screenWidth / 3.6f, .3f, 0, random.nextInt(360) * (float) Math.PI / 180);
        clouds[1] = new MovingPoint(screenWidth * 26 / 72, screenWidth / 9.0f, .3f, 0, random.nextInt(360) * (float) Math.PI / 180);
        clouds[2] = new MovingPoint(screenWidth * 58 / 72, screenWidth * 13 / 36.0f, .3f, 0, random.nextInt(360) * (float) Math.PI / 180);
        wisp = new MovingPoint(screenWidth * 66 / 72, screenWidth * 12 / 72, .3f, 0, random.nextInt(360) * (float) Math.PI / 180);
    }

    @Override
    public void update() {
        for(MovingPoint point : clouds) {
            point.step();
        }

        wisp.step();

        for(int i = 0; i < clouds.length; ++i) {
            // Each cloud may wander up to screenWidth / 10 from its origin before it is turned
            // back, which is 72 px for width 720.
            bounds.set(clouds[i].originX - (screenWidth / 10), clouds[i].originY - (screenWidth / 10), clouds[i].originX + (screenWidth / 10), clouds[i].originY + (screenWidth / 10));
            clouds[i] = reflectInRect(clouds[i], bounds);
        }

        // The wisp uses one fixed box near the upper right instead of a box built around its
        // origin.
        bounds.set(screenWidth * 60 / 72, screenWidth / 20, screenWidth * 19 / 20, screenWidth * 12 / 72);
        wisp = reflectInRect(wisp, bounds);
    }

    @Override
    public void drawScene(Canvas canvas) {
        paint.reset();
        paint.setColor(Color.argb((int) (50 * alpha), 255, 255, 255));
        paint.setAntiAlias(true);
        // draw main clouds
        canvas.drawCircle(clouds[0].posX, clouds[0].posY, screenWidth * 16 / 36, paint);
        canvas.drawCircle(clouds[1].posX, clouds[1].posY, screenWidth * 20 / 36, paint);
        canvas.drawCircle(clouds[2].posX, clouds[2].posY, screenWidth * 12 / 36, paint);

        // draw wispy clouds
        paint.setColor(Color.argb((int) (100 * alpha), 255, 255, 255));
        if(isDay) {
            // By day the wisp is an octagon whose rotation starts just under zero and grows by
            // .005 radians per frame; at night it is a plain circle.
            canvas.drawPath(createOctagonPath(wisp.posX, wisp.posY, screenWidth * 9 / 72, 0 - 2 * (float) Math.PI / 180 + .005f * frameCount), paint);
        }
        else {
            canvas.drawCircle(wisp.posX, wisp.posY, screenWidth / 8, paint);
        }
    }
}
