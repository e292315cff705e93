/*
 * Connects a Unity game to Google Play Games achievements. Init starts the SDK and records whether
 * the player is already signed in. Unlock, Increment and SetSteps turn calls into report tasks
 * that run one at a time: while one is in flight, later ones wait in a queue, and each completion
 * callback notifies Unity and starts the next queued task. A sign-in-required error or a lost
 * authenticated state drops the queue. ShowAchievements signs in on demand and opens the
 * achievements screen, with a flag allowing only one opening in progress.
 */
package com.garlavel.libmediation;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.games.AuthenticationResult;
import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.PlayGamesSdk;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.garlavel.libmediation.bridge.Android2Unity;
import com.safedk.android.utils.Logger;

import java.util.ArrayDeque;
import java.util.Queue;

import org.json.JSONObject;

/**
 * mAuthenticationState is written from completion callbacks, so it is volatile. The queue and the
 * running flag are guarded by locking mPendingAchievementReports, while the page-opening flag uses
 * this instance's monitor.
 */
public class IFAchievementManager {
    private static IFAchievementManager mSingleInstance;
    private volatile Activity mActivity;
    /**
     * The state starts as UNINITIALIZED so that Init runs the SDK setup only once. Later Init
     * calls only swap the Activity.
     */
    private volatile IFAuthenticationState mAuthenticationState = IFAuthenticationState.UNINITIALIZED;

    /**
     * Request code passed to startActivityForResult, so the host Activity's onActivityResult can
     * recognise the returning achievements screen.
     */
    private static final int RC_ACHIEVEMENT_UI = 9003;
    /**
     * Steps value stored for unlock tasks, which carry no count. It is never sent to Unity,
     * because unlocks use the two-argument NotifyUnity.
     */
    private static final int NO_PROGRESS = 0;

    private boolean mIsAchievementsPageOpening = false;
    private final Queue<IFAchievementReportTask> mPendingAchievementReports = new ArrayDeque<>();
    /**
     * Set from the moment a report is handed to the client until a completion finds the queue
     * empty or authentication gone. While it is set, new reports are queued instead of run.
     */
    private boolean mIsAchievementReportRunning;

    private IFAchievementManager() {
    }

    /**
     * Lazily creates the single manager. The second null check inside the class lock keeps two
     * racing callers from each creating one.
     */
    public static IFAchievementManager instance() {
        if (mSingleInstance == null) {
            synchronized (IFAchievementManager.class) {
                if (mSingleInstance == null) {
                    mSingleInstance = new IFAchievementManager();
                }
            }
        }
        return mSingleInstance;
    }

    /**
     * Each call replaces the Activity used by later client calls. The SDK init and the startup
     * sign-in check run only on the first call. Until that asynchronous check finishes, the state
     * is CHECKING and report calls are dropped.
     */
    public synchronized void Init(Activity activity) {
        if (activity == null) {
            throw new IllegalArgumentException("activity不能为空");
        }

        mActivity = activity;
        if (mAuthenticationState != IFAuthenticationState.UNINITIALIZED) {
            return;
        }

        PlayGamesSdk.initialize(activity.getApplicationContext());
        mAuthenticationState = IFAuthenticationState.CHECKING;
        CheckStartupAuthentication(activity);
    }

    /**
     * Only queries the current sign-in; it never calls signIn. A failed task or a null result
     * counts as UNAUTHENTICATED.
     */
    private void CheckStartupAuthentication(Activity activity) {
        PlayGames.getGamesSignInClient(activity)
                .isAuthenticated().addOnCompleteListener(new OnCompleteListener<AuthenticationResult>() {
                    @Override
                    public void onComplete(Task<AuthenticationResult> task) {
                        boolean isAuthenticated = task.isSuccessful() &&
                                task.getResult() != null &&
                                task.getResult().isAuthenticated();
                        mAuthenticationState = isAuthenticated ?
                                IFAuthenticationState.AUTHENTICATED :
                                IFAuthenticationState.UNAUTHENTICATED;
                    }
                });
    }

    /**
     * Needs both an Activity and a confirmed sign-in; CHECKING and UNINITIALIZED count as not
     * authenticated.
     */
    private boolean IsAuthenticated() {
        return mActivity != null && mAuthenticationState == IFAuthenticationState.AUTHENTICATED;
    }

