package io.selvedex.sdk.ui.inappmessage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.bridge.SelveDexFacade;
import io.selvedex.sdk.a.ServiceContainer;
import io.selvedex.sdk.domain.model.DfnInAppMessage;
import io.selvedex.sdk.domain.model.Empty;
import io.selvedex.sdk.domain.model.HttpRequest;
import io.selvedex.sdk.domain.model.Response;
import io.selvedex.sdk.domain.model.Result;
import io.selvedex.sdk.h.ConfigKey;
import io.selvedex.sdk.h.DataRegistry;
import io.selvedex.sdk.h.ConfigEntry;
import io.selvedex.sdk.j.RequestExecutor;
import io.selvedex.sdk.j.ResponseListener;
import io.selvedex.sdk.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The stored in-app messages and their frequency counters.
 *
 * POST /inapp/messages (body {"user_id": the logged-in user, if any}) answers
 * {"in_app_message_active": 1, "common_js_url": "...", "messages": [message, ...]}, a message being
 * <pre>
 * {"campaign_id": "c1",                 required
 *  "type": "sticky_banner",             required: "sticky_banner", "full_screen" or "modal"
 *  "html": "...",                       required: the message's HTML
 *  "position": "top",                   "top" or "bottom" (sticky banner)
 *  "event_names": ["purchase"],         the events that show it
 *  "start_datetime": 0, "end_datetime": 0,   epoch ms; shown only between them (no end if missing)
 *  "identifier_type": "user_id",        a "user_id" campaign is for the users logged in at a fetch
 *  "frequency_cap_per_session": 0, "frequency_cap_per_user": 0,
 *  "frequency_cap_per_period": 0, "frequency_period_minutes": 0,   0 means no cap
 *  "growth_event_param": {...}}         added to the message's impression and click events
 * </pre>
 * CurrentFrequency holds one row of counters per campaign, FrequencyUserId '' (for a "user_id"
 * campaign one row per user, FrequencyUserId the user id), and the don't-show-today mark.
 */
public class InAppMessageHost {
    private static final long DAY_MS = 24L * 60 * 60 * 1000;
    private static DbHelper sharedHelper;

    private final Context context;
    public final DataRegistry dataRegistry;
    public final SQLiteOpenHelper dbHelper;

    public InAppMessageHost(Context context, DataRegistry store) {
        this.context = context;
        this.dataRegistry = store;
        this.dbHelper = helperFor(context.getApplicationContext());
    }

    /**
     * One helper, and so one database connection pool, for the application (a new application, as
     * in tests, gets a new one).
     */
    private static synchronized DbHelper helperFor(Context appContext) {
        if (sharedHelper == null || sharedHelper.appContext != appContext) {
            if (sharedHelper != null) {
                sharedHelper.close();
            }
            sharedHelper = new DbHelper(appContext);
        }
        return sharedHelper;
    }

    public Result<Empty> fetch(ServiceContainer services) {
        final AtomicReference<Result<Empty>> outcome = new AtomicReference<>();
        JSONObject body = new JSONObject();
        try {
            body.put("user_id", SelveDexFacade.getUserId());
        } catch (JSONException ignored) {
        }
        new RequestExecutor<>(new ResponseListener<Empty>() {
            @Override
            public Empty parse(Response response) throws JSONException {
                store(response.body);
                return Empty.INSTANCE;
            }

            @Override
            public void onResult(Result<Empty> result) {
                outcome.set(result);
            }
        }, context).execute(services.getHttpClient().createCall(new HttpRequest("POST", "/inapp/messages", body)), false);
        return outcome.get();
    }

