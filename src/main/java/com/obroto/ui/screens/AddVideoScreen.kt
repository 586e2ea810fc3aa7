/*
 * Builds the Adicionar tab, which adds videos by search, by link or from a local file. Download
 * progress reaches the screen through DownloadService.progressFlow. AddVideoScreen combines each
 * emission with the ids already in the library and, through follow, turns it into one
 * DownloadUiState per video, held in linkState for the link and in searchStates for search
 * results. The link field, fetched info, query and results live in AddVideoScreen, so they survive
 * switching modes, while the link and search modes' own error and busy flags are lost when those
 * modes leave the composition. importLocalVideo copies a picked file into videosDir and records it
 * in the library.
 */
package com.obroto.ui.screens

import android.content.Context
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.provider.OpenableColumns
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Movie
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.obroto.data.DownloadProgress
import com.obroto.data.DownloadService
import com.obroto.data.Video
import com.obroto.data.VideoLibrary
import com.obroto.data.YoutubeDLManager
import com.obroto.data.formatDurationSeconds
import com.obroto.data.sanitizeFileNameComponent
import com.obroto.ui.theme.AppColors
import com.yausername.youtubedl_android.mapper.VideoInfo
import java.io.File
import java.io.FileNotFoundException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Shared by link and search mode once a download is seen to have finished and been saved.
 */
private const val DONE_TEXT = "Descarregado! Está em Vídeos."

/** O separador Adicionar: por pesquisa, por link (também o partilhado) ou de um ficheiro local. */
@Composable
fun AddVideoScreen(intentUrl: String) {
    val context = LocalContext.current
    // Both helpers are built once from the application context and shared by every mode.
    val library = remember { VideoLibrary(context.applicationContext) }
    val ytdl = remember { YoutubeDLManager(context.applicationContext) }
    val scope = rememberCoroutineScope()
    val mode = remember { mutableStateOf(AddMode.LINK) }
    val url = remember { mutableStateOf("") }
    val info = remember { mutableStateOf<VideoInfo?>(null) }
    val linkState = remember { mutableStateOf(DownloadUiState()) }
    val query = remember { mutableStateOf("") }
    val results = remember { mutableStateOf(emptyList<VideoInfo>()) }
    // A snapshot map, so writing one video's state recomposes the search results without replacing
    // the whole map.
    val searchStates = remember { mutableStateMapOf<String, DownloadUiState>() }
    val importing = remember { mutableStateOf(false) }
    val importError = remember { mutableStateOf<String?>(null) }
    // GetContent returns null when the picker is cancelled, and then nothing changes.
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) {
            // The flags are set before the coroutine starts, so from the next frame the button is
            // disabled and any previous error is hidden.
            importing.value = true
            importError.value = null
            scope.launch { importVideoFromUri(uri, context, library, importError, importing) }
        }
    }

    // Keyed on intentUrl, so each new shared text runs it again; it switches to link mode and
    // fills the field but leaves fetching the info to the user.
    LaunchedEffect(intentUrl) {
        if (intentUrl.isNotBlank()) {
            mode.value = AddMode.LINK
            url.value = intentUrl
        }
    }
    // Progress of the videos shown here; an entry vanishing after it was seen means it ended.
    LaunchedEffect(Unit) {
        // Each emission maps video ids to progress; the saved ids are read again every time, so a
        // finished download can be told apart from a failed one.
        DownloadService.progressFlow.collect { map ->
            val saved = library.getAll().map { it.id }.toSet()
            // The link state follows only the video whose info was fetched; before that, or
            // without an id, it stays as it is.
            info.value?.id?.let { linkState.value = linkState.value.follow(map[it], it in saved) }
            // Results without an id are never tracked here.
            for (id in results.value.mapNotNull { it.id }) {
                val old = searchStates[id] ?: DownloadUiState()
                val new = old.follow(map[id], id in saved)
                // Writing only on change avoids recomposing rows whose state did not move.
                if (new != old) searchStates[id] = new
            }
        }
    }

    Column(
        Modifier
            .fillMaxSize()
            .background(AppColors.background)
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text("Adicionar vídeo", color = AppColors.onSurface, fontSize = 22.sp, fontWeight = FontWeight.Bold)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // The mode handlers are remembered without keys; mode is the same MutableState for the
            // whole composition, so they never need rebuilding.
            ModeChip("Pesquisa", mode.value == AddMode.SEARCH, remember { SetSearchMode(mode) })
            ModeChip("Link", mode.value == AddMode.LINK, remember { SetLinkMode(mode) })
            ModeChip("Ficheiro", mode.value == AddMode.FILE, remember { SetFileMode(mode) })
        }
        when (mode.value) {
            AddMode.LINK -> LinkMode(ytdl, url, info, linkState)
            AddMode.SEARCH -> SearchMode(ytdl, query, results, searchStates)
            AddMode.FILE -> {
                // The import button stays disabled while importing is set.
                Button(onClick = remember(picker) { LaunchFilePicker(picker) }, enabled = !importing.value, colors = accentButton()) {
                    Text("Escolher vídeo")
                }
                if (importing.value) Text("A importar…", color = AppColors.onSurfaceMuted)
                importError.value?.let { error ->
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(error, color = AppColors.danger, modifier = Modifier.weight(1f))
                        IconButton(onClick = remember { ClearImportError(importError) }) {
                            Icon(Icons.Default.Close, contentDescription = "Fechar", tint = AppColors.danger)
                        }
                    }
                }
            }
        }
    }
}

