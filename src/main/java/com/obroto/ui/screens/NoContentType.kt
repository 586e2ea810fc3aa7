package com.obroto.ui.screens

/** Sem tipo de conteúdo — todos os cards são iguais, reciclagem genérica. */
internal object NoContentType : (Any?) -> Any? {
    /**
     * A null content type lets every card reuse the same composition slots.
     */
    override fun invoke(it: Any?): Any? = null
}
