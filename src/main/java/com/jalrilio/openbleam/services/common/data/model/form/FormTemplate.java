/*
 * Holds a form template and turns its title and components into JSON text and back. getTemplate
 * writes each component with its runtime class, so subclass fields such as a numeric field's
 * bounds are kept, and the base type field carries the enum name. setTemplate reads that name back
 * and picks the component class through componentClass. A template built by the name-only
 * constructor has no components, which getTemplate writes as an empty array.
 */
package com.jalrilio.openbleam.services.common.data.model.form;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.jalrilio.openbleam.services.common.data.model.form.component.BarcodeFormComponent;
import com.jalrilio.openbleam.services.common.data.model.form.component.BaseFormComponent;
import com.jalrilio.openbleam.services.common.data.model.form.component.CheckboxFormComponent;
import com.jalrilio.openbleam.services.common.data.model.form.component.DatePickerFormComponent;
import com.jalrilio.openbleam.services.common.data.model.form.component.DividerFormComponent;
import com.jalrilio.openbleam.services.common.data.model.form.component.FormComponentType;
import com.jalrilio.openbleam.services.common.data.model.form.component.ImageFormComponent;
import com.jalrilio.openbleam.services.common.data.model.form.component.ImagePickerFormComponent;
import com.jalrilio.openbleam.services.common.data.model.form.component.InputNumericFormComponent;
import com.jalrilio.openbleam.services.common.data.model.form.component.InputTextFormComponent;
import com.jalrilio.openbleam.services.common.data.model.form.component.SelectPickerFormComponent;
import com.jalrilio.openbleam.services.common.data.model.form.component.SignatureFormComponent;
import com.jalrilio.openbleam.services.common.data.model.form.component.TextFormComponent;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A form: its title by language and its components. A template listed without its content has a
 * name and no components.
 */
public class FormTemplate {

    /**
     * One shared Gson serves both directions; a Gson instance can be reused across calls and
     * threads.
     */
    private static final Gson GSON = new Gson();

    private final URI id;
    private String name;
    private Map<String, String> title;
    private List<BaseFormComponent> components;

    public FormTemplate(URI id, Map<String, String> title, List<BaseFormComponent> components) {
        this.id = id;
        this.title = title;
        this.components = components;
    }

    /**
     * Name-only shape: title and components stay null, and getName is the only text this shape
     * carries.
     */
    public FormTemplate(URI id, String name) {
        this.id = id;
        this.name = name;
    }

    public URI getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Map<String, String> getTitle() {
        return title;
    }

    /**
     * The title in the device language, else in English, else null.
     */
    public String getTitleByLocale() {
        if (title == null) {
            return null;
        }
        // getLanguage gives only the language code, e.g. "fr" on a French device: with title
        // {"en": "Form", "fr": "Formulaire"} it returns "Formulaire", a German device gets "Form",
        // and a map with neither key gives null.
        String localized = title.get(Locale.getDefault().getLanguage());
        return localized != null ? localized : title.get("en");
    }

    public List<BaseFormComponent> getComponents() {
        return components;
    }

    /**
     * The title and components as JSON text, e.g. to fill placeholders in it.
     */
    public String getTemplate() {
        JsonObject template = new JsonObject();
        template.add("title", GSON.toJsonTree(title));
        JsonArray componentsArray = new JsonArray();
        if (components != null) {
            for (BaseFormComponent component : components) {
                // Each component is written with its runtime class, so its own fields, e.g. an
                // ImageFormComponent's urls, appear beside type, order and labels.
                componentsArray.add(GSON.toJsonTree(component, component.getClass()));
            }
        }
        template.add("components", componentsArray);
        return template.toString();
    }

    /**
     * Replaces the title and components with those of the JSON text made by getTemplate.
     */
    public void setTemplate(String template) {
        JsonObject json = GSON.fromJson(template, JsonObject.class);
        title = GSON.fromJson(json.get("title"), new TypeToken<Map<String, String>>() {}.getType());
        List<BaseFormComponent> parsedComponents = new ArrayList<>();
        // The JSON must have a components array; title and components are both replaced, not
        // merged.
        for (JsonElement component : json.getAsJsonArray("components")) {
            // type holds the enum constant name written by getTemplate, e.g. "INPUT_NUMERIC" maps
            // to InputNumericFormComponent; a name with no constant makes valueOf throw
            // IllegalArgumentException, and a missing type field throws NullPointerException.
            FormComponentType type = FormComponentType.valueOf(component.getAsJsonObject().get("type").getAsString());
            parsedComponents.add(GSON.fromJson(component, componentClass(type)));
        }
        // Assigned only after the whole loop, so a component that fails to parse leaves the
        // previous component list in place.
        components = parsedComponents;
    }

    private static Class<? extends BaseFormComponent> componentClass(FormComponentType type) {
        switch (type) {
            case CHECKBOX:
                return CheckboxFormComponent.class;
            case DATE_PICKER:
                return DatePickerFormComponent.class;
            case DIVIDER:
                return DividerFormComponent.class;
            case IMAGE:
                return ImageFormComponent.class;
            case IMAGE_PICKER:
                return ImagePickerFormComponent.class;
            case INPUT_NUMERIC:
                return InputNumericFormComponent.class;
            case INPUT_TEXT:
                return InputTextFormComponent.class;
            case SELECT_PICKER:
                return SelectPickerFormComponent.class;
            case SIGNATURE:
                return SignatureFormComponent.class;
            case BARCODE:
                return BarcodeFormComponent.class;
            // TEXT, and any type not listed above, maps to TextFormComponent.
            default:
                return TextFormComponent.class;
        }
    }
}
