/*
 * Builds one button per author from the Serializable list in its arguments, labelled from that
 * author's current state in UserPrefManager. A tap stores the flipped state, posts it as a
 * fragment result and dismisses the sheet, so at most one change is made per showing.
 */
package authors

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import com.jaltevio.article.R
import com.jaltevio.domain.model.Author
import com.jaltevio.subscription.ui.BaseDialogFragment
import javax.inject.Inject
import prefs.UserPrefManager

/**
 * Lists an article's authors, each with a button to follow or unfollow them. A change is set as
 * the author result and closes the sheet.
 */
class AuthorListSheet : BaseDialogFragment(R.layout.sheet_authors) {

    @Inject
    lateinit var userPrefManager: UserPrefManager

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val list = view.requireViewById<LinearLayout>(R.id.llAuthors)
        @Suppress("UNCHECKED_CAST")
        (requireArguments().getSerializable(AUTHORS) as List<Author>).forEach { author ->
            val following = userPrefManager.isFollowing(author.id)
            list.addView(Button(requireContext()).apply {
                text = getString(if (following) R.string.author_unfollow else R.string.author_follow, author.name)
                setOnClickListener { setFollowing(author, !following) }
            })
        }
    }

    private fun setFollowing(author: Author, following: Boolean) {
        userPrefManager.setFollowing(author.id, following)
        // Posted on the activity's fragment manager, so the author_request listener must be
        // registered there and not on a child manager. The result holds only the new following
        // state, not which author changed.
        requireActivity().supportFragmentManager.setFragmentResult(
            "author_request",
            bundleOf("author_result" to following)
        )
        dismiss()
    }

    companion object {
        private const val AUTHORS = "authors"

        fun show(fragmentManager: FragmentManager, authors: List<Author>) {
            AuthorListSheet().apply {
                // Copied into an ArrayList because bundleOf needs a Serializable value and the
                // List type does not guarantee one.
                arguments = bundleOf(AUTHORS to ArrayList(authors))
            }.show(fragmentManager, "AuthorListSheet")
        }
    }
}
