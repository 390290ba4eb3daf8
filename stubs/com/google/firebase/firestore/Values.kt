// Stand-in for Firebase Firestore (not served here): an in-memory document store for this process.
package com.google.firebase.firestore

import com.google.firebase.Timestamp
import java.lang.reflect.Field
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.lang.reflect.Modifier
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.lang.reflect.WildcardType
import java.util.Date

/** How values are stored (normalised), compared and mapped to and from objects. */
internal object Values {
    /** An absent field, told apart from a null one. */
    object Missing

    // ── Storing ─────────────────────────────────────────────────────────────

    /** [v] as stored: whole numbers as Long, others as Double, Date as Timestamp, objects as maps. */
    fun normalize(v: Any?, inArray: Boolean = false): Any? = when (v) {
        // The branch below widens Short and Byte to Long; the SDK's mapper instead rejects number
        // types other than Int, Long, Float and Double when serializing.
        null, is Boolean, is String, is Timestamp, is DocumentReference -> v
        is Long, is Int, is Short, is Byte -> (v as Number).toLong()
        is Double, is Float -> (v as Number).toDouble()
        is Date -> Timestamp(v)
        is FieldValue -> {
            require(!inArray) { "Invalid data. FieldValue.${v.name}() is not currently supported inside arrays" }
            v
        }
        is Map<*, *> -> LinkedHashMap<String, Any?>().also { m ->
            v.forEach { (k, x) ->
                require(k is String) { "Maps with non-string keys are not supported" }
                m[k] = normalize(x, inArray)
            }
        }
        is List<*> -> {
            require(!inArray) { "Invalid data. Nested arrays are not supported" }
            v.map { normalize(it, inArray = true) }
        }
        is Collection<*> -> throw IllegalArgumentException("Serializing Collections is not supported, please use Lists instead")
        is Enum<*> -> v.name
        is Char -> throw IllegalArgumentException("Characters are not supported, please use Strings")
        else -> {
            require(!v.javaClass.isArray) { "Serializing Arrays is not supported, please use Lists instead" }
            normalize(fromBean(v), inArray)
        }
    }

    /** A deep, mutable copy of a stored value. */
    fun copy(v: Any?): Any? = when (v) {
        is Map<*, *> -> LinkedHashMap<String, Any?>().also { m -> v.forEach { (k, x) -> m[k as String] = copy(x) } }
        is List<*> -> v.mapTo(ArrayList()) { copy(it) }
        else -> v
    }

    fun at(data: Map<String, Any?>, path: List<String>): Any? {
        var cur: Any? = data
        for (s in path) {
            val m = cur as? Map<*, *> ?: return Missing
            if (!m.containsKey(s)) return Missing
            cur = m[s]
        }
        return cur
    }

    @Suppress("UNCHECKED_CAST")
    fun putAt(data: MutableMap<String, Any?>, path: List<String>, value: Any?) {
        var m = data
        for (s in path.dropLast(1)) {
            m = (m[s] as? MutableMap<String, Any?>) ?: LinkedHashMap<String, Any?>().also { m[s] = it }
        }
        m[path.last()] = value
    }

    @Suppress("UNCHECKED_CAST")
    fun removeAt(data: MutableMap<String, Any?>, path: List<String>) {
        var m = data
        for (s in path.dropLast(1)) m = m[s] as? MutableMap<String, Any?> ?: return
        m.remove(path.last())
    }

    // ── Comparing, in Firestore's order of types ───────────────────────────

    fun rank(v: Any?): Int = when (v) {
        null -> 0
        is Boolean -> 1
        is Number -> 2
        is Timestamp -> 3
        is String -> 4
        is DocumentReference -> 6
        is List<*> -> 8
        is Map<*, *> -> 9
        else -> 10
    }

