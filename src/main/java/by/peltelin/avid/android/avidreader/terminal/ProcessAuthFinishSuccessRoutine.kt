package by.peltelin.avid.android.avidreader.terminal

/**
 * Suspending no-op; calling it has no effect.
 */
internal suspend fun TerminalClient.processAuthFinishSuccessRoutine() {
  // nothing to do after a successful authentication
}
