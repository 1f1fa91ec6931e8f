package com.ralvivan;

@Keep
interface Marker {
}
