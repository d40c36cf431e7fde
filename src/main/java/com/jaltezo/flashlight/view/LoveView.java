package com.jaltezo.flashlight.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.Random;

/**
 * While started, a handler loop runs every FRAME_DELAY ms: it moves each heart item up by the
 * share of the view's height its crossing time (kept in its tag, in ms) gives, removes items that
 * have left past the top, and every ADD_FRAMES runs adds a new item just below a random spot of
 * the bottom edge. Tapping an item reports it to the ViewClickListener.
 */
public class LoveView extends RelativeLayout {

    public interface ViewClickListener {
        void onViewClick(View v);
    }

    private static final int FRAME_DELAY = 40;
    private static final int ADD_FRAMES = 15;

    private ViewClickListener viewClickListener;
    private Handler handler = new Handler();
    private Random random = new Random();
    private Paint heartPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int frames;

    private Runnable frameRunnable = new Runnable() {
        @Override
        public void run() {
            for (int i = getChildCount() - 1; i >= 0; i--) {
                View item = getChildAt(i);
                item.setTranslationY(item.getTranslationY() - getHeight() * FRAME_DELAY / (Float) item.getTag());
                if (item.getTranslationY() < -getHeight()) {
                    removeViewAt(i);
                }
            }
            if (frames++ % ADD_FRAMES == 0) {
                addItem();
            }
            handler.postDelayed(this, FRAME_DELAY);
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

    public LoveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        heartPaint.setColor(Color.rgb(230, 30, 80));
    }

    public void setViewClick(ViewClickListener listener) {
        viewClickListener = listener;
    }

    public void start() {
        handler.removeCallbacks(frameRunnable);
        handler.post(frameRunnable);
    }

    public void stop() {
        handler.removeCallbacks(frameRunnable);
    }

    private void addItem() {
        // Items are 40 to 80 dp wide.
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
        // Takes 4 to 7 seconds to cross the view.
        item.setTag(4000f + random.nextInt(3000));
        item.setTranslationY(size);
        LayoutParams params = new LayoutParams(size, size);
        params.addRule(ALIGN_PARENT_BOTTOM);
        params.leftMargin = random.nextInt(Math.max(1, getWidth() - size));
        addView(item, params);
    }
}
