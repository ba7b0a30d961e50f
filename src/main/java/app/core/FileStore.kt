package app.core

import java.io.File

/**
 * The directory where the app keeps its own files (model stores, recordings).
 */
interface FileStore {
    fun getDirectory(): File
}
