package by.peltelin.avid.android.avidreader.intf

interface SettingsManager {
    /**
     * When false, the PIN-2 dialog may be skipped while a PIN-2 is cached.
     */
    var alwaysShowPin2Dialog: Boolean
}
