/*
 * Draws an animated sky whose mode is fixed at construction by isDay. By day, update moves
 * sunPoint and bounces it inside a band near the top right. drawScene then paints counter-turning
 * translucent polygons around the sun, plus a short burst of hexagons once every 800 frames. By
 * night, six star figures and a field of diamond-shaped flakes turn slowly about the point
 * (screenWidth, 2 * screenWidth), with flakes pulsing in size and stars blinking. The constructor
 * runs initScene, which builds only the objects for the chosen mode; update and drawScene then
 * read those same fields. Each draw helper resets the shared paint, and path1 is reused for every
 * diamond and ray hexagon.
 */
package com.dradenix.tcl.animation.scene;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Pair;

import com.dradenix.tcl.animation.base.Scene;

import java.util.ArrayList;

public class SunnyScene extends Scene {
   /**
    * Day only: initScene creates it only when isDay, and update replaces it each frame with the
    * point returned by reflectInRect.
    */
   MovingPoint sunPoint;
   RectF sunRect = new RectF();
   /**
    * Day only: each entry becomes one hexagon in drawRays, with radius entry / 7, placed at
    * fraction entry / screenWidth along the ray.
    */
   ArrayList<Float> rayWidths = new ArrayList<>();
   /**
    * Frames in one flake pulse: flakePath maps phase 0..179 to a size that rises from zero to full
    * at 90 and falls back.
    */
   final int maxPhase = 180;
   /**
    * Angle passed to rotate by Constellation.update on every frame, so every figure turns about
    * the same pivot the flakes use.
    */
   final float rotationSpeed = -0.00034906587f;
   ArrayList<Constellation> constellations = new ArrayList<>();
   /**
    * Night only, filled by initScene through spawnFlake.
    */
   ArrayList<Flake> flakes = new ArrayList<>();
   /**
    * A second shared path, apart from Scene.path, for diamondPath and the hexagons.
    */
   protected Path path1 = new Path();

   /**
    * initScene runs here, after super returns, so the scene's objects exist before update or
    * drawScene is called.
    */
   public SunnyScene(Context context, boolean day, boolean flag) {
      super(context, day, flag);
      initScene();
   }

   //region Update
   public void spawnFlake() {
      // maxDist is the screen diagonal; a flake is placed maxDist - i pixels from the bottom-right
      // corner, so each candidate lies within one diagonal of it.
      final float maxDist = (float)Math.sqrt(Scene.screenHeight * Scene.screenHeight + Scene.screenWidth * Scene.screenWidth);
      // Uniform in [0, 5 * maxDist), which is about the largest value the running sum below can
      // reach.
      float initialoffset = ((random.nextFloat() * maxDist) * 10.0f) / 2.0f;
      float angle = ((float) Math.PI * (random.nextFloat() * 2.0f));          // a random direction
      float offsetIncrement = 8.0f / maxDist;
      // nextInt(11) gives 0..10: values 0-2 give size 1 (3 in 11), 3-7 give size 2 (5 in 11) and
      // 8-10 give size 0 (3 in 11).
      final int rand = random.nextInt(11);
      final int flakeSize = rand <= 2 ? 1 : (rand <= 7 ? 2 : 0);
      for (int i = 1; i < maxDist; i++) {
         float nextOffset = (9.0f - offsetIncrement * i) + 9.0f;           // offset of the next flake
         // nextOffset * i / 2 equals 9i - 4i²/maxDist, which grows with i across the loop, so the
         // first passing i is used. With maxDist 1000 and initialoffset 2000, i = 250 gives
         // exactly 2000 and fails, so i = 251 passes and the flake sits 749 pixels from the
         // corner. The sum climbs fastest at small i, so far positions are more likely. If no i
         // passes, the loop ends and no flake is added.
         if (nextOffset * i / 2.0f > initialoffset) {                      // summation of offsets > initialoffset
            // Steps back from the bottom-right corner against the direction of angle; positions
            // that land off screen are kept.
            float posX = Scene.screenWidth - ((maxDist - i) * (float)Math.cos(angle));
            float posY = Scene.screenHeight - ((maxDist - i) * (float)Math.sin(angle));

            // flakes of size 2 must not lie within any of the constellations' bounds
            if (flakeSize == 2){
               for (Constellation c: constellations){
                  // getBounds computes each box on its first call and returns that same box
                  // afterwards.
                  if (c.getBounds().contains(posX,posY)){
                     // The retry draws a new size, angle and offset, so the flake that is added
                     // may be of another size; each retry adds a call frame until a position falls
                     // outside every box.
                     spawnFlake();      // a new flake in place of the current one
                     return;
                  }
               }
            }
            flakes.add(new Flake(posX, posY, flakeSize));
            // Only one flake is added per call.
            break;
         }
      }
   }

