package com.obroto.ui.screens

// Black keys: sit between adjacent white keys
// afterWhite = index of the white key they follow
private data class BlackKeyDef(val afterWhite: Int, val freq: Double)
