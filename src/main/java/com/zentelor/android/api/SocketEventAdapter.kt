/*
 * Turns a raw socket message into a SocketEvent by decoding its payload according to the message's
 * dataSource kind; the reverse direction throws UnsupportedOperationException.
 */
package com.zentelor.android.api

import analytics.Analytics
import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.Moshi
import com.squareup.moshi.ToJson
import com.zentelor.android.data.models.SocketEvent
import org.koin.core.component.KoinComponent

class SocketEventAdapter : KoinComponent {

  /**
   * Moshi comes from Koin lazily, on the first decode, so the adapter can be built before Koin
   * holds a Moshi.
   */
  private val moshiLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
    getKoin().get<Moshi>()
  }

  private val moshi: Moshi by moshiLazy

  @FromJson
  fun fromJson(responseJson: SocketEventJson): SocketEvent {
    var result: Any? = null

    val dataSource = responseJson.dataSource

    if (dataSource != null) {
      try {
        // event takes precedence over data when both are present.
        result = when {
          responseJson.event != null -> dataSource.parse(moshi, responseJson.event!!)
          responseJson.data != null -> dataSource.parse(moshi, responseJson.data!!)
          else -> null
        }
      } catch (ex: JsonDataException) {
        // A payload of the wrong shape is only reported; result stays null and a SocketEvent is
        // still returned.
        val areEvents = responseJson.event != responseJson.data
        Analytics.error("ThreadsSocket", ex, "Invalid payload with value $areEvents")
      }
    }

    return SocketEvent(dataSource = dataSource, eventAt = responseJson.eventAt,
        type = responseJson.type, event = result)
  }

  @ToJson
  @Suppress("UNUSED_PARAMETER")
  fun toJson(response: SocketEvent): SocketEventJson {
    throw UnsupportedOperationException()
  }
}
