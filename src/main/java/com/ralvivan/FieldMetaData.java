/*
 * Holds per-field descriptors (name, id and a value metadata node) and a static registry that maps
 * each Encodable class to its map from field id to metadata. A lookup for an unregistered class
 * creates one instance of it reflectively, then reads the registry again. If that instance does
 * not register anything, the lookup returns null.
 */
package com.ralvivan;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class FieldMetaData implements Serializable {

	public static void addMetaDataMap(Class<? extends Encodable> structClass,
			Map<? extends FieldIdEnum, FieldMetaData> metaDataMap) {
		FieldMetaData.metaDataMap.put(structClass, metaDataMap);
	}

	public static Map<? extends FieldIdEnum, FieldMetaData> getMetaDataMap(
			Class<? extends Encodable> encodableClass) {
		if (!metaDataMap.containsKey(encodableClass)) {
			try {
				// The new instance is discarded; only its effect on the registry matters.
				// Reflection failures are rethrown as unchecked RuntimeExceptions.
				encodableClass.newInstance();
			} catch (InstantiationException e) {
				throw new RuntimeException(
						"InstantiationException for TBase class: "
								+ encodableClass.getName() + ", message: "
								+ e.getMessage());
			} catch (IllegalAccessException e) {
				throw new RuntimeException(
						"IllegalAccessException for TBase class: "
								+ encodableClass.getName() + ", message: "
								+ e.getMessage());
			}
		}
		return metaDataMap.get(encodableClass);
	}

	/**
	 * A later addMetaDataMap for the same class replaces the earlier map.
	 */
	private static Map<Class<? extends Encodable>, Map<? extends FieldIdEnum, FieldMetaData>> metaDataMap = new HashMap<>();
	public final byte fieldId;
	public final String fieldName;
	public final Node valueMetaData;

	public FieldMetaData(String fieldName, byte fieldId, Node valueMetaData) {
		this.fieldName = fieldName;
		this.fieldId = fieldId;
		this.valueMetaData = valueMetaData;
	}
}
