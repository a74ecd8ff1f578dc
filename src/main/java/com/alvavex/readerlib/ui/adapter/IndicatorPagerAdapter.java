/*
 * Feeds a tab indicator and its pager. Each page is the fragment at the same index in the given
 * list. Each tab is a TextView labelled from three fixed string resources, in the order bookmark,
 * note, dir. Labels exist only for positions 0 to 2, so the fragment list must hold no more than
 * three fragments.
 */
package com.alvavex.readerlib.ui.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvavex.lib.util.DisplayUtil;
import com.alvavex.readerlib.R;
import com.shizhefei.view.indicator.IndicatorViewPager;

import java.util.List;

public class IndicatorPagerAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {
    private List<Fragment> fragmentList;
    private Context context;
    /**
     * Holds the tab view bound most recently; each call to getViewForTab overwrites it.
     */
    private TextView textView;

    public IndicatorPagerAdapter(Context context, FragmentManager fragmentManager, List<Fragment> fragmentList) {
        super(fragmentManager);
        this.fragmentList = fragmentList;
        this.context = context;
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }

    @Override
    public View getViewForTab(int position, View convertView, ViewGroup container) {
        String[] top = {context.getResources().getString(R.string.ind_bookmark),
                context.getResources().getString(R.string.ind_note),
                context.getResources().getString(R.string.ind_dir)};
        // A reused tab view is relabelled instead of inflating a new one. The layout's root must
        // be a TextView for the cast below.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.catalogue_top, container,
                    false);
        }
        textView = (TextView) convertView;
        textView.setText(top[position]);
        // The width is the text width times 1.3 plus the padding. For example, text 100 px wide
        // with a padding of 16 px gives 130 + 16 = 146 px.
        int witdh = getTextWidth(textView);
        int padding = DisplayUtil.dipToPix(context.getApplicationContext(), 8);
        textView.setWidth((int) (witdh * 1.3f) + padding);
        return convertView;
    }

    @Override
    public Fragment getFragmentForPage(int position) {
        return fragmentList.get(position);
    }


    /**
     * Measures the label's drawn text with the view's own Paint and returns bounds.left +
     * bounds.width(), the right edge of the text. Empty text or a null view gives 0, so the tab is
     * then only as wide as the padding.
     */
    private int getTextWidth(TextView textView) {
        int iRet = 0;
        if (textView != null) {
            Rect bounds = new Rect();
            String str = textView.getText().toString();
            Paint paint = textView.getPaint();
            paint.getTextBounds(str, 0, str.length(), bounds);
            iRet = bounds.left + bounds.width();
        }
        return iRet;
    }

}
