package com.supersdk.common.listen;

/** Stand-in for the channel SDK's callback LoginListen. */
public interface LoginListen {
    void login_success(String s);

    void defeat(String s);

    void login_defeat(String s);
}
