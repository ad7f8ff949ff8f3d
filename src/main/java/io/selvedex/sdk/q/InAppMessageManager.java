/*
 * Decides whether an in-app message may be shown on the current activity and starts the display.
 * setActivity and setFactory supply the activity, held softly, and the service container. show
 * checks config and state flags, then on a single-thread executor raises the campaign's frequency
 * counters in SQLite and picks a renderer for the message type. The renderer is then asked to show
 * the message. onClose and keepPendingMessage save a message closed by system kill or error so the
 * next show replays it. setShown(false) drops the renderer so another message can pass.
 */
package io.selvedex.sdk.q;

import android.app.Activity;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.bridge.SelveDexFacade;
import io.selvedex.sdk.a.InAppMessageFactory;
import io.selvedex.sdk.a.ServiceContainer;
import io.selvedex.sdk.component.AbxLog;
import io.selvedex.sdk.tracker.EventTracker;
import io.selvedex.sdk.domain.function.Completion;
import io.selvedex.sdk.domain.model.DfnInAppMessage;
import io.selvedex.sdk.domain.model.Empty;
import io.selvedex.sdk.domain.model.Error;
import io.selvedex.sdk.domain.model.InAppCloseReason;
import io.selvedex.sdk.domain.model.Result;
import io.selvedex.sdk.domain.model.Success;
import io.selvedex.sdk.h.ConfigKey;
import io.selvedex.sdk.inappwebview.WebInAppMessageFactory;
import io.selvedex.sdk.ui.inappmessage.InAppMessageHost;
import io.selvedex.sdk.utils.CommonUtils;

import java.lang.ref.SoftReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Process-wide singleton reached through InstanceHolder. The flags are atomic because they are
 * read and written both on the caller's thread and on the executor thread started in show.
 */
public class InAppMessageManager {
    /**
     * Written only through setShown; show refuses while it is true, and onClose hands the close to
     * the renderer only while it is true.
     */
    public final AtomicBoolean shown = new AtomicBoolean(false);
    public final AtomicBoolean inProgress = new AtomicBoolean(false);
    public final AtomicBoolean hidden = new AtomicBoolean(false);
    /**
     * Only read in this class; while it is true, show rejects every message.
     */
    public final AtomicBoolean paused = new AtomicBoolean(false);
    /**
     * Cast to ServiceContainer wherever it is used, for its configStore and eventTracker; a
     * factory of any other class makes those casts throw.
     */
    public InAppMessageFactory factory;
    /**
     * Renderer of the current message; show rejects while this holds a live renderer. Because the
     * reference is soft, the collector may clear it under memory pressure, which also lets show
     * through.
     */
    public SoftReference<InAppMessageRenderer> viewFactory;
    public ExecutorService executor;
    /**
     * Message saved by keepPendingMessage, replayed by the next show call whose hasPendingMessage
     * is false.
     */
    public SoftReference<DfnInAppMessage> pendingMessage;
    /**
     * Held softly, so the activity can be collected under memory pressure; getActivity then
     * returns null, as it does after setActivity(null).
     */
    public SoftReference<Activity> activityRef;

    public static InAppMessageManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void setFactory(InAppMessageFactory factory) {
        this.factory = factory;
    }

    /**
     * Checks run in a fixed order, and the first one that fails decides the error passed to
     * completion, which may be null. A message is shown only if in-app messages are active and
     * nothing is shown, rendering, in progress or paused. Calls are serialised, so two threads
     * can't both pass these checks.
     */
    public synchronized void show(final DfnInAppMessage inAppMessage,
                     final Completion<Result<Empty>> completion, boolean hasPendingMessage) {
        // A missing or shut-down executor is replaced by a fresh single-thread one, so tasks from
        // successive show calls run one after another in submission order.
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newSingleThreadExecutor();
        }

        if (executor == null) {
            AbxLog.w("show() inAppMessageExecutorService is null", true);
            if (CommonUtils.notNull(completion)) {
                completion.handle(Error.of("inAppMessageExecutorService is null"));
            }
            return;
        }

        if (executor.isShutdown()) {
            AbxLog.w("show() inAppMessageExecutorService is shutdown", true);
            if (CommonUtils.notNull(completion)) {
                completion.handle(Error.of("inAppMessageExecutorService is shutdown"));
            }
            return;
        }

