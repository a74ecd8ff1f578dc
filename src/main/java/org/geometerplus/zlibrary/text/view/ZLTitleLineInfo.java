package org.geometerplus.zlibrary.text.view;

/**
 * Plain holder whose package-private fields are read and written directly.
 */
public class ZLTitleLineInfo {
    ZLTextStyle TitleStyle;    //父章节或子节点样式
    String Title;    //标题文字
    int startX;    //起始坐标
    int starY;
    int Width;    //宽度
    int Height;    //高度
}
