/*
 * Reads and writes Node as JSON, mapping each JSON key to a Node property through a Moshi adapter
 * for that property's type. fromJson gathers the fields into locals and records which optional
 * keys appeared. It then builds the Node directly if all of them appeared, or otherwise through
 * Kotlin's default-arguments constructor, so that absent keys get Node's declared defaults. toJson
 * writes the six keys in a fixed order.
 */
package com.zentelor.android.data.threadformat

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class NodeJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<Node>() {
    /**
     * The index order here must match the branches in fromJson, where 0 is "object" and 5 is
     * "marks".
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "object",
        "type",
        "data",
        "nodes",
        "text",
        "marks",
    )

    private val nodeTypeAdapter: JsonAdapter<NodeType> = moshi.adapter(
        NodeType::class.java,
        emptySet(),
        "nodeType",
    )

    private val nullableBlockTypeAdapter: JsonAdapter<BlockType?> = moshi.adapter(
        BlockType::class.java,
        emptySet(),
        "blockType",
    )

    private val nullableDataAdapter: JsonAdapter<Node.Data?> = moshi.adapter(
        Node.Data::class.java,
        emptySet(),
        "data",
    )

    private val nullableListOfNodeAdapter: JsonAdapter<List<Node>?> =
        moshi.adapter(
            Types.newParameterizedType(List::class.java, Node::class.java),
            emptySet(),
            "nodes",
        )

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(
        String::class.java,
        emptySet(),
        "text",
    )

    private val nullableListOfMarkAdapter: JsonAdapter<List<Mark>?> =
        moshi.adapter(
            Types.newParameterizedType(List::class.java, Mark::class.java),
            emptySet(),
            "rawMarks",
        )

    /**
     * Caches the reflective constructor lookup; Volatile makes a constructor found on one thread
     * visible to the others, and a race only repeats the lookup.
     */
    @Volatile
    private var constructorRef: Constructor<Node>? = null

    @Suppress("LongMethod")
    override fun fromJson(reader: JsonReader): Node {
        // Each bit set in mask0 marks a constructor parameter that falls back to its default value.
        var mask0 = -1
        var nodeType: NodeType? = null
        var blockType: BlockType? = null
        var data: Node.Data? = null
        var nodes: List<Node>? = null
        var text: String? = null
        var rawMarks: List<Mark>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // nodeType has no default, so an explicit JSON null fails here, while a
                    // missing key fails later when the Node is built.
                    nodeType = nodeTypeAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "nodeType",
                        "object",
                        reader,
                    )
                }

                1 -> {
                    blockType = nullableBlockTypeAdapter.fromJson(reader)
                    // Clearing bit value 2 tells the constructor that blockType was supplied, even
                    // when it was supplied as null.
                    mask0 = mask0 and 2.inv()
                }

                2 -> {
                    data = nullableDataAdapter.fromJson(reader)
                    mask0 = mask0 and 4.inv()
                }

                3 -> {
                    nodes = nullableListOfNodeAdapter.fromJson(reader)
                    mask0 = mask0 and 8.inv()
                }

                4 -> {
                    text = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x10.inv()
                }

                5 -> {
                    rawMarks = nullableListOfMarkAdapter.fromJson(reader)
                    mask0 = mask0 and 0x20.inv()
                }

                -1 -> {
                    // Unknown keys are skipped together with their values, so extra fields in the
                    // JSON do not make parsing fail.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 62 sets bits 1 to 5, so this test holds only when all five optional keys appeared. For
        // example, JSON holding only object and text leaves mask0 at -1 with 0x10 cleared, so the
        // defaults path runs and data becomes Data().
        return if (mask0 == 62.inv()) {
            Node(
                nodeType = nodeType
                    ?: throw Util.missingProperty(
                        "nodeType",
                        "object",
                        reader,
                    ),
                blockType = blockType,
                data = data,
                nodes = nodes,
                text = text,
                rawMarks = rawMarks,
            )
        } else {
            // Looks up the constructor Kotlin generates for default arguments, which takes the six
            // properties, then the int mask, then a marker parameter.
            val localConstructor: Constructor<Node> = this.constructorRef ?: Node::class.java.getDeclaredConstructor(
                NodeType::class.java,
                BlockType::class.java,
                Node.Data::class.java,
                List::class.java,
                String::class.java,
                List::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER,
            ).also { this.constructorRef = it }
            // The set bits of mask0 make the constructor substitute defaults for those parameters,
            // and the trailing null fills the marker slot.
            localConstructor.newInstance(
                nodeType
                    ?: throw Util.missingProperty("nodeType", "object", reader),
                blockType,
                data,
                nodes,
                text,
                rawMarks,
                mask0,
                null,
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: Node?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every key is written whatever was present when the Node was read, so a missing data key
        // reads back as Data() and is written out as that object.
        writer.beginObject()
        writer.name("object")
        nodeTypeAdapter.toJson(writer, value_.nodeType)
        writer.name("type")
        nullableBlockTypeAdapter.toJson(writer, value_.blockType)
        writer.name("data")
        nullableDataAdapter.toJson(writer, value_.data)
        writer.name("nodes")
        nullableListOfNodeAdapter.toJson(writer, value_.nodes)
        writer.name("text")
        nullableStringAdapter.toJson(writer, value_.text)
        writer.name("marks")
        nullableListOfMarkAdapter.toJson(writer, value_.rawMarks)
        writer.endObject()
    }

    /**
     * The builder capacity of 26 equals the length of "GeneratedJsonAdapter(Node)".
     */
    override fun toString(): String = buildString(26) {
        append("GeneratedJsonAdapter(").append("Node").append(')')
    }
}
