/*
 * Inherits all FileProvider behaviour unchanged, under the app's own class name.
 */
package com.talridex.videotomp3;

import android.support.v4.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
