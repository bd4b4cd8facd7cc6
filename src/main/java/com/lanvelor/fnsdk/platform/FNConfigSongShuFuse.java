package com.lanvelor.fnsdk.platform;

/**
 * FNSDK一些必要配置
 * 
 * 
 */
public class FNConfigSongShuFuse {
	// 由飞牛提供的gameId
	public static String fn_gameId = "1592391739314890";

	// 平台id ，与飞牛平台定义相关，该id由飞牛提供
	public static String fn_platformId = "868";

	// 母包包名标记
	public static String fn_platformTag = "songshu";

	// 游戏名
	public static String gameName = "\u942e\u5b58\u6abd\u6d93\u682b\u666b";
}
