/*
 * Builds a two-state background for views: one GradientDrawable for the pressed state and one for
 * all others, combined in a StateListDrawable. Setters copy each value onto the drawables at once,
 * so changes show on views already using it. Fill and corners go to both drawables, and each
 * stroke color goes to its own drawable. ShapeBackgroundOwner lets a view expose these properties
 * by forwarding them to one instance it holds.
 */
package app.ui.drawable;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ShapeBackground {
    /**
     * Fixed at construction and used for both strokes.
     */
    private final int strokeWidth;
    private final GradientDrawable pressedDrawable;
    private final GradientDrawable defaultDrawable;
    /**
     * Eight values, an x and y radius for each corner as GradientDrawable expects. They are all
     * zero by default but reach the drawables only through setCornerRadii.
     */
    private float[] cornerRadii;
    private float cornerRadius;
    private int strokeColor;
    private int pressedStrokeColor;
    /**
     * Zero until setFillColor runs; the drawables get no color until then.
     */
    private int fillColor;
    /**
     * Built on the first applyTo and then reused, so every view given this background shares one
     * StateListDrawable.
     */
    private final Lazy stateDrawable$delegate;

    public ShapeBackground(int strokeWidth) {
        this.strokeWidth = strokeWidth;
        this.pressedDrawable = new GradientDrawable();
        this.defaultDrawable = new GradientDrawable();
        this.stateDrawable$delegate = LazyKt.lazy(new StateDrawableFactory());
        this.cornerRadii = new float[]{0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f};
    }

    private final Drawable getStateDrawable() {
        return (Drawable)this.stateDrawable$delegate.getValue();
    }

    public final void applyTo(View view) {
        view.setBackground(this.getStateDrawable());
    }

    public final int getFillColor() {
        return this.fillColor;
    }

    public final void setFillColor(int value) {
        this.fillColor = value;
        this.defaultDrawable.setColor(value);
        this.pressedDrawable.setColor(value);
    }

    public final float[] getCornerRadii() {
        return this.cornerRadii;
    }

    /**
     * The getter returns the array as passed in, not a copy.
     */
    public final void setCornerRadii(float[] value) {
        this.cornerRadii = value;
        this.defaultDrawable.setCornerRadii(value);
        this.pressedDrawable.setCornerRadii(this.cornerRadii);
    }

    public final float getCornerRadius() {
        return this.cornerRadius;
    }

    /**
     * On GradientDrawable, a single radius and per-corner radii replace each other, so whichever
     * of setCornerRadius and setCornerRadii ran last decides the shape.
     */
    public final void setCornerRadius(float value) {
        this.cornerRadius = value;
        this.defaultDrawable.setCornerRadius(this.cornerRadius);
        this.pressedDrawable.setCornerRadius(this.cornerRadius);
    }

    public final int getPressedStrokeColor() {
        return this.pressedStrokeColor;
    }

    /**
     * Only the pressed drawable gets this stroke, drawn at the fixed strokeWidth; without it the
     * pressed state has no outline.
     */
    public final void setPressedStrokeColor(int value) {
        this.pressedStrokeColor = value;
        this.pressedDrawable.setStroke(this.strokeWidth, this.pressedStrokeColor);
    }

    public final int getStrokeColor() {
        return this.strokeColor;
    }

    /**
     * Only the default drawable gets this stroke, so the pressed state shows its own stroke color
     * or none.
     */
    public final void setStrokeColor(int value) {
        this.strokeColor = value;
        this.defaultDrawable.setStroke(this.strokeWidth, this.strokeColor);
    }

    /**
     * Runs once through the lazy delegate and reads the two drawables of the enclosing instance.
     */
    private final class StateDrawableFactory extends Lambda<StateListDrawable> implements Function0<StateListDrawable> {
        @Override
        public final StateListDrawable invoke() {
            StateListDrawable drawableContainer = new StateListDrawable();
            // state_pressed, state_enabled
            int[] pressedState = new int[]{16842919, 16842910};
            // StateListDrawable picks the first entry whose states match, and the empty set below
            // matches any state. The pressed entry must therefore be added first, or it would
            // never show.
            drawableContainer.addState(pressedState, pressedDrawable);
            int[] defaultState = new int[]{};
            drawableContainer.addState(defaultState, defaultDrawable);
            return drawableContainer;
        }

        StateDrawableFactory() {
            super(0);
        }
    }

    /**
     * Implemented by a view that holds a ShapeBackground. Every default method forwards to
     * getBackgroundProvider, with the drawable background color mapped to the fill color.
     */
    public interface ShapeBackgroundOwner {
        public ShapeBackground getBackgroundProvider();

        default int getDrawableBackgroundColor() {
            return ShapeBackgroundOwnerDefaults.getFillColor(this);
        }

        default void setDrawableBackgroundColor(int value) {
            ShapeBackgroundOwnerDefaults.setFillColor(this, value);
        }

        default float[] getCornerRadii() {
            return ShapeBackgroundOwnerDefaults.getCornerRadii(this);
        }

        default void setCornerRadii(float[] value) {
            ShapeBackgroundOwnerDefaults.setCornerRadii(this, value);
        }

        default float getCornerRadius() {
            return ShapeBackgroundOwnerDefaults.getCornerRadius(this);
        }

        default void setCornerRadius(float value) {
            ShapeBackgroundOwnerDefaults.setCornerRadius(this, value);
        }

        default int getPressedStrokeColor() {
            return ShapeBackgroundOwnerDefaults.getPressedStrokeColor(this);
        }

        default void setPressedStrokeColor(int value) {
            ShapeBackgroundOwnerDefaults.setPressedStrokeColor(this, value);
        }

        default int getStrokeColor() {
            return ShapeBackgroundOwnerDefaults.getStrokeColor(this);
        }

        default void setStrokeColor(int value) {
            ShapeBackgroundOwnerDefaults.setStrokeColor(this, value);
        }

        /**
         * Static bodies of the default methods, each reading or writing one property on the
         * owner's ShapeBackground.
         */
        public final class ShapeBackgroundOwnerDefaults {

            public static int getFillColor(ShapeBackgroundOwner $this) {
                return $this.getBackgroundProvider().getFillColor();
            }

            public static void setFillColor(ShapeBackgroundOwner $this, int value) {
                $this.getBackgroundProvider().setFillColor(value);
            }

            public static float[] getCornerRadii(ShapeBackgroundOwner $this) {
                return $this.getBackgroundProvider().getCornerRadii();
            }

            public static void setCornerRadii(ShapeBackgroundOwner $this, float[] value) {
                $this.getBackgroundProvider().setCornerRadii(value);
            }

            public static float getCornerRadius(ShapeBackgroundOwner $this) {
                return $this.getBackgroundProvider().getCornerRadius();
            }

            public static void setCornerRadius(ShapeBackgroundOwner $this, float value) {
                $this.getBackgroundProvider().setCornerRadius(value);
            }

            public static int getPressedStrokeColor(ShapeBackgroundOwner $this) {
                return $this.getBackgroundProvider().getPressedStrokeColor();
            }

            public static void setPressedStrokeColor(ShapeBackgroundOwner $this, int value) {
                $this.getBackgroundProvider().setPressedStrokeColor(value);
            }

            public static int getStrokeColor(ShapeBackgroundOwner $this) {
                return $this.getBackgroundProvider().getStrokeColor();
            }

            public static void setStrokeColor(ShapeBackgroundOwner $this, int value) {
                $this.getBackgroundProvider().setStrokeColor(value);
            }
        }
    }
}
