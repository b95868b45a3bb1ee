package com.jalrilio.openbleam.services.common.data.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.jalrilio.openbleam.services.common.data.model.form.FormTemplateDraft;

import io.reactivex.Single;

/**
 * The form drafts kept in t_form_template_draft (FormTemplateDao_Impl).
 */
@Dao
public interface FormTemplateDao {

    /**
     * Replaces the draft of the same template, thing and user; returns the row id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insertOrReplace(FormTemplateDraft formTemplateDraft);

    /**
     * Fails with EmptyResultSetException when there is no such draft.
     */
    @Query("SELECT * FROM t_form_template_draft WHERE form_template_id = :formTemplateId AND thing_id = :thingId AND user_id = :userId")
    Single<FormTemplateDraft> getFormTemplateDraftByIds(String formTemplateId, String thingId, String userId);

    @Delete
    void delete(FormTemplateDraft formTemplateDraft);
}
