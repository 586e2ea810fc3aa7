/*
 * Sort options for the activity list, each with a display label.
 */
package com.obroto.data

enum class ActivitySort(val label: String) { IDADE("Idade"), NOME("Nome"), RECENTES("Mais recentes") }
