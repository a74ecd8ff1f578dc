package com.alvavex.readerlib.util;

/**
 * Shows a news page from the news list (NewsFragment). ReaderJumpManager.jumpToNewsWebActivity
 * sends it the same extras as BaseWebViewActivity (INTENT_FLAG_STR9 url, INTENT_FLAG_STR8 title,
 * INTENT_FLAG_STR10 boolean), which reads them and loads the page.
 */
public class NewsWebViewActivity extends BaseWebViewActivity {
}
