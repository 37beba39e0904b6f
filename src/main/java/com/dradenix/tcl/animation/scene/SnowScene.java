/*
 * Animates snow in three depth layers, each with its own pool of 200 flakes. spawnFlake picks a
 * layer and color from one roll. update may spawn a flake, steps every flake and releases at most
 * one finished flake per layer. drawScene paints each flake as a circle whose radius depends on
 * its layer.
 */
package com.dradenix.tcl.animation.scene;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.dradenix.tcl.animation.base.Scene;

public class SnowScene extends Scene {
    static float sizeScale = 1.0f;
    static float windOffset = 0.0f;

    int[] palette = new int[]{
            Color.rgb(52, 85, 141), Color.rgb(61, 93,147), Color.rgb(81,113,162),
            Color.rgb(111,140,182), Color.rgb(138,163,198)
    };
    int[] lightPalette = new int[]{
            Color.rgb(110,152,198), Color.rgb(131,168,208), Color.rgb(155,187,219),
            Color.rgb(190,212,233), Color.rgb(214,229,242)
    };
    int[] activePalette = lightPalette;


    int mode = 2;

    @SuppressWarnings("unchecked")
    StaticPoolArray<SnowStruct>[] layers = new StaticPoolArray[3];

    public static class SnowStruct {
        public MovingPoint point = new MovingPoint();
        public int color;
        public int layer;

        public void spawn(int c, int layer) {
            this.color = c;
            this.layer = layer;
            // The direction is, half the time, up to 0.2618 rad (15°) to one side and otherwise up
            // to 0.1309 rad (7.5°) to the other, plus the shared windOffset.
            float direction = SnowScene.random.nextBoolean() ? SnowScene.random.nextFloat() * 0.2617994f : 0.0f - SnowScene.random.nextFloat() * 0.1308997f;
            // Flakes start on the top edge, 40 pixels in from either side.
            point.init(SnowScene.random.nextInt(SnowScene.screenWidth-80)+40, 0, 2 + layer*3, 0.003f + layer * 0.002f, direction+ windOffset);
        }

        public float getRadius() {
            if(layer == 0) {
                // Radii are 1%, 1.5% and 2% of the width for layers 0, 1 and 2; for 1080 that is
                // 10.8, 16.2 and 21.6 before sizeScale.
                return SnowScene.screenWidth * 0.01f * sizeScale;
            }
            else if(layer == 1) {
                return SnowScene.screenWidth * 0.015f * sizeScale;
            }

            return SnowScene.screenWidth * 0.02f * sizeScale;
        }

        public boolean isInView(){
            // Each side has a 20-pixel margin so a flake leaves the screen fully before it is
            // culled. There is no top check because flakes start at y = 0.
            if(point.posY > SnowScene.screenHeight+20) {
                return false;
            }
            if(point.posX < -20) {
                return false;
            }
            if(point.posX > SnowScene.screenWidth+20){
                return false;
            }
            return true;
        }
    }

    public SnowScene(Context context, boolean isDay, boolean isSmallNative) {
        super(context,isDay,isSmallNative);
        mode = 2;
        init();
    }

    public void init()
    {
        primaryStartColor = Color.rgb(61, 100, 167);
        primaryEndColor = Color.rgb(109, 154, 197);
        secondaryStartColor = Color.rgb(32, 40, 82);
        secondaryEndColor = Color.rgb(51, 84, 140);

        for(int i=0;i<3;i++){
            layers[i] = new StaticPoolArray<SnowStruct>(SnowStruct.class,200);
        }
        if(isDay) {
            activePalette = lightPalette;
        }
        else {
            activePalette = palette;
        }

        // This must be set before the warm-up updates, because shouldSpawn compares the frame
        // count with it.
        nextPhaseFrame = 400;
        for(int i=0;i<5;i++) {
            spawnFlake();
        }

        // Fifty warm-up updates spread flakes down the screen before the first frame is shown.
        for(int i=0;i<50;i++) {
            update();
        }

        if(mode == 0) {
            nextPhaseFrame = frameCount + 600;
        }
    }