/**
 * Error and loading are remembered here, so they reset whenever link mode leaves the composition,
 * while url, info and linkState come from the caller and persist.
 */
@Composable
private fun ColumnScope.LinkMode(
    ytdl: YoutubeDLManager,
    url: MutableState<String>,
    info: MutableState<VideoInfo?>,
    linkState: MutableState<DownloadUiState>,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val error = remember { mutableStateOf<String?>(null) }
    val loading = remember { mutableStateOf(false) }
    OutlinedTextField(
        value = url.value,
        onValueChange = { url.value = it },
        label = { Text("Link do vídeo") },
        singleLine = true,
        modifier = Modifier.fillMaxWidth(),
    )
    // A fetch first clears the previous error and download state, so an old done or failure
    // message does not sit under new info.
    Button(
        onClick = {
            loading.value = true
            error.value = null
            linkState.value = DownloadUiState()
            scope.launch { fetchLinkInfo(ytdl, url, info, error, loading) }
        },
        enabled = url.value.isNotBlank() && !loading.value,
        colors = accentButton(),
    ) { Text("Obter info") }
    if (loading.value) Text("A obter info…", color = AppColors.onSurfaceMuted)
    error.value?.let { Text(it, color = AppColors.danger) }
    // Nothing below renders until info has been fetched.
    val vi = info.value ?: return
    val state = linkState.value
    Row(verticalAlignment = Alignment.CenterVertically) {
        Thumbnail(null, Icons.Default.Movie)
        Spacer(Modifier.width(12.dp))
        VideoText(vi)
    }
    // The handler is rebuilt only when the fetched info changes, and it receives this ColumnScope,
    // the context, the error state and the url.
    val onDownload = remember(vi) { OnDownloadClick(vi, this, context, error, url) }
    // Downloading stays disabled while the progress flow reports this video, and also when the
    // link field is emptied after fetching.
    Button(onClick = onDownload, enabled = url.value.isNotBlank() && !state.downloading, colors = accentButton()) {
        Text("Descarregar")
    }
    // The bar and the last progress line appear only while the video has a progress entry.
    if (state.downloading) {
        LinearProgressIndicator(progress = LinkProgressFraction(state), modifier = Modifier.fillMaxWidth(), color = AppColors.accent)
        Text(state.line, color = AppColors.onSurfaceMuted, fontSize = 11.sp, maxLines = 1)
    }
    // done and error are set by follow once the entry disappears; error can also arrive while an
    // entry carries one.
    if (state.done) Text(DONE_TEXT, color = AppColors.accent)
    state.error?.let { Text(it, color = AppColors.danger) }
}

