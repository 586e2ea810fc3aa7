package com.obroto.ui.screens

import com.obroto.data.Activity

/** Tipo de conteúdo direto do [contentType]. */
internal class ContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Activity>
) : (Int) -> Any? {

    /** Converte o índice pedido por `LazyListScope.items` no tipo de conteúdo do item nessa posição. */
    override fun invoke(i: Int): Any? = contentType(items[i])
}
