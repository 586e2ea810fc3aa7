/*
 * Draws a lock overlay: while locked it can swallow taps across the screen and shows a small
 * corner button that must be long-pressed to open a three-digit PIN dialog; while unlocked it
 * shows a corner button that locks again with one tap. The lock state belongs to the caller:
 * BabyLockOverlay only reports changes through onLockedChange and only remembers whether the PIN
 * dialog is open. BabyPinDialog wraps BabyPinContent in a Dialog. BabyPinContent collects digits
 * from its keypad, and an effect keyed on the entry checks it against AppConstants.BABY_LOCK_PIN.
 * BabyKeyButton draws each round key.
 */
package com.obroto.ui.components

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.LockOpen
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import com.obroto.data.AppConstants
import kotlinx.coroutines.delay

/**
 * Overlay de bloqueio que oferece um botão discreto para desbloquear via PIN.
 *
 * @param locked      Estado atual do bloqueio
 * @param onLockedChange  Chamado quando o estado muda (ativar/desativar)
 * @param onBackWhenUnlocked  Chamado no Back quando desbloqueado
 * @param blockTouches  false = só intercepta o botão de desbloqueio, os toques passam para baixo
 */
@Composable
fun BabyLockOverlay(
    locked: Boolean,
    onLockedChange: (Boolean) -> Unit,
    onBackWhenUnlocked: () -> Unit = {},
    blockTouches: Boolean = true,
) {
    // Stays true across lock changes, so the dialog is drawn after either branch below. It is only
    // cleared by success or cancel.
    val showPinDialog = remember { mutableStateOf(false) }

    // Only one of the two handlers is enabled at a time. While locked, Back asks for the PIN and
    // never reaches onBackWhenUnlocked.
    BackHandler(enabled = locked) { showPinDialog.value = true }
    BackHandler(enabled = !locked) { onBackWhenUnlocked() }

    if (locked) {
        // Absorve todos os toques enquanto bloqueado
        if (blockTouches) {
            // When blockTouches is false this layer is left out and only the corner button is
            // added, so touches elsewhere reach what lies beneath.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .pointerInput(Unit) {
                        detectTapGestures(
                            onDoubleTap = { /* absorb */ },
                            onLongPress = { /* absorb */ },
                            onTap = { /* absorb */ },
                        )
                    }
            )
        }

        // Botão de desbloqueio discreto no canto superior direito
        Box(modifier = Modifier.fillMaxSize()) {
            // The 70 dp hit area is larger than the 32 dp dot inside it. It reacts only to a long
            // press; a plain tap does nothing.
            Box(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .size(70.dp)
                    .pointerInput(Unit) {
                        detectTapGestures(
                            onLongPress = {
                                showPinDialog.value = true
                            }
                        )
                    },
                contentAlignment = Alignment.Center
            ) {
                Box(
                    modifier = Modifier
                        .size(32.dp)
                        .background(Color(0x59000000), CircleShape),
                    contentAlignment = Alignment.Center
                ) {
                    Icon(
                        Icons.Default.Lock,
                        contentDescription = null,
                        modifier = Modifier.size(16.dp),
                        tint = Color.White.copy(alpha = 0.5f)
                    )
                }
            }
        }
    } else {
        // Manter botão de cadeado mesmo desbloqueado, para poder re-bloquear
        Box(modifier = Modifier.fillMaxSize()) {
            // While unlocked, one tap locks again straight away, with no PIN needed.
            Box(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(8.dp)
                    .size(44.dp)
                    .background(Color(0x59000000), CircleShape)
                    .pointerInput(Unit) {
                        detectTapGestures(
                            onTap = { onLockedChange(true) }
                        )
                    },
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    Icons.Default.LockOpen,
                    contentDescription = "Bloquear",
                    modifier = Modifier.size(18.dp),
                    tint = Color.White.copy(alpha = 0.7f)
                )
            }
        }
    }

    // On success the dialog is closed first and then the unlock is reported. Cancel only closes
    // the dialog and leaves the state locked.
    if (showPinDialog.value) {
        BabyPinDialog(
            onSuccess = {
                showPinDialog.value = false
                onLockedChange(false)
            },
            onCancel = { showPinDialog.value = false }
        )
    }
}

// ── Dialog de PIN com teclado numérico ────────────────────────────────────────

@Composable
fun BabyPinDialog(onSuccess: () -> Unit, onCancel: () -> Unit) {
    // Dismissing the dialog by tapping outside or pressing Back goes to onCancel, which closes it.
    // The entry lives in BabyPinContent's remembered state, so it is gone when the dialog closes
    // and the next opening starts empty.
    Dialog(onDismissRequest = onCancel) {
        BabyPinContent(onSuccess = onSuccess, onCancel = onCancel)
    }
}

