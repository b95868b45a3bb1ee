/*
 * Models a form template as a tree of immutable data classes. The template holds localized titles,
 * a workspace, its authors and its components. Each component may carry an AsImage view or an
 * AsEditable view, and AsEditable in turn may carry kind-specific views such as AsInputText or
 * AsSelectPicker. Gson reads and writes all of it field by field, so only constructor properties
 * reach the JSON.
 */
package com.jalrilio.openbleam.graphql.mobile.openbleam_offline.form.fragment

import com.google.gson.annotations.SerializedName
import com.jalrilio.openbleam.graphql.mobile.openbleam_offline.form.type.BarcodeType
import com.jalrilio.openbleam.graphql.mobile.openbleam_offline.form.type.ComponentType
import com.jalrilio.openbleam.graphql.mobile.openbleam_offline.form.type.DatePickerType
import com.jalrilio.openbleam.graphql.mobile.openbleam_offline.form.type.ImagePickerSource
import com.jalrilio.openbleam.graphql.mobile.openbleam_offline.form.type.InputTextType
import java.net.URI

/**
 * A form template as the offline sync receives it and as it is stored (Gson JSON) in t_form_template.
 * Only Gson and Kotlin code read and build it, so it carries no Apollo reader or marshaller. The
 * constructors take the names the builders in OfflineFormTemplate.2.kt use (node, value); the JSON
 * keys and the read-side properties are the selected names (nodeId, stringValue, ...).
 */
