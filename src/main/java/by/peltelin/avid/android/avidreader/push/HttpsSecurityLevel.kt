package by.peltelin.avid.android.avidreader.push

enum class HttpsSecurityLevel {
    NONE, // all allowed, server certificate uri data ignored
    MIN,  // all allowed, but self-signed needs server certificate uri data
    MID,  // certificate validated by system or has server certificate uri data
    MAX // certificate validated by system && has server certificate uri data
}
