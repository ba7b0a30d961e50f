/*
 * Uploads a local file as a multipart request and reports the outcome to weakly held observers.
 * Each result carries the caller's uploadId, because callbacks are asynchronous and several
 * uploads can be pending on one uploader.
 */
package app.core

import app.api.ThreadsAPI as ApiService
import app.api.BaseResponseCallback
import app.api.Result
import com.zentelor.android.data.models.FileType
import org.koin.core.component.KoinComponent
import java.io.File
import java.net.URLEncoder
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class FileUploader : KoinComponent {
    private val apiService: ApiService by lazy { getKoin().get<ApiService>() }

    /**
     * Observers receive every UploadResult this uploader produces and must filter by uploadId
     * themselves.
     */
    val results: WeakObserverList<UploadResult> = WeakObserverList()

    fun uploadFile(
        uploadId: String,
        localFilePath: String,
        mimeType: String,
        uploadType: FileType,
        activationToken: String? = null
    ) {
        val file = File(localFilePath)
        val body = RequestBody.create(MediaType.parse(mimeType), file)
        // The file name is form-URL-encoded, so "my photo.jpg" is sent as "my+photo.jpg".
        val filePart = MultipartBody.Part.createFormData("file", URLEncoder.encode(
            file.getName(), "utf-8"
        ), body)
        // The enum constant's name is sent as the form value.
        val uploadTypePart = MultipartBody.Part.createFormData("uploadType", uploadType.name)
        apiService.uploadFile(
            filePart,
            uploadTypePart,
            if (activationToken != null) MultipartBody.Part.createFormData("activationToken", activationToken) else null
        ).enqueue(object : BaseResponseCallback<com.zentelor.android.data.models.File?>() {
            override fun onResult(result: Result<com.zentelor.android.data.models.File?>) {
                // Whatever Result arrives is wrapped with the id without being examined, so
                // observers must tell success from failure themselves.
                results.notifyObservers(UploadResult(uploadId, result))
            }
        })
    }

    class UploadResult(val uploadId: String, val result: Result<com.zentelor.android.data.models.File?>)
}
