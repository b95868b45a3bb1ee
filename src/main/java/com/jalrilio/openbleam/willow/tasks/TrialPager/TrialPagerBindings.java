/*
 * Settings specific to Trial Pager: the list of page texts, plus optional labels for the button on
 * the pages before the last and on the last page.
 */
package com.jalrilio.openbleam.willow.tasks.TrialPager;

import com.jalrilio.openbleam.willow.annotations.Type;
import com.jalrilio.openbleam.willow.annotations.WillowProperty;

import java.util.List;

import lombok.Data;

/**
 * Trial Pager specific part of the configuration.
 */
@Data
public class TrialPagerBindings {

    /**
     * Must hold at least one page, because TrialPagerInstance shows element 0 as soon as it is
     * built.
     */
    @WillowProperty(description = "HTML text of each page", prettyName = "Pages", type = Type.LIST, listElementsType = Type.SMART_TEXT)
    private List<String> pages;

    @WillowProperty(description = "Button leading to the next page; Next by default", prettyName = "Next text", optional = true, type = Type.SMART_TEXT)
    private String nextText;

    @WillowProperty(description = "Button of the last page; OK by default", prettyName = "Done text", optional = true, type = Type.SMART_TEXT)
    private String doneText;
}
