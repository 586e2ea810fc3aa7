package com.obroto.ui.components

/** Callback que não faz nada. */
internal object BabyLockOverlayNoOp : () -> Unit {
    /**
     * Being an object, one shared instance serves every caller.
     */
    override fun invoke() {}
}
