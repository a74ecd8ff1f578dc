/*
 * Draws the bookmark marker near the top-right corner of the page as a five-point shape, filled
 * with the given color. For the one package name checked below, the width comes from the Epd
 * context's screen; otherwise it comes from ZLibrary. Heights come from the view's top margin.
 */
package org.geometerplus.zlibrary.core.view;

import com.alvavex.lib.util.BaseConstant;
import com.alvavex.lib.util.UIUtils;
import com.yotadevices.sdk.Epd;

import org.geometerplus.fbreader.fbreader.options.ViewOptions;
import org.geometerplus.zlibrary.core.library.ZLibrary;
import org.geometerplus.zlibrary.core.util.ZLColor;

public abstract class BookmarkCursor {
    public static void draw(ZLPaintContext v, ZLColor colorFill) {
        v.setFillColor(colorFill);
        int widthInPixels;
        // Only this package name switches to the Epd screen width; every other build uses
        // ZLibrary's width.
        if ("com.alvavex.breader".equalsIgnoreCase(BaseConstant.APP_PACKAGE_NAME)) {//YOTA的宽度
            widthInPixels = UIUtils.getScreenWidth(Epd.createEpdContext(UIUtils.getContext()));
        } else {
            widthInPixels = ZLibrary.Instance().getWidthInPixels();
        }
        ViewOptions vo = new ViewOptions();
        //书签距离顶部
        int TopMargin = vo.TopMargin.getValue();
        //书签距离右边
        int RightMargin = vo.RightMargin.getValue();
        //五个点坐标
        int[] xPoints = new int[5];
        int[] yPoints = new int[5];

        // Every x is offset from the right edge: at a width of 1080, points 0 and 1 sit at x =
        // 1027.
        xPoints[0] = widthInPixels - 53;
        xPoints[1] = widthInPixels - 53;
        xPoints[2] = widthInPixels - 75;
        // Only this point depends on the right margin; a margin of 30 puts it at width minus 60.
        xPoints[3] = widthInPixels - RightMargin * 2;
        xPoints[4] = widthInPixels - 97;

        yPoints[0] = 0;
        yPoints[1] = TopMargin;
        // The middle point is 20 pixels above the other two bottom points, which gives the shape
        // its notch.
        yPoints[2] = TopMargin - 20;
        yPoints[3] = TopMargin;
        yPoints[4] = 0;

        v.drawBookMarkBitmap(xPoints, yPoints);

    }
}