/**
 * Results and per-video states come from the caller; the searching flag and the search error are
 * local to this mode.
 */
@Composable
private fun SearchMode(
    ytdl: YoutubeDLManager,
    query: MutableState<String>,
    results: MutableState<List<VideoInfo>>,
    states: SnapshotStateMap<String, DownloadUiState>,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val searching = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }
    // Both handlers are remembered once, and the clear action is built on top of the query change
    // handler.
    val onQueryChange = remember { SearchQueryChanged(query) }
    val onClear = remember { ClearQueryAction(onQueryChange) }
    OutlinedTextField(
        value = query.value,
        onValueChange = onQueryChange,
        label = { Text("Palavras a pesquisar") },
        singleLine = true,
        trailingIcon = {
            if (query.value.isNotEmpty()) IconButton(onClick = onClear) { Icon(Icons.Default.Close, contentDescription = "Limpar") }
        },
        modifier = Modifier.fillMaxWidth(),
    )
    Button(
        onClick = {
            searching.value = true
            error.value = null
            scope.launch {
                // The trimmed query asks for the default ten results; on failure the previous
                // results remain and the message is shown below.
                try {
                    results.value = ytdl.search(query.value.trim())
                } catch (e: Exception) {
                    error.value = "Falha na pesquisa: ${e.message}"
                } finally {
                    // finally clears the flag on success and on failure alike, so the button is
                    // enabled again.
                    searching.value = false
                }
            }
        },
        enabled = query.value.isNotBlank() && !searching.value,
        colors = accentButton(),
    ) { Text("Pesquisar") }
    if (searching.value) Text("A pesquisar…", color = AppColors.onSurfaceMuted)
    error.value?.let { Text(it, color = AppColors.danger) }
    for (vi in results.value) {
        // The state map is keyed by video id, the same ids the progress collector in
        // AddVideoScreen writes.
        val key = vi.id.orEmpty()
        val state = states[key]
        Column(Modifier.fillMaxWidth().background(AppColors.surface, RoundedCornerShape(12.dp))) {
            Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                Box(Modifier.weight(1f)) { VideoText(vi) }
                // The link prefers webpageUrl over url. Without a link or an id, the row gets an
                // error state at once; otherwise the download is handed to DownloadService, with
                // fallbacks for a missing title or thumbnail, and its progress arrives through
                // progressFlow.
                Button(
                    onClick = {
                        val link = vi.webpageUrl ?: vi.url
                        val id = vi.id
                        if (link == null || id == null) {
                            states[key] = DownloadUiState(error = "Sem link para este vídeo")
                        } else {
                            DownloadService.start(context, link, vi.title ?: "Sem título", id, vi.thumbnail ?: "", vi.duration.toLong())
                        }
                    },
                    enabled = state?.downloading != true,
                    colors = accentButton(),
                ) { Text("Descarregar") }
            }
            // A row with no state yet shows no bar; the bar appears while the flow reports the
            // video.
            if (state?.downloading == true) {
                LinearProgressIndicator(
                    progress = SearchProgressFraction(state),
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp).padding(bottom = 8.dp),
                    color = AppColors.accent,
                )
            }
            if (state?.done == true) Text(DONE_TEXT, color = AppColors.accent, modifier = Modifier.padding(12.dp))
            // The error text animates in and out instead of appearing abruptly.
            AnimatedVisibility(visible = state?.error != null) { SearchErrorText(state) }
        }
    }
}

