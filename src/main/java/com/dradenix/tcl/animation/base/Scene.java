/*
 * Provides the shared base for animated weather backgrounds: each frame, draw paints a full-screen
 * diagonal gradient, lets the subclass paint its scene on top, then calls the subclass update and
 * counts the frame. Subclasses set the four gradient colors and use the nested helpers:
 * MovingPoint moves a point by speed, acceleration and an angle, reflectInRect keeps such a point
 * inside a rectangle, and StaticPoolArray recycles per-particle objects through an ElementPool.
 * Every constructor stores the screen size in static fields, so all scenes and the static nested
 * classes read the size taken by the most recently built scene. The shape builders reuse the
 * shared path and tempPoint fields.
 */
package com.dradenix.tcl.animation.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Shader;

import com.dradenix.tcl.animation.util.AnimationUtil;
import com.dradenix.tcl.util.UiUtil;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.security.SecureRandom;
import java.util.Random;
import java.util.Stack;

public abstract class Scene {
    private static final String className = Scene.class.getName();
    /**
     * Shared by all scenes, and by static nested particle classes in subclasses, for every random
     * choice.
     */
    protected static Random random = new SecureRandom();
    /**
     * Pairs a path with the position it was last moved to, so translateTo can shift the path by
     * the difference instead of rebuilding it; setPath copies the coordinates rather than keeping
     * the given point.
     */
    public static class MovingPath {
        public Path path;
        public PointF lastPosition = new PointF();
        public MovingPath() {
        }

        public MovingPath(Path path, PointF position) {
            setPath(path, position);
        }

        public void setPath(Path path, PointF position) {
            this.path = path;
            lastPosition.x = position.x;
            lastPosition.y = position.y;
        }

        public void translateTo(PointF position) {
            // The offset is relative: moving from (10, 20) to (15, 18) shifts every path point by
            // (5, -2). The path must be set first.
            path.offset(position.x - lastPosition.x, position.y - lastPosition.y);
            lastPosition.x = position.x;
            lastPosition.y = position.y;
        }

        public void translateTo(MovingPoint position) {
            path.offset(position.posX - lastPosition.x, position.posY - lastPosition.y);
            lastPosition.x = position.posX;
            lastPosition.y = position.posY;
        }
    }

    /**
     * Each step moves the point by its velocity and then grows the velocity by its acceleration,
     * so the point can speed up along a fixed heading.
     */
    public static class MovingPoint {
        public float posX = 0;
        public float posY = 0;
        private float speed = 0;
        private float acceleration = 0;
        public float originX = 0;
        public float originY = 0;
        private float angle = 0;
        /**
         * The -1000 values are replaced on the first step, because needsRecalc starts true.
         */
        public float velocityX = -1000;
        public float velocityY = -1000;
        public float accelerationX = -1000;
        public float accelerationY = -1000;
        public boolean needsRecalc = true;

        public MovingPoint() {
        }

        public MovingPoint(float x, float y, float speed, float accel, float angle) {
            init(x, y, speed, accel, angle);
        }

        public float getAngle() {
            return angle;
        }

        /**
         * Only flags a recalculation, so the new heading takes effect on the next step and is
         * built from the speed accumulated so far.
         */
        public void setAngle(float angle) {
            this.angle = angle;
            needsRecalc = true;
        }

        public void init(float x, float y, float speed, float accel, float angle) {
            this.posY = y;
            this.angle = angle;
            // The start is shifted right by a hundredth of the speed: x = 100 with speed .3 gives
            // posX 100.003, while originX keeps 100.
            posX = x + speed * .01f;
            originX = x;
            originY = y;
            this.speed = speed;
            acceleration = accel;
            needsRecalc = true;
        }

