package app.core

import android.app.Application
import java.io.File

/**
 * The app's private files directory.
 */
class FilesDirectoryProvider(private val application: Application) : FileStore {
    override fun getDirectory(): File = application.filesDir
}
