/*
 * Empty final subclass of the support FileProvider, which gives the provider its own class name.
 */
package com.telroza.manga_fans;

import android.support.v4.content.FileProvider;

public final class SharedFileProvider extends FileProvider {
}
