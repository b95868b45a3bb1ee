package com.jalrilio.openbleam.features.utils

import com.github.renrira.uritemplate.URITemplate
import com.jalrilio.openbleam.services.common.data.model.Scan

object UriTemplatingUtils {

    /**
     * Expands the URI template with the scan's values: {ubcode}, {thingId} and {thingName}.
     * For example "app://open?code={ubcode}" gives "app://open?code=ABC".
     */
    fun fromScan(template: String, scan: Scan): String? =
        URITemplate(template).expand(mapOf(
            "ubcode" to scan.bleam?.ubcode,
            "thingId" to scan.thing?.id?.toString(),
            "thingName" to scan.thing?.name
        )).toString()
}
