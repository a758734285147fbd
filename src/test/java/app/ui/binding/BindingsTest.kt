/*
 * Inflates data-binding layouts with no parent, and checks that each generated binding points its
 * fields at the views with the expected ids. inflate passes null and false, so the root is
 * attached to nothing. The pay layout test also checks the included layouts, and that there are no
 * pending bindings after they run.
 */
package app.ui.binding

import android.view.LayoutInflater
import android.widget.ProgressBar
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.test.core.app.ApplicationProvider
import com.themechange.magic.widget.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BindingsTest {

    private fun <T : ViewDataBinding> inflate(layout: Int): T =
        DataBindingUtil.inflate(LayoutInflater.from(ApplicationProvider.getApplicationContext()), layout, null, false)

    @Test
    fun payActivityBindsItsViewsAndIncludes() {
        // The binding class comes from user_info_webview_layout, whatever the class is called.
        val binding = inflate<PayActivityBinding>(R.layout.user_info_webview_layout)
        // The root view is itself the view held in the fragment container field.
        assertSame(binding.root, binding.fragmentContainer)
        assertEquals(R.id.space, binding.spacer.id)
        assertEquals(R.id.wv_content, binding.webContent.id)
        // The toolbar is an included layout. Its own binding's root sits directly under this
        // layout's root.
        assertSame(binding.root, binding.toolbar.root.parent)
        // The progress include's root must be a ProgressBar.
        assertTrue(binding.billingProgress.root is ProgressBar)
        binding.executePendingBindings()
        // executePendingBindings runs the bindings right away, so none may still be pending
        // afterwards.
        assertFalse(binding.hasPendingBindings())
    }

    @Test
    fun appItemBindsIconAndName() {
        val binding = inflate<AppItemBinding>(R.layout.app_item)
        // The root view is the same object as the rootLayout field.
        assertSame(binding.root, binding.rootLayout)
        assertEquals(R.id.app_icon, binding.iconView.id)
        assertEquals(R.id.app_name, binding.nameView.id)
    }

    @Test
    fun dialogTextTitleIsTheTitleView() {
        // The generated titleView field is the view with id tv_title.
        assertEquals(R.id.tv_title, inflate<DialogTextBinding>(R.layout.dialog_text).titleView.id)
    }
}
