// Stand-in for Cloud Firestore (com.google.firebase:firebase-firestore), which no reachable registry
// serves: a small document store kept in memory. It keeps what is written (whole numbers as Long,
// fractions as Double, FieldValue.serverTimestamp() as the write time), runs the queries the app
// makes (whereGreaterThan, orderBy) and answers with completed Tasks. Only the members the app
// calls exist.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.Timestamp
import java.util.Date
import java.util.concurrent.ConcurrentHashMap

class FirebaseFirestore private constructor() {

    /** Every stored document, by its full path ("users/u1/subjects/abc"). */
    internal val documents = ConcurrentHashMap<String, Map<String, Any?>>()

    fun collection(path: String): CollectionReference = CollectionReference(this, path)

    fun batch(): WriteBatch = WriteBatch(this)

    /** Stores each document whole (set without merge), all with the same server time. */
    internal fun write(writes: List<Pair<DocumentReference, Any>>) {
        val now = Timestamp.now()
        synchronized(documents) {
            for ((ref, data) in writes) {
                @Suppress("UNCHECKED_CAST")
                documents[ref.path] = stored(data, now) as Map<String, Any?>
            }
        }
    }

    companion object {
        private val shared by lazy { FirebaseFirestore() }

        @JvmStatic
        fun getInstance(): FirebaseFirestore = shared
    }
}

class FieldValue private constructor() {
    companion object {
        private val SERVER_TIMESTAMP = FieldValue()

        @JvmStatic
        fun serverTimestamp(): FieldValue = SERVER_TIMESTAMP
    }
}

/** A value as Firestore keeps it. */
internal fun stored(value: Any?, now: Timestamp): Any? = when (value) {
    is FieldValue -> now
    is Byte, is Short, is Int, is Long -> (value as Number).toLong()
    is Float, is Double -> (value as Number).toDouble()
    is Date -> Timestamp(value)
    is Map<*, *> -> value.entries.associate { (k, v) -> k.toString() to stored(v, now) }
    is Iterable<*> -> value.map { stored(it, now) }
    else -> value
}

/** Firestore's order within one type; null when the two values are of different types. */
internal fun compareStored(a: Any?, b: Any?): Int? = when {
    a is Long && b is Long -> a.compareTo(b)
    a is Number && b is Number -> a.toDouble().compareTo(b.toDouble())
    a is Timestamp && b is Timestamp -> a.compareTo(b)
    a is String && b is String -> a.compareTo(b)
    a is Boolean && b is Boolean -> a.compareTo(b)
    else -> null
}

open class Query internal constructor(
    internal val firestore: FirebaseFirestore,
    internal val path: String,
    private val filters: List<(Map<String, Any?>) -> Boolean> = emptyList(),
    private val orderField: String? = null,
) {
    /** Documents without the field, or with a value of another type, are left out. */
    fun whereGreaterThan(field: String, value: Any): Query {
        val bound = stored(value, Timestamp.now())
        return Query(firestore, path, filters + { doc -> (compareStored(doc[field], bound) ?: 0) > 0 }, orderField)
    }

    /** Like Firestore, ordering by a field leaves out documents that lack it. */
    fun orderBy(field: String): Query =
        Query(firestore, path, filters + { doc -> doc[field] != null }, field)

    fun get(): Task<QuerySnapshot> {
        val docs = firestore.documents.entries
            .filter { it.key.substringBeforeLast('/') == path && filters.all { f -> f(it.value) } }
            .sortedBy { it.key }
            .let { list ->
                orderField?.let { f -> list.sortedWith { a, b -> compareStored(a.value[f], b.value[f]) ?: 0 } } ?: list
            }
            .map { DocumentSnapshot(DocumentReference(firestore, it.key), it.value) }
        return Tasks.forResult(QuerySnapshot(docs))
    }
}

class CollectionReference internal constructor(firestore: FirebaseFirestore, path: String) : Query(firestore, path) {

    /** A new document with a random 20-character id, as Firestore makes them. */
    fun document(): DocumentReference =
        document((1..20).map { ID_CHARS.random() }.joinToString(""))

    fun document(id: String): DocumentReference = DocumentReference(firestore, "$path/$id")

    private companion object {
        const val ID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"
    }
}

class DocumentReference internal constructor(private val firestore: FirebaseFirestore, internal val path: String) {
    val id: String get() = path.substringAfterLast('/')

    fun collection(collectionPath: String): CollectionReference = CollectionReference(firestore, "$path/$collectionPath")

    fun set(data: Any): Task<Void> {
        firestore.write(listOf(this to data))
        return Tasks.forResult(null)
    }

    fun get(): Task<DocumentSnapshot> = Tasks.forResult(DocumentSnapshot(this, firestore.documents[path]))
}

class WriteBatch internal constructor(private val firestore: FirebaseFirestore) {
    private val writes = mutableListOf<Pair<DocumentReference, Any>>()

    fun set(documentRef: DocumentReference, data: Any): WriteBatch = apply { writes += documentRef to data }

    /** All writes of the batch land together. */
    fun commit(): Task<Void> {
        firestore.write(writes.toList())
        return Tasks.forResult(null)
    }
}

class QuerySnapshot internal constructor(val documents: List<DocumentSnapshot>)

class DocumentSnapshot internal constructor(val reference: DocumentReference, val data: Map<String, Any?>?) {
    val id: String get() = reference.id

    fun exists(): Boolean = data != null

    fun getLong(field: String): Long? = (data?.get(field) as? Number)?.toLong()

    fun getString(field: String): String? = data?.get(field) as? String

    fun getTimestamp(field: String): Timestamp? = data?.get(field) as? Timestamp
}
