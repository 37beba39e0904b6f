/*
 * Animates rotating square dust motes that rise from the bottom edge and fade out, over a brown
 * gradient that is the same by day and night. The motes live in a StaticPoolArray of 300 reused
 * DustStruct objects; update spawns, advances and removes them, and drawScene paints each live
 * one.
 */
package com.dradenix.tcl.animation.scene;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import com.dradenix.tcl.animation.base.Scene;

public class DustScene extends Scene {
    int lastSpawnFrame = 0;
    StaticPoolArray<DustStruct> dustPool;

    final static int[] dustColors = { 0xff8a7749, 0xff9b895b, 0xffac9c6f };
    final static float[] dustSpeeds = { 3f / 2f, 2.3f, 9f / 3f };
    static Path sharedPath = new Path();
    static Paint sharedPaint = new Paint();

    /**
     * Static, so the pool can create it by reflection through its public no-argument constructor.
     */
    public static class DustStruct {
        public PointF position = new PointF();
        public int colorIndex;
        public float lifetime;
        public float angle;
        public float angleSpeed;
        public int age = 0;

        public DustStruct() {
        }

        public void init(float x, float y, int type) {
            position.x = x;
            position.y = y;
            colorIndex = type;
            age = 0;
            // Each mote rises between a third and two thirds of the screen height before it counts
            // as off screen: for height 1800, lifetime is 600 to 1199.
            lifetime = Scene.random.nextInt(screenHeight * 1 / 3) + screenHeight * 1 / 3;
            angle = Scene.random.nextFloat() * (float)Math.PI;
            // Spin per frame lies between about -0.026 and +0.026 radians.
            angleSpeed = Scene.random.nextFloat() * (float)Math.PI / 60 - 0.02617994f;
        }

        public void draw(Canvas canvas, float alpha) {
            if(!isOffScreen()) {
                // The size grows with colorIndex: width 1000 gives 20 * 2 / 4 = 10, then 15 and 20
                // px for indices 0 to 2.
                int actualSize = (screenWidth / 50) * (colorIndex + 2) / 4;
                int spacerSize = (screenWidth / 50) * (colorIndex + 2) / 4;
                float rx = actualSize * (float) Math.sin(angle);
                float ry = actualSize * (float) Math.cos(angle);
                sharedPaint.reset();
                sharedPaint.setColor(dustColors[colorIndex]);
                sharedPaint.setStyle(Paint.Style.FILL);
                // Fades linearly with the height risen: at spawn y equals screenHeight and the
                // factor is 1, and it reaches 0 once the mote has risen lifetime pixels, which is
                // where isOffScreen turns true.
                int drawAlpha = (int)(255 * alpha * (lifetime - screenHeight + position.y) / lifetime);
                drawAlpha = drawAlpha > 255 ? 255 : drawAlpha;
                sharedPaint.setAlpha(drawAlpha);
                sharedPath.reset();
                // Rotating (rx, ry) by 90 degrees at each corner gives the four corners of a
                // square turned by angle.
                sharedPath.moveTo(position.x - rx, position.y - ry);
                sharedPath.lineTo(position.x + ry, position.y - rx);
                sharedPath.lineTo(position.x + rx, position.y + ry);
                sharedPath.lineTo(position.x - ry, position.y + rx);
                sharedPath.close();
                canvas.drawPath(sharedPath, sharedPaint);
            }
        }

        public void advance() {
            ++age;
            position.y -= dustSpeeds[colorIndex] - 0.001f;
            angle += angleSpeed;
        }

        public boolean isOffScreen() {
            return position.y < screenHeight - lifetime || position.y > screenHeight + 10;
        }
    }

    public DustScene(Context context, boolean transition, boolean day) {
        super(context, transition, day);
        dustPool = new StaticPoolArray<DustStruct>(DustStruct.class, 300);
        initialize();
    }

    public void initialize() {
        primaryStartColor = 0xff846f41;
        primaryEndColor = 0xffac9c6f;
        secondaryStartColor = 0xff846f41;
        secondaryEndColor = 0xffac9c6f;

        // Runs 50 frames of simulation up front and advances frameCount so the spawn-gap check
        // still works; motes are already on screen at the first draw.
        for(int i = 0; i < 50; ++i) {
            update();
            ++frameCount;
        }
    }

    public void spawnDust() {
        DustStruct s = dustPool.acquire();
        s.init(random.nextInt(screenWidth), screenHeight, random.nextInt(3));
    }

    @Override
    public void update() {
        // Spawns at most once every 16 frames, and then only when the roll is 21 to 99, which is
        // 79 chances in 100.
        if ((lastSpawnFrame + 15) < frameCount && random.nextInt(100) > 20) {
            lastSpawnFrame = frameCount;
            spawnDust();
        }

        // Only the highest off-screen index found in this pass is released, so at most one mote
        // leaves per frame.
        int removeIndex = -1;
        for (int i = 0; i < dustPool.size(); ++i) {
            DustStruct dust = dustPool.get(i);
            dust.advance();
            if (dust.isOffScreen()) {
                removeIndex = i;
            }
        }

        if (removeIndex != -1) {
            dustPool.release(removeIndex);
        }
    }

    @Override
    public void drawScene(Canvas canvas) {
        for (int i = 0; i < dustPool.size(); ++i) {
            DustStruct dust = dustPool.get(i);
            dust.draw(canvas, alpha);
        }
    }
}