   @Override
   public void update() {
      if (isDay) {
         sunPoint.step();
         // Rebuilt each frame from the current width, and both axes are taken from the width. With
         // int screenWidth 1080 it spans x 864..1026 and y 54..180.
         sunRect.set(screenWidth * 4 / 5, screenWidth / 20, screenWidth * 19 / 20, screenWidth / 6);
         // drawScene reads posX and posY from this returned point.
         sunPoint = reflectInRect(sunPoint, sunRect);
      } else {
         ArrayList<Flake> flakesToRespawn = new ArrayList<>();
         for (Flake f : flakes) {
            // The phase is advanced before the wrap check, so it stays in 0..179.
            f.phase++;
            f.position.x -= screenWidth;
            f.position.y -= screenWidth * 2;            // change the pivot to transform it
            // The step angle scales with size + 4, so a size-2 flake turns six units per frame
            // against four for size 0; larger flakes drift faster.
            f.position = rotatePoint(f.position , -5.8177644e-05f * (f.size + 4));
            f.position.x += screenWidth;
            f.position.y += screenWidth * 2;
            if(f.phase >= maxPhase) {
               f.phase = 0;
            }
         }

         // Stars twinkle and figures turn only in night mode.
         for (Constellation constellation : constellations){
            constellation.update();
         }
      }
   }
   //endregion

   //region Draw
   public Path diamondPath(PointF position, float width, float height){
      // Builds a rhombus in path1 with half-width width and half-height height, centred on
      // position. The same Path object is returned on every call, so it must be drawn before the
      // next call refills it.
      path1.reset();
      path1.moveTo(position.x + width, position.y);
      path1.lineTo(position.x, position.y + height);
      path1.lineTo(position.x - width, position.y);
      path1.lineTo(position.x, position.y - height);

      // The line back to the first point closes the outline without calling close().
      path1.lineTo(position.x + width, position.y);
      return path1;
   }

   public Path flakePath(Flake f) {
      // screenWidth / 100 is done in int arithmetic first: with 1080 it is 10, giving base sizes
      // 5, 7 and 10 for sizes 0, 1 and 2.
      int baseWidth = screenWidth / 100 * (f.size + 2) / 4;
      int baseHeight = screenWidth / 100 * (f.size + 2) / 4;
      // The factor (180 - |2 * phase - 180|) / 180 is 0 at phase 0, 1 at 90 and near 0 again at
      // 179. The product is divided as ints, so with base 10 and phase 45 the half-width is 10 *
      // 90 / 180 = 5.
      float w = baseWidth * (maxPhase - Math.abs(f.phase * 2 - maxPhase)) / maxPhase;
      float h = baseHeight * (maxPhase - Math.abs(f.phase * 2 - maxPhase)) / maxPhase;
      return diamondPath(f.position, w, h);
   }

   public void drawFlakes(Canvas canvas) {
      paint.reset();
      paint.setColor(Color.WHITE);
      paint.setAntiAlias(true);
      paint.setStyle(Paint.Style.FILL);

      for (Flake f : flakes) {
         // Opacity grows with size: size 0 gets a third of the scene alpha, size 1 two thirds and
         // size 2 all of it.
         paint.setAlpha((int)(alpha * 255.0f * (f.size + 1) / 3.0f));
         canvas.drawPath(flakePath(f), paint);
      }
   }

