package com.supersdk.common.listen;

/** Stand-in for the channel SDK's callback LogoutListen. */
public interface LogoutListen {
    void defeat(String s);

    void logout_success(String s);

    void logout_defeat(String s);
}