        // Each rejection below follows one pattern: log a warning, pass an Error to completion if
        // there is one, and return without changing any flag.
        if (inAppMessage == null) {
            AbxLog.w("show() No Valid InAppMessage", true);
            if (CommonUtils.notNull(completion)) {
                completion.handle(Error.of("No Valid InAppMessage"));
            }
            return;
        }

        // Read once here, and this same object is captured by the task, even if setActivity
        // replaces the activity before the task runs.
        final Activity activity = getActivity();

        if (CommonUtils.isNull(activity)) {
            AbxLog.w("show() activity is null", true);
            if (CommonUtils.notNull(completion)) {
                completion.handle(Error.of("activity is null"));
            }
            return;
        }

        if (CommonUtils.isNull(factory)) {
            AbxLog.w("show() factory is null", true);
            if (CommonUtils.notNull(completion)) {
                completion.handle(Error.of("factory is null"));
            }
            return;
        }

        // Any stored value other than exactly 1, including the default -1 when the key is absent,
        // counts as inactive.
        final long isActive = ((ServiceContainer) factory).configStore
                .getLong(ConfigKey.LONG_S3_CONFIG_IN_APP_MESSAGE_ACTIVE, -1L);
        if (isActive != 1L) {
            AbxLog.w("show() InAppMessage is not active", true);
            if (CommonUtils.notNull(completion)) {
                completion.handle(Error.of("InAppMessage is not active"));
            }
            return;
        }

        if (shown.get()) {
            AbxLog.w("show() InAppMessage is already shown", true);
            if (CommonUtils.notNull(completion)) {
                completion.handle(Error.of("InAppMessage is already shown"));
            }
            return;
        }

        // A soft reference that was cleared, or that holds null after an unmatched message type,
        // does not block.
        if (CommonUtils.notNull(viewFactory) && CommonUtils.notNull(viewFactory.get())) {
            AbxLog.w("show() inAppMessageViewFactory is not null", true);
            if (CommonUtils.notNull(completion)) {
                completion.handle(Error.of("inAppMessageViewFactory is not null"));
            }
            return;
        }

        if (inProgress.get()) {
            AbxLog.w("show() InAppMessage is in progress", true);
            if (CommonUtils.notNull(completion)) {
                completion.handle(Error.of("InAppMessage is in progress"));
            }
            return;
        }

        if (paused.get()) {
            AbxLog.w("InAppMessage is paused. If you want to use, " +
                    "then you should call SelvedexRM.resumeInAppMessage().", true);
            if (CommonUtils.notNull(completion)) {
                completion.handle(Error.of("InAppMessage is paused. " +
                        "If you want to use, then you should call SelvedexRM.resumeInAppMessage()."));
            }
            return;
        }

        // Set before the task is submitted so a second show call is rejected at once. In this
        // class it is cleared only when no renderer is created, when the task fails, or in the
        // early returns of onClose.
        inProgress.set(true);

        // A message kept from an earlier close is shown instead of the new one.
        final DfnInAppMessage inAppMessageToShow;
        // When the caller passes hasPendingMessage true, the stored message is left untouched.
        // Otherwise a stored message wins and is cleared so it is replayed only once. For example,
        // with A stored, show(B, c, false) shows A with pending true and leaves pendingMessage
        // null; B is not shown by this call.
        if (!hasPendingMessage) {
            DfnInAppMessage pendingMsg = CommonUtils.isNull(pendingMessage) ? null : pendingMessage.get();
            if (CommonUtils.notNull(pendingMsg)) {
                inAppMessageToShow = pendingMsg;
                if (CommonUtils.notNull(pendingMessage)) {
                    pendingMessage.clear();
                    pendingMessage = null;
                }
                hasPendingMessage = true;
            } else {
                inAppMessageToShow = inAppMessage;
            }
        } else {
            inAppMessageToShow = inAppMessage;
        }