   public void drawConstellations(Canvas canvas){
      paint.reset();
      paint.setColor(Color.WHITE);
      paint.setAntiAlias(true);
      paint.setStyle(Paint.Style.FILL);

      // the stars
      for (Constellation c: constellations){
         for (ZodiacStar s: c.stars){

            // during the first ninth of the twinkle cycle the star fades out and back in
            if (s.twinkle < 60){
               // Over twinkle 0..59, |6t - 180| runs 180, then 0, then 174, so the alpha is 255 at
               // t = 0, 0 at t = 30 and 246 at t = 59 after int division.
               paint.setAlpha(Math.abs(s.twinkle * 6 - 180) * 255 / 180);
            } else {
               paint.setAlpha(255);
            }
            // The scene-wide alpha is applied after the twinkle alpha is chosen.
            paint.setAlpha((int)(alpha * paint.getAlpha()));
            // draw it
            canvas.drawPath(diamondPath(s.position, s.radius, s.radius), paint);
         }
      }

      // the links
      for (Constellation c: constellations){
         // Alpha is reset per constellation because the star loop left it at the last star's
         // value.
         paint.setAlpha(80);
         // drawLine always strokes the line with this width, even though the style is FILL.
         paint.setStrokeWidth(3.0f);
         paint.setAlpha((int)(alpha * paint.getAlpha()));
         for (Pair<Integer, Integer> linkIndicesPair: c.links){
            // Link indices refer to stars in the order addStar was called; an index out of range
            // throws here.
            PointF firstStar = c.stars.get(linkIndicesPair.first).position;
            PointF secondStar = c.stars.get(linkIndicesPair.second).position;

            // Fraction of the link trimmed at each end so the line stops short of the star shapes.
            float starRadius = 0.2f; // ratio of distance

            float dist = (float)Math.sqrt((secondStar.x - firstStar.x) * (secondStar.x - firstStar.x) + (secondStar.y - firstStar.y) * (secondStar.y - firstStar.y));
            // One unit is screenWidth / 100, taken as an int. For links longer than two units the
            // trim becomes exactly one unit at each end: with unit 10 and dist 100 the fraction is
            // 0.1, so the line covers pixels 10 to 90 along the link. Shorter links keep 0.2,
            // because a full unit at each end would trim half or more of the link and leave no
            // line.
            if (dist > 2.0f * (screenWidth / 100)) {
               starRadius = ((screenWidth / 100) / dist);
            }

            canvas.drawLine(firstStar.x + (secondStar.x - firstStar.x) * (starRadius) ,
                    firstStar.y + (secondStar.y - firstStar.y) * (starRadius),                                     // starting point
                    firstStar.x + (secondStar.x - firstStar.x) * (1 - starRadius) ,
                    firstStar.y + (1 - starRadius) * (secondStar.y - firstStar.y),                                // ending point
                    paint);
         }
      }
   }

   @Override
   public void drawScene(Canvas canvas) {
      if (isDay) {
         drawGlow(canvas, sunPoint.posX, sunPoint.posY);
         // The ray pivot is halfway between the sun and the right edge in x, and at half the sun's
         // height in y. With width 1080 and the sun at (900, 120), it is (990, 60).
         drawRays(canvas, screenWidth - (screenWidth - sunPoint.posX) / 2.0f, sunPoint.posY / 2.0f);
      } else {
         drawFlakes(canvas);
         drawConstellations(canvas);
      }
   }

