package com.supersdk.common.listen;

/** Stand-in for the channel SDK's callback GameInforListen. */
public interface GameInforListen {
    void game_info_success(String s);

    void game_info_defeat(String s);

    void defeat(String s);
}
