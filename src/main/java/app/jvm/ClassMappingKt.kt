package app.jvm

import kotlin.jvm.internal.ClassReference
import kotlin.reflect.KClass

// Primitive classes are mapped to their boxed wrapper classes
fun <T : Any> KClass<T>.getJavaClass(): Class<T> {
    // Only a KClass backed by ClassReference is accepted; any other implementation throws
    // ClassCastException here.
    val clazz = (this as ClassReference).jClass
    if (!clazz.isPrimitive) {
        return clazz as Class<T>
    }
    // Matches the JVM primitive names; the only primitive not listed, void, is returned unchanged.
    when(clazz.name) {
        "double"-> return java.lang.Double::class.java as Class<T>
        "int"-> return java.lang.Integer::class.java as Class<T>
        "float"-> return java.lang.Float::class.java as Class<T>
        "char"-> return java.lang.Character::class.java as Class<T>
        "long"-> return java.lang.Long::class.java as Class<T>
        "short"-> return java.lang.Short::class.java as Class<T>
        "byte"-> return java.lang.Byte::class.java as Class<T>
        "boolean"-> return java.lang.Boolean::class.java as Class<T>
        else -> return clazz as Class<T>
    }
}
