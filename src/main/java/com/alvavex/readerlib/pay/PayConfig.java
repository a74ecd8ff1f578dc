/*
 * Shared appkey and payKey string constants for payment code.
 */
package com.alvavex.readerlib.pay;

public interface PayConfig {
	String appkey		= "YOUR_APP_KEY";
	String payKey		= "YOUR_PAY_KEY";
}
