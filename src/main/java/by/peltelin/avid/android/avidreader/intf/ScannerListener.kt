/*
 * Callback that receives the decoded text from a scanner.
 */
package by.peltelin.avid.android.avidreader.intf

interface ScannerListener {
    fun decodedResult(text: String)
}
