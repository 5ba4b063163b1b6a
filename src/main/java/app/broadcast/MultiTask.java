/*
 * Implements several callback methods in one class, each reading target and extra as a different
 * type: handling a consent update by loading a consent form for MainActivity, ending a canceled
 * fragment effect animator, saving the review completion time into RateState, loading a
 * prioritized batch of stored events with their metadata, and a database step chosen by mode. Each
 * method casts target and extra without checks, so a MultiTask must be built with the types its
 * callback expects, or a ClassCastException follows. Only execute() reads mode.
 */
package app.broadcast;

import android.animation.Animator;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.pelrorel.easycast.MainActivity;
import com.google.android.gms.internal.consent_sdk.b3_2;
import com.google.android.gms.internal.consent_sdk.b6_2;
import com.google.android.gms.internal.consent_sdk.f7_2;
import com.google.android.gms.internal.consent_sdk.h0_2;
import com.google.android.gms.internal.consent_sdk.p1_2;

import app.activity.BaseActivity;
import app.ads.client.CompositeBuilder;
import app.common.SharedBuilder;
import app.consent.listeners.ConsentUpdateListener;
import app.core.CancelListener;
import app.eventstore.EventMetadata;
import app.eventstore.EventStore;
import app.eventstore.SavedEvent;
import app.eventstore.StoreConfig;
import app.eventstore.StoreFunction;
import app.fragment.EffectOperation;
import app.fragment.FragmentRegistry;
import app.providers.FormLoaderProvider;
import app.sync.GuardedWork;
import app.tasks.CompletionListener;
import app.tasks.PendingTask;
import app.transport.SendContext;
import app.transport.metrics.DropReason;
import app.transport.priority.EventPriority;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.ListIterator;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

/**
 * Shared implementation of several callback interfaces; each method reads its own
 * target and extra object, and execute() dispatches on the mode.
 */
