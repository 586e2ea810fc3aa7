/*
 * Shows the activity library as a filtered, searched and sorted list, with dialogs to view,
 * create, edit and delete entries. All screen state lives in remembered MutableStates inside
 * ActivitiesScreen. The chip rows and the search field change the filter states, and the visible
 * list is recomputed from the library flow on each recomposition. The detail dialog's buttons pass
 * its activity to handlers that take the editing and pendingDelete states, which open the form or
 * the delete confirmation. Saves and deletes run through ActivityLibrary on the composition's
 * coroutine scope.
 */
package com.obroto.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.obroto.data.Activity
import com.obroto.data.ActivityLibrary
import com.obroto.data.ActivitySort
import com.obroto.data.ActivityType
import com.obroto.data.AgeBand
import com.obroto.data.ageLabel
import com.obroto.data.allResources
import com.obroto.data.filterActivities
import com.obroto.data.resourcesLabel
import com.obroto.data.searchActivities
import com.obroto.data.sortActivities
import com.obroto.ui.theme.AppColors
import kotlinx.coroutines.launch

@Composable
fun ActivitiesScreen() {
    val context = LocalContext.current
    // Built once from the application context and kept across recompositions.
    val library = remember { ActivityLibrary(context.applicationContext) }
    // Until the flow first emits, the list is empty, so the screen briefly shows "0 atividades"
    // and the empty message.
    val all by library.activities.collectAsState(initial = emptyList())
    val scope = rememberCoroutineScope()

    val detail = remember { mutableStateOf<Activity?>(null) }
    val editing = remember { mutableStateOf<Activity?>(null) }
    val creating = remember { mutableStateOf(false) }
    val pendingDelete = remember { mutableStateOf<Activity?>(null) }
    val query = remember { mutableStateOf("") }
    val band = remember { mutableStateOf<AgeBand?>(null) }
    val type = remember { mutableStateOf<ActivityType?>(null) }
    val resource = remember { mutableStateOf<String?>(null) }
    val sort = remember { mutableStateOf(ActivitySort.IDADE) }

    // Resource chip labels come from the full list, not the filtered one, so a resource chip stays
    // offered even when other filters hide every activity that uses it.
    val recursos = all.allResources()
    // Filtering runs first, then the text search, then the sort, so the sort only orders what
    // survived both.
    val visible = all.filterActivities(band.value, type.value, resource.value)
        .searchActivities(query.value)
        .sortActivities(sort.value)

    Column(Modifier.fillMaxSize().background(AppColors.background).padding(horizontal = 12.dp)) {
        Row(Modifier.fillMaxWidth().padding(top = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            // Singular only for exactly one; every other count, including zero, uses the plural.
            Text(
                if (visible.size == 1) "1 atividade" else "${visible.size} atividades",
                color = AppColors.onSurfaceMuted, modifier = Modifier.weight(1f),
            )
            Button(
                onClick = SetCreatingTrue(creating),
                colors = ButtonDefaults.buttonColors(containerColor = AppColors.accent, contentColor = AppColors.onAccent),
            ) { Text("Nova atividade") }
        }
        OutlinedTextField(
            value = query.value,
            onValueChange = SearchQueryChanged(query),
            placeholder = { Text("Pesquisar atividades") },
            trailingIcon = { ClearQueryButton(query)() },
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
        )
        // Index 0 is the "Todas" chip, so each band sits at ordinal + 1, and a null band gives -1
        // + 1 = 0; for example, a band with ordinal 2 highlights chip 3.
        ChipRow(listOf("Todas") + AgeBand.entries.map { it.label }, (band.value?.ordinal ?: -1) + 1, BandSelected(band))
        ChipRow(
            listOf("Todos") + ActivityType.entries.map { "${it.emoji} ${it.label}" },
            (type.value?.ordinal ?: -1) + 1, TypeSelected(type),
        )
        ChipRow(listOf("Todos") + recursos, recursos.indexOf(resource.value) + 1, ResourceSelected(recursos, resource))
        val onSort = SortChanged(sort)
        // This row has no "all" chip, so the chip index maps straight onto ActivitySort.entries
        // and the sort's ordinal marks the selected chip.
        ChipRow(ActivitySort.entries.map { it.label }, sort.value.ordinal) { onSort(ActivitySort.entries[it]) }

        if (visible.isEmpty()) {
            Text("Nenhuma atividade encontrada", color = AppColors.onSurfaceMuted, modifier = Modifier.padding(vertical = 24.dp))
        } else {
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(vertical = 8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                content = ActivityList(visible, detail),
            )
        }
    }

    // The detail dialog stays open as long as detail holds an activity; both dismissing it and the
    // Fechar button go through ClearDetail.
    detail.value?.let { a ->
        AlertDialog(
            onDismissRequest = ClearDetail(detail),
            title = { Text(a.name) },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    Text("${a.type.emoji} ${a.type.label}", fontWeight = FontWeight.SemiBold)
                    Text(a.ageLabel())
                    // The resources line and the notes appear only when they have text.
                    if (a.resourcesLabel().isNotEmpty()) Text(a.resourcesLabel(), color = AppColors.onSurfaceMuted)
                    if (a.notes.isNotBlank()) Text(a.notes)
                }
            },
            confirmButton = { TextButton(onClick = ClearDetail(detail)) { Text("Fechar") } },
            dismissButton = {
                Row {
                    // Edit and delete each receive the shown activity together with the detail
                    // state and the state of the dialog that follows.
                    TextButton(onClick = RequestEdit(a, editing, detail)) { Text("Editar") }
                    TextButton(onClick = RequestDelete(a, pendingDelete, detail)) { Text("Apagar", color = AppColors.danger) }
                }
            },
        )
    }

    // One form dialog serves both entry points: creating opens it empty, and a non-null editing
    // opens it filled from that activity.
    if (creating.value || editing.value != null) {
        // Clearing both flags closes the form whichever way it was opened.
        val close = { creating.value = false; editing.value = null }
        ActivityFormDialog(editing.value, onDismiss = close) { saved ->
            scope.launch { library.save(saved) }
            // The form closes right away, without waiting for the launched save to finish.
            close()
        }
    }

    // The confirmation shows while pendingDelete holds an activity; confirming launches the delete
    // and clears the state at once, so the dialog closes before the delete completes.
    pendingDelete.value?.let { a ->
        AlertDialog(
            onDismissRequest = ClearPendingDeleteAction(pendingDelete),
            title = { Text("Apagar atividade?") },
            text = { Text(a.name) },
            confirmButton = {
                TextButton(onClick = {
                    scope.launch { library.delete(a.id) }
                    pendingDelete.value = null
                }) { Text("Apagar", color = AppColors.danger) }
            },
            dismissButton = { TextButton(onClick = ClearPendingDeleteAction(pendingDelete)) { Text("Cancelar") } },
        )
    }
}

