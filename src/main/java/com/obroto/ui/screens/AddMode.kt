/*
 * Declares three mutually exclusive modes, SEARCH, LINK and FILE, as an internal enum.
 */
package com.obroto.ui.screens

internal enum class AddMode { SEARCH, LINK, FILE }
