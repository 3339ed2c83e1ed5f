@file:JvmName("UtilsKt")

package com.ixvavan.amionsiteconnect.utils

// Packs a dotted IPv4 string into an Int; anything without four parts gives 0.
fun String.ipToInt(): Int {
    val splitted = this.split('.')
    return if (splitted.size == 4) {
        (splitted[3].toInt() or
            (splitted[2].toInt() shl 8) or
            (splitted[1].toInt() shl 16) or
            (splitted[0].toInt() shl 24))
    } else {
        0
    }
}

fun Int.toIpStr(): String {
    // The 0xff masks drop the sign bits shr copies in, so -1062731510 gives 192.168.1.10.
    return "${(this shr 24) and 0xff}.${(this shr 16) and 0xff}.${(this shr 8) and 0xff}.${this and 0xff}"
}
