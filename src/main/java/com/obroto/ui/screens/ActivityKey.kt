package com.obroto.ui.screens

import com.obroto.data.Activity

/** Chave estável por item — o próprio id da atividade. */
internal object ActivityKey : (Activity) -> Any {
    /**
     * Ids must be unique in the list, because LazyColumn throws on duplicate keys.
     */
    override fun invoke(it: Activity): Any = it.id
}
