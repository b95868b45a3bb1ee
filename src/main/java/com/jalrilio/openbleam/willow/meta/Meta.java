/*
 * Describes every registered task by reflection. For each TaskDefinition it reads the class's
 * WillowTaskDefinition annotation. It then walks the configuration class named there, up through
 * its superclasses, and turns each WillowProperty field into a Property whose Nature records its
 * type. STRUCT properties and list elements given by class recurse into that class's own declared
 * fields. Fields declared directly in TaskConfiguration are flagged as common. The per-task
 * results are logged and gathered into one MetaModel.
 */
package com.jalrilio.openbleam.willow.meta;

import android.util.Log;

import com.jalrilio.openbleam.willow.annotations.Type;
import com.jalrilio.openbleam.willow.annotations.WillowProperty;
import com.jalrilio.openbleam.willow.annotations.WillowTaskDefinition;
import com.jalrilio.openbleam.willow.meta.model.MetaModel;
import com.jalrilio.openbleam.willow.meta.model.Nature;
import com.jalrilio.openbleam.willow.meta.model.Property;
import com.jalrilio.openbleam.willow.meta.model.Task;
import com.jalrilio.openbleam.willow.tasks.TaskConfiguration;
import com.jalrilio.openbleam.willow.tasks.TaskDefinition;
import com.jalrilio.openbleam.willow.tasks.TaskDefinitions;

import java.lang.reflect.Field;
import java.util.LinkedList;
import java.util.List;

public class Meta {

    private final TaskDefinitions taskDefinitions;

    public Meta(final TaskDefinitions taskDefinitions) {

        this.taskDefinitions = taskDefinitions;
    }

    /**
     * Tasks appear in the iteration order of the registry's HashMap, not in the order they were
     * registered.
     */
    public MetaModel generate() {

        final List<Task> tasks = new LinkedList<>();
        for (final TaskDefinition currentTaskDefinition : taskDefinitions.values()) {

            tasks.add(handleTask(currentTaskDefinition));
        }

        return new MetaModel(tasks);
    }

    private Task handleTask(final TaskDefinition taskDefinition) {

        // Each registered definition class is expected to carry this annotation. Its
        // configurationClass decides which fields are described.
        final WillowTaskDefinition taskAnnotation = taskDefinition.getClass().getAnnotation(WillowTaskDefinition.class);
        Log.i("willow", taskAnnotation.toString());

        // Properties come out subclass first. A configuration extending TaskConfiguration lists
        // its own fields before padding, title and the other common ones.
        final List<Property> properties = extractPropertiesWithInheritance(taskAnnotation.configurationClass());
        for (final Property currentProperty : properties) {

            Log.i("willow", currentProperty.toString());
        }

        final Task task = new Task(

                taskAnnotation.id(),
                taskAnnotation.description(),
                taskAnnotation.prettyName(),
                properties
        );

        return task;
    }

    private List<Property> extractPropertiesWithInheritance(final Class klass) {

        final List<Property> result = new LinkedList<>();

        // As long as we have not reached Object (class hierarchy's top)
        Class currentClass = klass;
        while (currentClass != null && currentClass != Object.class) {

            // Add properties _of this particular class_ only (not its superclasses)
            result.addAll(extractProperties(currentClass));

            // We will proceed with superclass, until we reach Object (top-most)
            currentClass = currentClass.getSuperclass();
        }

        return result;
    }

    private List<Property> extractProperties(final Class klass) {

        final List<Property> result = new LinkedList<>();

        // Only fields declared in this class are read, private ones included. Reflection gives no
        // fixed order, so property order within one class can vary.
        for (final Field currentField : klass.getDeclaredFields()) {

            final WillowProperty currentAnnotation = currentField.getAnnotation(WillowProperty.class);
            if (currentAnnotation != null) {

                final Property currentProperty = annotationToProperty(klass, currentField, currentAnnotation);
                result.add(currentProperty);
            }
        }

        return result;
    }

    /**
     * klass is the class that declares field. Here it only decides the common flag.
     */
    private Property annotationToProperty(final Class klass, final Field field, final WillowProperty annotation) {

        final Nature nature = new Nature();
        nature.setType(annotation.type());
        if (annotation.type() == Type.STRUCT) {

            Class structClass = annotation.structClass();
            // Void.TYPE is the marker for "no struct class given".
            if (structClass == Void.TYPE) {

                // Without an explicit struct class, the field's declared type describes the struct
                structClass = field.getType();
            }

            // Unlike the task configuration, the struct's superclasses are not walked; only its
            // own annotated fields are described.
            nature.setStructProperties(extractProperties(structClass));
        }
        else if (annotation.type() == Type.LIST) {

            final Nature elementsNature = new Nature();

            final Type elementsType = annotation.listElementsType();
            final Class elementsClass = annotation.listElementsClass();

            // Either listElementsType or listElementsClass is mandatory
            if (elementsType == Type.NONE && elementsClass == Void.TYPE) {

                // MetaException propagates out of generate(), so one misdeclared list stops the
                // whole model from being built.
                throw new MetaException("When the type of a property is LIST, either 'listElementsType' or 'listElementsClass' must be provided");
            }

            // We do not want both listElementsType and listElementsClass
            if (elementsType != Type.NONE && elementsClass != Void.TYPE) {

                throw new MetaException("When the type of a property is LIST, only *one* of 'listElementsType' and 'listElementsClass' must be provided");
            }


            // The two checks above leave exactly one of the two settings present, so exactly one
            // of these branches runs.
            if (elementsType != Type.NONE) {

                // If type is listElementsType: simple
                elementsNature.setType(elementsType);
            }
            else if (elementsClass != Void.TYPE) {

                // If type is listElementsClass: struct
                elementsNature.setType(Type.STRUCT);
                // For example, the links list in TaskConfiguration gets a STRUCT element nature
                // built from Link's own annotated fields.
                elementsNature.setStructProperties(extractProperties(elementsClass));
            }

            nature.setListElementsNature(elementsNature);
        }

        // An empty prettyName falls back to the Java field name. A field annotated without
        // prettyName would show as, say, links, while title keeps "Title". The introducedIn value
        // becomes since.
        final Property property = new Property(

                field.getName(),
                annotation.prettyName().length() > 0 ? annotation.prettyName() : field.getName(),
                annotation.description(),
                nature,
                annotation.optional(),
                annotation.introducedIn(),
                annotation.deprecatedSince(),
                // Data defined in TaskConfiguration is common to *all* tasks
                klass == TaskConfiguration.class
        );

        return property;
    }
}