    protected int nextPhaseFrame = 0;
    public void spawnFlake() {
        int roll = random.nextInt(11);
        int selectColor = 0;
        int layer = 0;
        // roll takes 11 values: 0-2 gives layer 1 with color 1, 3-6 gives layer 2 with one of
        // colors 2 to 4, and 7-10 gives layer 0 with color 0. A full layer pool drops the spawn.
        if(roll <= 2) {
            selectColor = activePalette[1];
            layer = 1;
        }
        else if(roll <= 6) {
            selectColor = activePalette[2+random.nextInt(3)];
            layer = 2;
        }
        else {
            selectColor = activePalette[0];
            layer = 0;
        }
        SnowStruct s = layers[layer].acquire();
        if(s != null){
            s.spawn(selectColor, layer);
        }
    }

    public boolean shouldSpawn() {
        if(frameCount > nextPhaseFrame) {
            int cyclePos = frameCount - nextPhaseFrame;
            if(cyclePos<150) {
                // Integer math on a 1000 scale: cyclePos 1 gives 20 + 745/10 = 94, or 9.4%, which
                // falls to 2% at 149. The rate holds at 2% up to 449, then climbs back to 9.4% at
                // 599.
                if(random.nextInt(1000) < 20+(150-cyclePos)*5/10) {
                    return true;
                }
            }
            else if(cyclePos<450) {
                if(random.nextInt(1000) < 20) {
                    return true;
                }
            }
            else if(cyclePos<600) {
                if(random.nextInt(1000) < 20+(cyclePos-450)*5/10) {
                    return true;
                }
            }else {
                // At 600 frames the next cycle is scheduled 600 frames ahead. Before any cycle
                // starts, the chance is a flat 10%.
                nextPhaseFrame = frameCount + 600;
                if(random.nextInt(10)==0){
                    return true;
                }
            }
        }
        else if(random.nextInt(10)==0){
            return true;
        }
        return false;
    }

    @Override
    public void update() {
        if(mode == 0) {
            if(shouldSpawn()){
                spawnFlake();
            }
        }
        else if(mode == 1) {
            if(random.nextInt(20) == 0) {
                spawnFlake();
            }

        }
        else if(mode == 2){
            // The constructor sets mode 2, which spawns a flake with a 1-in-10 chance per update.
            if(random.nextInt(10) == 0) {
                spawnFlake();
            }
        }
        else if (mode == 3||mode == 4) {
            if(random.nextInt(5) == 0) {
                spawnFlake();
            }
        }
        else {
            if(random.nextInt(10) == 0) {
                spawnFlake();
            }
        }
        for (int i = 0; i < 3; i++) {
            int deathMarker = -1;
            int count = layers[i].size();
            for (int j = 0; j < count; j++) {
                SnowStruct s = layers[i].get(j);
                if(s == null){
                    deathMarker = j;
                    continue;
                }
                s.point.step();
                if (!s.isInView()) {
                    // deathMarker keeps only the highest index that is empty or out of view, so
                    // each layer frees at most one slot per update.
                    deathMarker = j;
                }
            }
            if (deathMarker >= 0) {
                layers[i].release(deathMarker);
            }
        }
    }

    @Override
    public void drawScene(Canvas c){
        paint.reset();
        Paint p;
        p = paint;
        for(int i=0;i<3;i++) {
            int count = layers[i].size();
            for(int j=0;j<count;j++) {
                SnowStruct s = layers[i].get(j);
                if(s != null) {
                    p.setColor(s.color);
                    // setColor also sets alpha, so the scene alpha has to be applied after it.
                    p.setAlpha((int)(255*alpha));
                    p.setAntiAlias(true);
                    c.drawCircle(s.point.posX,s.point.posY, s.getRadius(), p);
                }
            }
        }
    }
}
