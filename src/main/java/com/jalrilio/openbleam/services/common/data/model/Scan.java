package com.jalrilio.openbleam.services.common.data.model;

import java.net.URI;
import java.util.Date;

/**
 * A scan of a bleam kept in the t_scan table: the cover the scenario gave for it (template,
 * design, bindings, sources) and the thing it is paired with. A scan the server could not resolve
 * has no cover. The scan is known by the id of its scan event.
 */
public class Scan {

    private URI id;
    private final Date createdDate;
    private Date updatedDate;
    private String coverDesignUrl;
    private String coverDesignMd5;
    private String coverTemplateUrl;
    private String coverTemplateMd5;
    private String bindings;
    private String coverSources;
    private final URI userId;
    private final URI eventId;
    private final Bleam bleam;
    private Thing thing;

    public Scan(Date createdDate, String coverDesignUrl, String coverDesignMd5, String coverTemplateUrl,
                String coverTemplateMd5, String bindings, String coverSources, URI userId, URI eventId,
                Bleam bleam, Thing thing) {
        this(eventId, createdDate, userId, bleam);
        this.coverDesignUrl = coverDesignUrl;
        this.coverDesignMd5 = coverDesignMd5;
        this.coverTemplateUrl = coverTemplateUrl;
        this.coverTemplateMd5 = coverTemplateMd5;
        this.bindings = bindings;
        this.coverSources = coverSources;
        this.thing = thing;
    }

    public Scan(URI eventId, Date date, URI userId, Bleam bleam) {
        this.id = eventId;
        this.eventId = eventId;
        this.createdDate = date;
        this.updatedDate = date;
        this.userId = userId;
        this.bleam = bleam;
    }

    public URI getId() {
        return id;
    }

    public void setId(URI id) {
        this.id = id;
    }

    public Date getCreatedDate() {
        return createdDate;
    }

    public Date getUpdatedDate() {
        return updatedDate;
    }

    public void setUpdatedDate(Date updatedDate) {
        this.updatedDate = updatedDate;
    }

    public String getCoverDesignUrl() {
        return coverDesignUrl;
    }

    public String getCoverDesignMd5() {
        return coverDesignMd5;
    }

    public String getCoverTemplateUrl() {
        return coverTemplateUrl;
    }

    public String getCoverTemplateMd5() {
        return coverTemplateMd5;
    }

    public String getBindings() {
        return bindings;
    }

    public String getCoverSources() {
        return coverSources;
    }

    public URI getUserId() {
        return userId;
    }

    public URI getEventId() {
        return eventId;
    }

    public Bleam getBleam() {
        return bleam;
    }

    public Thing getThing() {
        return thing;
    }

    /**
     * True when the scan has a cover to show: its template and its design.
     */
    public boolean hasCoverable() {
        return coverTemplateUrl != null && coverDesignUrl != null;
    }

    /**
     * A scan the server could not resolve, saved without a cover.
     */
    public boolean isWrongScan() {
        return !hasCoverable();
    }
}
