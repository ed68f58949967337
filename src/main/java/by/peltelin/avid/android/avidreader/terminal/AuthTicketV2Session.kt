package by.peltelin.avid.android.avidreader.terminal

import kotlinx.serialization.Serializable

/**
 * Session part of SignRespond; none of its content is read.
 */
@Serializable
class AuthTicketV2Session
