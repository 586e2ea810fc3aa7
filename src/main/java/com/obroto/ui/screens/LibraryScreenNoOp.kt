/*
 * A shared function object that does nothing, for slots that need a () -> Unit.
 */
package com.obroto.ui.screens

object LibraryScreenNoOp : () -> Unit {
	override fun invoke() {}
}
