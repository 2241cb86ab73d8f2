/*
 * Round-trips the Key, KeyBlob and Version protobuf messages through Tink's shaded protobuf
 * runtime. It also parses hand-built wire bytes to tie each KeyBlob field to its field number.
 */
package obrebex

import com.google.crypto.tink.shaded.protobuf.ByteString
import com.google.crypto.tink.shaded.protobuf.ExtensionRegistryLite
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class KeyProtosTest {

    private val registry = ExtensionRegistryLite.getEmptyRegistry()

    @Test fun messagesSurviveSerialisingAndParsingBack() {
        // Messages compare by field values, so a parsed copy equals the built one even though it
        // is a new object.
        val key = Key.newBuilder().setKeyValue(ByteString.copyFromUtf8("secret")).setParams(KeyParams.getDefaultInstance()).build()
        val parsedKey = Key.parseFrom(key.toByteString(), registry)
        assertEquals(key, parsedKey)
        assertEquals("secret", parsedKey.keyValue.toStringUtf8())

        val blob = KeyBlob.newBuilder().setKeyValue(ByteString.copyFrom(byteArrayOf(1, 2, 3))).build()
        assertEquals(blob, KeyBlob.parseFrom(blob.toByteString(), registry))
        // Even the default Version, which serialises to no bytes, parses back equal to the default
        // instance.
        assertEquals(Version.getDefaultInstance(), Version.parseFrom(Version.getDefaultInstance().toByteString(), registry))
    }

    @Test fun fieldsAreReadFromTheirWireNumbers() {
        // field 1 (version, varint 7) then field 2 (key value, 2 bytes)
        val wire = ByteString.copyFrom(byteArrayOf(0x08, 0x07, 0x12, 0x02, 0x41, 0x42))
        val blob = KeyBlob.parseFrom(wire, registry)
        assertEquals(7, blob.version)
        assertEquals("AB", blob.keyValue.toStringUtf8())
        // The parsed Key writes back exactly two bytes, the same size as its input.
        assertTrue(Key.parseFrom(ByteString.copyFrom(byteArrayOf(0x1a, 0x00)), registry).toByteString().size() == 2)
    }
}
