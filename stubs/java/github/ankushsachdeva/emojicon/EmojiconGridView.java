// Stand-in for the emojicon library's github.ankushsachdeva.emojicon.EmojiconGridView: a grid of emoji; a tap
// hands the emoji to the listener.
package github.ankushsachdeva.emojicon;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import github.ankushsachdeva.emojicon.emoji.Emojicon;

public class EmojiconGridView extends GridView {
    public interface OnEmojiconClickedListener {
        void onEmojiconClicked(Emojicon emojicon);
    }

    /**
     * Only these eighteen emoji are offered; the emojicon library fills its grids with whole
     * categories of emoji.
     */
    private static final int[] CODE_POINTS = {0x1F600, 0x1F602, 0x1F60D, 0x1F60E, 0x1F622, 0x1F621, 0x1F44D,
            0x1F44F, 0x1F64F, 0x2764, 0x1F525, 0x1F3B5, 0x1F3B6, 0x1F3A4, 0x1F3AC, 0x1F389, 0x1F60A, 0x1F618};
    private OnEmojiconClickedListener listener;

    public EmojiconGridView(Context context) {
        super(context);
        setNumColumns(6);
        final Emojicon[] emojicons = new Emojicon[CODE_POINTS.length];
        for (int i = 0; i < CODE_POINTS.length; i++) {
            emojicons[i] = new Emojicon(CODE_POINTS[i]);
        }
        setAdapter(new ArrayAdapter<Emojicon>(context, 0, emojicons) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = convertView != null ? (TextView) convertView : new TextView(getContext());
                view.setGravity(Gravity.CENTER);
                view.setTextSize(26);
                view.setText(getItem(position).getEmoji());
                return view;
            }
        });
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    listener.onEmojiconClicked(emojicons[position]);
                }
            }
        });
    }

    public void setOnEmojiconClickedListener(OnEmojiconClickedListener listener) {
        this.listener = listener;
    }
}
