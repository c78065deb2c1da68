package com.qipa.gmsupersdk.base;

/** Stand-in for the channel SDK's store listener: the top-up button. */
public interface IGmTopupListen {
    void onTopupClick();
}
