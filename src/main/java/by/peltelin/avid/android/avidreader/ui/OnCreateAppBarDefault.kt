package by.peltelin.avid.android.avidreader.ui

/**
 * Обработчик по умолчанию для AppBarConfiguration (всегда возвращает false)
 */
val OnCreateAppBarDefault = { false }