data class FormTemplateToSyncFragment(
  val typename: String,
  val id: URI,
  val name: String,
  val title: List<Title>,
  val workspace: Workspace,
  val components: List<Component>,
  val labels: List<String>,
  val createdBy: CreatedBy,
  val creationDate: String,
  val lastUpdatedBy: LastUpdatedBy,
  val lastUpdateDate: String
) {
  /**
   * A title entry; the list holds one I18NStringFragment per entry, wrapped in Fragments.
   */
  data class Title(
    val typename: String,
    val fragments: Fragments
  ) {
    data class Fragments(
      val i18NStringFragment: I18NStringFragment
    )
  }

  /**
   * nodeId has a getter and no backing field, so Gson, which works on fields, sees only node and
   * writes its value once, under the key nodeId.
   */
  data class Workspace(
    val typename: String,
    @SerializedName("nodeId") val node: URI
  ) {
    val nodeId: URI
      get() = node
  }

  /**
   * Unlike the workspace id, the author id may be null.
   */
  data class CreatedBy(
    val typename: String,
    @SerializedName("nodeId") val node: URI?
  ) {
    val nodeId: URI?
      get() = node
  }

  data class LastUpdatedBy(
    val typename: String,
    @SerializedName("nodeId") val node: URI?
  ) {
    val nodeId: URI?
      get() = node
  }

  /**
   * The kind-independent part of a component; asImage and asEditable hold the kind-specific views,
   * and either may be null. type, label and order are repeated inside those views.
   */
  data class Component(
    val typename: String,
    val type: ComponentType,
    val label: List<Label13>,
    val order: Int,
    val asImage: AsImage?,
    val asEditable: AsEditable?
  )

  /**
   * An image component; urls is required but may be empty.
   */
  data class AsImage(
    val typename: String,
    val type: ComponentType,
    val label: List<Label>,
    val order: Int,
    val urls: List<String>
  )

  /**
   * An editable component's common fields, plus one nullable slot for each kind of input and each
   * kind of held value; the slots are independent properties, so readers must null-check each one.
   */
  data class AsEditable(
    val typename: String,
    val type: ComponentType,
    val label: List<Label12>,
    val order: Int,
    val mandatory: Boolean,
    val readOnly: Boolean,
    val name: String,
    val asInputText: AsInputText?,
    val asInputNumeric: AsInputNumeric?,
    val asSelectPicker: AsSelectPicker?,
    val asDatePicker: AsDatePicker?,
    val asImagePicker: AsImagePicker?,
    val asBarcode: AsBarcode?,
    val asStringArrayEditableValue: AsStringArrayEditableValue?,
    val asFloatEditableValue: AsFloatEditableValue?,
    val asStringEditableValue: AsStringEditableValue?,
    val asBoolEditableValue: AsBoolEditableValue?
  )

  data class AsInputText(
    val typename: String,
    val type: ComponentType,
    val label: List<Label1>,
    val order: Int,
    val mandatory: Boolean,
    val readOnly: Boolean,
    val name: String,
    val inputTextType: InputTextType
  )

  /**
   * min, max and step are each nullable on their own, so one bound can be given without the other.
   */
  data class AsInputNumeric(
    val typename: String,
    val type: ComponentType,
    val label: List<Label2>,
    val order: Int,
    val mandatory: Boolean,
    val readOnly: Boolean,
    val name: String,
    val min: Double?,
    val max: Double?,
    val step: Double?
  )

  data class AsSelectPicker(
    val typename: String,
    val type: ComponentType,
    val label: List<Label3>,
    val order: Int,
    val mandatory: Boolean,
    val readOnly: Boolean,
    val name: String,
    val options: List<Option>
  )

  /**
   * A select option: a list of localized labels and a plain string value.
   */
  data class Option(
    val typename: String,
    val label: List<Label4>,
    val value: String
  )

  data class AsDatePicker(
    val typename: String,
    val type: ComponentType,
    val label: List<Label5>,
    val order: Int,
    val mandatory: Boolean,
    val readOnly: Boolean,
    val name: String,
    val datePickerType: DatePickerType
  )

  /**
   * Both sources and maxImages may be null, unlike the required barcodeTypes list of AsBarcode.
   */
  data class AsImagePicker(
    val typename: String,
    val type: ComponentType,
    val label: List<Label6>,
    val order: Int,
    val mandatory: Boolean,
    val readOnly: Boolean,
    val name: String,
    val sources: List<ImagePickerSource>?,
    val maxImages: Int?
  )

  data class AsBarcode(
    val typename: String,
    val type: ComponentType,
    val label: List<Label7>,
    val order: Int,
    val mandatory: Boolean,
    val readOnly: Boolean,
    val name: String,
    val barcodeTypes: List<BarcodeType>
  )

  /**
   * As with Workspace, the JSON key is values while the constructor takes value; the values getter
   * returns the same list.
   */
  data class AsStringArrayEditableValue(
    val typename: String,
    val type: ComponentType,
    val label: List<Label8>,
    val order: Int,
    val mandatory: Boolean,
    val readOnly: Boolean,
    val name: String,
    @SerializedName("values") val value: List<String>?
  ) {
    val values: List<String>?
      get() = value
  }

  /**
   * Uses the key stringValue and reads back through the stringValue getter; boolValue and
   * floatValue below follow the same pattern.
   */
  data class AsStringEditableValue(
    val typename: String,
    val type: ComponentType,
    val label: List<Label9>,
    val order: Int,
    val mandatory: Boolean,
    val readOnly: Boolean,
    val name: String,
    @SerializedName("stringValue") val value: String?
  ) {
    val stringValue: String?
      get() = value
  }

  data class AsBoolEditableValue(
    val typename: String,
    val type: ComponentType,
    val label: List<Label10>,
    val order: Int,
    val mandatory: Boolean,
    val readOnly: Boolean,
    val name: String,
    @SerializedName("boolValue") val value: Boolean?
  ) {
    val boolValue: Boolean?
      get() = value
  }

  /**
   * floatValue is a Kotlin Double, so Gson reads the JSON number at double precision.
   */
  data class AsFloatEditableValue(
    val typename: String,
    val type: ComponentType,
    val label: List<Label11>,
    val order: Int,
    val mandatory: Boolean,
    val readOnly: Boolean,
    val name: String,
    @SerializedName("floatValue") val value: Double?
  ) {
    val floatValue: Double?
      get() = value
  }

  /**
   * Label and Label1 to Label13 have the same shape but are distinct types, each tied to one view:
   * a Label1 list cannot be assigned where a Label2 list is expected, so moving labels between
   * views means rebuilding them.
   */
  data class Label(
    val typename: String,
    val fragments: Fragments
  ) {
    data class Fragments(
      val i18NStringFragment: I18NStringFragment
    )
  }

  data class Label1(
    val typename: String,
    val fragments: Fragments
  ) {
    data class Fragments(
      val i18NStringFragment: I18NStringFragment
    )
  }

  data class Label2(
    val typename: String,
    val fragments: Fragments
  ) {
    data class Fragments(
      val i18NStringFragment: I18NStringFragment
    )
  }

  data class Label3(
    val typename: String,
    val fragments: Fragments
  ) {
    data class Fragments(
      val i18NStringFragment: I18NStringFragment
    )
  }

  data class Label4(
    val typename: String,
    val fragments: Fragments
  ) {
    data class Fragments(
      val i18NStringFragment: I18NStringFragment
    )
  }

  data class Label5(
    val typename: String,
    val fragments: Fragments
  ) {
    data class Fragments(
      val i18NStringFragment: I18NStringFragment
    )
  }

  data class Label6(
    val typename: String,
    val fragments: Fragments
  ) {
    data class Fragments(
      val i18NStringFragment: I18NStringFragment
    )
  }

  data class Label7(
    val typename: String,
    val fragments: Fragments
  ) {
    data class Fragments(
      val i18NStringFragment: I18NStringFragment
    )
  }

  data class Label8(
    val typename: String,
    val fragments: Fragments
  ) {
    data class Fragments(
      val i18NStringFragment: I18NStringFragment
    )
  }

  data class Label9(
    val typename: String,
    val fragments: Fragments
  ) {
    data class Fragments(
      val i18NStringFragment: I18NStringFragment
    )
  }

  data class Label10(
    val typename: String,
    val fragments: Fragments
  ) {
    data class Fragments(
      val i18NStringFragment: I18NStringFragment
    )
  }

  data class Label11(
    val typename: String,
    val fragments: Fragments
  ) {
    data class Fragments(
      val i18NStringFragment: I18NStringFragment
    )
  }

  data class Label12(
    val typename: String,
    val fragments: Fragments
  ) {
    data class Fragments(
      val i18NStringFragment: I18NStringFragment
    )
  }

  /**
   * Labels of the top-level Component; each nested view carries its own label list.
   */
  data class Label13(
    val typename: String,
    val fragments: Fragments
  ) {
    data class Fragments(
      val i18NStringFragment: I18NStringFragment
    )
  }
}
