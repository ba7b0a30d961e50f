/*
 * Reads and writes Document as Moshi JSON, mapping the "object" key to nodeType. fromJson tracks
 * which defaulted parameters appeared using a bit mask. When every default was supplied, it calls
 * the primary constructor; otherwise it calls Kotlin's synthetic defaults constructor through
 * reflection, found once and cached.
 */
package com.zentelor.android.data.threadformat

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class DocumentJsonAdapter(moshi: Moshi) : JsonAdapter<Document>() {
    /**
     * Key order sets the selectName indices: 0 for "nodes", 1 for "object".
     */
    private val options: JsonReader.Options = JsonReader.Options.of("nodes", "object")

    private val listOfNodeAdapter: JsonAdapter<List<Node>> = moshi.adapter(
        Types.newParameterizedType(
            List::class.java,
            Node::class.java
        ), emptySet(), "nodes"
    )

    private val nodeTypeAdapter: JsonAdapter<NodeType> = moshi.adapter(NodeType::class.java,
        emptySet(), "nodeType")

    /**
     * Volatile so a constructor looked up on one thread is visible to others; concurrent first
     * calls may just each look it up.
     */
    @Volatile
    private var constructorRef: Constructor<Document>? = null

    override fun toString(): String = buildString(30) {
        append("GeneratedJsonAdapter(").append("Document").append(')')
    }

    override fun fromJson(reader: JsonReader): Document {
        reader.beginObject()
        var nodes: List<Node>? = null
        var nodeType: NodeType? = null
        // All bits set marks every defaulted parameter as absent; bit 1 (0x2) stands for nodeType,
        // the second constructor parameter.
        var mask0 = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> nodes = listOfNodeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("nodes",
                    "nodes", reader)
                1 -> {
                    nodeType = nodeTypeAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "nodeType",
                        "object",
                        reader)
                    // Clearing bit 1 records that "object" was present: -1 and 0xFFFFFFFD gives
                    // 0xFFFFFFFD. A repeated key simply overwrites nodeType.
                    mask0 = mask0 and 0xFFFFFFFD.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The cast below cannot fail, since the bit is cleared only after nodeType got a non-null
        // value.
        if (mask0 == 0xFFFFFFFD.toInt()) {
            // Every parameter with a default was read, so the primary constructor is enough
            return Document(
                nodes = nodes ?: throw Util.missingProperty("nodes", "nodes", reader),
                nodeType = nodeType as NodeType)
        }
        // Otherwise the synthetic defaults constructor fills in the missing values
        val localConstructor: Constructor<Document> = this.constructorRef
            ?: Document::class.java.getDeclaredConstructor(List::class.java, NodeType::class.java,
                Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
        // With {"nodes":[]} the mask stays -1 and nodeType is null, so the defaults constructor
        // substitutes NodeType.DOCUMENT. A missing "nodes" always throws, since it has no default.
        return localConstructor.newInstance(
            nodes ?: throw Util.missingProperty("nodes", "nodes", reader),
            nodeType,
            mask0,
            null)
    }

    /**
     * Both keys are always written, so the output round-trips through the primary-constructor
     * path.
     */
    override fun toJson(writer: JsonWriter, value: Document?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("nodes")
        listOfNodeAdapter.toJson(writer, value.nodes)
        writer.name("object")
        nodeTypeAdapter.toJson(writer, value.nodeType)
        writer.endObject()
    }
}
