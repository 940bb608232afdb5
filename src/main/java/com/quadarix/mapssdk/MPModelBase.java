package com.quadarix.mapssdk;

import androidx.annotation.Keep;

/**
 * Denotes a model base data type
 */

@Keep
public interface MPModelBase {
}
