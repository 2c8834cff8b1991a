// Stand-in for android.support.wearable.view.CircledImageView (wearable support library, not
// served): an ImageView drawn over a filled circle of the set colour.
package android.support.wearable.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CircledImageView extends ImageView {

    private final Paint circle = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircledImageView(Context context) {
        this(context, null);
    }

    public CircledImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Unlike the library view, circle colour and radius attributes in layout XML are ignored
        // here.
        circle.setColor(Color.TRANSPARENT);
    }

    public void setCircleColor(int color) {
        circle.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, circle);
        super.onDraw(canvas);
    }
}