    /**
     * Replaces the messages in one transaction (a bad message leaves everything as it was), keeps
     * the counters of campaigns still present, then writes the settings.
     */
    private void store(JSONObject answer) throws JSONException {
        JSONArray messages = answer.getJSONArray("messages");
        String userId = SelveDexFacade.getUserId();
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete("InAppMessage", null, null);
            for (int i = 0; i < messages.length(); i++) {
                JSONObject message = messages.getJSONObject(i);
                ContentValues values = new ContentValues();
                String campaignId = message.getString("campaign_id");
                String identifierType = message.optString("identifier_type", "");
                values.put("CampaignId", campaignId);
                values.put("Type", message.getString("type"));
                values.put("Html", message.getString("html"));
                values.put("Position", message.optString("position", ""));
                JSONArray eventNames = message.optJSONArray("event_names");
                values.put("EventNames", eventNames == null ? "[]" : eventNames.toString());
                values.put("StartDateTime", message.optLong("start_datetime", 0L));
                values.put("EndDateTime", message.optLong("end_datetime", Long.MAX_VALUE));
                values.put("InAppIdentifierType", identifierType);
                values.put("FrequencyCapPerSession", message.optInt("frequency_cap_per_session", 0));
                values.put("FrequencyCapPerUser", message.optInt("frequency_cap_per_user", 0));
                values.put("FrequencyCapForPeriodPerPeriod", message.optInt("frequency_cap_per_period", 0));
                values.put("FrequencyCapForPeriodInMinutes", message.optInt("frequency_period_minutes", 0));
                JSONObject growthEventParam = message.optJSONObject("growth_event_param");
                values.put("GrowthEventParam", growthEventParam == null ? "{}" : growthEventParam.toString());
                db.insertOrThrow("InAppMessage", null, values);

                boolean userCampaign = "user_id".equals(identifierType);
                if (userCampaign && userId == null) {
                    continue;
                }
                ContentValues counters = new ContentValues();
                counters.put("CampaignId", campaignId);
                counters.put("FrequencyUserId", userCampaign ? userId : "");
                db.insertWithOnConflict("CurrentFrequency", null, counters, SQLiteDatabase.CONFLICT_IGNORE);
            }
            db.delete("CurrentFrequency", "CampaignId NOT IN (SELECT CampaignId FROM InAppMessage)", null);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        String source = InAppMessageHost.class.getName();
        dataRegistry.put(new ConfigEntry(ConfigKey.LONG_S3_CONFIG_IN_APP_MESSAGE_ACTIVE,
                answer.optLong("in_app_message_active", 0L), 5, source, true));
        dataRegistry.put(new ConfigEntry(ConfigKey.STRING_IN_APP_MESSAGE_COMMON_JS_URL,
                answer.optString("common_js_url", ""), 5, source, true));
    }

    public List<DfnInAppMessage> getAll() {
        return query("SELECT * FROM InAppMessage ORDER BY rowid", new String[0]);
    }

    public DfnInAppMessage findByCampaignId(String campaignId) {
        List<DfnInAppMessage> found = query("SELECT * FROM InAppMessage WHERE CampaignId = ?", new String[]{campaignId});
        return found.isEmpty() ? null : found.get(0);
    }

    private List<DfnInAppMessage> query(String sql, String[] args) {
        List<DfnInAppMessage> messages = new ArrayList<>();
        Cursor cursor = dbHelper.getReadableDatabase().rawQuery(sql, args);
        try {
            while (cursor.moveToNext()) {
                messages.add(toMessage(cursor));
            }
        } finally {
            CommonUtils.close(cursor);
        }
        return messages;
    }

    private static DfnInAppMessage toMessage(Cursor cursor) {
        JSONObject growthEventParam;
        try {
            growthEventParam = new JSONObject(cursor.getString(cursor.getColumnIndexOrThrow("GrowthEventParam")));
        } catch (JSONException e) {
            growthEventParam = new JSONObject();
        }
        return new DfnInAppMessage(
                cursor.getString(cursor.getColumnIndexOrThrow("CampaignId")),
                cursor.getString(cursor.getColumnIndexOrThrow("Type")),
                cursor.getString(cursor.getColumnIndexOrThrow("Position")),
                cursor.getString(cursor.getColumnIndexOrThrow("Html")),
                growthEventParam);
    }

    /**
     * The first stored message (in the server's order) that the event shows now: it is current,
     * the event is one of its event names, the counter row is the one for this user, no cap is
     * reached (a period cap counts only within the running period, as InAppMessageManager counts)
     * and it is not marked "don't show me today".
     */
    public DfnInAppMessage findByEventName(String eventName) throws JSONException {
        long now = System.currentTimeMillis();
        long today = localDay(now);
        String userId = SelveDexFacade.getUserId();
        String sql = "SELECT * FROM InAppMessage JOIN CurrentFrequency"
                + " ON CurrentFrequency.CampaignId = InAppMessage.CampaignId"
                + " WHERE StartDateTime <= ? AND EndDateTime >= ? ORDER BY InAppMessage.rowid";
        Cursor cursor = dbHelper.getReadableDatabase().rawQuery(sql, new String[]{String.valueOf(now), String.valueOf(now)});
        try {
            while (cursor.moveToNext()) {
                JSONArray eventNames = new JSONArray(cursor.getString(cursor.getColumnIndexOrThrow("EventNames")));
                boolean triggered = false;
                for (int i = 0; i < eventNames.length(); i++) {
                    triggered |= eventNames.getString(i).equals(eventName);
                }
                String rowUserId = cursor.getString(cursor.getColumnIndexOrThrow("FrequencyUserId"));
                boolean forThisUser = "user_id".equals(cursor.getString(cursor.getColumnIndexOrThrow("InAppIdentifierType")))
                        ? rowUserId.equals(userId) : rowUserId.isEmpty();
                long periodCap = longAt(cursor, "FrequencyCapForPeriodPerPeriod");
                boolean periodOpen = longAt(cursor, "FrequencyLastGroupStartTime")
                        + longAt(cursor, "FrequencyCapForPeriodInMinutes") * 60000L >= now;
                long dontShowTime = longAt(cursor, "DontShowMeTodayTime");
                if (triggered && forThisUser
                        && underCap(cursor, "CurrentFrequencyCapPerSession", "FrequencyCapPerSession")
                        && underCap(cursor, "CurrentFrequencyCapPerUser", "FrequencyCapPerUser")
                        && (periodCap == 0 || !periodOpen || longAt(cursor, "FrequencyLastGroupCount") < periodCap)
                        && (dontShowTime == 0 || dontShowTime / DAY_MS != today)) {
                    return toMessage(cursor);
                }
            }
        } finally {
            CommonUtils.close(cursor);
        }
        return null;
    }

