/*
 * Shows a modal bottom sheet with three ways to pick an attachment: camera capture, gallery media
 * or any document. The chosen Uri and its byte size are reported through onFileLoaded. Each option
 * starts an Activity Result contract. The camera option first checks CAMERA permission; when a
 * request is needed, the launch is parked in shared state until the permission result arrives.
 * Before the camera starts, a cache temp file is created, and its path and FileProvider Uri are
 * saved so the result callback can confirm a photo was written. getFileSize tries several size
 * sources in turn and returns -1 when none works.
 */
package com.telmevik.lagomvpn.online_chat_hde.ui.chat

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import com.telmevik.lagomvpn.uikit.custom_widgets.LagomModalBottomSheet
import com.telmevik.lagomvpn.uikit.theme.app.AppSpacing
import com.telmevik.lagomvpn.uikit.theme.app.appColors
import com.telmevik.lagomvpn.uikit.theme.app.text15Regular
import com.telmevik.resources.R
import java.io.File

@Composable
fun FilePickerBottom(
    expanded: Boolean,
    onExpandedChange: (Boolean) -> Unit,
    onFileLoaded: (Uri, Long) -> Unit = { _, _ -> },
) {
    val context = LocalContext.current
    // Stored as a path string so it survives activity recreation while the camera app is in front.
    // photoUri is saved as well, so after recreation the result can still be delivered.
    val photoFile = rememberSaveable { mutableStateOf<String?>(null) }
    val photoUri = rememberSaveable { mutableStateOf<Uri?>(null) }
    val sheetState = rememberModalBottomSheetState()

    val takePictureLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.TakePicture()
    ) { success ->
        val uri = photoUri.value
        val file = photoFile.value?.let(::File)
        // The success flag is not enough on its own: the file must exist and be non-empty. The
        // temp file is created empty before launch, so a capture that wrote nothing still leaves a
        // 0-byte file behind.
        val isValidPhoto = success &&
            file != null &&
            file.exists() &&
            file.length() > 0L
        if (isValidPhoto && uri != null) {
            onFileLoaded(uri, context.getFileSize(uri))
        }
    }

    val openDocumentLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.OpenDocument()
    ) { uri: Uri? ->
        onExpandedChange(false)
        // A null Uri means the picker was left without a choice, so nothing is reported.
        if (uri != null) onFileLoaded(uri, context.getFileSize(uri))
    }

    val pickMediaLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.PickVisualMedia()
    ) { uri: Uri? ->
        onExpandedChange(false)
        if (uri != null) onFileLoaded(uri, context.getFileSize(uri))
    }

    // Pending action to run after the permission dialog returns
    val pendingAfterReadPermission = remember { mutableStateOf<(() -> Unit)?>(null) }
    // The pending action is cleared before it runs, so it cannot fire again on a later result.
    // When permission is denied, the action is dropped.
    val permissionLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestPermission()
    ) { granted ->
        val action = pendingAfterReadPermission.value
        pendingAfterReadPermission.value = null
        if (granted && action != null) action()
    }

    // The launchers are registered outside this branch. Their callbacks still fire after the sheet
    // leaves composition because the click already set expanded to false.
    if (expanded) {
        LagomModalBottomSheet(
            sheetState = sheetState,
            onDismissRequest = { onExpandedChange(false) }
        ) {
            // The permission check and any launch happen synchronously in this click, before
            // onExpandedChange(false) collapses the sheet.
            FilePickerSheetItem(
                iconRes = R.drawable.ic_camera_24_dp,
                title = stringResource(R.string.support_send_photo),
                onClick = {
                    launchWithCameraPermission(context, pendingAfterReadPermission, permissionLauncher) {
                        launchTakePhoto(takePictureLauncher, context, photoFile, photoUri)
                    }
                    onExpandedChange(false)
                }
            )
            FilePickerSheetItem(
                iconRes = R.drawable.ic_picture_24_dp,
                title = stringResource(R.string.support_send_gallery),
                onClick = {
                    // No permission needed; system picker
                    selectGallery(pickMediaLauncher)
                    onExpandedChange(false)
                }
            )
            FilePickerSheetItem(
                iconRes = R.drawable.ic_file_24_dp,
                title = stringResource(R.string.support_send_document),
                onClick = {
                    // No permission needed; system picker
                    selectFile(openDocumentLauncher)
                    onExpandedChange(false)
                }
            )
        }
    }
}

private fun selectGallery(
    pickMediaLauncher: ManagedActivityResultLauncher<PickVisualMediaRequest, Uri?>
) {
    // ImageAndVideo limits the system picker to image and video items.
    pickMediaLauncher.launch(
        PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageAndVideo)
    )
}

private fun selectFile(
    openDocumentLauncher: ManagedActivityResultLauncher<Array<String>, Uri?>
) {
    openDocumentLauncher.launch(arrayOf("*/*"))
}