    fun compare(a: Any?, b: Any?): Int {
        val r = rank(a).compareTo(rank(b))
        if (r != 0) return r
        return when (a) {
            is Boolean -> a.compareTo(b as Boolean)
            is Number -> if (a is Long && b is Long) a.compareTo(b) else a.toDouble().compareTo((b as Number).toDouble())
            is Timestamp -> a.compareTo(b as Timestamp)
            is String -> a.compareTo(b as String)
            is DocumentReference -> a.path.compareTo((b as DocumentReference).path)
            is List<*> -> {
                val o = b as List<*>
                (0 until minOf(a.size, o.size)).map { compare(a[it], o[it]) }.firstOrNull { it != 0 }
                    ?: a.size.compareTo(o.size)
            }
            is Map<*, *> -> {
                val x = a.entries.sortedBy { it.key as String }
                val y = (b as Map<*, *>).entries.sortedBy { it.key as String }
                (0 until minOf(x.size, y.size)).map {
                    (x[it].key as String).compareTo(y[it].key as String).takeIf { c -> c != 0 }
                        ?: compare(x[it].value, y[it].value)
                }.firstOrNull { it != 0 } ?: x.size.compareTo(y.size)
            }
            else -> 0
        }
    }

    fun same(a: Any?, b: Any?) = compare(a, b) == 0

    // ── Objects ─────────────────────────────────────────────────────────────

    /** "setFooBar"/"getFooBar"/"isFoo" → "fooBar"/"foo". */
    private fun propertyName(method: String, prefix: String): String {
        val c = method.removePrefix(prefix).toCharArray()
        var i = 0
        while (i < c.size && c[i].isUpperCase()) {
            c[i] = c[i].lowercaseChar()
            i++
        }
        return String(c)
    }

    private fun hierarchy(cls: Class<*>) = generateSequence(cls) { it.superclass }.takeWhile { it != Any::class.java }

    /** The name of the property marked @DocumentId, on its field, getter or setter. */
    private fun documentIdProperty(cls: Class<*>): String? {
        for (c in hierarchy(cls)) {
            c.declaredFields.firstOrNull { it.isAnnotationPresent(DocumentId::class.java) }?.let { return it.name }
            c.declaredMethods.firstOrNull { it.isAnnotationPresent(DocumentId::class.java) }?.let { m ->
                return when {
                    m.name.startsWith("get") -> propertyName(m.name, "get")
                    m.name.startsWith("set") -> propertyName(m.name, "set")
                    else -> propertyName(m.name, "is")
                }
            }
        }
        return null
    }

    /** A plain object's properties (public getters and fields), as the SDK writes them. */
    private fun fromBean(o: Any): Map<String, Any?> {
        val skip = documentIdProperty(o.javaClass)
        val out = LinkedHashMap<String, Any?>()
        // Only get/is methods and public fields are read, and annotations the SDK's mapper
        // honours, such as @Exclude and @PropertyName, are not looked at; a class with no
        // properties gives an empty map here, where the SDK's mapper throws.
        for (m in o.javaClass.methods) {
            if (Modifier.isStatic(m.modifiers) || m.parameterCount != 0 || m.declaringClass == Any::class.java) continue
            val name = when {
                m.name.startsWith("get") && m.name.length > 3 -> propertyName(m.name, "get")
                m.name.startsWith("is") && m.name.length > 2 && m.returnType == Boolean::class.javaPrimitiveType -> propertyName(m.name, "is")
                else -> continue
            }
            if (name != skip) out[name] = m.invoke(o)
        }
        for (f in o.javaClass.fields) {
            if (!Modifier.isStatic(f.modifiers) && f.name != skip && f.name !in out) out[f.name] = f.get(o)
        }
        return out
    }

    /** A [cls] made with its no-argument constructor and filled through its setters (or public fields). */
    fun <T> toObject(data: Map<String, Any?>, cls: Class<T>, ref: DocumentReference?): T {
        val ctor = try {
            cls.getDeclaredConstructor().apply { isAccessible = true }
        } catch (e: NoSuchMethodException) {
            throw RuntimeException("Could not deserialize object. Class ${cls.name} does not define a no-argument constructor.")
        }
        val obj = ctor.newInstance()
        val setters = HashMap<String, Method>()
        cls.methods.filter { it.name.startsWith("set") && it.name.length > 3 && it.parameterCount == 1 && !Modifier.isStatic(it.modifiers) }
            .forEach { setters.putIfAbsent(propertyName(it.name, "set"), it) }
        val fields = cls.fields.filter { !Modifier.isStatic(it.modifiers) }.associateBy { it.name }

        fun assign(name: String, raw: Any?) {
            try {
                val setter = setters[name]
                val field = fields[name]
                when {
                    setter != null -> setter.invoke(obj, convert(raw, setter.genericParameterTypes[0]))
                    field != null -> field.set(obj, convert(raw, field.genericType))
                }
            } catch (e: InvocationTargetException) {
                throw RuntimeException("Could not deserialize object. ${e.targetException} (found in field '$name')", e.targetException)
            } catch (e: IllegalArgumentException) {
                throw RuntimeException("Could not deserialize object. ${e.message} (found in field '$name')", e)
            }
        }

        // Keys with no matching setter or public field are skipped silently, where the SDK's
        // mapper logs a warning for each one.
        for ((k, v) in data) assign(k, v)
        val idName = if (ref != null) documentIdProperty(cls) else null
        if (idName != null && ref != null) {
            if (data.containsKey(idName)) throw RuntimeException(
                "'$idName' was found from document ${ref.path}, cannot apply @DocumentId on this property for class ${cls.name}",
            )
            val setter = setters[idName]
            val field: Field? = fields[idName] ?: hierarchy(cls).mapNotNull {
                runCatching { it.getDeclaredField(idName) }.getOrNull()
            }.firstOrNull()?.apply { isAccessible = true }
            val type = setter?.parameterTypes?.get(0) ?: field?.type
            val id: Any = if (type == DocumentReference::class.java) ref else ref.id
            if (setter != null) setter.invoke(obj, id) else field?.set(obj, id)
        }
        return obj
    }