   public void drawRays(Canvas canvas, float pivotX, float pivotY){
      paint.reset();
      paint.setColor(Color.argb((int)(50 * alpha), 255, 255, 255));
      paint.setAntiAlias(true);
      // the length of the parallel sides of the ray
      float length = 0;
      // the angle to the horizontal
      float angle = 0;
      // the slant size of the ray
      float side = 0;

      // Rays appear only on frames 60..179 of each 800-frame cycle; the other 680 frames draw
      // nothing here.
      int cycle = 800;

      int currentPhase = frameCount % cycle;
      int sliceBegin = 60;
      int sliceLength = 120;
      if ( currentPhase >= sliceBegin && currentPhase < (sliceBegin + sliceLength)) {
         // length grows from 13/20 of the width to just under 3/4 as the slice runs, for example
         // from 702 to 809 at width 1080. Meanwhile angle moves linearly between its two bounds.
         length = ((screenWidth * (currentPhase - sliceBegin) / sliceLength) / 10) + ((screenWidth * 13) / 20);
         angle = 0.87266463f + (1.3962635f - 0.87266463f) * (currentPhase - sliceBegin) / sliceLength;
         // side is the horizontal run for a rise of length at angle, so the hexagons lie on a line
         // running down and left from the pivot with slope tan(angle).
         side = length / (float) Math.tan(angle);

         // Alternates between 0 and 1 for each hexagon, so every second one is drawn with an extra
         // π/6 turn.
         int colorFlag = 0;
         // A width equal to screenWidth puts its hexagon at the far end of the ray, at (pivotX -
         // side, pivotY + length).
         for (Float startingWidth : rayWidths){
            // find alpha value
            paint.setColor(Color.argb((sliceLength / 2 - Math.abs(currentPhase - (sliceBegin + sliceLength / 2))) * 128 / sliceLength, 255, 255, 255));
            // The alpha set just before is (60 - |phase - 120|) * 128 / 120. It rises from 0 at
            // the slice ends to 64 at frame 120, giving 32 at frame 90, and is then scaled by the
            // scene alpha.
            paint.setAlpha((int)(paint.getAlpha() * alpha));
            canvas.drawPath(
                    createHexagonPath(pivotX - (startingWidth * side / screenWidth), startingWidth * length / screenWidth + pivotY, startingWidth / 7.0f, (colorFlag != 0? (float)Math.PI / 6.0f : 0), path1),
                    paint);
            colorFlag = colorFlag == 0? 1 : 0;
         }
      }
   }

   public void drawGlow(Canvas canvas, float x, float y){
      paint.reset();
      // Each layer gets alpha 50 scaled by the scene alpha, so the glow brightens toward the
      // centre where the three layers overlap.
      paint.setColor(Color.argb((int)(50 * alpha), 255, 255, 255));
      paint.setAntiAlias(true);
      paint.setStyle(Paint.Style.FILL);

      // Radii are 1/3, 1/4 and 1/6 of the width. The angle arguments change by +0.005, -0.0075 and
      // +0.01 per frame, so the middle hexagon turns against the two octagons.
      canvas.drawPath(createOctagonPath(x, y, screenWidth/3, 0.05235988f + 0.005f * frameCount), paint);
      canvas.drawPath(createHexagonPath(x, y, screenWidth / 4, 0.55850536f - 0.0075f * frameCount, path1), paint);
      canvas.drawPath(createOctagonPath(x, y, screenWidth/6, -0.034906585f + 0.01f * frameCount), paint);
   }
   //endregion

