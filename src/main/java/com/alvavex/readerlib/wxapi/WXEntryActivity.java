package com.alvavex.readerlib.wxapi;

/**
 * The WeChat SDK delivers login and share replies to &lt;app package&gt;.wxapi.WXEntryActivity;
 * all the handling is in BaseWXEntryActivity.
 */
public class WXEntryActivity extends BaseWXEntryActivity {
}
