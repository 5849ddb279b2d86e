/* Stand-in for the Emojicon library's EmojiconsFragment: a grid of emoji with a backspace key. A tap on
   an emoji goes to the host's EmojiconGridFragment.OnEmojiconClickedListener, the backspace key to its
   OnEmojiconBackspaceClickedListener (the host is the activity, else the nearest parent fragment that
   implements it). input and backspace edit an EditText at its cursor. */
package com.rockerhieu.emojicon;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rockerhieu.emojicon.emoji.Emojicon;

public class EmojiconsFragment extends Fragment {

    /**
     * A fixed set of emoji in one grid, while the library offers paged categories and a recents
     * page.
     */
    private static final int[] CODE_POINTS = {
            0x1F600, 0x1F601, 0x1F602, 0x1F603, 0x1F604, 0x1F605, 0x1F606,
            0x1F609, 0x1F60A, 0x1F60B, 0x1F60D, 0x1F60E, 0x1F618, 0x1F61C,
            0x1F610, 0x1F612, 0x1F614, 0x1F61E, 0x1F620, 0x1F621, 0x1F622,
            0x1F62D, 0x1F631, 0x1F633, 0x1F635, 0x1F637, 0x1F644, 0x1F914,
            0x1F44D, 0x1F44E, 0x1F44F, 0x1F64C, 0x1F64F, 0x1F4AA, 0x270C,
            0x26BD, 0x1F3C6, 0x1F945, 0x1F525, 0x2764, 0x1F494, 0x2B50
    };

    public static void input(EditText editText, Emojicon emojicon) {
        if (editText == null || emojicon == null) {
            return;
        }
        int start = editText.getSelectionStart();
        int end = editText.getSelectionEnd();
        if (start < 0) {
            editText.append(emojicon.getEmoji());
        } else {
            editText.getText().replace(Math.min(start, end), Math.max(start, end), emojicon.getEmoji());
        }
    }

    /**
     * Deletes from the text directly, while the library sends a delete key event to the EditText.
     */
    public static void backspace(EditText editText) {
        Editable text = editText.getText();
        int start = editText.getSelectionStart();
        int end = editText.getSelectionEnd();
        if (start < 0) {
            start = text.length();
            end = start;
        }
        if (start != end) {
            text.delete(Math.min(start, end), Math.max(start, end));
        } else if (start > 0) {
            text.delete(start - Character.charCount(Character.codePointBefore(text, start)), start);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        float density = getResources().getDisplayMetrics().density;
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);

        TextView backspaceKey = new TextView(getActivity());
        backspaceKey.setText("\u232B");
        backspaceKey.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        backspaceKey.setGravity(Gravity.CENTER);
        backspaceKey.setPadding((int) (16 * density), (int) (4 * density), (int) (16 * density), (int) (4 * density));
        backspaceKey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnEmojiconBackspaceClickedListener listener = findHost(OnEmojiconBackspaceClickedListener.class);
                if (listener != null) {
                    listener.onEmojiconBackspaceClicked(v);
                }
            }
        });
        LinearLayout.LayoutParams keyParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        keyParams.gravity = Gravity.END;
        root.addView(backspaceKey, keyParams);

        final Emojicon[] emojicons = new Emojicon[CODE_POINTS.length];
        String[] labels = new String[CODE_POINTS.length];
        for (int i = 0; i < CODE_POINTS.length; i++) {
            emojicons[i] = Emojicon.fromCodePoint(CODE_POINTS[i]);
            labels[i] = emojicons[i].getEmoji();
        }
        GridView grid = new GridView(getActivity());
        grid.setNumColumns(7);
        grid.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, labels) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView cell = (TextView) super.getView(position, convertView, parent);
                cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
                cell.setGravity(Gravity.CENTER);
                return cell;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                EmojiconGridFragment.OnEmojiconClickedListener listener =
                        findHost(EmojiconGridFragment.OnEmojiconClickedListener.class);
                if (listener != null) {
                    listener.onEmojiconClicked(emojicons[position]);
                }
            }
        });
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        return root;
    }

    /**
     * Gives null when nothing implements the listener, so the tap is dropped, while the library's
     * fragment throws when attached without one.
     */
    private <L> L findHost(Class<L> type) {
        if (type.isInstance(getActivity())) {
            return type.cast(getActivity());
        }
        for (Fragment parent = getParentFragment(); parent != null; parent = parent.getParentFragment()) {
            if (type.isInstance(parent)) {
                return type.cast(parent);
            }
        }
        return null;
    }

    public interface OnEmojiconBackspaceClickedListener {
        void onEmojiconBackspaceClicked(View v);
    }
}
