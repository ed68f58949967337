package by.peltelin.avid.android.avidreader.terminal

/**
 * Parameters of a boauth2:// link: the host (auth or sign), then session, device, launch,
 * server-id and api.
 */
data class TaskUrlData(
    val operation: String,
    val sessionGuid: String,
    val device: String,
    val launchMode: String?,
    val serverId: String,
    val api: String?,
)