    private static long longAt(Cursor cursor, String column) {
        return cursor.getLong(cursor.getColumnIndexOrThrow(column));
    }

    private static boolean underCap(Cursor cursor, String countColumn, String capColumn) {
        long cap = longAt(cursor, capColumn);
        return cap == 0 || longAt(cursor, countColumn) < cap;
    }

    /**
     * The day number of a local time, counted as JsBridge counts it (raw zone offset).
     */
    private static long localDay(long utcMillis) {
        return (utcMillis + TimeZone.getDefault().getRawOffset()) / DAY_MS;
    }

    /**
     * Writes the counters InAppMessageManager computed for the campaign's row of this user ('' for
     * a campaign that is not per user). The identifier type and end time are already on the
     * message's row.
     */
    public void updateFrequency(String campaignId, int sessionCount, int userCount, long groupStartTime,
                                int groupCount, String identifierType, String userId, long endDateTime) {
        ContentValues values = new ContentValues();
        values.put("CurrentFrequencyCapPerSession", sessionCount);
        values.put("CurrentFrequencyCapPerUser", userCount);
        values.put("FrequencyLastGroupStartTime", groupStartTime);
        values.put("FrequencyLastGroupCount", groupCount);
        dbHelper.getWritableDatabase().update("CurrentFrequency", values,
                "CampaignId = ? AND FrequencyUserId = ?", new String[]{campaignId, userId == null ? "" : userId});
    }

    /**
     * Marks the campaign for every user until the local day of localTimeMillis is over. The day
     * of the week is the same day and is not kept.
     */
    public void saveDontShowMeToday(String campaignId, String dayOfWeek, long localTimeMillis) {
        ContentValues values = new ContentValues();
        values.put("DontShowMeTodayTime", localTimeMillis);
        dbHelper.getWritableDatabase().update("CurrentFrequency", values, "CampaignId = ?", new String[]{campaignId});
    }

    public void resetSessionCounts() {
        ContentValues values = new ContentValues();
        values.put("CurrentFrequencyCapPerSession", 0);
        dbHelper.getWritableDatabase().update("CurrentFrequency", values, null, null);
    }

    static class DbHelper extends SQLiteOpenHelper {
        final Context appContext;

        DbHelper(Context appContext) {
            super(appContext, "selvedex_inapp.db", null, 1);
            this.appContext = appContext;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE InAppMessage (CampaignId TEXT PRIMARY KEY, Type TEXT NOT NULL,"
                    + " Position TEXT, Html TEXT NOT NULL, EventNames TEXT NOT NULL, StartDateTime INTEGER,"
                    + " EndDateTime INTEGER, InAppIdentifierType TEXT NOT NULL, FrequencyCapPerSession INTEGER,"
                    + " FrequencyCapPerUser INTEGER, FrequencyCapForPeriodPerPeriod INTEGER,"
                    + " FrequencyCapForPeriodInMinutes INTEGER, GrowthEventParam TEXT)");
            db.execSQL("CREATE TABLE CurrentFrequency (CampaignId TEXT NOT NULL, FrequencyUserId TEXT NOT NULL,"
                    + " CurrentFrequencyCapPerSession INTEGER DEFAULT 0, CurrentFrequencyCapPerUser INTEGER DEFAULT 0,"
                    + " FrequencyLastGroupStartTime INTEGER DEFAULT 0, FrequencyLastGroupCount INTEGER DEFAULT 0,"
                    + " DontShowMeTodayTime INTEGER DEFAULT 0, PRIMARY KEY (CampaignId, FrequencyUserId))");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
