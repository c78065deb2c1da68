package com.supersdk.common.listen;

/** Stand-in for the channel SDK's callback CanEnterListen. */
public interface CanEnterListen {
    void canEnterListen(boolean canEnter);
}
