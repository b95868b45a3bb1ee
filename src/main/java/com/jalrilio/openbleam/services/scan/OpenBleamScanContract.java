package com.jalrilio.openbleam.services.scan;

import com.jalrilio.openbleam.services.common.data.model.Scan;

import io.reactivex.Single;

import java.net.URI;
import java.util.List;

/**
 * The scans of the current user kept on the device (OpenBleamScan).
 */
public interface OpenBleamScanContract {

    Single<Scan> getByUbcode(String ubcode);

    Single<List<Scan>> getAllScans();

    Single<Scan> saveOrUpdate(Scan scan);

    Single<Object> delete(Scan scan);

    Single<Object> delete(URI thingId);

    Single<Object> deleteByUbcode(String ubcode);

    Single<Object> deleteAll();
}
