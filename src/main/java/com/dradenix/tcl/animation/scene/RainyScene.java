/*
 * Animates falling rain. Drops radiate from an origin far above the screen, at an angle between
 * minAngle and maxAngle. On each update, drops are spawned according to sceneType, every drop's
 * MovingPoint is stepped, and drops that leave the bounds are released back to a pool of 800.
 * Kinds 0 and 1 are drawn as lines along a precomputed tail vector, and kind 2 is drawn as a
 * tapered path taken from an angle-keyed cache. The angles, origin, paints and lengths are static,
 * so the most recently built instance sets them for every instance.
 */
package com.dradenix.tcl.animation.scene;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import com.dradenix.tcl.animation.base.Scene;

public class RainyScene extends Scene {
    static float minAngle;
    static float maxAngle;
    public static PointF origin;
    /**
     * One paint per palette color, for kind 2 drops that choose their color by paletteIndex.
     */
    static Paint[] dropPaints = new Paint[5];

    static int[] palette = new int[]{
            Color.rgb( 21, 47, 95), Color.rgb( 51, 62,107), Color.rgb( 43, 77,124),
            Color.rgb(107,120,159), Color.rgb(103,135,172)
    };

    static int[] altPalette = new int[]{
            Color.rgb( 81,109,146), Color.rgb( 86, 86,133), Color.rgb(131,154,184),
            Color.rgb(126,127,165), Color.rgb(203,214,227)
    };

    static float[] dropLengths = new float[3];
    static int[] activePalette = altPalette;
    static int sceneType = 2;

    PointF tmpPoint = new PointF();

    /**
     * Sized for three drop types times 360 whole degrees; the entry is dropType*360 + degree.
     */
    MovingPath[] pathCache = new MovingPath[3*8*45];
    Paint[] strokePaints = new Paint[2];

    public RainyScene(Context context, boolean isDay, boolean isSmallNative) {
        super(context,isDay,isSmallNative);
        sceneType = 2;
        init();
    }
    public RainyScene(Context context, boolean isDay, boolean isSmallNative, int scene) {
        super(context,isDay,isSmallNative);
        sceneType = scene;
        init();
    }

    public static class RainStruct {
        public int paletteIndex;
        public int kind;
        public float dx = 0;
        public float dy = 0;
        public MovingPoint point;

        public RainStruct() {
            point = new MovingPoint();
        }

        public void spawn(int palette, int dropType) {
            paletteIndex = palette;
            kind = dropType;

            // spawn reads minAngle, maxAngle, origin and dropLengths from the static fields, so
            // init must run first.
            float angle = RainyScene.random.nextFloat() * (maxAngle - minAngle) + minAngle;
            if(point == null) {
                point = new MovingPoint();
            }
            float dy = 0-origin.y;
            // The drop enters at the point where the ray from the origin crosses y = 0. For
            // sceneType 2 and width 1080, the origin is (-1080, -4860), and the angles atan(2/11)
            // and atan(4/9) give x of about -196 and 1080.
            float dx = (float)Math.tan(angle) * dy;
            point.init(dx + origin.x, 0, 24 + kind*24, 0.12f + kind*0.08f, angle);
            float l = dropLengths[dropType];
            // The tail vector is the drop length split along the fall angle; drawScene subtracts
            // it from the head.
            this.dx = (float)Math.sin(angle) * l;
            this.dy = l*(float)Math.cos(angle);
        }
    }

    public StaticPoolArray<RainStruct> drops = new StaticPoolArray<RainStruct>(RainStruct.class,800);

