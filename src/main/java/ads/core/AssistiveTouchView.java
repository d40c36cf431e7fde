/*
 * Shows a small draggable floating button in its own overlay window, positioned from its saved
 * top-left coordinates. show() sizes and attaches it, sets the drag limits and only then installs
 * the touch listener. Inside those limits the listener moves the window with the finger. On
 * release it either snaps the button to the nearest screen edge and saves that spot in default
 * SharedPreferences as initX/initY, or, for a short touch, reports a click through TouchCallback
 * and animates the icon away. The saved spot is read back the next time show() runs.
 */
package ads.core;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.fortysix.sos.flashlight.R;

public class AssistiveTouchView extends FrameLayout {
    /**
     * Button sizes in dp; show() uses only the middle entry, 48, scaled by screen density.
     */
    private final static int[] sizes = {40, 48, 60};
    private WindowManager windowManager;
    /**
     * All drag state lives in this listener. The start positions are the window's x/y at the
     * moment of the press, so each move is computed from the press, not from the previous move.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        int downRawX = 0;
        int downRawY = 0;
        int startX = 0;
        int startY = 0;
        boolean dragging = false;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            int x = (int) event.getRawX();
            int y = (int) event.getRawY();
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) getLayoutParams();
            ViewConfiguration configuration = ViewConfiguration.get(v.getContext());
            int touchDelta = configuration.getScaledTouchSlop();
            switch (action) {
                // Records both the finger's raw screen point and the window's current offset;
                // ACTION_MOVE adds their difference.
                case MotionEvent.ACTION_DOWN:
                    downRawX = x;
                    downRawY = y;
                    startX = params.x;
                    startY = params.y;
                    dragging = true;
                    iconView.setImageResource(R.drawable.assistivetouch1);
                    break;
                case MotionEvent.ACTION_UP:
                    iconView.setImageResource(R.drawable.assistivetouch);
                    int deltaX = Math.abs(x - downRawX);
                    int deltaY = Math.abs(y - downRawY);
                    // A movement within the system touch slop counts as a tap, not a drag.
                    if (Math.abs(deltaX) > touchDelta || Math.abs(deltaY) > touchDelta) {
                        int currentX = params.x;
                        int currentY = params.y;
                        final int toRight = (maxX - currentX);
                        final int toBottom = (maxY - currentY);
                        // Distances from the release position to each edge. Example: 1080×1920
                        // screen with a 144 px button (maxX 936, maxY 1776), released at (100,
                        // 900): top 900, left 100, bottom 876, right 836, so the button snaps left
                        // to x = 0.
                        int minDistance = Math.min(Math.min(Math.min(currentY, currentX), toBottom), toRight);
                        ValueAnimator valueAnimator;
                        // On ties, edges are chosen in the order top, bottom, left, right.
                        if (minDistance == currentY) {
                            valueAnimator = ValueAnimator.ofInt(currentY, 0);
                            prefsEditor.putInt("initX", params.x);
                            prefsEditor.putInt("initY", 0);
                        } else if (minDistance == toBottom) {
                            valueAnimator = ValueAnimator.ofInt(currentY, maxY);
                            prefsEditor.putInt("initX", params.x);
                            prefsEditor.putInt("initY", maxY);
                        } else if (minDistance == currentX) {
                            valueAnimator = ValueAnimator.ofInt(currentX, 0);
                            prefsEditor.putInt("initX", 0);
                            prefsEditor.putInt("initY", params.y);
                        } else {
                            valueAnimator = ValueAnimator.ofInt(currentX, maxX);
                            prefsEditor.putInt("initX", maxX);
                            prefsEditor.putInt("initY", params.y);
                        }
                        // The saved position is the snap target, stored before the animation runs,
                        // so a later show() restores the final spot even if the animation is cut
                        // short.
                        prefsEditor.apply();
                        valueAnimator.setInterpolator(new AccelerateInterpolator());
                        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                WindowManager.LayoutParams params = (WindowManager.LayoutParams) getLayoutParams();
                                // Uses the same comparisons as the branch above, so the animated
                                // axis always matches the chosen edge.
                                if (minDistance == currentY || minDistance == toBottom) {
                                    params.y = (int) animation.getAnimatedValue();
                                } else {
                                    params.x = (int) animation.getAnimatedValue();
                                }
                                windowManager.updateViewLayout(AssistiveTouchView.this, params);
                            }
                        });
                        valueAnimator.start();
                    } else {
                        Analytics.getInstance(getContext()).trackEvent("AssistiveTouch", "点击");
                        if (callback != null) {
                            callback.onClicked();
                        }
                        hideWithAnimation();
                    }

                    break;
                // The new offset is clamped to 0..maxX and 0..maxY, which keeps the whole button
                // on screen.
                case MotionEvent.ACTION_MOVE:
                    dragging = false;
                    int newX = startX + (x - downRawX);
                    if (newX < 0) {
                        newX = 0;
                    } else if (newX > maxX) {
                        newX = maxX;
                    }
                    params.x = newX;
                    int newY = startY + (y - downRawY);
                    if (newY < 0) {
                        newY = 0;
                    } else if (newY > maxY) {
                        newY = maxY;
                    }
                    params.y = newY;
                    windowManager.updateViewLayout(AssistiveTouchView.this, params);
                    break;
                default:
                    break;
            }
            return true;
        }
    };
    private int size;
    private int margin;
    private int screenWidth;
    private int screenHeight;
    private int maxX;
    private int maxY;
    private ImageView iconView;
    private TouchCallback callback;
    /**
     * Built in a field initializer, which runs after the super(context) call, so getContext() is
     * already set.
     */
    private SharedPreferences.Editor prefsEditor = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();

