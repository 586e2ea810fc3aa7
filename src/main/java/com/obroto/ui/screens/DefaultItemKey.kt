/*
 * A key function that maps every item to null, whatever the input.
 */
package com.obroto.ui.screens

public object DefaultItemKey : (Any?) -> Any? {
  override fun invoke(it: Any?): Any? = null
}
