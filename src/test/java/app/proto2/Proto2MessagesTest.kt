/*
 * Round-trips nano messages in two ways under Robolectric. ItemList goes through bytes with
 * toByteArray and mergeFrom. Profile goes through an Android Parcel, using writeToParcel and its
 * CREATOR. The Robolectric runner is what makes a working Parcel available in a local test.
 */
package app.proto2

import android.os.Parcel
import com.google.protobuf.nano.MessageNano
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class Proto2MessagesTest {

    @Test
    fun itemListKeepsRepeatedItems() {
        val list = ItemList().apply {
            // Each item sets different fields, and only the fields that were set are checked after
            // reading.
            items = arrayOf(Item().apply { id = 1L; name = "clock" }, Item().apply { id = 2L; enabled = true })
            flag = true
        }

        val read = MessageNano.mergeFrom(ItemList(), MessageNano.toByteArray(list))

        assertEquals(listOf(1L, 2L), read.items.map { it.id })
        assertEquals("clock", read.items[0].name)
        assertEquals(true, read.items[1].enabled)
        assertEquals(true, read.flag)
    }

    @Test
    fun profileSurvivesParcel() {
        val profile = Profile().apply {
            id = 42L
            name = "Neon"
            tags = arrayOf(TextPair().apply { key = "a"; value = "b" })
            links = arrayOf(AppDetail().apply { name = "clock"; installed = true })
        }
        val parcel = Parcel.obtain()
        profile.writeToParcel(parcel, 0)
        // Writing leaves the position at the end of the data. Rewinding to 0 lets createFromParcel
        // read from the start.
        parcel.setDataPosition(0)

        val read = Profile.CREATOR.createFromParcel(parcel)

        assertEquals(42L, read.id)
        assertEquals("Neon", read.name)
        // single() also requires that exactly one tag and one link come back.
        assertEquals("b", read.tags.single().value)
        assertEquals(true, read.links.single().installed)
        parcel.recycle()
    }
}
