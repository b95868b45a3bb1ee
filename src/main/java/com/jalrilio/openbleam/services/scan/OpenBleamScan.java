/*
 * Keeps the current user's scans in the local database through ScanDao, as a single instance for
 * the whole process. Reads filter by the current user id. saveOrUpdate keeps one scan per ubcode
 * and user by reusing the id of the stored row, and it publishes an added or an updated event on
 * ServiceRxBus.
 */
package com.jalrilio.openbleam.services.scan;

import android.annotation.SuppressLint;

import com.jalrilio.openbleam.services.common.OpenBleamServices;
import com.jalrilio.openbleam.services.common.data.dao.ScanDao;
import com.jalrilio.openbleam.services.common.data.model.Scan;
import com.jalrilio.openbleam.services.common.event.ServiceRxBus;
import com.jalrilio.openbleam.services.common.exception.EmptyResultException;
import com.jalrilio.openbleam.services.scan.event.OnScanAddedEvent;
import com.jalrilio.openbleam.services.scan.event.OnScanUpdatedEvent;

import io.reactivex.Single;

import java.net.URI;
import java.util.List;

/**
 * The scans of the current user kept in the local database, one per ubcode. Nothing runs until the
 * result is subscribed.
 */
public class OpenBleamScan extends OpenBleamServices implements OpenBleamScanContract {

    @SuppressLint("StaticFieldLeak")
    private static OpenBleamScan INSTANCE;

    /**
     * Creates the one instance on first use; synchronized, so that concurrent first calls get the
     * same object.
     */
    public static synchronized OpenBleamScan getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new OpenBleamScan();
        }
        return INSTANCE;
    }

    private OpenBleamScan() {}

    @Override
    protected void addCustomTypeAdapters() {}

    @Override
    protected String getSubDomain() {
        return null;
    }

    private ScanDao dao() {
        return getDatabase().getScanDao();
    }

    /**
     * Fails with an EmptyResultException when the ubcode has no scan.
     */
    @Override
    public Single<Scan> getByUbcode(String ubcode) {
        // The dao's list can hold several scans; only the first one is answered.
        return dao().getByUbcodeAndUserId(ubcode, getUserId().toString())
                .flatMap(scans -> scans.isEmpty() ? Single.<Scan>error(new EmptyResultException()) : Single.just(scans.get(0)));
    }

    @Override
    public Single<List<Scan>> getAllScans() {
        return dao().getAllByUserOrderByUpdateDate(getUserId());
    }

    /**
     * A scan of a ubcode already kept replaces it (OnScanUpdatedEvent); otherwise it is added
     * (OnScanAddedEvent).
     */
    @Override
    public Single<Scan> saveOrUpdate(Scan scan) {
        return Single.fromCallable(() -> {
            // Looks the scan up by its bleam's ubcode and the current user, blocking inside the
            // callable, so the check runs on the subscribing thread.
            List<Scan> kept = dao().getByUbcodeAndUserId(scan.getBleam().getUbcode(), getUserId().toString()).blockingGet();
            if (kept.isEmpty()) {
                dao().insert(scan);
                ServiceRxBus.INSTANCE.publish(new OnScanAddedEvent(scan));
            } else {
                // Taking the kept row's id makes update overwrite that row instead of adding a
                // second one. A scan for ubcode X saved twice stays a single row, and the second
                // save publishes OnScanUpdatedEvent.
                scan.setId(kept.get(0).getId());
                dao().update(scan);
                ServiceRxBus.INSTANCE.publish(new OnScanUpdatedEvent(scan));
            }
            return scan;
        });
    }

    @Override
    public Single<Object> delete(Scan scan) {
        return Single.fromCallable(() -> {
            dao().delete(scan);
            // Returns IrrelevantType.INSTANCE because RxJava's fromCallable fails on a null
            // result; callers learn only that the delete finished.
            return IrrelevantType.INSTANCE;
        });
    }

    @Override
    public Single<Object> delete(URI thingId) {
        return Single.fromCallable(() -> {
            dao().deleteByThingId(thingId);
            return IrrelevantType.INSTANCE;
        });
    }

    @Override
    public Single<Object> deleteByUbcode(String ubcode) {
        return Single.fromCallable(() -> {
            dao().deleteByUbcode(ubcode);
            return IrrelevantType.INSTANCE;
        });
    }

    @Override
    public Single<Object> deleteAll() {
        return Single.fromCallable(() -> {
            // Only the current user's scans are removed, because the current user id is passed to
            // the dao.
            dao().deleteAll(getUserId());
            return IrrelevantType.INSTANCE;
        });
    }
}
