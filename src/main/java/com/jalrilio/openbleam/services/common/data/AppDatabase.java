package com.jalrilio.openbleam.services.common.data;

import androidx.annotation.NonNull;
import androidx.room.Database;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverters;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.jalrilio.openbleam.services.common.data.dao.FormTemplateDao;
import com.jalrilio.openbleam.services.common.data.dao.ScanDao;
import com.jalrilio.openbleam.services.common.data.dao.UserDao;
import com.jalrilio.openbleam.services.common.data.model.Scan;
import com.jalrilio.openbleam.services.common.data.model.User;
import com.jalrilio.openbleam.services.common.data.model.form.FormTemplateDraft;

/**
 * The services' database "UBCoreDB.sqlite": cached scans, the signed-in user and form drafts.
 * Room finds its implementation, AppDatabase_Impl, by name.
 */
@Database(entities = {Scan.class, User.class, FormTemplateDraft.class}, version = 12, exportSchema = false)
@TypeConverters(Converters.class)
public abstract class AppDatabase extends RoomDatabase {

    public abstract ScanDao getScanDao();

    public abstract UserDao getUserDao();

    public abstract FormTemplateDao getFormTemplateDao();

    // The schema steps between the older versions are not known: each migration rebuilds the
    // tables at the current schema, which drops what they held (the user signs in again).
    public static final Migration MIGRATION_5_6 = rebuild(5, 6);
    public static final Migration MIGRATION_6_7 = rebuild(6, 7);
    public static final Migration MIGRATION_7_8 = rebuild(7, 8);
    public static final Migration MIGRATION_8_9 = rebuild(8, 9);
    public static final Migration MIGRATION_10_11 = rebuild(10, 11);
    public static final Migration MIGRATION_11_12 = rebuild(11, 12);

    private static Migration rebuild(int startVersion, int endVersion) {
        return new Migration(startVersion, endVersion) {
            @Override
            public void migrate(@NonNull SupportSQLiteDatabase database) {
                database.execSQL("DROP TABLE IF EXISTS `t_scan`");
                database.execSQL("DROP TABLE IF EXISTS `t_user`");
                database.execSQL("DROP TABLE IF EXISTS `t_form_template_draft`");
                AppDatabase_Impl.createTables(database);
            }
        };
    }
}
