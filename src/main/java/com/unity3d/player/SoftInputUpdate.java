package com.unity3d.player;

final class SoftInputUpdate extends UnityPlayer.d {
    
    final boolean flag;
    final String text;
    final int state;
    final UnityPlayer outer;
    
    SoftInputUpdate(UnityPlayer unityplayer, boolean flag1, String s, int i) {
        // Inner superclass, so it must be bound to this enclosing player.
        unityplayer.super((byte) 0);
        outer = unityplayer;
        flag = flag1;
        text = s;
        state = i;
    }

    @Override
    public final void a() {
        // When flag is set, text is ignored; the state check still runs.
        if(flag)
            UnityPlayer.access$12100(outer);
        else if(text != null)
            outer.nativeSetInputString(text);
        // state 1 means the soft input was closed
        if(state == 1)
            outer.nativeSoftInputClosed();
    }
}
