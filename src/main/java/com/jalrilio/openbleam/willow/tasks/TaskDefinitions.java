/*
 * Keeps a registry from task name to TaskDefinition, filled with the built-in tasks as soon as it
 * is constructed. Lookups use the inherited HashMap methods. Meta iterates the values to describe
 * every registered task, so any definition added here appears in the generated model.
 */
package com.jalrilio.openbleam.willow.tasks;

import com.jalrilio.openbleam.willow.tasks.BarcodeScanner.BarcodeScannerDefinition;
import com.jalrilio.openbleam.willow.tasks.ContextDebugger.ContextDebuggerDefinition;
import com.jalrilio.openbleam.willow.tasks.DataLoader.DataLoaderDefinition;
import com.jalrilio.openbleam.willow.tasks.DataSaver.DataSaverDefinition;
import com.jalrilio.openbleam.willow.tasks.GraphQlRequester.GraphQlRequesterDefinition;
import com.jalrilio.openbleam.willow.tasks.ListSelector.ListSelectorDefinition;
import com.jalrilio.openbleam.willow.tasks.MetroLine.MetroLineDefinition;
import com.jalrilio.openbleam.willow.tasks.MultiSearch.MultiSearchDefinition;
import com.jalrilio.openbleam.willow.tasks.OpenDocument.OpenDocumentDefinition;
import com.jalrilio.openbleam.willow.tasks.RestRequester.RestRequesterDefinition;
import com.jalrilio.openbleam.willow.tasks.ScriptExecutor.ScriptExecutorDefinition;
import com.jalrilio.openbleam.willow.tasks.SimpleForm.SimpleFormDefinition;
import com.jalrilio.openbleam.willow.tasks.SimpleInput.SimpleInputDefinition;
import com.jalrilio.openbleam.willow.tasks.SimpleMenu.SimpleMenuDefinition;
import com.jalrilio.openbleam.willow.tasks.SimpleText.SimpleTextDefinition;
import com.jalrilio.openbleam.willow.tasks.StateSaver.StateSaverDefinition;
import com.jalrilio.openbleam.willow.tasks.StoreUploader.StoreUploaderDefinition;
import com.jalrilio.openbleam.willow.tasks.TileMenu.TileMenuDefinition;
import com.jalrilio.openbleam.willow.tasks.TrialPager.TrialPagerDefinition;
import com.jalrilio.openbleam.willow.tasks.UbcodeReader.UbcodeReaderDefinition;

import java.util.HashMap;

/**
 * A collection of available tasks, indexed by their name
 */
public class TaskDefinitions extends HashMap<String, TaskDefinition> {

    /**
     * Registration happens in the constructor, so a new registry already holds all twenty built-in
     * definitions and is never empty.
     */
    public TaskDefinitions() {

        this.registerCommonTasks();
    }

    /**
     * Each definition is created once here and the same instance is shared by every lookup of its
     * name. Order of these calls matters only when two definitions report the same name, because
     * the later one wins.
     */
    private void registerCommonTasks() {

        this.registerTask(new SimpleTextDefinition());
        this.registerTask(new SimpleInputDefinition());
        this.registerTask(new SimpleMenuDefinition());
        this.registerTask(new SimpleFormDefinition());

        this.registerTask(new ContextDebuggerDefinition());
        this.registerTask(new GraphQlRequesterDefinition());
        this.registerTask(new MetroLineDefinition());
        this.registerTask(new ScriptExecutorDefinition());
        this.registerTask(new MultiSearchDefinition());
        this.registerTask(new OpenDocumentDefinition());
        this.registerTask(new RestRequesterDefinition());
        this.registerTask(new StateSaverDefinition());
        this.registerTask(new BarcodeScannerDefinition());
        this.registerTask(new TrialPagerDefinition());
        this.registerTask(new UbcodeReaderDefinition());
        this.registerTask(new TileMenuDefinition());
        this.registerTask(new ListSelectorDefinition());
        this.registerTask(new DataSaverDefinition());
        this.registerTask(new DataLoaderDefinition());
        this.registerTask(new StoreUploaderDefinition());
    }

    /**
     * The key comes from the definition's own getName(), not from any argument. Registering a
     * definition under a name already present replaces the earlier one, since HashMap.put
     * overwrites. Being public, this also lets callers add further tasks after construction, and
     * they then take part in Meta's output too.
     */
    public void registerTask(final TaskDefinition task) {

        this.put(task.getName(), task);
    }
}
