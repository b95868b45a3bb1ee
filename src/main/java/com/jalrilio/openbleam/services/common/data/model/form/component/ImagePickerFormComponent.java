/*
 * Models an image form field whose value is a List of strings, along with the sources images may
 * come from and a cap on how many may be chosen; the component type is fixed to IMAGE_PICKER.
 */
package com.jalrilio.openbleam.services.common.data.model.form.component;

import java.util.List;

public class ImagePickerFormComponent extends EditableFormComponent<List<String>> {


    private List<ImagePickerSource> sources;
    /**
     * Stored without range checks, so zero or negative values pass through unchanged and are not
     * compared with the value list.
     */
    private int maxImages;

    public ImagePickerFormComponent(String name,
                                    boolean isRequired,
                                    boolean isEditable,
                                    List<String> value,
                                    List<ImagePickerSource> sources,
                                    int maxImages) {
        super(FormComponentType.IMAGE_PICKER, name, isRequired, isEditable, value);
        this.sources = sources;
        this.maxImages = maxImages;
    }

    public List<ImagePickerSource> getSources() {
        return sources;
    }

    public int getMaxImages() {
        return maxImages;
    }

    public enum ImagePickerSource {
        CAMERA,
        GALLERY
    }
}
