/*
 * Holds one static environment flag, ONLINE until setEnv changes it; geEnv and isSandBox read that
 * shared value.
 */
package com.alvavex.lib.util;

/**
 * 环境工具类
 */
public class EnvUtils {

	private static EnvEnum mEnv = EnvEnum.ONLINE;

	public static void setEnv(EnvEnum env) {
		mEnv = env;
	}

	public static EnvEnum geEnv() {
		return mEnv;
	}

	public static boolean isSandBox() {
		return mEnv == EnvEnum.SANDBOX;
	}

	public enum EnvEnum {
		// 正式环境 开发环境
		ONLINE, SANDBOX;
	}

}
