/*
 * Callbacks that SSPSDK, SSPUser and SSPPay fire on the game's listener. onAntiAddiction carries
 * an age, which is 0 when the query fails.
 */
package com.valvobex.psdk;

/**
 * SDK回调游戏，结果1000为成功，1001为失败
 */
public interface GameListener {
    void onInit(int result);

    void onLogin(int result, String data);

    void onLogout(int result);

    void onPay(int result, String order);

    void onExit(int result);

    void onRealName(int result);

    void onAntiAddiction(int age);
}
