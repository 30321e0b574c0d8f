/*
 * Builds an explicit intent for MusicService in the given context, carrying the given action
 * string.
 */
package com.garrorio.android.music;

import android.content.Context;
import android.content.Intent;

public class MusicServiceUtils {

    public static Intent getIntent(Context context, String action) {
        Intent intent = new Intent(context, MusicService.class);
        intent.setAction(action);
        return intent;
    }
}
