/*
 * Screen offering a download of an office app when the user taps its download button. The base
 * activity supplies the steps: preCreate hides the action bar, setView gives the layout,
 * configViews looks up the views and init wires the click handlers, so init needs configViews to
 * have run first. Back closes the screen, and download tries an app store before falling back to a
 * direct download address.
 */
package com.alvavex.readerlib.modules.reader;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alvavex.readerlib.R;
import com.alvavex.readerlib.ui.RBaseActivity;

/**
 * <p>desc:wps 打开失败提示</p>
 * <p>wps下载：https://dl.op.wpscdn.cn/dl/wps/mobile/apk/moffice_10.7.5_1033_cn00563_multidex_e2b69750fe.apk</p>
 */
public class WPSHintActivity extends RBaseActivity implements View.OnClickListener {

    /**
     * wps下载地址
     */
    private final static String WPS_OFFICE_DOWNLOAD_URL = "https://dl.op.wpscdn.cn/dl/wps/mobile/apk/moffice_10.7.5_1033_cn00563_multidex_e2b69750fe.apk";

    private TextView wpsHintTitleBack;
    private TextView wpsHintTitleName;
    private Button wpsHintDownload;

    @Override
    protected void preCreate() {
        super.preCreate();
        // The layout carries its own title bar with a back view and a name view, so the action bar
        // is hidden.
        getSupportActionBar().hide();
    }

    @Override
    protected int setView() {
        return R.layout.activity_wps_hint;
    }

    @Override
    protected void configViews() {
        wpsHintTitleBack = (TextView) findViewById(R.id.base_title_back);
        wpsHintTitleName = (TextView) findViewById(R.id.base_title_name);
        wpsHintDownload = (Button) findViewById(R.id.wps_hint_download);
    }

    @Override
    protected void init() {
        wpsHintTitleBack.setOnClickListener(this);
        wpsHintTitleName.setText(R.string.wps_hint_download);
        wpsHintDownload.setOnClickListener(this);
    }

    /**
     * Nothing to load, since the screen only shows fixed text and buttons.
     */
    @Override
    protected void loadData() {

    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.base_title_back) {
            finish();
        }else if(view.getId() == R.id.wps_hint_download) {
            openMarket("cn.wps.moffice_eng");
        }
    }

    /**
     * 打开应用商店，失败时改用下载地址
     */
    private void openMarket(String packageName) {
        // The market: scheme asks any installed app store to open the detail page for this package
        // name.
        Uri uri = Uri.parse("market://details?id=" + packageName);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            Uri content_url = Uri.parse(WPS_OFFICE_DOWNLOAD_URL );
            intent.setData(content_url);
            startActivity(intent);
        }
    }

}
