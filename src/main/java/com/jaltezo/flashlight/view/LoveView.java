package com.jaltezo.flashlight.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

import java.util.Random;

/**
 * While started, adds a heart item at a random spot along the bottom every ADD_DELAY ms and
 * floats it up past the top, where it is removed. Tapping an item reports it to the
 * ViewClickListener.
 */
public class LoveView extends RelativeLayout {

    public interface ViewClickListener {
        void onViewClick(View v);
    }

    private static final int ADD_DELAY = 600;

    private ViewClickListener viewClickListener;
    private Handler handler = new Handler();
    private Random random = new Random();
    private Paint heartPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private Runnable addRunnable = new Runnable() {
        @Override
        public void run() {
            addItem();
            handler.postDelayed(this, ADD_DELAY);
        }
    };

    private OnClickListener itemClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (viewClickListener != null) {
                viewClickListener.onViewClick(v);
            }
        }
    };

    public LoveView(Context context) {
        this(context, null);
    }

    public LoveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        heartPaint.setColor(Color.rgb(230, 30, 80));
    }

    public void setViewClick(ViewClickListener listener) {
        viewClickListener = listener;
    }

    public void start() {
        handler.removeCallbacks(addRunnable);
        handler.post(addRunnable);
    }

    public void stop() {
        handler.removeCallbacks(addRunnable);
    }

    private void addItem() {
        // Items are 40 to 80 dp wide and take 4 to 7 seconds to cross the view.
        int size = (int) ((40 + random.nextInt(41)) * getResources().getDisplayMetrics().density);
        final View item = new View(getContext()) {
            @Override
            protected void onDraw(Canvas canvas) {
                float w = getWidth();
                float h = getHeight();
                Path heart = new Path();
                heart.moveTo(w / 2, h * 0.95f);
                heart.cubicTo(-w * 0.25f, h * 0.45f, w * 0.2f, -h * 0.15f, w / 2, h * 0.28f);
                heart.cubicTo(w * 0.8f, -h * 0.15f, w * 1.25f, h * 0.45f, w / 2, h * 0.95f);
                canvas.drawPath(heart, heartPaint);
            }
        };
        item.setOnClickListener(itemClickListener);
        LayoutParams params = new LayoutParams(size, size);
        params.leftMargin = random.nextInt(Math.max(1, getWidth() - size));
        addView(item, params);
        ObjectAnimator animator = ObjectAnimator.ofFloat(item, "translationY", getHeight(), -size);
        animator.setDuration(4000 + random.nextInt(3000));
        animator.setInterpolator(new LinearInterpolator());
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                removeView(item);
            }
        });
        animator.start();
    }
}
