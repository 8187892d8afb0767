/*
 * Subclass of the AndroidX FileProvider with no added behaviour; ApkInstaller resolves APK content
 * URIs through it.
 */
package com.calralix.game.utils;

public class FileProvider extends androidx.core.content.FileProvider {
}
