/*
 * Describes a stored file or folder with its identity, checksum, dates, link and display size,
 * plus metadata attributes that can be looked up by key. A folder is made through folder() or the
 * three-argument constructor, which sets only the names and the folder flag. The eight-argument
 * constructor fills the file details and leaves isFolder false.
 */
package com.jalrilio.openbleam.services.common.data.model.store;

import com.jalrilio.openbleam.services.common.data.model.MetadataAttribute;

import java.net.URI;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class Resource {

    private URI id;
    private String name;
    private String basename;
    private String md5;
    private Date creationDate;
    private Date lastUpdateDate;
    private String linkHref;
    private String displaySize;
    /**
     * Starts as an empty list so the key lookup works before any attributes are set;
     * setMetadataAttributes replaces the list reference.
     */
    private List<MetadataAttribute> metadataAttributes = new ArrayList<>();
    private boolean isFolder;

    /**
     * Leaves id, md5, both dates, link and display size null.
     */
    public Resource(String name, String basename, boolean isFolder) {
        this.name = name;
        this.basename = basename;
        this.isFolder = isFolder;
    }

    public Resource(URI id,
                    String name,
                    String basename,
                    String md5,
                    Date creationDate,
                    Date lastUpdateDate,
                    String linkHref,
                    String displaySize) {
        this.id = id;
        this.name = name;
        this.basename = basename;
        this.md5 = md5;
        this.creationDate = creationDate;
        this.lastUpdateDate = lastUpdateDate;
        this.linkHref = linkHref;
        this.displaySize = displaySize;
    }

    public static Resource folder(String name, String basename) {
        return new Resource(name, basename, true);
    }

    public URI getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getBasename() {
        return basename;
    }

    public String getMd5() {
        return md5;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public Date getLastUpdateDate() {
        return lastUpdateDate;
    }

    public String getLinkHref() {
        return linkHref;
    }

    public String getDisplaySize() {
        return displaySize;
    }

    public List<MetadataAttribute> getMetadataAttributes() {
        return metadataAttributes;
    }

    public void setMetadataAttributes(List<MetadataAttribute> metadataAttributes) {
        this.metadataAttributes = metadataAttributes;
    }

    /**
     * Scans the attributes in order and returns the values map of the first one whose key equals
     * the argument, or null if the list is empty or no key matches. For keys "a" and "b" and the
     * argument "b", the second attribute's map is returned.
     */
    public Map<String, String> getMetadataAttributeValuesByKey(String key) {
        if (!metadataAttributes.isEmpty()) {
            for (MetadataAttribute metadataAttribute : metadataAttributes) {
                if (metadataAttribute.getKey().equals(key)) {
                    return metadataAttribute.getValues();
                }
            }
        }

        return null;
    }

    public boolean isFolder() {
        return isFolder;
    }

    @Override
    public String toString() {
        // Lists every field except displaySize and isFolder.
        return "Resource{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", basename='" + basename + '\'' +
                ", md5='" + md5 + '\'' +
                ", creationDate=" + creationDate +
                ", lastUpdateDate=" + lastUpdateDate +
                ", linkHref='" + linkHref + '\'' +
                ", metadataAttributes=" + metadataAttributes +
                '}';
    }
}