/** Create a cache temp file + its content:// Uri via FileProvider */
private fun Context.newPhotoTarget(): Pair<File, Uri> {
    // The result of mkdirs is ignored; it returns false when the directory already exists, and
    // createTempFile then uses it.
    val dir = File(cacheDir, "pics").apply { mkdirs() }
    // createTempFile inserts a unique string between prefix and suffix, so every capture gets a
    // new empty file such as IMG_<digits>.jpg.
    val file = File.createTempFile("IMG_", ".jpg", dir)
    // FileProvider throws IllegalArgumentException unless a provider with this authority is
    // declared with a path root covering cache/pics.
    val uri = FileProvider.getUriForFile(this, "$packageName.online_chat_fileprovider", file)
    return file to uri
}

/**
 * Ensure CAMERA via standard request. If granted, run immediately; otherwise
 * remember the action and launch the request.
 */
private fun launchWithCameraPermission(
    context: Context,
    pendingAfterReadPermission: MutableState<(() -> Unit)?>,
    permissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    onGranted: () -> Unit
) {
    // When permission is already granted, onGranted runs right away and no request is shown.
    if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA)
        == PackageManager.PERMISSION_GRANTED) {
        onGranted()
        return
    }

    // Only one action is held at a time; a second call before the result arrives replaces the
    // first.
    pendingAfterReadPermission.value = onGranted
    permissionLauncher.launch(Manifest.permission.CAMERA)
}

/** Prepare temp file+uri and launch the TakePicture contract */
private fun launchTakePhoto(
    takePictureLauncher: ManagedActivityResultLauncher<Uri, Boolean>,
    context: Context,
    photoFile: MutableState<String?>,
    photoUri: MutableState<Uri?>,
) {
    val (file, uri) = context.newPhotoTarget()
    // Both values are stored before launch, because the TakePicture callback reads them back to
    // validate and report the photo.
    photoFile.value = file.absolutePath
    photoUri.value = uri
    takePictureLauncher.launch(uri)
}


@Composable
private fun FilePickerSheetItem(
    iconRes: Int,
    title: String,
    onClick: () -> Unit
) {
    // The whole 64dp row is the click target, not just the icon or text.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .height(64.dp),
        horizontalArrangement = Arrangement.spacedBy(AppSpacing.spacing06),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(
            painter = painterResource(iconRes),
            contentDescription = null,
            modifier = Modifier.size(24.dp),
            tint = appColors.graphicPrimary
        )
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(AppSpacing.spacing01),
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = title,
                color = appColors.textPrimary,
                style = text15Regular
            )
        }
    }
}

// Helper function to get file size
fun Context.getFileSize(uri: Uri): Long {
    // -1 is returned when no branch can determine a size.
    var result = -1L

    // Schemes other than content and file skip both branches and yield -1.
    when (uri.scheme) {
        "content" -> {
            try {
                // Try to get file size from MediaStore
                contentResolver.query(
                    uri,
                    arrayOf(android.provider.MediaStore.MediaColumns.SIZE),
                    null,
                    null,
                    null
                )?.use { cursor ->
                    val sizeIndex = cursor.getColumnIndex(android.provider.MediaStore.MediaColumns.SIZE)
                    // getColumnIndex returns -1 when the provider offers no SIZE column;
                    // moveToFirst fails on an empty cursor.
                    if (sizeIndex >= 0 && cursor.moveToFirst()) {
                        val size = cursor.getLong(sizeIndex)
                        // A size of 0 or less is not trusted here and falls through to the
                        // descriptor check.
                        if (size > 0) {
                            // use is inline, so this return leaves getFileSize directly, and the
                            // cursor is still closed.
                            return size
                        }
                    }
                }
            } catch (e: Exception) {
                // MediaStore query failed
            }

            // If MediaStore fails or returns 0, try to get size from file descriptor
            try {
                contentResolver.openAssetFileDescriptor(uri, "r")?.use { descriptor ->
                    val length = descriptor.length
                    // AssetFileDescriptor reports UNKNOWN_LENGTH (-1) when the length is unknown,
                    // which falls through to counting bytes.
                    if (length >= 0) {
                        return length
                    }
                }
            } catch (e: Exception) {
                // File descriptor failed
            }

            // Last resort: try to read and count bytes
            try {
                contentResolver.openInputStream(uri)?.use { stream ->
                    var totalBytes = 0L
                    // The stream is read in 8192-byte chunks. For example, a 20000-byte stream
                    // gives reads of 8192, 8192 and 3616, then -1, for a total of 20000.
                    val buffer = ByteArray(8192)
                    var bytesRead: Int

                    while (stream.read(buffer).also { bytesRead = it } != -1) {
                        totalBytes += bytesRead
                    }
                    // This count is returned even when it is 0, so an empty stream reports 0
                    // rather than -1.
                    return totalBytes
                }
            } catch (e: Exception) {
                // Stream reading failed
            }
        }
        "file" -> {
            // A null path, or a file that does not exist, leaves the result at -1.
            uri.path?.let { path ->
                try {
                    val file = File(path)
                    if (file.exists()) {
                        result = file.length()
                    }
                } catch (e: Exception) {
                    // File operation failed
                }
            }
        }
    }

    return result
}