    /**
     * Decides under the queue lock whether to run, queue or drop a report. If authenticated and a
     * report is running, the task joins the queue. If authenticated and idle, it claims the
     * running flag and runs outside the lock. If not authenticated, it is dropped with no Unity
     * callback.
     */
    private void SubmitAchievementReport(IFAchievementReportTask reportTask) {
        boolean canExecuteNow;
        synchronized (mPendingAchievementReports) {
            canExecuteNow = IsAuthenticated();
            if (canExecuteNow && mIsAchievementReportRunning) {
                mPendingAchievementReports.offer(reportTask);
                return;
            }
            if (canExecuteNow) {
                mIsAchievementReportRunning = true;
            }
        }

        if (!canExecuteNow) {
            return;
        }

        ExecuteAchievementReport(reportTask);
    }

    /**
     * Re-checks authentication because a queued task may run after sign-in was lost. In that case,
     * or on any thrown exception, the task completes as a failure so the chain moves on and the
     * running flag is not left set.
     */
    private void ExecuteAchievementReport(IFAchievementReportTask reportTask) {
        if (!IsAuthenticated()) {
            CompleteAchievementReport(reportTask, false, false);
            return;
        }

        try {
            switch (reportTask.mType) {
                case UNLOCK:
                    ReportUnlock(reportTask);
                    break;
                case INCREMENT:
                    ReportIncrement(reportTask);
                    break;
                case SET_STEPS:
                    ReportSetSteps(reportTask);
                    break;
                default:
                    throw new IllegalStateException("未知的成就上报类型");
            }
        } catch (Exception e) {
            e.printStackTrace();
            CompleteAchievementReport(reportTask, false, false);
        }
    }

