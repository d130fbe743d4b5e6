package kr.pelvara.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Text view that paints a stroke pass in the outline colour, then the normal fill pass on top of
 * it.
 */
public class OutlineTextView
        extends AppCompatTextView {

    private boolean outlineState;
    private int outlineColor;
    private int outlineSize;

    public OutlineTextView(Context context, AttributeSet attrs) {

        this(context, attrs, 0);

    }

    public OutlineTextView(
            Context context,
            AttributeSet attrs,
            int defStyle
    ) {

        super(context, attrs, defStyle);

        initDefaults();

    }

    private void initDefaults() {
        setTextColor(Color.WHITE);
        outlineColor = Color.BLACK;
        // The stroke width is in pixels and not scaled for screen density.
        outlineSize = 4;
        outlineState = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        if (outlineState) {
            getPaint().setColor(outlineColor);
            getPaint().setStyle(Paint.Style.STROKE);
            getPaint().setStrokeWidth(outlineSize);

            canvas.save();

            // Layout.draw ignores padding and gravity, so they are applied here by hand (the first
            // line's top, as the fill pass places it); the extra outlineSize matches the shift
            // given to the fill pass.
            canvas.translate(
                    getCompoundPaddingLeft() + outlineSize,
                    getLineBounds(0, null) - getLayout().getLineBaseline(0)
            );

            getLayout().draw(canvas);
            canvas.restore();
        }

        getPaint().setColor(getCurrentTextColor());
        // The stroke style stays on the shared paint, so it is reset here; otherwise super.onDraw
        // would also paint only outlines.
        getPaint().setStyle(Paint.Style.FILL);

        canvas.save();
        // Shifts text right by outlineSize, e.g. 4 px, with no extra width measured for it, so the
        // right edge can be clipped.
        canvas.translate(outlineSize, 0);

        super.onDraw(canvas);
        canvas.restore();

    }

    public int getOutlineColor() {
        return outlineColor;
    }

    public int getOutlineSize() {
        return outlineSize;
    }

    public boolean getOutlineState() {
        return outlineState;
    }

    public void setOutlineColor(int color) {
        outlineColor = color;
        invalidate();
    }

    /**
     * Only redraws; the measured size stays the same.
     */
    public void setOutlineSize(int size) {
        outlineSize = size;
        invalidate();
    }

    public void setOutlineState(boolean state) {
        outlineState = state;
        invalidate();
    }

}
