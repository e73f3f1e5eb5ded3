package com.garlador.mall.utils

import android.content.Context
import android.net.Uri
import java.io.File

/**
 * Turns a picked image's Uri into a file path: a file Uri's own path, else a copy of the content
 * in the app's cache.
 */
object PathUtil {

    fun getPath(context: Context, uri: Uri): String? {
        if (uri.scheme == "file") return uri.path
        val input = context.contentResolver.openInputStream(uri) ?: return null
        val file = File(context.cacheDir, "picked_" + System.currentTimeMillis())
        input.use { source -> file.outputStream().use { source.copyTo(it) } }
        return file.path
    }
}
