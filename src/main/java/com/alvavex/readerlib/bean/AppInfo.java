package com.alvavex.readerlib.bean;

/**
 * 公司信息 (app/operation/soft/getCompanyInfo). Nothing in the app reads a field of it; the
 * presenter only hands it on to the view.
 */
public class AppInfo {
}
