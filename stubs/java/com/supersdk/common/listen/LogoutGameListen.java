package com.supersdk.common.listen;

/** Stand-in for the channel SDK's callback LogoutGameListen. */
public interface LogoutGameListen {
    void confirm();

    void cancel();
}
