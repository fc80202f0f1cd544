/*
 * Turns a byte into two lowercase hex digits, so 10 becomes 0a.
 */
package com.brileria.jsq.calendar.data.repository

private val HexByteFormatter = { b: Byte -> "%02x".format(b) }
