/*
 * Subclass of the AndroidX FileProvider that adds nothing of its own.
 */
package wow.com.transportescolectivosbarreiro.common.utils;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {}
