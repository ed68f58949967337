/*
 * Holds a signing request's hashes and description plus a sign value filled in later.
 */
package by.peltelin.avid.android.avidreader.id_card

import by.peltelin.avid.android.avidreader.terminal.SignReq

data class Signature(
    val tbsHash: String?,
    val hash: String?,
    val descr: String?,

    var sign: String?
) {

    /**
     * Copies the SignReq fields; sign starts null.
     */
    constructor(s: SignReq) : this(tbsHash = s.tbs_hash, hash = s.hash, descr = s.descr, sign = null)
}
