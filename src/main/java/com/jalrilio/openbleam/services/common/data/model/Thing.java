/*
 * Holds a thing's data as plain mutable fields: the id is fixed at construction, and every other
 * field starts null unless a constructor sets the name or labels. Getters return the stored
 * references, so a change to the returned map or list is seen by this object and by any other
 * holder of it.
 */
package com.jalrilio.openbleam.services.common.data.model;

import java.net.URI;
import java.util.List;
import java.util.Map;

/**
 * A thing of a workspace. Name, image and unique id are attributes; their keys say which
 * attribute to change when they are edited.
 */
public class Thing {

    /**
     * Final, the one field no setter can change.
     */
    private final URI id;
    private String name;
    private String image_url;
    private Map<String, String> metadataAttributes;
    private URI workspaceId;
    /**
     * Kept apart from id: id is a URI, while uniqueId is a free string.
     */
    private String uniqueId;
    private List<String> labels;
    private Bleam bleam;
    /**
     * Each of these three keys is stored and returned as given; none is checked against the
     * metadata map or the other fields.
     */
    private String nameAttributeKey;
    private String imageAttributeKey;
    private String uniqueIdAttributeKey;

    public Thing(URI id) {
        this.id = id;
    }

    /**
     * Workspace, labels, image, metadata, bleam and the three attribute keys stay null until set.
     */
    public Thing(URI id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * The labels list is kept as given, not copied, so later changes by the caller show here.
     */
    public Thing(URI id, String name, List<String> labels) {
        this.id = id;
        this.name = name;
        this.labels = labels;
    }

    public URI getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public Map<String, String> getMetadataAttributes() {
        return metadataAttributes;
    }

    public void setMetadataAttributes(Map<String, String> metadataAttributes) {
        this.metadataAttributes = metadataAttributes;
    }

    public URI getWorkspaceId() {
        return workspaceId;
    }

    public void setWorkspaceId(URI workspaceId) {
        this.workspaceId = workspaceId;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public List<String> getLabels() {
        return labels;
    }

    public void setLabels(List<String> labels) {
        this.labels = labels;
    }

    public Bleam getBleam() {
        return bleam;
    }

    public void setBleam(Bleam bleam) {
        this.bleam = bleam;
    }

    public String getNameAttributeKey() {
        return nameAttributeKey;
    }

    public void setNameAttributeKey(String nameAttributeKey) {
        this.nameAttributeKey = nameAttributeKey;
    }

    public String getImageAttributeKey() {
        return imageAttributeKey;
    }

    public void setImageAttributeKey(String imageAttributeKey) {
        this.imageAttributeKey = imageAttributeKey;
    }

    public String getUniqueIdAttributeKey() {
        return uniqueIdAttributeKey;
    }

    public void setUniqueIdAttributeKey(String uniqueIdAttributeKey) {
        this.uniqueIdAttributeKey = uniqueIdAttributeKey;
    }
}
