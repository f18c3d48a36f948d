/*
 * Converts a Kotlin class reference into its Java Class. When that class is primitive, it returns
 * the matching boxed wrapper instead.
 */
package app.jvm

import kotlin.jvm.internal.ClassReference
import kotlin.reflect.KClass

// Primitive classes are mapped to their boxed wrapper classes
fun <T : Any> KClass<T>.getJavaClass(): Class<T> {
    // This cast throws ClassCastException if the receiver is not a ClassReference.
    val clazz = (this as ClassReference).jClass
    if (!clazz.isPrimitive) {
        return clazz as Class<T>
    }
    // For example, Int::class has jClass named "int", so the result is java.lang.Integer. A
    // primitive name not listed, such as "void", falls through to else and comes back unchanged as
    // the primitive class.
    when(clazz.name) {
        "double"-> return Double::class.javaObjectType as Class<T>
        "int"-> return Int::class.javaObjectType as Class<T>
        "float"-> return Float::class.javaObjectType as Class<T>
        "char"-> return Char::class.javaObjectType as Class<T>
        "long"-> return Long::class.javaObjectType as Class<T>
        "short"-> return Short::class.javaObjectType as Class<T>
        "byte"-> return Byte::class.javaObjectType as Class<T>
        "boolean"-> return Boolean::class.javaObjectType as Class<T>
        else -> return clazz as Class<T>
    }
}