@Composable
private fun ModeChip(label: String, selected: Boolean, onClick: () -> Unit) {
    FilterChip(
        selected = selected,
        onClick = onClick,
        label = { Text(label) },
        colors = FilterChipDefaults.filterChipColors(selectedContainerColor = AppColors.accentSoft),
    )
}

/**
 * The title falls back to "Sem título" and is capped at two lines; the duration from VideoInfo is
 * formatted as seconds.
 */
@Composable
private fun VideoText(vi: VideoInfo) {
    Column {
        Text(vi.title ?: "Sem título", color = AppColors.onSurface, fontWeight = FontWeight.SemiBold, maxLines = 2)
        Text(formatDurationSeconds(vi.duration.toLong()), color = AppColors.onSurfaceMuted, fontSize = 12.sp)
    }
}

@Composable
private fun accentButton() = ButtonDefaults.buttonColors(containerColor = AppColors.accent, contentColor = AppColors.onAccent)

/**
 * The next state for a progress entry: present means downloading; gone after being seen means it ended,
 * done when the video is then in the library, failed otherwise (the service's notification says why).
 */
private fun DownloadUiState.follow(p: DownloadProgress?, saved: Boolean): DownloadUiState = when {
    // A present entry always wins and replaces the whole state, carrying the percent, the line and
    // any error reported with it.
    p != null -> DownloadUiState(downloading = true, progress = p.percent, line = p.line, error = p.error)
    // Only a state already seen downloading can move on: after the entry for id "x" disappears,
    // "x" being in the library gives done, and otherwise gives the failure message.
    downloading && saved -> copy(downloading = false, done = true)
    downloading -> copy(downloading = false, error = "Falha no download")
    else -> this
}

/** Copia o vídeo escolhido para `videosDir` e junta-o à biblioteca; as falhas seguem como exceção. */
internal suspend fun importLocalVideo(uri: Uri, context: Context, library: VideoLibrary): Unit = withContext(Dispatchers.IO) {
    // Runs entirely on the IO dispatcher, since it queries the resolver, copies the file and reads
    // its metadata.
    val resolver = context.contentResolver
    // The name comes from the provider's display name, then the last path segment, then "video".
    val name = resolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)
        ?.use { if (it.moveToFirst()) it.getString(0) else null }
        ?: uri.lastPathSegment ?: "video"
    val id = "local_${System.currentTimeMillis()}"
    // The extension is whatever follows the last dot, stripped to letters and digits: "clip.MP4"
    // keeps "MP4", "a.m-p4" becomes "mp4", and a name without a dot falls back to "mp4".
    val ext = name.substringAfterLast('.', "").filter { it.isLetterOrDigit() }.ifBlank { "mp4" }
    val file = File(library.videosDir, "${sanitizeFileNameComponent(id)}.$ext")
    // A provider that returns no stream ends the import with an exception before any file is
    // created.
    val input = resolver.openInputStream(uri) ?: throw FileNotFoundException("Não foi possível abrir $uri")
    input.use { src -> file.outputStream().use { src.copyTo(it) } }
    val retriever = MediaMetadataRetriever()
    // The duration is optional: unreadable metadata gives null, and the retriever is released on
    // every path.
    val durationMs = try {
        retriever.setDataSource(file.absolutePath)
        retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull()
    } catch (e: Exception) {
        null
    } finally {
        retriever.release()
    }
    // The video is added only after the copy succeeds. It has no thumbnail, its title drops the
    // extension ("clip.mp4" gives "clip"), and milliseconds are truncated to whole seconds, so
    // 90500 ms becomes 90.
    library.add(
        Video(
            id = id,
            title = name.substringBeforeLast('.'),
            thumbnailUrl = "",
            localThumbnailPath = null,
            durationSeconds = (durationMs ?: 0L) / 1000,
            videoPath = file.absolutePath,
            sourceUrl = uri.toString(),
            savedAt = System.currentTimeMillis(),
        ),
    )
}
