package com.obroto.ui.screens

import androidx.compose.runtime.Composable
import com.obroto.data.Activity

// PLACEHOLDER (to be written)
@Composable
fun ActivitiesScreen() {}

@Composable
internal fun ActivityCard(activity: Activity, onClick: () -> Unit) {}
