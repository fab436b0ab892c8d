// Stand-in for Bukkit's PersistentDataType: the Java type a stored value has.
package org.bukkit.persistence;

public final class PersistentDataType<T> {

    public static final PersistentDataType<Integer> INTEGER = new PersistentDataType<>(Integer.class);

    private final Class<T> complexType;

    private PersistentDataType(Class<T> complexType) { this.complexType = complexType; }

    public Class<T> getComplexType() { return complexType; }
}
