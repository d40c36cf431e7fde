package com.jaltezo.flashlight.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.fortysix.sos.flashlight.R;

/**
 * The mode dial: 11 positions for levels 0 to 10, set clockwise from the top in equal steps. A
 * touch or drag turns the pointer to the position nearest the finger's angle round the centre.
 * The centre is lit while the view is selected (the blink phase MainActivity sets) and dark
 * otherwise.
 */
public class GearView extends View {

    public interface LevelChangeListener {
        void onLevelChanged(int level);
    }

    private static final int POSITIONS = 11;
    private static final float STEP = 360f / POSITIONS;

    private int level = 1;
    private boolean isSound;
    private LevelChangeListener levelChangeListener;
    private SoundPool soundPool;
    private int clickSoundId;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public GearView(Context context, AttributeSet attrs) {
        super(context, attrs);
        soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 5);
        clickSoundId = soundPool.load(context, R.raw.btnclick, 1);
    }

    public void setLevelChangeListener(LevelChangeListener listener) {
        levelChangeListener = listener;
    }

    public void setIsSound(boolean isSound) {
        this.isSound = isSound;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            // Angle clockwise from the top: atan2 gives -180..180, moved into 0..360.
            double angle = Math.toDegrees(Math.atan2(event.getX() - getWidth() / 2f,
                    getHeight() / 2f - event.getY()));
            if (angle < 0) {
                angle += 360;
            }
            int newLevel = Math.round((float) angle / STEP);
            // Just left of the top rounds to position 11, which is position 0 again.
            if (newLevel == POSITIONS) {
                newLevel = 0;
            }
            if (newLevel != level) {
                level = newLevel;
                invalidate();
                if (isSound) {
                    soundPool.play(clickSoundId, 1, 1, 1, 0, 1);
                }
                if (levelChangeListener != null) {
                    levelChangeListener.onLevelChanged(level);
                }
            }
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float r = Math.min(cx, cy);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.rgb(70, 70, 70));
        canvas.drawCircle(cx, cy, r * 0.8f, paint);
        // Tick marks on the rim, the current one longer and orange.
        paint.setStrokeCap(Paint.Cap.ROUND);
        for (int i = 0; i < POSITIONS; i++) {
            canvas.save();
            canvas.rotate(i * STEP, cx, cy);
            paint.setColor(i == level ? Color.rgb(255, 140, 0) : Color.WHITE);
            paint.setStrokeWidth(r * (i == level ? 0.08f : 0.04f));
            canvas.drawLine(cx, cy - r * (i == level ? 0.8f : 0.86f), cx, cy - r * 0.97f, paint);
            canvas.restore();
        }
        // Pointer from the centre to the current position.
        canvas.save();
        canvas.rotate(level * STEP, cx, cy);
        paint.setColor(Color.rgb(255, 140, 0));
        paint.setStrokeWidth(r * 0.1f);
        canvas.drawLine(cx, cy, cx, cy - r * 0.65f, paint);
        canvas.restore();
        paint.setColor(isSelected() ? Color.rgb(255, 230, 80) : Color.rgb(30, 30, 30));
        canvas.drawCircle(cx, cy, r * 0.3f, paint);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        soundPool.release();
    }
}