   //region Init
   public void initConstellations(){
      // One random angle is shared by all six figures, and each adds its own multiple of π/3 (c1
      // 0, c6 1, c3 2, c2 3, c4 4, c5 5), so their turns differ in steps of π/3.
      float rand = random.nextFloat() * (float)Math.PI * 2.0f;
      Constellation c1 = new Constellation();
      // Each figure is laid out in a w by h box with top-left corner (x, y); star coordinates are
      // fractions of w and h until rotate moves them.
      float w = screenWidth * 3 / 10;
      float h = w * 1.4f;
      // The radii run from largest to smallest; int division happens first, so width 1080 gives
      // 13, 10 and 5.
      float starSizes [] = {screenWidth / 80, screenWidth / 100, screenWidth / 200};
      float x = screenWidth / 5;
      float y = screenHeight / 5;
      c1.addStar(new ZodiacStar(new PointF(x, y), starSizes[1]));
      c1.addStar(new ZodiacStar(new PointF(x + 0.37f * w, y + 0.17f * h), starSizes[1]));
      c1.addStar(new ZodiacStar(new PointF(x + 0.43f * w, y + 0.35f * h), starSizes[1]));
      c1.addStar(new ZodiacStar(new PointF(x + 0.53f * w, y + 0.58f * h), starSizes[2]));
      c1.addStar(new ZodiacStar(new PointF(x + 0.34f * w, y + 0.78f * h), starSizes[1]));
      c1.addStar(new ZodiacStar(new PointF(x + 0.68f * w, y + 1.00f * h), starSizes[1]));
      c1.addStar(new ZodiacStar(new PointF(x + 1.00f * w, y + 0.86f * h), starSizes[1]));

      // Links are index pairs into stars in the order they were added; each pair becomes one drawn
      // line.
      c1.addLink(0, 1);
      c1.addLink(1, 2);
      c1.addLink(2, 3);
      c1.addLink(3, 4);
      c1.addLink(4, 5);
      c1.addLink(5, 6);
      c1.rotate(rand);
      constellations.add(c1);

      w = screenWidth * 0.26f;
      h = w * 1.6f;
      x = screenWidth / 2;
      y = screenHeight / 8;
      Constellation c2 = new Constellation();
      c2.addStar(new ZodiacStar(new PointF(x, y), starSizes[0]));
      c2.addStar(new ZodiacStar(new PointF(x + 0.70f * w, y + 0.07f * h), starSizes[1]));
      c2.addStar(new ZodiacStar(new PointF(x + 0.37f * w, y + 0.55f * h), starSizes[1]));
      c2.addStar(new ZodiacStar(new PointF(x + 0.47f * w, y + 0.50f * h), starSizes[1]));
      c2.addStar(new ZodiacStar(new PointF(x + 0.57f * w, y + 0.45f * h), starSizes[1]));
      c2.addStar(new ZodiacStar(new PointF(x + 0.21f * w, y + 1.00f * h), starSizes[1]));
      c2.addStar(new ZodiacStar(new PointF(x + 1.00f * w, y + 0.90f * h), starSizes[0]));

      c2.addLink(0, 1);
      c2.addLink(0, 2);
      c2.addLink(1, 4);
      c2.addLink(2, 5);
      c2.addLink(4, 6);
      c2.addLink(5, 6);
      c2.rotate((float)Math.PI + rand);
      constellations.add(c2);

      w = screenWidth * 0.50f;
      h = w * 0.84f;
      x = screenWidth * 0.30f;
      y = screenHeight * 0.20f;
      Constellation c3 = new Constellation();
      c3.addStar(new ZodiacStar(new PointF(x + 0.19f * w, y), starSizes[2]));
      c3.addStar(new ZodiacStar(new PointF(x + 0.30f * w, y + 0.10f * h), starSizes[2]));
      c3.addStar(new ZodiacStar(new PointF(x + 0.38f * w, y + 0.11f * h), starSizes[2]));
      c3.addStar(new ZodiacStar(new PointF(x + 0.43f * w, y + 0.07f * h), starSizes[2]));
      c3.addStar(new ZodiacStar(new PointF(x + 0.46f * w, y + 0.29f * h), starSizes[2]));
      c3.addStar(new ZodiacStar(new PointF(x + 0.38f * w, y + 0.36f * h), starSizes[2]));
      c3.addStar(new ZodiacStar(new PointF(x + 0.42f * w, y + 0.42f * h), starSizes[2]));
      c3.addStar(new ZodiacStar(new PointF(x + 0.53f * w, y + 0.33f * h), starSizes[2]));
      c3.addStar(new ZodiacStar(new PointF(x + 0.17f * w, y + 0.30f * h), starSizes[2]));
      c3.addStar(new ZodiacStar(new PointF(x + 0.05f * w, y + 0.45f * h), starSizes[2]));
      c3.addStar(new ZodiacStar(new PointF(x + 0.00f * w, y + 0.52f * h), starSizes[2]));
      c3.addStar(new ZodiacStar(new PointF(x + 0.15f * w, y + 0.78f * h), starSizes[2]));
      c3.addStar(new ZodiacStar(new PointF(x + 0.22f * w, y + 0.93f * h), starSizes[2]));
      c3.addStar(new ZodiacStar(new PointF(x + 0.36f * w, y + 0.85f * h), starSizes[2]));
      c3.addStar(new ZodiacStar(new PointF(x + 0.40f * w, y + 1.00f * h), starSizes[2]));
      c3.addStar(new ZodiacStar(new PointF(x + 0.66f * w, y + 0.25f * h), starSizes[2]));
      c3.addStar(new ZodiacStar(new PointF(x + 0.74f * w, y + 0.05f * h), starSizes[2]));
      c3.addStar(new ZodiacStar(new PointF(x + 0.72f * w, y + 0.40f * h), starSizes[2]));
      c3.addStar(new ZodiacStar(new PointF(x + 0.70f * w, y + 0.57f * h), starSizes[2]));
      c3.addStar(new ZodiacStar(new PointF(x + 0.75f * w, y + 0.63f * h), starSizes[2]));
      c3.addStar(new ZodiacStar(new PointF(x + 0.83f * w, y + 0.41f * h), starSizes[2]));
      c3.addStar(new ZodiacStar(new PointF(x + 1.00f * w, y + 0.30f * h), starSizes[2]));

      c3.addLink(0, 1);
      c3.addLink(1, 2);
      c3.addLink(2, 3);
      c3.addLink(2, 4);
      c3.addLink(4, 5);
      c3.addLink(5, 6);
      c3.addLink(6, 7);
      // Closes the loop 4-5-6-7 back to star 4.
      c3.addLink(7, 4);
      c3.addLink(5, 8);
      c3.addLink(8, 9);
      c3.addLink(9, 10);
      c3.addLink(10, 11);
      c3.addLink(11, 12);
      c3.addLink(12, 13);
      c3.addLink(12, 14);
      c3.addLink(7, 15);
      c3.addLink(15, 16);
      c3.addLink(15, 17);
      c3.addLink(17, 18);
      c3.addLink(18, 19);
      c3.addLink(17, 20);
      c3.addLink(20, 21);
      c3.rotate((float)Math.PI * 2 / 3.0f + rand);
      constellations.add(c3);

      w = screenWidth * 0.27f;
      h = w * 1.8f;
      x = screenWidth * 0.50f;
      y = screenHeight * 0.25f;

      Constellation c4 = new Constellation();
      c4.addStar(new ZodiacStar(new PointF(x + 0.87f * w, y), starSizes[2]));
      c4.addStar(new ZodiacStar(new PointF(x + 0.88f * w, y + 0.20f * h), starSizes[1]));
      c4.addStar(new ZodiacStar(new PointF(x + 0.80f * w, y + 0.33f * h), starSizes[1]));
      c4.addStar(new ZodiacStar(new PointF(x + 0.51f * w, y + 0.37f * h), starSizes[2]));
      c4.addStar(new ZodiacStar(new PointF(x + 0.15f * w, y + 0.30f * h), starSizes[2]));
      c4.addStar(new ZodiacStar(new PointF(x + 0.50f * w, y + 0.60f * h), starSizes[2]));
      c4.addStar(new ZodiacStar(new PointF(x + 0.27f * w, y + 0.70f * h), starSizes[2]));
      c4.addStar(new ZodiacStar(new PointF(x + 0.00f * w, y + 0.90f * h), starSizes[1]));
      c4.addStar(new ZodiacStar(new PointF(x + 1.00f * w, y + 0.68f * h), starSizes[1]));
      c4.addStar(new ZodiacStar(new PointF(x + 0.73f * w, y + 0.88f * h), starSizes[1]));
      c4.addStar(new ZodiacStar(new PointF(x + 0.60f * w, y + 0.86f * h), starSizes[2]));
      c4.addStar(new ZodiacStar(new PointF(x + 0.44f * w, y + 1.00f * h), starSizes[1]));
      c4.addStar(new ZodiacStar(new PointF(x + 0.83f * w, y + 0.54f * h), starSizes[2]));

      c4.addLink(0, 1);
      c4.addLink(1, 2);
      c4.addLink(2, 3);
      c4.addLink(3, 4);
      c4.addLink(3, 5);
      c4.addLink(5, 6);
      c4.addLink(6, 7);
      c4.addLink(5, 8);
      c4.addLink(8, 9);
      c4.addLink(9, 10);
      c4.addLink(10, 11);
      c4.addLink(8, 12);
      // Closes the loop 2-3-5-8-12 back to star 2.
      c4.addLink(12, 2);
      c4.rotate((float)Math.PI * 4 / 3.0f + rand);
      constellations.add(c4);

      w = screenWidth * 0.30f;
      h = w * 1.27f;
      x = screenWidth * 0.40f;
      y = screenHeight * 0.15f;

      Constellation c5 = new Constellation();
      c5.addStar(new ZodiacStar(new PointF(x + 0.47f * w, y), starSizes[2]));
      c5.addStar(new ZodiacStar(new PointF(x + 0.38f * w, y + 0.06f * h), starSizes[2]));
      c5.addStar(new ZodiacStar(new PointF(x + 0.36f * w, y + 0.14f * h), starSizes[2]));
      c5.addStar(new ZodiacStar(new PointF(x + 0.43f * w, y + 0.20f * h), starSizes[2]));
      c5.addStar(new ZodiacStar(new PointF(x + 0.54f * w, y + 0.21f * h), starSizes[2]));
      c5.addStar(new ZodiacStar(new PointF(x + 0.58f * w, y + 0.16f * h), starSizes[2]));
      c5.addStar(new ZodiacStar(new PointF(x + 0.56f * w, y + 0.05f * h), starSizes[2]));
      c5.addStar(new ZodiacStar(new PointF(x + 0.48f * w, y + 0.32f * h), starSizes[2]));
      c5.addStar(new ZodiacStar(new PointF(x + 0.60f * w, y + 0.57f * h), starSizes[2]));
      c5.addStar(new ZodiacStar(new PointF(x + 0.66f * w, y + 0.67f * h), starSizes[2]));
      c5.addStar(new ZodiacStar(new PointF(x + 0.80f * w, y + 0.80f * h), starSizes[2]));
      c5.addStar(new ZodiacStar(new PointF(x + 1.00f * w, y + 0.95f * h), starSizes[1]));
      c5.addStar(new ZodiacStar(new PointF(x + 0.76f * w, y + 0.92f * h), starSizes[2]));
      c5.addStar(new ZodiacStar(new PointF(x + 0.52f * w, y + 0.92f * h), starSizes[2]));
      c5.addStar(new ZodiacStar(new PointF(x + 0.22f * w, y + 0.91f * h), starSizes[2]));
      c5.addStar(new ZodiacStar(new PointF(x + 0.14f * w, y + 1.00f * h), starSizes[2]));
      c5.addStar(new ZodiacStar(new PointF(x + 0.00f * w, y + 0.93f * h), starSizes[2]));

      c5.addLink(0, 1);
      c5.addLink(1, 2);
      c5.addLink(2, 3);
      c5.addLink(3, 4);
      c5.addLink(4, 5);
      c5.addLink(5, 6);
      // Closes the ring 0..6 back to star 0; star 3 also starts the tail 7..16.
      c5.addLink(6, 0);
      c5.addLink(3, 7);
      c5.addLink(7, 8);
      c5.addLink(8, 9);
      c5.addLink(9, 10);
      c5.addLink(10, 11);
      c5.addLink(11, 12);
      c5.addLink(12, 13);
      c5.addLink(13, 14);
      c5.addLink(14, 15);
      c5.addLink(15, 16);
      c5.rotate((float)Math.PI * 5 / 3.0f + rand);
      constellations.add(c5);

      w = screenWidth * 0.40f;
      h = w * 0.67f;
      x = screenWidth / 2;
      y = screenHeight * 0.10f;

      Constellation c6 = new Constellation();
      c6.addStar(new ZodiacStar(new PointF(x + 0.72f * w, y), starSizes[0]));
      c6.addStar(new ZodiacStar(new PointF(x + 0.93f * w, y + 0.11f * h), starSizes[1]));
      c6.addStar(new ZodiacStar(new PointF(x + 1.00f * w, y + 0.23f * h), starSizes[2]));
      // Star 3 sits at the far corner of the box, so this figure's last link is much longer than
      // its other two.
      c6.addStar(new ZodiacStar(new PointF(x + 0.00f * w, y + 1.00f * h), starSizes[2]));

      c6.addLink(0, 1);
      c6.addLink(1, 2);
      c6.addLink(2, 3);
      c6.rotate((float)Math.PI / 3.0f + rand);
      constellations.add(c6);

   }

