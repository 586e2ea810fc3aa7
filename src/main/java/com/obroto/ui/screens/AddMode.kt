package com.obroto.ui.screens

/**
 * Three ways of adding a track: search, link, or file.
 */
private enum class AddMode { SEARCH, LINK, FILE }
