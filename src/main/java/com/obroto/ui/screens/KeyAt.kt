package com.obroto.ui.screens

import com.obroto.data.Activity

/** Chave estável por item, direto do [key] (id da atividade). */
internal class KeyAt(
    private val key: (Activity) -> Any,
    private val items: List<Activity>
) : (Int) -> Any {

    /** Converte o índice pedido por `LazyListScope.items` na chave do item nessa posição. */
    override fun invoke(i: Int): Any = key(items[i])
}
