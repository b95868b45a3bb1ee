package com.jalrilio.openbleam.services.scenario;

import com.jalrilio.openbleam.services.common.data.model.Scan;

import io.reactivex.Single;

/**
 * The calls of the "scenario" service (OpenBleamScenario).
 */
public interface OpenBleamScenarioContract {

    Single<Scan> submitEvent(String ubcode);
}
