package com.jalrilio.openbleam.services.common.data.model.form;

import java.net.URI;
import java.util.Map;

/**
 * The values a user entered in a form for a thing and saved to finish later, kept in the
 * t_form_template_draft table by template, thing and user.
 */
public class FormTemplateDraft {

    private final URI formTemplateId;
    private final URI thingId;
    private final URI userId;
    private final Map<String, Object> values;

    public FormTemplateDraft(URI formTemplateId, URI thingId, URI userId, Map<String, Object> values) {
        this.formTemplateId = formTemplateId;
        this.thingId = thingId;
        this.userId = userId;
        this.values = values;
    }

    public URI getFormTemplateId() {
        return formTemplateId;
    }

    public URI getThingId() {
        return thingId;
    }

    public URI getUserId() {
        return userId;
    }

    public Map<String, Object> getValues() {
        return values;
    }
}