        // Copied into a final local so the anonymous task can capture the value chosen after the
        // reassignment above.
        final boolean pending = hasPendingMessage;
        final Runnable show = new Runnable() {

            @Override
            public void run() {
                // Runs on the executor thread, so this database work and renderer creation stay
                // off the calling thread.
                InAppMessageHost repository = createMessageRepository(activity);

                // Increase the frequency counters of the campaign that is about to be shown
                String campaignId = inAppMessageToShow.getCampaignId();
                SQLiteDatabase readableDatabase = repository.dbHelper.getReadableDatabase();
                String userId = SelveDexFacade.getUserId();
                // Rows come back only for this campaign and only while its session count is below
                // the per-session cap, or when that cap is 0 and so never reached; a campaign at
                // its cap yields no rows and no counter change.
                String query = "SELECT FrequencyLastGroupCount, FrequencyLastGroupStartTime, CurrentFrequencyCapPerSession, CurrentFrequencyCapPerUser, FrequencyUserId, FrequencyCapForPeriodInMinutes, FrequencyCapForPeriodPerPeriod, FrequencyCapPerUser, EndDateTime, InAppIdentifierType FROM CurrentFrequency JOIN InAppMessage ON CurrentFrequency.CampaignId = InAppMessage.CampaignId WHERE CurrentFrequency.CampaignId = ?"
                        + "  AND (CurrentFrequency.CurrentFrequencyCapPerSession  < InAppMessage.FrequencyCapPerSession OR InAppMessage.FrequencyCapPerSession = 0 )";
                AbxLog.d("increaseFrequencyByCampaignId: " + query, true);
                Cursor cursor = readableDatabase.rawQuery(query, new String[]{String.valueOf(campaignId)});
                while (cursor.moveToNext()) {
                    long groupStartTime = cursor.getLong(cursor.getColumnIndex("FrequencyLastGroupStartTime"));
                    int groupCount = cursor.getInt(cursor.getColumnIndex("FrequencyLastGroupCount"));
                    int sessionCount = cursor.getInt(cursor.getColumnIndex("CurrentFrequencyCapPerSession"));
                    int userCount = cursor.getInt(cursor.getColumnIndex("CurrentFrequencyCapPerUser"));
                    int periodInMinutes = cursor.getInt(cursor.getColumnIndex("FrequencyCapForPeriodInMinutes"));
                    int capPerPeriod = cursor.getInt(cursor.getColumnIndex("FrequencyCapForPeriodPerPeriod"));
                    String identifierType = cursor.getString(cursor.getColumnIndex("InAppIdentifierType"));
                    long endDateTime = cursor.getLong(cursor.getColumnIndex("EndDateTime"));
                    long currentTimeMillis = System.currentTimeMillis();
                    String frequencyUserId = cursor.getString(cursor.getColumnIndex("FrequencyUserId"));
                    int newGroupCount;
                    int newSessionCount;
                    int newUserCount;
                    String newUserId;
                    // For user_id campaigns the counters change only when the current user id
                    // equals the one stored with them; a null or different user skips the row.
                    if (identifierType != null && identifierType.equals("user_id")) {
                        if (userId == null || !userId.equals(frequencyUserId)) {
                            continue;
                        }
                        // A per-period cap of 0 means no period limit: all three counters go up by
                        // one and the group start moves to now.
                        if (capPerPeriod == 0) {
                            newGroupCount = groupCount + 1;
                            newSessionCount = sessionCount + 1;
                            newUserCount = userCount + 1;
                            groupStartTime = currentTimeMillis;
                            newUserId = userId;
                        } else {
                            // The period in ms is computed in long before it is added. For
                            // example, 30 minutes gives 1,800,000, so a group started at t ends
                            // once now > t + 1,800,000.
                            if (periodInMinutes * 60 * 1000L + groupStartTime < currentTimeMillis) {
                                // the period has passed, a new group starts
                                newGroupCount = 1;
                                newSessionCount = sessionCount + 1;
                                newUserCount = userCount + 1;
                                groupStartTime = currentTimeMillis;
                            } else {
                                // Still inside the period with the cap reached, so the row is
                                // skipped. For example, cap 3, groupCount 3 and a group started 10
                                // minutes ago with a 30 minute period leave all counters
                                // unchanged.
                                if (groupCount >= capPerPeriod) {
                                    continue;
                                }
                                newSessionCount = sessionCount + 1;
                                newUserCount = userCount + 1;
                                newGroupCount = groupCount + 1;
                            }
                            newUserId = userId;
                        }
                    } else if (capPerPeriod == 0) {
                        newSessionCount = sessionCount + 1;
                        newUserCount = userCount + 1;
                        newGroupCount = groupCount + 1;
                        newUserId = null;
                        groupStartTime = currentTimeMillis;
                    } else if (periodInMinutes * 60 * 1000L + groupStartTime >= currentTimeMillis) {
                        if (groupCount >= capPerPeriod) {
                            continue;
                        }
                        newSessionCount = sessionCount + 1;
                        newUserCount = userCount + 1;
                        newGroupCount = groupCount + 1;
                        newUserId = null;
                    } else {
                        newSessionCount = sessionCount + 1;
                        newUserCount = userCount + 1;
                        newGroupCount = 1;
                        newUserId = null;
                        groupStartTime = currentTimeMillis;
                    }
                    // endDateTime is passed through unchanged from the joined campaign row.
                    repository.updateFrequency(campaignId, newSessionCount, newUserCount, groupStartTime,
                            newGroupCount, identifierType, newUserId, endDateTime);
                }
                CommonUtils.close(cursor);

                // The tracker comes from the same container as the config, and is handed to the
                // renderer together with the repository.
                EventTracker eventTracker = ((ServiceContainer) factory).eventTracker;

                InAppMessageRenderer inAppMessageViewFactory = null;
                if (inAppMessageToShow == null) {
                    AbxLog.w("inAppMessage is null", true);
                    InstanceHolder.INSTANCE.inProgress.set(false);
                } else if (CommonUtils.isNullOrEmpty(inAppMessageToShow.getType())) {
                    AbxLog.w("inAppMessage Type is null or empty", true);
                    InstanceHolder.INSTANCE.inProgress.set(false);
                } else {
                    // Only these three types get a renderer. For a missing or other type,
                    // inProgress is cleared and completion gets an error below.
                    switch (inAppMessageToShow.getType()) {
                        case "sticky_banner":
                        case "full_screen":
                        case "modal":
                            // All three accepted types share one web-based renderer built from the
                            // repository and the tracker.
                            inAppMessageViewFactory = new WebInAppMessageFactory(repository, eventTracker);
                            break;

                        default:
                            AbxLog.w("Invalid in app message type. Cannot get factory.", true);
                            InstanceHolder.INSTANCE.inProgress.set(false);
                            break;
                    }
                }

                // When no renderer was created, a soft reference to null is stored; show tests
                // get(), so a later show is still allowed.
                InAppMessageManager.this.viewFactory = new SoftReference<>(inAppMessageViewFactory);
                if (inAppMessageViewFactory == null) {
                    if (CommonUtils.notNull(completion)) {
                        completion.handle(Error.of("Cannot get factory"));
                    }
                    return;
                }
                InAppMessageManager.this.viewFactory.get().show(activity, inAppMessageToShow, pending);
                // Success is reported once the renderer's show call returns, not when the message
                // is later closed.
                if (CommonUtils.notNull(completion)) {
                    completion.handle(Success.empty());
                }
            }
        };
        // A failure in the task frees the next show and is reported to completion.
        executor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    // Runs the task inline on this thread, so exceptions from the database work or
                    // the renderer reach the catch below.
                    show.run();
                } catch (Exception e) {
                    AbxLog.e("show() failed: ", e, false);
                    inProgress.set(false);
                    if (CommonUtils.notNull(completion)) {
                        completion.handle(Error.of(e));
                    }
                }
            }
        });
    }

    /**
     * Saves the live renderer's message only for a system-kill or error close. Any other reason,
     * or no live renderer or message, leaves pendingMessage as it was, without clearing an earlier
     * saved one.
     */
    public final void keepPendingMessage(InAppCloseReason closeType) {
        if (CommonUtils.isNull(viewFactory)) return;
        if (CommonUtils.isNull(viewFactory.get())) return;
        if (CommonUtils.isNull(viewFactory.get().getInAppMessage())) return;

        // only these close reasons keep the message to be shown again later
        if (closeType == InAppCloseReason.CLOSE_BY_SYSTEM_KILL || closeType == InAppCloseReason.ERROR) {
            pendingMessage = new SoftReference<>(viewFactory.get().getInAppMessage());
        }
    }

    /**
     * Clearing shown also drops the renderer so the renderer check in show lets the next message
     * through.
     */
    public void setShown(boolean shown) {
        this.shown.set(shown);
        if (!shown) {
            clearViewFactory();
        }
    }

    /**
     * clear() empties the SoftReference object itself, so any other holder of that same reference
     * also sees null from then on.
     */
    public final void clearViewFactory() {
        if (CommonUtils.notNull(viewFactory)) {
            viewFactory.clear();
            viewFactory = null;
        }
    }

    public Activity getActivity() {
        return activityRef == null ? null : activityRef.get();
    }

    /**
     * With no activity or no shown message, the close cannot go to a renderer. The manager then
     * saves the message if the reason allows, drops the renderer and frees show. With a live
     * renderer, the close is handed over instead, and shown is not reset here.
     */
    public void onClose(InAppCloseReason closeReason) {
        Activity currentActivity = getActivity();

        if (CommonUtils.isNull(currentActivity)) {
            AbxLog.w("onClose() activity is null", true);
            keepPendingMessage(closeReason);
            clearViewFactory();
            inProgress.set(false);
            return;
        }

        // only a shown message can be closed
        if (!shown.get()) {
            AbxLog.w("onClose() inAppMessage is not shown", true);
            keepPendingMessage(closeReason);
            clearViewFactory();
            inProgress.set(false);
            return;
        }

        // These two returns change no state: shown stays true, so show remains blocked until
        // setShown(false).
        if (CommonUtils.isNull(viewFactory)) {
            AbxLog.w("onClose() inAppMessageViewFactory Reference is null", true);
            return;
        }

        if (CommonUtils.isNull(viewFactory.get())) {
            AbxLog.w("onClose() inAppMessageViewFactory is null", true);
            return;
        }

        // keepPendingMessage runs before close, while viewFactory still holds the renderer whose
        // message it saves, and inProgress keeps new show calls out while the renderer closes.
        inProgress.set(true);
        keepPendingMessage(closeReason);
        viewFactory.get().close(currentActivity, closeReason);
    }

    /**
     * Any failure reading the configuration, including a null activity, is logged and reported as
     * portrait.
     */
    public final boolean isPortrait(Activity activity) {
        try {
            Configuration config = activity.getResources().getConfiguration();
            return config.orientation == Configuration.ORIENTATION_PORTRAIT;
        } catch (Exception e) {
            AbxLog.w(e, true);
        }
        return true; // default true
    }

    /**
     * A new host is built on each call and given the application context rather than the activity.
     */
    public final InAppMessageHost createMessageRepository(Activity activity) {
        return new InAppMessageHost(activity.getApplicationContext(), ((ServiceContainer) factory).configStore);
    }

    /**
     * Returns null when messages are inactive, when there is no activity or factory, or when the
     * lookup throws; otherwise it returns whatever findByEventName returns.
     */
    public DfnInAppMessage getMessageByEventName(String eventName) {
        if (!isActive()) {
            return null;
        }

        Activity currentActivity = getActivity();
        if (CommonUtils.isNull(currentActivity)) {
            AbxLog.d("getInAppMessageByEventName activity is null", true);
            return null;
        }

        if (CommonUtils.isNull(factory)) {
            AbxLog.d("factory is null", true);
            return null;
        }

        isPortrait(currentActivity);

        final InAppMessageHost repository = createMessageRepository(currentActivity);
        try {
            return repository.findByEventName(eventName);
        } catch (Exception e) {
            AbxLog.w(e, true);
        }

        return null;
    }

    /**
     * Passing null empties the current reference but keeps the SoftReference object, so
     * getActivity then returns null. A new activity replaces the old reference after clearing it.
     */
    public void setActivity(Activity activity) {
        if (activity == null) {
            if (CommonUtils.notNull(activityRef)) {
                activityRef.clear();
            }
            return;
        }
        if (CommonUtils.notNull(this.activityRef)) {
            activityRef.clear();
        }
        this.activityRef = new SoftReference<>(activity);
    }

    /**
     * Same activation rule as show (only 1 is active), but it also returns false when the factory
     * or its configStore is null.
     */
    public final boolean isActive() {
        if (CommonUtils.isNull(factory)) {
            return false;
        }

        if (CommonUtils.isNull(((ServiceContainer) factory).configStore)) {
            return false;
        }

        final long isActive = ((ServiceContainer) factory).configStore.getLong(
                ConfigKey.LONG_S3_CONFIG_IN_APP_MESSAGE_ACTIVE, -1L);

        return isActive == 1L;
    }

    /**
     * INSTANCE is created when InstanceHolder is first initialised, which the JVM does once, so
     * every caller of getInstance gets the same object.
     */
    public static class InstanceHolder {
        public static final InAppMessageManager INSTANCE = new InAppMessageManager();
    }
}
