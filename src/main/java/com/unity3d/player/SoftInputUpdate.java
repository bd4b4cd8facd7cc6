/*
 * Holds a flag, an input string and a state, and its a() method passes them on to the player's
 * native soft-input calls.
 */
package com.unity3d.player;

final class SoftInputUpdate extends UnityPlayer.d {
    
    final boolean flag;
    final String text;
    final int state;
    final UnityPlayer outer;
    
    SoftInputUpdate(UnityPlayer player, boolean flag, String text, int state) {
        // The qualified super call ties the inherited inner part to the given player.
        player.super((byte) 0);
        outer = player;
        this.flag = flag;
        this.text = text;
        this.state = state;
    }

    @Override
    public final void a() {
        // A set flag skips the text even when it is non-null, and the state check runs after
        // either branch.
        if(flag)
            UnityPlayer.access$12100(outer);
        else if(text != null)
            outer.nativeSetInputString(text);
        // state 1 means the soft input was closed
        if(state == 1)
            outer.nativeSoftInputClosed();
    }
}
