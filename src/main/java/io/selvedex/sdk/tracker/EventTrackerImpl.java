/*
 * Queues events and uploads them in batches to "/events" through HttpClient.post. track adds an
 * event and calls flush once the queue size reaches the scheduler's countInterval. flush moves the
 * whole queue into one batch and posts it. If the upload fails, its completion puts the batch back
 * at the head of the queue on the client's executor thread. Every read and write of the list holds
 * the list's own lock.
 */
package io.selvedex.sdk.tracker;

import io.selvedex.sdk.a.UploadScheduler;
import io.selvedex.sdk.component.AbxLog;
import io.selvedex.sdk.domain.function.Completion;
import io.selvedex.sdk.domain.model.Response;
import io.selvedex.sdk.domain.model.Result;
import io.selvedex.sdk.j.HttpClient;
import io.selvedex.sdk.p.EventRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The one event queue of the SDK. Events wait here until the scheduler's count is reached or
 * its timer fires; an upload takes them out and puts them back at the front if it fails.
 */
public class EventTrackerImpl implements EventTracker {
    public final UploadScheduler scheduler = new UploadScheduler(this);
    private final List<EventRecord> queue = new ArrayList<>();
    private final HttpClient client;

    public EventTrackerImpl(HttpClient client) {
        this.client = client;
    }

    @Override
    public void track(EventRecord eventRecord) {
        int size;
        synchronized (queue) {
            queue.add(eventRecord);
            // The size is taken under the lock, so the check sees the count including this event.
            // flush then runs outside the lock.
            size = queue.size();
        }
        AbxLog.d("event queued: " + eventRecord.action, true);
        // With a countInterval of 10, the tenth queued event triggers the upload.
        if (size >= scheduler.countInterval) {
            flush();
        }
    }

    public void clear() {
        synchronized (queue) {
            queue.clear();
        }
    }

    /**
     * Sends every queued event in one batch.
     */
    public void flush() {
        final List<EventRecord> batch;
        synchronized (queue) {
            if (queue.isEmpty()) {
                return;
            }
            // Copying and clearing under one lock puts each event into exactly one batch. Events
            // tracked during the upload wait for the next flush.
            batch = new ArrayList<>(queue);
            queue.clear();
        }
        JSONArray events = new JSONArray();
        try {
            for (EventRecord record : batch) {
                // The attempt is counted before sending, so it counts even when the upload fails.
                record.attempts++;
                record.lastAttempt = System.currentTimeMillis();
                events.put(new JSONObject()
                        .put("event_id", record.eventId)
                        .put("group", record.group)
                        .put("event_name", record.action)
                        .put("properties", new JSONObject(record.properties == null ? new HashMap<String, Object>() : record.properties))
                        .put("created_at", record.utcTimestamp));
            }
            client.post("/events", new JSONObject().put("events", events), new Completion<Result<Response>>() {
                @Override
                public void handle(Result<Response> result) {
                    if (!result.isSuccess()) {
                        AbxLog.w("event upload failed, " + batch.size() + " events kept", true);
                        synchronized (queue) {
                            // Index 0 keeps the original order: a failed batch [a, b] plus a queue
                            // [c] gives [a, b, c].
                            queue.addAll(0, batch);
                        }
                    }
                }
            });
        } catch (JSONException e) {
            // On a JSONException the error is logged, and the batch's events are not returned to
            // the queue.
            AbxLog.e(e, false);
        }
    }
}
