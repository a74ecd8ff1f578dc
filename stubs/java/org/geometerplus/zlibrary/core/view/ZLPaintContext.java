// Stand-in for the FBReader engine: paints on an Android canvas (the page ribbon of BookmarkCursor).
package org.geometerplus.zlibrary.core.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import org.geometerplus.zlibrary.core.util.ZLColor;

public class ZLPaintContext {
    private final Canvas myCanvas;
    private final Paint myFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ZLPaintContext(Canvas canvas) {
        myCanvas = canvas;
        myFillPaint.setStyle(Paint.Style.FILL);
    }

    public void setFillColor(ZLColor color) {
        myFillPaint.setColor(Color.rgb(color.Red, color.Green, color.Blue));
    }

    public void drawBookMarkBitmap(int[] xs, int[] ys) {
        final int n = Math.min(xs.length, ys.length);
        if (n < 3) {
            return;
        }
        final Path path = new Path();
        path.moveTo(xs[0], ys[0]);
        for (int i = 1; i < n; ++i) {
            path.lineTo(xs[i], ys[i]);
        }
        path.close();
        myCanvas.drawPath(path, myFillPaint);
    }
}