    protected int nextBurstFrame = 0;
    public void spawnDrop() {
        // roll takes 11 values. In denser scenes (sceneType 3 and above), 0-2 gives kind 1, 3-8
        // gives kind 2 and 9-10 gives kind 0. Otherwise kind 2 gets only 3-6 and kind 0 gets 7-10.
        // A null from acquire means the pool is full, and no drop is added.
        int roll = random.nextInt(11);
        RainStruct d = drops.acquire();
        if(d != null) {
            if (sceneType >= 3) {
                if (roll <= 2) {
                    d.spawn(1, 1);
                } else if (roll <= 8) {
                    // nextInt(9)/4 maps 0-3 to 0, 4-7 to 1 and 8 to 2, so palette 2 and 3 each get
                    // 4/9 of these drops and palette 4 gets 1/9.
                    d.spawn(random.nextInt(9) / 4 + 2, 2);
                } else {
                    d.spawn(0, 0);
                }
            } else {
                if (roll <= 2) {
                    if(d != null){
                        d.spawn(1, 1);
                    }
                } else if (roll <= 6) {
                    d.spawn(random.nextInt(9) / 4 + 2, 2);
                } else {
                    d.spawn(0, 0);
                }
            }
        }
    }

    public void init() {
        if(sceneType == 1) {
            minAngle = 0.0f;
            maxAngle = (float) Math.atan(2.0 / 9.0);
            origin = new PointF(0, -4.5f * screenWidth);
        }
        else {
            minAngle = (float) Math.atan(2.0 / 11.0);
            maxAngle = (float) Math.atan(4.0 / 9.0);
            origin = new PointF(-1 * screenWidth, -4.5f * screenWidth);
        }
        primaryStartColor = 0xFF424273;
        primaryEndColor = 0xFF516D92;
        secondaryStartColor = 0xFF1C1743;
        secondaryEndColor = 0xFF15215F;


        activePalette = isDay ? altPalette : palette;

        for(int i=0;i<5;i++) {
            dropPaints[i] = new Paint();
            dropPaints[i].setColor(activePalette[i]);
        }

        dropLengths[0] = screenWidth * 0.1f;
        if(sceneType == 1) {
            dropLengths[0] *= 0.5f;
        }
        dropLengths[1] = screenWidth * 0.2f;
        if(sceneType == 1) {
            dropLengths[1] *= 0.5f;
        }
        dropLengths[2] = screenWidth * 0.3f;
        if(sceneType == 1) {
            dropLengths[2] *= 0.5f;
        }
        for(int i=0;i<2;i++) {
            strokePaints[i] = new Paint();
            // Integer division: for width 1080, 1080/150 = 7, so kind 0 strokes are 3 wide and
            // kind 1 strokes are 7 wide.
            strokePaints[i].setStrokeWidth(screenWidth / 150 / (2 - i));
            strokePaints[i].setColor(activePalette[i]);
        }

        // Thirty warm-up steps, so rain is already in flight when first shown. They run after the
        // drop lengths are set, since each spawned drop takes its tail from dropLengths.
        for(int i=0;i<30;i++) {
            update();
        }

        if(sceneType == 0) {
            nextBurstFrame = frameCount + 200;
        }
    }

    // Rain falls steadily until nextBurstFrame, then with a varying chance for 200 frames
    public boolean shouldBurst() {
        boolean result = true;
        if(frameCount > nextBurstFrame) {
            int timeSinceBurst = frameCount-nextBurstFrame;
            if(timeSinceBurst<50) {
                // Burst chance is on a 1000 scale. At t = 1 it is 200 + 49*16 = 984, a 98.4%
                // chance, falling to 21.6% at t = 49. It stays flat at 20% from frame 50 to 149,
                // then climbs back to 98.4% at frame 199.
                if(random.nextInt(1000) < 200+(50-timeSinceBurst)*16) {
                    return result;
                }
            }
            else if(timeSinceBurst<150) {
                if(random.nextInt(1000) < 200) {
                    return result;
                }
            }
            else {
                // After 200 frames the next cycle is scheduled 200 frames ahead, and this frame
                // always spawns.
                if(timeSinceBurst>=200) {
                    nextBurstFrame = frameCount + 200;
                    return result;
                }
                if(random.nextInt(1000) < 200+(timeSinceBurst-150)*16) {
                    return result;
                }
            }
            result = false;
        }
        return result;
    }