    /**
     * Whatever the outcome, completion goes to CompleteAchievementReport, which continues the
     * queue; a sign-in-required failure is flagged separately.
     */
    private void ReportUnlock(IFAchievementReportTask reportTask) {
        PlayGames.getAchievementsClient(mActivity)
                .unlockImmediate(reportTask.mAchievementId)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        CompleteAchievementReport(reportTask, task.isSuccessful(),
                                IsAuthenticationRequired(task));
                    }
                });
    }

    /**
     * mSteps is a delta: 3 on an achievement at 5 steps asks for 8. Only task success is used; the
     * Boolean result is ignored.
     */
    private void ReportIncrement(IFAchievementReportTask reportTask) {
        PlayGames.getAchievementsClient(mActivity)
                .incrementImmediate(reportTask.mAchievementId, reportTask.mSteps)
                .addOnCompleteListener(new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(Task<Boolean> task) {
                        CompleteAchievementReport(reportTask, task.isSuccessful(),
                                IsAuthenticationRequired(task));
                    }
                });
    }

    /**
     * mSteps here is the total step count to set, not a delta. As with increment, only task
     * success is used.
     */
    private void ReportSetSteps(IFAchievementReportTask reportTask) {
        PlayGames.getAchievementsClient(mActivity)
                .setStepsImmediate(reportTask.mAchievementId, reportTask.mSteps)
                .addOnCompleteListener(new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(Task<Boolean> task) {
                        CompleteAchievementReport(reportTask, task.isSuccessful(),
                                IsAuthenticationRequired(task));
                    }
                });
    }

    /**
     * True only for a failed task whose exception is an ApiException with SIGN_IN_REQUIRED. Other
     * failures return false and let the queue continue.
     */
    private boolean IsAuthenticationRequired(Task<?> task) {
        return !task.isSuccessful()
                && task.getException() instanceof ApiException
                && ((ApiException) task.getException()).getStatusCode() == CommonStatusCodes.SIGN_IN_REQUIRED;
    }

    /**
     * Unlocks send only the id and success. Increment and set-steps also send mSteps, which is the
     * requested delta or total, not progress read back from the service.
     */
    private void NotifyAchievementReport(IFAchievementReportTask reportTask) {
        if (reportTask.mType == IFAchievementReportType.UNLOCK) {
            NotifyUnity(reportTask.mAchievementId, true);
        } else {
            NotifyUnity(reportTask.mAchievementId, true, reportTask.mSteps);
        }
    }

    /**
     * The in-flight report is treated as finished, so the running flag is cleared along with the
     * queue and the state. A report submitted after a later sign-in then starts fresh.
     */
    private void StopAuthenticationRequiredReports() {
        synchronized (mPendingAchievementReports) {
            mAuthenticationState = IFAuthenticationState.UNAUTHENTICATED;
            mPendingAchievementReports.clear();
            mIsAchievementReportRunning = false;
        }
    }

    /**
     * Leaves the running flag alone since a report may still be in flight. That report's
     * completion then sees the unauthenticated state, clears the queue and resets the flag.
     */
    private void MarkUnauthenticatedAndClearPendingReports() {
        synchronized (mPendingAchievementReports) {
            mAuthenticationState = IFAuthenticationState.UNAUTHENTICATED;
            mPendingAchievementReports.clear();
        }
    }

    /**
     * Ends one report and chains the next. A sign-in-required failure stops everything without
     * notifying Unity. Otherwise, success notifies Unity and failures stay silent, then the next
     * task is polled under the lock and run outside it, so queued reports run in arrival order,
     * one at a time.
     */
    private void CompleteAchievementReport(IFAchievementReportTask reportTask,
                                           boolean reportSuccess,
                                           boolean authenticationRequired) {
        if (authenticationRequired) {
            StopAuthenticationRequiredReports();
            return;
        }

        if (reportSuccess) {
            NotifyAchievementReport(reportTask);
        }

        IFAchievementReportTask nextReportTask;
        synchronized (mPendingAchievementReports) {
            // Authentication was lost while the report ran, so queued tasks are discarded rather
            // than run.
            if (!IsAuthenticated()) {
                mPendingAchievementReports.clear();
                mIsAchievementReportRunning = false;
                return;
            }

            nextReportTask = mPendingAchievementReports.poll();
            // An empty queue ends the chain. The flag is cleared under the same lock Submit uses,
            // so the next Submit runs at once instead of waiting in a queue nobody drains.
            if (nextReportTask == null) {
                mIsAchievementReportRunning = false;
                return;
            }
        }

        ExecuteAchievementReport(nextReportTask);
    }

    /**
     * Returns false if an opening is already under way, so repeated ShowAchievements calls start
     * only one sign-in and intent request.
     */
    private synchronized boolean BeginAchievementsPageOpening() {
        if (mIsAchievementsPageOpening) {
            return false;
        }

        mIsAchievementsPageOpening = true;
        return true;
    }

    private synchronized void FinishAchievementsPageOpening() {
        mIsAchievementsPageOpening = false;
    }

    /**
     * The flag is released in the listener's finally once the intent is launched or the request
     * fails, or in the outer catch if the request itself throws. Either way, a failure does not
     * block later ShowAchievements calls.
     */
    private void OpenAchievementsPage() {
        try {
            PlayGames.getAchievementsClient(mActivity)
                    .getAchievementsIntent()
                    .addOnCompleteListener(new OnCompleteListener<Intent>() {
                        @Override
                        public void onComplete(Task<Intent> task) {
                            try {
                                if (task.isSuccessful() && task.getResult() != null) {
                                    // 结果会回到宿主 Activity 的 onActivityResult
                                    startActivityForResult(mActivity, task.getResult(), RC_ACHIEVEMENT_UI);
                                } else if (task.getException() != null) {
                                    // A failed intent request is only logged; Unity gets no
                                    // callback.
                                    task.getException().printStackTrace();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                FinishAchievementsPageOpening();
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            FinishAchievementsPageOpening();
        }
    }

    /**
     * Logs a fixed trace line, then launches the intent; a null intent is skipped without error.
     */
    private static void startActivityForResult(Activity activity,
            Intent intent, int requestCode) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null) {
            return;
        }
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Runs action once the player is signed in, checking quietly first and starting the
     * interactive signIn only if needed. failed runs when there is no Activity, when sign-in
     * fails, or when either client call throws.
     */
    private void RunAfterSignedIn(Runnable action, Runnable failed) {
        if (mActivity == null) {
            if (failed != null) {
                failed.run();
            }
            return;
        }

        try {
            final GamesSignInClient signInClient = PlayGames.getGamesSignInClient(mActivity);
            signInClient.isAuthenticated()
                    .addOnCompleteListener(new OnCompleteListener<AuthenticationResult>() {
                        @Override
                        public void onComplete(Task<AuthenticationResult> task) {
                            if (task.isSuccessful() && task.getResult() != null && task.getResult().isAuthenticated()) {
                                // Updating the state here lets report calls work even when the
                                // startup check found the player signed out.
                                mAuthenticationState = IFAuthenticationState.AUTHENTICATED;
                                action.run();
                                return;
                            }

                            try {
                                signInClient.signIn()
                                        .addOnCompleteListener(new OnCompleteListener<AuthenticationResult>() {
                                            @Override
                                            public void onComplete(Task<AuthenticationResult> signInTask) {
                                                if (signInTask.isSuccessful() && signInTask.getResult() != null && signInTask.getResult().isAuthenticated()) {
                                                    mAuthenticationState = IFAuthenticationState.AUTHENTICATED;
                                                    action.run();
                                                } else {
                                                    // A failed sign-in also discards any queued reports,
                                                    // since they could not be sent.
                                                    MarkUnauthenticatedAndClearPendingReports();
                                                    if (failed != null) {
                                                        failed.run();
                                                    }
                                                }
                                            }
                                        });
                            } catch (Exception e) {
                                e.printStackTrace();
                                MarkUnauthenticatedAndClearPendingReports();
                                if (failed != null) {
                                    failed.run();
                                }
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            if (failed != null) {
                failed.run();
            }
        }
    }

    /**
     * Sends the result to the Unity handler HandleAchievementResult as JSON, such as
     * achievementId, success true and progress 3. JSON or bridge errors are only logged.
     */
    private void NotifyUnity(final String achievementId, final boolean success, final int progress) {
        try {
            final JSONObject params = new JSONObject();
            params.put("achievementId", achievementId);
            params.put("success", success);
            params.put("progress", progress);
            Android2Unity.instance().callUnity3D("HandleAchievementResult", params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void NotifyUnity(final String achievementId, final boolean success) {
        try {
            final JSONObject params = new JSONObject();
            params.put("achievementId", achievementId);
            params.put("success", success);
            Android2Unity.instance().callUnity3D("HandleAchievementResult", params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dropped silently when not authenticated, including while the startup check is still
     * CHECKING.
     */
    public void Unlock(String achievementId) {
        if (!IsAuthenticated()) {
            return;
        }
        SubmitAchievementReport(new IFAchievementReportTask(IFAchievementReportType.UNLOCK, achievementId));
    }

    /**
     * delta is passed through unchecked and echoed back to Unity as progress on success.
     */
    public void Increment(String achievementId, int delta) {
        if (!IsAuthenticated()) {
            return;
        }
        SubmitAchievementReport(new IFAchievementReportTask(IFAchievementReportType.INCREMENT, achievementId, delta));
    }

    /**
     * totalSteps is the absolute step count, echoed back to Unity as progress on success.
     */
    public void SetSteps(String achievementId, int totalSteps) {
        if (!IsAuthenticated()) {
            return;
        }
        SubmitAchievementReport(new IFAchievementReportTask(IFAchievementReportType.SET_STEPS, achievementId, totalSteps));
    }

    /**
     * The failure callback only releases the opening flag, so a declined sign-in returns quietly
     * with no Unity callback.
     */
    public void ShowAchievements() {
        if (!BeginAchievementsPageOpening()) {
            return;
        }

        RunAfterSignedIn(new Runnable() {
            @Override
            public void run() {
                OpenAchievementsPage();
            }
        }, new Runnable() {
            @Override
            public void run() {
                FinishAchievementsPageOpening();
            }
        });
    }

    private enum IFAchievementReportType {
        UNLOCK,
        INCREMENT,
        SET_STEPS
    }

    /**
     * Only AUTHENTICATED lets reports through. CHECKING lasts from SDK init until the startup
     * check's result arrives.
     */
    private enum IFAuthenticationState {
        UNINITIALIZED,
        CHECKING,
        AUTHENTICATED,
        UNAUTHENTICATED
    }

    /**
     * Immutable description of one report. mSteps is a delta for INCREMENT, a total for SET_STEPS
     * and NO_PROGRESS for UNLOCK.
     */
    private static class IFAchievementReportTask {
        private final IFAchievementReportType mType;
        private final String mAchievementId;
        private final int mSteps;

        private IFAchievementReportTask(IFAchievementReportType type, String achievementId) {
            this(type, achievementId, NO_PROGRESS);
        }

        private IFAchievementReportTask(IFAchievementReportType type, String achievementId, int steps) {
            mType = type;
            mAchievementId = achievementId;
            mSteps = steps;
        }
    }
}
