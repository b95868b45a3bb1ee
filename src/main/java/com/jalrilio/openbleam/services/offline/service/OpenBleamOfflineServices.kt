package com.jalrilio.openbleam.services.offline.service

import com.jalrilio.openbleam.services.common.OpenBleamServices
import com.jalrilio.openbleam.services.offline.data.OfflineDatabase
import com.jalrilio.openbleam.services.offline.service.event.EventService
import io.reactivex.Single
import java.net.URI

/**
 * Base of the offline services: the offline database next to the services' one.
 */
open class OpenBleamOfflineServices : OpenBleamServices() {

    override fun getSubDomain(): String = "forest"

    override fun addCustomTypeAdapters() {
    }

    val offlineDatabase: OfflineDatabase
        get() = initialize()

    /** The signed-in user's id. */
    val currentUserId: Single<URI>
        get() = database.userDao.user.map { it.id }

    val eventService: EventService
        get() = EventService(offlineDatabase)

    companion object {
        @Volatile
        private var sOfflineDatabase: OfflineDatabase? = null

        /**
         * Opens the offline database once (services must be initialized first).
         */
        @JvmStatic
        @Synchronized
        fun initialize(): OfflineDatabase {
            return sOfflineDatabase ?: OfflineDatabase.create(sAppContext).also { sOfflineDatabase = it }
        }
    }
}
