/*
 * Holds one card operation as five strings: name, operation, parameters, credentials and tag.
 */
package by.peltelin.avid.android.avidreader.id_card

open class InOperation(
    val name:String, // command name
    val operation:String,
    val parameters:String,
    val credentials:String,
    val tag:String
) {


}
