/*
 * Lists deployment tiers, each pairing an api base URL with a socket base URL that always names
 * its port.
 */
package com.zentelor.android.api

import androidx.annotation.Keep

@Keep
enum class Tier(val api: String, val socket: String) {
    LOCAL("https://10.0.2.2:4000/", "https://10.0.2.2:4000"),
    DEV("https://dev.service.example", "https://dev.service.example:443"),
    ALPHA("https://alpha.service.example/", "https://alpha.service.example:443"),
    MASTER("https://master.service.example/", "https://master.service.example:443"),
    LATEST("https://latest.service.example/", "https://latest.service.example:443"),
    RC("https://rc.service.example/", "https://rc.service.example:443"),
    PROD("https://service.example/", "https://service.example:443")
}
