package com.supersdk.common.listen;

/** Stand-in for the channel SDK's callback PayListen. */
public interface PayListen {
    void pay_defeat(String s);

    void pay_success(String s);

    void defeat(String s);
}
