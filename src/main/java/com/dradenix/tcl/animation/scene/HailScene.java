/*
 * Animates hexagonal hailstones that fall from the top edge, speed up as they go and spin while
 * falling. Stones are reused through a StaticPoolArray of 500 HailStruct objects; update spawns
 * and moves them. drawScene takes each stone's hexagon from a cache of paths keyed by size class
 * and rotation, and moves the cached path to the stone instead of rebuilding it.
 */
package com.dradenix.tcl.animation.scene;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import com.dradenix.tcl.animation.base.Scene;

public class HailScene extends Scene {

    public static class HailStruct {
        public MovingPoint position = new MovingPoint();
        public int sizeClass;
        public float rotation;
        public float rotationSpeed;
        public int color;

        public HailStruct() {
        }

        public void init(int color, int sizeClass) {
            this.color = color;
            this.sizeClass = sizeClass;
            // Angle 0 means straight down. Starting speed and acceleration grow with size class:
            // 12 and .1 for small, 30 and .2 for medium, 48 and .3 for large.
            position.init(random.nextInt(screenWidth), 0, 12 + 18 * sizeClass, .1f + .1f * sizeClass, 0);
            rotation = random.nextFloat() * (float) Math.PI;
            rotationSpeed = random.nextFloat() * (float) Math.PI / 60 - 0.02617994f;
        }

        /**
         * Returns the hexagon radius passed to createHexagonPath: 1, 1.5 or 2 percent of screen
         * width, times scale.
         */
        public float getSize() {
            return sizeClass == 0 ? screenWidth * .01f * scale :
                   sizeClass == 1 ? screenWidth * .015f * scale :
                                    screenWidth * .02f * scale;
        }
    }

    static float scale = 1;
    StaticPoolArray<HailStruct> hailPool;

    /**
     * Holds 3 size classes times 60 one-degree rotation buckets; a hexagon looks the same after 60
     * degrees, so rotation modulo 60 is enough.
     */
    MovingPath[] pathCache = new MovingPath[180];

    public HailScene(Context context, boolean transition, boolean day) {
        super(context, transition, day);
        hailPool = new StaticPoolArray<HailStruct>(HailStruct.class, 500);
        initialize();
    }

    int[] darkPalette = { Color.rgb(52, 85, 141), Color.rgb(61, 93, 147), Color.rgb(81, 113, 162), Color.rgb(111, 140, 182), Color.rgb(138, 163, 198) };
    int[] lightPalette = { Color.rgb(110, 152, 198), Color.rgb(131, 168, 208), Color.rgb(155, 187, 219), Color.rgb(190, 212, 233), Color.rgb(214, 229, 242) };

    int[] palette = lightPalette;

    public void initialize() {
        primaryStartColor = Color.rgb(61, 100, 167);
        primaryEndColor = Color.rgb(109, 154, 197);
        secondaryStartColor = Color.rgb(32, 40, 82);
        secondaryEndColor = Color.rgb(51, 84, 140);

        palette = isDay ? lightPalette : darkPalette;

        for(int i = 0; i < 5; ++i) {
            spawnHail();
        }

        // Fifty updates fill the sky before the first draw; frameCount is not advanced here.
        for(int i = 0; i < 50; ++i) {
            update();
        }
    }

    public void spawnHail() {
        // A roll of 0 to 10 sets the size: 0 to 2 give medium (3 in 11), 3 to 6 give large (4 in
        // 11) and 7 to 10 give small (4 in 11). Large stones pick one of palette entries 2 to 4.
        int sizeClass = random.nextInt(11);

        HailStruct hail = hailPool.acquire();
        if(hail != null) {
            if (sizeClass <= 2) {
                // medium
                hail.init(palette[1], 1);
            } else if (sizeClass <= 6) {
                // large
                hail.init(palette[2 + random.nextInt(3)], 2);
            } else {
                // small
                hail.init(palette[0], 0);
            }
        }
    }

    @Override
    public void update() {
        // Adds a new stone on about half of all frames.
        if (random.nextInt(2) == 0) {
            spawnHail();
        }

        int removeIndex = -1;
        int size = hailPool.size();
        for (int i = 0; i < size; ++i) {
            HailStruct struct = hailPool.get(i);
            if (struct == null) {
                removeIndex = i;
                continue;
            }

            struct.position.step();
            struct.rotation += struct.rotationSpeed;

            if (!struct.position.isWithinBounds()) {
                removeIndex = i;
            }

        }

        // Only the last flagged index is released, so at most one stone leaves per frame.
        if (removeIndex >= 0) {
            hailPool.release(removeIndex);
        }
    }

    @Override
    public void drawScene(Canvas canvas) {
        paint.reset();
        Paint painter = paint;

        int size = hailPool.size();
        for (int i = 0; i < size; ++i) {
            HailStruct struct = hailPool.get(i);
            if (struct == null) {
                continue;
            }

            painter.setColor(struct.color);
            painter.setAlpha((int)(255 * alpha));

            // Takes whole degrees modulo 60 and moves the result into 0 to 59: rotation -0.5 rad
            // truncates to -28 degrees, -28 % 60 is -28, and adding 60 gives 32.
            int angle = ((int) (struct.rotation * 180 / Math.PI) % 60);
            if (angle < 0) {
                angle += 60;
            }

            MovingPath polyPath = pathCache[(struct.sizeClass * 60) + angle];
            // A slot is filled the first time a stone of that size and bucket is drawn, using that
            // stone's exact rotation. After that every stone in the same bucket shares the path,
            // which is moved to the stone before each drawPath.
            if (polyPath == null) {
                Path path = new Path();
                path = createHexagonPath(struct.position.posX, struct.position.posY, struct.getSize(), struct.rotation, path);
                pathCache[angle + struct.sizeClass * 60] = polyPath = new MovingPath(path, new PointF(struct.position.posX, struct.position.posY));
            }
            else {
                polyPath.translateTo(struct.position);
            }

            canvas.drawPath(polyPath.path, painter);
        }
    }
}
