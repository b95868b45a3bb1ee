/*
 * Callback interface that receives a list of Bleam objects in one call.
 */
package com.jalrilio.openbleam.willow.tasks.UbcodeReader;

import com.jalrilio.mdk.tag.Bleam;

import java.util.List;

public interface BleamsListener {
    void onBleamsReceived(List<Bleam> bleams);
}
