/*
 * Wraps a Context and adds nothing of its own, so every call goes to the base context it was
 * given.
 */
package com.telroza.manga_fans.utils;

import android.content.Context;
import android.content.ContextWrapper;

/**
 * The context a notification is built for.
 */
public class ContextHelper extends ContextWrapper {
    public ContextHelper(Context base) {
        super(base);
    }
}