        /**
         * X uses the sine and Y uses the cosine, so angle 0 moves toward +y (down the screen) and
         * PI/2 moves toward +x. With speed 2, acceleration .1 and angle 0, the first step moves
         * posY by 2 and velocityY becomes 2.1.
         */
        public void step() {
            if (needsRecalc) {
                velocityX = speed * (float)Math.sin(angle);
                velocityY = speed * (float)Math.cos(angle);
                accelerationX = acceleration * (float)Math.sin(angle);
                accelerationY = acceleration * (float)Math.cos(angle);
                needsRecalc = false;
            }
            posX += velocityX;
            posY += velocityY;
            velocityX += accelerationX;
            velocityY += accelerationY;
            // Speed grows alongside the velocity components, so a later angle change rebuilds them
            // from the current magnitude.
            speed += acceleration;
        }

        /**
         * Checks only the right and bottom edges: returns true unless posX exceeds screenWidth or
         * posY exceeds screenHeight.
         */
        public boolean isWithinBounds() {
            return posX > screenWidth ?
                    false :
                    posY > screenHeight ?
                            false :
                            true;
        }
    }

    /**
     * Synchronized last-in-first-out store of spare elements; take returns null when the store is
     * empty, so callers must create a new element.
     */
    public class ElementPool<T> {
        Stack<T> stack = new Stack<T>();
        public synchronized T take() {
            return stack.empty() ? null : stack.pop();
        }

        public synchronized void give(T element) {
            stack.push(element);
        }
    }

    /**
     * Fixed-capacity array whose live items are indices 0 to size - 1; add returns false once size
     * reaches capacity.
     */
    public class SolidArray<T> {
        public int size = 0;
        public int capacity = 0;

        public T[] items;
        public SolidArray(Class<T> clazz, int capa) {
            capacity = capa;
            items = (T[]) Array.newInstance(clazz, capa);
        }

        public boolean add(T item) {
            boolean success = false;
            if(size < capacity) {
                items[size] = item;
                ++size;
                success = true;
            }
            return success;
        }

        /**
         * Swaps the item with the last live one and shrinks size, so order is not kept and the
         * removed element sits just past size. For example, items [a, b, c] with removeAt(0) leave
         * [c, b] live and return a. An out-of-range index returns null.
         */
        public T removeAt(int index) {
            T element = null;
            if(index < size && index >= 0) {
                element = items[index];
                items[index] = items[size - 1];
                items[size - 1] = element;
                --size;
            }

            return element;
        }
    }

    /**
     * Keeps live elements in a SolidArray and released ones in an ElementPool, so particles are
     * reused instead of allocated each frame. The element class needs a public no-argument
     * constructor; without one the constructor field stays null.
     */
    public class StaticPoolArray<T> {
        ElementPool<T> pool = new ElementPool<T>();
        SolidArray<T> array;