/** Linha de chips com deslocamento horizontal; [selected] é o índice marcado. */
@Composable
private fun ChipRow(labels: List<String>, selected: Int, onSelect: (Int) -> Unit) {
    // The row scrolls sideways, so any number of chips fits on one line.
    Row(
        Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        // A chip is marked only when its index equals selected, so a negative or out-of-range
        // value marks none.
        labels.forEachIndexed { i, label ->
            FilterChip(
                selected = i == selected,
                onClick = { onSelect(i) },
                label = { Text(label) },
                colors = FilterChipDefaults.filterChipColors(selectedContainerColor = AppColors.accentSoft),
            )
        }
    }
}

/**
 * Lays out one activity as a clickable card: the type emoji, then the type label, name, age label
 * and, when present, its resources.
 */
@Composable
internal fun ActivityCard(activity: Activity, onClick: () -> Unit) {
    Card(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = AppColors.surface),
    ) {
        Row(Modifier.fillMaxWidth().padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            Text(activity.type.emoji, fontSize = 28.sp)
            Spacer(Modifier.width(12.dp))
            Column(Modifier.weight(1f)) {
                Text(activity.type.label, color = AppColors.accent, fontSize = 12.sp)
                Text(activity.name, color = AppColors.onSurface, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                Text(activity.ageLabel(), color = AppColors.onSurfaceMuted, fontSize = 13.sp)
                val recursos = activity.resourcesLabel()
                // Cards without resources skip that line rather than showing an empty one.
                if (recursos.isNotEmpty()) Text(recursos, color = AppColors.onSurfaceMuted, fontSize = 13.sp)
            }
        }
    }
}