    private fun fail(v: Any, t: Type): Nothing =
        throw IllegalArgumentException("Failed to convert value of type ${v.javaClass.name} to ${t.typeName}")

    /** A stored value as [t]: Long to Int/Long/Double/Float, Timestamp to Date, lists, maps, enums, objects. */
    private fun convert(v: Any?, t: Type): Any? {
        if (t is WildcardType) return convert(v, t.upperBounds[0])
        if (t is ParameterizedType) {
            val raw = t.rawType as Class<*>
            if (v == null) return null
            return when {
                Map::class.java.isAssignableFrom(raw) -> LinkedHashMap<String, Any?>().also { out ->
                    (v as? Map<*, *> ?: fail(v, t)).forEach { (k, x) -> out[k as String] = convert(x, t.actualTypeArguments[1]) }
                }
                Collection::class.java.isAssignableFrom(raw) || raw == Iterable::class.java ->
                    (v as? List<*> ?: fail(v, t)).map { convert(it, t.actualTypeArguments[0]) }
                else -> convert(v, raw)
            }
        }
        val c = t as? Class<*> ?: return copy(v)
        if (v == null) {
            require(!c.isPrimitive) { "Can't convert null to ${c.name}" }
            return null
        }
        fun num(): Number = v as? Number ?: fail(v, t)
        return when (c) {
            String::class.java -> v as? String ?: fail(v, t)
            Int::class.javaPrimitiveType, Int::class.javaObjectType -> num().also {
                require(it.toDouble() in Int.MIN_VALUE.toDouble()..Int.MAX_VALUE.toDouble()) { "Numeric value out of 32-bit integer range: $it" }
            }.toInt()
            // A Double outside the Long range saturates through toLong() here, while the SDK's
            // mapper throws for a value out of 64-bit range.
            Long::class.javaPrimitiveType, Long::class.javaObjectType -> num().toLong()
            Double::class.javaPrimitiveType, Double::class.javaObjectType -> num().toDouble()
            Float::class.javaPrimitiveType, Float::class.javaObjectType -> num().toFloat()
            // The SDK's mapper refuses to deserialize into short and throws; this stub narrows
            // with toShort(), which keeps the low 16 bits, so a stored 70000 becomes 4464.
            Short::class.javaPrimitiveType, Short::class.javaObjectType -> num().toShort()
            Boolean::class.javaPrimitiveType, Boolean::class.javaObjectType -> v as? Boolean ?: fail(v, t)
            Date::class.java -> (v as? Timestamp)?.toDate() ?: fail(v, t)
            Timestamp::class.java -> v as? Timestamp ?: fail(v, t)
            DocumentReference::class.java -> v as? DocumentReference ?: fail(v, t)
            Any::class.java, Number::class.java -> copy(v)
            else -> when {
                c.isEnum -> c.enumConstants.firstOrNull { (it as Enum<*>).name == v } ?: fail(v, t)
                List::class.java.isAssignableFrom(c) || Map::class.java.isAssignableFrom(c) -> copy(v)
                v is Map<*, *> -> @Suppress("UNCHECKED_CAST") toObject(v as Map<String, Any?>, c, null)
                else -> fail(v, t)
            }
        }
    }
}
