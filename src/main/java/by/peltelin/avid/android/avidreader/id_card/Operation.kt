/*
 * Extends InOperation with a mutable result byte array that stays null until it is assigned. The
 * six-argument and copy constructors both delegate to the five-argument one and then set result.
 * The copy form takes the five string fields from an existing InOperation.
 */
package by.peltelin.avid.android.avidreader.id_card

import by.peltelin.avid.android.avidreader.util.CommonUtils

class Operation : InOperation {

    public var result:ByteArray? = null

    constructor(
        name:String, // command name
        operation:String,
        parameters:String,
        credentials:String,
        tag:String
    ) : super(name, operation, parameters, credentials, tag) {
    }

    constructor(
        name:String, // command name
        operation:String,
        parameters:String,
        credentials:String,
        tag:String,
        result: ByteArray
    ) : this(name, operation, parameters, credentials, tag) {
        this.result = result
    }

    /**
     * Only the five fields are taken from op; the result array is stored by reference, not copied.
     */
    constructor(op: InOperation,
                result: ByteArray
                ) : this(
        op.name, op.operation, op.parameters, op.credentials, op.tag) {
        this.result = result
    }

    override fun toString(): String {
        // The result is rendered as hex through CommonUtils.toHex, or as null when it is unset.
        return "Operation(name=$name, operation='$operation', parameters='$parameters', credentials='$credentials', tag='$tag', result=${result?.let { CommonUtils.toHex(it) }})"
    }


}
