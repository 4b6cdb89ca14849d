package com.belvito.rcpricecheck.data.update

/**
 * A newer app release found on the release server.
 *
 * @param releaseNotes the release's notes, possibly blank.
 */
data class UpdateInfo(
    val versionName: String,
    val releaseNotes: String,
    val apkUrl: String,
    val releasePageUrl: String,
)
