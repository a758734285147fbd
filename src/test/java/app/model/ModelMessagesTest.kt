/*
 * Round-trips nano protobuf messages through toByteArray and mergeFrom, and checks that scalar,
 * nested and repeated fields read back as they were written. Each test builds a small message
 * tree, serializes it and merges the bytes into a fresh empty instance. The third test merges the
 * same bytes twice, to show that a merge appends repeated fields rather than replacing them.
 */
package app.model

import com.google.protobuf.nano.MessageNano
import org.junit.Assert.assertEquals
import org.junit.Test

class ModelMessagesTest {

    @Test
    fun groupKeepsNestedArticles() {
        val child = Article().apply { name = "child"; active = true }
        val article = Article().apply {
            name = "parent"
            score = 1.5f
            items = arrayOf(KeyValue().apply { label = "k"; value = 7L })
            children = arrayOf(child)
        }
        // The second article sets only its name. Its other fields stay unset and are never
        // checked.
        val group = Group().apply { count = 2; nodes = arrayOf(article, Article().apply { name = "second" }) }

        // Merging into an empty Group rebuilds the whole tree, down to the child article two
        // levels below the group, whose name and flag are checked last.
        val read = MessageNano.mergeFrom(Group(), MessageNano.toByteArray(group))

        assertEquals(2, read.count)
        assertEquals(listOf("parent", "second"), read.nodes.map { it.name })
        // A delta of 0 requires the float to come back exactly. 1.5 is exact in binary, so any
        // change in the encoding would show.
        assertEquals(1.5f, read.nodes[0].score, 0f)
        assertEquals(7L, read.nodes[0].items.single().value)
        assertEquals("child", read.nodes[0].children.single().name)
        assertEquals(true, read.nodes[0].children.single().active)
    }

    @Test
    fun session2KeepsAccountAndAccountInfo() {
        val session = Session2().apply {
            count = 1
            name = "TXN_SUCCESS"
            account = Account2().apply { coins = 120L }
            // The session holds two nested messages of different types. Each must come back in its
            // own field with all of its values.
            config = AccountInfo().apply { title = "order"; level = 3; updatedAt = 99L }
        }

        val read = MessageNano.mergeFrom(Session2(), MessageNano.toByteArray(session))

        assertEquals("TXN_SUCCESS", read.name)
        assertEquals(120L, read.account.coins)
        assertEquals("order", read.config.title)
        assertEquals(3, read.config.level)
        assertEquals(99L, read.config.updatedAt)
    }

    @Test
    fun batchAppendsRepeatedConnectionSettings() {
        val batch = Batch().apply {
            entries = arrayOf(
                ConnectionSettings().apply { host = "coins_100"; ratio = 0.5f; mode = 100 },
                ConnectionSettings().apply { host = "coins_500"; secure = true },
            )
        }
        val bytes = MessageNano.toByteArray(batch)

        // Merging the same two-entry bytes into a batch that is already filled appends to it. The
        // result holds four entries, coins_100, coins_500, coins_100, coins_500, in that order,
        // not two.
        val read = MessageNano.mergeFrom(MessageNano.mergeFrom(Batch(), bytes), bytes)

        assertEquals(listOf("coins_100", "coins_500", "coins_100", "coins_500"), read.entries.map { it.host })
        // Only values that were set are checked: ratio and mode on the first entry, secure on the
        // second.
        assertEquals(0.5f, read.entries[0].ratio, 0f)
        assertEquals(100, read.entries[0].mode)
        assertEquals(true, read.entries[1].secure)
    }
}
