package com.jalrilio.openbleam.graphql.mobile.openbleam.form.fragment

import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader
import com.apollographql.apollo.api.internal.ResponseWriter
import com.jalrilio.openbleam.graphql.mobile.openbleam.form.type.BarcodeType
import com.jalrilio.openbleam.graphql.mobile.openbleam.form.type.ComponentType
import com.jalrilio.openbleam.graphql.mobile.openbleam.form.type.ImagePickerSource

/**
 * Only __typename is carried at this level; the nested As* classes hold the fields of each
 * concrete component type.
 */
data class FormTemplateFragment(
  val __typename: String
) {

  /**
   * ImagePicker corresponds to the component where you can take pictures.
   */
  data class AsImagePicker(
    val __typename: String,
    val type: ComponentType,
    val label: List<Label8>,
    val order: Int,
    val mandatory: Boolean,
    val readOnly: Boolean,
    val name: String,
    /**
     * Sources correspond to the ways to select or add an image.
     */
    val sources: List<ImagePickerSource>,
    /**
     * Maximum number of images that the picker can contain.
     */
    val maxImages: Int?
  ) {
    /**
     * Enums are written as their rawValue strings, so a reader parsing them with safeValueOf gets
     * the same values back.
     */
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer: ResponseWriter ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      writer.writeString(RESPONSE_FIELDS[1], type.rawValue)
      writer.writeList(RESPONSE_FIELDS[2], label) { value, listItemWriter ->
        value?.forEach { listItemWriter.writeObject(it.marshaller()) }
      }
      writer.writeInt(RESPONSE_FIELDS[3], order)
      writer.writeBoolean(RESPONSE_FIELDS[4], mandatory)
      writer.writeBoolean(RESPONSE_FIELDS[5], readOnly)
      writer.writeString(RESPONSE_FIELDS[6], name)
      writer.writeList(RESPONSE_FIELDS[7], sources) { value, listItemWriter ->
        value?.forEach { listItemWriter.writeString(it.rawValue) }
      }
      // A null maxImages is written as null, since no image limit is given.
      writer.writeInt(RESPONSE_FIELDS[8], maxImages)
    }

    companion object {
      /**
       * Every non-optional field is unwrapped with !!, so a null value or a null list element in
       * the response throws instead of producing a partial component.
       */
      operator fun invoke(reader: ResponseReader): AsImagePicker {
        val __typename = reader.readString(RESPONSE_FIELDS[0])!!
        return AsImagePicker(
          __typename = __typename,
          type = reader.readString(RESPONSE_FIELDS[1])!!.let { ComponentType.safeValueOf(it) },
          label = reader.readList<Label8>(RESPONSE_FIELDS[2]) { listItemReader ->
            listItemReader.readObject<Label8> { objectReader -> Label8(objectReader) }
          }!!.map { it!! },
          order = reader.readInt(RESPONSE_FIELDS[3])!!,
          mandatory = reader.readBoolean(RESPONSE_FIELDS[4])!!,
          readOnly = reader.readBoolean(RESPONSE_FIELDS[5])!!,
          name = reader.readString(RESPONSE_FIELDS[6])!!,
          sources = reader.readList<ImagePickerSource>(RESPONSE_FIELDS[7]) { listItemReader ->
            ImagePickerSource.safeValueOf(listItemReader.readString())
          }!!.map { it!! },
          maxImages = reader.readInt(RESPONSE_FIELDS[8])
        )
      }

      /**
       * Each array index is the contract for both the reader and the marshaller below, so
       * reordering or inserting an entry shifts every field. Only maxImages is declared optional
       * (true), matching the nullable property.
       */
      private val RESPONSE_FIELDS = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forEnum("type", "type", null, false, null),
        ResponseField.forList("label", "label", null, false, null),
        ResponseField.forInt("order", "order", null, false, null),
        ResponseField.forBoolean("mandatory", "mandatory", null, false, null),
        ResponseField.forBoolean("readOnly", "readOnly", null, false, null),
        ResponseField.forString("name", "name", null, false, null),
        ResponseField.forList("sources", "sources", null, false, null),
        ResponseField.forInt("maxImages", "maxImages", null, true, null)
      )
    }
  }

  data class Label9(
    val __typename: String,
    val fragments: Fragments
  ) {
    /**
     * Label9 wraps an I18NStringFragment together with its own __typename.
     */
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer: ResponseWriter ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      // Fragment fields are written into the same object as __typename rather than nested,
      // mirroring how Fragments(reader) reads them from this same reader.
      fragments.marshaller().marshal(writer)
    }

    data class Fragments(
      val i18NStringFragment: I18NStringFragment
    ) {
      fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer: ResponseWriter ->
        writer.writeFragment(i18NStringFragment.marshaller())
      }

      companion object {
        /**
         * The fragment condition is null, so the fragment always applies; the !! throws if the
         * reader still yields no fragment.
         */
        operator fun invoke(reader: ResponseReader): Fragments {
          return Fragments(
            i18NStringFragment = reader.readFragment<I18NStringFragment>(RESPONSE_FIELDS[0]) { fragmentReader ->
              I18NStringFragment(fragmentReader)
            }!!)
        }

        private val RESPONSE_FIELDS = arrayOf(
          ResponseField.forFragment("__typename", "__typename", null)
        )
      }
    }

    companion object {
      operator fun invoke(reader: ResponseReader): Label9 {
        val __typename = reader.readString(RESPONSE_FIELDS[0])!!
        return Label9(
          __typename = __typename,
          fragments = Fragments(reader)
        )
      }

      /**
       * Only the first entry is indexed by the reader and marshaller here; the fragment fields are
       * described by Fragments' own array.
       */
      private val RESPONSE_FIELDS = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forString("__typename", "__typename", null, false, null))
    }
  }

  /**
   * Barcode is the component where you enter the barcode/QRCode.
   */
  data class AsBarcode(
    val __typename: String,
    val type: ComponentType,
    val label: List<Label9>,
    val order: Int,
    val mandatory: Boolean,
    val readOnly: Boolean,
    val name: String,
    /**
     * Barcode types to handle.
     */
    val barcodeTypes: List<BarcodeType>
  ) {
    /**
     * Field order and indexes mirror RESPONSE_FIELDS; barcodeTypes are written as raw strings in
     * list order.
     */
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer: ResponseWriter ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      writer.writeString(RESPONSE_FIELDS[1], type.rawValue)
      writer.writeList(RESPONSE_FIELDS[2], label) { value, listItemWriter ->
        value?.forEach { listItemWriter.writeObject(it.marshaller()) }
      }
      writer.writeInt(RESPONSE_FIELDS[3], order)
      writer.writeBoolean(RESPONSE_FIELDS[4], mandatory)
      writer.writeBoolean(RESPONSE_FIELDS[5], readOnly)
      writer.writeString(RESPONSE_FIELDS[6], name)
      writer.writeList(RESPONSE_FIELDS[7], barcodeTypes) { value, listItemWriter ->
        value?.forEach { listItemWriter.writeString(it.rawValue) }
      }
    }

    companion object {
      /**
       * Same rules as AsImagePicker: any null required field or list element throws, and enums go
       * through safeValueOf from their raw strings.
       */
      operator fun invoke(reader: ResponseReader): AsBarcode {
        val __typename = reader.readString(RESPONSE_FIELDS[0])!!
        return AsBarcode(
          __typename = __typename,
          type = reader.readString(RESPONSE_FIELDS[1])!!.let { ComponentType.safeValueOf(it) },
          label = reader.readList<Label9>(RESPONSE_FIELDS[2]) { listItemReader ->
            listItemReader.readObject<Label9> { objectReader -> Label9(objectReader) }
          }!!.map { it!! },
          order = reader.readInt(RESPONSE_FIELDS[3])!!,
          mandatory = reader.readBoolean(RESPONSE_FIELDS[4])!!,
          readOnly = reader.readBoolean(RESPONSE_FIELDS[5])!!,
          name = reader.readString(RESPONSE_FIELDS[6])!!,
          barcodeTypes = reader.readList<BarcodeType>(RESPONSE_FIELDS[7]) { listItemReader ->
            BarcodeType.safeValueOf(listItemReader.readString())
          }!!.map { it!! }
        )
      }

      private val RESPONSE_FIELDS = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forEnum("type", "type", null, false, null),
        ResponseField.forList("label", "label", null, false, null),
        ResponseField.forInt("order", "order", null, false, null),
        ResponseField.forBoolean("mandatory", "mandatory", null, false, null),
        ResponseField.forBoolean("readOnly", "readOnly", null, false, null),
        ResponseField.forString("name", "name", null, false, null),
        ResponseField.forList("barcodeTypes", "barcodeTypes", null, false, null)
      )
    }
  }
}
