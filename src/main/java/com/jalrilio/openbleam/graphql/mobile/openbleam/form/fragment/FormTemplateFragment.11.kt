package com.jalrilio.openbleam.graphql.mobile.openbleam.form.fragment

import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.ResponseField.Companion.forBoolean
import com.apollographql.apollo.api.ResponseField.Companion.forEnum
import com.apollographql.apollo.api.ResponseField.Companion.forFragment
import com.apollographql.apollo.api.ResponseField.Companion.forInt
import com.apollographql.apollo.api.ResponseField.Companion.forList
import com.apollographql.apollo.api.ResponseField.Companion.forString
import com.apollographql.apollo.api.ResponseField.Condition.Companion.typeCondition
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader
import com.jalrilio.openbleam.graphql.mobile.openbleam.form.type.ComponentType

// Form template fragment; AsEditable is the editable component with its
// type-conditioned sub-fragments.
class FormTemplateFragment(
  val __typename: String
) {
  /**
   * A form component that can be edited. The typed as* fields are populated only when __typename
   * matches their condition in RESPONSE_FIELDS.
   */
  data class AsEditable(
    val __typename: String,
    val type: ComponentType,
    val label: List<Label14>,
    val order: Int,
    val mandatory: Boolean,
    val readOnly: Boolean,
    val name: String,
    val asInputText: AsInputText?,
    val asInputNumeric: AsInputNumeric?,
    val asSelectPicker: AsSelectPicker?,
    val asCheckbox: AsCheckbox?,
    val asSignature: AsSignature?,
    val asDatePicker: AsDatePicker?,
    val asImagePicker: AsImagePicker?,
    val asBarcode: AsBarcode?,
    val asStringArrayEditableValue: AsStringArrayEditableValue?,
    val asStringEditableValue: AsStringEditableValue?,
    val asBoolEditableValue: AsBoolEditableValue?,
    val asFloatEditableValue: AsFloatEditableValue?
  ) {
    fun marshaller(): ResponseFieldMarshaller {
      return ResponseFieldMarshaller { writer ->
        writer.writeString(RESPONSE_FIELDS[0], __typename)
        writer.writeString(RESPONSE_FIELDS[1], type.rawValue)
        // Each Label14 serialises itself through its own marshaller, and a null list value writes
        // no items.
        writer.writeList(RESPONSE_FIELDS[2], label) { value, listItemWriter ->
          value?.forEach { item ->
            listItemWriter.writeObject(item.marshaller())
          }
        }
        writer.writeInt(RESPONSE_FIELDS[3], order)
        writer.writeBoolean(RESPONSE_FIELDS[4], mandatory)
        writer.writeBoolean(RESPONSE_FIELDS[5], readOnly)
        writer.writeString(RESPONSE_FIELDS[6], name)
        // A null fragment passes null, so nothing is written for fragments whose type condition
        // did not match.
        writer.writeFragment(asInputText?.marshaller())
        writer.writeFragment(asInputNumeric?.marshaller())
        writer.writeFragment(asSelectPicker?.marshaller())
        writer.writeFragment(asCheckbox?.marshaller())
        writer.writeFragment(asSignature?.marshaller())
        writer.writeFragment(asDatePicker?.marshaller())
        writer.writeFragment(asImagePicker?.marshaller())
        writer.writeFragment(asBarcode?.marshaller())
        writer.writeFragment(asStringArrayEditableValue?.marshaller())
        writer.writeFragment(asStringEditableValue?.marshaller())
        writer.writeFragment(asBoolEditableValue?.marshaller())
        writer.writeFragment(asFloatEditableValue?.marshaller())
      }
    }

    companion object {
      /**
       * Positions in this array are the contract. invoke reads index N, and the marshaller writes
       * index N, in the same order, so inserting or reordering an entry shifts every later read
       * and write.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        forString("__typename", "__typename", null, false, null),
        forEnum("type", "type", null, false, null),
        forList("label", "label", null, false, null),
        forInt("order", "order", null, false, null),
        forBoolean("mandatory", "mandatory", null, false, null),
        forBoolean("readOnly", "readOnly", null, false, null),
        forString("name", "name", null, false, null),
        forFragment(
          "__typename", "__typename", listOf(
          typeCondition(arrayOf("InputText"))
        )
        ),
        forFragment(
          "__typename", "__typename", listOf(
          typeCondition(arrayOf("InputNumeric"))
        )
        ),
        forFragment(
          "__typename", "__typename", listOf(
          typeCondition(arrayOf("SelectPicker"))
        )
        ),
        forFragment(
          "__typename", "__typename", listOf(
          typeCondition(arrayOf("Checkbox"))
        )
        ),
        forFragment(
          "__typename", "__typename", listOf(
          typeCondition(arrayOf("Signature"))
        )
        ),
        forFragment(
          "__typename", "__typename", listOf(
          typeCondition(arrayOf("DatePicker"))
        )
        ),
        forFragment(
          "__typename", "__typename", listOf(
          typeCondition(arrayOf("ImagePicker"))
        )
        ),
        forFragment(
          "__typename", "__typename", listOf(
          typeCondition(arrayOf("Barcode"))
        )
        ),
        forFragment(
          "__typename", "__typename", listOf(
          typeCondition(arrayOf("ImagePicker"))
        )
        ),
        forFragment(
          "__typename", "__typename", listOf(
          typeCondition(arrayOf("InputText","SelectPicker","DatePicker","Signature","Barcode"))
        )
        ),
        forFragment(
          "__typename", "__typename", listOf(
          typeCondition(arrayOf("Checkbox"))
        )
        ),
        forFragment(
          "__typename", "__typename", listOf(
          typeCondition(arrayOf("InputNumeric"))
        )
        )
      )

      /**
       * Builds an AsEditable from one response object. The reads must follow RESPONSE_FIELDS order
       * exactly.
       */
      operator fun invoke(reader: ResponseReader): AsEditable {
        val __typename = reader.readString(RESPONSE_FIELDS[0])!!
        // The enum arrives as its raw string, and ComponentType.safeValueOf maps it. The
        // marshaller writes it back through rawValue.
        val type = reader.readString(RESPONSE_FIELDS[1])!!.let { ComponentType.safeValueOf(it) }
        // A missing list or any null element throws NullPointerException through the !! calls,
        // matching the non-null List<Label14>.
        val label = reader.readList<Label14>(RESPONSE_FIELDS[2]) { reader ->
          reader.readObject<Label14> { reader ->
            Label14(reader)
          }
        }!!.map { it!! }
        // These scalars are declared non-nullable in RESPONSE_FIELDS, so an absent value fails
        // here with NullPointerException rather than defaulting.
        val order = reader.readInt(RESPONSE_FIELDS[3])!!
        val mandatory = reader.readBoolean(RESPONSE_FIELDS[4])!!
        val readOnly = reader.readBoolean(RESPONSE_FIELDS[5])!!
        val name = reader.readString(RESPONSE_FIELDS[6])!!
        // readFragment yields null unless __typename satisfies the entry's type condition, so at
        // most a few of the twelve fragment fields are non-null for any one object.
        val asInputText = reader.readFragment<AsInputText>(RESPONSE_FIELDS[7]) { reader ->
          AsInputText(reader)
        }
        val asInputNumeric = reader.readFragment<AsInputNumeric>(RESPONSE_FIELDS[8]) {
            reader -> AsInputNumeric(reader)
        }
        val asSelectPicker = reader.readFragment<AsSelectPicker>(RESPONSE_FIELDS[9]) {
            reader -> AsSelectPicker(reader)
        }
        val asCheckbox = reader.readFragment<AsCheckbox>(RESPONSE_FIELDS[10]) { reader ->
          AsCheckbox(reader)
        }
        val asSignature = reader.readFragment<AsSignature>(RESPONSE_FIELDS[11]) {
            reader -> AsSignature(reader)
        }
        val asDatePicker = reader.readFragment<AsDatePicker>(RESPONSE_FIELDS[12]) {
            reader -> AsDatePicker(reader)
        }
        val asImagePicker = reader.readFragment<AsImagePicker>(RESPONSE_FIELDS[13]) {
            reader -> AsImagePicker(reader)
        }
        val asBarcode = reader.readFragment<AsBarcode>(RESPONSE_FIELDS[14]) { reader ->
          AsBarcode(reader)
        }
        // Index 15 carries the same "ImagePicker" type condition as index 13, so one ImagePicker
        // response fills both asImagePicker and asStringArrayEditableValue.
        val asStringArrayEditableValue = reader.readFragment<AsStringArrayEditableValue>(RESPONSE_FIELDS[15]) {
            reader -> AsStringArrayEditableValue(reader)
        }
        // Index 16 matches any of five concrete types, so for those types this value is filled
        // alongside their own type-specific fragment, e.g. asInputText.
        val asStringEditableValue = reader.readFragment<AsStringEditableValue>(RESPONSE_FIELDS[16]) {
            reader -> AsStringEditableValue(reader)
        }
        val asBoolEditableValue = reader.readFragment<AsBoolEditableValue>(RESPONSE_FIELDS[17]) {
            reader -> AsBoolEditableValue(reader)
        }
        val asFloatEditableValue = reader.readFragment<AsFloatEditableValue>(RESPONSE_FIELDS[18]) {
            reader -> AsFloatEditableValue(reader)
        }

        return AsEditable(
          __typename = __typename,
          type = type,
          label = label,
          order = order,
          mandatory = mandatory,
          readOnly = readOnly,
          name = name,
          asInputText = asInputText,
          asInputNumeric = asInputNumeric,
          asSelectPicker = asSelectPicker,
          asCheckbox = asCheckbox,
          asSignature = asSignature,
          asDatePicker = asDatePicker,
          asImagePicker = asImagePicker,
          asBarcode = asBarcode,
          asStringArrayEditableValue = asStringArrayEditableValue,
          asStringEditableValue = asStringEditableValue,
          asBoolEditableValue = asBoolEditableValue,
          asFloatEditableValue = asFloatEditableValue
        )
      }
    }
  }
}
