package by.peltelin.avid.android.avidreader.terminal

import kotlinx.serialization.Serializable

/**
 * Reply to pushchannel; none of its content is read.
 */
@Serializable
class DetachedSession4Push