   public void initScene() {
      // Both colour pairs are set in either mode.
      primaryStartColor = Color.rgb(47, 115, 187);
      primaryEndColor = Color.rgb(96, 165, 214);
      secondaryStartColor = Color.rgb(7, 19, 71);
      secondaryEndColor = Color.rgb(13, 44, 102);
      // The sun's last argument is a random angle from 110 to 154 degrees, in radians, since
      // nextInt(45) gives 0..44.
      if(isDay) {
         // sun setup
         sunPoint = new MovingPoint(screenWidth * 5 / 6, screenWidth / 6, 0.3f, 0,(float) Math.PI * (random.nextInt(45) + 110) / 180.0f);

         // rays setup
         rayWidths.add(screenWidth / 5.0f);
         // Four widths give four hexagons per burst, at 1/5, 3/10, 4/5 and the whole of the width.
         rayWidths.add(screenWidth * 3.0f / 10.0f);
         rayWidths.add(screenWidth * 4.0f / 5.0f);
         rayWidths.add((float)screenWidth);
      } else {
         // Constellations must exist before spawnFlake, whose size-2 check reads their bounds;
         // those boxes are computed now, before any turn in update.
         initConstellations();
         // Each of the 400 calls adds at most one flake, and a call whose offset finds no position
         // adds none.
         int flakesToSpawn = 400;
         for (int i = 0; i < flakesToSpawn; i++){
            spawnFlake();
         }
      }
   }
   //endregion

