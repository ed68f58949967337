package by.peltelin.avid.android.avidreader.push

/**
 * Server-sent-events channel of the push server. The code names no address for that server, so
 * no channel is ever opened; MainActivity only keeps a field of this type.
 */
class SseClient
