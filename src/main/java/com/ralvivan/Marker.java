/*
 * Empty interface, retained by the androidx Keep annotation when code is shrunk.
 */
package com.ralvivan;

import androidx.annotation.Keep;

@Keep
interface Marker {
}
