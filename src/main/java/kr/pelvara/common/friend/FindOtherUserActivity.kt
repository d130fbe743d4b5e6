/*
 * Lets the user search other users by nickname and act on each result. Submitting the nickname
 * field calls searchOtherUsers with the typed text. It then builds a fresh OtherUserAdapter over
 * the returned list and gives it two-letter pieces of the query, so matching parts of each
 * nickname turn red. Tapping a row opens a menu to start a chat with that user or send them mail.
 * A panel with search quota and point figures is fetched on start and after every submit, and its
 * text is hidden for premium accounts.
 */
package kr.pelvara.common.friend

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.style.ForegroundColorSpan
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import base.BaseActivity
import kr.pelvara.common.R
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.google.android.material.floatingactionbutton.FloatingActionButton
import de.hdodenhof.circleimageview.CircleImageView
import dialog.ConfirmDialog
import dialog.DialogOptions
import java.util.Locale
import kr.pelvara.common.Gender
import kr.pelvara.common.message.BulkMessageActivity
import kr.pelvara.common.utils.getColor
import friend.dialog.SendMailDialog
import util.ChatLauncher
import common.utils.TextWatchers
import common.utils.getCountryName
import common.utils.dateText
import common.utils.hideKeyboard
import common.utils.launchWithProgress
import common.utils.ApiClient
import common.utils.showKeyboardDelayed

/** 다른사용자찾기 */
class FindOtherUserActivity : BaseActivity() {