        Constructor<? extends T> constructor;
        public StaticPoolArray(Class<T> clazz, int capacity) {
            array = new SolidArray<T>(clazz, capacity);
            try {
                constructor = clazz.getConstructor();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        }

        /**
         * Reuses a pooled element when there is one, otherwise creates one by reflection; a
         * creation failure is printed and leaves the element null. The result of add is not
         * checked, so callers must keep size below capacity for the element to appear in get and
         * size.
         */
        public T acquire() {
            T element = pool.take();
            try {
                if (element == null) {
                    if (constructor != null) {
                        element = constructor.newInstance();
                    }
                }
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
            array.add(element);
            return element;
        }

        /**
         * Hands every non-null live element back to the pool and empties the array; the items
         * array still holds the references.
         */
        public void releaseAll() {
            for (int i = 0; i < size(); i++) {
                T element = get(i);
                if (element != null) {
                    pool.give(element);
                }
            }
            array.size = 0;
        }

        public T get(int index) {
            return array.items[index];
        }

        public int size() {
            return array.size;
        }

        /**
         * Swap-removes index i, so the former last element moves to i; an index outside 0 to size
         * - 1 does nothing.
         */
        public void release(int i) {
            T element = array.removeAt(i);
            if(element != null) {
                pool.give(element);
            }
        }
    }

    public Bitmap bitmap;
    public int frameCount = 0;
    protected Context context;
    /**
     * Gradient color pairs: drawGradient uses the primary pair when isDay is true and the
     * secondary pair otherwise. Subclasses must set them before the first draw, because the shader
     * is built only once.
     */
    protected int primaryStartColor, primaryEndColor, secondaryStartColor, secondaryEndColor;
    protected int[] colorCache = null;
    protected boolean isDay;
    public int tick = 0;
    /**
     * Returns the 50/50 blend of the gradient pair chosen by isDay.
     */
    public int getBlendedColor() {
        return isDay ?
                UiUtil.blendColor(primaryStartColor, primaryEndColor, .5f) :
                UiUtil.blendColor(secondaryStartColor, secondaryEndColor, .5f);
    }

    public float getAlpha() {
        return alpha;
    }

    /**
     * These fields are static, so each Scene constructor overwrites them for all scenes, and
     * static nested classes such as the particle structs read them directly.
     */
    protected static int screenHeight;
    protected static int screenWidth;
    public Scene(Context context, boolean transition, boolean day) {
        this.context = context;
        isDay = day;
        screenHeight = AnimationUtil.getScreenHeight(context);
        screenWidth = AnimationUtil.getScreenWidth(context);
    }

    /**
     * Scene opacity from 0 to 1; subclasses scale their paint alpha by it, and draw skips
     * drawScene below .01. The gradient ignores it.
     */
    protected float alpha = 1;

    protected Shader gradientShader = null;
    protected Path path = new Path();
    protected PointF tempPoint = new PointF();
    protected Paint paint = new Paint();

    /**
     * When the point is past an edge and still moving outward, picks a random new heading that
     * points back in. Past the left edge with sin < 0, for example, a heading of 45 to 134 degrees
     * gives sin > 0. Only the first matching edge is handled per call, a point already heading
     * inward keeps its angle, and the same object is returned.
     */
    public MovingPoint reflectInRect(MovingPoint point, RectF rect) {
        if ((point.posX < rect.left) && (Math.sin(point.getAngle()) < 0)) {
            point.setAngle(((random.nextInt(90) + 45) * (float) Math.PI / 180));
        } else if ((point.posX > rect.right) && (Math.sin(point.getAngle()) > 0)) {
            point.setAngle(((random.nextInt(90) + 225) * (float) Math.PI / 180));
        } else if ((point.posY < rect.top) && (Math.cos(point.getAngle()) < 0)) {
            // A heading of -45 to 44 degrees gives cos > 0, which moves the point down toward +y.
            point.setAngle((random.nextInt(90) - 45) * (float) Math.PI / 180);
        } else if ((point.posY > rect.bottom) && (Math.cos(point.getAngle()) > 0)) {
            point.setAngle(((random.nextInt(90) + 135) * (float) Math.PI / 180));
        }

        return point;
    }

    /**
     * Rotates the point in place about the origin and returns the same object: (1, 0) with angle
     * PI/2 becomes (0, -1).
     */
    protected PointF rotatePoint(PointF point, float angle) {
        float x = point.x * (float) Math.cos(angle) + point.y * (float) Math.sin(angle);
        float y = -point.x * (float) Math.sin(angle) + point.y * (float) Math.cos(angle);
        point.x = x;
        point.y = y;
        return point;
    }

    /**
     * Builds an eight-vertex closed outline centred on (x, y) in the shared path field, so the
     * next call overwrites the result. Every vertex lies sideLength from the centre: sideLength 10
     * gives sl2b of about 7.07, and the vertex (7.07, 7.07) is 10 from the centre.
     */
    public Path createOctagonPath(float x, float y, float sideLength, float angle) {
        path.reset();

        float sl2b = (float)(sideLength * Math.sqrt(2) / 2);

        tempPoint.set(-sideLength, 0);
        rotatePoint(tempPoint, angle);
        float firstX = x + tempPoint.x;
        float firstY = y + tempPoint.y;
        path.moveTo(x + tempPoint.x, y + tempPoint.y);

        tempPoint.set(-sl2b, sl2b);
        rotatePoint(tempPoint, angle);
        path.lineTo(x + tempPoint.x, y + tempPoint.y);

        tempPoint.set(0, sideLength);
        rotatePoint(tempPoint, angle);
        path.lineTo(x + tempPoint.x, y + tempPoint.y);

        tempPoint.set(sl2b, sl2b);
        rotatePoint(tempPoint, angle);
        path.lineTo(x + tempPoint.x, y + tempPoint.y);

        tempPoint.set(sideLength, 0);
        rotatePoint(tempPoint, angle);
        path.lineTo(x + tempPoint.x, y + tempPoint.y);

        tempPoint.set(sl2b, -sl2b);
        rotatePoint(tempPoint, angle);
        path.lineTo(x + tempPoint.x, y + tempPoint.y);

        tempPoint.set(0, -sideLength);
        rotatePoint(tempPoint, angle);
        path.lineTo(x + tempPoint.x, y + tempPoint.y);

        tempPoint.set(-sl2b, -sl2b);
        rotatePoint(tempPoint, angle);
        path.lineTo(x + tempPoint.x, y + tempPoint.y);

        path.lineTo(firstX, firstY);

        return path;
    }

    /**
     * Writes a six-vertex outline into the caller's path and leaves the shared path untouched,
     * though it still uses the shared tempPoint. Every vertex lies radius from the centre: radius
     * 10 gives ry of about 8.66 and the vertex (5, 8.66).
     */
    public Path createHexagonPath(float x, float y, float radius, float angle, Path path) {
        path.reset();

        float ry = (float)(radius * Math.sqrt(3) / 2);

        tempPoint.set(-radius, 0);
        rotatePoint(tempPoint, angle);
        float firstX = x + tempPoint.x;
        float firstY = y + tempPoint.y;
        path.moveTo(x + tempPoint.x, y + tempPoint.y);

        tempPoint.set(-radius / 2, ry);
        rotatePoint(tempPoint, angle);
        path.lineTo(x + tempPoint.x, y + tempPoint.y);

        tempPoint.set(radius / 2, ry);
        rotatePoint(tempPoint, angle);
        path.lineTo(x + tempPoint.x, y + tempPoint.y);

        tempPoint.set(radius, 0);
        rotatePoint(tempPoint, angle);
        path.lineTo(x + tempPoint.x, y + tempPoint.y);

        tempPoint.set(radius / 2, -ry);
        rotatePoint(tempPoint, angle);
        path.lineTo(x + tempPoint.x, y + tempPoint.y);

        tempPoint.set(-radius / 2, -ry);
        rotatePoint(tempPoint, angle);
        path.lineTo(x + tempPoint.x, y + tempPoint.y);

        path.lineTo(firstX, firstY);

        return path;
    }

    public abstract void update();

    /**
     * The per-frame order is background, scene, then update, so each drawn frame shows the state
     * left by the previous update. update runs even when alpha hides the scene.
     */
    public void draw(Canvas canvas) {
        drawGradient(canvas, 255);
        if(alpha >= .01f) {
            drawScene(canvas);
        }
        update();
        ++frameCount;
    }

    public void setAlpha(float newAlpha) {
        alpha = newAlpha;
    }

    public abstract void drawScene(Canvas canvas);

    /**
     * Drops colorCache and recycles the bitmap if it exists and is not already recycled; the
     * bitmap cannot be drawn into afterwards.
     */
    public void recycle() {
        this.colorCache = null;
        if(bitmap != null) {
            if(!bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }

    /**
     * The alpha parameter shadows the field. The shader spans from the top-left corner to
     * (screenWidth, screenHeight) and is created on the first call only, so later changes to isDay
     * or to the colors do not show.
     */
    public void drawGradient(Canvas canvas, int alpha) {
        // Subclasses set color and other state on the same paint in drawScene, so the paint is
        // reset before the gradient is applied.
        paint.reset();

        if(gradientShader == null) {
            if(isDay) {
                gradientShader = new LinearGradient(0, 0, screenWidth, screenHeight, primaryStartColor, primaryEndColor, Shader.TileMode.REPEAT);
            }
            else {
                gradientShader = new LinearGradient(0, 0, screenWidth, screenHeight, secondaryStartColor, secondaryEndColor, Shader.TileMode.REPEAT);
            }

        }

        paint.setAlpha(alpha);
        paint.setShader(gradientShader);
        canvas.drawPaint(paint);
    }
}
