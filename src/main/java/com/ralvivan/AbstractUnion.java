/*
 * Holds a value for at most one of a union's fields, tracks which field is set, and encodes or
 * decodes it through a Codec. write and read pick a scheme by the codec's scheme type from a
 * static map filled when the class loads. One scheme writes a short field id followed by the
 * value. The other frames the value as a single-field struct ended by a stop field. Subclasses
 * supply field lookup, type checks and value encoding through the abstract hooks, and copying
 * recurses through nested collections.
 */
package com.ralvivan;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class AbstractUnion<T extends AbstractUnion<?, ?>, F extends FieldIdEnum> implements Encodable<T, F>  {
    /**
     * Keyed by the class a codec reports from getSchemeType; only the static block fills it, so
     * any other key finds no factory.
     */
    private static final Map<Class<? extends EncoderHolder>, SchemeFactory> SCHEMES = new HashMap();
    /**
     * Set and cleared together with value by the setters, clear and both read schemes; a null here
     * means no field is set.
     */
    protected F setField;
    protected Object value;

    /**
     * Deep copy: Encodables copy themselves, ByteBuffers go through BufferUtils, and Lists, Sets
     * and Maps are rebuilt element by element. Any other object, such as a String or boxed number,
     * is returned as the same reference.
     */
    private static Object copyValue(Object object) {
        if (object instanceof Encodable) {
            return ((Encodable) object).deepCopy();
        } else if (object instanceof ByteBuffer) {
            return BufferUtils.copy((ByteBuffer) object);
        } else {
            return object instanceof List ? copyList((List) object) : (object instanceof Set ? copySet((Set) object) : (object instanceof Map ? copyMap((Map) object) : object));
        }
    }

    /**
     * Keys are deep-copied as well as values; the result is a HashMap whatever map implementation
     * came in, so a sorted input does not keep its order.
     */
    private static Map copyMap(Map<Object, Object> map) {
        Map copy = new HashMap();
        Iterator iterator = map.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            copy.put(copyValue(entry.getKey()), copyValue(entry.getValue()));
        }

        return copy;
    }

    private static Set copySet(Set set) {
        // The result is a HashSet regardless of the input set's type.
        HashSet copy = new HashSet();
        Iterator iterator = set.iterator();

        while (iterator.hasNext()) {
            Object element = iterator.next();
            copy.add(copyValue(element));
        }

        return copy;
    }

    private static List copyList(List list) {
        // Presized to the source length; element order is kept.
        ArrayList copy = new ArrayList(list.size());
        Iterator iterator = list.iterator();

        while (iterator.hasNext()) {
            Object element = iterator.next();
            copy.add(copyValue(element));
        }

        return copy;
    }

    protected AbstractUnion() {
        this.setField = null;
        this.value = null;
    }

    protected AbstractUnion(F setField, Object value) {
        this.setFieldValue(setField, value);
    }

    /**
     * Copy constructor: the other union must have the very same runtime class, otherwise
     * ClassCastException. The value is deep-copied through copyValue, while the field constant is
     * shared.
     */
    protected AbstractUnion(AbstractUnion<T, F> other) {
        if (!other.getClass().equals(this.getClass())) {
            throw new ClassCastException();
        } else {
            this.setField = other.setField;
            this.value = copyValue(other.value);
        }
    }

    @Override
    public void write(Codec codec) throws BaseException {
        // obtain builds a new scheme object on every call. A codec whose scheme type is neither
        // registered key gets null from the map and fails here.
        SCHEMES.get(codec.getSchemeType()).obtain().write(codec, this);
    }

    @Override
    public void read(Codec codec) throws BaseException {
        SCHEMES.get(codec.getSchemeType()).obtain().read(codec, this);
    }

    @Override
    public final void clear() {
        this.setField = null;
        this.value = null;
    }

    public F getSetField() {
        return this.setField;
    }

    /**
     * Fields are compared by identity. Asking for any field other than the set one throws,
     * including asking for a real field while the union is unset.
     */
    public Object getFieldValue(F setField) {
        if (setField != this.setField) {
            throw new IllegalArgumentException("Cannot get the value of field " + setField + " because union's set field is " + this.setField);
        } else {
            return this.getValue();
        }
    }

    /**
     * The int id is narrowed to short before fieldForId sees it, so ids outside short range wrap,
     * e.g. 32768 becomes -32768.
     */
    public Object getFieldValueById(int fieldId) {
        return this.getFieldValue(this.fieldForId((short) fieldId));
    }

    public boolean isSet() {
        return this.setField != null;
    }

    public boolean isSetFieldById(int fieldId) {
        return this.isSetField(this.fieldForId((short) fieldId));
    }

    /**
     * Passing null returns true exactly when nothing is set.
     */
    public boolean isSetField(F field) {
        return this.setField == field;
    }

    public Object getValue() {
        return this.value;
    }

    public void setFieldValue(F setField, Object value) {
        // checkType runs first, so a rejected value throws ClassCastException before either field
        // changes.
        this.checkType(setField, value);
        this.setField = setField;
        this.value = value;
    }

    public void setFieldValueById(int fieldId, Object value) {
        this.setFieldValue(this.fieldForId((short) fieldId), value);
    }

    @Override
    public String toString() {
        // Renders as <AbstractUnion name:value> using the base class name, not the subclass name;
        // an unset union renders as "<AbstractUnion >". ByteBuffer contents are written by
        // BufferUtils instead of ByteBuffer.toString.
        StringBuilder builder = new StringBuilder();
        builder.append("<");
        builder.append(AbstractUnion.class.getSimpleName());
        builder.append(" ");
        Object fieldValue;
        Object descriptor;
        if (this.getSetField() != null) {
            fieldValue = this.getValue();
            descriptor = this.getFieldMetaData(this.getSetField());
            builder.append(((FieldDescriptor) descriptor).name);
            builder.append(":");
            if (fieldValue instanceof ByteBuffer) {
                BufferUtils.append((ByteBuffer) fieldValue, builder);
            } else {
                builder.append(fieldValue.toString());
            }
        }

        builder.append(">");
        return builder.toString();
    }

    /**
     * Hooks the schemes below rely on: readValue and writeValue for the id-prefixed form, and
     * readField, writeTupleValue and getStructDesc for the struct form.
     */
    protected abstract F fieldForId(short fieldId);

    protected abstract Object readField(Codec codec, FieldDescriptor field) throws BaseException;

    protected abstract Object readValue(Codec codec, short fieldId) throws BaseException;

    protected abstract void checkType(F field, Object value) throws ClassCastException;

    protected abstract FieldDescriptor getFieldMetaData(F field);

    protected abstract StructDescriptor getStructDesc();

    protected abstract void writeTupleValue(Codec codec) throws BaseException;

    protected abstract void writeValue(Codec codec) throws BaseException;

    static {
        // Runs at class initialization after SCHEMES is assigned; StructScheme.class maps to the
        // struct form and BitSetType.class to the id-prefixed form.
        SCHEMES.put(StructScheme.class, new TupleUnionSchemeFactory());
        SCHEMES.put(BitSetType.class, new StandardUnionSchemeFactory());
    }

    /**
     * Id-prefixed form: a short field id followed directly by the value, with no struct framing.
     */
    private static class StandardUnionScheme extends BitSetType {
        @Override
        public void write(Codec codec, Encodable encodable) throws BaseException {
            writeUnion(codec, (AbstractUnion) encodable);
        }

        @Override
        public void read(Codec codec, Encodable encodable) throws BaseException {
            readUnion(codec, (AbstractUnion) encodable);
        }

        public void readUnion(Codec codec, AbstractUnion union) throws BaseException {
            // Reset first so that a failed or null read leaves the union unset rather than holding
            // the previous field and value.
            union.setField = null;
            union.value = null;
            short fieldId = codec.readShort();
            union.value = union.readValue(codec, fieldId);
            // A null from readValue leaves setField null, so the union reads back as unset.
            if (union.value != null) {
                union.setField = union.fieldForId(fieldId);
            }

        }

        public void writeUnion(Codec codec, AbstractUnion union) throws BaseException {
            // Writing needs both a set field and a non-null value; otherwise EncodeException is
            // thrown and nothing is written.
            if (union.getSetField() != null && union.getValue() != null) {
                codec.writeShort(union.setField.getFieldId());
                union.writeValue(codec);
            } else {
                throw new EncodeException("Cannot write a TUnion with no set value!");
            }
        }
    }

    /**
     * Each obtain call returns a new StandardUnionScheme; nothing is cached.
     */
    private static class StandardUnionSchemeFactory implements SchemeFactory {
        public AbstractUnion.StandardUnionScheme createScheme() {
            return new AbstractUnion.StandardUnionScheme();
        }

        @Override
        public EncoderHolder obtain() {
            return this.createScheme();
        }
    }

    /**
     * Struct form: the value is framed as a struct holding one field header, the value, then a
     * stop field.
     */
    private static class TupleUnionScheme extends StructScheme {
        @Override
        public void write(Codec codec, Encodable encodable) throws BaseException {
            writeUnion(codec, (AbstractUnion) encodable);
        }

        @Override
        public void read(Codec codec, Encodable encodable) throws BaseException {
            readUnion(codec, (AbstractUnion) encodable);
        }

        public void readUnion(Codec codec, AbstractUnion union) throws BaseException {
            union.setField = null;
            union.value = null;
            codec.readStructBegin();
            FieldDescriptor field = codec.readFieldBegin();
            // The field header read from the codec supplies the id; as in the other scheme, a null
            // value leaves the union unset.
            if ((union.value = union.readField(codec, field)) != null) {
                union.setField = union.fieldForId(field.id);
            }

            codec.readFieldEnd();
            // consumes the field that closes the struct
            codec.readFieldBegin();
            codec.readStructEnd();
        }

        public void writeUnion(Codec codec, AbstractUnion union) throws BaseException {
            if (union.getSetField() != null && union.getValue() != null) {
                // readUnion expects exactly this order: struct begin, one field header from
                // getFieldMetaData, value, field end, stop, struct end.
                codec.writeStructBegin(union.getStructDesc());
                codec.writeFieldBegin(union.getFieldMetaData(union.setField));
                union.writeTupleValue(codec);
                codec.writeFieldEnd();
                codec.writeFieldStop();
                codec.writeStructEnd();
            } else {
                throw new EncodeException("Cannot write a TUnion with no set value!");
            }
        }
    }

    /**
     * Each obtain call returns a new TupleUnionScheme; nothing is cached.
     */
    private static class TupleUnionSchemeFactory implements SchemeFactory {
        public AbstractUnion.TupleUnionScheme createScheme() {
            return new AbstractUnion.TupleUnionScheme();
        }

        @Override
        public EncoderHolder obtain() {
            return this.createScheme();
        }
    }
}