    @Override
    public void update() {
        if(sceneType == 0) {
            if(shouldBurst()) {
                spawnDrop();
            }
        }
        else if(sceneType == 1) {
            spawnDrop();
        }
        else if(sceneType == 2) {
            spawnDrop();
        }
        else if(sceneType == 3||sceneType == 4) {
            // sceneType 3 and 4 spawn one drop and then a second one half the time.
            spawnDrop();
            if(random.nextInt(2)==0) {
                spawnDrop();
            }
        }
        else {
            spawnDrop();
        }
        int dropCount = drops.size();
        for(int i=0;i<dropCount;i++) {
            RainStruct drop = drops.get(i);
            if(drop !=null){
                drop.point.step();
                if(!drop.point.isWithinBounds()){
                    drops.release(i);
                    dropCount--;
                    // Both i and dropCount step back by one, so slot i is checked again against
                    // the shorter count after the release.
                    i--;
                }
            }
        }
    }

    // Paths are cached per drop type and whole-degree angle, then moved to the drop's position
    public Path getDropPath(MovingPoint drop, int dropType) {
        // Radians become a whole degree that wraps into 0..359: 0.3 rad is 17.19°, which gives 17,
        // so a kind 2 drop uses entry 737.
        int angle = (int)(drop.getAngle()*180/Math.PI)%360;
        if(angle < 0) angle += 360;

        MovingPath p = pathCache[dropType*360+angle];
        if(p == null) {
            Path path;
            float l = dropLengths[dropType];
            path = new Path();
            // The path runs from the tail point a full length behind the head, around a small
            // diamond of half-width l/70 at the head, and back to the tail.
            path.moveTo(drop.posX-(float)Math.sin(drop.getAngle())*l,drop.posY-(float)Math.cos(drop.getAngle())*l);
            path.lineTo(drop.posX-(float)Math.cos(drop.getAngle())*l/70,
                    drop.posY+(float)Math.sin(drop.getAngle())*l/70);
            path.lineTo(drop.posX+(float)Math.sin(drop.getAngle())*l/70,
                    drop.posY+(float)Math.cos(drop.getAngle())*l/70);
            path.lineTo(drop.posX+(float)Math.cos(drop.getAngle())*l/70,
                    drop.posY-(float)Math.sin(drop.getAngle())*l/70);
            path.lineTo(drop.posX-(float)Math.sin(drop.getAngle())*l,drop.posY-l*(float)Math.cos(drop.getAngle()));
            MovingPath newPath;
            tmpPoint.x = drop.posX;
            tmpPoint.y = drop.posY;
            newPath = new MovingPath(path,tmpPoint);
            pathCache[dropType*360+angle] = newPath;
            return path;
        }
        else {
            tmpPoint.x = drop.posX;
            tmpPoint.y = drop.posY;
            // Drops of the same kind and degree share one cached Path, so the caller must draw it
            // before it asks for the next one.
            p.translateTo(tmpPoint);
            return p.path;
        }
    }

    @Override
    public void drawScene(Canvas c) {
        paint.reset();
        Paint p = paint;
        int dropCount = drops.size();
        for(int i=0;i<dropCount;i++) {
            RainStruct drop = drops.get(i);
            if(drop != null){
                // Heads still above or left of the screen are skipped.
                if(drop.point.posX<0 ||drop.point.posY<0){
                    continue;
                }
                if(drop.kind>=2) {
                    p = dropPaints[drop.paletteIndex];
                    p.setAlpha((int) (alpha * 255));
                    c.drawPath(getDropPath(drop.point, drop.kind), p);
                }
                else {
                    p = strokePaints[drop.kind];
                    p.setAlpha((int)(alpha*255));

                    c.drawLine(drop.point.posX-drop.dx, drop.point.posY-drop.dy,
                            drop.point.posX, drop.point.posY, p);
                }
            }
        }
    }
}
