/*
 * An empty FileProvider subclass, so all of its behaviour comes from the support library's
 * FileProvider.
 */
package org.solmera.plugin.camera.util;

import android.support.v4.content.FileProvider;

public class VKCameraFileProvider extends FileProvider {
}
