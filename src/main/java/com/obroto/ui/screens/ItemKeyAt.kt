/*
 * Turns an item key function into a key lookup by index.
 */
package com.obroto.ui.screens

public class ItemKeyAt(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
)  : (Int) -> Any? {
  override fun invoke(index: Int): Any? = key(items[index])
}