public final class MultiTask implements ConsentUpdateListener, CompletionListener, CancelListener,
        GuardedWork, StoreFunction {

    /**
     * Read only by execute(): 3 deletes event rows, any other value records dropped-event counts.
     */
    public final int mode;
    public final Object target;
    public final Object extra;

    public MultiTask(Object target, int mode, Object extra) {
        this.mode = mode;
        this.target = target;
        this.extra = extra;
    }

    // Consent info updated: show the consent form when required
    @Override
    public void onConsentInfoUpdated() {
        // Target must be the MainActivity and extra an ActionHandler, which is wrapped in a mode-1
        // ResultHandler that each branch below reports to.
        MainActivity activity = (MainActivity) target;
        ActionHandler handler = (ActionHandler) extra;
        ResultHandler resultHandler = new ResultHandler(1, handler);
        com.google.android.gms.internal.consent_sdk.c_2 consentComponent =
                com.google.android.gms.internal.consent_sdk.c_2.q(activity);
        // When this check passes, resultHandler gets null at once and no form is loaded; otherwise
        // the current time in milliseconds is added to a queue and a form load is attempted.
        if (((b3_2) ((f7_2) consentComponent.h).d()).a()) {
            resultHandler.handleResult(null);
        } else {
            ((Queue<Long>) ((com.google.android.gms.internal.consent_sdk.c0_2) ((f7_2) consentComponent.g).d()).i.get())
                    .add(System.currentTimeMillis());
            com.google.android.gms.internal.consent_sdk.p_2 loader =
                    (com.google.android.gms.internal.consent_sdk.p_2) ((f7_2) consentComponent.e).d();
            h0_2.a();
            com.google.android.gms.internal.consent_sdk.o_2 showListener =
                    new com.google.android.gms.internal.consent_sdk.o_2(activity, resultHandler);
            b6_2 errorCallback = new b6_2(2, resultHandler);
            h0_2.a();
            com.google.android.gms.internal.consent_sdk.q_2 form =
                    (com.google.android.gms.internal.consent_sdk.q_2) loader.c.get();
            // A form loader is assembled only when loader.c holds a form; otherwise errorCallback
            // is handed an error carrying the message "No available form can be built."
            if (form != null) {
                com.google.android.gms.internal.consent_sdk.b_2 formSource =
                        (com.google.android.gms.internal.consent_sdk.b_2) loader.a.d();
                com.google.android.gms.internal.consent_sdk.c_2 component = formSource.m;
                b6_2 sourceProvider = (b6_2) component.b;
                f7_2 wrappedProvider = f7_2.a(new b6_2(4, sourceProvider));
                b6_2 formProvider = new b6_2(8, form);
                // The delegate is created empty and filled below, after loaderProvider exists,
                // because the builder that feeds loaderProvider already takes the delegate as an
                // argument.
                b6_2 delegate = new b6_2(7);
                b6_2 appProvider = (b6_2) component.b;
                f7_2 factoryProvider = (f7_2) component.f;
                com.google.android.gms.internal.consent_sdk.f settings =
                        (com.google.android.gms.internal.consent_sdk.f) component.i_2;
                f7_2 contextProvider = (f7_2) component.c;
                CompositeBuilder builder = new CompositeBuilder(appProvider, wrappedProvider, factoryProvider,
                        settings, delegate, contextProvider);
                com.google.android.gms.internal.consent_sdk.o_2 loaderListener =
                        new com.google.android.gms.internal.consent_sdk.o_2(wrappedProvider, builder);
                f7_2 threadProvider = (f7_2) component.d;
                f7_2 queueProvider = (f7_2) component.g;
                f7_2 loaderProvider = f7_2.a(new FormLoaderProvider(appProvider, threadProvider, wrappedProvider,
                        contextProvider, formProvider, loaderListener, queueProvider));
                Object previous = delegate.n;
                // The delegate may be filled only once; a value already present throws
                // IllegalStateException.
                if (previous != null) {
                    throw new IllegalStateException();
                }
                delegate.n = loaderProvider;
                com.google.android.gms.internal.consent_sdk.l_2 formLoader =
                        (com.google.android.gms.internal.consent_sdk.l_2) delegate.d();
                formLoader.n = true;
                formLoader.b(showListener, errorCallback);
            } else {
                errorCallback.b(new p1_2("No available form can be built.", 3).a());
            }
        }
    }

    // Animator of a fragment effect operation was canceled
    @Override
    public void onCancel() {
        // Target must be the canceled Animator and extra its EffectOperation; the animator is
        // ended so it jumps to its end state, and a verbose line naming the operation is logged
        // when FragmentRegistry.isLoggingOn(2) is true.
        Animator anim = (Animator) target;
        EffectOperation operation = (EffectOperation) extra;
        anim.end();
        if (FragmentRegistry.isLoggingOn(2)) {
            Log.v("FragmentManager", "Animator from operation "
                    + operation + " has been canceled.");
        }
    }

    // Review flow finished: remember when it happened
    @Override
    public void onComplete(PendingTask event) {
        // Target must be the RateState and extra the BaseActivity used to save it; rateDate is
        // overwritten with the current wall-clock time in milliseconds and saved at once.
        RateState rs = (RateState) target;
        BaseActivity context = (BaseActivity) extra;
        rs.rateDate = Calendar.getInstance().getTimeInMillis();
        rs.save(context);
    }

    // Loads a batch of stored events together with their metadata
    @Override
    public Object apply(Object input) {
        // Target is the EventStore, extra the SendContext of the request and input an open
        // SQLiteDatabase; the returned Object is an ArrayList of SavedEvent, starting with up to
        // config.loadBatchSize events of the request's own priority.
        EventStore self = (EventStore) target;
        SendContext request = (SendContext) extra;
        SQLiteDatabase db = (SQLiteDatabase) input;
        StoreConfig config = self.config;
        ArrayList<SavedEvent> results = self.loadEvents(db, request, config.loadBatchSize);

        // Fill the rest of the batch with events of the other priorities
        for (EventPriority p : EventPriority.values()) {
            if (p != request.priority) {
                // The remaining room is recomputed before each other priority, in EventPriority
                // declaration order; for example with loadBatchSize 100 and 70 events loaded, the
                // next priority gets a limit of 30, and once the batch is full the loop stops.
                int limitLeft = config.loadBatchSize - results.size();
                if (limitLeft <= 0) {
                    break;
                }

                // Each extra query copies the request's backend name and extras and changes only
                // the priority.
                SharedBuilder contextBuilder = SendContext.builder();
                contextBuilder.setBackendName(request.backendName);
                if (p == null) {
                    throw new NullPointerException("Null priority");
                }
                contextBuilder.priority = p;
                contextBuilder.payload = request.extras;
                results.addAll(self.loadEvents(db, contextBuilder.build(), limitLeft));
            }
        }

        // Load metadata for each event
        HashMap<Long, Set<EventMetadata>> eventIdToMetadata = new HashMap<>();
        // Builds a where clause such as event_id IN (4,7,9) from the loaded ids, with no comma
        // after the last one, so the metadata rows for the whole batch come back in one query.
        StringBuilder sb = new StringBuilder("event_id");
        sb.append(" IN (");
        for (int i = 0; i < results.size(); i++) {
            sb.append(results.get(i).id);
            if (i < results.size() - 1) {
                sb.append(',');
            }
        }
        sb.append(')');
        Cursor cursor =
                db.query(
                        "event_metadata",
                        new String[]{"event_id", "name", "value"},
                        sb.toString(),
                        null,
                        null,
                        null,
                        null);
        // The cursor is closed in finally, so it is released even when reading a row throws.
        try {
            while (cursor.moveToNext()) {
                long eventId = cursor.getLong(0);
                // Rows are grouped by event id into one set per event, created the first time that
                // id appears.
                Set<EventMetadata> lastElements = eventIdToMetadata.get(eventId);
                if (lastElements == null) {
                    lastElements = new HashSet<>();
                    eventIdToMetadata.put(eventId, lastElements);
                }
                lastElements.add(new EventMetadata(cursor.getString(1), cursor.getString(2)));
            }
        } finally {
            cursor.close();
        }

        // Events that have metadata are rebuilt through toBuilder with each name and value added,
        // then replaced in place through the iterator, so the list keeps its order; events without
        // metadata stay as loaded.
        ListIterator<SavedEvent> it = results.listIterator();
        while (it.hasNext()) {
            SavedEvent next = it.next();
            long nextEventId = next.id;
            if (eventIdToMetadata.containsKey(nextEventId)) {
                CompositeBuilder builder = next.event.toBuilder();
                for (EventMetadata metadataItem : eventIdToMetadata.get(nextEventId)) {
                    builder.addMetadata(metadataItem.name, metadataItem.value);
                }
                next = new SavedEvent(nextEventId, next.context, builder.build());
                it.set(next);
            }
        }

        return results;
    }

    @Override
    public Object execute() {
        switch (mode) {
            case 3: {
                // Mode 3 casts a field of target to EventStore and reads extra as an Iterable of
                // event ids; with no ids no DELETE runs, otherwise the list from
                // EventStore.toIdList follows the IN of the statement.
                com.google.android.gms.internal.consent_sdk.c_2 component =
                        (com.google.android.gms.internal.consent_sdk.c_2) target;
                Iterable<Long> keyIter = (Iterable<Long>) extra;
                EventStore store = (EventStore) component.c;
                if (keyIter.iterator().hasNext()) {
                    // Delete the given event ids
                    String query = "DELETE FROM events WHERE _id in "
                            + EventStore.toIdList(keyIter);
                    store.getDatabase().compileStatement(query).execute();
                }
                return null;
            }
            default: {
                // Any other mode reads extra as a map from file name to count and records each
                // count as dropped events under that name, one call per entry; an empty map
                // records nothing.
                com.google.android.gms.internal.consent_sdk.c_2 component =
                        (com.google.android.gms.internal.consent_sdk.c_2) target;
                Map<String, Integer> countMap = (Map<String, Integer>) extra;
                for (Map.Entry<String, Integer> entry : countMap.entrySet()) {
                    int count = entry.getValue();
                    String fileName = entry.getKey();
                    ((EventStore) component.i_2)
                            .recordDroppedEvent(count, DropReason.INVALID_PAYLOD, fileName);
                }
                return null;
            }
        }
    }
}
