/*
 * attach lays the field over the activity's content; explode copies a view into particle colours
 * and positions, hides the view and registers an Explosion whose ValueAnimator drives its progress
 * from 0 to 1 with a redraw on each step. onDraw paints every explosion still in the list, and
 * each animator's end listener removes its own, so several may run at once.
 */
package com.jaltezo.flashlight.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * A full-screen overlay that draws views blown into particles. Each explosion copies the view into
 * a bitmap, takes one particle per cell of a GRID x GRID grid in that cell's colour, and over
 * DURATION ms moves the particles outwards from the view's centre while they fade.
 */
public class ExplosionField extends View {

    private static final int GRID = 12;
    private static final long DURATION = 1000;

    private List<Explosion> explosions = new ArrayList<Explosion>();
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Random random = new Random();

    public ExplosionField(Context context) {
        super(context);
    }

    /**
     * Added as the last full-size child so it draws above the others; it is not clickable, so
     * touches reach the views beneath.
     */
    public static ExplosionField attach(Activity activity) {
        ViewGroup content = (ViewGroup) activity.findViewById(Window.ID_ANDROID_CONTENT);
        ExplosionField field = new ExplosionField(activity);
        content.addView(field, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return field;
    }

    public void explode(View view) {
        // The view must be laid out, since createBitmap throws on a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        int[] viewLocation = new int[2];
        int[] fieldLocation = new int[2];
        view.getLocationOnScreen(viewLocation);
        getLocationOnScreen(fieldLocation);
        // Position of the view inside the field, in the field's own coordinates.
        float left = viewLocation[0] - fieldLocation[0];
        float top = viewLocation[1] - fieldLocation[1];
        float cellW = view.getWidth() / (float) GRID;
        float cellH = view.getHeight() / (float) GRID;
        final Explosion explosion = new Explosion();
        // Example: a 240x120 view gives 20x10 cells and radius max(1, 10*0.6) = 6; the top-left
        // particle starts at left+10, top+5.
        explosion.radius = Math.max(1, Math.min(cellW, cellH) * 0.6f);
        for (int i = 0; i < GRID * GRID; i++) {
            int col = i % GRID;
            int row = i / GRID;
            float x = left + (col + 0.5f) * cellW;
            float y = top + (row + 0.5f) * cellH;
            // Sampled at the cell centre in the bitmap's coordinates, without the offset; the
            // largest index, 11.5/12 of the size, stays inside the bitmap.
            explosion.colors[i] = bitmap.getPixel((int) ((col + 0.5f) * cellW), (int) ((row + 0.5f) * cellH));
            explosion.x[i] = x;
            explosion.y[i] = y;
            // Flies away from the centre, up to twice the view's size, a little faster at random.
            explosion.dx[i] = (x - left - view.getWidth() / 2f) * (2 + random.nextFloat() * 2);
            // Example: in a 240-wide view the last column sits 110 px right of the centre, so it
            // travels 220 to 440 px further right.
            explosion.dy[i] = (y - top - view.getHeight() / 2f) * (2 + random.nextFloat() * 2);
        }
        bitmap.recycle();
        // INVISIBLE keeps the view's layout space, so nothing around it moves.
        view.setVisibility(View.INVISIBLE);
        explosions.add(explosion);
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.setDuration(DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                explosion.progress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Runs on the same thread as onDraw, so the list never changes mid-draw.
                explosions.remove(explosion);
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (Explosion explosion : explosions) {
            float t = explosion.progress;
            for (int i = 0; i < GRID * GRID; i++) {
                paint.setColor(explosion.colors[i]);
                // setColor restores the pixel's own alpha, so the fade is reapplied per particle:
                // at t=0.5 an opaque colour draws at 127 and a radius of 6 shrinks to 4.5.
                paint.setAlpha((int) (paint.getAlpha() * (1 - t)));
                canvas.drawCircle(explosion.x[i] + explosion.dx[i] * t, explosion.y[i] + explosion.dy[i] * t,
                        explosion.radius * (1 - t / 2), paint);
            }
        }
    }

    /**
     * Each array holds one entry per cell, indexed row*GRID+col.
     */
    private static class Explosion {
        float progress;
        float radius;
        int[] colors = new int[GRID * GRID];
        float[] x = new float[GRID * GRID];
        float[] y = new float[GRID * GRID];
        float[] dx = new float[GRID * GRID];
        float[] dy = new float[GRID * GRID];
    }
}