   //region Classes
   class Constellation {
      /**
       * Order matters, because links refer to stars by index.
       */
      public ArrayList<ZodiacStar> stars = new ArrayList<>();
      public ArrayList<Pair<Integer, Integer>> links = new ArrayList<>();
      /**
       * Null until the first getBounds call, and it is not recomputed when rotate moves the stars.
       */
      public RectF bounds = null; // used for checking whether a snowflake is within the constellation

      public Constellation(){
      }

      public void addStar(ZodiacStar s){
         stars.add(s);
      }

      /**
       * Turns every star by angle about (screenWidth, 2 * screenWidth): each position is shifted
       * so that point becomes the origin, passed to rotatePoint, then shifted back.
       */
      public void rotate(float angle){
         for (ZodiacStar s: stars){
            s.position.x -= screenWidth;
            s.position.y -= screenWidth * 2;            // change the pivot to transform it
            s.position = rotatePoint(s.position , angle);
            s.position.x += screenWidth;
            s.position.y += screenWidth * 2;
         }
      }

      /**
       * twinkle counts 0..539 and wraps, and drawConstellations dims a star only while it is below
       * 60, so each star blinks once every 540 frames.
       */
      public void update(){
         for (ZodiacStar s: stars){
            s.twinkle++;
            if (s.twinkle >= 540){
               s.twinkle = 0;
            }
         }

         // slowly turn the constellation
         rotate(rotationSpeed);
      }

