/*
 * ReturnCode.getMessage returns fixed text for the known codes 61019 and -2, and an empty string
 * for 61017, which it does not know.
 */
package com.alvavex.readerlib.http;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ReturnCodeTest {
    @Test
    public void knownCodesHaveTheirTextAndUnknownCodesAnEmptyOne() {
        assertEquals("登录已失效，请重新登录", ReturnCode.getMessage(61019));
        assertEquals("网络连接已断开，请检查网络", ReturnCode.getMessage(-2));
        assertEquals("", ReturnCode.getMessage(61017));
    }
}
