package com.qipa.gmsupersdk.constant;

/** Stand-in for the channel SDK's store kinds. */
public enum FunctionType {
    GMStore, ResourcesStore
}
