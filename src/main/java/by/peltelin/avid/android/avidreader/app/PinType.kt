package by.peltelin.avid.android.avidreader.app

/**
 * Type of authentication.
 *
 */
enum class PinType {
    /**
     * Names are stored in parcels and in PinTypes strings; renaming one breaks reading those back.
     */
    PIN1, PIN2, PUK, CAN
}
