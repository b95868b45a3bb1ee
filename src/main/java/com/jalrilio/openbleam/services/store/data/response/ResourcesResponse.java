/*
 * Plain holder for one page of listing results: the page data plus separate lists of sub-folders
 * and resources.
 */
package com.jalrilio.openbleam.services.store.data.response;

import com.jalrilio.openbleam.services.common.data.model.store.Resource;
import com.jalrilio.openbleam.services.common.data.response.Page;

import java.util.List;

/**
 * One page of a bucket folder: its sub-folders and its resources.
 */
public class ResourcesResponse {

    /**
     * All three fields stay null until they are set; getters hand back the lists as held, and
     * setters store them without copying.
     */
    private Page page;
    private List<Resource> folders;
    private List<Resource> resources;

    public Page getPage() {
        return page;
    }

    public void setPage(Page page) {
        this.page = page;
    }

    public List<Resource> getFolders() {
        return folders;
    }

    public void setFolders(List<Resource> folders) {
        this.folders = folders;
    }

    public List<Resource> getResources() {
        return resources;
    }

    public void setResources(List<Resource> resources) {
        this.resources = resources;
    }
}