/**
 * Shows a keypad of up to three digits, three progress dots and a cancel button. It reports
 * success only when the full three-digit entry equals AppConstants.BABY_LOCK_PIN.
 */
@Composable
fun BabyPinContent(onSuccess: () -> Unit, onCancel: () -> Unit) {
    // Holds the digits typed so far. The keypad handler keeps it at no more than three characters.
    val entered = remember { mutableStateOf("") }
    val error   = remember { mutableStateOf(false) }

    // Restarts on every change to the entry, and a change clears the red. Once three digits are in,
    // it either unlocks or shows red for 600 ms and then clears the entry for another try.
    LaunchedEffect(entered.value) {
        // Clearing the error first means any new entry, including one shorter than three digits,
        // drops the red state.
        error.value = false
        if (entered.value.length == 3) {
            // For example, "12" does nothing, while "123" is compared here and either unlocks or
            // turns red.
            if (entered.value == AppConstants.BABY_LOCK_PIN) {
                onSuccess()
            } else {
                error.value = true
                // The delay is cancelled if the entry changes. Pressing ⌫ during the red phase
                // leaves two digits, restarts the effect and clears the red, so the entry is not
                // wiped.
                delay(600)
                entered.value = ""
                error.value = false
            }
        }
    }

    Surface(
        modifier = Modifier.padding(24.dp),
        shape = RoundedCornerShape(20.dp),
        color = Color(0xFF0F1419)
    ) {
        Column(
            modifier = Modifier.padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                "Introduz o PIN",
                color = Color.White,
                fontSize = 20.sp,
                fontWeight = FontWeight.SemiBold
            )
            Spacer(Modifier.height(6.dp))
            // This hint shows the same PIN that is checked above.
            Text(
                "PIN: ${AppConstants.BABY_LOCK_PIN}",
                color = Color(0xFF90A4AE),
                fontSize = 14.sp
            )
            Spacer(Modifier.height(24.dp))

            // Bolinhas de progresso
            Row(
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Example: with "12" entered, dots 0 and 1 are filled cyan and dot 2 is drawn as
                // an outline. While the error is set, all three are filled red whatever the
                // length.
                repeat(3) { i ->
                    val filled = entered.value.length > i
                    val color = when {
                        error.value -> Color(0xFFE53935)
                        filled      -> Color(0xFF4DD0E1)
                        else        -> Color(0xFF37474F)
                    }
                    // Only an empty dot with no error is drawn as an outline ring; every other
                    // case is a filled circle.
                    Box(
                        modifier = Modifier
                            .size(14.dp)
                            .then(
                                if (!filled && !error.value) Modifier
                                    .border(1.5.dp, color, CircleShape)
                                else Modifier
                                    .background(color, CircleShape)
                            )
                    )
                }
            }

            Spacer(Modifier.height(28.dp))

            // Teclado numérico 3×4
            val keys = listOf("1","2","3","4","5","6","7","8","9","","0","⌫")
            Column(
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.Start
            ) {
                // chunked(3) splits the twelve keys into four rows: 1–3, 4–6, 7–9 and then spacer,
                // 0, ⌫.
                keys.chunked(3).forEach { row ->
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        row.forEach { key ->
                            BabyKeyButton(
                                label = key,
                                onClick = {
                                    when {
                                        // Backspace on an empty entry does nothing.
                                        key == "⌫"         -> if (entered.value.isNotEmpty()) entered.value = entered.value.dropLast(1)
                                        // Digits are ignored once three are in, so the entry stops
                                        // at exactly three and the effect above sees that length
                                        // before any retry.
                                        key.isEmpty() || entered.value.length >= 3 -> Unit
                                        else               -> entered.value += key
                                    }
                                }
                            )
                        }
                    }
                }
            }

            Spacer(Modifier.height(20.dp))

            // Calls the same onCancel that the Dialog uses on dismissal.
            TextButton(onClick = onCancel) {
                Text("Cancelar", color = Color(0xFF9E9E9E), fontSize = 13.sp)
            }
        }
    }
}

/**
 * Draws one round key. A key with an empty label is drawn transparent, shows no text and ignores
 * taps, so it only holds the grid position.
 */
@Composable
private fun BabyKeyButton(label: String, onClick: () -> Unit) {
    val isEmpty = label.isEmpty()
    Box(
        modifier = Modifier
            .size(64.dp)
            .background(
                if (isEmpty) Color.Transparent else Color(0xFF1C2733),
                CircleShape
            )
            .pointerInput(label) {
                // The gesture block is keyed on the label, so it restarts only if this key's label
                // changes.
                detectTapGestures(
                    onTap = { if (!isEmpty) onClick() },
                )
            },
        contentAlignment = Alignment.Center
    ) {
        if (!isEmpty) {
            Text(
                label,
                color = Color.White,
                fontSize = 24.sp,
                fontWeight = FontWeight.Medium
            )
        }
    }
}
