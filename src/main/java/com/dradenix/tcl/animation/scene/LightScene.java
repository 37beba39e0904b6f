/*
 * Draws lightning flashes over the inherited rain. Each flash fills the canvas with a radial
 * gradient that runs from white on the top edge to transparent. generateLightings schedules one or
 * two flashes from a pool of ten, and update schedules a new batch once every flash has ended.
 * drawScene works out each active flash's alpha from the frame count.
 */
package com.dradenix.tcl.animation.scene;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;

import com.dradenix.tcl.animation.base.Scene;
import com.dradenix.tcl.util.log.MojiLog;

public class LightScene extends RainyScene {
    static float diagonal = 0.0F;
    public StaticPoolArray<LightingStruct> lightings = new StaticPoolArray<LightingStruct>(LightingStruct.class,10);

    public LightScene(Context context, boolean isDay, boolean isSmallNative) {
        super(context, isDay, isSmallNative);
        // The diagonal must be set before generateLightings, because configure reads it for the
        // gradient radius.
        diagonal = (float) Math.sqrt((screenWidth * screenWidth) + (screenHeight * screenHeight));
        generateLightings();
    }

    public void generateLightings() {
        int numLightings = 1 + random.nextInt(2);
        // The first flash waits 200 frames; the next start is between duration-2 and duration+3
        // frames after it, so flashes can overlap by two frames or leave a gap of three.
        int startFrame = frameCount + 200;
        for (int i = 0; i < numLightings; i++) {
            LightingStruct light = lightings.acquire();
            if (light == null) {
                MojiLog.error("LightScene","genLighting: light ="+light);
            }
            MojiLog.error("LightScene","genLighting: light ="+light);
            light.configure(startFrame);
            startFrame += light.duration + random.nextInt(6) - 2;
        }
    }

    @Override
    public void update() {
        super.update();
        if(lightings!=null){
            boolean needed = true;
            for(int i=0;i< lightings.size();i++) {
                LightingStruct light = lightings.get(i);
                // Any flash that is still pending or running blocks the refresh, so a new batch is
                // drawn only after every start+duration has been reached.
                if (light != null && light.startFrame + light.duration > frameCount) {
                    needed = false;
                    break;
                }
            }
            if(needed){
                lightings.releaseAll();
                generateLightings();
            }
        }
    }

    @Override
    public void drawScene(Canvas c) {
        super.drawScene(c);
        int modCounter = frameCount % 200;
        for (int i = 0; i < lightings.size(); i++) {
            LightingStruct lighting = lightings.get(i);
            if(lighting !=null
                    && lighting.startFrame<=frameCount
                    && lighting.startFrame + lighting.duration >= frameCount){
                int a = 0;
                // With scene alpha 1, flash alpha 64 and duration 8, the frames give 64/2 = 32,
                // then 64, then 64*6/7 = 54, falling to 0 at start+8.
                if (frameCount <= lighting.startFrame + 1) {
                    a = (int) (alpha * lighting.alpha / (lighting.startFrame + 2 - frameCount));
                } else {
                    a = (int) (alpha * lighting.alpha * (lighting.startFrame + lighting.duration - frameCount) / (lighting.duration - 1));
                }

                lighting.paint.setAlpha(a);
                c.drawPaint(lighting.paint);
            }
        }
    }

    public static class LightingStruct {
        public int centerX = 0;
        public int alpha = 0;
        public int startFrame = 0;
        public int duration = 0;
        public Paint paint;
        Shader shader;
        public LightingStruct() {
            paint =  new Paint();
        }

        public void configure(int startFrame) {
            // The center is kept in the middle two thirds: for width 1080, nextInt(720)+180 gives
            // 180 to 899.
            centerX = LightScene.random.nextInt(2 * LightScene.screenWidth / 3) + LightScene.screenWidth / 6;
            shader = new RadialGradient(centerX, 0.0f, 3 * diagonal, 0xFFFFFFFF, 0x00000000, Shader.TileMode.CLAMP);
            paint.setShader(shader);

            // One roll sets both values: 0..95 gives alpha 16..111 and duration 4..11 frames, so
            // brighter flashes last longer.
            int  value = LightScene.random.nextInt(96);
            this.startFrame = startFrame;
            alpha = 16 + value;
            duration = 4 + value / 12;
        }
    }
}
