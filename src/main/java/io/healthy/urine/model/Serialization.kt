/*
 * Encodes and decodes model objects through one shared, lenient Json setup, and rebuilds JSON
 * objects entry by entry so that keys can be renamed or nested objects patched. copy and update
 * walk a source object, and copyJsonObject sorts each entry: objects are rebuilt recursively,
 * while arrays and primitives are copied as they are. migrateOldKeys chains these steps by
 * encoding to a tree, adding the renamed keys, then decoding the result as ClientState.
 */
package io.healthy.urine.model

import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonObjectBuilder
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.decodeFromJsonElement
import kotlinx.serialization.json.encodeToJsonElement
import kotlinx.serialization.json.jsonObject

/**
 * The old keys stay in the tree, and decoding skips any that ClientState lacks because
 * ignoreUnknownKeys is set.
 */
inline fun <reified T> T.migrateOldKeys(oldKeysToNewKeys: List<Pair<String, String>>): ClientState =
    fromJsonString<ClientState>(json.encodeToString(json.encodeToJsonElement(this).updateKeys(oldKeysToNewKeys)))

/**
 * Unknown keys don't fail decoding, and nulls or unknown enum values for non-null properties fall
 * back to their defaults. Defaults are always written out, so they survive round trips.
 */
val json = Json {
    coerceInputValues = true
    isLenient = true
    ignoreUnknownKeys = true
    encodeDefaults = true
}

inline fun <reified T: Any> T.toJsonString(): String = json.encodeToString(this)

inline fun <reified T> fromJsonString(data: String, deserializer: DeserializationStrategy<T>? = null): T =
    if (deserializer == null) json.decodeFromString(data) else json.decodeFromString(deserializer, data)

inline fun <reified T: Any> JsonElement.decode(): T? = json.decodeFromJsonElement<T>(this)

inline fun <reified T> JsonObjectBuilder.put(pair: Pair<String, T>) {
    // Encodes with the default Json instance, not the configured json above.
    put(pair.first, Json.encodeToJsonElement(pair.second))
}

// Adds each old key's value under its new key; an old key that is missing is skipped.
fun JsonElement.updateKeys(oldKeysToNewKeys: List<Pair<String, String>>): JsonElement =
    copy {
        // Runs once per top-level entry through copy, so the run after the final entry wins. For
        // {"a":1,"b":2} with ("a","b"), copying b resets it to 2, then the rename sets it back to
        // 1, giving {"a":1,"b":1}.
        oldKeysToNewKeys.forEach { (oldKey, newKey)  ->
            this@updateKeys.jsonObject[oldKey]?.also { value ->
                it.put(newKey to value)
            } ?: return@forEach
        }
    }

fun JsonObjectBuilder.update(
    jsonElement: JsonElement,
    propertyKeyToUpdate: String,
    updateScope: (jsonElement: JsonElement, JsonObjectBuilder) -> Unit = { _, _ -> }
) {
    // Only objects whose key equals propertyKeyToUpdate get updateScope, at any depth, but objects
    // inside arrays are never visited.
    jsonElement.jsonObject.forEach { entry ->
        copyJsonObject(entry,this, propertyKeyToUpdate, updateScope)
    }
}

fun JsonElement.copy(
    updateScope: (JsonObjectBuilder) -> Unit
): JsonElement {
    return buildJsonObject {
        jsonObject.forEach { entry ->
            copyJsonObject(entry, this)
            // Invoked after every entry, so on an empty object it never runs.
            updateScope.invoke(this)
        }
    }
}

private fun copyJsonObject(
    entry: Map.Entry<String, Any>,
    builder: JsonObjectBuilder,
    propertyKeyToUpdate: String? = null,
    updateScope: (jsonElement: JsonElement, JsonObjectBuilder) -> Unit = { _, _ -> }
) {
    // The casts only retype the entry for the helpers. Primitives and JsonNull take the else
    // branch and are stored unchanged.
    when (entry.value) {
        is JsonObject -> builder.handleJsonObject(entry as Map.Entry<String, JsonObject>, propertyKeyToUpdate, updateScope)
        is JsonArray -> builder.handleJsonArray(entry as Map.Entry<String, JsonArray>, propertyKeyToUpdate, updateScope)
        else -> builder.handleJsonLiteral(entry as Map.Entry<String, JsonObject>)
    }
}

private fun JsonObjectBuilder.handleJsonArray(
    entry: Map.Entry<String, JsonArray>,
    propertyKeyToUpdate: String? = null,
    updateScope: (jsonElement: JsonElement, JsonObjectBuilder) -> Unit = { _, _ -> },
) = put(entry.key, buildJsonArray {
    // Elements are added as they are, so propertyKeyToUpdate is never applied inside arrays.
    entry.value.forEach(::add)
})

private fun JsonObjectBuilder.handleJsonLiteral(
    entry: Map.Entry<String, JsonObject>
) = put(entry.key, entry.value)


private fun JsonObjectBuilder.handleJsonObject(
    entry: Map.Entry<String, JsonObject>,
    propertyKeyToUpdate: String? = null,
    updateScope: (jsonElement: JsonElement, JsonObjectBuilder) -> Unit = { _, _ -> },
) = put(entry.key, buildJsonObject {
    // Children are copied first so that updateScope can overwrite them in the same builder. It
    // receives the original object, not the rebuilt one.
    entry.value.forEach { copyJsonObject(it, this, propertyKeyToUpdate, updateScope) }
    if (propertyKeyToUpdate != null && entry.key == propertyKeyToUpdate) {
        updateScope.invoke(entry.value, this)
    }
})
