// Stand-in for kSOAP2's KvmSerializable, which no registry here serves: only what USSOPAdapter uses.
package org.ksoap2.serialization;

import java.util.Hashtable;

/**
 * An object whose properties a SOAP serializer reads and writes by index.
 */
public interface KvmSerializable {

	Object getProperty(int index);

	int getPropertyCount();

	@SuppressWarnings("rawtypes")
	void getPropertyInfo(int index, Hashtable properties, PropertyInfo info);

	void setProperty(int index, Object value);
}
