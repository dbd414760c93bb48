/*
 * Provides static builders for circular reveal animations. ViewRevealBuilder shows or hides a
 * single view by growing or shrinking a circle. ActivityRevealBuilder grows a full-window overlay
 * from a start view, calls back so the caller can switch screens, then shrinks and removes the
 * overlay. Both builders read the shared static defaults from setDefaults. Below API 21 there is
 * no animation: the final state is applied and the callback fires at once.
 */
package com.solrera.oilcivil.format;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.widget.ImageView;

public class ButtonAnimator {
    /**
     * Milliseconds; also the fallback for the scale default, which sets the activity overlay's
     * timing.
     */
    public static final long DEFAULT_DURATION = 618L;
    public static final int DEFAULT_FLAG = 0;
    /**
     * Null until setDefaults is called; the getters below then fall back to the constants.
     */
    private static Long defaultDuration;
    private static Long defaultScale;
    private static Integer defaultColor;

    private static long getDefaultDuration() {
        return defaultDuration != null ? defaultDuration : DEFAULT_DURATION;
    }

    private static long getDefaultScale() {
        // With no scale set, this returns DEFAULT_DURATION, so the activity overlay's duration
        // scale is then 618 ms.
        return defaultScale != null ? defaultScale : DEFAULT_DURATION;
    }

    private static int getDefaultColor() {
        // Returns a color resource id, not a color value; ActivityRevealBuilder passes it to
        // setImageResource.
        return defaultColor != null ? defaultColor : android.R.color.white;
    }

    public static ViewRevealBuilder show(View view) {
        return new ViewRevealBuilder(view, true);
    }

    public static ViewRevealBuilder hide(View view) {
        return new ViewRevealBuilder(view, false);
    }

    public static ActivityRevealBuilder forActivity(Activity activity, View targetView) {
        return new ActivityRevealBuilder(activity, targetView);
    }

    /**
     * Builder fields read the duration and color defaults when the builder is constructed, so
     * earlier builders keep the old values; the scale is read later, when an activity reveal
     * starts.
     */
    public static void setDefaults(long duration, long scale, int color) {
        defaultDuration = duration;
        defaultScale = scale;
        defaultColor = color;
    }

    // 显示隐藏动画
    @SuppressLint("NewApi")
    public static class ViewRevealBuilder {
        /**
         * The view that is revealed or hidden. targetView is optional; when set, its centre
         * becomes the origin of the circle.
         */
        private View view;
        private View targetView;
        private boolean show;
        private long duration = getDefaultDuration();
        /**
         * Nullable on purpose: a null radius means "compute the covering radius at reveal time".
         * The constructor fixes 0 for the start when showing and for the end when hiding.
         */
        private Float startRadius, endRadius;
        private RevealCallback callback;

        public ViewRevealBuilder(View view, boolean show) {
            this.view = view;
            this.show = show;
            if (show) {
                startRadius = 0f;
            } else {
                endRadius = 0f;
            }
        }

        public ViewRevealBuilder setTargetView(View view) {
            targetView = view;
            return this;
        }

        public ViewRevealBuilder setStartRadius(float startRadius) {
            this.startRadius = startRadius;
            return this;
        }

        public ViewRevealBuilder setEndRadius(float endRadius) {
            this.endRadius = endRadius;
            return this;
        }

        public ViewRevealBuilder setDuration(long duration) {
            this.duration = duration;
            return this;
        }

        /**
         * reveal() overwrites this field with its own argument, and start() passes null, so the
         * callback that runs is the one given to reveal.
         */
        @Deprecated
        public ViewRevealBuilder setCallback(RevealCallback callback) {
            this.callback = callback;
            return this;
        }

        public void start() {
            reveal(null);
        }

