/*
 * Offers a Play in-app update at most once per daily task. checkForUpdateIfNeeded waits five
 * seconds on a background coroutine and calls checkForUpdate only when the daily task is not yet
 * done. checkForUpdate queries the update info and, for an update at least two days stale that
 * allows the immediate type, has actAppUpdate ask the user. A yes starts the immediate flow
 * through startUpdate, which reuses the manager that checkForUpdate created.
 */
package by.peltelin.avid.android.avidreader.util

import by.peltelin.avid.android.avidreader.R
import by.peltelin.avid.android.avidreader.app.AppDialogManager
import by.peltelin.avid.android.avidreader.app.BaseCtxUtils
import by.peltelin.avid.android.avidreader.app.Constants
import by.peltelin.avid.android.avidreader.intf.AnswerReceiver
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class AppUpdateUtils(private val appDialogManager: AppDialogManager) {
    /**
     * Set only in checkForUpdate and read by startUpdate, so startUpdate must not be called before
     * a check has run, or the uninitialized lateinit property throws.
     */
    private lateinit var appUpdateManager: AppUpdateManager

    companion object {
        private const val DAYS_FOR_FLEXIBLE_UPDATE = 2
    }

    fun checkForUpdateIfNeeded() {
        CoroutineScope(Dispatchers.Default).launch {
            delay(5000)
            val taskRegister = appDialogManager.createDailyTask("AppUpdateUtils")
            if (!taskRegister.isAlreadyDone()) {
                checkForUpdate(taskRegister)
            }
        }
    }

    private fun checkForUpdate(taskRegister: BaseCtxUtils.DailyTask) {
        // Creates instance of the manager.
        appUpdateManager = AppUpdateManagerFactory.create(appDialogManager.context)
        val appUpdateInfoTask = appUpdateManager.appUpdateInfo

        // Offers the update only when it has been available for some days.
        appUpdateInfoTask.addOnSuccessListener { appUpdateInfo ->
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                // A null staleness becomes -1, which never reaches the threshold. For example, an
                // update 1 day stale is skipped, while one 2 days stale passes if the IMMEDIATE
                // type is allowed.
                val clientVersionStalenessDays = appUpdateInfo.clientVersionStalenessDays() ?: -1
                if (clientVersionStalenessDays >= DAYS_FOR_FLEXIBLE_UPDATE
                    && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)
                ) {
                    actAppUpdate(appUpdateInfo)
                }
            }
        }

        // This runs right after the listener is registered, before the update info arrives, so the
        // task is touched whether or not the query succeeds or an update is offered.
        taskRegister.touch()
    }

    /**
     * The flow reports its outcome back to the activity as a result tagged with
     * Constants.UPDATE_REQUEST_CODE.
     */
    fun startUpdate(appUpdateInfo: AppUpdateInfo) {
        appUpdateManager.startUpdateFlowForResult(
            appUpdateInfo,
            AppUpdateType.IMMEDIATE,
            appDialogManager.activity,
            Constants.UPDATE_REQUEST_CODE)
    }

    private fun actAppUpdate(appUpdateInfo: AppUpdateInfo) {
        val opt = appDialogManager.activity.getString(R.string.op_app_update)
        val question = appDialogManager.activity.getString(R.string.qu_app_update)

        appDialogManager.showQuestionDialog(appDialogManager.activity, opt, question, object : AnswerReceiver {
            override fun receiveYes() {
                startUpdate(appUpdateInfo)
            }
            // Declining does nothing here, and no new offer follows until the daily task stops
            // reporting itself as done.
            override fun cancel() {}
        })
    }
}
