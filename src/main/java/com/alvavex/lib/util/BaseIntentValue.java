package com.alvavex.lib.util;

/**
 * 跳转快捷值
 */
public class BaseIntentValue {
}