        public void reveal(RevealCallback callback) {
            this.callback = callback;
            // createCircularReveal needs Lollipop, so older devices go straight to the end state.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                onRevealEnd();
            } else {
                int cx, cy, maxRadius;
                if (targetView != null) {
                    int[] valueList = new int[2];
                    targetView.getLocationInWindow(valueList);
                    int targetX = valueList[0] + targetView.getWidth() / 2;
                    int targetY = valueList[1] + targetView.getHeight() / 2;
                    view.getLocationInWindow(valueList);
                    int left = valueList[0];
                    int top = valueList[1];
                    // Clamps the target centre into the view's bounds in window coordinates. For
                    // example, with the view at left 100 and width 200 and a target centre x of
                    // 50, cx becomes 100, which is 0 after subtracting left.
                    cx = Math.min(Math.max(left, targetX), left + view.getWidth());
                    cy = Math.min(Math.max(top, targetY), top + view.getHeight());
                    int w = view.getWidth();
                    int h = view.getHeight();
                    cx -= left;
                    cy -= top;
                    // Distance to the farthest corner, plus 1 so the circle fully covers the view.
                    // For w=200, h=100, cx=0, cy=50: x=200, y=50, sqrt(42500)≈206.2, giving 207.
                    int x = Math.max(cx, w - cx);
                    int y = Math.max(cy, h - cy);
                    maxRadius = (int) Math.sqrt(x * x + y * y) + 1;
                } else {
                    cx = view.getWidth() / 2;
                    cy = view.getHeight() / 2;
                    int w = view.getWidth();
                    int h = view.getHeight();
                    // Here the full width and height are used rather than half of them, so the
                    // radius is the whole diagonal. For a 300x400 view that is 501.
                    maxRadius = (int) Math.sqrt(w * w + h * h) + 1;
                }
                // Fills only the radius the caller left unset. The field keeps the value, so
                // reusing the builder reuses this radius.
                if (show && endRadius == null) {
                    endRadius = maxRadius + 0f;
                } else if (!show && startRadius == null) {
                    startRadius = maxRadius + 0f;
                }
                try {
                    Animator anim = ViewAnimationUtils.createCircularReveal(view, cx, cy, startRadius, endRadius);
                    // Made visible before the animation starts so that a show reveal is actually
                    // drawn.
                    view.setVisibility(View.VISIBLE);
                    anim.setDuration(duration);
                    anim.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            onRevealEnd();
                        }
                    });
                    anim.start();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    onRevealEnd();
                }
            }
        }

        private void onRevealEnd() {
            if (show) {
                view.setVisibility(View.VISIBLE);
            } else {
                // Hiding uses INVISIBLE, so the view keeps its space in the layout.
                view.setVisibility(View.INVISIBLE);
            }
            if (callback != null) {
                callback.onFinished();
            }
        }
    }

    /**
     * Covers the window with an image overlay that grows from the start view's centre, then hands
     * control to the callback.
     */
    public static class ActivityRevealBuilder {
        private Activity activity;
        private View view;
        private RevealCallback callback;
        private float startRadius = 0f;
        private int color = getDefaultColor();
        private int enterAnim = android.R.anim.fade_in;
        private int exitAnim = android.R.anim.fade_out;
        /**
         * Null means the duration is derived from the scale default and the radius in show(); once
         * derived, it stays stored for later calls.
         */
        private Long duration;

        public ActivityRevealBuilder(Activity activity, View startView) {
            this.activity = activity;
            this.view = startView;
        }

        public ActivityRevealBuilder setStartRadius(float startRadius) {
            this.startRadius = startRadius;
            return this;
        }

        public ActivityRevealBuilder setColor(int color) {
            this.color = color;
            return this;
        }

        public ActivityRevealBuilder setAnimations(int enterAnimRes, int exitAnimRes) {
            enterAnim = enterAnimRes;
            exitAnim = exitAnimRes;
            return this;
        }

        public ActivityRevealBuilder setDuration(long duration) {
            this.duration = duration;
            return this;
        }

        @SuppressLint("NewApi")
        public void show(RevealCallback callback) {
            this.callback = callback;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                notifyFinished();
                return;
            }
            int[] valueList = new int[2];
            view.getLocationInWindow(valueList);
            // Window coordinates of the start view's centre. The decor view sits at the window
            // origin, so these are also the overlay's coordinates.
            final int cx = valueList[0] + view.getWidth() / 2;
            final int cy = valueList[1] + view.getHeight() / 2;

            final ImageView overlay = new ImageView(activity);
            overlay.setScaleType(ImageView.ScaleType.CENTER_CROP);
            overlay.setImageResource(color);

            final ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
            final int w = decor.getWidth();
            final int h = decor.getHeight();
            // The overlay takes the decor's current size, so the decor must already be laid out;
            // otherwise w and h are 0.
            decor.addView(overlay, w, h);

            int x = Math.max(cx, w - cx);
            int y = Math.max(cy, h - cy);
            final int radius = (int) Math.sqrt(x * x + y * y) + 1;

            try {
                Animator anim = ViewAnimationUtils.createCircularReveal(overlay, cx, cy, startRadius, radius);
                int maxRadius = (int) Math.sqrt(w * w + h * h) + 1;
                if (duration == null) {
                    duration = (long) (getDefaultScale() * Math.sqrt(radius * 1.0 / maxRadius));
                }
                final long finalDuration = duration;
                // Growing uses 90% of the duration; the later shrink uses the full value.
                anim.setDuration((long) (0.9 * finalDuration));
                anim.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        notifyFinished();
                        // Runs right after the callback, so it applies to any startActivity or
                        // finish that the callback just made.
                        activity.overridePendingTransition(enterAnim, exitAnim);
                        // 延时1s后反向收起遮罩并将其移除
                        view.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // If the activity is finishing, the shrink and the removal are
                                // both skipped.
                                if (!activity.isFinishing()) {
                                    try {
                                        // Reverse circle, from the covering radius back to
                                        // startRadius.
                                        Animator anim = ViewAnimationUtils.createCircularReveal(overlay, cx, cy, radius, startRadius);
                                        anim.setDuration(finalDuration);
                                        anim.addListener(new AnimatorListenerAdapter() {
                                            @Override
                                            public void onAnimationEnd(Animator animation) {
                                                super.onAnimationEnd(animation);
                                                try {
                                                    decor.removeView(overlay);
                                                } catch (Exception ex) {
                                                    ex.printStackTrace();
                                                }
                                            }
                                        });
                                        anim.start();
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                        try {
                                            decor.removeView(overlay);
                                        } catch (Exception inner_ex) {
                                            inner_ex.printStackTrace();
                                        }
                                    }
                                }
                            }
                        }, 1000);
                    }
                });
                anim.start();
            } catch (Exception ex) {
                ex.printStackTrace();
                notifyFinished();
            }
        }

        private void notifyFinished() {
            // Assumes a non-null callback; show(null) would throw here when the animation ends or
            // is skipped.
            callback.onFinished();
        }
    }

    /**
     * Invoked once, when the animation ends or when it is skipped.
     */
    public interface RevealCallback {
        public void onFinished();
    }
}
