// Stand-in for kSOAP2's PropertyInfo, which no registry here serves: only what USSOPAdapter uses.
package org.ksoap2.serialization;

/**
 * Name and type of one property of a KvmSerializable.
 */
public class PropertyInfo {

	public static final Class<String> STRING_CLASS = String.class;

	public String name;

	public Object type;
}
