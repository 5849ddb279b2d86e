/* Stand-in for the Emojicon library's EmojiconGridFragment: only its click listener is used; the grid
   itself is shown by EmojiconsFragment. */
package com.rockerhieu.emojicon;

import com.rockerhieu.emojicon.emoji.Emojicon;

public class EmojiconGridFragment {

    private EmojiconGridFragment() {
    }

    public interface OnEmojiconClickedListener {
        void onEmojiconClicked(Emojicon emojicon);
    }
}