    public AssistiveTouchView(@NonNull Context context) {
        super(context);

        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        inflate(context, R.layout.assistive_touch_view_layout, this);

        iconView = (ImageView) findViewById(R.id.assistive_touch);
        // Screen size is read once at construction; a later rotation is not picked up here.
        this.screenWidth = windowManager.getDefaultDisplay().getWidth();
        this.screenHeight = windowManager.getDefaultDisplay().getHeight();
    }

    /**
     * Adds the button window at its saved position, or by default at the right edge halfway down
     * the screen.
     */
    public void show() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());

        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_TOAST);
        final int buttonSize = (int) (sizes[1] * getContext().getResources().getDisplayMetrics().density);
        params.x = prefs.getInt("initX", screenWidth - buttonSize);
        params.y = prefs.getInt("initY", screenHeight / 2);
        // Top-left gravity makes x and y plain pixel offsets from the screen's top-left corner,
        // which the drag and snap code relies on.
        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.width = buttonSize;
        params.height = buttonSize;
        params.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        params.type = WindowManager.LayoutParams.TYPE_TOAST;

        params.format = PixelFormat.TRANSPARENT;
        windowManager.addView(this, params);
        // setSize must run before the touch listener is installed, because maxX and maxY stay 0
        // until then and every drag would clamp to the corner.
        setSize(buttonSize);
        setOnTouchListener(touchListener);
    }

    /**
     * The limits keep the whole button inside the screen: with a 1080 px width and a 144 px
     * button, maxX is 936.
     */
    private void setSize(int size) {
        this.size = size;
        this.margin = this.size;
        maxX = screenWidth - this.size;
        maxY = screenHeight - this.margin;
    }

    /**
     * Removal errors are ignored, so calling this when the view is not attached does not throw.
     */
    public void hide() {
        try {
            windowManager.removeViewImmediate(this);
        } catch (Exception e) {

        }
    }

    public void setCallback(TouchCallback callback) {
        this.callback = callback;
    }

    /**
     * Animates only the icon for 100 ms, then sets the whole view GONE. The window stays attached
     * and untouched.
     */
    public void hideWithAnimation() {
        setVisibility(VISIBLE);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0);
        ScaleAnimation scaleAnimation = new ScaleAnimation(1f, 0, 1f, 0, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.setDuration(100);
        animationSet.addAnimation(alphaAnimation);
        animationSet.addAnimation(scaleAnimation);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                setVisibility(GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        iconView.startAnimation(animationSet);
    }

    /**
     * Restores visibility and grows the icon back from its centre; it assumes show() already
     * attached the window.
     */
    public void showWithAnimation() {
        setVisibility(VISIBLE);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1f);
        ScaleAnimation scaleAnimation = new ScaleAnimation(0, 1f, 0, 1f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.setDuration(100);
        animationSet.addAnimation(alphaAnimation);
        animationSet.addAnimation(scaleAnimation);

        iconView.startAnimation(animationSet);
    }

    /**
     * Implemented by the owner of the button, and called only for a touch that stayed within the
     * touch slop.
     */
    public interface TouchCallback {
        void onClicked();
    }
}
