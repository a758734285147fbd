/*
 * Inflates the rating layout, keeps its RatingBar in a public field and sends the submit button's
 * click to a handler that is given this fragment and a number.
 */
package rating

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RatingBar

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

import com.elbelix.themechange.changer.dialog.ViewClickHandler
import com.themechange.magic.widget.R

/**
 * The rating guide: the user picks stars and submits them.
 */
class RatingDialog : DialogFragment() {
    /**
     * Set only in onCreateView; reading it before the view exists throws.
     */
    lateinit var ratingBar: RatingBar

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.dialog_rating, container, false)
        ratingBar = view.findViewById(R.id.rating_bar)
        view.findViewById<View>(R.id.submit_button).setOnClickListener(ViewClickHandler(this, 6))
        return view
    }

    companion object {
        @JvmStatic
        fun show(manager: FragmentManager) {
            // A new fragment on each call, added under the tag "RatingDialog".
            RatingDialog().show(manager, "RatingDialog")
        }
    }
}
