// Stand-in for the emojicon library's github.ankushsachdeva.emojicon.emoji.Emojicon: one emoji character.
package github.ankushsachdeva.emojicon.emoji;

public class Emojicon {
    private final String emoji;

    public Emojicon(int codePoint) {
        emoji = new String(Character.toChars(codePoint));
    }

    public String getEmoji() {
        return emoji;
    }
}
