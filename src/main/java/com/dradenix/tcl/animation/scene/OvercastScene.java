/*
 * Casts falling cloud shadows. Each cloud is a ring of 50 points in 3D that starts far above the
 * ground plane and sinks by a fixed step on each update. At draw time every point is projected
 * through the horizon eye point onto z = 0, and the projections are joined into a filled polygon.
 * update spawns clouds and returns to the pool at most one cloud per call whose last draw put none
 * of its points on screen.
 */
package com.dradenix.tcl.animation.scene;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

import com.dradenix.tcl.animation.base.Scene;

public class OvercastScene extends Scene {
    Point3D horizon;
    Point3D spawnPoint;

    /**
     * Solves target + s*(eye - target) for z = 0. It returns null when the two z values are within
     * 0.1, because the line is then nearly parallel to the plane. The result is the shared
     * intersection object, so the next call overwrites it.
     */
    PointF intersectHorizon(Point3D eye, Point3D target) {
        if(Math.abs(eye.z-target.z) > 0.1f) {
            float s = (0.0f - target.z)/(eye.z-target.z);
            intersection.x = target.x + s * (eye.x - target.x);
            intersection.y = target.y + s * (eye.y - target.y);
            return intersection;
        }
        return null;
    }

    class Cloud  {
        Point3D points[] = null;
        Point3D center;
        float radius;
        float fallSpeed;
        boolean visible = false;
        int age = 0;
        public Cloud(Point3D pos, float r, float fall) {
            reset(pos,r,fall);
        }
        public void reset(Point3D pos, float r, float fall) {
            if(center == null) {
                center = new Point3D();
            }
            center.x = pos.x;
            center.y = pos.y;
            center.z = pos.z;
            radius = r;
            fallSpeed = fall;
            age = 0;
            visible = false;
            if(points == null) {
                points = new Point3D[50];
                for(int i=0;i<points.length;i++) {
                    // The angle is i*2π/50, which lays out a circle of radius r in the x-z plane:
                    // i = 0 gives z + r and i = 25 gives z - r.
                    points[i] = new Point3D(pos.x + (float)Math.sin(i*Math.PI / (double)points.length*2)*r,
                            pos.y, pos.z + (float)Math.cos(i* Math.PI / (double)points.length*2)*r);
                }
            }
            else {
                // On reuse the same Point3D objects are moved, so resetting a cloud allocates
                // nothing.
                for(int i=0;i<points.length;i++) {
                    points[i].x = pos.x + (float)Math.sin(i*Math.PI / (double)points.length*2)*r;
                    points[i].y = pos.y;
                    points[i].z = pos.z + (float)Math.cos(i* Math.PI / (double)points.length*2)*r;
                }
            }
        }
        public void advance() {
            for(Point3D p : points) {
                p.z -= fallSpeed;
            }
            age ++;
        }
        public void draw(Canvas c, float a) {
            paint.reset();
            paint.setColor(0xFF000000);
            paint.setStyle(Paint.Style.FILL);
            path.reset();
            //fade in the cloud shadow over the first 180 frames
            int fadeInTime = age;
            if(age > 180) {
                fadeInTime = 180;
            }
            // The shadow alpha rises with age up to a cap: with a = 1, age 90 gives 50 and age 180
            // or older gives 100.
            paint.setAlpha((int)(fadeInTime*(100.0f*a)/180.0f));

            PointF first = null;
            visible = true;
            for(int i=0;i<points.length;i++) {
                Point3D p = points[i];
                PointF intersect = intersectHorizon(horizon, p);
                // Projections below horizon.y are left out of the outline.
                if(intersect != null && !(intersect.y > horizon.y)) {
                    if(first == null) {
                        path.moveTo(intersect.x, intersect.y);
                        first = intersect;
                    } else {
                        path.lineTo(intersect.x, intersect.y);
                    }
                    // Any point that lands inside the screen width and above the horizon clears
                    // visible, and the path is filled only in that case.
                    if(intersect.x >= 0 && intersect.x <= screenWidth && intersect.y >= 0 && intersect.y < horizon.y) {
                        visible = false;
                    }
                }
            }
            if(first != null) {
                path.lineTo(first.x, first.y);
                if(!visible) {
                    c.drawPath(path,paint);
                }
            }
        }
        public boolean isVisible() {
            return visible;
        }
    }

    class Point3D {
        public float x;
        public float y;
        public float z;
        public Point3D() {
        }
        public Point3D(float x_, float y_, float z_) {
            x = x_; y = y_; z = z_;
        }
        public void set(float x_, float y_, float z_) {
            x = x_;y = y_;z = z_;
        }
    }

    SolidArray<Cloud> clouds;
    ElementPool<Cloud> cloudPool;
    PointF intersection;
    protected OvercastScene() {
        super(null, false,false);
    }

    int lastCloudFrame;

    public void spawnCloud() {
        Cloud c = cloudPool.take();
        // Clouds start at z = 20*width with x in [-4w, 5w) and y in (-5w, -3w]. At a fall speed of
        // w/20 they reach the ground plane after 400 advances.
        spawnPoint.set(random.nextInt(9*screenWidth)-4*screenWidth,-random.nextInt(2*screenWidth)-3*screenWidth,20*screenWidth);

        if(c == null) {
            c = new Cloud(spawnPoint, 2*screenWidth+random.nextInt(screenWidth),screenWidth/20.0f);
        }
        else {
            c.reset(spawnPoint, screenWidth+random.nextInt(2*screenWidth),screenWidth/20.0f);
        }
        // If the add fails, the cloud goes back to the pool so it is not lost.
        if(!clouds.add(c)) {
            cloudPool.give(c);
        }
    }

    @Override
    public void update() {
        // A spawn needs more than 40 frames since the last one and then a 20% roll.
        if(lastCloudFrame + 40 < frameCount
                && random.nextInt(1000) < 200) {
            spawnCloud();
            lastCloudFrame = frameCount;
        }
        int deathMarker = -1;
        for(int i=0;i<clouds.size;i++) {
            Cloud c = clouds.items[i];
            c.advance();
            // isVisible reflects the last draw, so a new cloud is not retired before it has been
            // drawn once.
            if(c.isVisible() && deathMarker < 0) {
                cloudPool.give(c);
                deathMarker = i;
            }
        }
        if(deathMarker >= 0) {
            clouds.removeAt(deathMarker);
        }
    }

    @Override
    public void drawScene(Canvas c) {
        for(int i=0;i<clouds.size;i++) {
            if(clouds == null){
                continue;
            }
            clouds.items[i].draw(c,alpha);
        }
    }
}
