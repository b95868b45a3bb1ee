/*
 * Declares the Room database of offline mode: its eight entity tables, the converters for Date and
 * URI columns, and one DAO accessor per table.
 */
package com.jalrilio.openbleam.services.offline.data;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverters;

import com.jalrilio.openbleam.services.offline.data.dao.OfflineBleamDao;
import com.jalrilio.openbleam.services.offline.data.dao.OfflineEventDao;
import com.jalrilio.openbleam.services.offline.data.dao.OfflineFormDataAssetDao;
import com.jalrilio.openbleam.services.offline.data.dao.OfflineFormDataDao;
import com.jalrilio.openbleam.services.offline.data.dao.OfflineFormTemplateDao;
import com.jalrilio.openbleam.services.offline.data.dao.OfflineStateDao;
import com.jalrilio.openbleam.services.offline.data.dao.OfflineThingDao;
import com.jalrilio.openbleam.services.offline.data.dao.OfflineUserDao;
import com.jalrilio.openbleam.services.offline.data.model.OfflineBleam;
import com.jalrilio.openbleam.services.offline.data.model.OfflineEvent;
import com.jalrilio.openbleam.services.offline.data.model.OfflineFormData;
import com.jalrilio.openbleam.services.offline.data.model.OfflineFormDataAsset;
import com.jalrilio.openbleam.services.offline.data.model.OfflineFormTemplate;
import com.jalrilio.openbleam.services.offline.data.model.OfflineState;
import com.jalrilio.openbleam.services.offline.data.model.OfflineThing;
import com.jalrilio.openbleam.services.offline.data.model.OfflineUser;

/**
 * What offline mode works on: the workspace data downloaded when going offline and the changes made
 * since. Room finds its implementation, OfflineDatabase_Impl, by name.
 */
@Database(entities = {OfflineState.class, OfflineThing.class, OfflineFormTemplate.class, OfflineFormData.class,
        OfflineUser.class, OfflineEvent.class, OfflineFormDataAsset.class, OfflineBleam.class}, version = 4, exportSchema = false)
@TypeConverters(OfflineConverters.class)
public abstract class OfflineDatabase extends RoomDatabase {

    public static OfflineDatabase create(Context context) {
        // Opens or creates OfflineDB.sqlite. allowMainThreadQueries lets synchronous DAO calls,
        // such as the state lookup in OpenBleamOffline.state(), run on the main thread without
        // Room throwing. No migration is added, so Room can only open a file at the version in
        // @Database; changing that version needs a migration here.
        return Room.databaseBuilder(context, OfflineDatabase.class, "OfflineDB.sqlite")
                .allowMainThreadQueries()
                .build();
    }

    // Room returns its implementation of each DAO abstract class, built on this database.
    public abstract OfflineStateDao offlineStateDao();

    public abstract OfflineThingDao offlineThingDao();

    public abstract OfflineFormTemplateDao offlineFormTemplateDao();

    public abstract OfflineFormDataDao offlineFormDataDao();

    public abstract OfflineUserDao offlineUserDao();

    public abstract OfflineEventDao offlineEventDao();

    public abstract OfflineFormDataAssetDao offlineFormDataAssetDao();

    public abstract OfflineBleamDao offlineBleamDao();
}
