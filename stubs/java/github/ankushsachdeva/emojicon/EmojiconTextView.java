// Stand-in for the emojicon library's github.ankushsachdeva.emojicon.EmojiconTextView: a TextView that shows
// text with its emoji as the system font draws them.
package github.ankushsachdeva.emojicon;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class EmojiconTextView extends TextView {
    public EmojiconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