/** Formulário de criar ([initial] null) ou editar; a edição mantém id e createdAtMillis. */
@Composable
private fun ActivityFormDialog(initial: Activity?, onDismiss: () -> Unit, onSave: (Activity) -> Unit) {
    // Each field is seeded from initial only when the dialog first enters the composition; because
    // closing clears both creating and editing, every opening starts from fresh values.
    var name by remember { mutableStateOf(initial?.name ?: "") }
    var type by remember { mutableStateOf(initial?.type ?: ActivityType.entries.first()) }
    // A new activity starts at 0 to 12 months; the fields hold text and are parsed only on save.
    var min by remember { mutableStateOf((initial?.minMonths ?: 0).toString()) }
    var max by remember { mutableStateOf((initial?.maxMonths ?: 12).toString()) }
    var notes by remember { mutableStateOf(initial?.notes ?: "") }
    // Resources are edited as one comma-separated string, joined here with ", " and split again on
    // save.
    var resources by remember { mutableStateOf(initial?.resources?.joinToString(", ") ?: "") }
    val numbers = KeyboardOptions(keyboardType = KeyboardType.Number)

    // Saving needs a non-blank name. It copies onto initial, keeping its other fields, or onto a
    // fresh Activity. Name and notes are trimmed, empty month fields become 0, and resources are
    // split on commas with each part trimmed and empty parts dropped, so "blocos, , bola " saves
    // as ["blocos", "bola"].
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(if (initial == null) "Nova atividade" else "Editar atividade") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                OutlinedTextField(name, { name = it }, label = { Text("Nome") }, singleLine = true)
                // The chip index is the type's ordinal in ActivityType.entries, used both to mark
                // and to pick.
                ChipRow(ActivityType.entries.map { "${it.emoji} ${it.label}" }, type.ordinal) { type = ActivityType.entries[it] }
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Non-digits are dropped as they are typed, so "1a2" becomes "12"; an emptied
                    // field is allowed and saves as 0.
                    OutlinedTextField(min, { min = it.filter(Char::isDigit) }, Modifier.weight(1f),
                        label = { Text("Mín. (meses)") }, singleLine = true, keyboardOptions = numbers)
                    OutlinedTextField(max, { max = it.filter(Char::isDigit) }, Modifier.weight(1f),
                        label = { Text("Máx. (meses)") }, singleLine = true, keyboardOptions = numbers)
                }
                OutlinedTextField(notes, { notes = it }, label = { Text("Notas") })
                OutlinedTextField(resources, { resources = it }, label = { Text("Recursos (separados por vírgulas)") })
            }
        },
        confirmButton = {
            TextButton(enabled = name.isNotBlank(), onClick = {
                onSave(
                    (initial ?: Activity("", "", type, 0, 0)).copy(
                        name = name.trim(), type = type,
                        minMonths = min.toIntOrNull() ?: 0, maxMonths = max.toIntOrNull() ?: 0,
                        notes = notes.trim(), resources = resources.split(",").map { it.trim() }.filter { it.isNotEmpty() },
                    )
                )
            }) { Text("Guardar") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancelar") } },
    )
}
