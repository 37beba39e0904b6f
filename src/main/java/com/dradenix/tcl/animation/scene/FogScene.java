/*
 * Animates large translucent circles that enter below the bottom edge and rise off the top, the
 * larger ones more slowly. update sometimes spawns a circle and moves each one, and drawScene
 * paints all live circles with one paint.
 */
package com.dradenix.tcl.animation.scene;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;

import com.dradenix.tcl.animation.base.Scene;

import java.util.ArrayList;

public class FogScene extends Scene {
    public class FogCircle {
        MovingPoint position;
        float radius;

        public FogCircle(float posX, float posY, float radius, float speed) {
            // Angle PI makes the cosine term -1, so each step moves the point up by its speed.
            position = new MovingPoint(posX, posY, speed, 0, (float) Math.PI);
            this.radius = radius;
        }
    }

    ArrayList<FogCircle> circles = new ArrayList<>();
    int lastSpawnFrame = 0;

    public FogScene(Context context, boolean transition, boolean day) {
        super(context, transition, day);
        initialize();
    }

    public void initialize() {
        primaryStartColor = Color.rgb(70, 111, 153);
        primaryEndColor = Color.rgb(118, 159, 188);
        secondaryStartColor = Color.rgb(33, 37, 58);
        secondaryEndColor = Color.rgb(55, 70, 93);

        spawnCircle();
    }

    public void spawnCircle() {
        // For width 1080, x is 270 to 809, radius is 360 to 629, and the speed screenWidth /
        // radius falls from 3.0 to about 1.72.
        int radiusBase = screenWidth / 3;
        int radiusVariance = screenWidth / 4;
        int spaceVariance = screenWidth / 2;
        int spaceBase = screenWidth / 4;

        int x = spaceBase + random.nextInt(spaceVariance);
        int radius = radiusBase + random.nextInt(radiusVariance);
        int y = screenHeight + radius;
        circles.add(new FogCircle(x, y, radius, screenWidth * 1f / radius));
    }

    @Override
    public void update() {
        // Once more than 150 frames have passed since the last spawn, each frame has a 20 in 1000
        // chance of a new circle.
        if ((lastSpawnFrame + 150) < frameCount && random.nextInt(1000) < 20) {
            spawnCircle();
            lastSpawnFrame = frameCount;
        }

        // Walks backwards so that removing index i does not shift the circles still to be visited.
        for (int i = circles.size() - 1; i >= 0; i--) {
            FogCircle circle = circles.get(i);
            circle.position.step();
            if (circle.position.posY + circle.radius < 0) {
                circles.remove(i);
            }
        }
    }

    @Override
    public void drawScene(Canvas canvas) {
        paint.reset();
        paint.setAntiAlias(true);
        paint.setColor(0xff769fbc);
        // Replaces the alpha of the color set above with 50 scaled by the scene alpha.
        paint.setAlpha((int) (50 * alpha));
        for (FogCircle circle : circles) {
            canvas.drawCircle(circle.position.posX, circle.position.posY, circle.radius, paint);
        }
    }
}
