// Stand-in for the Matisse library (com.zhihu.matisse): how camera shots are shared (shots always go to public Pictures).
package com.zhihu.matisse.internal.entity;

public class CaptureStrategy {
    public final String authority;

    public CaptureStrategy(boolean isPublic, String authority) {
        this.authority = authority;
    }
}