      /**
       * Indices are not checked here; a bad one only fails when drawConstellations looks up the
       * star.
       */
      public void addLink(int star1, int star2){
         links.add(new Pair<Integer, Integer>(star1, star2));
      }

      /**
       * Returns an axis-aligned box around all stars, padded by 20 pixels on every side. It is
       * built on the first call and returned unchanged afterwards; with no stars it returns null.
       */
      public RectF getBounds(){
         final int offset = 20;
         if (bounds != null)
            return bounds;
         for (ZodiacStar s: stars) {
            if (bounds == null){
               bounds = new RectF();
               bounds.left = s.position.x - offset;
               bounds.top = s.position.y - offset;
               bounds.right = s.position.x + offset;
               bounds.bottom = s.position.y + offset;
            } else {
               // else-if is enough: the box is always at least 2 * offset wide, so a star that
               // passes bounds.left cannot also pass bounds.right, and the same holds for top and
               // bottom.
               if (s.position.x - offset < bounds.left) {
                  bounds.left = s.position.x - offset;
               } else if (s.position.x + offset > bounds.right) {
                  bounds.right = s.position.x + offset;
               }
               if (s.position.y - offset < bounds.top) {
                  bounds.top = s.position.y - offset;
               } else if (s.position.y + offset > bounds.bottom) {
                  bounds.bottom = s.position.y + offset;
               }
            }
         }
         return bounds;
      }

   }

   public class ZodiacStar {
      public PointF position;
      public float radius;
      public int twinkle;

      public ZodiacStar(PointF position, float radius){
         this.position = position;
         this.radius = radius;
         // A random start in 0..539 keeps the stars from blinking in step.
         twinkle = random.nextInt(540);
      }
   }

   class Flake {
      public PointF position;
      public int phase;
      public int size;

      public Flake(float x, float y, int size) {
         position = new PointF(x, y);
         // A random start in 0..179 keeps the flakes from pulsing in step.
         phase = random.nextInt(maxPhase);
         this.size = size;
      }
   }
   //endregion
}
