package base;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.ReplacementSpan;

/**
 * Span that keeps room in the text for a view laid over it. Until a size is set it takes the
 * width of the text it covers; a set height lifts the line to that height. It draws nothing.
 */
public abstract class NodeBase extends ReplacementSpan {
    private Integer width;
    private Integer height;

    /**
     * Returns true when the size changed, so the caller knows the text must be laid out again.
     */
    public final boolean setSize(Integer width, Integer height) {
        boolean changed = !equal(this.width, width) || !equal(this.height, height);
        this.width = width;
        this.height = height;
        return changed;
    }

    private static boolean equal(Integer a, Integer b) {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        if (fm != null) {
            paint.getFontMetricsInt(fm);
            if (height != null && height > fm.descent - fm.ascent) {
                fm.ascent = fm.descent - height;
                fm.top = fm.ascent;
            }
        }
        if (width != null) {
            return width;
        }
        return Math.round(paint.measureText(text, start, end));
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
    }
}