    /**
     * Binds a fixed list of search results and is never updated in place. Each search swaps in a
     * new adapter, so searchWords must be set before the RecyclerView binds its first rows.
     */
    inner class OtherUserAdapter(
        private val dataList: List<OtherUserDto>
    ) : RecyclerView.Adapter<OtherUserAdapter.OtherUserViewHolder>() {

        inner class OtherUserViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_other_user, parent, false
            )
        )

        /**
         * Two-letter pieces of the current query, filled by updateSearchWords; when it is empty,
         * nicknames show with no highlighting.
         */
        private val searchWords = mutableListOf<String>()

        /**
         * Sets the nickname as spannable text, then marks the first case-insensitive match of each
         * piece in red. Example: for nickname "Mabel" and piece "ab", the piece is found at index
         * 1 of "MABEL", so characters 1 to 3 turn red. A piece that occurs twice in a nickname is
         * marked only once.
         */
        private fun highlightMatches(view: TextView, nickname: String) {
            view.setText(nickname, TextView.BufferType.SPANNABLE)

            /**
             * Returns early if the TextView did not keep spannable text, leaving the plain
             * nickname shown.
             */
            val sp = view.text as? Spannable ?: return

            searchWords.forEach { word ->
                val start = nickname.uppercase(Locale.getDefault()).indexOf(word.uppercase(Locale.getDefault()))
                if (start < 0) return@forEach

                val end = start + word.length
                sp.setSpan(ForegroundColorSpan(Color.RED), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }

        /** 검색어를 두 글자씩 잘라 강조할 단어로 저장 */
        fun updateSearchWords(query: String) {
            searchWords.clear()

            // Empty and one-letter queries yield no pieces, so nothing is highlighted.
            if (query.length < 2) return

            // Builds overlapping pairs: "abcd" gives "ab", "bc" and "cd". A repeated pair is added
            // again and only repeats the same span.
            for (i in 0 until (query.length - 1)) {
                searchWords.add(query.substring(i, i + 2))
            }
        }

        override fun getItemCount() = dataList.size

        override fun onBindViewHolder(holder: OtherUserViewHolder, position: Int) {
            val activity = this@FindOtherUserActivity
            val otherUser = dataList[position]

            val actualView = holder.itemView

            actualView.findViewById<TextView>(R.id.textViewCountry).text = getCountryName(otherUser.countryCode)
            actualView.findViewById<TextView>(R.id.textViewSignedAt).text = dateText(otherUser.signedAt)
            highlightMatches(actualView.findViewById<TextView>(R.id.textViewNickname), otherUser.nickname)

            // Cancels any earlier image load on this recycled view before it is recolored, so an
            // older avatar cannot land on the new row.
            Glide.with(activity).clear(actualView.findViewById<CircleImageView>(R.id.imageViewAvatar))
            actualView.findViewById<CircleImageView>(R.id.imageViewAvatar).apply {
                // Female users get the female border and background colors, and every other gender
                // value gets the male ones.
                borderColor = activity.getColor(
                    if (Gender.FEMALE == otherUser.gender) R.color.female_border else R.color.male_border
                )
                setCircleBackgroundColor(
                    activity.getColor(
                        if (Gender.FEMALE == otherUser.gender) R.color.female_background else R.color.male_background
                    )
                )
            }
            // avatarLink is nullable and is handed to Glide as is.
            Glide.with(actualView.findViewById<CircleImageView>(R.id.imageViewAvatar))
                .load(otherUser.avatarLink).centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL).into(actualView.findViewById<CircleImageView>(R.id.imageViewAvatar))
            actualView.findViewById<CircleImageView>(R.id.imageViewAvatar).setOnClickListener(null)

            // A row tap opens a menu titled with the nickname. Only the start chat and send mail
            // items act; any other item is ignored.
            actualView.setOnClickListener { view ->
                val nickname = otherUser.nickname

                ConfirmDialog(
                    activity,
                    R.menu.other_user, nickname,
                    { result ->
                        when (result.id) {
                            R.id.menuStartChat -> ChatLauncher.startChat(activity, otherUser.ranchatUserId)

                            R.id.menuSendMail -> {
                                // Send mail first fetches the current user, because SendMailDialog
                                // is given both that user and the target id. If the response body
                                // is null, no dialog opens.
                                activity.lifecycleScope.launchWithProgress(activity) {
                                    ApiClient.api.getRanchatUser().body()?.also { user ->
                                        SendMailDialog().also {
                                            it.friendId = otherUser.ranchatUserId
                                            it.user = user
                                        }.let { dialog ->
                                            activity.supportFragmentManager.beginTransaction()
                                                .add(dialog, "SendMailDialog").commit()
                                        }
                                    }
                                }
                            }
                            else -> {}
                        }
                    },
                    options = DialogOptions()
                ).show(activity)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = OtherUserViewHolder(parent)
    }

    /**
     * Treats every editor action alike, whatever the action id or key event, and returns true so
     * the action counts as handled.
     */
    private fun onEditorAction(view: TextView, actionId: Int, event: KeyEvent?): Boolean {
        refresh()
        // The quota panel is reloaded even when refresh returns early on a blank query.
        setSearchDescription()
        return true
    }

    /** 대량쪽지보내기 */
    private fun onBulkMessageClick(view: View) {
        startActivity(Intent(this, BulkMessageActivity::class.java))
    }

    /**
     * Searches by the current nickname text, and blank text does nothing. On a non-null response,
     * the list is replaced by a new adapter whose search pieces are set inside apply, before the
     * adapter is attached, and the keyboard is hidden. A null body keeps the old list and leaves
     * the keyboard open.
     */
    private fun refresh() {
        val searchWord = findViewById<EditText>(R.id.editTextNickname).text.toString()
        if (searchWord.isBlank()) return

        lifecycleScope.launchWithProgress(this) {
            ApiClient.api.searchOtherUsers(searchWord).body()?.let {
                findViewById<RecyclerView>(R.id.recyclerView).adapter = OtherUserAdapter(it).apply {
                    updateSearchWords(searchWord)
                }

                hideKeyboard(findViewById<EditText>(R.id.editTextNickname))
            }
        }
    }

    /**
     * Fetches the search property and shows the description panel. For premium accounts the text
     * is hidden. Otherwise the format string is filled with hour, max count, remaining count,
     * search point and current point, in that order.
     */
    private fun setSearchDescription() {
        lifecycleScope.launchWithProgress(this) {
            ApiClient.api.getSearchProperty().body()?.let { property ->
                findViewById<LinearLayout>(R.id.layoutSearchDescription).visibility = View.VISIBLE

                if (property.premium) {
                    findViewById<AppCompatTextView>(R.id.textViewSearchDescription).visibility = View.GONE
                } else {
                    findViewById<AppCompatTextView>(R.id.textViewSearchDescription).text = getString(
                        R.string.search_description_format,
                        property.hour, property.maxCount, property.remainCount,
                        property.searchPoint, property.currentPoint
                    )
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_find_other_user)
        setTitle(R.string.find_other_user)

        // The layout manager is set once here; refresh only swaps adapters.
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)

        findViewById<EditText>(R.id.editTextNickname).apply {
            showKeyboardDelayed()
            setOnEditorActionListener { view, actionId, event -> onEditorAction(view, actionId, event) }
        }

        findViewById<FloatingActionButton>(
            R.id.fabBulkMessage).setOnClickListener { view -> onBulkMessageClick(view) }

        // 닉네임 입력에서 공백 문자를 제거
        TextWatchers.onTextChanged(findViewById<EditText>(R.id.editTextNickname)) {
            // Removes all whitespace, so "a b " becomes "ab".
            val trim = it.replace("\\s+".toRegex(), "")

            // Writing back only when the text changed ends the loop: setText fires this watcher
            // again, but by then the text has no whitespace and nothing is rewritten.
            if (it != trim) {
                findViewById<EditText>(R.id.editTextNickname).setText(trim)
                // Puts the cursor after the last character of the rewritten text.
                findViewById<EditText>(R.id.editTextNickname).setSelection(trim.length)
            }
        }

        // Shows the quota panel before the first search.
        setSearchDescription()
    }
}
